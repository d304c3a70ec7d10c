package com.dw.btime.alianalytics;

/**
 * Holds only literal-initialised static final fields, so each one is a compile-time constant that
 * javac copies into every class using it. A changed value takes effect in a caller only after that
 * caller is recompiled. Renaming a constant leaves the emitted string alone, but editing a value
 * makes it a different identifier.
 */
public class IALiAnalyticsV1 {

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
}
