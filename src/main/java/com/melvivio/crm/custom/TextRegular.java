/*
 * Text label given the roboto_regular.ttf asset typeface in its constructor.
 */
package com.melvivio.crm.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class TextRegular extends AppCompatTextView {

    public TextRegular(Context context, AttributeSet attrs) {
        super(context, attrs);
        Typeface custom_font = Typeface.createFromAsset(context.getAssets(), "roboto_regular.ttf");
        // The typeface is set after super, so it overrides any font family given in the XML
        // attributes.
        setTypeface(custom_font);
    }
}
