package com.dw.btime.qrcode.utils;

/**
 * Screen metrics for the scanner, filled by {@link ZXingLibrary#initDisplayOpinion}.
 */
public class DisplayUtil {
    public static int screenWidthPx;
    public static int screenHeightPx;
    public static float density;
    public static int densityDPI;
}
