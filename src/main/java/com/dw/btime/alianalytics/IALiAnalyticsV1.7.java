package com.dw.btime.alianalytics;

/**
 * Only compile-time String and int constants, grouped by nested class. Because each is static
 * final with a literal value, javac copies the value into every class that reads it, so a changed
 * value reaches those classes only after they are recompiled.
 */
public class IALiAnalyticsV1 {
    public static final String ALI_VALUE_TYPE_TAB_PGNT_PARENTING = "Pregnant_Parenting";
    public static final String ALI_VALUE_TYPE_TAB_QBB = "Qbb";
    public static final String ALI_VALUE_TYPE_TIMELINE = "TimeLine";
    public static final String ALI_VALUE_TYPE_TIMELINE_INVITE_OVERLAY = "timeline_invite_overlay";
    public static final String ALI_VALUE_TYPE_TIP = "tip";
    public static final String ALI_VALUE_TYPE_TWICE_REMIND = "twice_remind_dialog";
    public static final String ALI_VALUE_TYPE_USER_INFO = "user_info";
    public static final String ALI_VALUE_TYPE_VIP_CENTER = "vip_center";
    public static final String ALI_VALUE_UP = "up";
    /**
     * The upload stage codes form one run from 1 to 10: Convert 1 and 2, GetFid 3 and 4, Split 5
     * and 6, BlockUpload 7 and 8, BlockEnd 9 and 10. Each start code is odd and its end code is
     * start plus one, so a new stage needs fresh codes and must not reuse any of these.
     */
    public static final String ALI_VALUE_UPLOAD_BLOCKEND = "BlockEnd";
    /**
     * Each label is the stage name plus "_start" or "_end". For example, "Split" gives
     * "Split_start" and "Split_end".
     */
    public static final String ALI_VALUE_UPLOAD_BLOCKEND_END = "BlockEnd_end";
    public static final String ALI_VALUE_UPLOAD_BLOCKEND_END_V = "10";
    public static final String ALI_VALUE_UPLOAD_BLOCKEND_START = "BlockEnd_start";
    public static final String ALI_VALUE_UPLOAD_BLOCKEND_START_V = "9";
    public static final String ALI_VALUE_UPLOAD_BLOCKUPLOAD = "BlockUpload";
    public static final String ALI_VALUE_UPLOAD_BLOCKUPLOAD_END = "BlockUpload_end";
    public static final String ALI_VALUE_UPLOAD_BLOCKUPLOAD_END_V = "8";
    public static final String ALI_VALUE_UPLOAD_BLOCKUPLOAD_START = "BlockUpload_start";
    public static final String ALI_VALUE_UPLOAD_BLOCKUPLOAD_START_V = "7";
    public static final String ALI_VALUE_UPLOAD_CONVERT = "Convert";
    public static final String ALI_VALUE_UPLOAD_CONVERT_END = "Convert_end";
    public static final String ALI_VALUE_UPLOAD_CONVERT_END_V = "2";
    public static final String ALI_VALUE_UPLOAD_CONVERT_START = "Convert_start";
    public static final String ALI_VALUE_UPLOAD_CONVERT_START_V = "1";
    public static final String ALI_VALUE_UPLOAD_GETFID = "GetFid";
    public static final String ALI_VALUE_UPLOAD_GETFID_END = "GetFid_end";
    public static final String ALI_VALUE_UPLOAD_GETFID_END_V = "4";
    public static final String ALI_VALUE_UPLOAD_GETFID_START = "GetFid_start";
    public static final String ALI_VALUE_UPLOAD_GETFID_START_V = "3";
    public static final String ALI_VALUE_UPLOAD_SPLIT = "Split";
    public static final String ALI_VALUE_UPLOAD_SPLIT_END = "Split_end";
    public static final String ALI_VALUE_UPLOAD_SPLIT_END_V = "6";
    public static final String ALI_VALUE_UPLOAD_SPLIT_START = "Split_start";
    public static final String ALI_VALUE_UPLOAD_SPLIT_START_V = "5";
    public static final String ALI_VALUE_URGE = "Urge";
    public static final String ALI_VALUE_URGE_RELATIVE = "Urge_Relative";
    public static final String ALI_VALUE_VIDEO = "Video";
    public static final String VALUE_TYPE_PGNT_NAV_ALBUM = "Pregnant_Album";
    public static final String VALUE_TYPE_PGNT_NAV_FOOD = "Pregnant_Food";
    public static final String VALUE_TYPE_PGNT_NAV_RECORD = "Pregnant_Record";
    public static final String VALUE_TYPE_PGNT_NAV_TOOL = "Pregnant_Tool_List";

    /**
     * These are plain codes, not bit flags. 1 | 4 gives 5, which is already TYPE_TipDuration, so
     * two reasons cannot be packed into one int. Code 3 has no constant here.
     */
    public static class ActivityTipNotShowType{
        public static final int TYPE_Closed=1;
        public static final int TYPE_NotBeginOrHasEnd=2;
        public static final int TYPE_UniqueKey=4;
        public static final int TYPE_TipDuration=5;
        public static final int TYPE_DurationType=6;
        public static final int TYPE_LocalShowTime=7;
    }
    public static class COMMUNITY_VALUE {
        /**
         * The community codes are the digit strings "0" to "3" held as String, so comparisons must
         * use equals rather than ==. They start at "0", while ActivityTipNotShowType starts at 1.
         */
        public static final String VALUE_TAG = "0";
        public static final String VALUE_WINDOW = "1";
        public static final String VALUE_MEDIA_BANNER = "2";
        public static final String VALUE_MEDIA_BANNER_VIDEO = "3";
    }
    public static class EVENT {
        /**
         * This is the only event name defined in this class. The other strings are parameter keys
         * or values, not event names.
         */
        public static final String EVENT_ACTIVITY_UPLOAD = "act_upload";
    }
    public static class PARAM {

        public static final String PARAM_PHONE_STATUS_PERMISSION_OPEN = "phone_status_permission_open";

        public static final String PARAM_MODE = "mode";

        public static final String PARAM_FTID = "ftId";
        public static final String PARAM_ACT_ID = "activityId";
        public static final String PARAM_REALTIME = "realTime";
        public static final String PARAM_PAGE_LEVEL = "Page_Level";

        public static final String PARAM_TITLE = "title";
        public static final String PARAM_UID = "uid";

        public static final String PARAM_VIDEO_DURATION = "videoDuration";
        public static final String PARAM_VIDEO_WIDTH = "videoWidth";
        public static final String PARAM_VIDEO_HEIGHT = "videoHeight";
        /**
         * The field name and its key string do not match letter for letter. Any lookup has to use
         * the string exactly as written here.
         */
        public static final String PARAM_VIDEO_PRODUCE_TIME = "videoProceeTime";

        /**
         * This is the same key string as PARAM_UID, so the two constants are interchangeable as
         * keys and cannot name two different fields.
         */
        public static final String PARAM_MQTT_UID = "uid";
        public static final String PARAM_MQTT_TIME = "time";
        public static final String PARAM_MQTT_RETRY_COUNT = "retryNum";
        public static final String PARAM_MQTT_RETRY_FROM = "retryFrom";
        public static final String PARAM_MQTT_MSG_TYPE = "msgType";
        public static final String PARAM_MQTT_CMD_TYPE = "cmdType";
        public static final String PARAM_MQTT_IMESSAGEID = "iMessageId";
        public static final String PARAM_MQTT_REQUESTID = "requestId";
        public static final String PARAM_MQTT_PROCESS_TIME = "messageProcessTime";
        public static final String PARAM_MQTT_TIMEOUT_RECEIVER = "messageTimeoutReceive";
        public static final String PARAM_MQTT_CONNECTED = "mqttConnected";
        public static final String PARAM_NET_CONNECTED = "netConnected";
        public static final String PARAM_MQTT_AISBASEMSG_NULL = "aisBaseMsgNull";
        public static final String PARAM_CONNECT_TIME = "connectTime";

        public static final String PARAM_ALL_SIM_COUNT = "all_sim_count";
        public static final String PARAM_CURRENT_SIM_COUNT = "current_sim_count";
        public static final String PARAM_APP_CURRENT_INSTALL_TIME = "app_current_install_time";

        public static final String PARAM_APP_NEW_INSTALL_TIME = "app_new_install_time";

        public static final String PARAM_APP_OLD_INSTALL_TIME = "app_old_install_time";
        public static final String PARAM_DETECTED_FIRST_FILE_DATE = "detected_first_file_date";
        public static final String PARAM_BITMAP_WIDTH = "bitmap_width";
        public static final String PARAM_BITMAP_HEIGHT = "bitmap_height";
        public static final String PARAM_BITMAP_SIZE = "bitmap_size";
        public static final String PARAM_WRITE_DATA = "writeData";
        public static final String PARAM_WRITE_COUNT = "writeCount";
        public static final String PARAM_READ_DATA = "readData";
        public static final String PARAM_READ_COUNT = "readCount";
        public static final String PARAM_IS_RECEIVE = "isReceive";
        public static final String PARAM_BLE_READ_TIMEOUT_STATUS = "bleReadTimeoutStatus";
        public static final String PARAM_IS_READING = "isReading";
        public static final String PARAM_STATUS_CODE = "statusCode";
        public static final String PARAM_ERROR_LOG = "errorLog";

        public static final String PARAM_DEVICE_TYPE = "deviceType";
        public static final String PARAM_BIND_SUCCESS = "bindSuccess";
        public static final String PARAM_CATEGORY_TYPE = "categoryType";
        public static final String PARAM_ACT_UPLOADING_COUNT = "activityUploadingCount";
        public static final String PARAM_ACT_UPLOAD_DURATION = "activityUploadDuration";
        public static final String PARAM_BLOCK_SIZE = "BlockSize";
        public static final String PARAM_ERROR_INFO = "ErrorInfo";
        public static final String PARAM_CONNECTED_WIFI = "connectedWiFi";
        public static final String PARAM_NOT_NET = "notNet";
        /**
         * This and PARAM_BLOCK_SIZE start with a capital letter, unlike most keys in PARAM. A
         * lowercase "from" or "blockSize" would not match them.
         */
        public static final String PARAM_FROM = "From";
        public static final String PARAM_RETRY_COUNT = "reTryCount";
        public static final String PARAM_TASK_PLAN_TYPE = "taskplanType";
        public static final String PARAM_SCAN_FIRST_DEVICE_TIME = "scan_first_device_time";
        public static final String PARAM_SCAN_FIRST_HD_TIME = "scan_first_hd_time";
        public static final String PARAM_NEED_DETECT_FIRST_FILE_DATE = "need_detect_first_file_date";
        public static final String PARAM_NEED_DETECT_FILE = "need_detect_files";
        public static final String PARAM_AI_VERSION_CODE = "aiVersionCode";
        public static final String PARAM_LOCATION_AREA_CODE = "location_type_code";
        public static final String PARAM_LOCATION_POI_ID = "location_poi_id";
        public static final String PARAM_BLE_OTHER_DEVICE_COUNT = "other_device_count";
        public static final String PARAM_BLE_OTHER_DEVICE_NAME = "other_device_name";
        public static final String PARAM_BLE_LOCATION_SERVICE = "ble_location_service";
        public static final String PARAM_BLE_LOCATION_GPS = "ble_location_gps";
        public static final String PARAM_BLE_LOCATION_NETWORK = "ble_location_network";
        public static final String PARAM_BLE_SEND_ORDER_STATUS = "ble_send_order_status";
        public static final String PARAM_BLE_ORDER_TYPE = "ble_order_type";

        public static final String PARAM_IS_SUCCESS = "isSuccess";
        public static final String PARAM_MID = "mid";
        public static final String PARAM_URL = "url";
        public static final String PARAM_NEED_CHECK = "needCheck";
        /**
         * These two keys sit in PARAM but lack the PARAM_ prefix. A search for PARAM_ alone will
         * not find them.
         */
        public static final String MV_PHOTO_DOWNLOAD_TIME = "MVPhoto_DownloadTime";
        public static final String MV_PHOTO_URL = "MVPhoto_URL";

        public static final String PARAM_RC = "rc";
        /**
         * This differs from PARAM_ERROR_INFO ("ErrorInfo") only in letter case. Java string
         * equality is case-sensitive, so the two are separate keys.
         */
        public static final String PARAM_ERRORINFO = "errorInfo";
        public static final String PARAM_SLEEP_TYPE = "sleepType";
        public static final String PARAM_RAM = "ram";
        public static final String PARAM_ROLL_ID = "rollId";
        public static final String PARAM_FAILED_TYPE = "failedType";
        public static final String PARAM_VALUE = "value";
        public static final String PARAM_RANDOMID = "randomId";

    }
    public static class VALUE {
        /**
         * VALUE_SUCCESS ("success") and VALUE_COMPLETE ("complete") are different strings. Code
         * that tests for one will not match the other.
         */
        public static final String VALUE_SUCCESS = "success";
        public static final String VALUE_BATCH_SETTING = "Batch_Setting";
        public static final String VALUE_REGISTER_LOGIN = "Register_Login";
        public static final String VALUE_SILENT_OPEN = "silent_open";
        public static final String VALUE_SNS_TYPE_FACE="Sns_Type_Face";
        /**
         * This differs from ALI_VALUE_VIDEO ("Video") only in letter case, so equals treats them
         * as different values.
         */
        public static final String VALUE_VIDEO = "video";
        public static final String VALUE_POST_PUSH_REMINDER="Post_Push_Reminder";
        public static final String VALUE_MV_PUSH_REMINDER="MV_Push_Reminder";
        public static final String VALUE_QUESTION_PUSH_REMINDER="Question_Push_Reminder";
        public static final String VALUE_PRENATAL_PUSH_REMINDER="Inspection_Push_Reminder";
        public static final String VALUE_PARENT_PUSH_REMINDER="Parent_Push_Reminder";
        public static final String VALUE_VACCIN_PUSH_REMINDER="Vaccin_Push_Reminder";
        public static final String VALUE_OTHER_PUSH_REMINDER="Other_Push_Reminder";
        public static final String VALUE_PPT_PUSH_REMINDER="Poster_Push_Reminder";
        public static final String VALUE_COMMENT_PUSH_REMINDER="Comment_Push_Reminder";
        public static final String VALUE_PT_TASK_PUSH_REMINDER="ptTask";
        public static final String VALUE_INSTRUCTION = "instruction";
        public static final String VALUE_WEAK_PWD = "Password_Weak";
        public static final String VALUE_RESTART = "restart";


        public static final String VALUE_TYPE_TAG = "Tag";
        public static final String VALUE_LOCAL_MSG = "LocalMsg";

        /**
         * The check state is carried as the strings "0" and "1", not as a boolean.
         * PARAM_VALUE_UNFOLLOW is also "0", so a "0" on its own does not say which constant
         * produced it.
         */
        public static final String VALUE_FT_CHECK = "0";
        public static final String VALUE_FT_CHECKED = "1";

        public static final String VALUE_INDIVIDUALITY_SERVICE = "Personal_Service";
        public static final String VALUE_RECORD = "Record";
        public static final String VALUE_COMMUNITY = "Community";
        public static final String VALUE_FOLLOW_BABY = "Follow_Baby";
        public static final String VALUE_INVITE_RELATIVE = "Invite_Relative";
        public static final String VALUE_FOLLOW_AGAIN = "Follow_Again";
        public static final String VALUE_IMPROVE_RELATION = "Improve_Relation";

        public static final String VALUE_SET_CHOOSE = "setChoose";
        public static final String VALUE_OPEN_PERMISSION = "Open_Permission";
        public static final String VALUE_ACTI_TAG_NAME = "actiTagName";
        public static final String VALUE_ACTI_TAG = "actiTag";
        public static final String VALUE_MIX_BUY = "Mix_Buy";
        public static final String VALUE_RESET_CODE = "Reset_Code";
        public static final String VALUE_QR_CODE = "Qr_Code";
        public static final String VALUE_SCAN_CODE = "Scan_Code";
        public static final String VALUE_PASTER = "Paster";
        public static final String VALUE_THEME = "Theme";
        public static final String VALUE_MORE = "More";
        public static final String VALUE_MUSIC = "Music";
        public static final String VALUE_TWINS_DETECT = "Twins_Detect";
        /**
         * VALUE_TAG here ("tag"), VALUE_TYPE_TAG ("Tag") and COMMUNITY_VALUE.VALUE_TAG ("0") are
         * three distinct values. The qualifying class decides which one a reference gets, so check
         * it when importing statically.
         */
        public static final String VALUE_TAG = "tag";

        public static final String VALUE_FOOD_OVERLAY = "food_overlay";

        public static final String VALUE_ENTER_TIMELINE = "Enter_Timeline";
        public static final String VALUE_ACTIVITY_RECOMMEND = "Activity_Recommend";
        public static final String VALUE_MAKE_MV = "Makemv";
        public static final String VALUE_RECOMMEND = "recommend";


        public static final String VALUE_CANCEL_MERGE_PHOTO = "Cancel_Merge_Photo";
        public static final String VALUE_MERGE_PHOTO = "Merge_Photo";

        public static final String VALUE_DIALOG = "Dialog";
        public static final String VALUE_EVENT = "Event";

        public static final String VALUE_BUTTON = "button";

        /**
         * Content ids follow group * 1000 + item. So 1001 is group 1 item 1, 3008 is group 3 item
         * 8, and 10001 is group 10 item 1. Items must stay within 1 to 999: item 1000 of group 3
         * would be 4000, which lands in the vaccine group's range. Group 2 has no ids here.
         */
        public static final String LP_NEW_USER_CONETNTID_1 = "1001";
        public static final String LP_NEW_USER_CONETNTID_2 = "1002";
        public static final String LP_NEW_USER_CONETNTID_3 = "1003";

        public static final String LP_BIRTHDAY_CONTNT_ID_1 = "3001";
        public static final String LP_BIRTHDAY_CONTNT_ID_2 = "3002";
        public static final String LP_BIRTHDAY_CONTNT_ID_3 = "3003";
        public static final String LP_BIRTHDAY_CONTNT_ID_4 = "3004";
        public static final String LP_BIRTHDAY_CONTNT_ID_5 = "3005";
        public static final String LP_BIRTHDAY_CONTNT_ID_6 = "3006";
        public static final String LP_BIRTHDAY_CONTNT_ID_7 = "3007";
        public static final String LP_BIRTHDAY_CONTNT_ID_8 = "3008";

        public static final String LP_VACCINE_CONTENT_ID_1 = "4001";
        public static final String LP_VACCINE_CONTENT_ID_2 = "4002";
        public static final String LP_VACCINE_CONTENT_ID_3 = "4003";

        public static final String LP_CHECK_CONTENT_ID_1 = "5001";
        public static final String LP_CHECK_CONTENT_ID_2 = "5002";
        public static final String LP_CHECK_CONTENT_ID_3 = "5003";

        public static final String LP_GROWTH_CONTENT_ID_1 = "6001";
        public static final String LP_GROWTH_CONTENT_ID_2 = "6002";

        public static final String LP_NEW_PREG_USER_CONTENT_ID_1 = "7001";
        public static final String LP_NEW_PREG_USER_CONTENT_ID_2 = "7002";
        public static final String LP_NEW_PREG_USER_CONTENT_ID_3 = "7003";

        public static final String LP_PREG_LEVEL_ID_1 = "8001";
        public static final String LP_PREG_LEVEL_ID_2 = "8002";
        public static final String LP_PREG_LEVEL_ID_3 = "8003";
        public static final String LP_PREG_LEVEL_ID_4 = "8004";

        public static final String LP_PREG_NEW_PREG_WEEK_ID_1 = "9001";

        /**
         * From group 10 on the ids have five digits. They only order correctly as numbers, because
         * as text "10001" sorts before "9001".
         */
        public static final String LP_PREG_42WEEK_NO_CHANGE_ID_1 = "10001";
        public static final String LP_PREG_42WEEK_NO_CHANGE_ID_2 = "10002";
        public static final String LP_PREG_42WEEK_NO_CHANGE_ID_3 = "10003";

        public static final String LP_NEW_BABY_CONTENT_ID_1 = "11001";
        public static final String LP_NEW_BABY_CONTENT_ID_2 = "11002";
        public static final String LP_NEW_BABY_CONTENT_ID_3 = "11003";

        public static final String LP_RECORD_TIPS_CONTENT_ID_1 = "12001";

        public static final String VALUE_WORD_LINK = "word_link";

        /**
         * The create-baby codes are 1, 4, 5 and 6; 2 and 3 have no constant here. Code that loops
         * over or range-checks these must not assume the run is contiguous.
         */
        public static final String VALUE_CREATE_BABY_NO_NICK = "1";
        public static final String VALUE_CREATE_BABY_SAME_NICK = "4";
        public static final String VALUE_CREATE_BABY_NO_BIRTHDAY = "5";
        public static final String VALUE_CREATE_BABY_NO_RELATIVE = "6";

        public static final String VALUE_IMPROVE_RELATIONSHIP = "Improve_Relationship";
        public static final String VALUE_FINISH_RELATIONSHIP = "Finish_Relationship";

        public static final String VALUE_FINISH_FOLLOW = "Finish_Follow";

        /**
         * This is the same string as PARAM.PARAM_ROLL_ID. Changing only one of the two splits
         * values that are currently identical.
         */
        public static final String VALUE_ROLL_ID = "rollId";
        public static final String VALUE_HEAD_SIZE = "head_size";

        public static final String VALUE_WEIGHT = "weight";
        public static final String VALUE_HEIGHT = "height";

        public static final String VALUE_SAVE_PHOTO = "Save_Photo";
        public static final String VALUE_PHOTO_ALBUM = "Photo_Album";
        public static final String VALUE_WX_SHARE_MINI_PRO = "mini";
        public static final String VALUE_WX_SHARE_H5 = "h5";

        public static final String VALUE_IDEA = "Idea";


        public static final String VALUE_HD_POLLING_CONFIG = "config";
        public static final String VALUE_HD_POLLING_BIND = "bind";
        public static final String VALUE_HD_POLLING_NET_DURATION = "pollingNetDuration";
        public static final String VALUE_HD_POLLING_BIND_DURATION = "pollingBindDuration";
        public static final String VALUE_HD_PWD_LENGTH = "pwdLength";
        public static final String VALUE_HD_CONNECT_DURATION = "connectDuration";
        public static final String VALUE_HD_HAS_NET = "hasNet";
        public static final String VALUE_HD_WIFI_NAME = "wifiName";
        public static final String VALUE_HD_WIFI_COUNT = "wifiCount";
        public static final String VALUE_HD_SOCKET_COMMEND = "commend";
        /**
         * This is the same string as PARAM.PARAM_MQTT_REQUESTID.
         */
        public static final String VALUE_HD_SOCKET_REQUEST_ID = "requestId";
        public static final String VALUE_HD_SOCKET_DATA_LENGTH = "dataLength";
        public static final String VALUE_HD_SOCKET_RETRY_COUNT = "retryCount";
        public static final String VALUE_HD_SOCKET_VERIFY_RESULT = "verifyResult";
        public static final String VALUE_CAPTURE = "Capture";

        public static final String VALUE_VOLUME = "volume";
        public static final String VALUE_VE_WATER_MARK_DOWNLOAD_FAILED = "waterMark_download_failed";
        public static final String VALUE_VE_WATER_MARK_NOT_READY = "waterMark_not_ready";


        public static final String VALUE_MQTT_RETRY_OFFLINE = "message_offline";
        public static final String VALUE_MQTT_RETRY_TIMEOUT = "message_timeout";
        public static final String VALUE_MQTT_RETRY_NULL = "message_null";
        /**
         * This is the same string as VALUE_HD_SOCKET_RETRY_COUNT ("retryCount"). It also differs
         * in case from PARAM.PARAM_RETRY_COUNT ("reTryCount"), so those two remain separate keys.
         */
        public static final String VALUE_RETRY_COUNT = "retryCount";
        public static final String VALUE_IS_LOADING = "isLoading";
        public static final String VALUE_COMPLETE = "complete";
        public static final String VALUE_FAIL = "fail";
        /**
         * This shares its value "0" with VALUE_FT_CHECK and COMMUNITY_VALUE.VALUE_TAG. Only the
         * constant used, not the string, tells these meanings apart.
         */
        public static final String PARAM_VALUE_UNFOLLOW = "0";
        public static final String VALUE_COMPOSTLINK = "compostLink";
        public static final String VALUE_STATISTICS = "statistics";
        public static final String VALUE_UPLOAD = "upload";
        public static final String VALUE_UPLOADING = "Uploading";

    }
}
