/*
 * Editable text field drawn with the roboto_bold.ttf asset typeface.
 */
package com.melvivio.crm.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class EditBold extends AppCompatEditText {

    /**
     * This is the only constructor, and it is the one layout inflation calls with the context and
     * the XML attributes.
     */
    public EditBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        Typeface custom_font = Typeface.createFromAsset(context.getAssets(), "roboto_bold.ttf");
        setTypeface(custom_font);
    }

}
