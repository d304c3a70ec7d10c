package com.dw.btime.alianalytics;

/**
 * All members are compile-time String constants, so javac copies their values into every class
 * that reads them. A changed value only reaches a caller once that caller is recompiled. Renaming
 * a constant changes nothing at runtime.
 */
public class IALiAnalyticsV1 {

    /**
     * These three values have no underscore and are distinct from "Click_Next" and "Click_Record"
     * further down. A string comparison treats each pair as two different strings, so they cannot
     * be merged without changing the stored value.
     */
    public static final String ALI_BHV_TYPE_ClickCapture = "ClickCapture";
    public static final String ALI_BHV_TYPE_ClickRecord = "ClickRecord";
    public static final String ALI_BHV_TYPE_ClickNext = "ClickNext";

    /**
     * No two constants in this class share a value. A new constant that repeats an existing string
     * could not be told apart from it wherever only the string is kept.
     */
    public static final String ALI_BHV_TYPE_ADD_WIFI_ACTION = "Add_Wifi_Action";
    public static final String ALI_BHV_TYPE_Click_AIPLAY = "Click_AIPlay";
    public static final String ALI_BHV_TYPE_BLE_CONNECT_STATE = "Ai_Ble_Connect_State";
    public static final String ALI_BHV_TYPE_BIND_SCAN = "Ai_Bind_Scan";
    public static final String ALI_BHV_TYPE_BIND_CARD = "Bind_Card";
    public static final String ALI_BHV_TYPE_BIND_START_SCAN_RESULT = "Start_Scan_Result";
    public static final String ALI_BHV_TYPE_BIND_START_SCAN_DEVICE = "Start_Scan_Device";
    public static final String ALI_BHV_TYPE_BIND_BABY_SUCCESS = "Bind_Baby_Success";
    public static final String ALI_BHV_TYPE_AP_LAST_FAILED_CODE = "Last_Failed_Code";
    public static final String ALI_BHV_TYPE_CLICK_LOSS = "Click_Loss";//ai 音箱添加页面，点击无法找到设备
    public static final String ALI_BHV_TYPE_BIND_INIT_FAILED = "Ble_Bind_Init_Failed";
    public static final String ALI_BHV_TYPE_BIND_RECONNECT = "Ble_Bind_Reconnect";
    public static final String ALI_BHV_TYPE_BIND_ERROR = "Bind_Error";
    public static final String ALI_BHV_TYPE_CONNECT_AP_START = "Connect_AP_Start";
    public static final String ALI_BHV_TYPE_CONNECT_AP_RESULT = "Connect_AP_Result";
    public static final String ALI_BHV_TYPE_AP_SOCKET_WRITE = "Socket_Write";
    public static final String ALI_BHV_TYPE_AP_SOCKET_PARSE_DATA = "Socket_Parse_Data";
    public static final String ALI_BHV_TYPE_AP_SOCKET_WRITE_TIMEOUT = "Socket_Write_TimeOut";
    public static final String ALI_BHV_TYPE_CONNECT_SOCKET_START = "Connect_Socket_Start";
    public static final String ALI_BHV_TYPE_CONNECT_SOCKET_RESULT = "Connect_Socket_Result";
    public static final String ALI_BHV_TYPE_CREATE_BABY = "Create_Baby";
    public static final String ALI_BHV_TYPE_ADSCREEN_SHOW = "AdScreen_Show";
    public static final String ALI_BHV_TYPE_ADSCREEN_SHOW_Success = "AdScreen_Show_Success";
    public static final String ALI_BHV_TYPE_ADSCREEN_SHOW_Fail = "AdScreen_Show_Fail";
    public static final String ALI_BHV_TYPE_ADSCREEN_SHOW_TIMEOUT = "AdScreen_Show_Timeout";
    public static final String ALI_BHV_TYPE_ADSCREEN_DOWNLOAD_FAILED = "AdScreen_Download_Failed";
    public static final String ALI_BHV_TYPE_ADSCREEN_TIMEOUT_LOCAL = "AdScreen_Timeout_Local";
    public static final String ALI_BHV_TYPE_ADOVERLAY_REQUEST_SUCCESS = "AdOverlay_Request_Success";
    public static final String ALI_BHV_TYPE_ADOVERLAY_REQUEST_FAIL = "AdOverlay_Request_Fail";
    public static final String ALI_BHV_TYPE_CLICK = "Click";
    /**
     * Holds "Bhv_Type" itself. That string matches the part inside the constant names rather than
     * the Verb_Object form of the neighbouring values.
     */
    public static final String ALI_BHV_TYPE = "Bhv_Type";
    public static final String ALI_BHV_TYPE_CLICK_LINK = "Click_Link";
    public static final String ALI_BHV_TYPE_CLICK_MEMBER = "Click_Member";
    public static final String ALI_BHV_TYPE_CLICK_BUY = "Click_Buy";
    public static final String ALI_BHV_TYPE_CLICK_PIC_EDIT = "Click_PicEdit";
    public static final String ALI_BHV_TYPE_CLICK_COMPLETE = "Click_Complete";
    public static final String ALI_BHV_TYPE_CLICK_BACK = "Click_Back";
    public static final String ALI_BHV_TYPE_CLICK_ALL = "Click_All";
    public static final String ALI_BHV_TYPE_CLICK_AUTO = "Click_Auto";
    public static final String ALI_BHV_TYPE_CLICK_BEFORE = "Click_Before";
    public static final String ALI_BHV_TYPE_CLICK_TODAY = "Click_Today";
    public static final String ALI_BHV_TYPE_CLICK_UPLOAD = "Click_Upload";
    public static final String ALI_BHV_TYPE_CLICK_ALBUM = "Click_Album";
    public static final String ALI_BHV_TYPE_CLICK_CHOOSE = "Click_Choose";
    public static final String ALI_BHV_TYPE_CLICK_PRIVACY = "Click_Privacy";
    public static final String ALI_BHV_TYPE_CLICK_EXPLAIN = "Click_Explain";
    public static final String ALI_BHV_TYPE_CLICK_ENTER = "Click_Enter";
    public static final String ALI_BHV_TYPE_CLICK_SELF = "Click_Self";
    public static final String ALI_BHV_TYPE_CLICK_START = "Click_Start";
    public static final String ALI_BHV_TYPE_CLICK_SKIP = "Click_Skip";
    public static final String ALI_BHV_TYPE_CLICK_ADDRESS = "Click_AlterAddress";
    public static final String ALI_BHV_TYPE_CLICK_BIND = "Click_Bind";
    public static final String ALI_BHV_TYPE_CLICK_SET = "Click_Set";
    public static final String ALI_BHV_TYPE_CLICK_LIST = "Click_List";
    public static final String ALI_BHV_TYPE_CLICK_CANCEL = "Click_Cancel";
    /**
     * Several names do not spell out their values. Here CPUPON holds "Click_Coupon". Trace an
     * event by its string value, not by the constant name.
     */
    public static final String ALI_BHV_TYPE_CLICK_CPUPON = "Click_Coupon";
    public static final String ALI_BHV_TYPE_CLICK_MORE = "Click_More";
    public static final String ALI_BHV_TYPE_CLICK_QUESTIONS = "Click_Questions";
    public static final String ALI_BHV_TYPE_CLICK_AGREE = "Click_Agree";
    public static final String ALI_BHV_TYPE_CLICK_COLLECTS = "Click_Collects";
    public static final String ALI_BHV_TYPE_CLICK_FOLLOWS = "Click_Follows";
    public static final String ALI_BHV_TYPE_CLICK_FANS = "Click_Fans";
    public static final String ALI_BHV_TYPE_CLICK_ANSWER = "Click_Answer";
    public static final String ALI_BHV_TYPE_CLICK_GROWTH = "Click_Growth";
    public static final String ALI_BHV_TYPE_CLICK_HOME = "Click_Home";
    public static final String ALI_BHV_TYPE_CLICK_VACCINE = "Click_Vaccine";
    public static final String ALI_BHV_TYPE_CLICK_WEIGHT = "Click_Weight";
    public static final String ALI_BHV_TYPE_CLICK_SYNC = "Click_Sync";
    public static final String ALI_BHV_TYPE_CLICK_COMMUNITY = "Click_Community";
    public static final String ALI_BHV_TYPE_CLICK_EXPERT = "Click_Expert";
    public static final String ALI_BHV_TYPE_CLICK_HOMEWORK = "Click_Homework";
    public static final String ALI_BHV_TYPE_CLICK_PHOTO_VIDEO = "Click_Photo_Video";
    public static final String ALI_BHV_TYPE_CLICK_LOCATION = "Click_Location";
    public static final String ALI_BHV_TYPE_CLICK_TAB = "Click_Tab";
    public static final String ALI_BHV_TYPE_CLICK_NEXT = "Click_Next";
    public static final String ALI_BHV_TYPE_CLICK_NOINTEREST = "Click_NoInterest";
    public static final String ALI_BHV_TYPE_CLICK_EXIT = "Click_Exit";
    /**
     * The value is "Click_My", not "Click_Mine".
     */
    public static final String ALI_BHV_TYPE_CLICK_MINE = "Click_My";
    public static final String ALI_BHV_TYPE_CLICK_EXPERIENCE = "Click_Experience";
    public static final String ALI_BHV_TYPE_CLICK_SWITCH = "Click_Switch";
    public static final String ALI_BHV_TYPE_CLICK_SECRET = "Click_Secret";
    public static final String ALI_BHV_TYPE_CLICK_NO_DISTURB = "Click_Nodisturb";
    public static final String ALI_BHV_TYPE_CLICK_DELETE = "Click_Delete";
    public static final String ALI_BHV_TYPE_CLICK_INVOICE = "Click_Invoice";
    public static final String ALI_BHV_TYPE_CLICK_FORGET = "Click_Forget";
    public static final String ALI_BHV_TYPE_CLICK_MAKE = "Click_Make";
    public static final String ALI_BHV_TYPE_CLICK_CODE= "Click_Code";
    public static final String ALI_BHV_TYPE_CLICK_TEXT= "Click_Text";
    public static final String ALI_BHV_TYPE_CLICK_RECORD = "Click_Record";
    public static final String ALI_BHV_TYPE_CLICK_RECORD_TIME = "Click_Record_Time";
    public static final String ALI_BHV_TYPE_CHECK_LANGUAGE = "Check_Language";
    public static final String ALI_BHV_TYPE_CLICK_NEXT_ACTION = "Click_Next_Action";
    public static final String ALI_BHV_TYPE_CLICK_ACTION = "Click_Action";
    public static final String ALI_BHV_TYPE_CLICK_BABY_ACTION = "Click_Baby_Action";
    public static final String ALI_BHV_TYPE_CLICK_ALTER_SKU = "Click_AlterSku";
    public static final String ALI_BHV_TYPE_CLICK_RECHOOSE_SKU = "Click_RechooseSku";
    /**
     * The value is "Click_Info", and nothing in it names the baby.
     */
    public static final String ALI_BHV_TYPE_CLICK_BABY_INFO = "Click_Info";
    public static final String ALI_BHV_TYPE_CLICK_POSTURE = "Click_Posture";
    public static final String ALI_BHV_TYPE_CLICK_FIRST_TIME = "Click_FirstTime";
    public static final String ALI_BHV_TYPE_CLICK_RETURN = "Click_Return";
    public static final String ALI_BHV_TYPE_CHOOSE_AVATAR_CAMERA = "Choose_Avatar_Camera";
    public static final String ALI_BHV_TYPE_CHOOSE_AVATAR_ALBUM = "Choose_Avatar_Album";
    public static final String ALI_BHV_TYPE_CHOOSE_AVATAR_GALLERY = "Choose_Avatar_Gallery";
    public static final String ALI_BHV_TYPE_AVATAR_LARGEVIEW = "Avatar_Largeview";
    /**
     * Casing is part of each value. This one is lower case, and some below are fully upper case.
     * String.equals is case sensitive, so "check_cache_file" and "Check_Cache_File" are different
     * strings.
     */
    public static final String ALI_BHV_TYPE_CHECK_FILE = "check_cache_file";
    /**
     * Bare verbs such as "Add", "Back" and "Bind" are distinct from their "Click_" forms
     * ("Click_Add", "Click_Back", "Click_Bind").
     */
    public static final String ALI_BHV_TYPE_ADD = "Add";
    public static final String ALI_BHV_TYPE_BACK = "Back";
    public static final String ALI_BHV_TYPE_BIND = "Bind";
    public static final String ALI_BHV_TYPE_CLICK_OBTAIN = "Click_Obtain";
    public static final String ALI_BHV_TYPE_ALTER_SKU = "Alter_Sku";
    /**
     * This prefix is ALI_BHV_ without TYPE, and the value is the single word "Backstage".
     */
    public static final String ALI_BHV_BACK_TO_STAGE = "Backstage";
    public static final String ALI_BHV_TYPE_Click_DISAGREE = "Click_Disagree";
    /**
     * The constant named CHOOSE holds "Chose". Matching is on that exact spelling, so code keyed
     * on "Choose" would not meet it.
     */
    public static final String ALI_BHV_TYPE_CHOOSE = "Chose";
    public static final String ALI_BHV_TYPE_CLICK_JOIN = "Click_Join";
    public static final String ALI_BHV_TYPE_COMMUNIT_VIEW_USER = "Community_View_User";
    public static final String ALI_BHV_TYPE_COMMUNITY_RECOMMEND_USER_ENTER = "Community_Recommend_User_Enter";
    public static final String ALI_BHV_TYPE_CLOSE_COMMUNITY_RECOMMEND_USER= "Close_Community_Recommend_User";
    public static final String ALI_BHV_TYPE_ADD_POST = "Add_Post";
    public static final String ALI_BHV_TYPE_ADD_PHOTO = "Add_Photo";
    public static final String ALI_BHV_TYPE_ADD_RECORD = "Add_Record";
    public static final String ALI_BHV_TYPE_ADD_ANSWER = "Add_Answer";
    public static final String ALI_BHV_TYPE_ADD_CART = "Add_Cart";
    public static final String ALI_BHV_TYPE_COMPLAIN = "Complain";
    public static final String ALI_BHV_TYPE_ADDRESS_BOOK = "Address_Book";
    public static final String ALI_BHV_TYPE_CLICK_WORKS = "Click_Works";
    public static final String ALI_BHV_TYPE_CLICK_AVATAR = "Click_Avatar";
    public static final String ALI_BHV_TYPE_COMPLETE = "Complete";
    public static final String ALI_BHV_TYPE_CANCEL = "Cancel";
    public static final String ALI_BHV_TYPE_CLICK_OK = "Click_OK";
    public static final String ALI_BHV_TYPE_CLICK_CALE = "Click_Cale";
    public static final String ALI_BHV_TYPE_CREATE_ACTI = "Create_Acti";
    public static final String ALI_BHV_TYPE_CREATE_CHAT = "Create_Chat";
    public static final String ALI_BHV_TYPE_CANCEL_UPDATE = "Cancel_Update";
    public static final String ALI_BHV_TYPE_AUDIO_PUSH = "Audio_Push";
    /**
     * The value is "Play_Audio_Add_Up", not "Audio_Play".
     */
    public static final String ALI_BHV_TYPE_AUDIO_PLAY = "Play_Audio_Add_Up";
    /**
     * "Click_First_Time" differs from "Click_FirstTime" above only by an underscore, and exact
     * matching keeps them apart.
     */
    public static final String ALI_BHV_TYPE_CLICK_FT = "Click_First_Time";
    public static final String ALI_BHV_TYPE_AI_CLICK_PRESET = "Click_Preset";
    public static final String ALI_BHV_TYPE_AI_CLICK_KNOW = "Click_Know";
    public static final String ALI_BHV_TYPE_AI_CLICK_CONNECT = "Click_Connect";
    public static final String ALI_BHV_TYPE_CLOSE_REMIND = "Close_Remind";
    public static final String ALI_BHV_TYPE_CLICK_OPEN_REMIND = "Click_Open_Remind";
    public static final String ALI_BHV_TYPE_CANCEL_OPEN_REMIND = "Cancel_Open_Remind";
    public static final String ALI_BHV_TYPE_CLICK_REPAIR = "Click_Repair";
    public static final String ALI_BHV_TYPE_CLOSE_AD = "Close_Ad";

    /**
     * Blank lines only split the list into groups. The order and grouping of these constants have
     * no effect in Java.
     */
    public static final String ALI_BHV_TYPE_COMMENT = "Comment";
    public static final String ALI_BHV_CLICK_FULL = "Click_Full";
    public static final String ALI_BHV_TYPE_CONFIRM_AD = "Confirm_Ad";
    /**
     * "Close" is a separate value from "Close_Ad". A prefix match on "Close" would catch both, and
     * also "Close_Remind" and "Close_Community_Recommend_User".
     */
    public static final String ALI_BHV_TYPE_CLOSE = "Close";
    public static final String ALI_BHV_TYPE_CLICK_CHECK = "Click_Check";
    public static final String ALI_BHV_TYPE_CREATE_CLASS = "Create_Class";
    public static final String ALI_BHV_TYPE_CLICK_INVITE_ADD_QIN = "Click_Invite_Addqin";//点击 邀请亲友
    public static final String ALI_BHV_TYPE_CLICK_OVERLAY_ADD_QIN = "Click_Overlay_Addqin";//点击 弹窗加亲友
    public static final String ALI_BHV_TYPE_CLICK_OVERLAY_QIN_RELATION = "Click_Overlay_Qin";//点击 关系标签
    public static final String ALI_BHV_TYPE_CANCEL_ADD_QIN = "Cancel_Addqin";//点击 跳过，不添加亲友
    public static final String ALI_BHV_TYPE_CLICK_OVERLAY_CAMERA = "Click_Overlay_Camera";//点击 拍摄头像
    public static final String ALI_BHV_TYPE_CLICK_OVERLAY_PHOTO = "Click_Overlay_Photo";//点击 选择头像
    public static final String ALI_BHV_TYPE_COLLECT = "Collect";
    public static final String ALI_BHV_TYPE_CANCEL_COLLECT = "Cancel_Collect";
    /**
     * "app_launch_crash" is a prefix of the next value, so a startsWith check on it would also
     * match "app_launch_crash_protect".
     */
    public static final String ALI_BHV_APP_LAUNCHER_CRASH = "app_launch_crash";
    public static final String ALI_BHV_APP_LAUNCHER_CRASH_PROTECT = "app_launch_crash_protect";
    public static final String ALI_BHV_PARENT_MULT_BABY_RES_ERROR = "mult_baby_res_error";
    public static final String ALI_BHV_GET_GUIDE_TYPE = "get_guide_type";
    public static final String ALI_BHV_TYPE_CLICK_LOCK = "Click_Lock";
    /**
     * The value carries its own "BHV_" prefix and is fully upper case, unlike the mixed-case
     * values around it.
     */
    public static final String ALI_BHV_DARK_MODE_CHANGED = "BHV_DARK_MODE_CHANGED";
    public static final String ALI_BHV_TYPE_APPLICATION_TO_LAUNCHER_TIMER = "application_to_launcher_timer";
    public static final String ALI_BHV_TYPE_APPLICATION_TO_INTERACTION_TIME = "application_to_interaction_timer";
    public static final String ALI_BHV_TYPE_CLICK_OPEN_DISTURB = "Click_OpenDisturb"; //开启 社群免打扰
    public static final String ALI_BHV_TYPE_CLICK_CLASS_INFO = "Click_Class_Info";//点击班级信息
    public static final String ALI_BHV_TYPE_CHECK_SIM_STATUS = "CHECK_SIM_STATUS";
    public static final String ALI_BHV_GET_PHONE_BASE_INFO = "get_phone_base_info";
    public static final String ALI_BHV_TYPE_BABY_NEW_API = "Baby_New_API";
    public static final String ALI_BHV_TYPE_ACT_NEW_API = "Activity_New_API";
    public static final String ALI_BHV_TYPE_ACT_UPDATE_API = "Activity_Update_API";
    /**
     * The value is "App_Network_Traffic", and the word FLOW does not appear in it.
     */
    public static final String ALI_BHV_TYPE_APP_FLOW = "App_Network_Traffic";
    public static final String ALI_BHV_TYPE_CLICK_LOOP_MODE = "Click_Loop_Mode";
    /**
     * "ad_screen_time_up" is lower case and separate from "AdScreen_Show_Timeout" and
     * "AdScreen_Timeout_Local" above. All three are distinct strings.
     */
    public static final String ALI_BHV_TYPE_AD_SCREEN_TIME_UP = "ad_screen_time_up";
    public static final String ALI_BHV_QQ_AUTH = "QQ_auth";
    public static final String ALI_BHV_QQ_GET_USER_INFO = "QQ_getUserInfo";
    public static final String ALI_BHV_TYPE_BABY_DATA_NULL = "BabyDataNull";
    public static final String ALI_BHV_TYPE_BABY_ID_SET = "BabyIdSet";
    public static final String ALI_BHV_TYPE_APP_INIT = "APP_INIT";
    public static final String ALI_BHV_TYPE_APP_MOVER = "APP_MOVER";
    public static final String ALI_BHV_TYPE_APP_ALIVE = "App_Alive";
    /**
     * These two are plain one-word values with no prefix, beside "App_Alive" above. "Alive" and
     * "Killed" match no other value here.
     */
    public static final String ALI_BHV_TYPE_APP_ALIVE_ALIVE_VALUE = "Alive";
    public static final String ALI_BHV_TYPE_APP_ALIVE_KILLED_VALUE = "Killed";
    public static final String ALI_BHV_TYPE_APP_ALIVE_TIME = "Alive_Time";
    public static final String ALI_BHV_TYPE_APP_BACKGROUND = "App_Background";
    public static final String ALI_BHV_TYPE_APP_FOREGROUND = "App_Foreground";

    public static final String ALI_BHV_TYPE_CLICK_ADD = "Click_Add";
    public static final String ALI_BHV_TYPE_CLICK_AUDIO = "Click_Audio";
    public static final String ALI_BHV_TYPE_CLICK_CHANGE = "Click_Change";
    public static final String ALI_BHV_TYPE_CLICK_DEVICE = "Click_Device";
    public static final String ALI_BHV_TYPE_CLICK_EDIT = "Click_Edit";
    public static final String ALI_BHV_TYPE_CLICK_GATHER = "Click_Gather";
    public static final String ALI_BHV_TYPE_CLICK_NOTICE = "Click_Notice";
    public static final String ALI_BHV_TYPE_CLICK_PASTE = "Click_Paste";
    public static final String ALI_BHV_TYPE_CLICK_QUIT = "Click_Quit";
    public static final String ALI_BHV_TYPE_CLICK_QUIZ = "Click_Quiz";
    public static final String ALI_BHV_TYPE_CLICK_RELATIVE = "Click_Relative";
    public static final String ALI_BHV_TYPE_CLICK_SETTIME = "Click_SetTime";
    public static final String ALI_BHV_TYPE_CLICK_SPREAD = "Click_Spread";
    public static final String ALI_BHV_TYPE_CLICK_SURE = "Click_Sure";
    public static final String ALI_BHV_TYPE_CLICK_TAG = "Click_Tag";
    public static final String ALI_BHV_TYPE_CLICK_THEME = "Click_Theme";
    public static final String ALI_BHV_TYPE_CLICK_UPDATE_NOW = "Click_Update_Now";
    public static final String ALI_BHV_TYPE_CLICK_VIDEO = "Click_Video";
    public static final String ALI_BHV_TYPE_CLICK_VIP_BAR = "Click_Vipbar";
    public static final String ALI_BHV_TYPE_CLICK_WEIXIN = "Click_Weixin";
    public static final String ALI_BHV_TYPE_CLICK_WIFI_ACTION = "Click_Wifi_Action";
}
