/*
 * Text label drawn with the roboto_semi_bold.ttf asset typeface.
 */
package com.melvivio.crm.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class TextSemiBold extends AppCompatTextView {


    public TextSemiBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The path is relative to the assets root, so the file name must match the asset exactly.
        Typeface custom_font = Typeface.createFromAsset(context.getAssets(), "roboto_semi_bold.ttf");
        setTypeface(custom_font);
    }

}
