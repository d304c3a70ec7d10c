/*
 * Collects the column name strings used to read image and video rows from the Android MediaStore,
 * so queries and cursor lookups share one spelling.
 */
package com.dw.btime.mediapicker;

public class MediaColumns {
    public static final String TITLE = "title";  // 对应 MediaStore.Images.ImageColumns.TITLE
    public static final String ORIENTATION = "orientation";  // 对应 MediaStore.Images.ImageColumns.ORIENTATION
    public static final String RESOLUTION = "resolution";
    public static final String WIDTH = "width";  // 对应 MediaStore.Images.ImageColumns.WIDTH
    public static final String HEIGHT = "height";// 对应 MediaStore.Images.ImageColumns.HEIGHT

    /**
     * These follow the MediaStore and BaseColumns names: _id is the row id and _data the file path
     * column.
     */
    public static final String ID = "_id";
    public static final String SIZE = "_size";
    public static final String MIME_TYPE = "mime_type";
    public static final String DATE_TAKEN = "datetaken";
    public static final String DATE_MODIFIED = "date_modified";
    public static final String DURATION = "duration";
    public static final String BUCKET_ID = "bucket_id";
    public static final String BUCKET_DISPLAY_NAME = "bucket_display_name";

    public static final String DATA = "_data";
    public static final String MEDIA_TYPE = "media_type";

}
