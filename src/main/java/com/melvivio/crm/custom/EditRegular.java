/*
 * Editable text field given the roboto_regular.ttf asset typeface in its constructor.
 */
package com.melvivio.crm.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class EditRegular extends AppCompatEditText {
    public EditRegular(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A missing asset makes createFromAsset throw, so inflating this field would fail.
        Typeface custom_font = Typeface.createFromAsset(context.getAssets(), "roboto_regular.ttf");
        setTypeface(custom_font);
    }

}
