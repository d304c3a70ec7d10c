/*
 * Holds picker constants: two integer view codes, 1 and 2, and six distinct string values used as
 * album type tags.
 */
package com.dw.btime.mediapicker;

public class AlbumConst {
    public static final int VIEW_LIST = 1;
    public static final int VIEW_ALBUM = 2;

    public static final String EXTRA_TYPE_MONTH = "month";
    public static final String EXTRA_TYPE_TAG = "tag";
    public static final String EXTRA_TYPE_COLLECTION = "collection";
    public static final String EXTRA_TYPE_ALL_PHOTO = "allphoto";
    public static final String EXTRA_TYPE_ALL_VIDEO = "allvideo";
    public static final String EXTRA_TYPE_RECENT = "recent";
}
