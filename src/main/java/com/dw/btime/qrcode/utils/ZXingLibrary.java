package com.dw.btime.qrcode.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class ZXingLibrary {

    /**
     * Reads the screen size the scanner frame is measured from. Call before the scan views are built.
     */
    public static void initDisplayOpinion(Context context) {
        if (context == null) {
            return;
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        DisplayUtil.density = dm.density;
        DisplayUtil.densityDPI = dm.densityDpi;
        DisplayUtil.screenWidthPx = dm.widthPixels;
        DisplayUtil.screenHeightPx = dm.heightPixels;
    }
}
