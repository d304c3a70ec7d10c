/*
 * Holds picker settings as mutable static fields shared across the process, so readers see the
 * last value written. The three origin fields start at -99.
 */
package com.dw.btime.mediapicker;

public class IMediaConfig {

    public static boolean selectedMode;
    public static LargeViewParams selectedParams;

    public static final int BABY = 1;
    public static final int CLASS = 2;
    public static int type;
    public static long babyId;
    public static long classId;
    public static String tagTitle;
    public static String worksTag;
    public static final int FROM_TIMELINE = 1;
    public static final int FROM_COMMUNITY = 2;
    public static final int FROM_IDEA = 3;
    public static final int FROM_PARENT_COMMENT = 4;

    public static int galleryFrom = -99;
    public static int albumFrom = -99;
    public static int cameraFrom = -99;
}
