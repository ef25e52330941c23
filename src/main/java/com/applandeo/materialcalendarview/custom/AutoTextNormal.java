/*
 * Autocomplete text field whose constructor, after the base applies the XML attributes, replaces
 * the typeface with the roboto_semi_bold.ttf asset font.
 */
package com.applandeo.materialcalendarview.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

public class AutoTextNormal extends AppCompatAutoCompleteTextView {
    public AutoTextNormal(Context context, AttributeSet attrs) {
        super(context, attrs);
        Typeface tf = Typeface.createFromAsset(context.getAssets(),
                "roboto_semi_bold.ttf");
        setTypeface(tf);
    }
}
