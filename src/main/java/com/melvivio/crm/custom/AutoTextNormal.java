/*
 * Autocomplete text field whose typeface is loaded from the roboto_semi_bold.ttf asset when it is
 * constructed.
 */
package com.melvivio.crm.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

public class AutoTextNormal extends AppCompatAutoCompleteTextView {

    public AutoTextNormal(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A missing or unreadable font asset makes createFromAsset throw, so inflating this view
        // fails.
        Typeface custom_font = Typeface.createFromAsset(context.getAssets(), "roboto_semi_bold.ttf");
        setTypeface(custom_font);
    }

}
