/*
 * Holds the shared int and String constants for the baopai module: string keys, launch types,
 * message codes, tab and slider type codes, mosaic brush settings, crop-ratio codes and a sticker
 * limit. Every member is a compile-time constant, so changing a value changes every comparison
 * that uses it.
 */
package com.dw.btime.module.baopai.utils;

public class BPConstants {
    /**
     * A negative sentinel; the same -1 is also LAUNCH_TYPE_DEFAULT and CROP_RATIO.DEFAULT, so
     * values from different groups cannot be told apart by number alone.
     */
    public static final int INVALID_REQUEST_ID = -1;

    /**
     * Several key values differ from their constant names (EXTRA_BP_SCID is "extra_scid",
     * EXTRA_FILE_NAME is "filename"), so the sender and the reader should both use the constant
     * rather than retyping the literal.
     */
    public static final String EXTRA_BID = "extra_bid";
    public static final String EXTRA_BP_SCID = "extra_scid";
    public static final String EXTRA_BP_RECSCID = "extra_recscid";
    public static final String EXTRA_NEED_DOWNLOAD = "need_download";

    public static final String EXTRA_REFRESH = "extra_refresh";
    public static final String EXTRA_BP_SAVED_PATH = "saved_path";
    public static final String EXTRA_BP_ORIGINAL_FILEDATA = "original_fileData";
    public static final String EXTRA_BP_EXT_INFO = "ext_info";
    public static final String EXTRA_OUT_WIDTH = "out_width";
    public static final String EXTRA_OUT_HEIGHT = "out_height";

    public static final String EXTRA_BP_LAUNCH_TYPE = "launch_type";
    public static final String EXTRA_FILE_NAME = "filename";
    public static final String EXTRA_FROM = "from";
    public static final String EXTRA_LEFT_BTN = "extra_left_btn";
    public static final String EXTRA_RIGHT_BTN = "extra_right_btn";

    /**
     * Only these two launch types are defined; any other value matches neither.
     */
    public static final int LAUNCH_TYPE_DEFAULT = -1;
    public static final int LAUNCH_TYPE_PHOTO = 1;

    /**
     * These message codes and CANCEL_CROP (2, 8, 257) are all distinct, so they can be handled in
     * one switch without colliding.
     */
    public static final int MSG_PREPARE_BEAUTIFIED_IMG_DONE = 2;

    public static final int MSG_HIDE_FOCUS_COVER = 8;

    public static final int CANCEL_CROP = 257;

    /**
     * Tab codes run 0 to 3 with no gaps, so they can index a four-entry array.
     */
    public static final int TAB_TYPE_BEAUTY = 0;
    public static final int TAB_TYPE_FILTER = 1;
    public static final int TAB_TYPE_FRAME = 2;
    public static final int TAB_TYPE_EDIT = 3;

    /**
     * Slider codes run 0 to 14 with no gaps; a new type needs 15 to stay unique.
     */
    public static final int SEEKBAR_TYPE_WHITENING = 0;
    public static final int SEEKBAR_TYPE_SMOOTH = 1;
    public static final int SEEKBAR_TYPE_CROP = 2;
    public static final int SEEKBAR_TYPE_ROTATE = 3;
    public static final int SEEKBAR_TYPE_BRIGHTNESS = 4;
    public static final int SEEKBAR_TYPE_CONTRAST = 5;
    public static final int SEEKBAR_TYPE_TEMPERATURE = 6;
    public static final int SEEKBAR_TYPE_SATURATION = 7;
    public static final int SEEKBAR_TYPE_FILTER_INTENSITY = 8;
    public static final int SEEKBAR_TYPE_FLIP_VER = 9;
    public static final int SEEKBAR_TYPE_FLIP_HOR = 10;
    public static final int SEEKBAR_TYPE_ROSY = 11;
    public static final int SEEKBAR_TYPE_MOSAIC = 12;
    public static final int SEEKBAR_TYPE_FOCUS = 13;
    public static final int SEEKBAR_TYPE_JAUNDICE = 14;

    /**
     * Eraser and pen take the two ends of 0 to 255 rather than a sequence; the three sizes step by
     * 40.
     */
    public static final int MOSAIC_TYPE_ERASER = 0;
    public static final int MOSAIC_TYPE_PEN = 255;
    public static final int MOSAIC_SIZE_SMALL = 20;
    public static final int MOSAIC_SIZE_MEDIUM = 60;
    public static final int MOSAIC_SIZE_LARGE = 100;

    /**
     * Crop codes are plain identifiers, not ratios: V169 is 6, not 16/9, so the actual
     * width-to-height value must be mapped from the code.
     */
    public static class CROP_RATIO {
        public static final int DEFAULT = -1;
        public static final int ORI = 0;
        public static final int FREE = 1;
        public static final int V11 = 2;
        public static final int V34 = 3;
        public static final int V43 = 4;
        public static final int V916 = 5;
        public static final int V169 = 6;
    }

    public static final int MAX_STICKER_COUNT = 8;
}
