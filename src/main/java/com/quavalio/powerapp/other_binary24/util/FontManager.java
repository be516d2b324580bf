/*
 * Loads the icon font asset once into a static field and returns that same Typeface for any
 * FontType. The first caller's Context supplies the assets.
 */
package com.quavalio.powerapp.other_binary24.util;

import android.content.Context;
import android.graphics.Typeface;

/**
 * 아이콘 폰트 (fontawesome) 로딩.
 */
public class FontManager {

    public enum FontType { TITLE_FONT }

    private static Typeface titleFont;

    public static Typeface getTypeface(Context context, FontType type) {
        if (titleFont == null) {
            titleFont = Typeface.createFromAsset(context.getAssets(), "fonts/fontawesome-webfont.ttf");
        }
        return titleFont;
    }
}
