/*
 * Editable text field that applies the roboto_semi_bold.ttf asset typeface when it is constructed.
 */
package com.melvivio.crm.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class EditNormal extends AppCompatEditText {

    public EditNormal(Context context, AttributeSet attrs) {
        super(context, attrs);
        Typeface custom_font = Typeface.createFromAsset(context.getAssets(), "roboto_semi_bold.ttf");
        // A later setTypeface call replaces this font, and nothing here reapplies it.
        setTypeface(custom_font);
    }

}
