/*
 * Editable text field that gets the roboto_light.ttf asset typeface in its only constructor.
 */
package com.melvivio.crm.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class EditLight extends AppCompatEditText {
    public EditLight(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The path is relative to the assets root, so the file name must match the asset exactly.
        Typeface custom_font = Typeface.createFromAsset(context.getAssets(), "roboto_light.ttf");
        setTypeface(custom_font);
    }

}
