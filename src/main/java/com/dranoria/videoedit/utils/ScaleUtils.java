package com.dranoria.videoedit.utils;

import android.content.res.Resources;

/**
 * Scales a size given against a 720 pixel wide reference screen to this screen's width.
 */
public class ScaleUtils {
    private static final float BASE_WIDTH = 720f;

    public static int scale(int value) {
        int width = Resources.getSystem().getDisplayMetrics().widthPixels;
        int height = Resources.getSystem().getDisplayMetrics().heightPixels;
        // the short side, so that landscape gives the same sizes
        int shortSide = Math.min(width, height);
        if (shortSide <= 0) {
            return value;
        }
        return Math.round(value * shortSide / BASE_WIDTH);
    }
}
