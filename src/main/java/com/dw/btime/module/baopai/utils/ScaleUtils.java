package com.dw.btime.module.baopai.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Scales sizes given for a reference screen (set by {@link #scaleInit}) to this screen.
 */
public class ScaleUtils {

    private static float sScale = 1f;

    /**
     * @param baseHeight  height in pixels of the reference screen, e.g. 1280
     * @param baseWidth   width in pixels of the reference screen, e.g. 720
     * @param baseDensity density dpi of the reference screen, e.g. 320
     */
    public static void scaleInit(Context context, int baseHeight, int baseWidth, int baseDensity) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int shortSide = Math.min(dm.widthPixels, dm.heightPixels);
        int longSide = Math.max(dm.widthPixels, dm.heightPixels);
        if (shortSide <= 0 || baseWidth <= 0 || baseHeight <= 0) {
            sScale = baseDensity > 0 ? dm.densityDpi / (float) baseDensity : 1f;
            return;
        }
        sScale = Math.min(shortSide / (float) baseWidth, longSide / (float) baseHeight);
    }

    public static int scale(int value) {
        return Math.round(value * sScale);
    }
}
