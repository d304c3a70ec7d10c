/*
 * Gathers shared constants for the device feature: switch flags, result codes, Wi-Fi input limits,
 * Bluetooth error codes, message names, screen origin codes, web addresses and the key names used
 * for extras and stored values. Every member is static, so the class is read directly and never
 * needs an instance. Every field is final except one web address, which stays null until it is
 * assigned. Several numeric groups reuse the same values, so a number only has meaning together
 * with the group it came from.
 */
package com.dw.btime.hd.config;

public class IHDConst {

    /**
     * A shared pair for any switch-like setting: 0 means off and 1 means on.
     */
    public static final int S_SWITCH_OFF = 0;
    public static final int S_SWITCH_ON = 1;

    /**
     * A negative marker value, so it stays apart from any request id that is zero or above.
     */
    public static final int S_DEFAULT_SYNC_REQUEST_ID = -1000;

    public static final String S_PRE_AI_NAME = "QBB_Story";
    public static final String S_PRE_AI_NAME1 = "_";

    public static final String S_PRE_HTTP = "http";

    public static final String EXTRA_HD_DETAIL_THEME_ID = "hd_detail_theme_id";
    public static final String EXTRA_REMIND_TID = "extra_remind_tid";
    public static final String EXTRA_EVENT_THEME_TYPE = "event_theme_type";
    public static final String EXTRA_WIFI_PWD = "extra_wifi_pwd";
    public static final String EXTRA_WIFI_SSID = "extra_wifi_ssid";
    public static final String EXTRA_WIFI_ITEMID = "extra_wifi_itemid";


    /**
     * Result codes 0 to 2. Only RC_OK is zero, so a test against zero alone treats error and
     * cancel the same way, as not OK.
     */
    public static final int RC_OK = 0;
    public static final int RC_ERROR = 1;
    public static final int RC_CANCEL = 2;

    public static final String TAG = "BluetoothDevice";

    /**
     * Length bounds for Wi-Fi input: a password of 6 to 36 characters and a network name of at
     * most 32. The 802.11 standard also allows at most 32 bytes for an SSID.
     */
    public static final int WIFI_PW_MIN_LIMIT = 6;
    public static final int WIFI_PW_MAX_LIMIT = 36;
    public static final int WIFI_NAME_MAX_LIMIT = 32;

    /**
     * Signal thresholds in dBm, where readings are negative and values nearer zero are stronger.
     * -61 is the upper mark and -81 the lower one, so a reading of -70 falls between them.
     */
    public static final int WIFI_RSSI_HIGH = -61;
    public static final int WIFI_RSSI_LOW = -81;

    //*********蓝牙状态*********
    public static final int S_BLE_ERROR_VALUE_NULL_LENGTH = 1;
    /**
     * Codes 1 to 6 cover local read and write failures. The hex group that follows starts at 0x80
     * (128), so the two groups never overlap.
     */
    public static final int S_BLE_ERROR_MAX_REGET_WIFI = 2;
    public static final int S_BLE_ERROR_MAX_REWRITE_ORDER = 3;
    public static final int S_BLE_ERROR_BLE_READ_FAILED = 4;
    public static final int S_BLE_ERROR_BLE_WRITE_FAILED = 5;
    public static final int S_BLE_ERROR_BLE_REREAD_FAILED = 6;

    //认证异常
    public static final int S_BLE_ERROR_AUTH_ERROR = 0x81;
    /**
     * From 0x90 up, these share names and values with IHdBleOrderConst. 0x100 and 0x101 equal 256
     * and 257, so unlike the rest they don't fit in one byte.
     */
    public static final int S_BLE_ERROR_WIFI_DISCONNECT = 0x80;
    public static final int S_BLE_ERROR_MQTT_ERROR = 0x82;
    public static final int S_BLE_ERROR_AI_INIT_FAILED = 0x83;
    public static final int S_BLE_ERROR_IM_AUTH_ERROR = 0x84;
    public static final int S_BLE_ERROR_WIFI_5G = 0x86;
    public static final int S_BLE_ERROR_WIFI_PW_ERROR = 0x85;
    public static final int S_BLE_ERROR_CAN_NOTR_FIND_WIFI = 0x87;
    public static final int S_BLE_ERROR_WIFI_CAN_NOT_USE = 0x88;
    public static final int S_BLE_ERROR_WIFI_NAME_MORE_LENGTH = 0x89;
    public static final int S_BLE_ERROR_TURN_OFF = 0x90;
    public static final int S_BLE_ERROR_READ_STATUS_TIMEOUT = 0x91;
    public static final int S_BLE_ERROR_DISCONNECT = 0x92;
    public static final int S_BLE_ERROR_DEVICE_PARSE_FAIL = 0x93;
    public static final int S_BLE_ERROR_STATUS_PARSE_FAIL = 0x94;
    public static final int S_BLE_ERROR_BLE_FAIL = 0x95;
    public static final int S_BLE_ERROR_BIND_API_FAIL = 0x96;

    public final static int S_BLE_ERROR_DEVICE_NULL = 0x97;
    public final static int S_BLE_ERROR_GATT_NULL = 0x98;
    public final static int S_BLE_ERROR_ORDER_VALUE_FAIL = 0x99;

    public static final int S_BLE_ERROR_BLE_CONNECT_FAIL = 0x100;
    public static final int S_BLE_ERROR_BLE_CONNECT_TIMEOUT = 0x101;


    //全局通知消息
    public static final String S_MESSAGE_UPDATE_DEVICE_STATUS = "s_message_update_device_status";
    public static final String S_MESSAGE_BACK_TO_SELECT_WIFI_ACTIVITY = "s_message_back_to_select_wifi_activity";
    public static final String S_MESSAGE_BACK_TO_INPUT_PW_ACTIVITY = "s_message_back_to_input_pw_activity";
    public static final String S_MESSAGE_DESTROY_ACTIVITY = "s_message_destroy_activity";
    public static final String S_MESSAGE_CHANGE_DEVICE = "s_message_change_device";
    public static final String S_MESSAGE_CHANGE_DEVICE_RESULT = "s_message_change_device_result";
    public static final String S_MESSAGE_UPDATE_CONFIG = "s_message_update_config";
    public static final String S_MESSAGE_HOME_REFRESH = "s_message_home_refresh";
    public static final String S_MESSAGE_RELATE_BABY = "S_MESSAGE_RELATE_BABY";

    //界面使用
    public static final int S_FROM_BIND = 0;
    /**
     * Screen origin codes 0 to 6. They overlap the tracking origins below, where 1 and 2 mean
     * something else.
     */
    public static final int S_FROM_MAIN = 1;
    public static final int S_FROM_BIND_SETTING = 2;
    public static final int S_FROM_SETTING = 3;
    public static final int S_FROM_MAIN_TAB = 4;
    public static final int S_FROM_CHOOSE_WIFI = 5;
    public static final int S_FROM_BIND_H5 = 6;

    //from打点使用
    public static final int S_FROM_NET = 1;
    /**
     * Two separate pairs that both use 1 and 2, so a value is only read correctly together with
     * its field name.
     */
    public static final int S_FROM_ALBUM = 2;
    public static final int S_NET_FROM_PHONE = 1;
    public static final int S_NET_FROM_FIRMWARE = 2;

    public static final String NET_LOG_TAG = "network_error";


    /**
     * Deep links whose query is already percent-encoded. Encoding them again would turn each
     * percent sign into a new escape.
     */
    public final static String S_RELEASE_NOTES_QBB6_HD = "qbb6url://openwebview?webinfo=%257B%2522model%2522%253A%2522commonH5%2522%252C%2522id%2522%253A%2522ege15bEB%2522%257D";
    public final static String S_RELEASE_NOTES_QBB6_KIDS = "qbb6url://openwebview?webinfo=%257B%2522model%2522%253A%2522commonH5%2522%252C%2522id%2522%253A%2522jyD8PbGz%2522%257D";


    /**
     * The only non-final field. It starts as null and holds whatever value was last assigned, and
     * every reader shares that value.
     */
    public static String S_H5_GUIDE_QBB6_URL;

    public static final String S_H5_GUIDE = "https://www.app.example/common/staticPage/littleBuddy";


    //问题处理
    public final static String S_H5_HELP = "http://stlib.app.example/cnt0/html/app/instructions/dist/index.html?deviceType=";

    public final static String S_H5_SERVER_POLICY = "https://stlib.app.example/cnt0/html/app/littleBuddy/protocol.html";

    /**
     * Fixed key spellings. Whatever writes a value and whatever reads it must use the same string
     * for the two to match.
     */
    public static final String S_KEY_BIND_INFO = "bind_info";

    public static final String S_KEY_VERSION = "version";
    public static final String S_KEY_APP_UID = "appUid";
    public static final String S_KEY_BID = "bid";
    public static final String S_KEY_DEVICE_ID = "deviceId";
    public static final String S_KEY_DEVICE_TYPE = "deviceType";
    public static final String S_KEY_PERMISSION = "permission";
    public static final String S_KEY_TYPE = "type";
    public static final String S_KEY_CONTENT = "content";

    public static final String S_KEY_SSID = "ssid";
    public static final String S_KEY_PASSWORD = "password";

    public static final String S_KEY_BABY_NAME = "babyName";
    public static final String S_KEY_BABY_TYPE = "babyType";
    public static final String S_KEY_THEME_ID = "themeId";
    public static final String S_KEY_THEME_TITLE = "themeTitle";
    public static final String S_KEY_THEME_DES = "themeDes";
    public static final String S_KEY_THEME_TYPE = "themeType";
    public static final String S_KEY_THEME_PICTURE = "themePicture";

    public static final String S_KEY_FROM = "from";

    public static final String S_KEY_AUDIO_ID = "audioId";
    public static final String S_KEY_AUDIO_SECRET = "audioSecret";
    public static final String S_KEY_SUBMODE = "submode";
    public static final String S_KEY_PLAYMODE = "playmode";
    public static final String S_KEY_ALBUM_ID = "albumId";
    public static final String S_KEY_AUDIO_TITLE = "audioTitle";
    public static final String S_KEY_HD_UID = "hdUid";
    public static final String S_KEY_HD_DEL_UID = "delHdUid";
    public static final String S_KEY_CUR_HD_UID = "curHdUid";
    public static final String S_KEY_DEVICE_SN = "deviceSn";
    public static final String S_KEY_PRODUCT_ID = "productId";
    public static final String S_KEY_ROOM_ID = "roomId";



    public static final String S_KEY_ALARM_ID = "alarm_id";
    public static final String S_KEY_ALARM_REPEAT = "alarm_repeat";
    public static final String S_KEY_ALARM_TAG = "alarm_tag";
    public static final String S_KEY_ALARM_CONTENT = "larm_content";

    public static final String S_KEY_ALARM_SET_MODE = "alarm_set_mode";

    public static final String S_KEY_RING_ID = "ringId";

    //事件theme预处理对应
    public static final int S_SUB_MODE_NULL = -1;

    public final static String S_KEY_HABIT_ID = "hId";


    /**
     * The same text the Android platform reports when an SSID is unavailable, so a reported name
     * can be compared with it to detect that case.
     */
    public final static String S_UNKNOWN_SSID = "<unknown ssid>";

    //码流状态
    public static final int NEW_WIFI_VALUE_LENGTH = 36;
    //旧设备连接时，需满足的最短码流字节数
    public static final int PER_WIFI_VALUE_LENGTH = 33;
    //旧设备连接时，需满足的最短码流字节数(预配网)
    public static final int PER_PRE_SET_WIFI_VALUE_LENGTH = 98;

    public static final String S_KEY_ADDRESS = "address";
    public static final String S_KEY_INFO = "info";

    //搜索 类型
    public static final int S_SEARCH_TYPE_AUDIO = 0;
    public static final int S_SEARCH_TYPE_THEME = 1;

    /**
     * Kept as strings rather than ints, so the exact characters are preserved.
     */
    public static final String HD_PLAY_TIME_DEFAULT = "2030";
    public static final String HD_LIGHT_TIME_DEFAULT = "2200";


    /**
     * A constant expression that the compiler folds to 5000.
     */
    public static final int CONNECT_INTERVAL_TIME = 5 * 1000;


    /**
     * Device type ids 1 to 3; no type uses 0.
     */
    public final static int DEVICE_TYPE_HD = 1;
    public final static int DEVICE_TYPE_HD_MINI = 2;
    public final static int DEVICE_TYPE_HD_READER = 3;


    /**
     * Declared as byte so they compare directly with a received byte. Both are below 0x80, so they
     * stay positive as signed Java bytes.
     */
    public static final byte WIFI_HEART_RESPONSE_TYPE = 0x10;
    public static final byte WIFI_HEART_RESPONSE_SUB_TYPE = 0x01;

}
