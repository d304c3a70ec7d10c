/*
 * Declares string keys for routed operations so code can refer to them by field name instead of
 * repeating the literal. An interface with no methods can only hold constants, so every member is
 * implicitly public static final. Each value is a compile-time constant, so javac copies it into
 * every class that reads it; changing a value reaches those callers only after they are
 * recompiled. The field name and its value differ in several places, and only the value exists at
 * runtime.
 */
package com.dw.btime.data.router;

/**
 * Implementing this interface brings every key into scope unqualified; any other class writes
 * BTMethod.NAME.
 */
public interface BTMethod {



    /**
     * Both database keys carry an "on" prefix that their field names lack, so a search by value
     * must use onUpgradeDB and onCreateDB.
     */
    String UPGRADE_DB = "onUpgradeDB";
    String CREATE_DB = "onCreateDB";
    String CACHE_POST_TAG_TRIAL_REPORT = "cachePostTagTrialReport";
    String GET_USER_MSG_GROUP = "getUserMsgGroup";
    String HANDLE_CLIENT_CONFIG = "handleClientConfig";
    String INIT_EVENT_TOPIC = "initEventTopic";
    /**
     * One of the few snake_case values in a mostly camelCase set; String.equals is exact, so
     * "isBabyAllPregnant" would not equal "is_baby_all_pregnant".
     */
    String IS_BABY_ALL_PREGNANT = "is_baby_all_pregnant";
    String MQTT_IS_CONNECTED = "mqttIsConnected";
    String OPEN_POST_TAG_DETAIL = "openPostTagDetail";
    String OPEN_RECORD_DERAIL = "openRecordDerail";
    String PAGE_ATTACH = "pageAttach";
    String PAGE_DESTROY = "pageDestroy";
    String PAGE_PAUSE = "pagePause";
    String PAGE_RESULT = "pageResult";
    String PAGE_RESUME = "pageResume";
    String PAGE_STOP = "pageStop";
    /**
     * The value drops the PAGE part of the name and uses snake_case, so a key rebuilt from the
     * field name as "pageWindowFocusChanged" would not match.
     */
    String PAGE_WINDOW_FOCUS_CHANGED = "window_focus_changed";
    /**
     * The value is onPayLoaded, past tense with an "on" prefix, not "payLoad" as the name
     * suggests.
     */
    String PAY_LOAD = "onPayLoaded";
    String RELEASE = "release";
    String REFRESH_BABY_AND_LITCLASS_LIST = "refreshBabyAndLitClassList";
    String SHARE_TO_COMMUNITY = "shareToCommunity";
    /**
     * Differs from SHARE_TO_COMMUNITY only by the trailing 2; the two strings are never equal, so
     * they stay separate keys.
     */
    String SHARE_TO_COMMUNITY_2 = "shareToCommunity2";
    String SHARE_TO_IM = "shareToIM";
    String SNS_ACTIVITY_RESULT = "onSnsActivityResult";
    String START_PREGNANT_UPLOAD = "startPregnantUpload";
    String TO_CHAT_ACTIVITY = "toChatActivity";
    String TO_CONFIRM_ORDER = "toConfirmOrder";
    String UPDATE_VISIT_NUM = "updateVisitNum";


    String CHECK_ALARM = "checkAlarm";
    String SEND_HUMAN_MESSAGE = "sendHumanMessage";
    String SEND_AI_MESSAGE = "sendAIMessage";
    String SEND_AIS_MQTT_MSG = "sendAISMqttMsg";
    String QUERY_QUESTION_WITH_UPLOAD = "queryQuestionWithUpload";
    String GET_FAILED_QUESTION = "getFailedQuestion";
    String TRY_REUPLOAD_ANSWER_FROM_UPLOAD = "tryReUploadAnswerFromUpload";
    String REQUEST_EDIT_LOCAL_CARE_DATA = "requestEditLocalCareData";
    String RESET_GROWTH_TIME = "resetGrowthTime";
    String REQUEST_SPECIAL_TEMPLATE_LIST = "requestSpecialTemplateList";
    String REQUEST_USER_FOLLOW = "requestUserFollow";
    String OPEN_HD_SETTING = "openHDSetting";
    String OPEN_HD_BIND = "openHDBind";
    String OPEN_HD_ALARM_CLOCK = "openHDAlarmClock";
    String OPEN_HD_THEME_DETAIL = "openHDThemeDetail";
    String GET_ANSWER_LOCAL_STATE = "getAnswerLocalState";
    String OPEN_ORDER_CONFIRM = "openOrderConfirm";
    String ADD_MONITOR_LOG = "addMonitorLog";





    String ADD_NEW_ACTIVITY = "addNewActivity";
    String DELETE_ACTIVITY = "deleteActivity";
    String UPDATE_ACTIVITY = "updateActivity";
    String POST_CARE_DATA_NOTIFICATION = "postCareDataNotification";
    String SET_MOVIE_CONTROLLER_COMMUNITY = "setMovieControllerCommunity";
    String PLAY_VIDEO_FROM_VIDEO_UTILS = "playVideoFromVideoUtils";
    String DELETE_LOCAL_ANSWER = "deleteLocalAnswer";
    String RESET_UNREAD_COUNT = "resetUnreadCount";
    String REQUEST_LIKE_ANSWER = "requestLikeAnswer";
    String UPLOAD_DELETE_CARE_DATA = "uploadDeleteCareData";
    String GET_NEED_ADD_IDEAS = "getNeedAddIdeas";
    String SAVE_IMAGE_TO_MEDIA_STORE = "saveImageToMediaStore";
    String SAVE_STICKER_DESCRIPTION = "saveStickerDescription";



    /**
     * Each of these three values adds ByDB to the matching key above, so addNewActivity and
     * addNewActivityByDB are two distinct keys.
     */
    String ADD_NEW_ACTIVITY_DB = "addNewActivityByDB";
    String DELETE_ACTIVITY_DB = "deleteActivityByDB";
    String UPDATE_ACTIVITY_DB = "updateActivityByDB";
    String CHECK_NOTIFICATION = "checkNotification";
    String START_CAMERA_ACTIVITY_MAKE_MV = "startCameraActivityForMakeMV";
    String PLAY_VIDEO_FROM_VIDEO_UTILS_ACTIVITY = "playVideoFromVideoUtilsActivity";
    String GET_COMMUNITY_MOD_FLAG_INFO = "getCommunityModFlagInfo";
    String GET_DETAIL_ACTIVITY_INTENT = "getDetailActivityIntent";
    String GET_DELETE_ACT_PROMPT = "getDeleteActPrompt";
    String CHECK_STORAGE_PERMISSION = "checkStoragePermission";
    String SHOW_STORAGE_PERMISSION_DLG = "showStoragePermissionDlg";
    String OPEN_SERVICE_CHAT = "openServiceChat";
    String SEND_WEB_PAGE_MESSAGE = "sendWebPageMessage";
    String SHOW_DIALOG_WHEN_NOTIFICATION_OFF = "showDialogWhenNotificationOff";
    String OPEN_INVITE = "openInvite";
    String OPEN_ITEM_DETAIL = "openItemDetail";
    /**
     * Snake_case value whose last word is "dialog" where the name abbreviates it to DLG.
     */
    String SHOW_UPGRADE_APP_DLG = "show_upgrade_app_dialog";
    /**
     * The value orders its words as timeline_poster_share while the name reads
     * TIMELINE_SHARE_POSTER; copy the value rather than rebuilding it from the name.
     */
    String WX_TIMELINE_SHARE_POSTER = "wx_timeline_poster_share";
    String CHECK_MALL_ALARM_NOTICE = "checkMallAlarmNotice";
    String SEND_WEB_PAGE_MESSAGE_TO_WX_TIMELINE = "sendWebPageMessageToWXTimeline";
    //小程序
    String QBB6URL_SHARE_MINI_PRO = "qbb6urlShareMiniPro";
    /**
     * The qbb6url text here is only part of a plain key string, not a URI like the constants in
     * RouterUrl.
     */
    String QBB6URL_BAO_DOU = "qbb6urlBaoDou";
    String SEND_MIN_PRO_MESSAGE = "sendMinProMessageToWX";


    /**
     * These seven keys keep the qbb6url prefix in camelCase, so each value equals the camelCase
     * form of its name.
     */
    String QBB6URL_OPEN_BBSTORY_MAIN = "qbb6urlOpenBBStoryMain";
    String QBB6URL_OPEN_BBSTORY_THEME_STORE = "qbb6urlOpenBBStoryThemeStore";
    String QBB6URL_OPEN_BABY_VACCINE = "qbb6urlOpenBabyVaccine";
    String QBB6URL_OPEN_TIMELINE_TAG = "qbb6urlOpenTimelineTag";
    String QBB6URL_OPEN_RECORD_CALENDAR = "qbb6urlOpenRecordCalendar";
    String QBB6URL_OPEN_BABY_GROWTH = "qbb6urlOpenBabyGrowth";
    String QBB6URL_OPEN_TASK_LIST_HISTORY = "qbb6urlOpenTaskListHistory";
    /**
     * Another snake_case value, unlike the camelCase keys around it.
     */
    String CHECK_SUPPORT_SENDERS = "check_support_senders";

    /**
     * The value contains "Usual", which the name leaves out.
     */
    String SAVE_SERVICE_IM_CONTACT = "saveServiceIMUsualContact";

}
