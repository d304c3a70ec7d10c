/*
 * Keeps a static registry of typefaces by name, created on the first addFontType call and dropped
 * by clear. getFont trims the name and returns Typeface.DEFAULT when the map, the name or the
 * entry is missing.
 */
package com.dw.btime.mall.bbbook;

import android.graphics.Typeface;

import java.util.HashMap;

public class BBBookConfig {
    public static float mScale;
    private static HashMap<String, Typeface> fontMap;

    public static void addFontType(String type, Typeface font) {

        if (fontMap == null) {
            fontMap = new HashMap<>();
        }
        // An existing key is replaced, so the last font added under a name wins.
        fontMap.put(type, font);
    }

    public static Typeface getFont(String name) {

        if (fontMap != null) {
            if (name != null) {
                name = name.trim();
                Typeface type = fontMap.get(name);
                if (type != null) {
                    return type;
                }
            }
        }
        return Typeface.DEFAULT;

    }

    public static void clear() {

        if (fontMap != null) {
            fontMap.clear();
            fontMap = null;
        }
    }
}
