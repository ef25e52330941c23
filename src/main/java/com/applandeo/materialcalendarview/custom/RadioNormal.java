/*
 * Radio button whose constructor, after the base applies the layout attributes, replaces its
 * typeface with the roboto_semi_bold.ttf font loaded from the app's assets.
 */
package com.applandeo.materialcalendarview.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

public class RadioNormal extends AppCompatRadioButton {

    public RadioNormal(Context context, AttributeSet attrs) {
        super(context, attrs);
        Typeface tf = Typeface.createFromAsset(context.getAssets(),
                "roboto_semi_bold.ttf");
        setTypeface(tf);
    }
}
