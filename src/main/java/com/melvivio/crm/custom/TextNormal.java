/*
 * Text label that applies the roboto_semi_bold.ttf asset typeface when it is constructed.
 */
package com.melvivio.crm.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class TextNormal extends AppCompatTextView {

    public TextNormal(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A missing asset makes createFromAsset throw, so inflating this label would fail.
        Typeface custom_font = Typeface.createFromAsset(context.getAssets(), "roboto_semi_bold.ttf");
        setTypeface(custom_font);
    }

}
