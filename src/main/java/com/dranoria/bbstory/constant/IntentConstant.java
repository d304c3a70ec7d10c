/*
 * Keys for Intent extras passed between screens of the story feature, plus nested tables of int
 * action codes and tip source codes. The string values, not the field names, are what go into an
 * Intent, so a field can be renamed without effect but changing a value breaks every place that
 * reads the old text. The values listed here are all distinct, so no two extras overwrite each
 * other in one Intent.
 */
package com.dranoria.bbstory.constant;

public class IntentConstant {
    public static final String EXTRA_ACTION_TYPE = "action_type";
    /**
     * Minimum and maximum photo counts travel as two separate extras.
     */
    public static final String EXTRA_MIN_PHOTOS = "min_photos";
    public static final String EXTRA_MAX_PHOTOS = "max_photos";
    public static final String EXTRA_MULTI_SELECT = "multi_sel";
    public static final String EXTRA_MEDIA_PICKER = "media_picker";

    /**
     * The key text is just bid, so readers must use this constant rather than the field name.
     */
    public static final String EXTRA_BABAY_ID = "bid";
    public static final String EXTRA_MEDIA_TYPE = "media_type";
    public static final String EXTRA_VIDEO_DURATION = "video_duration";

    public static final String EXTRA_IS_BBSTORY = "is_bbstory";
    /**
     * 智能相册的类型
     */
    public static final String EXTRA_BBSTORY_TYPE = "bbstory_type";
    public static final String EXTRA_BBSTORY_TIMING = "bbstroy_timing";
    public static final String EXTRA_STORY_TYPE = "story_type";

    public static final String EXTRA_IS_NEW_YEAR_MV = "is_new_year_mv";

    public static final String EXTRA_SELECT_THEME_ID = "extra_select_theme_id";
    public static final String EXTRA_SELECT_SCENE_ID = "extra_select_scene_id";

    /**
     * These flags record which story screen a request came from or should return to.
     */
    public static final String EXTRA_BACK_TO_BBSTORY = "back_to_bbstory";
    public static final String EXTRA_FROM_URL = "from_url";
    public static final String EXTRA_FROM_BBSTORY_CREATE = "from_bbstory_create";
    public static final String EXTRA_FROM_BBSTORY_PREVIEW = "from_bbstory_preview";
    public static final String EXTRA_CUR_TEMPLATE = "current_template_id";

    /**
     * File metadata keys; several values are short common words (width, height, duration), so they
     * are kept apart from the video_ prefixed keys above.
     */
    public static final String EXTRA_FILE_DATE = "filedate";
    public static final String EXTRA_FILE_NAME = "file_name";
    public static final String EXTRA_ORI_FILE_NAME = "ori_filename";
    public static final String EXTRA_DURATION = "duration";
    public static final String EXTRA_FILE_WIDTH = "width";
    public static final String EXTRA_FILE_HEIGHT = "height";

    /**
     * Start, end and thumbnail positions of a video are sent as three separate extras.
     */
    public static final String EXTRA_VIDEO_START_POS= "video_start_pos";
    public static final String EXTRA_VIDEO_END_POS= "video_end_pos";
    public static final String EXTRA_VIDEO_THUMB_POS= "video_thumb_pos";

    public static final String EXTRA_VIDEO_MODE = "video_mode";
    public static final String EXTRA_FILE_THUMBNAIL_NAME = "file_thumbnail_name";

    public static final String EXTRA_BBSTORY_LOGTRACK_INFO= "extra_bbstory_logtrack_info";
    public static final String EXTRA_FILE_CLIPS= "extra_file_clips";
    /**
     * Unlike its neighbours, this field carries a MSG_ name rather than EXTRA_, but it is a plain
     * string like the rest.
     */
    public static final String MSG_CHANGE_IMAGE_ORDER = "change_image_order";
    public static final String EXTRA_BBSTORY_FROM = "bbstory_from";

    /**
     * Int action codes numbered 0 to 11 without gaps; ACTION_FIRST_TIME (8) is marked deprecated
     * yet still holds its slot, so giving 8 a new meaning would clash with any code still sending
     * it.
     */
    public static final class ActionType {
        public static final int ACTION_TAKE_PHOTO = 0;
        public static final int ACTION_VIDEO = 1;
        public static final int ACTION_AUDIO = 2;
        public static final int ACTION_ADD_PHOTO = 3;
        public static final int ACTION_RANDOM = 4;
        public static final int ACTION_WEIGHT_HEIGHT = 5;
        public static final int ACTION_TEXT = 6;
        public static final int ACTION_EXPRESSION = 7;
        @Deprecated
        public static final int ACTION_FIRST_TIME = 8;
        public static final int ACTION_RECOD_PGNT = 9;
        public static final int ACTION_BBSTORY = 10;
        public static final int ACTION_TIMELINE_TAG = 11;
    }

    /**
     * Unlike ActionType this nested class is not static, so creating it needs an enclosing
     * IntentConstant instance; its static constants are still read as TIP_SOURCE_TYPE.X, with
     * values 1 to 4.
     */
    public class TIP_SOURCE_TYPE {
        public static final int CONSOLE_TIP = 1;
        public static final int PHOTO_POSTER_TIP = 2;
        public static final int AUTHORING_VLOG_TIP = 3;
        public static final int BBSTORY_TIP = 4;
    }
}
