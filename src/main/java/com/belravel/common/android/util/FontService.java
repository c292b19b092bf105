/*
 * Applies an asset font to a TextView, keeping each Typeface by its asset path so that each file
 * is read only on its first request.
 */
package com.belravel.common.android.util;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's fonts: files under assets/, loaded once each.
 */
public class FontService {

    private static final Map<String, Typeface> FONTS = new HashMap<>();

    public static void applyTypeface(Context context, String fontName, TextView view, int style) {
        Typeface typeface = FONTS.get(fontName);
        // On a miss the file is read from assets. createFromAsset throws when the asset is absent,
        // and nothing is stored then.
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), fontName);
            FONTS.put(fontName, typeface);
        }
        // style, such as Typeface.BOLD, is applied on top of the cached face.
        view.setTypeface(typeface, style);
    }
}
