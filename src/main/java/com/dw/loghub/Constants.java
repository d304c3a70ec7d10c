/*
 * String keys for fields in log records, grouped as device and app identity, page data, custom and
 * public or private payloads, and app metadata. Each constant is only the key text, so changing a
 * value changes the name that data is written or read under.
 */
package com.dw.loghub;

public class Constants {


    /**
     * The key text mixes snake_case and camelCase, e.g. version_code for APP_VERSION_CODE and
     * pageTime for PAGETIME, so a constant's name does not predict its value.
     */
    public final static String LOG_PRIVATE_ID          = "log_private_id";
    public final static String USER_ID          = "user_id";
    public final static String USER_NICK          = "user_nick";
    public final static String OS = "os";
    public final static String OS_VERSION = "os_version";
    public final static String CHANNEL = "channel";
    public final static String APP_VERSION       = "app_version";
    public final static String APP_VERSION_CODE  = "version_code";

    public final static String APP_NAME = "app_name";
    public final static String APP_ID   = "app_id";
    public final static String SDK_VERSION  = "sdk_version";
    public final static String ACCESS       = "access";
    public final static String UUID         = "uuid";
    public final static String ANDROID_ID   = "android_id";
    public final static String DEVICE_MODEL = "device_model";
    public final static String BRAND        = "brand";
    public final static String IMEI         = "imei";
    public final static String IMSI         = "imsi";
    public final static String CARRIER      = "carrier";
    public final static String RESOLUTION   = "resolution";
    public final static String LOCAL_TIME   = "local_time";
    public final static String LOCAL_TIMESTAMP   = "local_timestamp";

    public final static String CRASH_CALL_STACK = "call_stack"; // crash call stack
    //页面参数
    public final static String PAGE     = "page";
    public final static String PAGETIME = "pageTime";

    //自定义参数
    public final static String CUSTOMLABEL = "customlabel";
    public final static String CUSTOMDATA  = "customData";
    public final static String PUBLIC_DATA = "publicData";
    public final static String PRIVATE_DATA = "privateData";


    //meta info
    public final static String META_APP_ID = "logAppId";
    public final static String META_APP_NAME = "logAppName";

    public final static String EVENT_ID = "event_id";

}
