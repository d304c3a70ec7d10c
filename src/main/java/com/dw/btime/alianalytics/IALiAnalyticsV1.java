package com.dw.btime.alianalytics;

/**
 * All members are compile-time constants (Strings, a few ints, and the nested constant classes
 * ActivityTipNotShowType, COMMUNITY_VALUE, EVENT, PARAM, VALUE, PAGE, BHV and ITEM_ID), so javac
 * copies their values into every class that reads them. A changed value only reaches a caller once that caller is recompiled. Renaming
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
     * No two constants in this first group share a value. Across the whole class some values do
     * repeat (ALI_BHV_TYPE_VIEW_MONITOR and ALI_BHV_TYPE_VIEW are both "View", and ALI_BHV_TYPE_*
     * constants reuse page and value strings such as "Create_Baby"). A new constant that repeats an
     * existing string could not be told apart from it wherever only the string is kept.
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


    /*
     * The string values below name behaviour types. Every field is a public static final String
     * set from a literal, so each is a compile-time constant that the compiler copies into every class
     * that reads it. After changing a value, rebuild all code that uses it, or the old copies keep the
     * old string. Java string equality is case-sensitive, so values that differ only in case are
     * separate keys.
     */

    /**
     * The value is spelled "View_Deepth", the same as the name. Any code comparing against this
     * string needs that exact spelling.
     */
    public static final String ALI_BHV_VIEW_DEEPTH = "View_Deepth";
    /**
     * Same value as ALI_BHV_TYPE_VIEW below. Once reduced to the string, the two types cannot be
     * told apart.
     */
    public static final String ALI_BHV_TYPE_VIEW_MONITOR = "View";
    public static final String ALI_BHV_TYPE_RECORD_CALENDAR_CACHE_COUNT = "Record_Calendar_Cache_Count";
    public static final String ALI_BHV_TYPE_View_SYNC = "View_Sync";
    public static final String ALI_BHV_TYPE_SYNC = "Sync";
    public static final String ALI_BHV_TYPE_LIKE = "Like";
    public static final String ALI_BHV_TYPE_RELIEVE = "Relieve";
    public static final String ALI_BHV_TYPE_PUBLISH = "Publish";
    public static final String ALI_BHV_TYPE_MAKE = "Make";
    public static final String ALI_BHV_TYPE_OPPOSE = "Oppose";
    public static final String ALI_BHV_TYPE_REPLY = "Reply";
    public static final String ALI_BHV_TYPE_SET_INFO = "Set_Info";
    public static final String ALI_BHV_TYPE_SET_AVATAR = "Set_Avatar";
    public static final String ALI_BHV_TYPE_SETUP = "Setup";
    public static final String ALI_BHV_TYPE_FOLLOW = "Follow";
    public static final String ALI_BHV_TYPE_DELETE = "Delete";
    /**
     * Identical to ALI_BHV_TYPE_VIEW_MONITOR. The two cannot both be case labels in one switch,
     * because duplicate constant labels do not compile.
     */
    public static final String ALI_BHV_TYPE_VIEW = "View";
    public static final String ALI_BHV_TYPE_PAGE_VIEW = "pageView";
    public static final String ALI_BHV_TYPE_POST_VIEW = "PostView";
    public static final String ALI_BHV_TYPE_SHARE = "Share";
    public static final String ALI_BHV_TYPE_My = "My";
    public static final String ALI_BHV_TYPE_REVOKE = "Revoke";
    public static final String ALI_BHV_TYPE_JUMP = "Jump";
    public static final String ALI_BHV_TYPE_SWITCH = "Switch";
    public static final String ALI_BHV_TYPE_SWITCH_MODULE = "Switch_Module";
    public static final String ALI_BHV_TYPE_OPEN = "Open";
    public static final String ALI_BHV_TYPE_EDITOR = "Editor";
    public static final String ALI_BHV_TYPE_ENSURE = "Ensure";
    public static final String ALI_BHV_TYPE_PAGE_READ = "Page_Read";
    public static final String ALI_BHV_TYPE_REACH = "Reach";
    public static final String ALI_BHV_TYPE_SLIDE = "Slide";
    public static final String ALI_BHV_TYPE_REACH_BOTTOM = "Reach_Bottom";
    public static final String ALI_BHV_TYPE_SPREAD = "Spread";
    public static final String ALI_BHV_TYPE_PAY = "Pay";
    public static final String ALI_BHV_TYPE_PROBLEM = "Problem";
    public static final String ALI_BHV_TYPE_INSTANT_MAKE_ORDER = "Instant_Make_Order";
    public static final String ALI_BHV_TYPE_PRINTING = "Printing";
    public static final String ALI_BHV_TYPE_DRAG = "Drag";
    public static final String ALI_BHV_TYPE_LONG_PRESS = "Long_Press";
    public static final String ALI_BHV_TYPE_MERGR_BABY = "Merge_Baby";
    public static final String ALI_BHV_TYPE_MERGR_BABY_ZONE = "Merge_Baby_Zone";
    /**
     * The value ends in "_True", not "_Id". All three merge values start with "Merge_Baby", so a
     * startsWith("Merge_Baby") check matches every one of them.
     */
    public static final String ALI_BHV_TYPE_MERGR_BABY_ID = "Merge_Baby_True";
    /**
     * The next three values carry an "Ai_" prefix that the constant names leave out.
     */
    public static final String ALI_BHV_TYPE_READ_STATUS_FAILED = "Ai_Read_Connect_Status_Failed";
    public static final String ALI_BHV_TYPE_WRITE_STATUS_FAILED = "Ai_Write_Connect_Status_Failed";
    public static final String ALI_BHV_TYPE_WIFI_MORE_LONG = "Ai_Wifi_Pwd_More_Long";
    public static final String ALI_BHV_TYPE_FILE_UPLOAD_START = "File_Upload_Start";
    /**
     * Each _COMM value is its base value plus "_Community", e.g. "File_Upload_Start" becomes
     * "File_Upload_Start_Community". Start, success and error each have such a pair; cancel and
     * step do not.
     */
    public static final String ALI_BHV_TYPE_FILE_UPLOAD_START_COMM = "File_Upload_Start_Community";
    public static final String ALI_BHV_TYPE_FILE_UPLOAD_SUCCESS = "File_Upload_Success";
    public static final String ALI_BHV_TYPE_FILE_UPLOAD_SUCCESS_COMM = "File_Upload_Success_Community";
    public static final String ALI_BHV_TYPE_FILE_UPLOAD_ERROR = "File_Upload_Error";
    public static final String ALI_BHV_TYPE_FILE_UPLOAD_ERROR_COMM = "File_Upload_Error_Community";
    public static final String ALI_BHV_TYPE_FILE_UPLOAD_CANCEL = "File_Upload_Cancel";
    public static final String ALI_BHV_TYPE_FILE_UPLOAD_STEP = "File_Upload_Step";
    public static final String ALI_BHV_TYPE_REGISTER_ENTER = "Register_Enter";
    public static final String ALI_BHV_TYPE_REGISTER_API = "Register_API";
    public static final String ALI_BHV_TYPE_LOGIN_ENTER = "Login_Enter";
    public static final String ALI_BHV_TYPE_LOGIN_API = "Login_API";
    public static final String ALI_BHV_TYPE_USE_ITEM = "Use_Item";
    public static final String ALI_BHV_TYPE_OPEN_INVITE = "Open_Invite";
    public static final String ALI_BHV_TYPE_VIEW_IMAGE = "View_Image";
    public static final String ALI_BHV_TYPE_VIEW_LINK = "View_Link";
    public static final String ALI_BHV_TYPE_REQUEST = "Request";
    public static final String ALI_BHV_TYPE_REQUEST_SUCCESS = "Request_Success";
    public static final String ALI_BHV_TYPE_REQUEST_FAIL = "Request_Fail";
    public static final String ALI_BHV_TYPE_REQUEST_SUCCESS_NO_AD = "Request_Success_No_AD";
    public static final String ALI_BHV_TYPE_REQUEST_FAIL_NO_NETWORK = "Request_Failed_No_Network";
    public static final String ALI_BHV_TYPE_DOWNLOAD_FAIL = "Download_Fail";
    public static final String ALI_BHV_TYPE_DOWNLOAD_SUCCESS = "Download_Success";
    public static final String ALI_BHV_TYPE_GET_COUPON = "Get_Coupon";
    public static final String ALI_BHV_TYPE_DETECT_COUNT = "Detect_Count";
    public static final String ALI_BHV_TYPE_VIEW_UPDATE = "View_Update";
    public static final String ALI_BHV_TYPE_SURE = "Sure";
    public static final String ALI_BHV_TYPE_SAVE = "Save";
    public static final String ALI_BHV_TYPE_LOGIN = "Login";
    public static final String ALI_BHV_TYPE_SWITCH_GROUP = "Switch_Group";
    public static final String ALI_BHV_TYPE_ENTER = "Enter";
    public static final String ALI_BHV_TYPE_ENTER_COMMUNITY = "Enter_Community";
    public static final String ALI_BHV_TYPE_SWITCH_BABY = "Switch_Baby";
    public static final String ALI_BHV_TYPE_SWITCH_MEALS = "Switch_Meals";
    public static final String ALI_BHV_TYPE_SWITCH_KB = "Switch_Kb";
    public static final String ALI_BHV_TYPE_DIALOG_SHOW_ERROR = "Dialog_show_error";
    public static final String ALI_BHV_TYPE_GUIDE_VIEW = "Guide_View";
    public static final String ALI_BHV_TYPE_GUIDE_PAGE_READ = "Guide_Page_Read";
    public static final String ALI_BHV_TYPE_GUIDE_ENTER_QBB = "Guide_Enter_Qbb";
    public static final String ALI_BHV_TYPE_FORGET_PWD = "Forget_password";
    public static final String ALI_BHV_TYPE_GO_REGISTER = "Go_Reg";
    public static final String ALI_BHV_TYPE_GO_REGISTER_DIRECT = "Go_Reg_Direct";
    public static final String ALI_BHV_TYPE_GO_LOGIN = "Go_Login";
    /**
     * "Make_sure", "Sure" and "Ensure" are three distinct values, and "Make_sure" has a lower-case
     * "s".
     */
    public static final String ALI_BHV_TYPE_MAKE_SURE = "Make_sure";
    public static final String ALI_BHV_TYPE_GO_MAILBOX = "Go_Mailbox";
    public static final String ALI_BHV_TYPE_SEND_SMS = "Send_Sms";

    /**
     * Uses the ALI_CUSTOM_ prefix instead of ALI_BHV_TYPE_, and its value is lower camel case,
     * like "pageView".
     */
    public static final String ALI_CUSTOM_HTTPDNS_GET_COUNT = "getCount";

    public static final String ALI_BHV_TYPE_OAID_EXCEPTION = "oaid_exception"; //获取OAID失败
    public static final String ALI_BHV_TYPE_RECORD_PATH_NULL = "RECORD_PATH_NULL"; //录音文件不存在
    public static final String ALI_BHV_TYPE_WEB_URL_LOAD = "web_url_load";
    /**
     * Values from here through ALI_BHV_TYPE_VIDEO_PLAY start with "BTAnalitics_", spelled that
     * way. The constant names drop that prefix.
     */
    public static final String ALI_BHV_TYPE_JSBUNDLE_USEINFO = "BTAnalitics_BHV_Type_jsbundle_useInfo"; //RN用户使用情况
    public static final String ALI_BHV_TYPE_VIDEO_STREAM_FAILED = "BTAnalitics_Video_Stream_Failed"; //video流媒体加载失败
    public static final String ALI_BHV_TYPE_VIDEO_STREAM_DOWNLOAD = "BTAnalitics_Video_Stream_Download"; //视频加载报告
    /**
     * "BTAnalitics_Video_Play" is a different string from ALI_BHV_TYPE_PLAY_VIDEO's "Play_Video"
     * and from ALI_BHV_VIDEO_PLAY_ERROR's "video_play_error".
     */
    public static final String ALI_BHV_TYPE_VIDEO_PLAY = "BTAnalitics_Video_Play"; //视频播放报告
    public static final String ALI_BHV_TYPE_WX_INIT_NULL = "WXInitNull"; //微信APPID为空
    public static final String ALI_BHV_TYPE_PERIOD_RECORD = "PeriodRecord";
    public static final String ALI_BHV_TYPE_SCAN_CODE = "Scan_Code";
    public static final String ALI_BHV_TYPE_SCAN_QR = "Scan_QR";
    public static final String ALI_BHV_TYPE_REMIND = "Remind";
    public static final String ALI_BHV_TYPE_NEXT = "Next";
    public static final String ALI_BHV_TYPE_DOWNLOAD_PHOTO = "Download_Photo";
    public static final String ALI_BHV_TYPE_DOWNLOAD_VIDEO = "Download_Video";
    public static final String ALI_BHV_TYPE_DOWNLOAD_START = "Download_Start";

    //录音播放
    public static final String ALI_BHV_TYPE_PLAY_AUDIO = "Play_Audio";
    public static final String ALI_BHV_TYPE_NEXT_AUDIO = "Next_Audio";
    public static final String ALI_BHV_TYPE_MANUAL_PLAY_AUDIO = "Manual_Play_Audio";
    public static final String ALI_BHV_TYPE_RANDOM_PLAY = "Random_Play";
    //录音相册播放
    public static final String ALI_BHV_TYPE_MANUAL_PLAY_ALBUM = "Manual_Play_Album";
    //视频播放
    public static final String ALI_BHV_TYPE_PLAY_VIDEO = "Play_Video";
    public static final String ALI_BHV_TYPE_NEXT_VIDEO = "Next_Video";
    public static final String ALI_BHV_TYPE_MANUAL_PLAY_VIDEO = "Manual_Play_Video";

    public static final String ALI_BHV_TYPE_PIC_EDIT = "PicEdit";

    public static final String ALI_BHV_TYPE_PAGE_OPEN = "Page_Open";
    public static final String ALI_BHV_TYPE_PAGE_CLOSE = "Page_Close";

    public static final String ALI_BHV_TYPE_OPEN_REMIND = "Open_Remind";

    //音频播放
    public static final String ALI_BHV_TYPE_PLAY_AUDIO_PREPARED = "play_audio_prepared";
    /**
     * The play_audio_* values are lower case. None of them equals anything in the "Play_Audio"
     * group above.
     */
    public static final String ALI_BHV_TYPE_PLAY_AUDIO_ERROR = "play_audio_error";
    public static final String ALI_BHV_TYPE_PLAY_AUDIO_DOWNLOAD = "play_audio_download";
    //视频播放
    public static final String ALI_BHV_TYPE_PLAY_VIDEO_ERROR_WITHOUT_NET = "play_video_error_without_net";
    /**
     * "play_video_error" differs from ALI_BHV_VIDEO_PLAY_ERROR's "video_play_error" only in word
     * order. They are two separate types.
     */
    public static final String ALI_BHV_TYPE_PLAY_VIDEO_ERROR = "play_video_error";
    public static final String ALI_BHV_TYPE_PLAY_VIDEO_COMPLETE = "play_video_complete";

    //上传前转换
    public static final String ALI_BHV_TYPE_UPLOAD_PHOTO_CONVERT = "upload_photo_convert";
    public static final String ALI_BHV_TYPE_UPLOAD_VIDEO_CONVERT = "upload_video_convert";

    //弹框埋点
    public static final String ALI_BHV_TYPE_TIMELINE_LARGEFONT_DIALOG = "Timeline_LargeFont_Dialog";
    public static final String ALI_BHV_TYPE_TIMELINE_ACCOUNT_INVALIDATE_DIALOG = "Timeline_Account_Invalidate_Dialog";
    public static final String ALI_BHV_TYPE_TIMELINE_BABY_NOTEXIT_DIALOG = "Timeline_Baby_NotExit_Dialog";
    public static final String ALI_BHV_TYPE_TIMELINE_BINDPHONE_DIALOG = "Timeline_BindPhone_Dialog";
    public static final String ALI_BHV_TYPE_TIMELINE_MUTILPARENTS_DIALOG = "Timeline_MutilParents_Dialog";
    public static final String ALI_BHV_TYPE_TIMELINE_SYSTEMTIME_ERROR_DIALOG = "Timeline_SystemTime_Error_Dialog";
    //疫苗提醒悬浮层弹出
    public static final String ALI_BHV_TYPE_TIMELINE_VACCINE_POPSHOW = "Timeline_Vaccine_PopShow";

    public static final String ALI_BHV_TYPE_FD_NEW_TRACKCANCEL = "FD_New_Track_Cancel";
    public static final String ALI_BHV_TYPE_FD_NEW_TRACK_DETECT_OVER = "FD_New_Track_Detect_Over";
    public static final String ALI_BHV_TYPE_FD_NEW_TRACK_FIRST_ACT_APPEAR = "FD_New_Track_First_Act_Appear";

    //wechat
    public static final String ALI_BHV_TYPE_WECHAT_MESSAGE_EXT = "WeChat_MediaMessageExt";
    public static final String ALI_BHV_TYPE_WX_MINI_INVITE_FAILED = "WeChat_Mini_Invite_Failed";

    //蓝牙
    public static final String ALI_BHV_TYPE_SYSTEM_AUTHORITY = "System_Authority";
    public static final String ALI_BHV_TYPE_WRITE_PWD_ACTION = "Write_PWD_Action";
    public static final String ALI_BHV_TYPE_WRITE_SSID_ACTION = "Write_SSID_Action";
    public static final String ALI_BHV_TYPE_WRITE_UID_ACTION = "Write_Uid_Action";
    public static final String ALI_BHV_TYPE_START_WRITE_VERSION = "Start_Write_Version";
    public static final String ALI_BHV_TYPE_START_READ_CONNECT_STATE = "Start_Read_Connect_State";
    public static final String ALI_BHV_TYPE_START_WRITE_WIFI_LIST = "Start_Write_Wifi_List";
    public static final String ALI_BHV_TYPE_READ_CONNECT_STATE_RESULT = "Read_Connect_State_Result";
    public static final String ALI_BHV_TYPE_WIFI_LIST_RESULT = "Wifi_List_Result";
    public static final String ALI_BHV_TYPE_READ_WIFI_LIST_RESULT = "Read_Wifi_List_Result";
    public static final String ALI_BHV_TYPE_WRITE_GET_WIFI_LIST = "Write_Get_Wifi_List";
    public static final String ALI_BHV_TYPE_START_REWRITE_WIFI_LIST = "Start_Rewrite_Wifi_List";
    public static final String ALI_BHV_TYPE_LOADING_WIFI_LIST_START = "Loading_WiFi_List_Start";
    public static final String ALI_BHV_TYPE_RELOAD_WIFI_LIST = "Reload_Wifi_List";
    /**
     * These three values start with "Ble_", which the constant names omit.
     */
    public static final String ALI_BHV_TYPE_READ_WIFI_LIST_FAILED = "Ble_Read_Wifi_List_Failed";
    public static final String ALI_BHV_TYPE_READ_VERSION_FAILED = "Ble_Read_Version_Failed";
    public static final String ALI_BHV_TYPE_WRITE_FAILED = "Ble_Write_Failed";
    public static final String ALI_BHV_TYPE_START_CONNECT_DEVICE = "Start_Connect_Device";
    public static final String ALI_BHV_TYPE_START_CONNECT_NET = "Start_Connect_Net";
    public static final String ALI_BHV_TYPE_START_BIND_BABY = "Start_Bind_Baby";

    //设备配网
    public static final String ALI_BHV_TYPE_HD_CLICK_BABY = "Click_Baby";
    /**
     * None of the ALI_BHV_TYPE_HD_ values contain "HD". For example, ALI_BHV_TYPE_HD_CLICK_BABY is
     * just "Click_Baby".
     */
    public static final String ALI_BHV_TYPE_HD_CLICK_CONNECT_NET = "Click_Connect_Net";
    public static final String ALI_BHV_TYPE_HD_CLICK_EXPERIENCE = "Click_Experience";
    public static final String ALI_BHV_TYPE_HD_CLICK_WIFI_ITEM = "Click_WiFi_Item";
    /**
     * Each step below has a _Start and an _End value, listed End first: Config_WiFi_Cmd,
     * Connect_Cmd, Polling_Bind, Polling_Config and Polling_Net.
     */
    public static final String ALI_BHV_TYPE_HD_CONFIG_WIFI_CMD_END = "Config_WiFi_Cmd_End";
    public static final String ALI_BHV_TYPE_HD_CONFIG_WIFI_CMD_START = "Config_WiFi_Cmd_Start";
    public static final String ALI_BHV_TYPE_HD_CONNECT_CMD_END = "Connect_Cmd_End";
    public static final String ALI_BHV_TYPE_HD_CONNECT_CMD_START = "Connect_Cmd_Start";
    public static final String ALI_BHV_TYPE_HD_POLLING_BIND_END = "Polling_Bind_End";
    public static final String ALI_BHV_TYPE_HD_POLLING_BIND_START = "Polling_Bind_Start";
    public static final String ALI_BHV_TYPE_HD_POLLING_CONFIG_END = "Polling_Config_End";
    public static final String ALI_BHV_TYPE_HD_POLLING_CONFIG_START = "Polling_Config_Start";
    public static final String ALI_BHV_TYPE_HD_POLLING_NET_END = "Polling_Net_End";
    public static final String ALI_BHV_TYPE_HD_POLLING_NET_START = "Polling_Net_Start";

    //notify
    public static final String ALI_BHV_TYPE_NOTIFY_BIND_SUCCESS = "Notify_Bind_Success";
    public static final String ALI_BHV_TYPE_NOTIFICATION_STATUS = "Notification_Status";

    //dialog
    public static final String ALI_BHV_TYPE_UPDATE_APP_FAIL = "UpdateApp_Fail";
    public static final String ALI_BHV_TYPE_UPDATE_APP_SUCCESS = "UpdateApp_Success";

    /**
     * "View_Overlay_Addqin" and ALI_BHV_TYPE_VIEW_OVERLAY_QIN_RELATION's "View_Overlay_Qin" differ
     * only by "add". Using one constant in place of the other gives a different key.
     */
    public static final String ALI_BHV_TYPE_VIEW_OVERLAY_ADD_QIN = "View_Overlay_Addqin"; //看家里人浮层
    public static final String ALI_BHV_TYPE_VIEW_ADD_QIN = "View_Addqin"; //看家里人
    public static final String ALI_BHV_TYPE_VIEW_VIP_BAR = "View_Vipbar"; //看是否会员
    /**
     * "View_PicEdit" is distinct from ALI_BHV_TYPE_PIC_EDIT's "PicEdit".
     */
    public static final String ALI_BHV_TYPE_VIEW_PIC_EDIT = "View_PicEdit"; //看PicEdit
    public static final String ALI_BHV_TYPE_VIEW_BUBBLE = "View_Bubble";
    public static final String ALI_BHV_TYPE_VIEW_OVERLAY_PHOTO = "View_Overlay_Photo";
    public static final String ALI_BHV_TYPE_VIEW_OVERLAY_CAMERA = "View_Overlay_Camera";
    public static final String ALI_BHV_TYPE_VIEW_SEARCH = "View_Search"; //首页-看搜索
    public static final String ALI_BHV_TYPE_VIEW_OPEN_REMIND = "View_Open_Remind";
    public static final String ALI_BHV_TYPE_OPEN_HOME = "Open_Home";
    public static final String ALI_BHV_TYPE_OPEN_SEARCH = "Open_Search";
    public static final String ALI_BHV_TYPE_OPEN_EVENT_EXPLAIN = "Open_Event_Explain";
    public static final String ALI_BHV_TYPE_OPEN_CART = "Open_Cart";
    public static final String ALI_BHV_TYPE_OPEN_MAKE_ORDER = "Open_Make_Order";
    public static final String ALI_BHV_TYPE_OPEN_LIKE = "Open_Like";
    public static final String ALI_BHV_TYPE_GOODS_LIKE = "Goods_Like";
    public static final String ALI_BHV_TYPE_OPEN_PREPARE_ORDER = "Open_Prepare_Order";
    /**
     * The value is "View_Overlay_Qin". "RELATION" appears only in the constant name.
     */
    public static final String ALI_BHV_TYPE_VIEW_OVERLAY_QIN_RELATION = "View_Overlay_Qin"; //看浮层家庭关系
    /**
     * The value includes "PhotoClick_AlterSku", which the name ORIGINAL_PHOTO does not show.
     */
    public static final String ALI_BHV_TYPE_ORIGINAL_PHOTO = "Original_PhotoClick_AlterSku"; //原图点击
    public static final String ALI_BHV_TYPE_SEARCH = "Search"; //搜索
    public static final String ALI_BHV_TYPE_IM_SEARCH_USER = "IM_Search_User"; //搜索用户
    public static final String ALI_BHV_TYPE_IM_SERVICE_MSG_COUNT = "IM_Service_Msg"; //IM服务消息量
    public static final String ALI_BHV_TYPE_DOWNLOAD_PIC = "Download_Pic"; //图片缓存打点
    public static final String ALI_BHV_TYPE_SD_CARD_INFO = "sd_card_check_info"; //SD卡信息打点
    /**
     * These last two use the ALI_BHV_ prefix without TYPE_, and their values are lower snake case.
     */
    public static final String ALI_BHV_UPDATE_BADGE = "update_badge";//更新图标角标
    public static final String ALI_BHV_VIDEO_PLAY_ERROR = "video_play_error";
//视频播放打点上报


    /*
     * Below are only literal-initialised static final fields, so each one is a compile-time constant that
     * javac copies into every class using it. A changed value takes effect in a caller only after that
     * caller is recompiled. Renaming a constant leaves the emitted string alone, but editing a value
     * makes it a different identifier.
     */


    /**
     * Every ALI_PAGE_ value is distinct. A new page name should not reuse an existing string, or
     * the two pages could no longer be told apart by value.
     */
    public static final String ALI_PAGE_BASE = "Page_Base";
    public static final String ALI_PAGE_H5 = "H5";
    public static final String ALI_PAGE_Growth_BABY_LIST = "Growth_Baby_List";
    public static final String ALI_PAGE_BABY_BEAN = "Baby_Bean";
    public static final String ALI_PAGE_ADPRE = "AdPre";
    public static final String ALI_PAGE_ADSCREEN = "AdScreen";
    public static final String ALI_PAGE_CAL_DUEDATE = "Cal_DueDate"; //预产期计算器
    /**
     * Unlike most page values, this one is lower-case snake_case. It must be kept exactly as
     * written, since "check_huawei_badge" and "Check_Huawei_Badge" are different strings.
     */
    public static final String ALI_PAGE_CHECK_HUAWEI_BADGE_UPDATE = "check_huawei_badge";
    public static final String ALI_PAGE_ACCOUNT_INFO = "Account_Info"; //账号信息
    public static final String ALI_PAGE_CHANGE_PASSWORD = "Change_Password";
    public static final String ALI_PAGE_FEEDBACK = "FeedBack";
    public static final String ALI_PAGE_ABOUT = "About";
    public static final String ALI_PAGE_DONT_DISTURB = "Dont_Disturb"; //免打扰
    public static final String ALI_PAGE_EDIT_RELATIONSHIP = "Edit_RelationShip";
    public static final String ALI_PAGE_EDIT_ACCOUNT_INFO = "Edit_Account_Info";
    public static final String ALI_PAGE_AUDIO_RECORD = "Audio_Record"; //录音
    public static final String ALI_PAGE_IDEA_HOT_MAIN = "Idea_Hot_Main";
    public static final String ALI_PAGE_IDEA_NEWEST_MAIN = "Idea_Newest_Main";
    public static final String ALI_PAGE_IDEA_MAIN = "Idea_Main"; //育儿问答
    public static final String ALI_PAGE_IDEA_ANSWER_ADD = "Idea_Add_Answer"; //添加答案
    public static final String ALI_PAGE_IDEA_QUESTION_ADD = "Idea_Add_Question"; //添加问题
    public static final String ALI_PAGE_IDEA_COMMENT_LIST = "Idea_Comment_List"; //提问的评论列表
    public static final String ALI_PAGE_IDEA_QUESTION_DETAIL = "Idea_Question_Detail"; //问答问题详情页
    public static final String ALI_PAGE_IDEA_ANSWER_DETAIL = "Idea_Answer_Detail"; //问答回答详情页
    public static final String ALI_PAGE_IDEA_ADD_COMMENT = "Idea_Answer_Add_Comment"; //回答的评论页
    /**
     * The value carries a "Lib_" prefix that the constant name omits. Search by value, not by
     * name, when tracing where this page appears.
     */
    public static final String ALI_PAGE_ARTICLE_MAIN_PAGER = "Lib_Article_Main_Pager";
    public static final String ALI_PAGE_AUDIO_MAIN_PAGER = "Lib_Audio_Main_Pager";
    public static final String ALI_PAGE_COLLECTION_ITEM = "Collection_Item"; //我的收藏
    /**
     * Ends in an underscore, unlike the full page names. Each ALI_PAGE_COMMUNITY_* value below
     * begins with this exact string, so a prefix match on it also matches all of them.
     * ALI_PAGE_IM_COMMUNITTY_FANS does not match, because its value starts with "IM_".
     */
    public static final String ALI_PAGE_COMMUNITY = "Community_";
    public static final String ALI_PAGE_COMMUNITY_USER_INFO = "Community_User_Info"; //社区个人信息页
    public static final String ALI_PAGE_COMMUNITY_POST_DETAIL = "Community_Post_Detail"; //社区帖子详情页
    public static final String ALI_PAGE_COMMUNITY_ADD_POST_CONFIRM = "Community_Add_Post_Confirm"; //社区帖子编辑页
    public static final String ALI_PAGE_COMMUNITY_ADD_COMMENT = "Community_Add_Comment"; //社区帖子评论编辑页
    public static final String ALI_PAGE_COMMUNITY_ADD_REPLY = "Community_Add_Reply"; //社区帖子回复编辑页
    public static final String ALI_PAGE_COMMUNITY_COMMENT_DETAIL = "Community_Comment_Detail"; //社区帖子评论详情页
    public static final String ALI_PAGE_COMMUNITY_HOT_COMMENT_LIST = "Community_Hot_Comment_List"; //社区帖子评论列表页
    public static final String ALI_PAGE_COMMUNITY_APPLY_FOR_HOT = "Community_Apply_For_Hot"; //社区帖子申请加精页
    public static final String ALI_PAGE_COMMUNITY_LIKE_USER_LIST = "Community_Like_User_List";
    public static final String ALI_PAGE_COMMUNITY_CHOOSE_EXPERT = "Community_Choose_Expert";
    public static final String ALI_PAGE_COMMUNITY_FRESH_POST_LIST = "Community_Fresh_Post_List";
    public static final String ALI_PAGE_COMMUNITY_FOOT_PRINT = "Community_Foot_Print";
    public static final String ALI_PAGE_COMMUNITY_ADD_POST = "Community_Add_Post";
    public static final String ALI_PAGE_COMMUNITY_USER_LIKE_LIST = "Community_User_Like_List";
    /**
     * The value differs from ALI_PAGE_COMMUNITY_FOLLOWED_LIST only by the "_User" part. The two
     * constants name different pages.
     */
    public static final String ALI_PAGE_COMMUNITY_FOLLOWD_USER_LIST = "Community_Followed_User_List";
    public static final String ALI_PAGE_COMMUNITY_FANS_LIST = "Community_Fans_List";
    public static final String ALI_PAGE_COMMUNITY_FOLLOWED_LIST = "Community_Followed_List";
    public static final String ALI_PAGE_COMMUNITY_COLLECTION_LIST = "Community_Collection_List";
    public static final String ALI_PAGE_COMMUNITY_SEARCH = "Community_Search";
    public static final String ALI_PAGE_COMMUNITY_SEARCH_RESULT = "Community_Search_Result";
    public static final String ALI_PAGE_COMMUNITY_SEARCH_USER_LIST = "Community_Search_User_List";
    public static final String ALI_PAGE_COMMUNITY_SEARCH_USER_RESULT = "Community_Search_User_Result";
    public static final String ALI_PAGE_COMMUNITY_BATCH_FOLLOW_LIST = "Community_Batch_Follow_List";
    public static final String ALI_PAGE_COMMUNITY_BATCH_FOLLOW_LIST_OVERLAY = "Community_Batch_Follow_List_Overlay";
    public static final String ALI_PAGE_ACTIVITY_SEARCH = "Activity_Search";
    public static final String ALI_PAGE_ACTIVITY_SEARCH_CALENDER_RESULT = "Activity_Search_Calender_Result";
    /**
     * The value has a "Qbb_" prefix that the constant name does not show.
     */
    public static final String ALI_PAGE_ACTIVITY_BROWSER_DETAIL = "Qbb_Activity_Browser_Detail";
    public static final String ALI_PAGE_COMMUNITY_MAIN = "Community_Main";
    //标签帖子列表页
    public static final String ALI_PAGE_COMMUNITY_TAG_DETAIL = "Community_Tag_Detail";
    public static final String ALI_PAGE_COMMUNITY_TAG_MORE = "Community_Tag_More";
    // 社区 关注人员页
    public static final String ALI_PAGE_COMMUNITY_FOLLOW = "Community_Follow";
    public static final String ALI_PAGE_APP_LAUNCHER = "APP_Launcher"; //APP 启动Activity

    public static final String ALI_PAGE_IM_NEW_HOST_LIST = "IM_New_Host_List";
    public static final String ALI_PAGE_ADD_BABY_CHOOSE_GENDER = "Add_Baby_Choose_Gender";

    public static final String ALI_PAGE_IM_CREATE_ROOM = "IM_Create_Room";
    public static final String ALI_PAGE_IM_CREATE_ROOM_SELECTED_USER = "IM_Create_Room_Selected_User";
    public static final String ALI_PAGE_IM_AT_LIST = "IM_At_List";
    public static final String ALI_PAGE_IM_CONTACT_LIST = "IM_Contact_List";
    public static final String ALI_PAGE_IM_CONTACT_SEARCH = "IM_Contact_Search";
    public static final String ALI_PAGE_IM_GROUP_SEARCH = "IM_Group_Search";
    public static final String ALI_PAGE_IM_MORE_USER_INFO = "IM_More_User_Info";
    public static final String ALI_PAGE_IM_COLLECTION_LIST = "IM_Collection_List";
    public static final String ALI_PAGE_IM_BABY_RELATIVE = "IM_Baby_Relative";
    public static final String ALI_PAGE_IM_COMMUNITTY_FANS = "IM_Community_Fans";
    public static final String ALI_PAGE_IM_COMMUNITTY_FANS_SEARCH = "IM_Community_Fans_Search";
    public static final String ALI_PAGE_IM_P2P = "IM_P2P";
    public static final String ALI_PAGE_CHILD_PACKAGE_LIST = "Child_Package_List";
    public static final String ALI_PAGE_CHILD_PACKAGE_POSTS = "Child_Package_Posts";

    //photo
    public static final String ALI_PAGE_BP_PHOTO_EDIT = "BP_Photo_Edit";
    /**
     * The value has no "BP_" prefix, unlike ALI_PAGE_BP_PHOTO_EDIT just above.
     */
    public static final String ALI_PAGE_BP_STICKER_STORE = "Sticker_Store";

    public static final String ALI_PAGE_BBSTORY_MAIN = "Bbstory_Main";
    public static final String ALI_PAGE_BBSTORY_THEME_STORE = "Bbstory_Theme_Store";
    public static final String ALI_PAGE_BBSTORY_THEME_PREVIEW = "Bbstory_Theme_Preview";
    public static final String ALI_PAGE_BBSTORY_NEWYEAR_CONFIRM = "Bbstory_NewYear_Confirm";
    public static final String ALI_PAGE_BBSTORY_NEWYEAR_MAKE = "Bbstory_NewYear_Make";

    public static final String ALI_PAGE_EVENT_OWN_LIST = "Event_Own_List";
    public static final String ALI_PAGE_EVENT_TOPIC_LIST = "Event_Topic_List";
    public static final String ALI_PAGE_EVENT_TOPIC_EXPLAIN = "Event_Topic_Explain";
    public static final String ALI_PAGE_EVENT_POST_LIST = "Event_Post_List";
    public static final String ALI_PAGE_EVENT_POST_ADD = "Event_Post_Add";
    public static final String ALI_PAGE_EVENT_POST_DETAIL = "Event_Post_Detail";
    public static final String ALI_PAGE_EVENT_REPORT_LIST = "Event_Report_List";
    public static final String ALI_PAGE_EVENT_REPORT_ADD = "Event_Report_Add";

    /**
     * The value is lower-case, unlike its neighbours. Casing is part of the string and must be
     * kept.
     */
    public static final String ALI_PAGE_GUIDE_VIDEO_PLAY = "guide_page_video_play";
    public static final String ALI_PAGE_CHOOSE_AREA = "Choose_Area";

    public static final String ALI_PAGE_ACT_VIEW_RANGE_ADD = "Act_View_Range_Add";
    public static final String ALI_PAGE_ACT_VIEW_RANGE_EDIT = "Act_View_Range_Edit";
    public static final String ALI_PAGE_ACT_LOCATION_TAB= "Act_Location_Tab";
    public static final String ALI_PAGE_COURSE_LIST = "Course_List";
    public static final String ALI_PAGE_COURSE_DETAIL = "Course_Detail";
    public static final String ALI_PAGE_COURSE_AUDIO_LIST = "Course_Audio_List";
    public static final String ALI_PAGE_COURSE_AUDIO_PLAY = "Course_Audio_Play";
    public static final String ALI_PAGE_COURSE_TEXT_CONTENT= "Course_Text_Content";

    public static final String ALI_PAGE_FINISH_RELATIONSHIP = "Finish_RelationShip";
    public static final String ALI_PAGE_FINISH_RELATIONSHIP_OPTIMIZE = "Finish_RelationShip_Optimize";
    /**
     * The value has no "Finish_" part, unlike the two constants above.
     */
    public static final String ALI_PAGE_FINISH_NICKNAME_SETTING = "Nickname_Setting";
    /**
     * The AI page values mix "AI_" and "Ai_" prefixes and upper- and mixed-case bodies. They are
     * distinct strings, so a new value must match the exact casing already in use for the same
     * page.
     */
    public static final String ALI_PAGE_AI_MAIN = "AI_MAIN";
    public static final String ALI_PAGE_AI_SEARCH_DEVICE = "Ai_Search_Device";
    public static final String ALI_PAGE_AI_ADD_NEW_WIFI = "Ai_Add_New_Wifi";
    public static final String ALI_PAGE_AI_BIND = "Ai_Bind_Device";
    public static final String ALI_PAGE_AI_INPUT_WIFI = "AI_INPUT_WIFI";
    public static final String ALI_PAGE_AI_SETTING = "AI_SETTING";
    public static final String ALI_PAGE_AI_DEVICE_MANAGE = "AI_DEVICE_MANAGE";
    public static final String ALI_PAGE_FAVORITE_ALBUM = "Favorite_Album";
    public static final String ALI_PAGE_AI_PLAYER = "AI_Player";
    public static final String ALI_PAGE_AI_STORY = "AI_STORY";
    public static final String ALI_PAGE_AI_ENGLISH = "AI_ENGLISH";
    public static final String ALI_PAGE_AI_SINOLOGY = "AI_SINOLOGY";
    public static final String ALI_PAGE_AI_SLEEP_STORY = "AI_SleepStory";
    public static final String ALI_PAGE_AI_NIGHT_LIGHT = "AI_NIGHT_LIGHT";
    public static final String ALI_PAGE_AI_CONFIG_TYPE = "AI_Config_Type";
    public static final String ALI_PAGE_AI_CHOOSE_DEVICE = "AI_CHOOSE_DEVICE";
    public static final String ALI_PAGE_AI_SEARCH_DEVICE_FAIL = "AI_SEARCH_DEVICE_FAIL";
    public static final String ALI_PAGE_AI_BIND_DEVICE_FAIL = "AI_BIND_DEVICE_FAIL";
    public static final String ALI_PAGE_AI_WIFI_LIST = "Ai_Wifi_List";
    public static final String ALI_PAGE_AI_BIND_WIFI_LIST = "Ai_Bind_Wifi_List";
    public static final String ALI_PAGE_AI_BABY_LIST = "Ai_Baby_List";
    public static final String ALI_PAGE_AI_SLEEP = "AI_SLEEP";
    public static final String ALI_PAGE_AI_DAILY_LISTEN = "AI_TingTingList";
    /**
     * This value starts with neither "AI_" nor "Ai_". A prefix match on those would miss it.
     */
    public static final String ALI_PAGE_AI_SLEEP_NIGHT_DIALOG = "SleepNight_Confirm_Dialog";
    public static final String ALI_PAGE_AI_AUDIO_LIST = "AI_AudioList";
    public static final String ALI_PAGE_AI_CHOOSE_ALBUM = "AI_ChooseAlbum";
    public static final String ALI_PAGE_AI_ALARM_LIST = "AI_ALARM_LIST";
    public static final String ALI_PAGE_AI_NIGHT_LIGHT_TIMER = "AI_NIGHT_LIGHT_TIMER";
    public static final String ALI_PAGE_AI_CHILD_LOCK = "AI_CHILD_LOCK";
    public static final String ALI_PAGE_AI_HABIT = "AI_HABIT";
    public static final String ALI_PAGE_AI_THEME_LIST = "AI_THEME_LIST";
    public static final String ALI_PAGE_AI_THEME_TYPE_MAIN = "AI_ThemeType_Main";
    public static final String ALI_PAGE_AI_CHOOSE_DEVICE_BIND = "Ai_Choose_Device_Bind";
    public static final String ALI_PAGE_AI_CHOOSE_RELATIVE = "AI_CHOOSE_RELATIVE";
    public static final String ALI_PAGE_AI_THEME_DETAIL = "AI_THEME_DETAIL";
    public static final String ALI_PAGE_AI_CHILD_SONG = "AI_CHILD_SONG";
    public static final String ALI_PAGE_AI_CHANGE_BABY = "AI_CHANGE_BABY";
    public static final String ALI_PAGE_AI_PREPARE_VIDEO_BIND = "Ai_Prepare_Video_Bind";
    public static final String ALI_PAGE_AI_CHOOSE_DEVICE_CONFIG = "Ai_Choose_Device_Config";
    public static final String ALI_PAGE_AI_BIND_STEP = "Ai_Bind_Step";
    public static final String ALI_PAGE_AI_PREPARE_VIDEO_CONFIG = "Ai_Prepare_Video_Config";
    public static final String ALI_PAGE_AI_CONNECT_AP_CONFIG = "Ai_Connect_AP_Config";
    public static final String ALI_PAGE_AI_WIFI_LIST_CONFIG = "Ai_Wifi_List_Config";
    public static final String ALI_PAGE_AI_WIFI_PWD_CONFIG = "Ai_Wifi_Pwd_Config";
    public static final String ALI_PAGE_AI_CONNECT_AP_BIND = "Ai_Connect_AP_Bind";
    public static final String ALI_PAGE_AI_WIFI_LIST_BIND = "Ai_Wifi_List_Bind";
    public static final String ALI_PAGE_AI_WIFI_PWD_BIND = "Ai_Wifi_Pwd_Bind";
    public static final String ALI_PAGE_AI_INPUT_WIFI_PW = "Ai_Input_Wifi_PW";
    public static final String ALI_PAGE_AI_RELATE_BABY = "Ai_Relate_Baby";
    public static final String ALI_PAGE_AI_WIFI_PRESET = "AI_Wifi_Preset";
    public static final String ALI_PAGE_AI_CONNECT_STATE_CHANGE = "Ai_Connect_State_Change";

    /**
     * The value is "Choose_Baby", without "_List". It is a different string from ALI_PAGE_BABYLIST
     * below.
     */
    public static final String ALI_PAGE_CHOOSE_BABY_LIST = "Choose_Baby";
    public static final String ALI_PAGE_BABYLIST = "Baby_List";

    public static final String ALI_PAGE_EVA_LIST = "Eva_List";
    public static final String ALI_PAGE_EVA_START = "Eva_Start";
    public static final String ALI_PAGE_EVA_MS_EDIT = "Eva_Milestone_Edit";
    public static final String ALI_PAGE_EVA_MS_DETAIL = "Eva_Milestone_Detail";

    public static final String ALI_PAGE_ADD_GROWTH = "Add_Growth";

    public static final String ALI_PAGE_GUARDIAN_LIST = "Guardian_List";
    public static final String ALI_PAGE_CLASS_CREATE = "Class_Create";
    public static final String ALI_PAGE_COPY_SELECT_RELATIVE = "Copy_Select_Relative";
    public static final String ALI_PAGE_FT_LIST = "FirstTimeData_List";

    public static final String ALI_PAGE_COMMUNITY_TRACK_LIST = "Community_Track_List";
    public static final String ALI_PAGE_DARK_MODE_SETTINGS = "Dark_Mode_Settings";
    public static final String ALI_PAGE_CREATE_BABY = "Create_Baby";
    public static final String ALI_PAGE_CAMERA = "Camera";
    public static final String ALI_PAGE_FIND_PASSWORD = "Find_Password";
    public static final String ALI_PAGE_FIND_PASSWORD_CODE_INPUT = "Find_Password_Code_Input";
    public static final String ALI_PAGE_FIND_PASSWORD_SET = "Find_Password_Set";
    /**
     * The value keeps the "Page_" prefix. It is a different string from
     * ALI_EVENT_LABEL_APP_MONITOR ("AppMonitor").
     */
    public static final String ALI_PAGE_APP_MONITOR = "Page_AppMonitor";
    public static final String ALI_PAGE_APP_CRASH_PROTECT = "BTAppCrashProtectMgr";
    public static final String ALI_PAGE_CODE_INPUT = "Code_Input";

    public static final String ALI_EVENT_LABEL_CUSTOM_EVENT = "Custom_Event";

    /**
     * Most labels end in "V3". "PageEvent", "Mine" and "Web" do not. "advertisementV3" and
     * "shoppingV3" start lower-case. Keep each exactly as written.
     */
    public static final String ALI_EVENT_LABEL_EVENTV3 = "EventV3";
    public static final String ALI_EVENT_LABEL_BBSTORYV3 = "BbstoryV3";
    public static final String ALI_EVENT_LABEL_PUSHV3 = "PushV3";
    public static final String ALI_EVENT_LABEL_ADVERTISEMENTV3 = "advertisementV3";
    public static final String ALI_EVENT_LABEL_COMMUNITYV3 = "CommunityV3";
    public static final String ALI_EVENT_LABEL_LIFEV3 = "LifeV3";
    public static final String ALI_EVENT_LABEL_MESSAGEV3 = "MessageV3";
    public static final String ALI_EVENT_LABEL_PAGEEVENT = "PageEvent";
    public static final String ALI_EVENT_LABEL_TIMELINEV3 = "TimelineV3";
    public static final String ALI_EVENT_LABEL_ACTIVITYV3 = "ActivityV3";
    public static final String ALI_EVENT_LABEL_PARENTINGV3 = "ParentingV3";
    public static final String ALI_EVENT_LABEL_MAINTABV3 = "MainTabV3";
    public static final String ALI_EVENT_LABEL_LITCLASSV3 = "LitClassV3";
    public static final String ALI_EVENT_LABEL_Mine = "Mine";
    public static final String ALI_EVENT_LABEL_LOGINV3 = "LoginV3";
    public static final String ALI_EVENT_LABEL_WEB = "Web";
    public static final String ALI_EVENT_LABEL_SHOPPING_V3 = "shoppingV3";
    /**
     * These two are event types, not labels, although they sit among the labels.
     */
    public static final String ALI_EVENT_TYPE_CLICK_LOGISTICS = "Click_Logistics";
    public static final String ALI_EVENT_TYPE_CLICK_SERVICE = "Click_Service";
    /**
     * The name lacks LABEL_, but the value follows the same "...V3" form as the labels above.
     */
    public static final String ALI_EVENT_AIV3 = "AIV3";

    public static final String ALI_KEY_BACK_TOP = "Back_Top";

    /**
     * Lower-case snake_case value.
     */
    public static final String ALI_DEV_BHV_UPLOAD_STATUS_CREATE = "upload_status_create";

    public static final String ALI_EVENT_LABEL_APP_MONITOR = "AppMonitor";
    public static final String ALI_EVENT_LABEL_HTTPDNS_EVENT = "Httpdns2_Get";

    /**
     * The two platform codes differ by one. Giving both the same number would make the platforms
     * indistinguishable wherever only this code is recorded.
     */
    public static final int ALI_CUSTOM_NETWORK_ERROR_CODE_IOS = 1008;
    public static final int ALI_CUSTOM_NETWORK_ERROR_CODE_ANDROID = 1007;
    /**
     * This and ALI_CUSTOM_NETWORK_ERROR_OTHER_INFO are key names, spelled in lower-case snake_case
     * unlike the page and label values.
     */
    public static final String ALI_CUSTOM_NETWORK_ERROR_URL = "error_url";
    public static final String ALI_CUSTOM_NETWORK_ERROR_OTHER_INFO = "other_info";

    /**
     * A camelCase key name, grouped with ALI_EVENT_LABEL_HTTPDNS_EVENT.
     */
    public static final String ALI_CUSTOM_HTTPDNS_REQUEST_COUNT = "requestCount";


    /*
     * The page names below are plain string constants. Each value is the identifier that gets recorded,
     * not the Java name, so renaming a constant changes nothing outside the code, while editing a
     * value splits that page's history into an old name and a new one. These are compile-time
     * constants, which Java copies into every class that reads them, so after changing a value every
     * user must be recompiled or it keeps the old text.
     */

    /**
     * Two constants with the same value could not be told apart wherever the string is used. Give
     * each new page its own value.
     */
    public static final String ALI_PAGE_QBB_TIMELINE = "Qbb_Timeline";
    public static final String ALI_PAGE_QBB_ACTIVITY_DETAIL = "Qbb_Activity_Detail";//活动详情
    public static final String ALI_PAGE_PHOTO_LARGE_VIEW = "Photo_Largeview";// 图片大图显示
    public static final String ALI_PAGE_QBB_ADD_RECORD_SHARE = "Qbb_Add_Record_Share";//添加分享
    public static final String ALI_PAGE_QBB_ADD_RECORD = "Qbb_Add_Record";//添加记录

    public static final String ALI_PAGE_PREGNANT = "Pregnant";//孕期
    public static final String ALI_PAGE_PREGNANT_DIARY = "Pregnant_Diary";//编辑孕育日记
    public static final String ALI_PAGE_PREGNANT_CUSTOM_INSPECTION = "Pregnant_Custom_Inspection";//自定义产检项目页
    public static final String ALI_PAGE_PREGNANT_INSPECTION_RECORD = "Pregnant_Inspection_Record";//产检记录页
    public static final String ALI_PAGE_PREGNANT_INSPECTION_ADD = "Pregnant_Inspection_Add";//添加产检页
    public static final String ALI_PAGE_PREGNANT_INVITE = "Pregnant_Invite";//先生（太太）加入页面
    public static final String ALI_PAGE_PREGNANT_PROJECT_ADD = "Pregnant_Project_Add";//添加项目页
    public static final String ALI_PAGE_PREGNANT_INDEX_ADD = "Pregnant_Index_Add";//根据产检结果添加记录

    public static final String ALI_PAGE_IM_SERVICE = "IM_Service";//IM 服务号列表页
    public static final String ALI_PAGE_IM_USER_OPER = "IM_User_Oper";//IM 转移成员
    public static final String ALI_PAGE_IM_USER_DETAIL = "IM_User_Detail";//IM 用户详情
    public static final String ALI_PAGE_IM_SHARE_LIST = "IM_Share_List";//IM 分享列表
    public static final String ALI_PAGE_IM_SEARCH = "IM_Search";//IM一级搜索界面
    public static final String ALI_PAGE_IM_RELATIVE_SEARCH = "IM_Relative_Search";//IM 二级搜索界面
    public static final String ALI_PAGE_IM_ROOM = "IM_Room";//IM 群聊
    public static final String ALI_PAGE_IM_ROOM_INFO = "IM_Room_Info";//IM 群信息
    public static final String ALI_PAGE_IM_ROOM_LIST = "IM_Room_List";//IM 群列表
    public static final String ALI_PAGE_IM_ROOM_USER_LIST = "IM_Room_User_List";//IM 群成员列表
    public static final String ALI_PAGE_IM_ROOM_USER_SEARCH = "IM_Room_User_Search";//IM 群成员搜索
    /**
     * The value is all lower case, unlike the other values. Keep it that way, or it becomes a new
     * identifier.
     */
    public static final String ALI_PAGE_LOCAL_GALLERY = "local_gallery";//本地相册
    public static final String ALI_PAGE_QBB_FIRSTTIME = "Qbb_FirstTime";
    public static final String ALI_PAGE_ORIGIN = "Origin";//首页

    /**
     * The value mixes a lower-case "news" with upper-case words elsewhere. Comparison of strings
     * is case-sensitive, so "Qbb_Preg_News" would be a different page.
     */
    public static final String ALI_PAGE_PREGNANT_NEWS = "Qbb_Preg_news";//备孕资讯
    public static final String ALI_PAGE_PREGNANT_BABY_INFO = "Qbb_PregBaby_Info";//宝宝信息

    public static final String ALI_PAGE_PGNT_PARENT = "Pregnant_Parenting";//备孕育儿
    public static final String ALI_PAGE_PREGNANT_WEIGHT = "Pregnant_Weight";//体重
    public static final String ALI_PAGE_MERGR_BABY = "Merge_Baby";//宝宝列表页

    public static final String ALI_PAGE_QBB_BABY_INFO = "Qbb_Baby_Info";
    public static final String ALI_PAGE_QBB_VACCIN = "Qbb_Vaccin";//疫苗接种
    public static final String ALI_PAGE_QBB_VACCINE_ADD_LIST = "Qbb_Vaccine_Add_List";//疫苗添加
    public static final String ALI_PAGE_QBB_VACCIN_DETAIL = "Qbb_Vaccin_Detail";//疫苗详情
    public static final String ALI_PAGE_QBB_VACCIN_ADD = "Qbb_Vaccin_Add";//疫苗添加 根据month
    public static final String ALI_PAGE_QBB_BABY_INFO_EDIT = "Qbb_Baby_Info_Edit";//宝宝编辑
    public static final String ALI_PAGE_QBB_CLOUD_ALBUM = "Qbb_Cloud_Album";
    public static final String ALI_PAGE_QBB_GROWTH = "Qbb_Growth";//成长档案
    public static final String ALI_PAGE_QBB_RELATIVE_LIST = "Qbb_Relative_List";//联系成员
    public static final String ALI_PAGE_QBB_RELATIVE_LIST_CHOOSE = "Qbb_Relative_List_Choose";//联系成员，选择
    public static final String ALI_PAGE_MY_COURSE_LIST = "My_Course_List";//我的课程列表页

    //资讯
    public static final String ALI_PAGE_NEWS_LIST = "News_List";//资讯列表
    public static final String ALI_PAGE_NEWS_COLLECTION_LIST = "News_Collection_List";//资讯收藏列表
    public static final String ALI_PAGE_NEWS_COLLECTION_SEARCH = "News_Collection_Search";//资讯收藏搜索结果
    public static final String ALI_PAGE_NEWS_ITEM_DETAIL = "News_Item_Detail";//资讯详情

    //小课堂
    public static final String ALI_PAGE_LITCLASS_TIMELINE = "LitClass_TimeLine";
    public static final String ALI_PAGE_LITCLASS_CHECKIN = "LitClass_Checkin";//签到
    public static final String ALI_PAGE_LITCLASS_NOTICE_LIST = "LitClass_Notice_List";//通知列表
    public static final String ALI_PAGE_LITCLASS_BIND_CARD = "LitClass_Bind_Card";//绑定卡
    public static final String ALI_PAGE_LITCLASS_INFO = "LitClass_Info";//早教告示页


    //成长档案菜单
    public static final String ALI_PAGE_LIFE = "Life";//生活记录
    public static final String ALI_PAGE_LIB_MAIN = "Lib_Main";//知识库主页
    public static final String ALI_PAGE_PARENTING_LIBRARY = "Parenting_Library";//育儿知识库主页
    public static final String ALI_PAGE_PT_TASK_ADD_COMMENT = "Pt_Task_Add_Comment";//添加评论页
    public static final String ALI_PAGE_PASTER_BOARD_BIND = "Paster_Board_Bind";//绑定贴纸板
    public static final String ALI_PAGE_PARENT_TASK_LIST_MAIN = "Parent_Task_List_Main";//任务列表主页
    public static final String ALI_PAGE_PARENT_TASK_LIST = "Parent_Task_List";//任务列表页
    public static final String ALI_PAGE_PARENT_EVA_BABY_LIST = "Parent_Eva_Baby_List";//评估宝宝列表

    public static final String ALI_PAGE_PARENT_ASSIST_EVALUATION = "Parent_Assist_Evaluation";//第一次进入评估tab
    public static final String ALI_PAGE_PARENT_ASSIST_EVALUATION_DONE = "Parent_Assist_Evaluation_Done";//评估完成，查看评估结果
    public static final String ALI_PAGE_PARENT_TASK_DONE = "Parent_Task_Done";//完成任务首页
    public static final String ALI_PAGE_PARENTING_TASK_PRO_ITEM_LIST = "Parenting_Task_Pro_Item_List";//疾病列表
    /**
     * This value starts with "Parent_" while the line above starts with "Parenting_", although
     * both names start with PARENTING. Prefix searches over these values have to cover both
     * spellings.
     */
    public static final String ALI_PAGE_PARENTING_TASK_PRO_DETAIL = "Parent_Task_Pro_Detail";//项目详情
    public static final String ALI_PAGE_PARENTING_TASK_PRO_DONE = "Parent_Task_Pro_Done";//项目任务完成页
    public static final String ALI_PAGE_PARENT_ASSIST = "Parent_Assist";//评估成长
    public static final String ALI_PAGE_PARENT_ASSIST_EMOTION_DONE = "Parent_Assist_Emotion_Done";//评估情绪
    /**
     * The value has a "Parent_Assist_" prefix that the constant name does not, and so does the
     * value on the next line. Search records by the value.
     */
    public static final String ALI_PAGE_PARENT_DAILY_NEWS_HISTORY = "Parent_Assist_Daily_News_History";//历史推荐
    public static final String ALI_PAGE_PARENT_TASK_PREVIEW = "Parent_Assist_Task_Preview";//项目对应的任务预览页面
    public static final String ALI_PAGE_PARENT_ASSIST_TASK_DETAIL = "Parent_Assist_Task_Detail";//项目对应的任务
    public static final String ALI_PAGE_PARENT_ASSIST_COMPLETE_TASK_LIST = "Parent_Assist_Complete_Task_List";//应用任务的已完成项目
    public static final String ALI_PAGE_PARENT_COMPLETE_TASK_LIST = "Parent_Complete_Task_List";//任务指南页已精通列表
    public static final String ALI_PAGE_PARENT_RECORD_HISTORY = "Parent_Record_History";//记录历史
    public static final String ALI_PAGE_PARENT_RECORD_FEEDING = "Parent_Record_Feeding";//辅食记录
    public static final String ALI_PAGE_PARENT_BABY_SETTING = "Parent_Baby_Setting";//宝宝档案添加

    //top - left side bar
    public static final String ALI_PAGE_LOGIN = "Login";//登陆页面
    public static final String ALI_PAGE_LOGIN_FAST = "Login_Fast";
    public static final String ALI_PAGE_LOGIN_EMAIL = "Login_Email";
    /**
     * The value says "Personal", the name says PERSON, and the neighbouring values use "Person_".
     * Only the value is recorded.
     */
    public static final String ALI_PAGE_PERSON_RECOMMEND = "Personal_Recommend";//个人中心 我的推荐 邀请页面
    public static final String ALI_PAGE_PERSON_INFO = "Person_Info";//个人信息
    public static final String ALI_PAGE_PERSON_INFO_INPUT = "Person_Info_Input";//个人信息自定义文本输入页面
    public static final String ALI_PAGE_MESSAGE = "Message";//消息页面
    public static final String ALI_PAGE_MESSAGE_ACTIVITY = "Message_Activity";//消息页面-亲子动态
    public static final String ALI_PAGE_MESSAGE_ACTIVITY_DETAIL = "Message_Activity_Detail";//消息页面-亲子动态详情
    public static final String ALI_PAGE_MESSAGE_INTERACTION = "Message_Interaction";//消息页面-互动消息
    public static final String ALI_PAGE_MESSAGE_INTERACTION_LIKE = "Message_Interaction_Like";//消息页面-互动消息 赞
    public static final String ALI_PAGE_MESSAGE_INTERACTION_FOLLOW = "Message_Interaction_Follow";//消息页面-互动消息 留言
    public static final String ALI_PAGE_MESSAGE_ENTERPRISE = "Message_Enterprise";//消息页面-百科消息
    public static final String ALI_PAGE_MESSAGE_ENTERPRISE_MALL = "Message_Enterprise_Mall";//消息页面-百科消息-商城通知
    public static final String ALI_PAGE_MESSAGE_SUBSCRIPTION = "Message_Subscription";//消息页面-我的订阅
    public static final String ALI_PAGE_MSG_NOTIFICATION = "Msg_Notification";//消息页面-通知

    public static final String ALI_PAGE_MORE = "More";//更多页面
    public static final String ALI_PAGE_PHONE_INFO = "Phone_Info";//设备信息
    public static final String ALI_PAGE_MESSAGE_LITCLASS_ACTIVITY = "Message_LitClass_Activity";//小课堂最新活动 页面
    public static final String ALI_PAGE_MESSAGE_LIT_ACTIVITY_DETAIL = "Message_Lit_Activity_Detail";//小课堂最新活动 活动详情
    public static final String ALI_PAGE_PRIVACY_POLICY = "Privacy_Policy";//隐私策略
    /**
     * Carries the same comment as ALI_PAGE_PRIVACY_POLICY but has its own value, so the two
     * screens are recorded separately.
     */
    public static final String ALI_PAGE_PRIVACY_MAIN = "Privacy_Main";//隐私策略
    public static final String ALI_PAGE_PROTOGENESIS_PAGE = "Ad_Protogenesis_Page";//启动页
    /**
     * This value and the next four end in an underscore, unlike almost every other value here. The
     * underscore is part of the string, so keep it when copying or comparing them.
     */
    public static final String ALI_PAGE_MALL = "Mall_Category_";//商城类别
    public static final String ALI_PAGE_LIB_ARTICLE = "Lib_Article_";//文章
    public static final String ALI_PAGE_LIB_AUDIO = "Lib_Audio_";//音频
    public static final String ALI_PAGE_LIB_ALBUM = "Lib_Album_";//音列表
    public static final String ALI_PAGE_LIB_RECIPE = "Lib_Recipe_";//菜谱
    public static final String ALI_PAGE_LIB_BABY_FOOD = "Lib_Baby_Food";//宝宝辅食
    public static final String ALI_PAGE_LIB_SEARCH = "Lib_Search";//搜索
    public static final String ALI_PAGE_LIB_SEARCH_MORE = "Lib_Search_More";//搜索 全部
    public static final String ALI_PAGE_LIB_ARTICLE_LIST = "Lib_Article_List";//文章列表
    public static final String ALI_PAGE_LIB_ARTICLE_DETAIL = "Lib_Article_Detail";//文章详情
    public static final String ALI_PAGE_LIB_ARTICLE_COMMENT_LIST = "Lib_Article_Comment_List";//文章详情 评论 列表
    public static final String ALI_PAGE_LIB_ARTICLE_COLLECTION_LIST = "Lib_Article_Collection_List";//文章收藏 列表
    public static final String ALI_PAGE_LIB_ARTICLE_SEARCH_LIST = "Lib_Article_Search_List";//文章搜索 列表
    public static final String ALI_PAGE_LIB_AUDIO_DETAIL = "Lib_Audio_Detail";//音频详情
    public static final String ALI_PAGE_LIB_FM_PLAYER = "Lib_FM_Player";//音频-》每日爱听
    public static final String ALI_PAGE_LIB_AUDIO_COLLECTION = "Lib_Audio_Collection";//音频收藏列表
    public static final String ALI_PAGE_LIB_IDEA_SEARCH_LIST = "Lib_Idea_Search_List";//奇思妙想搜索结果 页面
    public static final String ALI_PAGE_LIB_FAVNEWS_SEARCH_LIST = "Lib_FavNews_Search_List";//质心好价搜索结果 页面
    public static final String ALI_PAGE_LIB_PTPOINT_SEARCH_LIST = "Lib_PtPoint_Search_List";//家长点评搜索结果 页面
    public static final String ALI_PAGE_LIB_POST_SEARCH_LIST = "Lib_Post_Search_List";//宝妈经验搜索结果 页面
    public static final String ALI_PAGE_LIB_NEWS_SEARCH_LIST = "Lib_News_Search_List";//资讯搜索结果 页面
    public static final String ALI_PAGE_LIB_RECIPE_LIST = "Lib_Recipe_List";//菜谱列表
    public static final String ALI_PAGE_LIB_RECIPE_DETAIL = "Lib_Recipe_Detail";//菜谱详情
    public static final String ALI_PAGE_LIB_RECIPE_COMMENT_LIST = "Lib_Recipe_Comment_List";//菜谱详情 评论 列表
    public static final String ALI_PAGE_LIB_COLLECTION_MAIN = "Lib_Collection_Main";//收藏 首页
    public static final String ALI_PAGE_LIB_RECIPE_COLLECTION_LIST = "Lib_Recipe_Collection_List";//菜谱收藏 列表
    public static final String ALI_PAGE_LIB_ALBUM_COLLECTION_LIST = "Lib_Album_Collection_List";//音列表收藏 列表
    public static final String ALI_PAGE_LIB_ALBUM_DETAIL = "Lib_Album_Detail";//音列表详情
    public static final String ALI_PAGE_LIB_ALBUM_LIST = "Lib_Album_List";//音列表 分类
    public static final String ALI_PAGE_LIB_ALBUM_SEARCH_LIST = "Lib_Album_Search_List";//音列表 搜索结果
    public static final String ALI_PAGE_LIB_TOP_ALBUM_LIST = "Lib_Top_Album_List";//音列表 排行榜
    public static final String ALI_PAGE_LIB_RECIPE_COLLECTION_PLAN = "Lib_Recipe_Collection_Plan";//菜谱收藏 物料单
    /**
     * "DownLoad" has a capital L inside the value, and it must stay so because matching is
     * case-sensitive.
     */
    public static final String ALI_PAGE_LIB_AUDIO_DOWNLOAD_LIST = "Lib_Audio_DownLoad_List";//音频 下载 列表
    public static final String ALI_PAGE_LIB_RECIPE_MATERIAL_DETAIL = "Lib_Recipe_Material_Detail";//原材料 详情
    public static final String ALI_PAGE_LIB_RECIPE_PLAN_DETAIL = "Lib_Recipe_Plan_Detail";//物料单 详情
    public static final String ALI_PAGE_LIB_COMMENT_DETAIL = "Lib_Comment_Detail";//评论 详情
    public static final String ALI_PAGE_LIB_ALBUM_PLAYLIST = "Lib_Album_Playlist";//音列表 playlist
    public static final String ALI_PAGE_LIB_FOOD_MAIN = "Lib_Food_Main";//惠吃
    public static final String ALI_PAGE_LIB_FOOD_LIST = "Lib_Food_List";//惠吃 列表
    public static final String ALI_PAGE_LIB_FOOD_COMMENT_LIST = "Lib_Food_Comment_List";//惠吃 评论 列表
    public static final String ALI_PAGE_LIB_FOOD_DETAIL = "Lib_Food_Detail";//惠吃 详情
    public static final String ALI_PAGE_LIB_FOOD_COLLECTION_LIST = "Lib_Food_Collection_List";//惠吃 收藏 列表
    public static final String ALI_PAGE_LIB_FOOD_SEARCH_LIST = "Lib_Food_Search_List";//搜索结果 列表
    public static final String ALI_PAGE_LIB_HOT_COMMENT_LIST = "Lib_Hot_Comment_List";//热门 评论 列表

    public static final String ALI_PAGE_LIB_OPER_COMMENT_LIST = "Lib_Oper_Comment_List";//相关评论详情
    /**
     * Same comment as ALI_PAGE_LIB_FOOD_SEARCH_LIST, but the prefix in the value tells recipe
     * results from food results.
     */
    public static final String ALI_PAGE_LIB_RECIPE_SEARCH_LIST = "Lib_Recipe_Search_List";//搜索结果 列表


    public static final String ALI_PAGE_PHOTO_POSTER_EDIT = "Photo_Poster_Edit";//图片编辑


    public static final String ALI_PAGE_MAIN_TAB = "Main_Tab";//主标签页

    public static final String ALI_PAGE_MALL_MAMIYIN = "Mall_MamiYin";//默认页面

    public static final String ALI_PAGE_MALL_MAMIYIN_DETAIL = "Mall_MamiYin_Detail";//商品详情
    public static final String ALI_PAGE_MALL_ORDER_DETAIL = "Mall_Order_Detail";//订单详情
    public static final String ALI_PAGE_MALL_SELECT_COUPON = "Mall_Select_Coupon";//选择优惠券
    public static final String ALI_PAGE_MALL_DIRECTORY = "Mall_Directory";//商品列表
    public static final String ALI_PAGE_MALL_SEARCH = "Mall_Search";//搜索结果页
    public static final String ALI_PAGE_MALL_ADD_ADDRESS = "Mall_Add_Address";//添加收货地址
    public static final String ALI_PAGE_MALL_SELECT_GOODS_FOR_COMMENT = "Mall_Select_Goods_For_Comment";//添加商品
    public static final String ALI_PAGE_MALL_MY_ORDER = "Mall_My_Order";//我的订单
    public static final String ALI_PAGE_MALL_MAMIYIN_MAKE_ALBUM = "Mall_MamiYin_Make_Album";//制作相册
    /**
     * The value reads "Mall_Prepare_Order", spelled differently from the constant name. Records
     * show the value's spelling.
     */
    public static final String ALI_PAGE_MALL_PARPARE_ORDER = "Mall_Prepare_Order";//准备订单
    public static final String ALI_PAGE_MALL_ORDER_CONFIRM = "Mall_Order_Confirm";//订单确认
    public static final String ALI_PAGE_MALL_PAY_RESULT = "Mall_Pay_Result";//支付结果
    /**
     * "Mall_Category" differs from ALI_PAGE_MALL ("Mall_Category_") only by the trailing
     * underscore. Both must stay as they are so the two identifiers stay apart.
     */
    public static final String ALI_PAGE_MALL_CATEGORY = "Mall_Category";//类别
    public static final String ALI_PAGE_MALL_CATEGORY_LIST = "Mall_Category_List";//类别列表
    public static final String ALI_PAGE_MALL_EVENT = "Mall_Event";//活动
    /**
     * Described as product detail like ALI_PAGE_MALL_MAMIYIN_DETAIL, but the values differ, so the
     * two are recorded separately.
     */
    public static final String ALI_PAGE_MALL_ITEM_DETAIL = "Mall_Item_Detail";//商品详情
    public static final String ALI_PAGE_MALL_ADDRESS_LIST = "Mall_Address_List";//地址列表
    public static final String ALI_PAGE_MALL_EDIT_ADDRESS = "Mall_Edit_Address";//编辑地址
    public static final String ALI_PAGE_MALL_COUPON = "Mall_Coupon";//优惠券
    public static final String ALI_PAGE_MALL_PREPARE = "Mall_Prepare";//制作
    public static final String ALI_PAGE_MALL_SEC_KILL = "Mall_Sec_Kill";//秒杀
    public static final String ALI_PAGE_MALL_AFTER_SALE_DETAIL = "Mall_After_Sale_Detail";//售后详情
    public static final String ALI_PAGE_MALL_COMMENT = "Mall_Comment";//评论
    public static final String ALI_PAGE_MALL_FULL_REBATE = "Mall_Full_Rebate";//满减优惠
    public static final String ALI_PAGE_MALL_LOGISTICS = "Mall_Logistics";//物流
    public static final String ALI_PAGE_MALL_MY_REMIND = "Mall_My_Remind";//提醒
    public static final String ALI_PAGE_MALL_ADD_COUPON = "Mall_Add_Coupon";//添加优惠券
    public static final String ALI_PAGE_MALL_LOGISTICS_DETAIL = "Mall_Logistics_Detail";//物流详情
    public static final String ALI_PAGE_MALL_FAV_GOODS = "Mall_Fav_Goods";//收藏商品列表
    public static final String ALI_PAGE_MALL_PRODUCT_COMMENT_LIST = "Mall_Product_Comment_List";//商品评论列表
    public static final String ALI_PAGE_MALL_AREA = "Mall_Area";//国家地区选择
    public static final String ALI_PAGE_MALL_ID_CARD = "Mall_ID_Card";//身份证
    public static final String ALI_PAGE_MALL_AFTER_SALE_APPLY = "Mall_After_Sale_Apply";//售后申请
    public static final String ALI_PAGE_MALL_ADD_ON = "Mall_Add_On";//加价购
    public static final String ALI_PAGE_MALL_CART = "Mall_Cart";//购物车
    /**
     * The value ends in "Type", not in words from the name. Records for this page appear under
     * "Mall_After_Sale_Type".
     */
    public static final String ALI_PAGE_MALL_AFTER_SALE_ENTER_APPLY = "Mall_After_Sale_Type";//进入售后申请类型选择页
    public static final String ALI_PAGE_MALL_NORMAL_DETAIL = "Mall_Normal_Detail";//普通详情
    /**
     * The value is "Mall_Group_Sort", longer than the name suggests.
     */
    public static final String ALI_PAGE_MALL_GROUP = "Mall_Group_Sort";//分组排序
    public static final String ALI_PAGE_MALL_MAIN = "Mall_Main";//商城首页
    public static final String ALI_PAGE_LIT_HOMEWORK_DETAIL = "Lit_Homework_Detail";//作业详情
    public static final String ALI_PAGE_PARENT_DEMO_PLAY = "Parent_Demo_Play";//预览
    public static final String ALI_PAGE_LIT_NOTICE_DETAIL = "Lit_Notice_Detail";//通知详情
    public static final String ALI_PAGE_INVITE_CODE = "Invite_Code";//邀请码
    /**
     * The value starts with "LitClass_" while the neighbouring homework and notice pages start
     * with "Lit_". Both prefixes belong to the same little-class area.
     */
    public static final String ALI_PAGE_LIT_ADD_RECORD = "LitClass_Add_Record";//添加记录
    public static final String ALI_PAGE_LIT_ACTIVITY_DETAIL = "LitClass_Activity_Detail";//活动详情
    /**
     * The value starts with "Album_" although the name ends in EDIT, and ALI_PAGE_PHOTO_LARGE_VIEW
     * records "Photo_Largeview". All three large-view values differ only in their first word and
     * must stay distinct.
     */
    public static final String ALI_PAGE_PHOTO_LARGE_VIEW_EDIT = "Album_Photo_Largeview";//相册大图
    /**
     * The value starts with "Parent_" although the name starts with PARENTING.
     */
    public static final String ALI_PAGE_PARENTING_TASK_REPORT = "Parent_Task_Report";//成长评估
    /**
     * The value "Parent" is a prefix of many other values here. Anything that matches values by
     * prefix would also catch the whole Parent_ group.
     */
    public static final String ALI_PAGE_PARENT = "Parent";//资讯
    public static final String ALI_PAGE_PARENT_TASK = "Parent_Task";//任务
    public static final String ALI_PAGE_PARENT_ACTIVITY_DONE = "Parent_Activity_Done";//活动完成
    public static final String ALI_PAGE_PARENT_GROUP = "Parent_Group";//活动
    /**
     * The value is "Activity_Photo_Largeview" although the name ends in SHARE. Go by the value
     * when matching records to this constant.
     */
    public static final String ALI_PAGE_PHOTO_LARGE_VIEW_SHARE = "Activity_Photo_Largeview";//活动大图
    public static final String ALI_PAGE_PARENT_CATGORY = "Parent_Category";//父母资讯科目变化
    public static final String ALI_PAGE_PARENT_MORE_TOOL = "Parent_Assist_More_Tool";
//更多工具


    /*
     * 阿里云统计参数
     */

    //-----------------------------------------Ali Page Params----------------------------------------------------------------------

    //-----------------------------------------AI----------------------------------------
    public static final String ALI_PAGE_SOCKET_MANAGER = "Ai_Socket_Manager";

    /**
     * Every field below is a public static final String or int set from a literal, so each is a
     * compile-time constant that Java copies into every class reading it. A changed value only
     * reaches callers that are recompiled. The page name sent is the string on the right, not the
     * constant's name.
     */
    public static final String ALI_PAGE_TIME_LINE_LOCAL = "ActivityCreateLine";// 本地时间线
    public static final String ALI_PAGE_QQ_LOGIN = "QQ_login_record";// QQ登陆记录
    public static final String ALI_PAGE_RELATIVE_INFO = "Relative_Info";// 增删改亲友
    public static final String ALI_PAGE_SNS_PHONE_BIND = "SNS_Phone_Bind";// SNS绑定页
    public static final String ALI_PAGE_SNS_PASSWORD_INPUT = "SNS_Password_Input";// SNS设置登录密码
    public static final String ALI_PAGE_SNS_REGISTER_COMPLETE = "SNS_Register_Complete";// SNS注册完善信息
    public static final String ALI_PAGE_SNS_CODE_INPUT = "SNS_Code_Input";// SNS验证码输入
    public static final String ALI_PAGE_UPLOAD_PHOTO = "Upload_Photo";//上传照片
    public static final String ALI_PAGE_ROOM_INPUT = "Im_Room_Input";// 创建群组
    public static final String ALI_PAGE_VIDEO_PLAY = "Video_Play";// 页面_视频播放页_主页面
    public static final String ALI_PAGE_VIDEO_SETTING = "Video_Setting";// 页面_视频播放页_设置页面

    public static final String ALI_PAGE_QR_SCAN = "QR_Scan";// 扫一扫界面
    public static final String ALI_PAGE_VIDEO_CLIP = "VideoTrim";// 页面_视频截部分_主页面
    public static final String ALI_PAGE_STICKER_EDITOR = "Sticker_Editor";// 贴⻛风格选择页
    public static final String ALI_PAGE_SYSTEM_MESSAGE = "System_Message";// 系统消息
    public static final String ALI_PAGE_SETTING_LANGUAGE = "Setting_Language";// 设置_语言选择页
    public static final String ALI_PAGE_QBB_VLOG_PREVIEW = "Qbb_Vlog_Preview";//亲宝宝vlog预览页
    public static final String ALI_PAGE_SEND_INVITE = "Send_Invite";// 发送邀请
    public static final String ALI_PAGE_SETTINGS = "Settings";// 设置页
    public static final String ALI_PAGE_REGISTER_PHONE_INPUT  = "Register_Phone_Input"; //手机注册输入(旧)
    public static final String ALI_PAGE_REGISTER_PHONE_INPUT_NEW  = "Register_Phone_Input_New";//手机注册输入(新)
    public static final String ALI_PAGE_REGISTER_PHONE_COMPLETE = "Register_Phone_Complete";// 手机注册信息完善(旧)
    public static final String ALI_PAGE_REGISTER_PHONE_COMPLETE_NEW = "Register_Phone_Complete_New";// 手机注册信息完善(新)
    public static final String ALI_PAGE_QUESTION_LIST = "Page_Question_List";// 回答问题界面
    public static final String ALI_PAGE_SELECT_ACT_PRIVACY = "Select_Act_Privacy";// 选择活动公开性
    public static final String ALI_PAGE_TRANSFER_MANAGER_LIST = "Transfer_Manager_List";// 内测字号推列表
    public static final String ALI_PAGE_TREASURY_ADD_COMMENT = "Treasury_Add_Comment";//图鉴评论
    public static final String ALI_PAGE_TREASURY_ADD_REPLY = "Treasury_Add_Reply";//图鉴回复
    /**
     * This page name is all lowercase, unlike most page names here, and must be matched exactly as
     * written.
     */
    public static final String ALI_PAGE_WEB_VIEW_FILE_CHECK = "page_webview_cache_file_check";// web离线包hash检查
    public static final String ALI_PAGE_TIMELINE_CELL = "Page_Timeline_Cell";// time_line页面_某一cell信息
    public static final String ALI_PAGE_TIMELINE_INVITE = "Page_Timeline_Invite";// time_line页面_邀请页
    /**
     * The field name mixes case, but the page name sent is "Vaccine_Baby_List".
     */
    public static final String ALI_PAGE_Vaccine_BABY_LIST = "Vaccine_Baby_List";// 疫苗宝宝选择
    public static final String ALI_PAGE_RECIPE_GROUP = "Lib_Recipe_Group"; //食谱录入
    public static final String ALI_PAGE_RECIPE_MAIN  = "Lib_Recipe_Main"; //食谱主页
    public static final String ALI_PAGE_RECIPE_MAIN_PAGER  = "Lib_Recipe_Main_Pager"; //食谱详情页
    public static final String ALI_PAGE_SELECT_ACT_TIME  = "Select_Act_Time"; //时间选择页
    public static final String ALI_PAGE_TEACHER_INFO  = "Teacher_Info"; //老师详情页
    public static final String ALI_PAGE_SETTING_NEWS_BABYLIST = "Setting_News_Babylist";//设置-订阅消息，选择baby

    //-----------------------------------------Ali Params---------------------------------------------------------------------------

    //-----------------------------------------AI-------------------------------------------------------------------------------
    public static final String ALI_PARAM_AI_BIND_BID = "bind_bid";
    public static final String ALI_PARAM_AI_DEVICE_ID = "device_id";
    public static final String ALI_PARAM_AI_DEVICE_COUNT = "device_count";
    public static final String ALI_PARAM_AI_BLE_STATE = "bleState";
    public static final String ALI_PARAM_WIFI_PWD_LENGTH = "ai_wifi_pwd_length";
    public static final String ALI_PARAM_AI_CHANGE_TO = "change_to";
    public static final String ALI_PARAM_STATE_CODE = "state_code";
    public static final String ALI_PARAM_UID_STR = "uid_str";
    public static final String ALI_PARAM_MSG_TYPE = "msg_type";
    public static final String ALI_PARAM_TIME_DONE = "time_done";
    public static final String ALI_PARAM_CONNECT_DEVICE_NAME = "connect_device_name";
    public static final String ALI_PARAM_WIFI_NAME = "wifi_name";
    public static final String ALI_PARAM_WIFI_COUNT = "wifi_count";
    public static final String ALI_PARAM_ERROR_CODE = "errorCode";
    public static final String ALI_PARAM_FROM_TYPE = "fromType";
    public static final String ALI_PARAM_SID = "sid";
    /**
     * "Fid" starts with a capital F, while most keys in this section are lowercase.
     */
    public static final String ALI_PARAM_FID = "Fid";
    public static final String ALI_PARAMS_MESSAGE_TYPE = "messageType";
    public static final String ALI_PARAM_UIDLIST = "uidlist";
    public static final String ALI_PARAM_TO_BID_LIST = "tobidlist";
    /**
     * The key is "device_name", distinct from "connect_device_name" and from
     * ALI_PARAM_AI_DEVICE_ID's "device_id".
     */
    public static final String ALI_PARAM_CLICK_DEVICE_NAME = "device_name";
    public static final String ALI_PARAM_CLICK_BID = "click_bid";
    public static final String ALI_PARAM_BID_SET_STATUS = "bid_set_status";
    /**
     * The switch states are the strings "0" and "1", not ints. String.equals treats "1", "01" and
     * " 1" as different, so callers must pass exactly these strings.
     */
    public static final String ALI_VALUE_AI_TIME_CLOSE = "0"; // 关闭
    public static final String ALI_VALUE_AI_TIME_OPEN = "1"; // 开启
    /**
     * These reuse the strings "1" and "0" from the switch above, declared in the opposite order.
     * Only the key they are sent under tells the two meanings apart.
     */
    public static final String ALI_VALUE_AI_MORE_HAVE_REMIND = "1"; //MORE公告 有弹框
    public static final String ALI_VALUE_AI_MORE_NO_REMIND = "0"; //MORE公告 无弹框不再提醒
    /**
     * BLE outcomes are "5" for success and "6" for failure. No other values for this state are
     * defined in this class.
     */
    public static final String ALI_VALUE_AI_BLE_STATE_OK = "5"; //BUE成功
    public static final String ALI_VALUE_AI_BLE_STATE_FAILED = "6"; //BUE失败
    public static final String ALI_VALUE_DIALOG = "Dialog";
    public static final String ALI_VALUE_CLOSE = "close";
    public static final String ALI_VALUE_BEAN = "bean";
    public static final String ALI_PARAM_COUNT = "count";
    public static final String ALI_VALUE_AI_COVER = "cover";
    public static final String ALI_VALUE_AI_LRC = "lrc";
    public static final String ALI_VALUE_ALARM ="alarm";
    /**
     * The key string is "Ai_Connect_New_State", which mixes case unlike the other AI keys.
     */
    public static final String ALI_PARAM_NEW_STATE = "Ai_Connect_New_State";
    public static final String ALI_PARAM_BLE_SCAN_STATUS = "ai_ble_scan_status";
    public static final String ALI_PARAM_GUIDE_TYPE ="guide_type";
    public static final String ALI_PARAM_HAS_ACT = "has_act";
    public static final String ALI_PARAM_ALL_ACT_TIME = "all_act_time";
    public static final String ALI_PARAM_FIRST_ACT_TIME = "first_act_time";
    public static final String ALI_PARAM_ACT_NUM = "act_num";
    public static final String ALI_PARAM_ALL_FILE ="all_files";
    public static final String ALI_PARAM_FILE_MD5 = "fileMd5";
    public static final String ALI_PARAM_KEY_WORDS = "Key_Words";
    public static final String ALI_VALUE_BUTTON = "Button";
    //-----------------------------------------AI-------------------------------------------------------------------------------


    public static final String ALI_VALUE_COMMUNITY = "Community"; // community
    public static final String ALI_PARAM_STATUS = "status";
    /**
     * App start states are "1" for create and "0" for resume, the same strings the AI switch uses
     * for open and closed.
     */
    public static final String ALI_VALUE_APP_CREATE = "1";
    public static final String ALI_VALUE_APP_RESUME = "0";
    public static final String ALI_PARAM_SERIAL_NUM = "Serial_Num";
    /**
     * "Url" differs in case from "toUrl" and "qbb6URL". Each must be written exactly as declared.
     */
    public static final String ALI_PARAM_URL = "Url";
    public static final String ALI_VALUE_AUDIO = "Audio";
    public static final String ALI_PARAM_GROWTH_FIRST = "growth_first";
    public static final String ALI_VALUE_BIND = "Bind";
    public static final String ALI_VALUE_ADJUST = "Adjust";


    public static final String ALI_PARAM_CARD_TYPE = "CardType";
    public static final String ALI_PARAM_CARD_ID = "Card_Id";
    public static final String ALI_PARAM_DURATION = "Duration";
    public static final String ALI_PARAM_BUFFER_PERCENTAGE = "Buffer_Percentage";
    public static final String ALI_PARAM_PAGE_FROM = "pagefrom";
    public static final String ALI_PARAM_VIEW_PATH = "ViewPath";
    public static final String ALI_PARAM_VIEW_INDEX = "ViewIndex";
    /**
     * The digit is part of the key text, so Id1 goes with Type1 and Id2 goes with Type2.
     */
    public static final String ALI_PARAM_ID_1 = "Id1";
    public static final String ALI_PARAM_TYPE_1 = "Type1";
    /**
     * These three ints are distinct powers of two, so they can be ORed into one int and each
     * tested with a bitwise AND. Red point plus text gives 1 | 4 = 5, image plus text gives 2 | 4
     * = 6, all three give 7, and 0 means none. A new flag has to take the next free bit, 8, or it
     * will overlap an existing combination.
     */
    public static final int ALI_VALUE_COMMUNITY_HAS_RED_POINT = 1;
    public static final int ALI_VALUE_COMMUNITY_HAS_IMAGE = 2;
    public static final int ALI_VALUE_COMMUNITY_HAS_TEXT = 4;
    public static final String ALI_PARAM_INSPECTION_NAME = "Inspection_Name";
    public static final String ALI_PARAM_PUSH_TYPE = "Push_Type";
    public static final String ALI_PARAM_FROM = "from";
    public static final String ALI_PARAM_PHONE_CAMERA_FLASH = "phone_camera_flash";
    public static final String ALI_PARAM_PHONE_IS_EMULATOR = "phone_is_emulator";
    public static final String ALI_PARAM_PHONE_BASEBAND = "phone_baseband";
    public static final String ALI_PARAM_PHONE_LIGHT_SENSOR = "phone_light_sensor";
    public static final String ALI_PARAM_PHONE_HARDWARE = "phone_hardware";
    public static final String ALI_PARAM_PHONE_THIRD_APP_NUM = "phone_third_app_num";
    public static final String ALI_PARAM_APP_LAUNCHER_CRASH_COUNT = "appLaunchCrashCount";
    public static final String ALI_PARAM_APP_HAS_CRASH_FILE = "appHasCrashFile";
    /**
     * Key and value are both "Sprout", so the same text can sit on both sides of one pair.
     * Changing one does not change the other.
     */
    public static final String ALI_PARAM_CUTE ="Sprout";
    public static final String ALI_VALUE_CUTE ="Sprout";
    /**
     * Key and value are both "Cut_rotate", as with the Sprout pair above.
     */
    public static final String ALI_PARAM_CUT_ROTATE ="Cut_rotate";
    public static final String ALI_VALUE_CUT_ROTATE ="Cut_rotate";
    public static final String ALI_PARAM_CACHE_FILE_EXISTS = "cache_file_exists";


    /**
     * Holds the same string "Adjust" as ALI_VALUE_ADJUST, one under a PARAM name and one under a
     * VALUE name.
     */
    public static final String ALI_PARAM_ADJUST = "Adjust";


    //-----------------------------------------enter------------------------------------------------------------------------------
    public static final String ALI_VALUE_COMMUNITY_DIRECT = "community_direct";
    public static final String ALI_VALUE_BIND_AGAIN = "Bind_Again";
    public static final String ALI_PARAM_CONTENT_TYPE = "Content_Type";
    public static final String ALI_PARAM_ADD_RECORD = "Add_Record";
    public static final String ALI_PARAM_FLOW_DAY = "Flow_Day";
    public static final String ALI_PARAM_ADD_PROJECT = "Add_Project";
    //-----------------------------------------Enter------------------------------------------------------------------------------

    //------------------------------------------应用间跳转----------------------------------------
    public static final String ALI_PARAM_REACHABILITY_STATUS = "ReachabilityStatus";
    public static final String ALI_PARAM_ITEM_TYPE = "Item_Type";
    //------------------------------------------应用间跳转----------------------------------------

    public static final String ALI_PARAM_SEARCH_MODE = "Search_Mode";

    //-----------------------------------------日记----------------------------------------
    public static final String ALI_PARAM_VERSION_CODE = "version_code";
    public static final String ALI_PARAM_EDIT_PHOTO_NUM = "Editor_Pnum";
    public static final String ALI_PARAM_DETECT_PHOTO_NUM = "Detect_Photonum";
    public static final String ALI_PARAM_UPLOAD_PHOTO_NUM = "Upload_Photonum";
    public static final String ALI_PARAM_USE_PHOTO_NUM = "Use_Pnum";
    public static final String ALI_PARAM_ADD_NUM ="Addnum";
    public static final String ALI_PARAM_TOTAL_NUM ="Totalnum";
    public static final String ALI_PARAM_FINISH_NUM ="Finishnum";
    public static final String ALI_VALUE_DIRECT_UPLOAD = "Direct_Upload";
    //-----------------------------------------日记----------------------------------------


    public static final String ALI_VALUE_CART = "Cart";
    public static final String ALI_VALUE_COMMUNITY_EDIT = "community_edit";


    /**
     * "Down" and "down" differ only in case. String.equals and hash-based maps treat them as
     * different strings, so the key and the value cannot be swapped.
     */
    public static final String ALI_PARAM_DOWN = "Down";
    public static final String ALI_VALUE_DOWN = "down";

    //-----------------------------------------AddRecord----------------------------------------
    public static final String ALI_PARAM_GIVEN_TIME = "givenTime";
    public static final String ALI_VALUE_ASYNC_UPGRADE_EXCEPTION = "async_upgrade_exception";
    //-----------------------------------------AddRecord----------------------------------------

    //-----------------------------------------日记----------------------------------------
    public static final String ALI_VALUE_ERROR_ORIGINAL_PHOTO = "1";
    public static final String ALI_VALUE_ERROR_THUMB = "0";
    public static final String ALI_VALUE_ERROR_NO_PHOTO = "no_image";
    public static final String ALI_VALUE_ERROR_PHOTO_ORIGINAL_CONVERT_FAILED = "original_image_convert_failed";
    public static final String ALI_VALUE_ERROR_PHOTO_CONVERT_FAILED = "image_convert_failed";
    public static final String ALI_VALUE_ERROR_NO_VIDEO = "no_video";
    public static final String ALI_VALUE_ERROR_NO_ORIGINAL_PHOTO = "no_origninal_image";
    //-----------------------------------------日记----------------------------------------


    //-----------------------------------------HttpDns--------------------------------------------
    /**
     * 相应是否成功
     */
    public static final String ALI_PARAM_IS_NEW_VERSION = "isNewVersion";
    /**
     * HTTPDNS接口的请求结果码
     */
    public static final String ALI_PARAM_RC = "Rc";
    /**
     * 请求，响应类型
     */
    public static final String ALI_PARAM_TYPE = "Type";
    /**
     * 请求结果
     */
    public static final String ALI_PARAM_SERVER = "Server";

    /**
     * 状态
     */
    public static final String ALI_PARAM_STATE = "State";

    /**
     * HTTPDNS 请求结果
     */
    public static final String ALI_PARAM_INFO = "Info";

    /**
     * HTTPDNS 开始
     */
    public static final String ALI_PARAM_START = "Start";

    /**
     * 步骤
     */
    public static final String ALI_PARAM_STEP = "Step";
    //-----------------------------------------HttpDns--------------------------------------------

    //--------------------------------------推送/log-------------------------------------------------
    /** log上报扩展字段及索引 */
    public static final String ALI_PARAM_LOG_TRACK_INFO = "LogTrackInfo";
    public static final String ALI_PARAM_LOG_EXT = "LogExtInfo";
    //--------------------------------------推送/log-------------------------------------------------

    //--------------------------------------MAIl--------------------------------------------
    public static final String ALI_VALUE_CODE = "code";//验证码
    //--------------------------------------MAIl--------------------------------------------

    //--------------------------------------Qbb8Push------------------------------------------------
    public static final String ALI_PARAM_NETWORK_REQUEST_TYPE = "Network_Request_Type";
    public static final String ALI_PARAM_NETWORK_REQUEST_SUB_TYPE  = "Network_Request_SubType";
    //--------------------------------------Qbb8Push------------------------------------------------

    //--------------------------------------------------互动-----------------------------------
    public static final String ALI_PARAM_CATEGORY_ID ="Cid";
    public static final String ALI_PARAM_SERVER_MD5 = "serverMd5";
    public static final String ALI_PARAM_ID_2 = "Id2";
    public static final String ALI_PARAM_TYPE_2 = "Type2";
    public static final String ALI_PARAM_OVERLAY_ADDQIN = "Overlay_addQin";
    //--------------------------------------------------互动-----------------------------------

    //-----------------------------------webview jsonfile-----------------------------------------
    public static final String ALI_PARAM_CACHE_CHILD_FILE = "cache_child_file";
    public static final String ALI_PARAM_WEBVIEW_CACHE_FILE_EXISTS = "webview_cache_file_exists";
    //-----------------------------------webview jsonfile-----------------------------------------

    //--------------------------TimeLine本地多job进程跟踪--------------------------------------------
    public static final String ALI_PARAM_APP_FLOW_REQ = "Request";
    public static final String ALI_PARAM_APP_FLOW_RES = "Response";
    /**
     * The constant name says TIMING, but the key it sends is "scene".
     */
    public static final String ALI_PARAM_TIMING = "scene";
    public static final String ALI_PARAMS_HDUID = "hdUid";
    //--------------------------TimeLine本地多job进程跟踪--------------------------------------------

    //-----------------------------------------Qbb6 URL----------------------------------------
    public static final String ALI_PARAM_QBB6URL = "qbb6URL";
    public static final String ALI_PARAM_TO_URL = "toUrl";
    //-----------------------------------------Qbb6 URL----------------------------------------


    //--------------------------------------------- 图鉴-----------------------------------------------------
    /**
     * 图鉴页面类型
     */
    public static final String ALI_PARAM_PAGE_TYPE = "Page_Type";
    public static final String ALI_PARAM_PAGE_ITEM_ID = "pageitemId";
    public static final String ALI_PARAM_PAGE_ID = "pageId";
    public static final String ALI_PARAM_TAG_ID = "tagId";
    public static final String ALI_PARAM_RELNUM = "relnum";
    public static final String ALI_PARAM_ROWNUM = "rowNum";
    public static final String ALI_PARAM_NUM_ID = "numIId";
    public static final String ALI_PARAM_UPLOAD_TAG = "uploadTag";

    /**
     * "bid" is its own key, separate from "bind_bid" and "click_bid" in the AI section.
     */
    public static final String ALI_PARAM_BID = "bid";
    public static final String ALI_PARAM_TIP_ID = "tipId";
    public static final String ALI_PARAM_TEMPLATE_ID = "templateId";
    public static final String ALI_PARAM_IS_HTTPDNS = "isHttpDNS";
    /**
     * Two constant names say SUCCESS, but their keys end in "_status". What is sent is the string,
     * not the name.
     */
    public static final String ALI_PARAM_QQ_AUTH_SUCCESS = "QQ_auth_status";
    public static final String ALI_PARAM_QQ_AUTH_USE_SCOPE = "QQ_auth_use_scope";
    public static final String ALI_PARAM_QQ_GET_USER_INFO_SUCCESS = "QQ_getUserInfo_status";
    public static final String ALI_PARAM_QQ_GET_USER_INFO_CODE = "QQ_getUserInfo_code";
    public static final String ALI_PARAM_HTTPDNS_REQUEST_TYPE = "httpDNSRequestType";

    //--------------------------------------------- 图鉴-----------------------------------------------------

    //--------------------------------------夜间模式--------------------------------------------------------
    /*夜间模式页面*/
    public static final String ALI_VALUE_DARK_MODE = "Dark_Mode";
    /*夜间模式类型*/
    public static final String ALI_VALUE_DARK_MODE_TYPE = "Mode_Type";
    /*开关设置*/
    public static final String ALI_VALUE_DARK_MODE_STATUS = "Mode_Status";

    /*跟随系统*/
    public static final String ALI_VALUE_DARK_FOLLOW_SYSTEM = "Follow_System";
    //--------------------------------------夜间模式--------------------------------------------------------

    //--------------------------------------45D --------------------------------------------------------
    public static final String ALI_PARAM_TOKEN = "Token";
    public static final String ALI_PARAM_RETURN_URL = "Return_Url";
    //--------------------------------------45D --------------------------------------------------------

    //--------------------------------------IM--------------------------------------------------------
    public static final String ALI_PARAMS_IM_CONTENT = "content";
    public static final String ALI_PARAMS_IM_LINK = "link";
    public static final String ALI_PARAMS_SERVICE_TYPE = "serviceType";
    /**
     * "time" is a separate key from "time_done" in the AI section.
     */
    public static final String ALI_PARAMS_TIME = "time";
    //--------------------------------------IM--------------------------------------------------------

    public static final String ALI_PARAM_ACTION_TYPE = "Action_Type";
    public static final String ALI_PARAM_ACTIVITY_ID = "ActivityId";
    public static final String ALI_PARAM_AUDIO_ID = "audioId";
    public static final String ALI_PARAM_BABY_COUNT = "babyCount";
    public static final String ALI_PARAM_CLASS_ID = "Class_Id";
    /**
     * "deviceId" here and "device_id" in the AI section are different keys, since keys match by
     * exact text.
     */
    public static final String ALI_PARAM_DEVICE_ID = "deviceId";
    public static final String ALI_PARAM_ERROR = "error";
    public static final String ALI_PARAM_EVA_ID = "EvaId";
    public static final String ALI_PARAM_FILE_TYPE = "FileType";
    public static final String ALI_PARAM_FTID = "ftid";
    public static final String ALI_PARAM_IMAGE_LEVEL = "ImageLevel";
    public static final String ALI_PARAM_INDEX = "Index";
    public static final String ALI_PARAM_IS_ALL = "isall";
    public static final String ALI_PARAM_LONG = "long";
    public static final String ALI_PARAM_NETWORK_ERROR_TYPE = "net_error_type";
    public static final String ALI_PARAM_PERMISSION = "permission";
    /**
     * This key is "Status" with a capital S, while ALI_PARAM_STATUS is "status". In a string-keyed
     * map they are two separate entries.
     */
    public static final String ALI_PARAM_PROCESS_STATUS = "Status";
    public static final String ALI_PARAM_RED_COUNT = "Red_Count";
    public static final String ALI_PARAM_SNS_TYPE = "Sns_Type";
    public static final String ALI_PARAM_TASK_ANSWER_ID = "TaskAnswerId";
    public static final String ALI_PARAM_TASK_ID = "taskId";
    public static final String ALI_PARAM_WAIT_TIME = "wait_time";

    // 网格位置：行、列
    public static final String ALI_PARAM_ROW_NUM = "X";
    public static final String ALI_PARAM_COLUMN_NUM = "Y";

    //--------------------------------------Mall--------------------------------------------------------
    public static final String ALI_PARAM_MALL_AREA = "Mall_Area";
    public static final String ALI_PARAM_MALL_CATEGORY = "Mall_Category";
    public static final String ALI_PARAM_MALL_DETAIL = "Mall_Detail";
    public static final String ALI_PARAM_MALL_DIRECTORY = "Mall_Directory";
    public static final String ALI_PARAM_MALL_PAY_TYPE = "Mall_PayType";
    //--------------------------------------Mall--------------------------------------------------------

    //--------------------------------------RN--------------------------------------------------------
    public static final String ALI_PARAM_RN_PAGENAME = "Rn_PageName";
    public static final String ALI_PARAM_RN_RID = "Rn_Rid";
    public static final String ALI_PARAM_RN_VERSION = "Rn_Version";
    //--------------------------------------RN--------------------------------------------------------

    public static final String ALI_SERVER_PARAM_COMMENTID = "commentId";
    public static final String ALI_SERVER_PARAM_ITEMID = "itemId";
    public static final String ALI_SERVER_PARAM_ITEMTYPE = "itemType";

    //--------------------------------------AdScreen--------------------------------------------------------
    public static final String ALI_VALUE_ADSCREEN_STATE_REAL_TIME = "1";
    public static final String ALI_VALUE_ADSCREEN_STATE_FAIL_TO_LOCAL = "2";
    public static final String ALI_VALUE_ADSCREEN_TIMEOUT_TO_LOCAL = "3";
    //--------------------------------------AdScreen--------------------------------------------------------

    public static final String ALI_VALUE_ANSWER = "Answer";
    public static final String ALI_VALUE_AUTO_VIDEO = "Auto_Video";
    public static final String ALI_VALUE_BABY_INFO = "Baby_Info";

    //--------------------------------------bbstory来源--------------------------------------------------------
    public static final String ALI_VALUE_BBSTORY_FROM_COMMUNITY = "bbstory_from_community";
    public static final String ALI_VALUE_BBSTORY_FROM_LOCAL = "bbstory_from_local";
    public static final String ALI_VALUE_BBSTORY_FROM_QBBURL = "bbstory_from_qbbUrl";
    public static final String ALI_VALUE_BBSTORY_FROM_TIP = "bbstory_from_tip";

    //--------------------------------------bbstory来源--------------------------------------------------------


    /*
     * Every field is a compile-time constant, so other classes get a copy of the value when they are
     * compiled. If a string here changes, callers built against the old value keep sending it until
     * they are recompiled. Renaming a field only changes source code, but changing a value changes
     * what is recorded.
     */

    /**
     * Relationship values share the "relationship_" prefix. The right-access value further down
     * uses it too.
     */
    public static final String ALI_VALUE_TYPE_RELATIVE_MAMA = "relationship_mama";
    public static final String ALI_VALUE_TYPE_RELATIVE_BABA = "relationship_baba";
    public static final String ALI_VALUE_TYPE_RELATIVE_RECOMMEND = "relationship_recommend";
    public static final String ALI_VALUE_NETWORK_REQUEST_API = "API";
    public static final String ALI_VALUE_NETWORK_REQUEST_DOWNLOAD = "Download";
    public static final String ALI_VALUE_NETWORK_REQUEST_UPLOAD = "Upload";
    public static final String ALI_VALUE_ITEM_TYPE_WEIGHT = "Weight";
    /**
     * Search item types are the single digits "1" to "6". They reuse the same strings as many
     * unrelated flags in this class, so a value alone does not identify which field it came from.
     */
    public static final String ALI_VALUE_ITEM_TYPE_SEARCH_CALENDER = "1";
    public static final String ALI_VALUE_ITEM_TYPE_SEARCH_PHOTO = "2";
    public static final String ALI_VALUE_ITEM_TYPE_SEARCH_VIDEO = "3";
    public static final String ALI_VALUE_ITEM_TYPE_SEARCH_DIARY = "4";
    public static final String ALI_VALUE_ITEM_TYPE_SEARCH_AUDIO = "5";
    public static final String ALI_VALUE_ITEM_TYPE_SEARCH_TAG = "6";
    public static final String ALI_VALUE_TYPE_PREGNANT_DIARY = "Pregnant_Diary";
    public static final String ALI_VALUE_TYPE_PREGNANT = "Pregnant";
    public static final String ALI_VALUE_TYPE_PARENTING_EMPTY_YOUNG = "Empty_Young";
    public static final String ALI_VALUE_TYPE_PARENTING_EMPTY_OLD = "Empty_Old";
    public static final String ALI_VALUE_TYPE_PARENTING_EMPTY_NO_BABY = "Empty_Nobaby";
    public static final String ALI_VALUE_TYPE_PARENTING_EMPTY_PREGNANT = "Empty_Pregnant";
    public static final String ALI_VALUE_TYPE_PARENTING_DIALOG_TASK = "Dialog_Task";
    public static final String ALI_VALUE_TYPE_PARENTING_OVERLAY_UPGRADE = "Overlay_Upgrade";
    public static final String ALI_VALUE_TYPE_PARENTING_OVERLAY_NOTE = "Overlay_Note";
    public static final String ALI_VALUE_TYPE_PARENTING_OVERLAY_ADD = "Overlay_Add";
    public static final String ALI_VALUE_TYPE_PARENTING_OVERLAY_SET = "Overlay_Set";
    public static final String ALI_VALUE_TYPE_SET_MANAGER_DLG = "Set_Manager_Dlg";
    /**
     * This is the same string as ALI_VALUE_TYPE_PREGNANT. Changing one of them without the other
     * splits a value that the two currently share.
     */
    public static final String ALI_VALUE_TYPE_TAB_PGNT = "Pregnant";
    public static final String ALI_VALUE_TYPE_TAB_PARENTING = "Parenting";
    public static final String ALI_VALUE_TYPE_TAB_COMMUNITY = "Community";
    public static final String ALI_VALUE_TYPE_TAB_COMMUNITY_FOLLOW = "Follow";
    public static final String ALI_VALUE_TYPE_TAB_LIFE = "Life";
    public static final String ALI_VALUE_TYPE_TAB_MINE = "Mine";
    public static final String ALI_VALUE_TYPE_TAB_MALL = "Mall";
    public static final String ALI_VALUE_TYPE_TAB_MAIMAI = "Maimai";
    public static final String ALI_VALUE_TYPE_TAB_MSG = "Msg";
    public static final String ALI_VALUE_MALL_DISCOUNT_DETAILS = "Discount_Details";
    /**
     * "1" is also the value of the yes, open, success, online and other flag constants. Only the
     * key it is recorded under gives it meaning.
     */
    public static final String ALI_VALUE_MALL_POP = "1";
    public static final String ALI_VALUE_MODE_CHANGED = "Mode_Changed";
    public static final String ALI_VALUE_ITEM_TYPE_DIARY = "Diary";
    public static final String ALI_VALUE_ITEM_TYPE_COMMUNITY_POST = "Community_Post";
    public static final String ALI_VALUE_ITEM_TYPE_ASSISTANT_TASK = "Assistant_Task";
    public static final String ALI_VALUE_REGISTER_STAY = "Register_Stay";

    /**
     * ALI_VALUE_TYPE_INVITE_OTHERS has the same value. A check against either constant accepts
     * both.
     */
    public static final String ALI_VALUE_OTHERS = "others";
    /**
     * Open and close follow the same "1"/"0" string convention as the state flags.
     */
    public static final String ALI_VALUE_STATUS_OPEN = "1";
    public static final String ALI_VALUE_STATUS_CLOSE = "0";
    public static final String ALI_VALUE_TYPE_INVITE_PARENTS = "parents";
    public static final String ALI_VALUE_TYPE_INVITE_OTHERS = "others";
    public static final String ALI_VALUE_TYPE_INVITE_TEACHER = "teacher";
    public static final String ALI_VALUE_TYPE_INVITE_RELATIVE = "relative";
    public static final String ALI_VALUE_TYPE_INVITE_UPLOAD = "uploadTip";
    /**
     * These photo codes do not rise with quality: HD is "3" and super HD is "2". Compare them only
     * for equality, never as numbers.
     */
    public static final String ALI_VALUE_PHOTO_ORIGIN = "1";
    public static final String ALI_VALUE_PHOTO_HD = "3";
    public static final String ALI_VALUE_PHOTO_SUPER_HD = "2";
    public static final String ALI_VALUE_PHOTO_OTHER = "0";
    public static final String ALI_VALUE_SEARCH_MODE_INPUT = "Input";
    public static final String ALI_VALUE_SEARCH_MODE_HOT_KEY = "Hot_Key";
    public static final String ALI_VALUE_SEARCH_MODE_LATEST_KEY = "Latest_Key";
    public static final String ALI_VALUE_SEARCH_MODE_DEFAULT_KEY = "Default_Key";
    public static final String ALI_VALUE_ITEM_TYPE_LIBRARY_ARTICLE = "LibArticle";
    public static final String ALI_VALUE_ITEM_TYPE_LIBRARY_AUDIO = "LibAudio";
    public static final String ALI_VALUE_ITEM_TYPE_LIBRARY_RECIPE = "LibRecipe";
    public static final String ALI_VALUE_ITEM_TYPE_LIBRARY_FOOD = "LibFood";

    /**
     * Flags are stored as the strings "1" and "0", not booleans. Test them with equals(); == on
     * strings only works when both sides are the same interned instance.
     */
    public static final String ALI_VALUE_STATE_YES = "1";
    public static final String ALI_VALUE_STATE_NO = "0";
    /**
     * Cancelling is "2", separate from failure "0". A check for "not success" therefore covers
     * both failure and cancel.
     */
    public static final String ALI_VALUE_PAY_SUCCESS = "1";
    public static final String ALI_VALUE_PAY_FAILED = "0";
    public static final String ALI_VALUE_PAY_CANCEL = "2";
    public static final String ALI_VALUE_TYPE_GOODS = "goods";
    public static final String ALI_VALUE_TYPE_COUPON = "coupon";
    public static final String ALI_VALUE_MALL_RETURN = "return";
    public static final String ALI_VALUE_MALL_REFUND = "refund";
    public static final String ALI_VALUE_SAVE_PHOTO = "Save_Photo";
    public static final String ALI_VALUE_PHOTO = "Photo";
    public static final String ALI_VALUE_MARKETING = "marketing";
    public static final String ALI_VALUE_SYNC_UPGRADE_EXCEPTION = "sync_upgrade_exception";
    public static final String ALI_VALUE_INIT_ASYNC_START = "init_async_start";
    public static final String ALI_VALUE_INIT_ASYNC_UPGRADE_DATA_START = "init_async_upgrade_data_start";
    public static final String ALI_VALUE_INIT_ASYNC_UPGRADE_DATA_END = "init_async_upgrade_data_end";
    public static final String ALI_VALUE_INIT_ASYNC_END = "init_async_end";
    public static final String ALI_VALUE_INIT_UPGRADE_DATA_START = "init_upgrade_data_start";
    public static final String ALI_VALUE_INIT_UPGRADE_DATA_END = "init_upgrade_data_end";
    public static final String ALI_VALUE_INIT_END = "init_end";
    public static final String ALI_VALUE_INIT_START = "init_start";

    public static final String ALI_VALUE_MULTI_BABY = "MultiBaby";
    public static final String ALI_VALUE_SETTING_NEW_MESSAGE = "Setting_New_Message";
    public static final String ALI_VALUE_SETTING_ACCOUNT_INFO = "Setting_Account_Info";
    public static final String ALI_VALUE_SETTING_HELP = "Setting_Help";
    public static final String ALI_VALUE_SETTING_SHARE = "Setting_Share";
    public static final String ALI_VALUE_SETTING_ABOUT_US = "Setting_About_Us";
    public static final String ALI_VALUE_SETTING_PRIVACY = "Setting_Privacy";
    public static final String ALI_VALUE_SERVICE_TERMS = "Service_Terms";
    public static final String ALI_VALUE_PRIVACY_TERMS = "Privacy_Terms";
    public static final String ALI_VALUE_SETTING_CLEAR_CACHE = "Setting_Clear_Cache";
    public static final String ALI_VALUE_SETTING_WIFI_UPLOAD = "Setting_Wifi_Upload";
    public static final String ALI_VALUE_SETTING_VIDEO_CONFIG = "Setting_Video_Config";
    public static final String ALI_VALUE_SETTING_EARPHONE = "Setting_Earphone";
    public static final String ALI_VALUE_SETTING_LARGE_FONT = "Setting_Large_Font";
    public static final String ALI_VALUE_SETTING_LOGOUT = "Setting_Logout";
    public static final String ALI_VALUE_SETTING_SET_LANGUAGE = "Set_Language";
    /**
     * These language values are ISO 639-1 codes, "zh" and "en", rather than display names.
     */
    public static final String ALI_VALUE_SETTING_LANGUAGE_CHINESE = "zh";
    public static final String ALI_VALUE_SETTING_LANGUAGE_ENGLISH = "en";
    public static final String ALI_VALUE_POST_TAG = "postTag";
    public static final String ALI_VALUE_TYPE_MAMIYIN = "mamiyin";
    public static final String ALI_VALUE_GUIDE = "Guide";
    public static final String ALI_VALUE_ORDER = "Order";
    public static final String ALI_VALUE_SCORE = "Score";
    public static final String ALI_VALUE_INTERACTION = "Interaction";
    public static final String ALI_VALUE_TIP = "Tip";
    public static final String ALI_VALUE_OVERLAY = "Overlay";
    public static final String ALI_VALUE_STICKER = "Sticker";
    public static final String ALI_VALUE_TOAST = "Toast";
    public static final String ALI_VALUE_STICKER_STORE = "Sticker_Store";
    public static final String ALI_VALUE_QUICKLIKE_LOVE = "QuickLike_Love";
    public static final String ALI_VALUE_QUICKLIKE_RISUS = "QuickLike_Risus";
    public static final String ALI_VALUE_QUICKLIKE_CUTE = "QuickLike_Cute";
    public static final String ALI_VALUE_QUICKLIKE_VIEW = "QuickLike_View";
    public static final String ALI_VALUE_QUICKLIKE_EMBARRASSE = "QuickLike_Embarrass";
    public static final String ALI_VALUE_PT_RECOMMEND = "Pt_Recommend";
    public static final String ALI_VALUE_PREGNANT_COMMUNITY_MORE = "Pregnant_Community_More";
    public static final String ALI_VALUE_PARENT = "Parent";
    /**
     * This value equals ALI_VALUE_TYPE_PREGNANT and ALI_VALUE_TYPE_TAB_PGNT. A receiver cannot
     * tell these three apart by value, and equals() on any one of them matches the other two.
     */
    public static final String ALI_VALUE_PREGNANT = "Pregnant";
    public static final String ALI_VALUE_TYPE_ACTIVITY = "Activity";
    public static final String ALI_VALUE_PPT = "PPT";
    public static final String ALI_VALUE_THEME = "theme";
    public static final String ALI_VALUE_PARENT_WELCOME = "Parent_Welcome";
    public static final String ALI_VALUE_PARENT_PRETERM_QUESTION = "Parent_Preterm_Question";
    /**
     * Invite results run from "0" to "4". Only "0" marks an invalid code. The two "added" results
     * are "1" and "3", and the two "need complete" results are "2" and "4", so a check for one
     * case must list both of its codes.
     */
    public static final String ALI_VALUE_INVITE_CODE_INVALID = "0";
    public static final String ALI_VALUE_INVITE_BABY_ADDED = "1";
    public static final String ALI_VALUE_INVITE_BABY_NEED_COMPLTE = "2";
    public static final String ALI_VALUE_INVITE_PREG_BABY_ADDED = "3";
    public static final String ALI_VALUE_INVITE_PREG_BABY_NEED_COMPLTE = "4";
    public static final String ALI_VALUE_SHARE_CODE = "Share_Code";
    public static final String ALI_VALUE_RELATE_BABY = "1";
    public static final String ALI_VALUE_TYPE_ALBUM = "album";
    public static final String ALI_VALUE_TYPE_CHAT = "chat";
    public static final String ALI_VALUE_TYPE_ARTICLE = "article";
    public static final String ALI_VALUE_TYPE_MY_RECOMMEND = "my_recommend";
    public static final String ALI_VALUE_TYPE_COLLECTION = "collection";
    public static final String ALI_VALUE_TYPE_ADD_BABY = "add_baby";
    public static final String ALI_VALUE_TYPE_SETTING = "setting";
    public static final String ALI_VALUE_TYPE_FEEDBACK = "feed_back";
    public static final String ALI_VALUE_TYPE_RES ="result";
    public static final String ALI_VALUE_TYPE_EAT = "eat";
    public static final String ALI_VALUE_TYPE_RECIPE = "recipe";
    public static final String ALI_VALUE_TYPE_MY_ORDER = "my_order";
    public static final String ALI_VALUE_TYPE_MY_BEAN = "my_bean";
    public static final String ALI_VALUE_TYPE_MY_LESSON = "my_lesson";
    public static final String ALI_VALUE_TYPE_RELATIVE_RIGHT = "relationship_right";
    public static final String ALI_VALUE_TYPE_EVA = "evaluation";
    public static final String ALI_VALUE_TYPE_NEWS = "news";
    public static final String ALI_VALUE_FLOW_ALL_TYPE = "all";
    public static final String ALI_VALUE_FLOW_WIFI_TYPE = "wifi";
    public static final String ALI_VALUE_FLOW_MOBILE_TYPE="mobile";
    /**
     * Local is "0" and online is "1", the reverse of the order the constants are listed in.
     */
    public static final String ALI_VALUE_SRC_LOCAL = "0";
    public static final String ALI_VALUE_SRC_ONLINE = "1";
    public static final String ALI_VALUE_TIME_OPEN = "TimeOpen";
    public static final String ALI_VALUE_IM_SERVICE_LINK = "Link";
    public static final String ALI_VALUE_IM_SERVICE_MSG_ID = "imServiceMsgId";
    public static final String ALI_VALUE_IM_SERVICE_VIDEO = "Video";
    public static final String ALI_VALUE_IDEA_TAB_HOT = "Idea_Tab_Hot";
    public static final String ALI_VALUE_IDEA_TAB_NEW = "Idea_Tab_New";

    public static final String ALI_VALUE_GOODS_DETAIL_RECOMMEND = "Recommend";
    public static final String ALI_VALUE_GOODS_DETAIL_PRODUCT = "Product";
    public static final String ALI_VALUE_GOODS_DETAIL_COMMENT = "Comment";
    public static final String ALI_VALUE_GOODS_DETAIL_DETAILS = "Details";
    /**
     * Push channel values are short labels for each push provider, not package names.
     */
    public static final String ALI_VALUE_PUSH_XG = "XG";
    public static final String ALI_VALUE_PUSH_UM = "UM";
    public static final String ALI_VALUE_PUSH_HUAWEI = "Huawei";
    public static final String ALI_VALUE_PUSH_XIAOMI = "Xiaomi";
    public static final String ALI_VALUE_PUSH_OPPO = "Oppo";
    public static final String ALI_VALUE_PUSH_VIVO = "Vivo";
    public static final String ALI_VALUE_PUSH_GETUI = "Getui";


    public static final String ALI_VALUE_FD_NEW_EVENT="fdnew_event";
    public static final String ALI_VALUE_FD_NEW="fdnew";
    public static final String ALI_VALUE_FD_OLD_TIP="fdold_tip";

    public static final String ALI_VALUE_FINISH_PLAY = "finish_play";
    public static final String ALI_VALUE_NORMAL_PLAY = "Normal_Play";
    public static final String ALI_VALUE_SAVING_PLAY = "Saving_Play";

    //提醒类型
    public static final String ALI_VALUE_TIP_ID_HELP = "L02";
    /**
     * Tip codes, together with L02 above, are fixed two-digit strings with a leading "L". They are
     * matched exactly, so "L3" is not the same as "L03".
     */
    public static final String ALI_VALUE_TIP_ID_VACCINE  = "L03";
    public static final String ALI_VALUE_TIP_ID_SPECAIL_DAY = "L04";
    public static final String ALI_VALUE_TIP_ID_INVITE  = "L05";
    public static final String ALI_VALUE_TIP_ID_BORN = "L06";
    public static final String ALI_VALUE_TIP_ID_FD_OLD_TIP = "L07";
    public static final String ALI_VALUE_TIP_ID_PPT_TIP = "L08";
    public static final String ALI_VALUE_TIP_ID_PGNT_TIP = "L09";
    public static final String ALI_VALUE_TIP_ID_GO_UPLOAD_TIP = "L10";


    /**
     * These error values are recorded exactly as written, including their spelling. Anything that
     * matches on them must use the same strings.
     */
    public static final String ALI_VALUE_ERROR_VIDEO_COPY_FAILED = "copymp4_failed";
    public static final String ALI_VALUE_ERROR_VIDEO_TRANSCODE_FAILED = "trancoder_failed";
    /**
     * Here "1" means the pregnancy source and "0" means any other source. It is the same encoding
     * as the other yes/no flags.
     */
    public static final String ALI_VALUE_FROM_PGNT = "1";
    public static final String ALI_VALUE_FROM_NOT_PGNT = "0";
    public static final String ALI_VALUE_FILTER = "Filter";
    public static final String ALI_VALUE_OPEN = "open";
    public static final String ALI_VALUE_SLIP = "slip";
    public static final String ALI_VALUE_TASK = "task";
    /**
     * Not to be confused with ALI_VALUE_OTHERS or ALI_VALUE_TYPE_INVITE_OTHERS. Those are the word
     * "others", but this one is the numeric code "2".
     */
    public static final String ALI_VALUE_OTHER = "2";
    public static final String ALI_VALUE_LIGHT = "light";
    public static final String ALI_VALUE_LOOK = "look";
    public static final String ALI_VALUE_FRISO = "Friso";
    public static final String ALI_VALUE_TIMELINE = "timeline";
    public static final String ALI_VALUE_TIMELINE_EDIT = "timeline_edit";
    public static final String ALI_VALUE_TIMELINE_DIRECT = "timeline_direct";
    public static final String ALI_VALUE_TYPE_COPY_RELATIVE = "type_copy_relative";
    /**
     * This is the only negative int in the class. It cannot be compared with the string
     * values or passed where they are expected.
     */
    public static final int ALI_VALUE_TYPE_INVITE_UPLOAD_TIP_ID = -65535;

    public static final String ALI_VALUE_ITEM_TYPE_PHOTO_VIDEO = "Photo_Video";
    public static final String ALI_VALUE_TYPE_LITCLASS_ZONE = "LitClassZone";
    public static final String ALI_VALUE_ITEM_TYPE_SHOOT = "Shoot";
    public static final String ALI_VALUE_ITEM_TYPE_V_LOG_TIP = "VLogTip";
    public static final String ALI_VALUE_ITEM_TYPE_ACTIVITY_TIP = "ActivityTip";

    /**
     * This equals ALI_VALUE_PHOTO. Likewise, the video entry below equals
     * ALI_VALUE_IM_SERVICE_VIDEO, so a bare value does not show which screen produced it.
     */
    public static final String ALI_VALUE_ITEM_TYPE_ADD_RECORD_PHOTO = "Photo";
    public static final String ALI_VALUE_ITEM_TYPE_ADD_RECORD_VIDEO = "Video";
    public static final String ALI_VALUE_ITEM_TYPE_ADD_RECORD_WORKS= "Works";
    public static final String ALI_VALUE_ITEM_TYPE_ADD_RECORD_FT = "FirstTime";
    public static final String ALI_VALUE_ITEM_TYPE_ADD_RECORD_TEXT = "Text";
    public static final String ALI_VALUE_ITEM_TYPE_ADD_RECORD_AUDIO = "Audio";
    public static final String ALI_VALUE_ITEM_TYPE_ADD_RECORD_GROWTH = "Growth";
    public static final String ALI_VALUE_ITEM_TYPE_ADD_RECORD_HOMEWORK = "Homework";
    public static final String ALI_VALUE_ITEM_TYPE_ADD_RECORD_NOTICE = "Notice";
    public static final String ALI_VALUE_ITEM_TYPE_ADD_RECORD_BS = "BabyStory";
    public static final String ALI_VALUE_ITEM_TYPE_ADD_RECORD_PRAISE = "Praise";

    public static final String ALI_VALUE_TRY_AGAIN = "Try_Again";
    /**
     * Every share target uses the "Sns_Type_" prefix followed by the channel name. New targets
     * should follow the same form.
     */
    public static final String ALI_VALUE_SNS_TYPE_TIMELINE = "Sns_Type_Timeline";
    public static final String ALI_VALUE_SNS_TYPE_COMMUNITY = "Sns_Type_Community";
    public static final String ALI_VALUE_SNS_TYPE_WECHAT = "Sns_Type_Wechat";
    public static final String ALI_VALUE_SNS_TYPE_WECHAT_QUAN = "Sns_Type_Wechat_Quan";
    public static final String ALI_VALUE_SNS_TYPE_QQ = "Sns_Type_QQ";
    public static final String ALI_VALUE_SNS_TYPE_QQ_ZONE = "Sns_Type_QQ_Zone";
    public static final String ALI_VALUE_SNS_TYPE_WEIBO = "Sns_Type_Weibo";
    public static final String ALI_VALUE_SNS_TYPE_SMS = "Sns_Type_Sms";
    public static final String ALI_VALUE_SNS_TYPE_PHONE = "Sns_Type_Phone";
    public static final String ALI_VALUE_SNS_TYPE_EMAIL = "Sns_Type_Email";
    public static final String ALI_VALUE_SNS_TYPE_CODE = "Sns_Type_Code";
    public static final String ALI_VALUE_SNS_TYPE_IM = "Sns_Type_IM";
    public static final String ALI_VALUE_SET_AVATAR = "Set_Avatar";
    public static final String ALI_VALUE_SET_COVER = "Set_Cover";

    public static final String ALI_VALUE_TIME = "time";
    public static final String ALI_VALUE_TYPE = "Type";


    /*
     * Below: compile-time String constants, then String and int constants grouped by nested class. Because each is static
     * final with a literal value, javac copies the value into every class that reads it, so a changed
     * value reaches those classes only after they are recompiled.
     */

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


    /*
     * Analytics keys grouped by kind in the nested classes below: PAGE for page names, BHV for behaviour events, ITEM_ID for item
     * ids. Every field is a static final String set from a literal, so Java copies its value into each
     * class that uses it. After changing a value, recompile every user, or it keeps the old text.
     */


    /**
     * Keys are plain strings, so casing is part of the key: "AI_ThemeType" and
     * "Ai_Theme_Search_List" differ in the case of "Ai".
     */
    public static class PAGE {
        /**
         * The key is the string "BTHDMgr"; the field name does not appear in it.
         */
        public static final String PAGE_MQTT_MSG = "BTHDMgr";
        /**
         * The four suffixed mall home names are distinct keys, not aliases, so changing one leaves
         * the others untouched.
         */
        public static final String PAGE_MALL_HOME_V200520 = "Mall_Home_v200520";
        public static final String PAGE_MALL_HOME_V201010 = "Mall_Home_v201010";
        public static final String PAGE_MALL_HOME_H5 = "Mall_Home_H5";
        public static final String PAGE_MALL_HOME_V0814 = "Mall_Home_v0814";
        public static final String PAGE_ALI_VERIFY_ACCOUNT = "Account_Verify";
        // wifi配置页
        public static final String PAGE_AI_WIFI_CONFIG = "Ai_Wifi_Config";
        public static final String PAGE_AI_CONFIG_SEARCH_DEVICE = "Ai_Config_Search_Device";
        public static final String PAGE_AI_BLE_CONNECT_MGR = "Ai_Ble_Connect_Mgr";
        public static final String PAGE_INTERACTION_COMMUNITY = "Interaction_Community";
        public static final String PAGE_AI_SEARCH_LIST = "Ai_Search_List";
        public static final String PAGE_AI_ALBUM_SEARCH_LIST = "Ai_Album_Search_List";
        public static final String PAGE_AI_AUDIO_SEARCH_LIST = "Ai_Audio_Search_List";
        public static final String PAGE_AI_THEME_TYPE = "AI_ThemeType";
        public static final String PAGE_AI_THEME_SEARCH_LIST = "Ai_Theme_Search_List";
        public static final String PAGE_AI_PALY_SLEEP_STORY = "AI_Play_sleep_Story";
        public static final String PAGE_BABY_QR_CODE = "Baby_Qr_Code";
        public static final String PAGE_SCAN_QR_CODE = "Scan_Qr_Code";
        public static final String PAGE_REGISTER_LOGIN_PHONE_INPUT = "Register_Login_Phone_Input";
        public static final String PAGE_BP_VIDEO_EDIT = "BP_Video_Edit";
        public static final String PAGE_VIDEO_STREAM_PLAY = "Video_Stream_Play";
        public static final String PAGE_TIMELINE_WORKS_LIST = "Qbb_Works_List";
        public static final String PAGE_TIMELINE_YEAR_CELL = "Page_Year_Timeline_Cell";
        public static final String PAGE_TAG_DATA_LIST = "TagData_List";
        public static final String PAGE_TIMELINE_TAG_LIST = "Timeline_Tag_list";
        public static final String PAGE_FINISH_RELATIONSHIP_NEW = "Finish_RelationShip_New";
        public static final String PAGE_NEW_PARENT_MULT_BABY ="New_Parenting_MultiBaby";
        public static final String PAGE_QBB_BABY_FOLLOW="Qbb_Baby_Follow";
        public static final String PAGE_ACT_UPLOAD="Page_Activity_Upload";
        public static final String PAGE_ACT_BATCH_SETTING = "Activity_Batch_Setting";
    }

    /**
     * Several values do not follow their field names, e.g. BHV_MQTT_RECEIVE_SUCCESS holds
     * "BT_HD_MSG_SUCCESS". When tracing an event, search by the string value, not the field name.
     */
    public static class BHV {
        public static final String BHV_BBS_VE_PAUSE = "Community_VideoEdit_Pause";
        public static final String BHV_BBS_VE_RESUME = "Community_VideoEdit_Resume";
        public static final String BHV_BBS_VE_PRODUCE_SUCCESS = "Community_VideoEdit_Produce_Succeed";
        public static final String BHV_BBS_VE_PRODUCE_FAILED = "Community_VideoEdit_Produce_Failed";
        public static final String BHV_BBS_VE_SAVE_WITHOUT_VIDEO = "Community_VideoEdit_Publish_Without_Video";
        public static final String BHV_APP_RAM =  "App_Ram";

        public static final String BHV_VIEW_OVERLAY_WORKS = "View_Overlay_Works";
        public static final String BHV_VIEW_OVERLAY_VACCINE = "View_Overlay_Vaccine";
        public static final String BHV_CLICK_AVATAR= "Click_Avatar";
        // 点击分享按钮
        public static final String BHV_CLICK_SHARE = "Click_Share";
        // 点击评论按钮
        public static final String BHV_CLICK_COMMENT = "Click_Comment";
        public static final String BHV_CLICK_PRIVACY = "Click_Privacy";
        public static final String BHV_CLICK_VOLUME = "Click_Volume";
        public static final String BHV_PLAYING_AUDIO = "Playing_Audio";
        // 点击设置闹钟
        public static final String BHV_TYPE_SET_ALARM = "Set_Alarm";

        public static final String BHV_TYPE_VIEW_OVERLAY_BABYLIST = "View_Overlay_BabyList";
        public static final String BHV_TYPE_CLICK_BABYTIPS= "Click_BabyTips";
        public static final String BHV_TYPE_VIEW_BABYTIPS= "View_BabyTips";
        public static final String BHV_TYPE_CHOOSE_DEVICE_TYPE= "Choose_Device_Type";
        public static final String BHV_CONNECT_ERROR = "Connect_Error";
        public static final String BHV_IM_CLICK_SEND="im_click_send";
        public static final String BHV_IM_SEND_MQTT="im_send_mqtt";
        public static final String BHV_IM_MQTT_ACK_ARRIVED="im_mqtt_ack_arrived";
        public static final String BHV_IM_SEND_FAIL="im_send_fail";
        public static final String BHV_IM_UPLOAD_STATE="im_upload_state";
        public static final String BHV_CONTINUE="Continue";
        public static final String BHV_RELOAD_RECONNECT_DEVICE="Reload_Reconnect_Device";

        /**
         * This value uses the "BT_HD_MQTT_" prefix, while the message events further down use
         * "BT_HD_MSG_". A filter on one prefix misses the other.
         */
        public static final String BHV_HD_MQTT_SUCCESS = "BT_HD_MQTT_SUCCESS";
        public static final String BHV_WIFI_NOT_OPEN = "Wifi_Not_Open";

        public static final String BHV_START_CONFIG_SSID = "Start_Config_SSID";
        public static final String BHV_TYPE_SEARCH_DEVICE_FINISH = "Search_Device_Finish";
        public static final String BHV_TYPE_CONNECT_FAIL = "Connect_Fail";
        public static final String BHV_TYPE_CONNECT_NET_FAIL = "Connect_Net_Fail";
        public static final String BHV_TYPE_CONNECT_NET_SUCCESS = "Connect_Net_Success";
        public static final String BHV_ADD_NEW_WIFI="Add_New_Wifi";
        public static final String BHV_MQTT_RECEIVE_SUCCESS="BT_HD_MSG_SUCCESS";
        public static final String BHV_MQTT_SEND_TIMEOUT="BT_HD_MSG_TIMEOUT";
        public static final String BHV_TYPE_Qbb_Third_AD_Report="Qbb_Third_AD_Report";
        public static final String BHV_ADD_WORKS="Add_Works";
        public static final String BHV_TYPE_HD_VIEW="HD_View";
        public static final String BHV_HD_HOME_NO_DAILY_LISTEN="Home_No_Daily_Listen";
        public static final String BHV_HD_SUBTHEME_NO_ALBUM="SubTheme_No_Album";
        public static final String BHV_TYPE_ADD_VIDEO="Add_Video";
        public static final String BHV_TYPE_TEMP_CLICK="Temp_Click";
        public static final String BHV_TYPE_TEMP_VIEW="Temp_View";
        public static final String BHV_PARENT_TASK_VIDEO_PLAY_ERROR_AUC="Parent_Task_Video_Play_Error_Auc";
        public static final String BHV_QR_SCAN_ANALY_SUCCESS = "Bhv_QRScan_Analyze_Success";
        public static final String BHV_QR_SCAN_ANALY_FAIL = "Bhv_QRScan_Analyze_Failed";

        /**
         * These three share the "BT_HD_MSG_" prefix with BHV_MQTT_RECEIVE_SUCCESS and
         * BHV_MQTT_SEND_TIMEOUT above.
         */
        public static final String BHV_MQTT_SEND_IM_NOT_CONNECT = "BT_HD_MSG_SEND_NOT_CONNECT";
        public static final String BHV_MQTT_SEND_SUCCESS = "BT_HD_MSG_SEND";
        public static final String BHV_MQTT_MSG_RETRY = "BT_HD_MSG_RETRY";

        public static final String BHV_VE_WATER_MARK = "Bhv_VE_WaterMark";

        public static final String BHV_TYPE_RETURN ="Return";
        public static final String BHV_TYPE_SEND ="Send";

        public static final String BHV_START_SCAN_RESULT_NULL ="Scan_Device_Result_Null";
        
        /**
         * Unlike most values here, this one is all upper case.
         */
        public static final String BHV_TYPE_IMAGE_PICK_TO_LARGE ="PICK_IMAGE_TO_LARGE";
        public static final String BHV_TYPE_PGNT_TO_COMMUNITY ="Go_BBS_From_Pregnant";
        public static final String BHV_BLE_READ_RESULT = "Ble_Read_Result";
        public static final String BHV_BLE_READ_TIMEOUT = "Ai_Ble_Read_Timeout";
        public static final String BHV_BLE_WRITE_RESULT = "Ble_Write_Result";
        public static final String BHV_READ_VERSION_RESULT = "Read_Version_Result";
        public static final String BHV_BLE_WRITE_FAILED = "Ble_Write_Failed";
        public static final String BHV_BLE_READ_FAILED = "Ble_Read_Failed";

        public static final String BHV_BLE_CONNECT_FAILURE = "Ble_Connect_Failure";

        public static final String BHV_TYPE_START_WRITE = "Ble_Start_Write";
        public static final String BHV_TYPE_BLE_CONNECT_SUCCESS = "Ble_Connect_Success";
        public static final String BHV_TYPE_START_READ = "Ble_Start_Read";
        public static final String BHV_EMPTY_BLE_REWRITE_WIFI_LIST = "Empty_Ble_ReWrite_Wifi_List";

        /**
         * "Old_FD_Scan_End" and "Old_FD_Scan_End1", and "Old_FD_Pre_Launch" with no suffix and
         * with 1 to 4, are all distinct strings. A numeric suffix makes a separate key, not a
         * variant of the same one.
         */
        public static final String BHV_FD_SCAN_END = "Old_FD_Scan_End";
        public static final String BHV_FD_PRELOAD_LAUNCH_ALL = "Old_FD_Pre_Launch_All";

        public static final String BHV_FD_PRELOAD_LAUNCH = "Old_FD_Pre_Launch";
        public static final String BHV_FD_SCAN_END1 = "Old_FD_Scan_End1";
        public static final String BHV_FD_PRELOAD_LAUNCH1 = "Old_FD_Pre_Launch1";

        public static final String BHV_FD_PRELOAD_LAUNCH2= "Old_FD_Pre_Launch2";
        public static final String BHV_FD_PRELOAD_LAUNCH3= "Old_FD_Pre_Launch3";
        public static final String BHV_FD_PRELOAD_LAUNCH4= "Old_FD_Pre_Launch4";

        public static final String BHV_FD_OLD_TIP_GET= "Old_FD_Tip_Get";
        /**
         * The value reads "SHOW_OLD_FD_TIP", so a filter on the "Old_FD_" prefix used by its
         * neighbours does not catch it.
         */
        public static final String BHV_FD_OLD_TIP_SHOW= "SHOW_OLD_FD_TIP";
        public static final String BHV_RESEND_WIRTE_CONFIG_NET= "Resend_Write_Config_Net";
        public static final String BHV_BACK_MONITOR= "Back_Monitor";
        public static final String BHV_GESTURE_UNLOCK= "gesture_unlock";
        public static final String BHV_SETTING_CONFIG_MODE= "Setting_Config_Mode";
        public static final String BHV_ACTIVITYTIP_NOT_SHOW = "ActivityTip_Not_Show";
        public static final String BHV_ACT_UPLOAD_DURATION = "Activity_Upload_Duration";

        public static final String BHV_TYPE_RESETTING_CONFIG_MODE= "Resetting_Config_Mode";
        public static final String BHV_LOCATION_SEARCH = "location_search";
        public static final String BHV_LOCATION_CLICK = "location_click";

        public static final String PHOTO_BROWSER_PHOTO_DOWNLOAD_TIME = "PhotoBrowser_PhotoDownload_Time";
        public static final String BHV_START_WRITE_MODE_NET = "Start_Wirte_Mode_Net";
        public static final String BHV_START_WRITE_CONFIG_PWD = "Start_Write_Config_PWD";
        public static final String BHV_STOP_ACT_COUNT = "Activity_Upload_BackgroundTask_Count";
        public static final String BHV_TYPE_BLE_CHECK_FAIL = "Ble_Check_Fail";
        /**
         * These hd_ble_scan_ values are lower case, while most BLE events in this class start with
         * "Ble_". The two spellings are separate keys.
         */
        public static final String BHV_TYPE_BLE_SCAN_FAILED = "hd_ble_scan_failed";
        public static final String BHV_TYPE_BLE_SCAN_SUCCESS = "hd_ble_scan_success";
        public static final String BHV_TYPE_BLE_SCAN_NO_RESULT = "hd_ble_scan_no_result";
        public static final String BHV_TYPE_BLE_SCAN_START = "hd_ble_scan_start";
        public static final String BHV_TYPE_BLE_SCAN_HD_SUCCESS = "hd_ble_scan_hd_success";
        public static final String BHV_TYPE_AI_CONNECT_FAIL = "Ai_Connect_Net_Fail";
        public static final String BHV_TYPE_START_CONNECT_AI = "Start_Connect_Ai";
        public static final String BHV_TYPE_BLE_DISCONNECT_ACTION = "BLE_Disconnect_Action";
        public static final String BHV_TYPE_BLE_DISCONNECT = "Ble_Disconnected";
        public static final String BHV_TYPE_BLE_READ_WRITE_FAIL = "Ble_Read_Write_Fail";
        public static final String BHV_TYPE_CONFIG_FAIL = "Config_Fail";
        public static final String BHV_TYPE_BLE_FAIL = "Ble_Fail";
        public static final String BHV_TYPE_BLE_LOCATION = "Hd_Ble_Location";

        public static final String BHV_TYPE_BIND_BABY_FAIL = "Bind_Baby_Fail";
        public static final String BHV_TYPE_CONFIG_SUCCESS = "Config_Success";
        public static final String BHV_TYPE_SCAN_DEVICE_SUCCESS = "Scan_Device_Success";
        public static final String BHV_TYPE_READ_SAME_STATUS_TIMEOUT = "Read_Same_Status_Timeout";

        /**Timeline_offline**/
        public static final String BHV_TIMELINE_OFFLINE1 = "timeline_offline_1";
        /**
         * Differs from BHV_TIMELINE_OFFLINE1 only in its last digit.
         */
        public static final String BHV_TIMELINE_OFFLINE2 = "timeline_offline_2";

        public static final String BHV_BLE_SEND_ORDER = "ble_send_order";
        /**
         * The show event is "babyList_menuShow", with no underscore after "menu". A
         * "babyList_menu_" prefix therefore matches only the four click events below, not this
         * one.
         */
        public static final String BHV_BABY_LIST_MENU_SHOW= "babyList_menuShow";
        public static final String BHV_BABY_LIST_MENU_CLICK_BABY= "babyList_menu_click_babyInfo";
        public static final String BHV_BABY_LIST_MENU_CLICK_CLASS= "babyList_menu_click_litClassInfo";
        public static final String BHV_BABY_LIST_MENU_CLICK_BABY_ORDER= "babyList_menu_click_babyOrder";
        public static final String BHV_BABY_LIST_MENU_CLICK_CLASS_ORDER= "babyList_menu_click_litClassOrder";

    }

    /**
     * RETRY is the only item id defined here.
     */
    public static class ITEM_ID {
        public static final String RETRY = "Retry";
    }
}
