/*
 * Checkbox whose label is drawn with the roboto_semi_bold.ttf asset typeface.
 */
package com.melvivio.crm.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

public class CheckNormal extends AppCompatCheckBox {

    public CheckNormal(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The font is set after super, so it replaces any typeface the parent applied from the XML
        // attributes.
        Typeface custom_font = Typeface.createFromAsset(context.getAssets(), "roboto_semi_bold.ttf");
        setTypeface(custom_font);
    }

}
