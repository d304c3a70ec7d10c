package com.dw.btime.alianalytics;

/**
 * Every field is a compile-time constant, so other classes get a copy of the value when they are
 * compiled. If a string here changes, callers built against the old value keep sending it until
 * they are recompiled. Renaming a field only changes source code, but changing a value changes
 * what is recorded.
 */
public class IALiAnalyticsV1 {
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
     * This is the only int in the class, and it is negative. It cannot be compared with the string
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
}
