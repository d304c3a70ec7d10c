package com.dw.btime.base_library.config;

public class LoaderType {
    /**
     * UNDEFINE and NO_LOAD share the value 0, so the two states cannot be told apart.
     */
    public static final int UNDEFINE = 0;
    public static final int NO_LOAD = 0;
    public static final int LOADING = 1;
    public static final int LOADED = 2;
    public static final int FAILED = 3;

    /**
     * These display modes reuse values 1 to 3 from the load states, so the two groups must not
     * share a field.
     */
    public static final int FIT_IN = 1;  //fit in and resize
    public static final int FIT_OUT = 2; //fit out
    public static final int VIDEO_THUMBNAIL = 3; //video thumbnail
    public static final int FIT_TOP = 4; //resize, and display in top.

    public static final int START_POS_OFFSET = 50;
}
