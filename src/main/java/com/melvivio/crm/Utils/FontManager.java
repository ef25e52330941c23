package com.melvivio.crm.Utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads a font from the app's assets (e.g. "fontawesome-webfont.ttf" for the icon glyphs of the
 * activity and ticket rows) and keeps each one, so a list binds it without reading the file again.
 */
public class FontManager {
    private static final Map<String, Typeface> FONTS = new HashMap<>();

    public static synchronized Typeface getTypeface(Context context, String font) {
        Typeface typeface = FONTS.get(font);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), font);
            FONTS.put(font, typeface);
        }
        return typeface;
    }
}
