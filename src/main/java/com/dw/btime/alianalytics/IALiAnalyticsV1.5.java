package com.dw.btime.alianalytics;

/**
 * 阿里云统计参数
 */
public class IALiAnalyticsV1 {
    //-----------------------------------------Ali Page Params----------------------------------------------------------------------

    //-----------------------------------------AI----------------------------------------
    public static final String ALI_PAGE_SOCKET_MANAGER = "Ai_Socket_Manager";

    /**
     * Every field here is a public static final String or int set from a literal, so each is a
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
}
