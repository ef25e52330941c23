/*
 * Text view whose constructor, after the base applies the layout attributes, replaces its typeface
 * with the roboto_light.ttf font from the app's assets.
 */
package com.applandeo.materialcalendarview.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class TextLight extends AppCompatTextView {
    public TextLight(Context context, AttributeSet attrs) {
        super(context, attrs);
        Typeface tf = Typeface.createFromAsset(context.getAssets(),
                "roboto_light.ttf");
        setTypeface(tf);
    }
}
