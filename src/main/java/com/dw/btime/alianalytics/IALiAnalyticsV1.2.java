package com.dw.btime.alianalytics;

/**
 * Holds the string values that name behaviour types. Every field is a public static final String
 * set from a literal, so each is a compile-time constant that the compiler copies into every class
 * that reads it. After changing a value, rebuild all code that uses it, or the old copies keep the
 * old string. Java string equality is case-sensitive, so values that differ only in case are
 * separate keys.
 */
public class IALiAnalyticsV1 {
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
    public static final String ALI_BHV_VIDEO_PLAY_ERROR = "video_play_error";//视频播放打点上报
}
