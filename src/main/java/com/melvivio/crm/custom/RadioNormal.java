/*
 * Radio button whose label uses the roboto_semi_bold.ttf asset typeface.
 */
package com.melvivio.crm.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

public class RadioNormal extends AppCompatRadioButton {

    public RadioNormal(Context context, AttributeSet attrs) {
        super(context, attrs);
        Typeface custom_font = Typeface.createFromAsset(context.getAssets(), "roboto_semi_bold.ttf");
        // This runs after super, so the asset font overrides any typeface the parent set from the
        // XML attributes.
        setTypeface(custom_font);
    }

}
