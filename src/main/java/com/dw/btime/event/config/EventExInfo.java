/*
 * Gathers the intent extra names, activity request codes, report limits and share URL prefixes
 * used by the event screens. Other classes read them, so a value must not change without its
 * readers.
 */
package com.dw.btime.event.config;

public class EventExInfo {
    //extra
    public static final String EXTRA_EVENT_TOPIC_LABEL = "event_topic_label";
    public static final String EXTRA_EVENT_AD_WATER_LIST = "event_ad_water_list";

    public static final String STICKER_DOWNLOAD_FINISH = "sticker_download_finish";
    /**
     * Intent extra keys. KEY_EVENT_TOPIC_ID carries the topic id into EventPostRegCreateActivity
     * and into EventPostListActivity.
     */
    public static final String KEY_EVENT_TOPIC_ID = "event_topic_id";
    public static final String KEY_EVENT_POST_ID = "event_post_id";
    public static final String KEY_LOCAL_EVENT_POST_ID = "local_event_post_id";
    public static final String KEY_CLEAR_CACHE = "clear_cache";
    /**
     * Request codes must differ from each other and from the other codes here, so that
     * onActivityResult can tell which screen returned. REQUEST_CODE_TO_EVENT_POST_LIST is the one
     * EventPostOwnListActivity checks.
     */
    public static final int REQUEST_CODE_TO_EVENT_REG_CREATE = 95;
    public static final int REQUEST_CODE_TO_EVENT_GAME_CREATE = 96;
    public static final int REQUEST_CODE_TO_EVENT_POST_LIST = 97;

    public static final int MAX_PHOTO_EVENT_REPORT = 8;
    public static final int MAX_EVENT_REPORT_WIDTH = 800;
    public static final int MAX_EVENT_REPORT_HEIGHT = 800;

    /**
     * Each share link is one of these prefixes with an id appended. There is a test-host pair and
     * a production pair, for posts and for topics.
     */
    public static final String SHARE_EVENT_POST_URL_TEST = "http://test.app.example/event/post/";
    public static final String SHARE_EVENT_POST_URL_OFFICAL = "http://app.example/event/post/";
    public static final String SHARE_EVENT_TOPIC_URL_TEST = "http://test.app.example/event/topic/";
    public static final String SHARE_EVENT_TOPIC_URL_OFFICAL = "http://app.example/event/topic/";

    public static final int REQUEST_CODE_TO_CREATE_TRIAL_REPORT = 139;
    public final static int REQUEST_CODE_TO_ALERT_NOTIFY = 121;
}
