/*
 * Text view whose constructor, after the base applies the layout attributes, replaces its typeface
 * with the roboto_regular.ttf font from the app's assets.
 */
package com.applandeo.materialcalendarview.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class TextRegular extends AppCompatTextView {
    public TextRegular(Context context, AttributeSet attrs) {
        super(context, attrs);


        Typeface tf = Typeface.createFromAsset(context.getAssets(),
                "roboto_regular.ttf");
        setTypeface(tf);
    }
}
