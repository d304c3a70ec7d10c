package com.dw.btime.config.utils.bturl;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.dw.ad.utils.AdMonitor;
import com.dw.ad.utils.AdUtils;
import com.dw.baby.dto.BabyData;
import com.dw.baby.mgr.BabyDataMgr;
import com.dw.baby.utils.BabyDataUtils;
import com.dw.btime.base_library.mgr.DWMessageLoopMgr;
import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.base_library.utils.DWCommonUtils;
import com.dw.btime.base_library.utils.DWUtils;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.R;
import com.dw.btime.config.helper.ConfigSp;
import com.dw.btime.config.life.OnBTUrlListener;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.config.utils.RouterGoUtils;
import com.dw.btime.data.DWBTimeSwitcher;
import com.dw.btime.engine.net.CloudCommandUtils;
import com.dw.btime.flutterbtime.FlutterModule;
import com.dw.btime.mediapicker.LargeViewParam;
import com.dw.btime.mediapicker.LargeViewParams;
import com.dw.btime.mediapicker.MediaPickerHandler;
import com.dw.btime.module.tracklog.TrackLog;
import com.dw.core.utils.DeviceInfoUtils;
import com.dw.core.utils.ToastUtils;
import com.dw.core.utils.V;
import com.dw.router.QbbRouter;
import com.dw.router.obj.RouteUrl;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class BTUrl {
    /**
     * The scheme every accepted URL must start with. parser also skips its length plus three
     * characters, so it expects "://" to follow the scheme directly.
     */
    public static final String URL_PROTOCOL = "qbb6url";
    /**
     * Mode names are matched case-sensitively against the text between "://" and the first "?";
     * startIntent and the is... predicates compare mMode with these.
     */
    public static final String URL_MODE_OPEN_WEBVIEW = "openwebview";
    public static final String URL_MODE_WEBVIEW = "webview";
    public static final String URL_MODE_APPSTORE = "appstore";
    public static final String URL_MODE_PAY = "pay";
    public static final String URL_MODE_MODULE = "module";
    public static final String URL_MODE_SHARE = "share";
    public static final String URL_MODE_INIT_SHARE = "initShare";
    public static final String URL_MODE_INIT_FONT_SIZE = "initFontResize";
    public static final String URL_MODE_BROWSE = "browse";
    public static final String URL_MODE_LOGHUBLIST = "logHubList";
    public static final String URL_MODE_CLOSEWEB = "closeweb";
    public static final String URL_MODE_CLOSEOVERLAY = "closeoverlay";
    public static final String URL_MODE_APP_MARKET = "openAppMarket";
    public static final String URL_MODE_SAVEIMG = "saveimg";
    public static final String URL_MODE_WEB_PAGE_INFO = "webPageInfo";
    /**
     * Parameter keys looked up in mParams. HashMap keys are case-sensitive, so "cbFun"
     * (URL_PARAM_CB_FUN) and "cbfun" (URL_PARAM_SHARE_CBFUN) are separate entries;
     * isIntentWithNoResult and the SKU list read only the lower-case one.
     */
    public final static String URL_PARAM_URL = "url";
    public final static String URL_PARAM_BOTTOMBAR = "bottomBar";
    public final static String URL_PARAM_SHARE_IMGURL = "imgurl";
    public final static String URL_PARAM_TITLE = "title";
    public final static String URL_PARAM_SRC = "src";
    public final static String URL_PARAM_ID = "id";
    public final static String URL_PARAM_TITLEBAR_STYLE = "titleBarStyle";
    public final static String URL_PARAM_SECRET = "secret";
    public final static String URL_PARAM_UID = "uid";
    public final static String URL_PARAM_PID = "pid";
    public final static String URL_PARAM_SHARE_WEBURL = "weburl";
    public final static String URL_PARAM_SHARE_SUMMARY = "summary";
    public final static String URL_PARAM_BID = "bid";
    public final static String URL_PARAM_DID = "did";
    public final static String URL_PARAM_MID = "mid";
    public final static String URL_PARAM_RID = "rid";
    public final static String URL_PARAM_CID = "cid";
    public final static String URL_PARAM_SID = "sid";
    public final static String URL_PARAM_AID = "aid";
    public final static String URL_PARAM_PUID = "puId";
    public final static String URL_PARAM_DELETE = "delete";
    public final static String URL_PARAM_TYPE = "type";
    public final static String URL_PARAM_MOUDLE = "module";
    public final static String URL_PARAM_SUB_MOUDLE = "sub_module";
    public final static String URL_PARAM_CODE = "code";
    public final static String URL_PARAM_MONTH = "months";
    public final static String URL_PARAM_SHOW_TIP = "showTips";
    public final static String URL_PARAM_WEB_SHOW_SUCCESS_TOAST = "webShowSucceedToast";
    public final static String URL_PARAM_SECID = "secid";
    public final static String URL_PARAM_RIGHT_PLAY = "rightPlay";
    public final static String URL_PARAM_STYLE = "style";
    public final static String URL_PARAM_SHOW_ICON = "showIcon";
    public final static String URL_PARAM_LIST_ID = "listId";
    public final static String URL_PARAM_INDEX = "index";
    public final static String URL_PARAM_ONLY_SKU_NEED_SHOW = "onlySKUNeedShow";
    public final static String URL_PARAM_PLAN_ID = "planId";
    public final static String URL_PARAM_COUNT = "count";
    public final static String URL_PARAM_CB_FUN = "cbFun";
    public final static String URL_PARAM_CAN_INVITE = "can_invite";
    public final static String URL_PARAM_DIGIT = "digit";
    public final static String URL_PARAM_ID_SECRET = "idSecret";
    public final static String URL_PARAM_BUY_TYPE = "buytype";
    public final static String URL_PARAM_PROGRESS = "progress";
    public final static String URL_PARAM_SMS_BODY = "sms_body";
    public final static String URL_PARAM_IMAGE_SOURCES = "imageSources";
    public final static String URL_PARAM_MIN_PRO_PATH = "path";
    public final static String URL_PARAM_MIN_PRO_USER_NAME = "userName";
    public final static String URL_PARAM_ALERT = "alert";
    //logInfo
    public final static String URL_PARAM_LOGLIST = "logList";
    public final static String URL_PARAM_LOGTRACKINFO = "logTrackInfo";
    public final static String URL_PARAM_FROM_TYPE = "fromType";

    public final static String URL_PARAM_NUMIID = "numIId";
    public final static String URL_PARAM_PULLREFRESH = "pullRefresh";
    public final static String URL_PARAM_ROOM_ID = "roomId";
    public final static String URL_PARAM_WX_STYLE = "wxStyle";

    public final static String URL_PARAM_SOURCE = "source";
    public final static String URL_PARAM_EXTINFO = "extInfo";
    public final static String URL_PARAM_Q_CONTENT = "qContent";
    public final static String URL_PARAM_SERVICE_TYPE = "serviceType";

    /**
     * Several share keys reuse the strings of other constants: "type" equals URL_PARAM_TYPE,
     * "module" equals URL_PARAM_MOUDLE and "extInfo" equals URL_PARAM_EXTINFO. Any rule keyed on
     * one of them, such as the decode list in parserParams, therefore applies to the others too.
     */
    public final static String URL_PARAM_SHARE_TYPE = "type";
    public final static String URL_PARAM_SHARE_CBFUN = "cbfun";
    public final static String URL_PARAM_SHARE_INNERURL = "innerurl";
    public final static String URL_PARAM_SHARE_INNERTITLE = "innertitle";
    public final static String URL_PARAM_SHARE_TEXTCONTENT = "textcontent";
    public final static String URL_PARAM_SHARE_MODUEL = "module";
    public final static String URL_PARAM_DEF_COMMUNITY = "community";
    public final static String URL_PARAM_DEF_MALL = "mall";
    public final static String URL_PARAM_DEF = "def";
    public final static String URL_PARAM_MARKET_H5_URL = "h5url";
    public final static String URL_PARAM_DP_URL = "dpurl";
    public final static String URL_PARAM_DP_H5URL = "dpH5url";
    public final static String URL_PARAM_SHARE_FROM = "shareFrom";
    public final static String URL_PARAM_SHARE_TO = "shareTo";
    public final static String URL_PARAM_SHARE_SCENE = "scene";
    public final static String URL_PARAM_SHARE_EXTINFO = "extInfo";

    //qq share
    public final static String SHARE_QQ_SCENE_QQ = "0";
    public final static String SHARE_QQ_SCENE_QZONE = "1";

    //微信 scene
    public final static String SHARE_WEIXIN_SCENE_FRIENDS = "0";
    public final static String SHARE_WEIXIN_SCENE_P2P = "1";

    //分享端
    public final static String SHARE_IM = "im";
    public final static String SHARE_COMMUNITY = "community";

    //分享类型
    public final static String SHARE_TYPE_WEBURL = "0";
    public final static String SHARE_TYPE_TEXT = "1";
    public final static String SHARE_TYPE_APP = "2";

    //qbb 命令模块定义的常量
    public final static String MODULE_VIDEO_PLAY = "video_play";
    public final static String MODULE_NEW = "news";
    public final static String MODULE_NEWS_LIST = "newsList";
    public final static String MODULE_PLAYLISTS = "playlists";
    /**
     * Main-screen tab indexes, sent as the "main_tab_index" route extra. openYuerTab uses
     * TAB_PARENT, the main_tab branch uses TAB_MSG and TAB_MORE, and openLifeTab and the life
     * branch use TAB_LIFE.
     */
    public static final int TAB_PARENT = 2;
    public static final int TAB_MSG = 3;
    public static final int TAB_MORE = 4;
    public static final int TAB_LIFE = 6;
    public final static String MODULE_RECIPE = "recipe";
    public final static String MODULE_FOOD = "food";
    public final static String MODULE_TV_INVITE = "tv_invite";
    public final static String MODULE_BABY_INVITE = "inputCode";
    public final static String MODULE_ADD_MULT_BABY = "add_mult_baby";
    public final static String MODULE_GROWTH = "growth";
    public final static String MODULE_LOG = "log";
    public final static String MODULE_ALIYUN = "Aliyun";
    public final static String MODULE_COMMON_AD = "commonAdUrl";
    public final static String MODULE_COMMON_AD_LIST = "commonAdList";
    public final static String MODULE_BAODOU = "baodou";
    public final static String MODULE_FOOD_LIST = "foodList";
    public static final String MODULE_PARENT_PRE_BABY_SET = "pre_baby_set";
    public static final String MODULE_PARENT_PREG_LIST = "preg_newsList";
    public static final String MODULE_NEW_BABY_SETTING = "pt_baby_setting";
    public static final String MODULE_PRENATAL_CARE = "prenatal_care";
    public static final String MODULE_COURSE = "course";
    public static final String MODULE_COURSE_MY = "mycourse";
    public static final String MODULE_CHAPTER = "chapter";
    public static final String MODULE_COURSE_LIST = "courseList";
    public static final String MODULE_ASSOCIATION = "association";
    public static final String MODULE_IDEA = "idea";
    public static final String MODULE_IDEA_QUESTION_LIST = "questionList";
    public static final String MODULE_IDEA_ADD_QUESTION = "addQuestion";
    public static final String MODULE_IDEA_QUESTION_DETAIL = "questiondetail";
    public static final String MODULE_IDEA_ANSWER_DETAIL = "answerdetail";
    public static final String MODULE_IDEA_COMMENT_DETAIL = "commentdetail";
    public static final String MODULE_IDEA_ANSWER_TOP = "answer_top";
    public static final String MODULE_QUESTION_HOT = "hot";
    public static final String MODULE_QUESTION_LATEST = "latest";
    public static final String MODULE_MIN_PRO = "minPro";
    public static final String MODULE_INTERACTION_TASK = "interaction_task";
    public static final String MODULE_INTERACTION_TASK_REPORT = "interaction_report";
    public static final String MODULE_INTERACTION_TASK_LIST = "interaction_task_list";
    public static final String MODULE_INTERACTION_TASK_BABY = "interaction_task_baby";
    public static final String MODULE_INTERACTION_TASK_LIB = "interaction_task_lib";
    public static final String MODULE_NOTICE_DETAIL = "notice_detail";
    public static final String MODULE_HOMEWORK_DETAIL = "homework_detail";
    public static final String MODULE_COMMUNITY_MORE_TOPIC_TAG = "more_post_tag";
    public static final String MODULE_COMMUNITY_DETAIL_POST_TAG = "detail_post_tag";
    public static final String MODULE_COPPY = "coppy";
    public static final String MODULE_WEIGHT = "weight";
    public static final String MODULE_VACCINE = "vaccine";
    public static final String MODULE_SCAN_QRCODE = "scanqrcode";
    public static final String MODULE_RELATIONSHIP_LIST = "relationshipList";
    public static final String MODULE_COMMUNITY_POST_DETAIL = "postDetail";
    public static final String MODULE_COMMUNITY_COMMENT_DETAIL = "commentDetail";
    public static final String MODULE_COMMUNITY_USER_INFO = "userDetail";
    public static final String MODULE_AD = "ad";
    public static final String MODULE_AD_NATIVE_PAGE = "nativepage";
    public static final String MODULE_DP = "dp";
    public static final String MODULE_CANCELLATION = "cancellation";
    public static final String MODULE_NEW_TOOL_LIST = "pt_toolList";
    public static final String MODULE_AUDIO = "audio";
    public static final String MODULE_MAIN_TAB = "main_tab";
    public static final String MODULE_MAIN_TAB_YUER = "yuer";
    public static final String MODULE_MAIN_TAB_LIFE = "life";
    public static final String MODULE_MAIN_TAB_MSG = "msg";
    public static final String MODULE_MAIN_TAB_MINE = "mine";
    public static final String MODULE_MAIN_TAB_QBB = "qbb";
    public static final String MODULE_EVALUATION_LIST = "evaluation_list";
    public static final String MODULE_EVALUATION_DETAIL = "evaluation_detail";
    public static final String MODULE_FEEDING = "feeding";
    public static final String MODULE_ACTION_DETAIL = "action_detail";
    public static final String MODULE_ACTION_CHOOSE = "action_choose";
    public static final String MODULE_MUTUAL_SIGN = "mutualToSign";
    public static final String MODULE_BABY_FOOD = "baby_food";
    public static final String MODULE_BBSTORY = "bbstory";
    public static final String MODULE_BBSTORY_DATA = "bbstoryData";
    public static final String MODULE_HARDWARE = "hardware";
    public static final String MODULE_COMMUNITY = "community";
    public static final String MODULE_ACTIVITY = "activity";
    public static final String MODULE_ACTIVITY_TAG = "activityTag";
    public static final String MODULE_LIT_CLASS_ACTIVITY = "litclass_activity";
    public static final String MODULE_BABY = "baby";
    public static final String MODULE_IM = "im";
    public static final String MODULE_IM_SERVICE = "service";
    public static final String MODULE_AI_SERVICE = "aiService";
    public static final String MODULE_HUMAN_SERVICE = "humanService";
    public static final String MODULE_MAMIYIN = "mamiyin";
    public static final String MODULE_PREGNANT = "pregnant";
    public static final String MODULE_BBSTORY_THEME_STORE = "bbstory_theme_store";
    public static final String MODULE_COLLECTION = "collection";
    /**
     * Used both as a module value (checked by isInvite) and as a baby sub_module value (handled by
     * openBabyInvite).
     */
    public static final String MODULE_INVITE = "invite";

    //硬件的一级模块
    public static final String MODULE_HARDWARE_SLEEP = "sleep";
    public static final String MODULE_HARDWARE_HABIT = "habit";
    public static final String MODULE_HARDWARE_NIGHT_LIGHT = "nightLight";
    public static final String MODULE_HARDWARE_BIND = "bind";
    public static final String MODULE_HARDWARE_THEME = "theme";
    public static final String MODULE_HARDWARE_BED_STORY = "bedtimeStory";
    public static final String MODULE_HARDWARE_MAKE_ORDER = "makeorder";
    public static final String MODULE_HARDWARE_ALARM_CLOCK = "alarmClock";
    public static final String MODULE_HARDWARE_PRODUCT_COMMENT = "productcomment";
    public static final String MODULE_HARDWARE_SETTING = "setting";

    //timeline
    public final static String MODULE_TIMELINE = "timeline";

    public final static String MODULE_LIB = "lib";
    public final static String MODULE_LIB_ALBUM = "album";

    //活动
    public final static String MODULE_EVENT = "event";
    public final static String MODULE_EVENT_TRIALREPORT = "trialreport";
    public final static String MODULE_EVENT_POST = "post";

    //意见反馈界面
    public final static String MODULE_FEEDBACK = "feedback";

    public final static String MODULE_PHOTO_SELECT = "photoselect";
    public final static String MODULE_VIDEO_SELECT = "videoselect";
    public final static String MODULE_IMAGE_LARGEVIEW = "imageLargeView";

    //第三方的特殊定义
    public final static String VIVO_MARKET_URL = "vivomarket://details?id=com.dw.btime";
    public final static String HUAWEI_MARKET_URL = "appmarket://details?id=com.dw.btime";
    public final static String XIAOMI_MARKET_URL = "mimarket://details?id=com.dw.btime";
    public final static String OPPO_MARKET_URL = "oppomarket://details?packagename=com.dw.btime";

    public final static String MODULE_HOME = "home";
    public final static String MODULE_TOPLIST = "toplist";
    public final static String MODULE_LIKE = "like";

    public final static String MODULE_MALL = "mall";
    public final static String MODULE_MALL_BRAND = "brand";
    public final static String MODULE_MALL_GLOBAL = "global";
    public final static String MODULE_MALL_AREA = "area";
    public final static String MODULE_MALL_DETAIL = "detail";
    public final static String MODULE_MALL_ORDER = "order";
    public final static String MODULE_MALL_UPDATE_ORDER = "updateOrder";
    public final static String MODULE_MALL_COUPON = "coupon";
    public final static String MODULE_MALL_LIKE = "like";
    public final static String MODULE_MALL_SEARCH = "search";
    public final static String MODULE_MALL_HOME_CATEGORY = "home_category";
    public final static String MODULE_MALL_CATEGORY_LIST = "category_list";
    public final static String MODULE_MALL_LIST = "modelList";
    public final static String MODULE_MALL_SALE_NEW = "sale";
    public final static String MODULE_MALL_SALE_HOT = "saleHot";
    public final static String MODULE_MALL_SALE_TOPIC = "saleTopic";
    public final static String MODULE_MALL_EXPRESS = "express";
    public final static String MODULE_MALL_SECOND_MAIN_MALL = "second_mainMall";
    public final static String MODULE_MALL_SECKILL_REMIND = "saleSeckillRemind";
    public final static String MODULE_MALL_GOODCART = "goodcart";
    public final static String MODULE_MALL_MYORDER = "myorder";
    public final static String MODULE_MALL_ADDRESS = "addressList";
    public final static String MODULE_MALL_GROUP_BUY = "groupbuy";

    public final static String URL_PARAM_MALL_OID = "oid";
    public final static String URL_PARAM_MALL_RETURN = "return";
    public final static String URL_PARAM_INVOICE_NO = "invoiceNo";
    public final static String URL_PARAM_MALL_HOMEPAGE_COUPON = "mallHomepageCoupon";
    public final static String URL_PARAM_ORDER_ID = "orderid";
    public final static String URL_PARAM_ORDER_STSTUS = "order_status";
    public static final String MODULE_PARENTING = "parenting";

    public final static String MODULE_WEB = "web";
    public final static String MODULE_USER = "user";
    public final static String MODULE_HISTORY = "history";
    public final static String URL_PARAM_TARGET = "target";
    public final static String URL_PARAM_GOODS_COUNT = "goodsCount";
    public final static String URL_PARAM_GOODS_CART = "goodscart";
    public final static String URL_PARAM_CATEGORY_ID = "categoryId";
    public final static String URL_PARAM_ALBUM_ID = "albumid";
    public final static String URL_PARAM_FOODID = "foodid";
    public final static String URL_PARAM_RECIPEID = "recipeid";
    public final static String URL_PARAM_ARTICLEID = "articleid";
    public final static String URL_PARAM_REFINISHED = "reFinished";
    public final static String URL_PARAM_QUIZ = "quiz";
    public final static String URL_PARAM_EVA_ID = "evaId";
    public final static String URL_PARAM_RANDOM = "random";
    public final static String URL_PARAM_ACTION = "action";
    public final static String URL_PARAM_ACTION_REFRESH = "refresh";
    public final static String URL_PARAM_ACTION_UPDATE = "update";
    public final static String URL_PARAM_ACTION_UPDATE_GOODS_CART_VS = "updateCartVisiablity";
    public final static String URL_PARAM_VSBLTY = "visibility";
    public final static String URL_PARAM_ALBUM_YEAR = "year";
    public final static String URL_PARAM_ALBUM_MONTH = "month";
    public final static String URL_PARAM_FROM = "from";
    public final static String URL_PARAM_SETID = "setid";

    public final static String URL_PARAM_START_ID = "startId";
    public final static String MODULE_PLAN = "plan";
    public final static String URL_PARAM_HD_REMIND_TID = "tid";
    public final static String URL_PARAM_HD_THEME_ID = "themeId";
    public final static String URL_PARAM_TV_CODE = "tvCode";
    public final static String URL_PARAM_LABEL = "Label";
    public final static String URL_PARAM_BHV_TYPE = "Bhv_Type";
    public final static String URL_PARAM_ITEM_TYPE = "item_type";
    public final static String URL_PARAM_ITEM_ID = "itemId";
    public final static String URL_PARAM_SEL_THEME_ID = "selThemeId";
    public final static String URL_PARAM_SCENES_ID = "sceneId";
    public final static String URL_PARAM_GROUP_ID = "groupId";
    public final static String URL_PARAM_TASK_ID = "taskId";
    public final static String URL_PARAM_PLAN_TIME = "planTime";
    public final static String URL_PARAM_GROUP_TYPE = "groupType";
    public final static String URL_PARAM_DIRECT_TYPE = "directType";
    public final static String URL_PARAM_START_INDEX = "startIndex";
    public final static String URL_PARAM_GID = "gid";
    public final static String URL_PARAM_TOUID = "toUid";

    public final static String URL_PARAM_ASSOCIATION = "association";
    public final static String URL_PARAM_BGO2LIST = "bGo2List";
    public final static String URL_PARAM_URL_LIST = "urlList";
    public final static String URL_PARAM_CODE_URL = "codeUrl";
    public final static String URL_PARAM_TAG_ID = "tagId";
    public final static String URL_PARAM_TAG_NAME = "tagName";
    public final static String URL_PARAM_CARD_TYPE = "cardType";

    public static final String URL_PARAM_FONTSIZE_ENABLE = "enable";

    public static final String MODULE_ADD_INFO = "addinfo";
    public static final String MODULE_COMMENT_LIST = "commentList";
    public static final String MODULE_DETAIL = "detail";
    public static final String MODULE_FM = "fm";
    public static final String MODULE_GROUP = "group";
    public static final String MODULE_GROUP_LIST = "groupList";
    public static final String MODULE_IDEA_QUESTION_COMMUNITY = "question_community";
    public static final String MODULE_IDEA_QUESTION_LIST_V1 = "question_list_v1";
    public static final String MODULE_LIKE_LIST = "likeList";
    public static final String MODULE_LOGIN = "login";
    public static final String MODULE_MATRIAL = "matrial";
    public static final String MODULE_PARENT = "parent_assist";
    public static final String MODULE_PRETERM_LABOR = "preterm_labor";
    public static final String MODULE_SEND_MSM = "send_sms";

    public final static String URL_PARAM_ACT_ID = "actId";
    public final static String URL_PARAM_BRAND_ID = "brandid";
    public final static String URL_PARAM_CAL_END = "cal_end";
    public final static String URL_PARAM_CAL_START = "cal_start";
    public final static String URL_PARAM_COMMENT_ID = "commentId";
    public final static String URL_PARAM_CUSTOM = "custom";
    public final static String URL_PARAM_DNINFO = "dnInfo";
    public final static String URL_PARAM_FOLLOW = "follow";
    public final static String URL_PARAM_HIDE_BAR = "hideBar";
    public final static String URL_PARAM_INVID = "invId";
    /**
     * Same "bid" string as URL_PARAM_BID, so both constants read the same map entry.
     */
    public final static String URL_PARAM_INVITE_PARENT_BID = "bid";
    public final static String URL_PARAM_LEVEL = "level";
    public final static String URL_PARAM_LOCATION = "location";
    public final static String URL_PARAM_PAY_TYPE = "payType";
    public final static String URL_PARAM_PREDATE = "preDate";
    public final static String URL_PARAM_QEXTEND = "qextend";
    public final static String URL_PARAM_QID = "qid";
    public final static String URL_PARAM_QRCODE = "qrCode";
    public final static String URL_PARAM_QTITLE = "qtitle";
    public final static String URL_PARAM_RIGHT_CLEAR = "clear";
    public final static String URL_PARAM_SCOPE = "scope";
    public final static String URL_PARAM_SHARE_TITLE = "title";
    /**
     * Shares "tid" with URL_PARAM_HD_REMIND_TID. The event branch, the community tag branch and
     * the hardware setting branch all read this one entry.
     */
    public final static String URL_PARAM_TID = "tid";
    public final static String URL_PARAM_TIME = "time";
    public final static String URL_PARAM_TRACKID = "trackid";
    public final static String URL_PARAM_UNFOLLOW = "unfollow";
    public final static String URL_PARAM_WEB_INFO = "webinfo";
    public final static String URL_PARAM_WEEK = "week";

    /**
     * Only a flag of exactly 1 enables pull-to-refresh; 0, 2 or any other value disables it.
     */
    public static boolean isSupportPullRefresh(int pullRefreshFlag) {
        return pullRefreshFlag == 1;
    }

    /**
     * Maps the titleBarStyle text to a title type. "1" gives 1. An empty string, another number
     * such as "2", or non-numeric text such as "x" all give 0; the NumberFormatException from "x"
     * is caught and printed.
     */
    public static int parserTitleBarStyle(String titleBarStyle) {
        int out = 0;
        if (!TextUtils.isEmpty(titleBarStyle)) {
            try {
                int style = Integer.valueOf(titleBarStyle);
                if (style == 1) {
                    out = 1;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return out;
    }

    /**
     * Always URL_PROTOCOL, because parser rejects any other prefix before building an instance.
     */
    public final String mProtocol;
    /**
     * The whole input after trim(). openTimeline writes it with ConfigSp.setQbb6Url before opening
     * the main screen with from_url, the same step jumpToTimeline performs with a URL it builds
     * itself.
     */
    public final String mQbb6Url;
    /**
     * The text between "://" and the first "?". It is null only when parsing threw, e.g. for the
     * bare string "qbb6url", where the substring call fails.
     */
    public final String mMode;
    /**
     * Parameter map. It is null when the URL has no "?", has nothing after it, or parsing threw.
     * Most predicates check for null before reading it.
     */
    public final Map<String, String> mParams;

    /**
     * Private, so parser is the only way to create an instance; all four fields are final and set
     * once here.
     */
    private BTUrl(String qbb6url,
                  String protocol,
                  String mode,
                  Map<String, String> params) {
        mProtocol = protocol;
        mQbb6Url = qbb6url;
        mMode = mode;
        mParams = params;
    }

    /**
     * Returns null for empty input, or for input that does not start with the scheme after
     * trimming. Otherwise it always returns an object, even when an exception left the mode or the
     * params unset.
     */
    public static BTUrl parser(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        url = url.trim();
        if (!url.startsWith(URL_PROTOCOL)) {
            return null;
        }
        String module = null;
        Map<String, String> params = null;
        try {
            // Skips the scheme and the three characters of "://". Input that is too short throws
            // here; the exception is caught below and leaves mode and params null.
            String noProtocol = url.substring(URL_PROTOCOL.length() + 3);
            module = parserMode(noProtocol);
            if (noProtocol.contains("?")) {
                String paramsUrl = noProtocol.substring(module.length() + 1);
                if (!TextUtils.isEmpty(paramsUrl)) {
                    params = parserParams(paramsUrl);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The object is built even after an exception, with whatever mode and params had been set
        // before it.
        return new BTUrl(url, URL_PROTOCOL, module, params);
    }

    /**
     * Splits on every "&" before any decoding, so a value must encode its own "&" as %26 to
     * survive. Each piece is cut at its first "=", so "url=a=b" gives key "url" and value "a=b".
     * Pieces without "=" are dropped.
     */
    protected static Map<String, String> parserParams(String str) {
        String[] params = str.split("&");
        if (params == null) return null;
        Map<String, String> out = new HashMap<String, String>(params.length);
        String key;
        String value;
        for (String param : params) {
            int idx = param.indexOf("=");
            if (idx >= 0) {
                key = param.substring(0, idx);
                value = param.substring(idx + 1);
                // Only these keys are URL-decoded; every other value keeps its percent escapes.
                // For example, "title=a%20b" becomes "a b", while "sid=a%20b" stays "a%20b".
                // Because "extInfo" is listed through URL_PARAM_SHARE_EXTINFO, the IM service
                // extInfo is decoded as well.
                if (key.equals(URL_PARAM_URL)
                        || key.equals(URL_PARAM_SHARE_IMGURL)
                        || key.equals(URL_PARAM_SHARE_WEBURL)
                        || key.equals(URL_PARAM_TITLE)
                        || key.equals(URL_PARAM_SHARE_SUMMARY)
                        || key.equals(URL_PARAM_SHARE_EXTINFO)
                        || key.equals(URL_PARAM_SHARE_TEXTCONTENT)
                        || key.equals(URL_PARAM_FONTSIZE_ENABLE)
                        || key.equals(URL_PARAM_BID)
                        || key.equals(URL_PARAM_COMMENT_ID)
                        || key.equals(URL_PARAM_UID)
                        || key.equals(URL_PARAM_PID)
                        || key.equals(URL_PARAM_SHARE_INNERURL)
                        || key.equals(URL_PARAM_IMAGE_SOURCES)
                        || key.equals(URL_PARAM_MIN_PRO_PATH)
                        || key.equals(URL_PARAM_MIN_PRO_USER_NAME)
                        || key.equals(URL_PARAM_SHARE_INNERTITLE)
                        || key.equals(URL_PARAM_LOGLIST)
                        || key.equals(URL_PARAM_DP_URL)
                        || key.equals(URL_PARAM_DP_H5URL)
                        || key.equals(URL_PARAM_LOCATION)
                        || key.equals(URL_PARAM_QTITLE)
                        || key.equals(URL_PARAM_TITLE)
                        || key.equals(URL_PARAM_TAG_NAME)
                        || key.equals(URL_PARAM_MONTH)
                        || key.equals(URL_PARAM_ASSOCIATION)
                        || key.equals(URL_PARAM_URL_LIST)
                        || key.equals(URL_PARAM_CODE_URL)
                ) {
                    try {
                        // URLDecoder also turns "+" into a space. A malformed escape such as "%zz"
                        // throws IllegalArgumentException, which is caught below, and the raw
                        // value is kept.
                        value = URLDecoder.decode(value, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Trimming happens after decoding, so decoded leading and trailing spaces are
                // removed as well. Keys are trimmed but never decoded. A repeated key overwrites
                // the earlier entry, e.g. "id=1&id=2" keeps "2".
                out.put(key.trim(), value.trim());
            }
        }
        return out;
    }

    /**
     * Returns the text before the first "?", or the whole string if there is none: "module?a=1"
     * gives "module" and "closeweb" gives "closeweb". It never returns null.
     */
    protected static String parserMode(String str) {
        String out;
        int len = str.length();
        int end = str.indexOf('?');
        out = str.substring(0, -1 == end ? len : end);
        return out;
    }

    /**
     * Reads "progress" as an int. A null map gives 0. A missing key also gives 0, because
     * Integer.valueOf(null) throws NumberFormatException, which is caught. Non-numeric text gives
     * 0 the same way.
     */
    public int getWebProgress() {
        if (mParams == null) {
            return 0;
        }
        int progress = 0;
        String value = mParams.get(URL_PARAM_PROGRESS);
        try {
            progress = Integer.valueOf(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return progress;
    }

    /**
     * Overload that drops the boolean result and passes the fixed request code 3840. Only the
     * news, recipe and food detail screens receive it.
     */
    public void startIntent(Context context, String openSrc,
                            String from, OnBTUrlListener listener) {
        startIntent(context, openSrc, from, listener, 3840);
    }

    /**
     * Returns false when isIntentWithNoResult rejects the URL or context is null; otherwise it
     * branches on mMode. Handled non-module modes fall through to the final true. In module mode,
     * each handled module returns true itself, and an unmatched sub_module or action drops to
     * false. requestCode reaches only the news, recipe and food detail screens.
     */
    public boolean startIntent(Context context, String openSrc,
                               String from, OnBTUrlListener listener, int requestCode) {
        if (!isIntentWithNoResult() || context == null) {
            return false;
        }
        if (URL_MODE_BROWSE.equals(mMode)) {
            // Browse opens the "url" parameter through openBrowse; an empty url opens nothing, but
            // the method still returns true.
            openBrowse(context, mParams.get(URL_PARAM_URL));
        } else if (URL_MODE_APPSTORE.equals(mMode)) {
            // App-store mode resolves a redirect and tries a download before falling back to the
            // browser; see openRedirect.
            openRedirect(context, mParams.get(URL_PARAM_URL), mParams.get(URL_PARAM_TITLE));
        } else if (URL_MODE_WEBVIEW.equals(mMode)) {
            String webUrl = mParams.get(URL_PARAM_URL);
            String titleBarStyle = mParams.get(URL_PARAM_TITLEBAR_STYLE);
            String pullRefreshFlag = mParams.get(URL_PARAM_PULLREFRESH);
            String logTrackInfo = mParams.get(URL_PARAM_LOGTRACKINFO);
            int hideBar = V.toInt(mParams.get(URL_PARAM_HIDE_BAR));
            int pullRefresh = V.toInt(pullRefreshFlag);
            // Only an Activity, or a ContextWrapper whose base context is an Activity, can open
            // the web page. Any other context leaves activity null, so nothing opens, yet the
            // method still returns true.
            Activity activity = null;
            if (context instanceof Activity) {
                activity = (Activity) context;
            } else if (context instanceof ContextWrapper) {
                Context c = ((ContextWrapper) context).getBaseContext();
                if (c instanceof Activity) {
                    activity = (Activity) c;
                }
            }
            if (activity != null) {
                openWebView(activity, webUrl, pullRefresh, 0, titleBarStyle, hideBar, logTrackInfo);
            }
        } else if (URL_MODE_OPEN_WEBVIEW.equals(mMode)) {
            // Needs a non-empty webinfo value and uses the same Activity lookup as the webview
            // branch. When titleBarStyle is absent, the default title type is 0.
            String webInfo = mParams.get(URL_PARAM_WEB_INFO);
            String titleBarStyle = mParams.get(URL_PARAM_TITLEBAR_STYLE);
            String pullRefreshFlag = mParams.get(URL_PARAM_PULLREFRESH);
            if (!TextUtils.isEmpty(webInfo)) {
                int pullRefresh = V.toInt(pullRefreshFlag);
                Activity activity = null;
                if (context instanceof Activity) {
                    activity = (Activity) context;
                } else if (context instanceof ContextWrapper) {
                    Context c = ((ContextWrapper) context).getBaseContext();
                    if (c instanceof Activity) {
                        activity = (Activity) c;
                    }
                }
                if (activity != null) {
                    openWebInfo(activity, webInfo, pullRefresh, 0, titleBarStyle);
                }
            }
        } else if (URL_MODE_LOGHUBLIST.equals(mMode)) {
            // logList is a JSON array of qbb6url strings. Each element is parsed and started in
            // turn with a null listener and the default request code 3840; elements that parser
            // rejects are skipped. An element that is itself a logHubList URL is handled by the
            // same code recursively.
            String logList = mParams.get(URL_PARAM_LOGLIST);
            if (!TextUtils.isEmpty(logList)) {
                try {
                    Gson gson = GsonUtil.createGson();
                    Type urlType = new TypeToken<List<String>>() {
                    }.getType();
                    // A malformed array, or an exception thrown while starting one element, ends
                    // the loop. Elements already started stay started and the rest are skipped.
                    List<String> logUrls = gson.fromJson(logList, urlType);
                    if (logUrls != null && !logUrls.isEmpty()) {
                        int count = logUrls.size();
                        BTUrl entily;
                        for (int i = 0; i < count; i++) {
                            entily = BTUrl.parser(logUrls.get(i));
                            if (entily != null) {
                                entily.startIntent(context, null, from, null);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (URL_MODE_APP_MARKET.equals(mMode)) {
            // The market URL comes from "path" and the web fallback from "h5url"; both may be
            // missing.
            String url = mParams.get(URL_PARAM_MARKET_H5_URL);
            String path = mParams.get(URL_PARAM_MIN_PRO_PATH);
            openAppMarket(context, path, url);
        } else if (URL_MODE_MODULE.equals(mMode)) {
            // The "module" parameter picks the branch, and in most branches "sub_module" picks the
            // screen. Missing parameters usually reach the helper as null instead of stopping
            // here.
            String module = mParams.get(URL_PARAM_MOUDLE);
            String subModule;
            if (MODULE_IMAGE_LARGEVIEW.equals(module)) {
                // "index" becomes the starting position. openPhotoGallery opens nothing for a
                // negative position or an empty imageSources value, but this branch still returns
                // true.
                String imageSources = mParams.get(URL_PARAM_IMAGE_SOURCES);
                String index = mParams.get(URL_PARAM_INDEX);
                int pos = V.toInt(index);
                openPhotoGallery(context, pos, imageSources);
                return true;
            } else if (MODULE_MAMIYIN.equals(module)) {
                openMamiyinList(context);
                return true;
            } else if (MODULE_NEW.equals(module)) {
                // Always returns true. openNewsDetail opens the article detail when articleid and
                // secret are both set, and the news list otherwise.
                String articleId = mParams.get(URL_PARAM_ARTICLEID);
                String secret = mParams.get(URL_PARAM_SECRET);
                String pullRefreshFlag = mParams.get(URL_PARAM_PULLREFRESH);
                String src = mParams.get(URL_PARAM_SRC);
                String title = mParams.get(URL_PARAM_TITLE);
                String bid = mParams.get(URL_PARAM_BID);
                String dnInfo = mParams.get(URL_PARAM_DNINFO);
                openNewsDetail(context, title, articleId, secret, pullRefreshFlag, src,
                        requestCode, bid, dnInfo);
                return true;
            } else if (MODULE_EVENT.equals(module)) {
                // Without sub_module the topic's post list opens, or the topic list if an id or
                // the secret is missing. An unknown sub_module opens nothing but still returns
                // true.
                subModule = mParams.get(URL_PARAM_SUB_MOUDLE);
                if (TextUtils.isEmpty(subModule)) {
                    String topicId = mParams.get(URL_PARAM_TID);
                    String secret = mParams.get(URL_PARAM_SECRET);
                    openEventPostList(context, topicId, secret);
                    return true;
                }
                if (MODULE_EVENT_TRIALREPORT.equals(subModule)) {
                    String topicId = mParams.get(URL_PARAM_TID);
                    String secret = mParams.get(URL_PARAM_SECRET);
                    openTrialReport(context, topicId, secret);
                } else if (MODULE_EVENT_POST.equals(subModule)) {
                    String postId = mParams.get(URL_PARAM_PID);
                    String secret = mParams.get(URL_PARAM_SECRET);
                    openEventPostDetail(context, postId, secret);
                }
                return true;
            } else if (MODULE_FEEDBACK.equals(module)) {
                openFeedback(context);
                return true;
            } else if (MODULE_MALL.equals(module)) {
                // With a non-empty sub_module, each known mall screen opens, and an unknown one
                // opens nothing but still returns true. Without sub_module the life tab opens with
                // life_tab_type 0, the same value the main_tab life branch sends for def=mall.
                subModule = mParams.get(URL_PARAM_SUB_MOUDLE);
                if (!TextUtils.isEmpty(subModule)) {
                    if (MODULE_MALL_BRAND.equals(subModule)) {
                        String brandId = mParams.get(URL_PARAM_BRAND_ID);
                        String title = mParams.get(URL_PARAM_TITLE);
                        String logTrackInfo = mParams.get(URL_PARAM_LOGTRACKINFO);
                        // The brand screen opens only when brandid is present; otherwise nothing
                        // opens, but the branch still returns true.
                        if (!TextUtils.isEmpty(brandId)) {
                            openItemGroup(context, null, null, brandId, title, logTrackInfo);
                        }
                        return true;
                    } else if (MODULE_MALL_GLOBAL.equals(subModule)) {
                        // global, sale, saleHot and saleTopic all open the same main mall page
                        // (mall_page_index 0).
                        openMainMall(context);
                        return true;
                    } else if (MODULE_MALL_COUPON.equals(subModule)) {
                        String title = mParams.get(URL_PARAM_TITLE);
                        openCoupon(context, title);
                        return true;
                    } else if (MODULE_MALL_LIKE.equals(subModule)) {
                        String title = mParams.get(URL_PARAM_TITLE);
                        openFavorite(context, title);
                        return true;
                    } else if (MODULE_MALL_SECKILL_REMIND.equals(subModule)) {
                        openSeckillRemind(context);
                        return true;
                    } else if (MODULE_MALL_AREA.equals(subModule)) {
                        String title = mParams.get(URL_PARAM_TITLE);
                        String setId = mParams.get(URL_PARAM_SETID);
                        String numIId = mParams.get(URL_PARAM_NUMIID);
                        String logTrackInfo = mParams.get(URL_PARAM_LOGTRACKINFO);
                        openItemGroup(context, setId, numIId, null, title, logTrackInfo);
                        return true;
                    } else if (MODULE_MALL_DETAIL.equals(subModule)) {
                        String numIId = mParams.get(URL_PARAM_NUMIID);
                        String buyType = mParams.get(URL_PARAM_BUY_TYPE);
                        String style = mParams.get(URL_PARAM_STYLE);
                        String custom = mParams.get(URL_PARAM_CUSTOM);
                        openItemDetail(context, numIId, custom, buyType, style);
                        return true;
                    } else if (MODULE_MALL_ORDER.equals(subModule)) {
                        String orderId = mParams.get(URL_PARAM_ORDER_ID);
                        openOrderDetail(context, orderId);
                        return true;
                    } else if (MODULE_MALL_GOODCART.equals(subModule)) {
                        String title = mParams.get(URL_PARAM_TITLE);
                        String clearCount = mParams.get(URL_PARAM_RIGHT_CLEAR);
                        openShoppingCart(context, title, clearCount, from);
                        return true;
                    } else if (MODULE_MALL_MYORDER.equals(subModule)) {
                        String title = mParams.get(URL_PARAM_TITLE);
                        String orderStatus = mParams.get(URL_PARAM_ORDER_STSTUS);
                        openOrderList(context, title, orderStatus);
                        return true;
                    } else if (MODULE_MALL_GROUP_BUY.equals(subModule)) {
                        String numIId = mParams.get(URL_PARAM_NUMIID);
                        openDetailActivity(context, numIId);
                        return true;
                    } else if (MODULE_MAMIYIN.equals(subModule)) {
                        openMamiyinList(context);
                        return true;
                    } else if (MODULE_MALL_SALE_NEW.equals(subModule)) {
                        openMainMall(context);
                        return true;
                    } else if (MODULE_MALL_SALE_HOT.equals(subModule)) {
                        openMainMall(context);
                        return true;
                    } else if (MODULE_MALL_SALE_TOPIC.equals(subModule)) {
                        openMainMall(context);
                        return true;
                    } else if (MODULE_MALL_EXPRESS.equals(subModule)) {
                        String orderId = mParams.get(URL_PARAM_MALL_OID);
                        String invoiceNo = mParams.get(URL_PARAM_INVOICE_NO);
                        openExpressDetail(context, orderId, invoiceNo);
                        return true;
                    } else if (MODULE_MALL_SEARCH.equals(subModule)) {
                        String title = mParams.get(URL_PARAM_TITLE);
                        String type = mParams.get(URL_PARAM_TYPE);
                        openMallSearch(context, title, type);
                        return true;
                    } else if (MODULE_MALL_SECOND_MAIN_MALL.equals(subModule)) {
                        openMallHome(context, from);
                        return true;
                    } else if (MODULE_MALL_HOME_CATEGORY.equals(subModule)) {
                        String cid = mParams.get(URL_PARAM_CID);
                        String title = mParams.get(URL_PARAM_TITLE);
                        openMallHomeCategory(context, cid, title);
                        return true;
                    } else if (MODULE_MALL_CATEGORY_LIST.equals(subModule)) {
                        String cid = mParams.get(URL_PARAM_CID);
                        String categoryId = mParams.get(URL_PARAM_CATEGORY_ID);
                        String title = mParams.get(URL_PARAM_TITLE);
                        openMallCategoryList(context, cid, categoryId, title);
                        return true;
                    } else if (MODULE_MALL_LIST.equals(subModule)) {
                        // SKU list. This is the one module URL with a cbfun parameter that passes
                        // isIntentWithNoResult, because isSku is checked first; the "cbfun" value
                        // is passed on to the SKU screen.
                        String numIId = mParams.get(URL_PARAM_NUMIID);
                        String secret = mParams.get(URL_PARAM_SECRET);
                        String onlySKUNeedShow = mParams.get(URL_PARAM_ONLY_SKU_NEED_SHOW);
                        String webShowSucceedToast = mParams.get(URL_PARAM_WEB_SHOW_SUCCESS_TOAST);
                        String cbFun = mParams.get(URL_PARAM_SHARE_CBFUN);
                        openSkuList(context, numIId, secret, cbFun, onlySKUNeedShow, webShowSucceedToast);
                    }
                    return true;
                } else {
                    openLifeTab(context);
                    return true;
                }
            } else if (MODULE_RECIPE.equals(module)) {
                // Any sub_module not listed below, including a missing one, opens a single recipe
                // detail from recipeid and passes the request code.
                subModule = mParams.get(URL_PARAM_SUB_MOUDLE);
                if (MODULE_GROUP.equals(subModule)) {
                    String gid = mParams.get(URL_PARAM_GID);
                    String secret = mParams.get(URL_PARAM_SECRET);
                    String title = mParams.get(URL_PARAM_TITLE);
                    String src = mParams.get(URL_PARAM_SRC);
                    openRecipeList(context, gid, secret, title, src);
                    return true;
                } else if (MODULE_MATRIAL.equals(subModule)) {
                    String mid = mParams.get(URL_PARAM_MID);
                    String secret = mParams.get(URL_PARAM_SECRET);
                    String title = mParams.get(URL_PARAM_TITLE);
                    String src = mParams.get(URL_PARAM_SRC);
                    openRecipeMaterial(context, title, mid, secret, src);
                    return true;
                } else if (MODULE_PLAN.equals(subModule)) {
                    String planId = mParams.get(URL_PARAM_PID);
                    String secret = mParams.get(URL_PARAM_SECRET);
                    String title = mParams.get(URL_PARAM_TITLE);
                    String src = mParams.get(URL_PARAM_SRC);
                    openRecipePlan(context, title, planId, secret, src);
                    return true;
                } else if (MODULE_GROUP_LIST.equals(subModule)) {
                    String gid = mParams.get(URL_PARAM_GID);
                    openRecipeGroupList(context, gid);
                    return true;
                } else if (MODULE_LIKE.equals(subModule)) {
                    String type = mParams.get(URL_PARAM_TYPE);
                    openRecipeFav(context, type);
                    return true;
                } else if (MODULE_BABY_FOOD.equals(subModule)) {
                    String bid = mParams.get(URL_PARAM_BID);
                    String cid = mParams.get(URL_PARAM_CID);
                    openBabyFoodCalendar(context, bid, cid);
                    return true;
                } else {
                    String recipeId = mParams.get(URL_PARAM_RECIPEID);
                    String secret = mParams.get(URL_PARAM_SECRET);
                    String pullRefreshFlag = mParams.get(URL_PARAM_PULLREFRESH);
                    String src = mParams.get(URL_PARAM_SRC);
                    String title = mParams.get(URL_PARAM_TITLE);
                    openRecipeDetail(context, title, recipeId, secret, pullRefreshFlag, src,
                            requestCode);
                    return true;
                }
            } else if (MODULE_FOOD_LIST.equals(module)) {
                try {
                    // The food category list opens as a Flutter page when ConfigSp.isFlutterOpen()
                    // is set, and as a native route otherwise; failures are printed and the branch
                    // returns true.
                    if (ConfigSp.isFlutterOpen()) {
                        Intent intent = FlutterModule.getInstance()
                                .buildFlutterActivityIntent(context, "flutter://parent/food_categories");
                        startActivity(context, intent);
                    } else {
                        QbbRouter.with(context)
                                .build(new RouteUrl.Builder("qbb6url://parent/food/list").build())
                                .go();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            } else if (MODULE_FOOD.equals(module)) {
                String foodId = mParams.get(URL_PARAM_FOODID);
                String secret = mParams.get(URL_PARAM_SECRET);
                String pullRefreshFlag = mParams.get(URL_PARAM_PULLREFRESH);
                String src = mParams.get(URL_PARAM_SRC);
                String title = mParams.get(URL_PARAM_TITLE);
                openFoodDetail(context, title, foodId, secret, pullRefreshFlag, src, requestCode);
                return true;
            } else if (MODULE_LIB_ALBUM.equals(module)) {
                // openAlbumList opens nothing unless albumid and secret are both present, but the
                // branch returns true either way.
                String albumId = mParams.get(URL_PARAM_ALBUM_ID);
                String secret = mParams.get(URL_PARAM_SECRET);
                String source = mParams.get(URL_PARAM_SOURCE);
                String src = mParams.get(URL_PARAM_SRC);
                String bid = mParams.get(URL_PARAM_BID);
                openAlbumList(context, albumId, secret, source, src, bid);
                return true;
            } else if (MODULE_LIB.equals(module)) {
                String subMoudle = mParams.get(URL_PARAM_SUB_MOUDLE);
                if (MODULE_COMMENT_LIST.equals(subMoudle)) {
                    // The first (length - digit) characters of idSecret are kept and passed on as
                    // the item id. For idSecret "12345678" and digit "3", num is 5 and "12345" is
                    // passed. A digit at least as long as the string, or non-numeric, opens
                    // nothing, and the branch still returns true.
                    String idSecret = mParams.get(URL_PARAM_ID_SECRET);
                    String itemType = mParams.get(URL_PARAM_ITEM_TYPE);
                    String digit = mParams.get(URL_PARAM_DIGIT);
                    if (!TextUtils.isEmpty(idSecret)
                            && !TextUtils.isEmpty(digit)
                            && !TextUtils.isEmpty(itemType)) {
                        try {
                            int value = Integer.valueOf(digit);
                            int length = idSecret.length();
                            int num = length - value;
                            if (num > 0) {
                                String secret = idSecret.substring(0, num);
                                openCommonComment(context, secret, itemType);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return true;
                }
                // Any other lib sub_module opens the library home. Its source value comes from the
                // "from" parameter, not "src".
                String categoryId = mParams.get(URL_PARAM_CATEGORY_ID);
                String type = mParams.get(URL_PARAM_TYPE);
                String src = mParams.get(URL_PARAM_FROM);
                String bid = mParams.get(URL_PARAM_BID);
                openAlbum(context, categoryId, type, src, bid);
                return true;
            } else if (MODULE_COMMUNITY.equals(module)) {
                subModule = mParams.get(URL_PARAM_SUB_MOUDLE);
                // Without sub_module, the mere presence of an "action" key, even with an empty
                // value, makes this branch post a follow request to the message loop instead of
                // opening a screen.
                if (TextUtils.isEmpty(subModule)) {
                    if (mParams.containsKey(URL_PARAM_ACTION)) {
                        String uid = mParams.get(URL_PARAM_UID);
                        String action = mParams.get(URL_PARAM_ACTION);
                        long uidLong = V.toLong(uid, -1L);
                        Message msg = Message.obtain();
                        Bundle bundle = new Bundle();
                        // The uid extra is always set. key_follow is true for "follow", false for
                        // "unfollow", and missing for any other action, but the message is sent in
                        // every case.
                        bundle.putLong("uid", uidLong);
                        if (URL_PARAM_FOLLOW.equals(action)) {
                            bundle.putBoolean("key_follow", true);
                        } else if (URL_PARAM_UNFOLLOW.equals(action)) {
                            bundle.putBoolean("key_follow", false);
                        }
                        msg.setData(bundle);
                        // Posted under the name "action_request_follow_api". The receiver
                        // registered for that name does the work; nothing is opened here.
                        DWMessageLoopMgr.getMessageLooper().sendMessage("action_request_follow_api", msg);
                        return true;
                    }
                    String categoryId = mParams.get(URL_PARAM_CATEGORY_ID);
                    openCommunityMain(context, categoryId);
                    return true;
                }
                // An unknown community sub_module matches nothing below and falls through to the
                // final false.
                if (MODULE_COMMUNITY_COMMENT_DETAIL.equals(subModule)) {
                    String commentId = mParams.get(URL_PARAM_COMMENT_ID);
                    openCommunityComment(context, commentId);
                    return true;
                } else if (MODULE_COMMUNITY_POST_DETAIL.equals(subModule)) {
                    String postId = mParams.get(URL_PARAM_PID);
                    openTopicDetail(context, postId);
                    return true;
                } else if (MODULE_COMMUNITY_USER_INFO.equals(subModule)) {
                    String uid = mParams.get(URL_PARAM_UID);
                    String communityCategoryId = mParams.get(URL_PARAM_CID);
                    String type = mParams.get(URL_PARAM_TYPE);
                    openCommunityUserInfo(context, uid, communityCategoryId, type);
                    return true;
                } else if (MODULE_COMMUNITY_MORE_TOPIC_TAG.equals(subModule)) {
                    openMorePostTag(context);
                    return true;
                } else if (MODULE_COMMUNITY_DETAIL_POST_TAG.equals(subModule)) {
                    String tagId = mParams.get(URL_PARAM_TID);
                    String tagName = mParams.get(URL_PARAM_TITLE);
                    String type = mParams.get(URL_PARAM_TYPE);
                    // The tag title has already been decoded once by parserParams; it is passed
                    // through CloudCommandUtils.paramURIDecode only when non-empty.
                    if (!TextUtils.isEmpty(tagName)) {
                        tagName = CloudCommandUtils.paramURIDecode(tagName);
                    }
                    openPostTagDetail(context, tagId, tagName, type);
                    return true;
                }
            } else if (MODULE_ACTIVITY.equals(module)) {
                subModule = mParams.get(URL_PARAM_SUB_MOUDLE);
                // The activity, lit-class, pregnant, baby, growth, im, log, audio, bbstory,
                // parent_assist, preterm, parenting, idea and main_tab branches share one pattern.
                // An empty sub_module returns true with nothing opened, and an unknown one falls
                // through to false.
                if (TextUtils.isEmpty(subModule)) {
                    return true;
                } else if (MODULE_DETAIL.equals(subModule)) {
                    // The same helper serves baby activities, keyed by bid, and lit-class
                    // activities, keyed by cid; the last argument selects the route.
                    String bid = mParams.get(URL_PARAM_BID);
                    String actId = mParams.get(URL_PARAM_ACT_ID);
                    String secret = mParams.get(URL_PARAM_SECRET);
                    openActivityDetail(context, bid, actId, secret, false);
                    return true;
                } else if (MODULE_TIMELINE.equals(subModule)) {
                    // bottomBar "1" makes openTimeline store this URL and bring the main screen
                    // forward. Any other value opens the activity entry for bid.
                    String bid = mParams.get(URL_PARAM_BID);
                    String bottomBar = mParams.get(URL_PARAM_BOTTOMBAR);
                    openTimeline(context, bid, bottomBar);
                    return true;
                } else if (MODULE_ACTIVITY_TAG.equals(subModule)) {
                    String bid = mParams.get(URL_PARAM_BID);
                    String tagId = mParams.get(URL_PARAM_TAG_ID);
                    String tagName = mParams.get(URL_PARAM_TAG_NAME);
                    openTimelineTag(context, bid, tagId, tagName);
                    return true;
                }
            } else if (MODULE_LIT_CLASS_ACTIVITY.equals(module)) {
                subModule = mParams.get(URL_PARAM_SUB_MOUDLE);
                if (TextUtils.isEmpty(subModule)) {
                    return true;
                } else if (MODULE_DETAIL.equals(subModule)) {
                    String cid = mParams.get(URL_PARAM_CID);
                    String actId = mParams.get(URL_PARAM_ACT_ID);
                    String secret = mParams.get(URL_PARAM_SECRET);
                    openActivityDetail(context, cid, actId, secret, true);
                    return true;
                } else if (MODULE_NOTICE_DETAIL.equals(subModule)) {
                    String cid = mParams.get(URL_PARAM_CID);
                    String actId = mParams.get(URL_PARAM_ACT_ID);
                    String secret = mParams.get(URL_PARAM_SECRET);
                    openNoticeDetail(context, cid, actId, secret);
                    return true;
                } else if (MODULE_HOMEWORK_DETAIL.equals(subModule)) {
                    String cid = mParams.get(URL_PARAM_CID);
                    String actId = mParams.get(URL_PARAM_ACT_ID);
                    String secret = mParams.get(URL_PARAM_SECRET);
                    openHomeworkDetail(context, cid, actId, secret);
                    return true;
                }
            } else if (MODULE_PREGNANT.equals(module)) {
                subModule = mParams.get(URL_PARAM_SUB_MOUDLE);
                if (TextUtils.isEmpty(subModule)) {
                    return true;
                } else if (MODULE_COPPY.equals(subModule)) {
                    String bid = mParams.get(URL_PARAM_BID);
                    openBabyCoppy(context, bid);
                    return true;
                } else if (MODULE_WEIGHT.equals(subModule)) {
                    String bid = mParams.get(URL_PARAM_BID);
                    openWeightRecord(context, bid);
                    return true;
                }
            } else if (MODULE_BABY.equals(module)) {
                subModule = mParams.get(URL_PARAM_SUB_MOUDLE);
                if (TextUtils.isEmpty(subModule)) {
                    return true;
                } else if (MODULE_BABY_INVITE.equals(subModule)) {
                    // The invite code is passed unchanged to the accept-invite screen.
                    String code = mParams.get(URL_PARAM_CODE);
                    openBabyBack(context, code);
                    return true;
                } else if (MODULE_ADD_MULT_BABY.equals(subModule)) {
                    String canInvite = mParams.get(URL_PARAM_CAN_INVITE);
                    openSwitchBaby(context, canInvite);
                    return true;
                } else if (MODULE_GROWTH.equals(subModule)) {
                    String bid = mParams.get(URL_PARAM_BID);
                    openBabyGrowth(context, bid);
                    return true;
                } else if (MODULE_VACCINE.equals(subModule)) {
                    String bid = mParams.get(URL_PARAM_BID);
                    String itemId = mParams.get(URL_PARAM_ITEM_ID);
                    openBabyVaccine(context, bid, itemId);
                    return true;
                } else if (MODULE_SCAN_QRCODE.equals(subModule)) {
                    String qrCode = mParams.get(URL_PARAM_QRCODE);
                    openQrcodeFocus(context, qrCode);
                    return true;
                } else if (MODULE_RELATIONSHIP_LIST.equals(subModule)) {
                    String bid = mParams.get(URL_PARAM_BID);
                    openRelationshipList(context, bid);
                    return true;
                } else if (MODULE_INVITE.equals(subModule)) {
                    // openBabyInvite reads the type text: "1" invites mom, "2" invites dad, and
                    // anything else invites neither. It also checks the baby before routing.
                    String bid = mParams.get(URL_PARAM_BID);
                    String fromType = mParams.get(URL_PARAM_TYPE);
                    openBabyInvite(context, bid, fromType);
                    return true;
                }
            } else if (MODULE_GROWTH.equals(module)) {
                subModule = mParams.get(URL_PARAM_SUB_MOUDLE);
                if (TextUtils.isEmpty(subModule)) {
                    return true;
                } else if (MODULE_ADD_INFO.equals(subModule)) {
                    String bid = mParams.get(URL_PARAM_BID);
                    String bGo2List = mParams.get(URL_PARAM_BGO2LIST);
                    openGrowthAddInfo(context, bid, bGo2List);
                    return true;
                }
            } else if (MODULE_IM.equals(module)) {
                subModule = mParams.get(URL_PARAM_SUB_MOUDLE);
                if (TextUtils.isEmpty(subModule)) {
                    return true;
                } else if (MODULE_IM_SERVICE.equals(subModule)) {
                    // service opens the chat screen through the chat provider with a Context.
                    // aiService and humanService call named provider methods on the same provider
                    // without passing a Context.
                    String source = mParams.get(URL_PARAM_SOURCE);
                    String extInfo = mParams.get(URL_PARAM_EXTINFO);
                    String qContent = mParams.get(URL_PARAM_Q_CONTENT);
                    openServiceChat(context, source, extInfo, qContent);
                    return true;
                } else if (MODULE_AI_SERVICE.equals(subModule)) {
                    String qid = mParams.get(URL_PARAM_QID);
                    String qtitle = mParams.get(URL_PARAM_QTITLE);
                    String qextend = mParams.get(URL_PARAM_QEXTEND);
                    QbbRouter.with()
                            .build(URL_PROTOCOL + "://im/provider/chat")
                            .forProvider()
                            .callMethod(null, "sendAIMessage", Void.class, qid, qtitle, qextend);
                    return true;
                } else if (MODULE_HUMAN_SERVICE.equals(subModule)) {
                    String serviceType = mParams.get(URL_PARAM_SERVICE_TYPE);
                    QbbRouter.with()
                            .build(URL_PROTOCOL + "://im/provider/chat")
                            .forProvider()
                            .callMethod(null, "sendHumanMessage", Void.class, serviceType);
                    return true;
                }
            } else if (MODULE_ASSOCIATION.equals(module)) {
                // openMommyRoom needs both secret and aid; a missing value opens nothing, but the
                // branch still returns true.
                String secret = mParams.get(URL_PARAM_SECRET);
                String aid = mParams.get(URL_PARAM_AID);
                openMommyRoom(context, secret, aid);
                return true;
            } else if (MODULE_LOG.equals(module)) {
                subModule = mParams.get(URL_PARAM_SUB_MOUDLE);
                if (TextUtils.isEmpty(subModule)) {
                    return true;
                } else if (MODULE_ALIYUN.equals(subModule)) {
                    // The analytics event is logged only when "Label" is set, and an empty "from"
                    // is logged as "H5". The keys "Label" and "Bhv_Type" are case-sensitive.
                    String logTrackInfo = mParams.get(URL_PARAM_LOGTRACKINFO);
                    String bhvType = mParams.get(URL_PARAM_BHV_TYPE);
                    String label = mParams.get(URL_PARAM_LABEL);
                    if (!TextUtils.isEmpty(label)) {
                        AliAnalytics.logEventV3(label, TextUtils.isEmpty(from) ? "H5" : from, bhvType,
                                logTrackInfo, null);
                    }
                    return true;
                } else if (MODULE_COMMON_AD.equals(subModule)) {
                    // commonAdUrl reports one ad URL. commonAdList reports each element of a JSON
                    // string array; a malformed array stops silently, and the branch still returns
                    // true.
                    AdMonitor.reportUrl(context, mParams.get(URL_PARAM_URL));
                    return true;
                } else if (MODULE_COMMON_AD_LIST.equals(subModule)) {
                    String urlList = mParams.get(URL_PARAM_URL_LIST);
                    if (!TextUtils.isEmpty(urlList)) {
                        try {
                            Gson gson = GsonUtil.createGson();
                            Type urlType = new TypeToken<List<String>>() {
                            }.getType();
                            List<String> adUrls = gson.fromJson(urlList, urlType);
                            if (adUrls != null && !adUrls.isEmpty()) {
                                for (String adUrl : adUrls) {
                                    AdMonitor.reportUrl(context, adUrl);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return true;
                }
            } else if (MODULE_AUDIO.equals(module)) {
                subModule = mParams.get(URL_PARAM_SUB_MOUDLE);
                if (TextUtils.isEmpty(subModule)) {
                    return true;
                } else if (MODULE_HOME.equals(subModule)) {
                    // Opens the library home with fixed content type 5, category -1 and the
                    // module-skip flag set.
                    try {
                        QbbRouter.with(context)
                                .build(new RouteUrl.Builder("qbb6url://parent/lib/page/home")
                                        .withInt("treasury_content_type", 5)
                                        .withLong("treasury_cate_id", -1L)
                                        .withBoolean("is_module_skip", true)
                                        .build())
                                .go();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                } else if (MODULE_TOPLIST.equals(subModule)) {
                    // The top list uses the fixed tag id 1000000 and the localized top_list string
                    // as its name.
                    try {
                        QbbRouter.with(context)
                                .build(new RouteUrl.Builder("qbb6url://parent/tag/list")
                                        .withInt("treasury_content_type", 14)
                                        .withInt("treasury_tag_id", 1000000)
                                        .withString("treasury_tag_name",
                                                context.getResources().getString(R.string.top_list))
                                        .withBoolean("is_module_skip", false)
                                        .build())
                                .go();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                } else if (MODULE_LIKE.equals(subModule)) {
                    try {
                        QbbRouter.with(context)
                                .build(new RouteUrl.Builder("qbb6url://parent/fav/list")
                                        .withInt("treasury_content_type", 5)
                                        .build())
                                .go();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                } else if (MODULE_PLAYLISTS.equals(subModule)) {
                    // src must be a decimal int. A missing or non-numeric value leaves -1, which
                    // is sent as the "src" extra.
                    String src = mParams.get(URL_PARAM_SRC);
                    int srcNr = -1;
                    if (!TextUtils.isEmpty(src)) {
                        try {
                            srcNr = Integer.parseInt(src);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        QbbRouter.with(context)
                                .build(new RouteUrl.Builder("qbb6url://parent/tag/list")
                                        .withInt("treasury_content_type", 13)
                                        .withInt("treasury_tag_id", -1)
                                        .withInt("src", srcNr)
                                        .withString("treasury_tag_name", null)
                                        .withBoolean("is_module_skip", true)
                                        .build())
                                .go();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                } else if (MODULE_DETAIL.equals(subModule)) {
                    // detail and fm share openAudioDetail and differ only in the isFm flag; both
                    // read the "id" and "secret" parameters.
                    String secret = mParams.get(URL_PARAM_SECRET);
                    openAudioDetail(context, mParams.get(URL_PARAM_ID), secret, false);
                    return true;
                } else if (MODULE_FM.equals(subModule)) {
                    String secret = mParams.get(URL_PARAM_SECRET);
                    openAudioDetail(context, mParams.get(URL_PARAM_ID), secret, true);
                    return true;
                } else if (MODULE_LIKE_LIST.equals(subModule)) {
                    openFavAudioList(context, mParams.get(URL_PARAM_SOURCE));
                    return true;
                }
            } else if (MODULE_BBSTORY.equals(module)) {
                subModule = mParams.get(URL_PARAM_SUB_MOUDLE);
                if (TextUtils.isEmpty(subModule)) {
                    return true;
                } else if (MODULE_BBSTORY_DATA.equals(subModule)) {
                    String secret = mParams.get(URL_PARAM_SECRET);
                    openBBStoryMain(context, mParams.get(URL_PARAM_SID), secret);
                    return true;
                } else if (MODULE_BBSTORY_THEME_STORE.equals(subModule)) {
                    // The theme store receives bid, selThemeId and sceneId as text through the
                    // provider method.
                    openBBStoryThemeStore(context, mParams.get(URL_PARAM_BID), mParams.get(URL_PARAM_SEL_THEME_ID),
                            mParams.get(URL_PARAM_SCENES_ID));
                    return true;
                }
            } else if (MODULE_PARENT.equals(module)) {
                subModule = mParams.get(URL_PARAM_SUB_MOUDLE);
                if (TextUtils.isEmpty(subModule)) {
                    return true;
                } else if (MODULE_EVALUATION_LIST.equals(subModule)) {
                    openAssistEvaluationList(context, mParams.get(URL_PARAM_BID), mParams.get(URL_PARAM_QUIZ),
                            mParams.get(URL_PARAM_REFINISHED));
                    return true;
                } else if (MODULE_EVALUATION_DETAIL.equals(subModule)) {
                    String bid = mParams.get(URL_PARAM_BID);
                    openAssistEvaluationDetail(context, mParams.get(URL_PARAM_EVA_ID), bid,
                            mParams.get(URL_PARAM_RANDOM));
                    return true;
                }
            } else if (MODULE_PRETERM_LABOR.equals(module)) {
                subModule = mParams.get(URL_PARAM_SUB_MOUDLE);
                if (TextUtils.isEmpty(subModule)) {
                    return true;
                } else if (MODULE_EVALUATION_LIST.equals(subModule)) {
                    openPretermEvaluation(context, mParams.get(URL_PARAM_BID));
                    return true;
                }
            } else if (MODULE_PARENTING.equals(module)) {
                subModule = mParams.get(URL_PARAM_SUB_MOUDLE);
                String title = mParams.get(URL_PARAM_TITLE);
                if (TextUtils.isEmpty(subModule)) {
                    return true;
                } else if (MODULE_NEW_TOOL_LIST.equals(subModule)) {
                    String type = mParams.get(URL_PARAM_TYPE);
                    String bid = mParams.get(URL_PARAM_BID);
                    openToolsList(context, type, bid, title);
                    return true;
                } else if (MODULE_NEWS_LIST.equals(subModule)) {
                    openDailyNewsList(context, mParams.get(URL_PARAM_PUID), null);
                    return true;
                } else if (MODULE_NEW_BABY_SETTING.equals(subModule)) {
                    openBabySetting(context);
                    return true;
                } else if (MODULE_PRENATAL_CARE.equals(subModule)) {
                    String bid = mParams.get(URL_PARAM_BID);
                    openPrenatalCare(context, bid);
                    return true;
                } else if (MODULE_COURSE.equals(subModule)) {
                    String courseId = mParams.get(URL_PARAM_ID);
                    String secret = mParams.get(URL_PARAM_SECRET);
                    // Right-play for the chapter is on only when rightPlay is exactly "1".
                    boolean chapterRightPlay = TextUtils.equals(mParams.get(URL_PARAM_RIGHT_PLAY), "1");
                    openCourseDetail(context, courseId, secret, chapterRightPlay);
                    return true;
                } else if (MODULE_COURSE_MY.equals(subModule)) {
                    openMyCourse(context);
                    return true;
                } else if (MODULE_CHAPTER.equals(subModule)) {
                    String chapterId = mParams.get(URL_PARAM_ID);
                    String secret = mParams.get(URL_PARAM_SECRET);
                    openCourseChapter(context, chapterId, secret);
                    return true;
                } else if (MODULE_COURSE_LIST.equals(subModule)) {
                    String courseId = mParams.get(URL_PARAM_PUID);
                    openCourseQualityList(context, courseId);
                    return true;
                } else if (MODULE_PARENT_PREG_LIST.equals(subModule)) {
                    String bid = mParams.get(URL_PARAM_BID);
                    String week = mParams.get(URL_PARAM_WEEK);
                    // The pregnancy list needs a numeric bid, and week defaults to 0 when absent.
                    // A non-numeric bid or week throws inside the try, so nothing opens, but the
                    // branch still returns true.
                    if (!TextUtils.isEmpty(bid)) {
                        try {
                            int pregWeek = !TextUtils.isEmpty(week) ? Integer.parseInt(week) : 0;
                            openPregnantList(context, Long.parseLong(bid), pregWeek);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return true;
                } else if (MODULE_PARENT_PRE_BABY_SET.equals(subModule)) {
                    String preBid = mParams.get(URL_PARAM_BID);
                    // When a bid is present, a parse failure opens nothing. When there is none,
                    // the settings screen opens for bid 0.
                    if (!TextUtils.isEmpty(preBid)) {
                        try {
                            openPretermBabySetting(context, Long.parseLong(preBid));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return true;
                    }
                    openPretermBabySetting(context, 0L);
                    return true;
                } else if (MODULE_INTERACTION_TASK.equals(subModule)) {
                    String bid = mParams.get(URL_PARAM_BID);
                    String taskid = mParams.get(URL_PARAM_TASK_ID);
                    String planId = mParams.get(URL_PARAM_PLAN_ID);
                    String source = mParams.get(URL_PARAM_SOURCE);
                    String planTime = mParams.get(URL_PARAM_TIME);
                    String groupType = mParams.get(URL_PARAM_GROUP_TYPE);
                    // openInteractionTaskDetail opens a screen only for group types 0 and 1; other
                    // values open nothing, but the branch still returns true.
                    openInteractionTaskDetail(context,bid,taskid,planId,source,planTime,groupType);
                    return true;
                } else if(MODULE_INTERACTION_TASK_REPORT.equals(subModule)) {
                    String bid = mParams.get(URL_PARAM_BID);
                    String taskid = mParams.get(URL_PARAM_TASK_ID);
                    String directType = mParams.get(URL_PARAM_DIRECT_TYPE);
                    openInteractionTaskReport(context,bid,taskid,directType);
                    return true;
                } else if(MODULE_INTERACTION_TASK_LIST.equals(subModule)) {
                    String bid = mParams.get(URL_PARAM_BID);
                    openTaskListHistory(context,bid);
                    return true;
                } else if (MODULE_INTERACTION_TASK_BABY.equals(subModule)) {
                    // A recognised sub-module that does nothing and returns true.
                    return true;
                } else if(MODULE_INTERACTION_TASK_LIB.equals(subModule)) {
                    String bid = mParams.get(URL_PARAM_BID);
                    openInteractionTaskLib(context,bid);
                    return true;
                }
            } else if (MODULE_IDEA.equals(module)) {
                subModule = mParams.get(URL_PARAM_SUB_MOUDLE);
                if (TextUtils.isEmpty(subModule)) {
                    return true;
                } else if (MODULE_IDEA_QUESTION_DETAIL.equals(subModule)) {
                    String qid = mParams.get(URL_PARAM_QID);
                    openQuestionDetail(context, qid);
                    return true;
                } else if (MODULE_IDEA_ANSWER_DETAIL.equals(subModule)) {
                    String answerId = mParams.get(URL_PARAM_AID);
                    String qid = mParams.get(URL_PARAM_QID);
                    openAnswerDetail(context, qid, answerId);
                    return true;
                } else if (MODULE_IDEA_COMMENT_DETAIL.equals(subModule)) {
                    String commentId = mParams.get(URL_PARAM_CID);
                    openIdeaCommentDetail(context, commentId);
                    return true;
                } else if (MODULE_IDEA_QUESTION_LIST.equals(subModule)) {
                    String puId = mParams.get(URL_PARAM_PUID);
                    String scope = mParams.get(URL_PARAM_SCOPE);
                    // The question list receives scope and puId. The question_community variant
                    // below passes fromHot true and no scope.
                    openIdeaQuestionList(context, scope, puId, false);
                    return true;
                } else if (MODULE_IDEA_ADD_QUESTION.equals(subModule)) {
                    openAddQuestion(context);
                    return true;
                } else if (MODULE_IDEA_ANSWER_TOP.equals(subModule)) {
                    String qid = mParams.get(URL_PARAM_QID);
                    String aid = mParams.get(URL_PARAM_AID);
                    openAnswerTop(context, qid, aid);
                    return true;
                } else if (MODULE_IDEA_QUESTION_COMMUNITY.equals(subModule)) {
                    openIdeaQuestionList(context, null, null, true);
                    return true;
                } else if (MODULE_IDEA_QUESTION_LIST_V1.equals(subModule)) {
                    String bid = mParams.get(URL_PARAM_BID);
                    String scope = mParams.get(URL_PARAM_SCOPE);
                    openQuestionListV1(context,bid,scope);
                    return true;
                }
            } else if (MODULE_MAIN_TAB.equals(module)) {
                subModule = mParams.get(URL_PARAM_SUB_MOUDLE);
                if (TextUtils.isEmpty(subModule)) {
                    return true;
                }
                if (MODULE_MAIN_TAB_YUER.equals(subModule)) {
                    // All parenting-tab values are passed to openYuerTab as text and converted
                    // there.
                    String level = mParams.get(URL_PARAM_LEVEL);
                    String bid = mParams.get(URL_PARAM_BID);
                    String association = mParams.get(URL_PARAM_ASSOCIATION);
                    String type = mParams.get(URL_PARAM_TYPE);
                    String dnInfo = mParams.get(URL_PARAM_DNINFO);
                    String cardType = mParams.get(URL_PARAM_CARD_TYPE);
                    openYuerTab(context, level, bid, association, type, dnInfo, cardType);
                    return true;
                } else if (MODULE_MAIN_TAB_LIFE.equals(subModule)) {
                    // def picks the life sub-page. "mall" sends life_tab_type 0. "community" opens
                    // the community main screen instead and returns. Any other value, including
                    // none, sends -1.
                    String def = mParams.get(URL_PARAM_DEF);
                    int defTab = TAB_LIFE;
                    int lifeTabType = -1;
                    if (!TextUtils.isEmpty(def)) {
                        if (def.equals(URL_PARAM_DEF_MALL)) {
                            lifeTabType = 0;
                        } else if (def.equals(URL_PARAM_DEF_COMMUNITY)) {
                            String communityCategoryId = mParams.get(URL_PARAM_CATEGORY_ID);
                            try {
                                openCommunityMain(context, communityCategoryId);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return true;
                        }
                    }
                    // BROUGHT_TO_FRONT with CLEAR_TOP reuses an existing main screen and finishes
                    // the activities above it, instead of stacking a new copy.
                    try {
                        QbbRouter.with(context)
                                .build(new RouteUrl.Builder("qbb6url://app/main")
                                        .withInt("life_tab_type", lifeTabType)
                                        .withLong("life_category_id", -1)
                                        .withInt("main_tab_index", defTab)
                                        .build())
                                .withFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                .go();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                } else if (MODULE_MAIN_TAB_MSG.equals(subModule)) {
                    try {
                        QbbRouter.with(context)
                                .build(new RouteUrl.Builder("qbb6url://app/main")
                                        .withInt("main_tab_index", TAB_MSG)
                                        .build())
                                .withFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                .go();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                } else if (MODULE_MAIN_TAB_MINE.equals(subModule)) {
                    try {
                        QbbRouter.with(context)
                                .build(new RouteUrl.Builder("qbb6url://app/main")
                                        .withInt("main_tab_index", TAB_MORE)
                                        .build())
                                .withFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                .go();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                } else if (MODULE_MAIN_TAB_QBB.equals(subModule)){
                    // Unlike the other tabs, this one sends only the jump_main_tab_qbb flag and no
                    // tab index.
                    try {
                        QbbRouter.with(context)
                                .build(new RouteUrl.Builder("qbb6url://app/main")
                                        .withBoolean("jump_main_tab_qbb", true)
                                        .build())
                                .withFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                .go();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
            } else if (MODULE_SEND_MSM.equals(module)) {
                // The SMS body was not URL-decoded by parserParams, because "sms_body" is not in
                // its decode list.
                String smsBody = mParams.get(URL_PARAM_SMS_BODY);
                ConfigUtils.sendSms(context, smsBody);
                return true;
            } else if (MODULE_USER.equals(module)) {
                subModule = mParams.get(URL_PARAM_SUB_MOUDLE);
                // Only the baodou sub-module is handled; others fall through to false. The
                // provider call receives the Context plus the raw alert and webinfo values.
                if (MODULE_BAODOU.equals(subModule)) {
                    String alert = mParams.get(URL_PARAM_ALERT);
                    String webInfo = mParams.get(URL_PARAM_WEB_INFO);
                    QbbRouter.with()
                            .build(URL_PROTOCOL + "://app/provider/bt")
                            .forProvider()
                            .callMethod(null, "qbb6urlBaoDou", Void.class, context, alert, webInfo);
                    return true;
                }
            } else if (MODULE_MIN_PRO.equals(module)) {
                // userName and path, both URL-decoded by parserParams, go straight to the
                // "qbb6urlShareMiniPro" provider method, which receives no Context.
                String userName = mParams.get(URL_PARAM_MIN_PRO_USER_NAME);
                String path = mParams.get(URL_PARAM_MIN_PRO_PATH);
                QbbRouter.with()
                        .build(URL_PROTOCOL + "://app/provider/bt")
                        .forProvider()
                        .callMethod(null, "qbb6urlShareMiniPro", Void.class, userName, path);
                return true;
            } else if (MODULE_COLLECTION.equals(module)) {
                try {
                    // Opens the collection screen; router failures are printed and the branch
                    // still returns true.
                    QbbRouter.with(context)
                            .build(URL_PROTOCOL + "://app/more/collect")
                            .go();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            } else if (MODULE_DP.equals(module)) {
                // Both values were decoded by parserParams; openDpUrl tries the deep link first
                // and the web URL second.
                String dpUrl = mParams.get(URL_PARAM_DP_URL);
                String dpH5Url = mParams.get(URL_PARAM_DP_H5URL);
                openDpUrl(context, dpUrl, dpH5Url);
                return true;
            } else if (MODULE_CANCELLATION.equals(module)) {
                try {
                    QbbRouter.with(context)
                            .build(new RouteUrl.Builder("qbb6url://app/cancellation/notice")
                                    .build())
                            .go();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            } else if (MODULE_HARDWARE.equals(module)) {
                // An empty sub_module returns true with nothing done. The six names listed here
                // open screens directly. Any other name goes to openHardwareScene, whose result is
                // returned, so an unknown name such as "foo" gives false.
                String subMoudle = mParams.get(URL_PARAM_SUB_MOUDLE);
                if (!TextUtils.isEmpty(subMoudle)) {
                    if (subMoudle.equals(MODULE_HARDWARE_BED_STORY)) {
                        openSleepStory(context);
                    } else if (subMoudle.equals(MODULE_HARDWARE_THEME)) {
                        String themeId = mParams.get(URL_PARAM_HD_THEME_ID);
                        openHdThemeDetail(context, themeId);
                    } else if (subMoudle.equals(MODULE_HARDWARE_ALARM_CLOCK)) {
                        openHdAlarmClock(context);
                    } else if (subMoudle.equals(MODULE_HARDWARE_SETTING)) {
                        String tid = mParams.get(URL_PARAM_HD_REMIND_TID);
                        openHdSetting(context, tid);
                    } else if (subMoudle.equals(MODULE_HARDWARE_PRODUCT_COMMENT)) {
                        String numIId = mParams.get(URL_PARAM_NUMIID);
                        openHdProductComment(context, numIId);
                    } else if (subMoudle.equals(MODULE_HARDWARE_MAKE_ORDER)) {
                        String itemId = mParams.get(URL_PARAM_NUMIID);
                        String count = mParams.get(URL_PARAM_COUNT);
                        String mid = mParams.get(URL_PARAM_MID);
                        openOrderConfirm(context, itemId, mid, count);
                    } else {
                        return openHardwareScene(context, subMoudle);
                    }

                }
                return true;
            } else if (MODULE_WEB.equals(module)) {
                // A missing action returns true. "refresh" posts one message chosen by target, and
                // an unknown target posts nothing. "updateCartVisiablity" posts the visibility.
                // Any other action falls through to false. The "update" action never gets this
                // far, because isIntentWithNoResult rejects it.
                String action = mParams.get(URL_PARAM_ACTION);
                if (TextUtils.isEmpty(action)) {
                    return true;
                }
                if (action.equals(URL_PARAM_ACTION_REFRESH)) {
                    String target = mParams.get(URL_PARAM_TARGET);
                    if (!TextUtils.isEmpty(target)) {
                        if (target.equals(URL_PARAM_GOODS_CART)) {
                            refreshFromWeb();
                        } else if (target.equals(URL_PARAM_GOODS_COUNT)) {
                            refreshGoodsCount();
                        } else if (target.equals(URL_PARAM_MALL_HOMEPAGE_COUPON)) {
                            refreshMallHomepageCoupon();
                        }
                    }
                    return true;
                } else if (action.equals(URL_PARAM_ACTION_UPDATE_GOODS_CART_VS)) {
                    // The visibility value travels to receivers in Message.arg1 via
                    // updateGoodsCartVisibility.
                    int vsblty = V.toInt(mParams.get(URL_PARAM_VSBLTY), 1);
                    updateGoodsCartVisibility(vsblty);
                    return true;
                }
            } else if (MODULE_TIMELINE.equals(module)) {
                subModule = mParams.get(URL_PARAM_SUB_MOUDLE);
                // Only the album sub-module opens the cloud album; any other timeline sub_module
                // still returns true.
                if (MODULE_LIB_ALBUM.equals(subModule)) {
                    String bid = mParams.get(URL_PARAM_BID);
                    String year = mParams.get(URL_PARAM_ALBUM_YEAR);
                    String month = mParams.get(URL_PARAM_ALBUM_MONTH);
                    String type = mParams.get(URL_PARAM_TYPE);
                    openCloudAlbum(context, bid, type, year, month);
                }
                return true;
            } else if (MODULE_FEEDING.equals(module)) {
                subModule = mParams.get(URL_PARAM_SUB_MOUDLE);
                // Only action_choose, action_detail and history open screens; any other feeding
                // sub_module returns true with nothing done.
                if (MODULE_ACTION_CHOOSE.equals(subModule)) {
                    String bid = mParams.get(URL_PARAM_BID);
                    openRecordAdd(context, bid);
                } else if (MODULE_ACTION_DETAIL.equals(subModule)) {
                    String bid = mParams.get(URL_PARAM_BID);
                    String action = mParams.get(URL_PARAM_ACTION);
                    String rid = mParams.get(URL_PARAM_RID);
                    String delete = mParams.get(URL_PARAM_DELETE);
                    String showTip = mParams.get(URL_PARAM_SHOW_TIP);
                    openRecordDetail(context, action, bid, rid, delete, showTip);
                } else if (MODULE_HISTORY.equals(subModule)) {
                    String bid = mParams.get(URL_PARAM_BID);
                    String calStart = mParams.get(URL_PARAM_CAL_START);
                    String calEnd = mParams.get(URL_PARAM_CAL_END);
                    openRecordCalendar(context, bid, calStart, calEnd);
                }
                return true;
            } else if (MODULE_VIDEO_PLAY.equals(module)) {
                String url = mParams.get(URL_PARAM_URL);
                openVideoPlay(context, url);
                return true;
            } else if (MODULE_TV_INVITE.equals(module)) {
                subModule = mParams.get(URL_PARAM_SUB_MOUDLE);
                // Only the login sub-module opens a TV screen; fromType "1" picks the baby-select
                // screen inside openTvInvite.
                if (MODULE_LOGIN.equals(subModule)) {
                    String code = mParams.get(URL_PARAM_TV_CODE);
                    String fromType = mParams.get(URL_PARAM_FROM_TYPE);
                    openTvInvite(context, code, fromType);
                }
                return true;
            } else {
                // any other module is consumed; only the ad native page opens something
                if (MODULE_AD.equals(module)) {
                    subModule = mParams.get(URL_PARAM_SUB_MOUDLE);
                    if (MODULE_AD_NATIVE_PAGE.equals(subModule)) {
                        String pid = mParams.get(URL_PARAM_PID);
                        String secret = mParams.get(URL_PARAM_SECRET);
                        openPopularize(context, pid, secret);
                    }
                }
                return true;
            }
            // Reached when a module branch matched but none of its sub-module or action cases
            // returned, e.g. module=community&sub_module=unknown; the caller sees false.
            return false;
        } else {
            // Any mode without its own branch above returns false.
            return false;
        }
        // Handled non-module modes end here and report true, even when their branch opened nothing
        // because a parameter or an Activity was missing.
        return true;
    }

    /**
     * This and the next two methods each post an empty Message to the DWMessageLoopMgr looper
     * under a fixed name. Only receivers registered for that exact name react.
     */
    private void refreshFromWeb() {
        Message message = Message.obtain();
        DWMessageLoopMgr.getMessageLooper().sendMessage("refresh_from_web", message);
    }

    private void refreshGoodsCount() {
        Message message = Message.obtain();
        DWMessageLoopMgr.getMessageLooper().sendMessage("refresh_goods_count", message);
    }

    private void refreshMallHomepageCoupon() {
        Message message = Message.obtain();
        DWMessageLoopMgr.getMessageLooper().sendMessage("refresh_mall_homepage_coupon", message);
    }

    /**
     * The requested visibility is carried in arg1. The message name must match the receiver's
     * registration string exactly.
     */
    private void updateGoodsCartVisibility(int type) {
        Message message = Message.obtain();
        message.arg1 = type;
        DWMessageLoopMgr.getMessageLooper().sendMessage("update_goods_cart_visibality", message);
    }

    /**
     * Opens the player route with the raw url, the 4G prompt flag and the alpha-out flag; router
     * errors are printed.
     */
    private void openVideoPlay(Context context, String url) {
        try {
            RouteUrl routeUrl = new RouteUrl.Builder("qbb6url://app/video/play")
                    .withString("video_url", url)
                    .withBoolean("show_video_4g_prompt", true)
                    .withBoolean("need_alpha_out", true)
                    .build();
            QbbRouter.with(context).build(routeUrl).go();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With a non-empty bid the calendar route opens directly. With none, the same three values go
     * to the "qbb6urlOpenRecordCalendar" provider method, which also receives the Context.
     */
    private void openRecordCalendar(Context context, String bid, String calStart, String calEnd) {
        long babyId = V.tl(bid);
        long start = V.tl(calStart);
        long end = V.tl(calEnd);
        if (!TextUtils.isEmpty(bid)) {
            try {
                QbbRouter.with(context).build(new RouteUrl.Builder("qbb6url://parent/record/calendar")
                        .withLong("extra_bid", babyId)
                        .withLong("extra_start_time", start)
                        .withLong("extra_end_time", end)
                        .build()).go();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            QbbRouter.with()
                    .build(URL_PROTOCOL + "://app/provider/bt")
                    .forProvider()
                    .callMethod(null, "qbb6urlOpenRecordCalendar", Void.class,
                            context, babyId, start, end);
        }
    }

    /**
     * Delegates everything to the parent provider's "openRecordDerail" method. That name must
     * match the provider's registration exactly, and all parameters stay as text.
     */
    private void openRecordDetail(Context context, String action, String bid, String rid, String delete, String showTip) {
        QbbRouter.with()
                .build(URL_PROTOCOL + "://parent/provider")
                .forProvider()
                .callMethod(null, "openRecordDerail", Void.class,
                        context, action, bid, rid, delete, showTip);
    }

    /**
     * Opens the add-record route for the given baby; routing errors are printed.
     */
    private void openRecordAdd(Context context, String bid) {
        long babyId = V.tl(bid);
        try {
            QbbRouter.with(context).build(new RouteUrl.Builder("qbb6url://parent/record/add")
                    .withLong("bid", babyId).build()).go();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the preterm evaluation route for the given baby; routing errors are printed.
     */
    private void openPretermEvaluation(Context context, String bid) {
        long babyId = V.tl(bid);
        try {
            QbbRouter.with(context).build(new RouteUrl.Builder("qbb6url://parent/preterm/evaluation")
                    .withLong("bid", babyId).build()).go();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * bid defaults to -1 and type to 0 when missing or non-numeric. Type 1 marks the invite as for
     * mom, 2 for dad, and any other value, e.g. 0 or 7, for neither.
     */
    private void openBabyInvite(Context context, String bid, String type) {
        long babyId = -1;
        if (!TextUtils.isEmpty(bid)) {
            try {
                babyId = Long.parseLong(bid);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        int inviteType = 0;
        if (!TextUtils.isEmpty(type)) {
            try {
                inviteType = Integer.parseInt(type);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        switch (inviteType) {
            case 1:
                sendBabyInvite(context, true, false, babyId);
                break;
            case 2:
                sendBabyInvite(context, false, true, babyId);
                break;
            default:
                sendBabyInvite(context, false, false, babyId);
                break;
        }
    }

    /**
     * The checks run in order, and the first failure shows its tip and stops. The baby must exist
     * in BabyDataMgr, the user must have a relationship with it, and BabyDataUtils.getBabyRight
     * must return 1. Only then is the invite route opened.
     */
    private void sendBabyInvite(Context context,
                                boolean isMom,
                                boolean isDad,
                                long babyId) {
        // The QR-code invite switch is read before the checks, but it only decides which route to
        // use after all checks pass.
        boolean qrCode = DWBTimeSwitcher.isQRCodeInviteOpen();
        BabyData babyData = BabyDataMgr.getInstance().getBaby(babyId);
        if (babyData == null) {
            ConfigCommonUtils.showTipInfo(context,
                    R.string.err_baby_not_existed);
        } else if (!BabyDataUtils.hasRelationShip(babyId)) {
            ConfigCommonUtils.showTipInfo(context,
                    R.string.err_baby_no_releative);
        } else if (BabyDataUtils.getBabyRight(babyData) != 1) {
            ConfigCommonUtils.showTipInfo(context,
                    R.string.err_baby_no_right);
        } else {
            try {
                RouteUrl.Builder builder;
                if (qrCode) {
                    builder = new RouteUrl.Builder("qbb6url://baby/invite/send/qrcode");
                } else {
                    builder = new RouteUrl.Builder("qbb6url://baby/invite/send");
                }
                builder.withLong("bid", babyId);
                // Mom takes precedence if both flags are set; openBabyInvite never sets both.
                if (isMom) {
                    builder.withBoolean("is_invite_mom", true);
                } else if (isDad) {
                    builder.withBoolean("is_invite_dad", true);
                }
                builder.withBoolean("is_from_qbb6url", true);
                QbbRouter.with(context).build(builder.build()).go();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens the relationship list for the baby; the bid conversion is given -1L as its fallback
     * argument.
     */
    private void openRelationshipList(Context context, String bid) {
        long babyId = V.toLong(bid, -1L);
        try {
            QbbRouter.with(context).build(new RouteUrl.Builder("qbb6url://baby/relationship/list")
                    .withLong("bid", babyId).build()).go();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The Flutter calendar receives only bid in its parameter map. The native screen receives both
     * cid and bid. The Flutter switch is read from ConfigSp on every call.
     */
    private void openBabyFoodCalendar(Context context, String bid, String cid) {
        long babyId = V.toLong(bid, -1L);
        long categoryId = V.toLong(cid, -1L);
        if (ConfigSp.isFlutterBabyFoodOpen()) {
            Map<String, Object> params = new HashMap<>();
            params.put("bid", babyId);
            Intent intent = FlutterModule.getInstance()
                    .buildFlutterActivityIntent(context, "flutter://parent/supplement_food_calendar", params);
            startActivity(context, intent);
        } else {
            try {
                QbbRouter.with(context).build(new RouteUrl.Builder("qbb6url://parent/recipe/baby/food")
                        .withLong("cid", categoryId)
                        .withLong("bid", babyId).build()).go();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens the main screen on TAB_PARENT. Every value is converted to an int or long before
     * routing except association, which is passed as text.
     */
    private void openYuerTab(Context context,
                             String level,
                             String bid,
                             String association,
                             String type,
                             String dnInfo,
                             String cardType) {
        int tabLevel = V.toInt(level, -1);
        int yuerType = V.toInt(type, 0);
        long babyId = V.toLong(bid, -1L);
        long dnInfoNr = V.toLong(dnInfo, -1L);
        int cardTypeNr = V.toInt(cardType, -1);
        try {
            QbbRouter.with(context)
                    .build(new RouteUrl.Builder("qbb6url://app/main")
                            .withInt("main_tab_index",
                                    TAB_PARENT)
                            .withLong("extra_bid", babyId)
                            .withString("association_url", association)
                            .withInt("level", tabLevel)
                            .withInt("yuer_type", yuerType)
                            .withLong("dnInfo", dnInfoNr)
                            .withInt("card_type", cardTypeNr)
                            .build())
                    .withFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    .go();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * groupType 1 opens the propaganda route and also passes the group type. 0 opens the plain
     * detail route. Any other value opens nothing. The task id stays a string in both routes.
     */
    private void openInteractionTaskDetail(Context context, String bid, String taskId,
                                           String planId, String source, String planTime, String groupType) {
        long babyId = V.toLong(bid, 0L);
        long planIdNr = V.toLong(planId, 0L);
        long planTimeNr = V.toLong(planTime, 0L);
        int sourceNr = V.toInt(source);
        int groupTypeNr = V.toInt(groupType);
        try {
            if (groupTypeNr == 1) {
                QbbRouter.with(context)
                        .build(new RouteUrl.Builder("qbb6url://parent/pt/interaction_task/detail/Propaganda")
                                .withLong("extra_task_detail_bid", babyId)
                                .withString("extra_task_detail_task_id", taskId)
                                .withLong("extra_task_detail_plan_id", planIdNr)
                                .withInt("extra_task_detail_source", sourceNr)
                                .withLong("extra_task_detail_select_time", planTimeNr)
                                .withInt("extra_task_detail_group_type", groupTypeNr)
                                .build())
                        .go();
            } else if (groupTypeNr == 0) {
                QbbRouter.with(context)
                        .build(new RouteUrl.Builder("qbb6url://parent/pt/interaction_task/detail")
                                .withLong("extra_task_detail_bid", babyId)
                                .withString("extra_task_detail_task_id", taskId)
                                .withLong("extra_task_detail_plan_id", planIdNr)
                                .withInt("extra_task_detail_source", sourceNr)
                                .withLong("extra_task_detail_select_time", planTimeNr)
                                .build())
                        .go();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Opens the task report; directType is sent as extra_task_detail_direct_Type, a key with a
     * capital T.
     */
    private void openInteractionTaskReport(Context context, String bid, String taskId, String directType) {
        long babyId = V.toLong(bid);
        int sourceNr = V.toInt(directType, -1);
        try {
            QbbRouter.with(context)
                    .build(new RouteUrl.Builder("qbb6url://parent/pt/interaction_task/report")
                            .withLong("extra_task_detail_bid", babyId)
                            .withString("extra_task_detail_task_id", taskId)
                            .withInt("extra_task_detail_direct_Type", sourceNr)
                            .build())
                    .go();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the task library for the baby under the extra_bid key.
     */
    private void openInteractionTaskLib(Context context, String bid) {
        long babyId = V.tl(bid);
        try {
            QbbRouter.with(context).build(new RouteUrl.Builder("qbb6url://parent/pt/interaction_task/lib")
                    .withLong("extra_bid", babyId).build()).go();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes bid unconverted, together with the Context, to the "qbb6urlOpenTaskListHistory"
     * provider method.
     */
    private void openTaskListHistory(Context context, String bid) {
        QbbRouter.with()
                .build(URL_PROTOCOL + "://app/provider/bt")
                .forProvider()
                .callMethod(null, "qbb6urlOpenTaskListHistory", Void.class,
                       context, bid);
    }

    /**
     * Asks the package manager whether any activity handles dpUrl. If one does, it is started and
     * the same two flags as openBrowse are set. Otherwise dpH5Url opens in the in-app help page
     * with code 1020. If both fail, nothing happens. Exceptions are printed.
     */
    private void openDpUrl(Context context, String dpUrl, String dpH5Url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(dpUrl));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, 0);
            if (!list.isEmpty()) {
                startActivity(context, intent);
                ConfigSp.getInstance().setNeedShowGesture(false);
                AdUtils.setNeedAdScreenLaunch(true);
            } else if (!TextUtils.isEmpty(dpH5Url)) {
                RouterGoUtils.toHelp(context, dpH5Url, 1020);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards the Context, bid and itemId as text to the "qbb6urlOpenBabyVaccine" provider
     * method.
     */
    private void openBabyVaccine(Context context, String bid, String itemId) {
        QbbRouter.with()
                .build(URL_PROTOCOL + "://app/provider/bt")
                .forProvider()
                .callMethod(null, "qbb6urlOpenBabyVaccine", Void.class, context, bid, itemId);
    }

    /**
     * Forwards the Context and bid as text to the "qbb6urlOpenBabyGrowth" provider method.
     */
    private void openBabyGrowth(Context context, String bid) {
        QbbRouter.with()
                .build(URL_PROTOCOL + "://app/provider/bt")
                .forProvider()
                .callMethod(null, "qbb6urlOpenBabyGrowth", Void.class, context, bid);
    }

    /**
     * Passes the scanned code unchanged as extra_qrcode.
     */
    private void openQrcodeFocus(Context context, String qrCode) {
        try {
            QbbRouter.with(context).build(new RouteUrl.Builder("qbb6url://baby/qrcode/focus")
                    .withString("extra_qrcode", qrCode).build()).go();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards the tag id, the decoded name and the type text to the community provider's
     * "openPostTagDetail" method.
     */
    private void openPostTagDetail(Context context, String tagId, String tagName, String tagSrc) {
        QbbRouter
                .with()
                .build(URL_PROTOCOL + "://community/provider")
                .forProvider()
                .callMethod(null, "openPostTagDetail",
                        Void.class, context, tagId, tagName, tagSrc);
    }

    /**
     * Opens the more-post-tag route with no extras; routing errors are printed.
     */
    private void openMorePostTag(Context context) {
        try {
            QbbRouter
                    .with(context)
                    .build(new RouteUrl.Builder("qbb6url://community/more/post/tag")
                    .build())
                    .go();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the tools list with the type, baby id and title; routing errors are printed.
     */
    private void openToolsList(Context context, String type, String bid, String title) {
        int toolType = V.toInt(type);
        long babyId = V.toLong(bid);
        try {
            QbbRouter.with(context).build(new RouteUrl.Builder("qbb6url://parent/pt/tools/list")
                    .withInt("type", toolType)
                    .withLong("bid", babyId)
                    .withString("title", title).build()).go();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the baby-setting route with no extras; routing errors are printed.
     */
    private void openBabySetting(Context context) {
        try {
            QbbRouter.with(context)
                    .build(new RouteUrl.Builder("qbb6url://parent/pt/baby/setting").build())
                    .go();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens prenatal care for the baby with pgnt_from_timeline false and is_skip true.
     */
    private void openPrenatalCare(Context context, String bid) {
        long babyId = V.toLong(bid);
        try {
            QbbRouter.with(context)
                    .build(new RouteUrl.Builder("qbb6url://parent/pt/prenatal/care")
                            .withLong("bid", babyId)
                            .withBoolean("pgnt_from_timeline", false)
                            .withBoolean("is_skip", true)
                            .build())
                    .go();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the course id, secret, is_skip and the chapter right-play flag to the course detail
     * route.
     */
    private void openCourseDetail(Context context, String courseId, String secret, boolean chapterRightPlay) {
        long id = V.toLong(courseId);
        try {
            QbbRouter.with(context)
                    .build(new RouteUrl.Builder("qbb6url://parent/pt/course/detail/list")
                            .withLong("id", id)
                            .withString("secret", secret)
                            .withBoolean("is_skip", true)
                            .withBoolean("chapter_right_play",chapterRightPlay)
                            .build())
                    .go();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the chapter with course id 0 and the given chapter id. For an Activity context it then
     * overrides the transition animation; that step runs even if routing threw, because it sits
     * after the try.
     */
    private void openCourseChapter(Context context, String chapterId, String secret) {
        long id = V.toLong(chapterId);
        try {
            QbbRouter.with(context)
                    .build(new RouteUrl.Builder("qbb6url://parent/pt/course/chapter")
                            .withLong("course_Id", 0)
                            .withLong("chapter_Id", id)
                            .withBoolean("qbb_jump", true)
                            .withString("secret_chapter", secret)
                            .build())
                    .go();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (context instanceof Activity) {
            ((Activity)context).overridePendingTransition(R.anim.course_play_show, R.anim.activity_alpha_out);
        }
    }

    /**
     * The only caller passes type as null, so parent_source is built from a null value.
     */
    private void openDailyNewsList(Context context, String puId, String type) {
        long parentingPuid = V.toLong(puId);
        int parentSource = V.toInt(type);
        try {
            QbbRouter.with(context).build(new RouteUrl.Builder("qbb6url://parent/pt/daily/news/list")
                    .withLong("parenting_puid", parentingPuid)
                    .withInt("parent_source", parentSource)
                    .build())
                    .go();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The course id is sent under parenting_puid, the same key the daily news list uses.
     */
    private void openCourseQualityList(Context context, String courseId) {
        long parentingPuid = V.toLong(courseId);
        try {
            QbbRouter.with(context).build(new RouteUrl.Builder("qbb6url://parent/pt/course/quality/list")
                    .withLong("parenting_puid", parentingPuid)
                    .withBoolean("is_skip", true)
                    .build())
                    .go();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openMyCourse(Context context) {
        try {
            QbbRouter.with(context).build(new RouteUrl.Builder("qbb6url://parent/pt/course/my")
                    .build())
                    .go();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * quiz and reFinished count as true only for "true" in any letter case (Boolean.parseBoolean);
     * other text gives false. The list type is fixed at 1.
     */
    private void openAssistEvaluationList(Context context, String bid, String quiz, String reFinished) {
        long babyId = V.tl(bid, 0L);
        boolean hasQuiz = false;
        if (!TextUtils.isEmpty(quiz)) {
            try {
                hasQuiz = Boolean.parseBoolean(quiz);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        boolean refinished = false;
        if (!TextUtils.isEmpty(reFinished)) {
            try {
                refinished = Boolean.parseBoolean(reFinished);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            QbbRouter.with(context).build(new RouteUrl.Builder("qbb6url://parent/assist/evaluation/list")
                    .withLong("bid", babyId)
                    .withInt("type", 1)
                    .withBoolean("quiz", hasQuiz)
                    .withBoolean("reFinished", refinished)
                    .build())
                    .go();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the evaluation detail route with bid and fixed type 2.
     */
    private void openAssistEvaluationDetail(Context context, String evaId, String bid, String random) {
        long babyId = V.toLong(bid);
        try {
            QbbRouter.with(context).build(new RouteUrl.Builder("qbb6url://parent/assist/evaluation/detail")
                    .withLong("bid", babyId)
                    .withInt("type", 2)
                    .build())
                    .go();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The router extra is derived from the inputs. fromHot gives router 1 with key_is_from_hot
     * true. scope "hot" gives router 1 with hot false. scope "latest" gives router 2 without the
     * hot key. Any other or empty scope gives router 1 with hot false. The values are written into
     * the map returned by getParams before routing.
     */
    private void openIdeaQuestionList(Context context, String scope, String scopePuid, boolean fromHot) {
        int scopePuId = V.toInt(scopePuid, -1);
        RouteUrl url = new RouteUrl.Builder("qbb6url://parent/idea/question/list")
                .withInt("key_puid", scopePuId)
                .build();
        Map<String, Object> params = url.getParams();
        if (params == null) {
            params = new HashMap<>();
        }
        if (fromHot) {
            params.put("router", 1);
            params.put("key_is_from_hot", true);
        } else if (!TextUtils.isEmpty(scope)) {
            if (scope.equals(MODULE_QUESTION_HOT)) {
                params.put("router", 1);
                params.put("key_is_from_hot", false);
            } else if (scope.equals(MODULE_QUESTION_LATEST)) {
                params.put("router", 2);
            } else {
                params.put("router", 1);
                params.put("key_is_from_hot", false);
            }
        } else {
            params.put("router", 1);
            params.put("key_is_from_hot", false);
        }
        try {
            QbbRouter.with(context).build(url).go();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the add-question screen with fixed router 5 and no preset question; routing errors are
     * swallowed silently.
     */
    private void openAddQuestion(Context context) {
        try {
            QbbRouter.with(context).build(new RouteUrl.Builder("qbb6url://parent/idea/question/add")
                    .withInt("router", 5)
                    .withString("key_question", null)
                    .build())
                    .go();
        } catch (Exception e) {
        }
    }

    /**
     * An empty answer id returns before routing. Otherwise the answer opens in single mode with
     * fixed router 4, no scroll to comments, and -1 for key_question_detail_key.
     */
    private void openAnswerDetail(Context context, String qid, String aid) {
        if (TextUtils.isEmpty(aid)) {
            return;
        }
        long questionId = V.toLong(qid, -1L);
        try {
            QbbRouter.with(context).build(new RouteUrl.Builder("qbb6url://parent/idea/answer/detail")
                    .withInt("router", 4)
                    .withLong("key_qid", questionId)
                    .withLong("key_aid", V.toLong(aid))
                    .withBoolean("key_answer_detail_single_mode", true)
                    .withBoolean("key_scroll_to_comment", false)
                    .withLong("key_question_detail_key", -1L)
                    .withBoolean("key_from_question_detail", false)
                    .build())
                    .go();
        } catch (Exception e) {
        }
    }

    /**
     * An empty comment id returns early. The answer, answer-user and question-user ids are all
     * sent as 0.
     */
    private void openIdeaCommentDetail(Context context, String cid) {
        if (TextUtils.isEmpty(cid)) {
            return;
        }
        try {
            QbbRouter.with(context).build(new RouteUrl.Builder("qbb6url://parent/idea/comment/detail")
                    .withLong("community_comment_id", V.toLong(cid))
                    .withLong("key_aid", 0L)
                    .withLong("key_answer_uid", 0L)
                    .withLong("key_quid", 0L)
                    .build())
                    .go();
        } catch (Exception e) {
        }
    }

    /**
     * Opens the question with the given answer pinned on top (router 3); local answers are not
     * shown.
     */
    private void openAnswerTop(Context context, String qid, String aid) {
        long questionId = V.toLong(qid, -1L);
        long answerId = V.toLong(aid, -1L);
        try {
            QbbRouter.with(context).build(new RouteUrl.Builder("qbb6url://parent/idea/question/answer/top")
                    .withInt("router", 3)
                    .withLong("key_qid", questionId)
                    .withLong("key_aid", answerId)
                    .withBoolean("key_show_local", false)
                    .withBoolean("key_is_need_answer_top", true)
                    .build())
                    .go();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the question detail with fixed router 3, the same value openAnswerTop uses.
     */
    private void openQuestionDetail(Context context, String qid) {
        long questionId = V.toLong(qid, -1L);
        try {
            QbbRouter.with(context).build(new RouteUrl.Builder("qbb6url://parent/idea/question/detail")
                    .withInt("router", 3)
                    .withLong("key_qid", questionId)
                    .build())
                    .go();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the v1 question list with fixed router 8, the numeric scope and the baby id.
     */
    private void openQuestionListV1(Context context, String bid, String scope) {
        long babyId = V.toLong(bid);
        int scopeType = V.toInt(scope);
        try {
            QbbRouter.with(context).build(new RouteUrl.Builder("qbb6url://parent/idea/question/list/v1")
                    .withInt("router", 8)
                    .withInt("scope", scopeType)
                    .withLong("bid", babyId)
                    .build())
                    .go();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing for a null context or intent. An Activity, or a ContextWrapper whose base is an
     * Activity, starts the intent as is. Any other ContextWrapper, such as an Application, starts
     * it with NEW_TASK and CLEAR_TOP. A context that is neither is ignored. All exceptions,
     * including ActivityNotFoundException, are swallowed.
     */
    public static void startActivity(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }
        try {
            if (context instanceof Activity) {
                context.startActivity(intent);
            } else if (context instanceof ContextWrapper) {
                Context c = ((ContextWrapper) context).getBaseContext();
                if (c instanceof Activity) {
                    c.startActivity(intent);
                } else {
                    // setFlags replaces any flags already on the intent; NEW_TASK is required when
                    // starting from a non-Activity context.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Forwards the Context, sid and secret as text to the "qbb6urlOpenBBStoryMain" provider
     * method.
     */
    private void openBBStoryMain(Context context, String sid, String secret) {
        QbbRouter.with()
                .build(URL_PROTOCOL + "://app/provider/bt")
                .forProvider()
                .callMethod(null, "qbb6urlOpenBBStoryMain", Void.class, context, sid, secret);

    }

    /**
     * Forwards the Context, bid, selected theme id and scene id as text to the
     * "qbb6urlOpenBBStoryThemeStore" provider method.
     */
    private void openBBStoryThemeStore(Context context, String bid, String themeSelId, String sceneId) {
        QbbRouter.with()
                .build(URL_PROTOCOL + "://app/provider/bt")
                .forProvider()
                .callMethod(null, "qbb6urlOpenBBStoryThemeStore", Void.class,
                        context, bid, themeSelId, sceneId);
    }

    /**
     * FM audio adds treasury_fm_id only for a non-empty id. Plain audio always parses the id, so a
     * missing or non-numeric id throws inside the try and nothing opens. The extras are written
     * into the map returned by url.getParams().
     */
    private void openAudioDetail(Context context, String id, String secret, boolean isFm) {
        try {
            RouteUrl url = new RouteUrl.Builder("qbb6url://parent/audio/detail")
                    .withString("secret", secret)
                    .withBoolean("treasury_is_fm", isFm)
                    .withBoolean("is_module_skip", true)
                    .build();
            Map<String, Object> params = url.getParams();
            if (params == null) {
                params = new HashMap<>();
            }
            if (isFm) {
                if (!TextUtils.isEmpty(id)) {
                    params.put("treasury_fm_id", Integer.valueOf(id).intValue());
                }
            } else {
                params.put("treasury_audio_is_single", true);
                params.put("treasury_audio_id", Integer.valueOf(id));
            }
            QbbRouter.with(context).build(url).go();
        } catch (Exception e) {
        }
    }

    /**
     * Builds the help-page intent from the router and fills it. logTrackInfo is added only when
     * non-empty. The url, pull-refresh and hide-bar flags are added, plus a title type from
     * parserTitleBarStyle or the given default, and the fixed action 1017. The intent is started
     * through startActivity.
     */
    private void openWebView(Activity activity, String webUrl, int pullRefresh, int defaultTitleType,
                             String titleBarStyle, int hideBar, String logTrackInfo) {
        if (activity == null) {
            return;
        }
        try {
            Intent intent = QbbRouter.with(activity).build("qbb6url://help").forIntent();
            if (!TextUtils.isEmpty(logTrackInfo)) {
                intent.putExtra("logTrackInfo", logTrackInfo);
            }
            intent.putExtra("webview_url", webUrl);
            intent.putExtra("pull_refresh", pullRefresh);
            if (!TextUtils.isEmpty(titleBarStyle)) {
                intent.putExtra("webview_title_type", parserTitleBarStyle(titleBarStyle));
            } else {
                intent.putExtra("webview_title_type", defaultTitleType);
            }
            intent.putExtra("extra_hide_bar", hideBar);
            intent.putExtra("webview_action", 1017);
            startActivity(activity, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same help-page intent as openWebView, but it carries the raw web_info value instead of a
     * url, has no hide-bar or logTrackInfo extras, and uses the fixed action 1012.
     */
    private void openWebInfo(Activity activity, String webInfo, int pullRefresh, int defaultTitleType,
                             String titleBarStyle) {
        if (activity == null) {
            return;
        }
        try {
            Intent intent = QbbRouter.with(activity).build("qbb6url://help").forIntent();
            intent.putExtra("web_info", webInfo);
            intent.putExtra("pull_refresh", pullRefresh);
            if (!TextUtils.isEmpty(titleBarStyle)) {
                intent.putExtra("webview_title_type", parserTitleBarStyle(titleBarStyle));
            } else {
                intent.putExtra("webview_title_type", defaultTitleType);
            }
            intent.putExtra("webview_action", 1012);
            startActivity(activity, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty uid returns early. The remind dialog is always turned off for screens opened from a
     * link.
     */
    private void openCommunityUserInfo(Context context, String uid, String communityCategoryId, String type) {
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        int communityType = V.toInt(type, -1);
        long communityCategoryIdNr = V.toLong(communityCategoryId);
        long uidNr = V.toLong(uid);
        try {
            RouteUrl url = new RouteUrl.Builder("qbb6url://community/user/home")
                    .withLong("uid", uidNr)
                    .withInt("type", communityType)
                    .withLong("community_category_id", communityCategoryIdNr)
                    .withBoolean("extra_show_remind_dialog", false)
                    .build();
            QbbRouter.with(context).build(url).go();
        } catch (Exception e) {
        }
    }

    /**
     * Opens the community main screen for the category id; routing errors are swallowed silently.
     */
    private void openCommunityMain(Context context, String cid) {
        long categoryId = V.toLong(cid);
        try {
            RouteUrl url = new RouteUrl.Builder("qbb6url://community/main")
                    .withLong("cid", categoryId)
                    .build();
            QbbRouter.with(context).build(url).go();
        } catch (Exception e) {
        }
    }

    /**
     * type 2 opens the recipe home for the baby only. type 0 with Flutter enabled opens the
     * article-category Flutter page and adds bid, treasury_from and treasury_cate_id only when
     * non-zero; e.g. bid 0, from 3, category 0 sends only treasury_from. Every other case opens
     * the native library home with all values.
     */
    private void openAlbum(Context context, String catId, String type, String tags, String babyId) {
        try {
            int id = V.toInt(type, -1);
            long bid = V.toLong(babyId);
            if (id == 2) {
                QbbRouter.with(context)
                        .build(new RouteUrl.Builder("qbb6url://parent/recipe/home")
                                .withLong("bid", bid).build())
                        .go();
            } else {
                long categoryId = V.toLong(catId);
                int src = V.toInt(tags);
                boolean fluttetOpen = ConfigSp.isFlutterOpen();
                if (id == 0 && fluttetOpen) {
                    Map<String, Object> params = new HashMap<>();
                    if (bid != 0L) {
                        params.put("bid", bid);
                    }
                    if (src != 0) {
                        params.put("treasury_from", src);
                    }
                    if (categoryId != 0) {
                        params.put("treasury_cate_id", categoryId);
                    }
                    Intent intent = FlutterModule.getInstance()
                            .buildFlutterActivityIntent(context, "flutter://parent/article_categories", params);
                    startActivity(context, intent);
                } else {
                    QbbRouter.with(context).build(new RouteUrl.Builder("qbb6url://parent/lib/page/home")
                            .withInt("treasury_content_type", id)
                            .withLong("treasury_cate_id", categoryId)
                            .withLong("bid", bid)
                            .withInt("treasury_from", src)
                            .withBoolean("is_module_skip", true)
                            .build())
                            .go();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both albumId and secret must be non-empty, or nothing opens. The source value is sent as
     * "src", and the type argument is not used when routing.
     */
    private void openAlbumList(Context context, String albumId, String secret, String type, String src, String bid) {
        if (!TextUtils.isEmpty(albumId) && !TextUtils.isEmpty(secret)) {
            int ft = V.toInt(src, -1);
            int id = V.toInt(albumId);
            long babyId = V.toLong(bid);
            try {
                QbbRouter.with(context).build(new RouteUrl.Builder("qbb6url://parent/album/list")
                        .withInt("treasury_album_id", id)
                        .withInt("src", ft)
                        .withBoolean("is_module_skip", true)
                        .withString("treasury_item_secret", secret)
                        .withLong("bid", babyId)
                        .build())
                        .go();
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
    }

    /**
     * Both secret and the room id must be non-empty. A non-numeric room id throws from
     * Long.parseLong inside the try, and nothing opens.
     */
    private void openMommyRoom(Context context, String secret, String roomId) {
        if (TextUtils.isEmpty(secret)
                || TextUtils.isEmpty(roomId)) {
            return;
        }
        try {
            QbbRouter.with(context)
                    .build(new RouteUrl.Builder("qbb6url://im/mommy/room")
                            .withLong("id", Long.parseLong(roomId))
                            .withString("secret", secret)
                            .build())
                    .go();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards the Context, source, extInfo and question text to the chat provider's
     * "openServiceChat" method.
     */
    private void openServiceChat(Context context, String source, String extInfo, String qContent) {
        QbbRouter.with()
                .build(URL_PROTOCOL + "://im/provider/chat")
                .forProvider()
                .callMethod(null, "openServiceChat", Void.class, context, source, extInfo, qContent);
    }

    /**
     * Opens the comment list; the content type and item id conversions are given -1 as their
     * fallback argument.
     */
    private void openCommonComment(Context context, String cid, String type) {
        int tp = V.toInt(type, -1);
        int sourceId = V.toInt(cid, -1);
        try {
            QbbRouter.with(context).build(new RouteUrl.Builder("qbb6url://parent/lib/comment/list")
                    .withInt("treasury_content_type", tp)
                    .withInt("treasury_item_id", sourceId)
                    .build())
                    .go();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A negative position or empty JSON returns early. JSON that fails to parse into ImageSource
     * objects is logged only in debug builds and opens nothing. An empty or null list also opens
     * nothing.
     */
    private void openPhotoGallery(Context context, int pos, String sourcesInfo) {
        if (TextUtils.isEmpty(sourcesInfo)
                || pos < 0) {
            return;
        }
        Gson gson = GsonUtil.createGson();
        Type type = new TypeToken<List<ImageSource>>() {
        }.getType();
        List<ImageSource> sources;
        try {
            sources = gson.fromJson(sourcesInfo, type);
        } catch (Exception e) {
            if (DWUtils.DEBUG) {
                BTLog.e("BTUrl", "openPhotoGallery: " + e.getMessage());
            }
            return;
        }
        if (sources == null || sources.isEmpty()) {
            return;
        }
        try {
            Intent intent = QbbRouter.with(context)
                    .build("qbb6url://app/largeView/base")
                    .forIntent();
            ArrayList<LargeViewParam> largeViewParams = new ArrayList<>(sources.size());
            LargeViewParams viewParams = new LargeViewParams(largeViewParams);
            LargeViewParam param;
            // Null elements and elements with an empty URL are skipped. The URL is used as both
            // gsonData and filePath of each LargeViewParam.
            for (ImageSource d : sources) {
                if (d == null) {
                    continue;
                }
                if (TextUtils.isEmpty(d.getUrl())) {
                    continue;
                }
                param = new LargeViewParam();
                param.gsonData = d.getUrl();
                param.filePath = d.getUrl();
                viewParams.add(param);
            }
            // The viewer may save images and is told they come from a web view; the position is
            // passed through unchanged.
            intent.putExtra("extra_large_view_params", viewParams);
            intent.putExtra("can_save", true);
            intent.putExtra("position", pos);
            intent.putExtra("images_from_webView", true);
            startActivity(context, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both ids must be non-empty. A lit-class activity sends its class id as lit_class_id and sets
     * from_lit_class; a baby activity sends bid. A non-numeric id throws from Long.valueOf inside
     * the try, and nothing opens.
     */
    private void openActivityDetail(Context context, String bid, String activityId, String secret, boolean isLitClass) {
        if (TextUtils.isEmpty(bid)
                || TextUtils.isEmpty(activityId)) {
            return;
        }
        try {
            Intent intent;
            if (isLitClass) {
                intent = QbbRouter.with(context)
                        .build("qbb6url://activity/litclass/comment")
                        .forIntent();
                intent.putExtra("is_module_skip", true);
                intent.putExtra("lit_class_id", Long.valueOf(bid));
                intent.putExtra("from_lit_class", true);
            } else {
                intent = QbbRouter.with(context)
                        .build("qbb6url://activity/comment")
                        .forIntent();
                intent.putExtra("is_module_skip", true);
                intent.putExtra("bid", Long.valueOf(bid));
            }
            intent.putExtra("is_from_qbb6url", true);
            intent.putExtra("actId", Long.valueOf(activityId));
            intent.putExtra("secret", secret);
            startActivity(context, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The class and activity ids must be present and numeric; a non-numeric id throws from
     * Long.valueOf inside the try, and nothing opens.
     */
    private void openNoticeDetail(Context context, String cid, String activityId, String secret) {
        if (TextUtils.isEmpty(cid)
                || TextUtils.isEmpty(activityId)) {
            return;
        }
        try {
            QbbRouter.with(context).build(new RouteUrl.Builder("qbb6url://activity/litclass/notice/detail")
                    .withBoolean("is_module_skip", true)
                    .withLong("lit_class_id", Long.valueOf(cid))
                    .withLong("actId", Long.valueOf(activityId))
                    .withString("secret", secret)
                    .build())
                    .go();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same checks and extras as openNoticeDetail, routed to the homework detail screen.
     */
    private void openHomeworkDetail(Context context, String cid, String activityId, String secret) {
        if (TextUtils.isEmpty(cid)
                || TextUtils.isEmpty(activityId)) {
            return;
        }
        try {
            QbbRouter.with(context).build(new RouteUrl.Builder("qbb6url://activity/litclass/work/detail")
                    .withBoolean("is_module_skip", true)
                    .withLong("lit_class_id", Long.valueOf(cid))
                    .withLong("actId", Long.valueOf(activityId))
                    .withString("secret", secret)
                    .build())
                    .go();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * bottomBar "1" stores mQbb6Url in ConfigSp and brings the main screen forward with from_url
     * true. Otherwise the activity entry opens for bid; a null or non-numeric bid throws from
     * Long.valueOf, which the outer catch prints.
     */
    private void openTimeline(Context context, String bid, String bottomBar) {
        try {
            if ("1".equals(bottomBar)) {
                ConfigSp.getInstance().setQbb6Url(mQbb6Url);
                try {
                    QbbRouter.with(context).build(new RouteUrl.Builder("qbb6url://app/main")
                            .withBoolean("from_url", true)
                            .build())
                            .withFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            .go();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                RouteUrl.Builder builder = new RouteUrl.Builder("qbb6url://activity/main/entry");
                builder.withLong("bid", Long.valueOf(bid));
                QbbRouter.with(context).build(builder.build()).go();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards the Context, bid, tag id and tag name as text to the "qbb6urlOpenTimelineTag"
     * provider method.
     */
    private void openTimelineTag(Context context, String bid, String tagId, String tagName) {
        QbbRouter.with()
                .build(URL_PROTOCOL + "://app/provider/bt")
                .forProvider()
                .callMethod(null, "qbb6urlOpenTimelineTag", Void.class, context, bid, tagId, tagName);
    }

    /**
     * Callers pass an already parsed bid and week; the week is sent as extra_week.
     */
    private void openPregnantList(Context context, long bid, int pregWeek) {
        try {
            QbbRouter.with(context).build(new RouteUrl.Builder("qbb6url://parent/pt/pgnt/news/list")
                    .withLong("bid", bid)
                    .withInt("extra_week", pregWeek)
                    .build())
                    .go();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Routed with ConfigCommonUtils.REQUEST_CODE_TO_PGNT_INFO as the request code and from_edit
     * true; the startIntent caller passes 0 when no bid was given.
     */
    private void openPretermBabySetting(Context context, long bid) {
        try {
            QbbRouter.with(context).build(new RouteUrl.Builder("qbb6url://baby/pgnt/baby/edit")
                    .withLong("bid", bid)
                    .withBoolean("from_edit", true)
                    .build(), ConfigCommonUtils.REQUEST_CODE_TO_PGNT_INFO)
                    .go();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the childbirth package list for the baby; routing errors are printed.
     */
    private void openBabyCoppy(Context context, String bid) {
        long babyId = V.toLong(bid);
        try {
            QbbRouter.with(context).build(new RouteUrl.Builder("qbb6url://parent/pregnant/childbirth/package")
                    .withLong("bid", babyId)
                    .build())
                    .go();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty bid returns early. The outer NumberFormatException catch surrounds the conversion
     * and the route.
     */
    private void openWeightRecord(Context context, String bid) {
        if (TextUtils.isEmpty(bid)) {
            return;
        }
        try {
            long babyId = V.toLong(bid);
            try {
                QbbRouter.with(context).build(new RouteUrl.Builder("qbb6url://parent/pregnant/weight/record")
                        .withLong("bid", babyId)
                        .build())
                        .go();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the invite code as text and sets the module-skip flag.
     */
    private void openBabyBack(Context context, String inviteCode) {
        try {
            QbbRouter.with(context).build(new RouteUrl.Builder("qbb6url://activity/accept/invite")
                    .withString("baby_invite_code", inviteCode)
                    .withBoolean("is_module_skip", true)
                    .build())
                    .go();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the growth input screen in add mode; bGo2List is sent as an int extra.
     */
    private void openGrowthAddInfo(Context context, String bid, String bGo2List) {
        long longBid = V.toLong(bid);
        int bGo2listInt = V.toInt(bGo2List);
        try {
            QbbRouter.with(context).build(new RouteUrl.Builder("qbb6url://activity/growth/input")
                    .withLong("bid", longBid)
                    .withBoolean("is_module_skip", true)
                    .withBoolean("add_growth", true)
                    .withInt("bGo2List", bGo2listInt)
                    .build())
                    .go();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Boolean.valueOf returns true only for "true" in any case; null or other text, such as "1",
     * gives false without throwing.
     */
    private void openSwitchBaby(Context context, String canInvite) {
        boolean ci = false;
        try {
            ci = Boolean.valueOf(canInvite);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            QbbRouter.with(context).build(new RouteUrl.Builder("qbb6url://baby/add/mult")
                    .withBoolean("add_baby_can_invite", ci)
                    .withBoolean("is_module_skip", true)
                    .build())
                    .go();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Routes by plain URL with no extras; errors are printed.
     */
    private void openSeckillRemind(Context context) {
        try {
            QbbRouter.with(context).setUrl("qbb6url://mall/seckill/remind").go();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty order id returns early; the invoice number is passed as text, and routing errors
     * are swallowed silently.
     */
    private void openExpressDetail(Context context, String orderId, String invoiceNo) {
        if (TextUtils.isEmpty(orderId)) {
            return;
        }
        try {
            QbbRouter.with(context)
                    .setRouteUrl(new RouteUrl.Builder("qbb6url://mall/express/detail")
                            .withLong("mall_order_id", V.toLong(orderId))
                            .withString("invoice_no", invoiceNo)
                            .build())
                    .go();
        } catch (Exception e) {
        }
    }

    /**
     * The Flutter search page and the native search route get the same two values: the title as
     * the search hint, and the type given to the conversion with 4 as its fallback argument.
     */
    private void openMallSearch(Context context, String title, String type) {
        int tp = V.toInt(type, 4);
        if (ConfigSp.isFlutterOpen()) {
            Map<String, Object> params = new HashMap<>();
            params.put("mall_search_hint", title);
            params.put("type", tp);
            Intent intent = FlutterModule.getInstance()
                    .buildFlutterActivityIntent(context, "flutter://mall/search", params);
            startActivity(context, intent);
        } else {
            try {
                QbbRouter.with(context)
                        .setRouteUrl(new RouteUrl.Builder("qbb6url://mall/search")
                                .withString("mall_search_hint", title)
                                .withInt("type", tp)
                                .build())
                        .go();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Converts the caller's "from" through TrackLog.getPageName and sends the result as page_from;
     * any exception is swallowed silently.
     */
    private void openMallHome(Context context, String from) {
        try {
            String tag = TrackLog.getPageName(from);
            QbbRouter.with(context)
                    .build(new RouteUrl.Builder("qbb6url://mall/home")
                            .withString("page_from", tag)
                            .build())
                    .go();
        } catch (Exception e) {
        }
    }

    /**
     * The cid value is sent under "cid" with the title; the conversion is given -1L as its
     * fallback argument.
     */
    private void openMallHomeCategory(Context context, String cid, String title) {
        long communityId = V.toLong(cid, -1L);
        try {
            QbbRouter.with(context)
                    .setRouteUrl(new RouteUrl.Builder("qbb6url://mall/home/category")
                            .withLong("cid", communityId)
                            .withString("title", title)
                            .build())
                    .go();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends both the community id and the goods category id, each converted with -1L as its
     * fallback argument, plus the title.
     */
    private void openMallCategoryList(Context context, String cid, String categoryId, String title) {
        long communityId = V.toLong(cid, -1L);
        long goodsCategoryId = V.toLong(categoryId, -1L);
        try {
            QbbRouter.with(context)
                    .setRouteUrl(new RouteUrl.Builder("qbb6url://mall/home/category/list")
                            .withLong("cid", communityId)
                            .withLong("category_id", goodsCategoryId)
                            .withString("title", title)
                            .build())
                    .go();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty post id returns early; otherwise the topic detail opens for the converted id.
     */
    private void openTopicDetail(Context context, String pid) {
        if (TextUtils.isEmpty(pid)) {
            return;
        }
        long postId = V.toLong(pid);
        try {
            QbbRouter.with(context).build(new RouteUrl.Builder("qbb6url://community/topic/detail")
                    .withLong("community_post_id", postId)
                    .build())
                    .go();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty comment id returns early; otherwise the comment detail opens for the converted id.
     */
    private void openCommunityComment(Context context, String cid) {
        if (TextUtils.isEmpty(cid)) {
            return;
        }
        long commentId = V.toLong(cid);
        try {
            QbbRouter.with(context)
                    .setRouteUrl(new RouteUrl.Builder("qbb6url://community/comment/detail")
                            .withLong("community_comment_id", commentId)
                            .build())
                    .go();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The open-cart event is logged before routing, so it is recorded even when routing fails. The
     * title is added only when non-empty, and clear_count is set only for exactly "1".
     */
    private void openShoppingCart(Context context, String title, String clearCount, String from) {
        AliAnalytics.logMallV3(from, "Open_Cart", null);
        try {
            RouteUrl url = new RouteUrl.Builder("qbb6url://mall/shopping/cart").build();
            Map<String, Object> params = url.getParams();
            if (params == null) {
                params = new HashMap<>();
            }
            if (!TextUtils.isEmpty(title)) {
                params.put("title", title);
            }
            if (!TextUtils.isEmpty(clearCount) && clearCount.equals("1")) {
                params.put("clear_count", true);
            }
            url.setParams(params);
            QbbRouter.with(context).build(url).go();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The title is added only when non-empty. mall_order_status is always sent: the parsed status,
     * or -1 when the value is missing or not a number.
     */
    private void openOrderList(Context context, String title, String orderStatus) {
        try {
            RouteUrl url = new RouteUrl.Builder("qbb6url://mall/order/list").build();
            Map<String, Object> params = url.getParams();
            if (params == null) {
                params = new HashMap<>();
            }
            if (!TextUtils.isEmpty(title)) {
                params.put("title", title);
            }
            int status = -1;
            if (!TextUtils.isEmpty(orderStatus)) {
                try {
                    status = Integer.valueOf(orderStatus);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            params.put("mall_order_status", status);
            url.setParams(params);
            QbbRouter.with(context).build(url).go();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty order id returns early; otherwise the converted id is sent under "id".
     */
    private void openOrderDetail(Context context, String orderId) {
        if (TextUtils.isEmpty(orderId)) {
            return;
        }
        try {
            long id = V.toLong(orderId);
            RouteUrl url = new RouteUrl.Builder("qbb6url://mall/order/detail").build();
            Map<String, Object> params = url.getParams();
            if (params == null) {
                params = new HashMap<>();
            }
            params.put("id", id);
            url.setParams(params);
            QbbRouter.with(context).build(url).go();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards all four values as text, with the Context, to the pay provider's "openItemDetail"
     * method.
     */
    private void openItemDetail(Context context, String numIId, String custom, String buyType, String style) {
        try {
            QbbRouter.with()
                    .build(URL_PROTOCOL + "://mall/provider/pay")
                    .forProvider()
                    .callMethod(null, "openItemDetail", Void.class, context, numIId, custom, buyType, style);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls the pay provider's "getDetailActivityIntent" method with the Context and the item id,
     * declaring a Void result.
     */
    private void openDetailActivity(Context context, String numIId) {
        try {
            QbbRouter.with()
                    .build(URL_PROTOCOL + "://mall/provider/pay")
                    .forProvider()
                    .callMethod(null, "getDetailActivityIntent", Void.class, context, numIId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Public entry for the address list. It passes the caller's default location and is_temp_order
     * false, and routes with the caller's request code.
     */
    public static void openMallLocationSelect(Context context, String location, int requestCode) {
        try {
            RouteUrl url = new RouteUrl.Builder("qbb6url://mall/address/list").build();
            Map<String, Object> params = url.getParams();
            if (params == null) {
                params = new HashMap<>();
            }
            params.put("extra_default_location", location);
            params.put("is_temp_order", false);
            url.setParams(params);
            QbbRouter.with(context).build(url, requestCode).go();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only non-empty values are added: set id and item id as longs, brand id as an int, plus the
     * title and logTrackInfo. The brand branch passes only brand id and title, while the area
     * branch passes set id and item id.
     */
    private void openItemGroup(Context context, String setId, String numIId, String brandId, String title,
                               String logTrackInfo) {
        try {
            RouteUrl.Builder builder = new RouteUrl.Builder("qbb6url://mall/item/group");
            if (!TextUtils.isEmpty(setId)) {
                builder.withLong("mall_setid", V.toLong(setId));
            }
            if (!TextUtils.isEmpty(numIId)) {
                builder.withLong("mall_numiid", V.toLong(numIId));
            }
            if (!TextUtils.isEmpty(brandId)) {
                builder.withInt("mall_brand_id", V.toInt(brandId));
            }
            if (!TextUtils.isEmpty(title)) {
                builder.withString("title", title);
            }
            if (!TextUtils.isEmpty(logTrackInfo)) {
                builder.withString("logTrackInfo", logTrackInfo);
            }
            QbbRouter.with(context).setRouteUrl(builder.build()).go();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the coupon screen; the title extra is added only when non-empty.
     */
    private void openCoupon(Context context, String title) {
        try {
            RouteUrl url = new RouteUrl.Builder("qbb6url://mall/coupon").build();
            Map<String, Object> params = url.getParams();
            if (params == null) {
                params = new HashMap<>();
            }
            if (!TextUtils.isEmpty(title)) {
                params.put("title", title);
            }
            url.setParams(params);
            QbbRouter.with(context).build(url).go();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the favorites screen; the title extra is added only when non-empty.
     */
    private void openFavorite(Context context, String title) {
        try {
            RouteUrl url = new RouteUrl.Builder("qbb6url://mall/favorite").build();
            Map<String, Object> params = url.getParams();
            if (params == null) {
                params = new HashMap<>();
            }
            if (!TextUtils.isEmpty(title)) {
                params.put("title", title);
            }
            url.setParams(params);
            QbbRouter.with(context).build(url).go();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty url does nothing. Otherwise the url opens with ACTION_VIEW in a new task.
     * needShowGesture is then set to false and needAdScreenLaunch to true, even when startActivity
     * swallowed a failure.
     */
    private void openBrowse(Context context, String url) {
        if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(context, intent);
            ConfigSp.getInstance().setNeedShowGesture(false);
            AdUtils.setNeedAdScreenLaunch(true);
        }
    }

    /**
     * Resolves the target through ConfigUtils.getRedirectUrl; an empty result returns without
     * opening anything.
     */
    private void openRedirect(Context context, String url, String title) {
        String redirectUrl = ConfigUtils.getRedirectUrl(url);
        if (TextUtils.isEmpty(redirectUrl)) {
            return;
        }
        // API level 8 and below go straight to the browser. Newer levels try the download helper
        // first, titled with the title parameter or the app name.
        if (Build.VERSION.SDK_INT <= 8) {
            openBrowse(context, redirectUrl);
        } else if (ConfigCommonUtils.downloadFile(context, redirectUrl,
                TextUtils.isEmpty(title) ? context.getResources().getString(R.string.app_name) : title) < 0L) {
            // download could not be started, let the browser handle it
            openBrowse(context, redirectUrl);
        }
    }

    /**
     * Brings the main screen forward on mall page index 0; every mall sub-module that targets the
     * main mall ends here.
     */
    private void openMainMall(Context context) {
        try {
            QbbRouter.with(context)
                    .build(new RouteUrl.Builder("qbb6url://app/main").withInt("mall_page_index", 0).build())
                    .withFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    .go();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Routes by plain URL to the mamiyin list; both the module and the mall sub-module forms reach
     * this method.
     */
    private void openMamiyinList(Context context) {
        try {
            QbbRouter.with(context).setUrl("qbb6url://mall/mamiyin/list").go();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the main screen on TAB_LIFE with life_tab_type 0.
     */
    private void openLifeTab(Context context) {
        try {
            QbbRouter.with(context)
                    .build(new RouteUrl.Builder("qbb6url://app/main")
                            .withInt("main_tab_index", TAB_LIFE)
                            .withInt("life_tab_type", 0)
                            .build())
                    .withFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    .go();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the feedback settings screen by route string; errors are printed.
     */
    private void openFeedback(Context context) {
        try {
            QbbRouter.with(context).build("qbb6url://app/setting/feedback").go();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With both articleId and secret, the detail route opens with fixed content type 1008 and the
     * caller's request code. Otherwise the news list opens with fromnotification true and the
     * title, also with the request code.
     */
    private void openNewsDetail(Context context, String title, String articleId, String secret,
                                String pullRefreshFlag, String src, int requestCode, String bid, String dnInfo) {
        if (!TextUtils.isEmpty(articleId) && !TextUtils.isEmpty(secret)) {
            int pullRefresh = V.toInt(pullRefreshFlag);
            long babyId = V.toLong(bid);
            int itemId = V.toInt(articleId);
            try {
                QbbRouter.with(context)
                        .build(new RouteUrl.Builder("qbb6url://parent/news/detail")
                                .withLong("bid", babyId)
                                .withInt("treasury_item_id", itemId)
                                .withBoolean("is_module_skip", true)
                                .withInt("treasury_content_type", 1008)
                                .withString("treasury_item_secret", secret)
                                .withInt("pull_refresh", pullRefresh)
                                .withString("src", src)
                                .withString("treasury_item_title", title)
                                .withString("dnInfo", dnInfo)
                                .build(), requestCode)
                        .go();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                QbbRouter.with(context)
                        .build(new RouteUrl.Builder("qbb6url://parent/news/list")
                                .withBoolean("fromnotification", true)
                                .withString("title", title)
                                .build(), requestCode)
                        .go();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * An empty type becomes "0" before conversion, so the favorites screen always receives a type.
     */
    private void openRecipeFav(Context context, String from) {
        String usedForm = from;
        if (TextUtils.isEmpty(from)) {
            usedForm = "0";
        }
        try {
            QbbRouter.with(context)
                    .build(new RouteUrl.Builder("qbb6url://parent/recipe/fav")
                            .withInt("type", V.toInt(usedForm))
                            .build())
                    .go();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty group id becomes "-1" before conversion.
     */
    private void openRecipeGroupList(Context context, String gid) {
        String group = gid;
        if (TextUtils.isEmpty(gid)) {
            group = "-1";
        }
        try {
            QbbRouter.with(context)
                    .build(new RouteUrl.Builder("qbb6url://parent/recipe/group/list")
                            .withInt("id", V.toInt(group))
                            .build())
                    .go();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both the plan id and secret are required; the plan is opened with fixed content type 16.
     */
    private void openRecipePlan(Context context, String title, String pId, String secret, String src) {
        if (TextUtils.isEmpty(pId) || TextUtils.isEmpty(secret)) {
            return;
        }
        int planId = V.toInt(pId, -1);
        try {
            QbbRouter.with(context).build(new RouteUrl.Builder("qbb6url://parent/recipe/nutrition/plan")
                    .withString("treasury_item_title", title)
                    .withInt("treasury_item_id", planId)
                    .withBoolean("is_module_skip", true)
                    .withInt("treasury_content_type", 16)
                    .withString("treasury_item_secret", secret)
                    .withString("src", src)
                    .build())
                    .go();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both the material id and secret are required; the material is opened with fixed content type
     * 17.
     */
    private void openRecipeMaterial(Context context, String title, String mId, String secret, String src) {
        if (TextUtils.isEmpty(mId) || TextUtils.isEmpty(secret)) {
            return;
        }
        int mid = V.toInt(mId);
        try {
            QbbRouter.with(context).build(new RouteUrl.Builder("qbb6url://parent/recipe/matrial")
                    .withString("treasury_item_title", title)
                    .withInt("treasury_item_id", mid)
                    .withBoolean("is_module_skip", true)
                    .withInt("treasury_content_type", 17)
                    .withString("treasury_item_secret", secret)
                    .withString("src", src)
                    .build())
                    .go();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both the group id and secret are required; the list also receives the title and src as text.
     */
    private void openRecipeList(Context context, String gid, String secret, String title, String src) {
        if (TextUtils.isEmpty(gid)
                || TextUtils.isEmpty(secret)) {
            return;
        }

        int groupId = V.toInt(gid);
        try {
            QbbRouter.with(context)
                    .build(new RouteUrl.Builder("qbb6url://parent/recipe/list")
                            .withInt("id", groupId)
                            .withString("secret", secret)
                            .withString("title", title)
                            .withString("src", src)
                            .build())
                    .go();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * No argument check here: the detail always opens, with fixed content type 2 and the caller's
     * request code.
     */
    private void openRecipeDetail(Context context, String title, String recipeId, String secret, String pullRefreshFlag,
                                  String src, int requestCode) {
        int pullRefresh = V.toInt(pullRefreshFlag);
        int articleId = V.toInt(recipeId);
        try {
            RouteUrl url = new RouteUrl.Builder("qbb6url://parent/recipe/open/recipe")
                    .withInt("treasury_item_id", articleId)
                    .withBoolean("is_module_skip", true)
                    .withInt("treasury_content_type", 2)
                    .withString("treasury_item_secret", secret)
                    .withInt("pull_refresh", pullRefresh)
                    .withString("treasury_item_title", title)
                    .withString("src", src)
                    .build();
            QbbRouter.with(context).build(url, requestCode).go();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the food detail with fixed content type 8 and the caller's request code; the food id
     * conversion is given -1 as its fallback argument.
     */
    private void openFoodDetail(Context context, String title, String fId, String secret, String pullRefreshFlag,
                                String src, int requestCode) {
        int pullRefresh = V.toInt(pullRefreshFlag);
        int foodId = V.toInt(fId, -1);
        try {
            QbbRouter.with(context).build(new RouteUrl.Builder("qbb6url://parent/food/eat")
                    .withInt("treasury_item_id", foodId)
                    .withBoolean("is_module_skip", true)
                    .withInt("treasury_content_type", 8)
                    .withString("treasury_item_secret", secret)
                    .withInt("pull_refresh", pullRefresh)
                    .withString("treasury_item_title", title)
                    .withString("src", src)
                    .build(), requestCode)
                    .go();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With both a topic id and a secret, that topic's post list opens. If either is empty, the
     * general topic list opens instead.
     */
    private void openEventPostList(Context context, String topicId, String secret) {
        if (!TextUtils.isEmpty(topicId) && !TextUtils.isEmpty(secret)) {
            long tid = V.toLong(topicId, -1L);
            try {
                QbbRouter.with(context).build(new RouteUrl.Builder("qbb6url://event/post/list")
                        .withLong("event_topic_id", tid)
                        .withBoolean("is_module_skip", true)
                        .withString("secret", secret)
                        .build())
                        .go();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                QbbRouter.with(context).build(new RouteUrl.Builder("qbb6url://event/topic/list")
                        .build())
                        .go();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens the trial report for the topic; the topic id conversion is given -1L as its fallback
     * argument.
     */
    private void openTrialReport(Context context, String topicId, String secret) {
        long tid = V.toLong(topicId, -1L);
        try {
            QbbRouter.with(context).build(new RouteUrl.Builder("qbb6url://event/trial/report")
                    .withLong("event_topic_id", tid)
                    .withString("secret", secret)
                    .build())
                    .go();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the event post detail; the post id conversion is given -1L as its fallback argument.
     */
    private void openEventPostDetail(Context context, String postId, String secret) {
        long pId = V.toLong(postId, -1L);
        try {
            QbbRouter.with(context).build(new RouteUrl.Builder("qbb6url://event/post/detail")
                    .withLong("event_post_id", pId)
                    .withString("secret", secret)
                    .build())
                    .go();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * fromType exactly "1" opens the baby-select screen; any other value, including none, opens
     * the TV login screen. Both receive the raw code.
     */
    private void openTvInvite(Context context, String tvCode, String fromType) {
        if (TextUtils.equals("1", fromType)) {
            try {
                QbbRouter.with(context)
                        .build(new RouteUrl.Builder("qbb6url://activity/tv/baby/select")
                                .withString("tv_code", tvCode)
                                .build())
                        .go();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                QbbRouter.with(context)
                        .build(new RouteUrl.Builder("qbb6url://activity/tv/login")
                                .withString("tv_code", tvCode)
                                .build())
                        .go();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens the bedtime story route with no extras.
     */
    private void openSleepStory(Context context) {
        try {
            QbbRouter.with(context)
                    .build(new RouteUrl.Builder("qbb6url://hd/sleep/story").build())
                    .go();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards the theme id as text to the hd provider's "openHDThemeDetail" method.
     */
    private void openHdThemeDetail(Context context, String themeId) {
        try {
            QbbRouter.with()
                    .build(URL_PROTOCOL + "://hd/provider")
                    .forProvider()
                    .callMethod(null, "openHDThemeDetail", Void.class,
                            context, themeId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls the hd provider's "openHDAlarmClock" method with only the Context.
     */
    private void openHdAlarmClock(Context context) {
        try {
            QbbRouter.with()
                    .build(URL_PROTOCOL + "://hd/provider")
                    .forProvider()
                    .callMethod(null, "openHDAlarmClock", Void.class, context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards the remind tid as text to the hd provider's "openHDSetting" method.
     */
    private void openHdSetting(Context context, String tid) {
        try {
            QbbRouter.with()
                    .build(URL_PROTOCOL + "://hd/provider")
                    .forProvider()
                    .callMethod(null, "openHDSetting", Void.class, context, tid);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the product comments with fixed activity type 2; the item id conversion is given -1L
     * as its fallback argument.
     */
    private void openHdProductComment(Context context, String numIId) {
        long itemId = V.toLong(numIId, -1L);
        try {
            QbbRouter.with(context)
                    .build(new RouteUrl.Builder("qbb6url://hd/product/comment")
                            .withLong("item_id", itemId)
                            .withInt("activity_type", 2)
                            .build())
                    .go();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts the three values and passes them, in the order mid, item id, count, to the pay
     * provider's "openOrderConfirm" method.
     */
    private void openOrderConfirm(Context context, String itemIdStr, String mIdStr, String countStr) {
        long mId = V.toLong(mIdStr, -1L);
        int count = V.toInt(countStr, 1);
        long itemId = V.toLong(itemIdStr, -1L);
        try {
            QbbRouter.with()
                    .build(URL_PROTOCOL + "://mall/provider/pay")
                    .forProvider()
                    .callMethod(null, "openOrderConfirm", Void.class, context, mId, itemId, count);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean openHardwareScene(Context context, String sceneName) {
        // 0 sleep, 1 night light, 2 habit, 3 bind
        int type = -1;
        // Switching on a String throws NullPointerException for null; startIntent calls this
        // method only with a non-empty name.
        switch (sceneName) {
            case MODULE_HARDWARE_SLEEP:
                type = 0;
                break;
            case MODULE_HARDWARE_NIGHT_LIGHT:
                type = 1;
                break;
            case MODULE_HARDWARE_HABIT:
                type = 2;
                break;
            case MODULE_HARDWARE_BIND:
                type = 3;
                break;
        }
        // Bind calls the hd provider method instead of a route. An unmapped name keeps -1 and
        // returns false, which startIntent passes on.
        switch (type) {
            case 0:
                try {
                    QbbRouter.with(context)
                            .build(new RouteUrl.Builder("qbb6url://hd/sleep")
                                    .build())
                            .go();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            case 2:
                try {
                    QbbRouter.with(context)
                            .build(new RouteUrl.Builder("qbb6url://hd/habit")
                                    .build())
                            .go();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            case 1:
                try {
                    QbbRouter.with(context)
                            .build(new RouteUrl.Builder("qbb6url://hd/night/light")
                                    .build())
                            .go();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            case 3:
                try {
                    QbbRouter.with()
                            .build(URL_PROTOCOL + "://hd/provider")
                            .forProvider()
                            .callMethod(null, "openHDBind", Void.class, context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
        }
        return false;
    }

    /**
     * Only ActivityNotFoundException is handled here, by showing the no_app tip; other exceptions
     * propagate to the caller.
     */
    private void openCloudAlbum(Context context, String bid, String type, String year, String month) {
        try {
            MediaPickerHandler.jumpToCloudAlbum(context, V.toLong(bid), V.toInt(year),
                    V.toInt(month), type);
        } catch (ActivityNotFoundException e) {
            DWCommonUtils.showTipInfo(context, context.getString(R.string.no_app));
        }
    }

    /**
     * Decides whether startIntent may act on this URL. The result is true for browse, appstore,
     * logHubList and openAppMarket modes, for any SKU URL, and for module mode without a cbfun
     * parameter. It is false otherwise, including for webview, share and unknown modes.
     */
    public boolean isIntentWithNoResult() {
        // SKU is checked first, so module=mall&sub_module=modelList passes even with a cbfun
        // value, which the module check below would reject.
        if (isSku()) {
            return true;
        }
        if (URL_MODE_BROWSE.equals(mMode)) {
            return true;
        } else if (URL_MODE_APPSTORE.equals(mMode)) {
            return true;
        } else if (URL_MODE_PAY.equals(mMode)) {
            return false;
        } else if (URL_MODE_OPEN_WEBVIEW.equals(mMode)) {
            return false;
        } else if (URL_MODE_LOGHUBLIST.equals(mMode)) {
            return true;
        } else if (URL_MODE_SAVEIMG.equals(mMode)) {
            return false;
        } else if (isUpdateOrder()) {
            return false;
        } else if (isWebViewExit()) {
            return false;
        } else if (isWebUpdateAction()) {
            return false;
        } else if (URL_MODE_MODULE.equals(mMode)) {
            String fun = mParams.get(URL_PARAM_SHARE_CBFUN);
            return TextUtils.isEmpty(fun);
        } else if (URL_MODE_APP_MARKET.equals(mMode)) {
            return true;
        }
        return false;
    }

    /**
     * The mode predicates below compare mMode only and ignore the parameters.
     */
    public boolean isWebPageInfo() {
        return URL_MODE_WEB_PAGE_INFO.equals(mMode);
    }

    public boolean isSaveImage() {
        return URL_MODE_SAVEIMG.equals(mMode);
    }

    public boolean isWebView() {
        return URL_MODE_WEBVIEW.equals(mMode);
    }

    public boolean isCloseWeb() {
        return URL_MODE_CLOSEWEB.equals(mMode);
    }

    public boolean isCloseOverlay() {
        return URL_MODE_CLOSEOVERLAY.equals(mMode);
    }

    /**
     * True only for module=mall with sub_module=updateOrder, whatever the mode.
     */
    public boolean isUpdateOrder() {
        if (mParams == null) {
            return false;
        }
        String module = mParams.get(URL_PARAM_MOUDLE);
        String subModule = mParams.get(URL_PARAM_SUB_MOUDLE);
        return MODULE_MALL.equals(module) && MODULE_MALL_UPDATE_ORDER.equals(subModule);
    }

    public boolean isWebViewExit() {
        if (mParams == null) {
            return false;
        }
        return URL_MODE_CLOSEWEB.equals(mParams.get(URL_PARAM_MOUDLE));
    }

    /**
     * True only for module=web with action=update; isIntentWithNoResult uses it to reject such
     * URLs.
     */
    public boolean isWebUpdateAction() {
        if (mParams == null) {
            return false;
        }
        String module = mParams.get(URL_PARAM_MOUDLE);
        String action = mParams.get(URL_PARAM_ACTION);
        return MODULE_WEB.equals(module) && URL_PARAM_ACTION_UPDATE.equals(action);
    }

    /**
     * True only for module=hardware with sub_module=bind, whatever the mode.
     */
    public boolean isHDBInd() {
        if (mParams == null) {
            return false;
        }
        String module = mParams.get(URL_PARAM_MOUDLE);
        String subModule = mParams.get(URL_PARAM_SUB_MOUDLE);
        return !TextUtils.isEmpty(module)
                && !TextUtils.isEmpty(subModule)
                && MODULE_HARDWARE.equals(module)
                && MODULE_HARDWARE_BIND.equals(subModule);
    }

    /**
     * True if any URL in the logList JSON array is a hardware bind URL. A missing or malformed
     * array gives false.
     */
    public boolean isLogHubListHDBind() {
        if (mParams == null) {
            return false;
        }
        String logList = mParams.get(URL_PARAM_LOGLIST);
        if (!TextUtils.isEmpty(logList)) {
            try {
                Gson gson = GsonUtil.createGson();
                Type urlType = new TypeToken<List<String>>() {
                }.getType();
                List<String> logUrls = gson.fromJson(logList, urlType);
                if (logUrls != null && !logUrls.isEmpty()) {
                    int count = logUrls.size();
                    for (int i = 0; i < count; i++) {
                        BTUrl entility = BTUrl.parser(logUrls.get(i));
                        if (entility != null && entility.isHDBInd()) {
                            return true;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Matches module mode with the module parameter "invite".
     */
    public boolean isInvite() {
        return URL_MODE_MODULE.equals(mMode) && MODULE_INVITE.equals(mParams.get(URL_PARAM_MOUDLE));
    }

    /**
     * URL_MODE_MODULE with module MODULE_ACTIVITY and sub module MODULE_TIMELINE
     */
    public boolean is2Timeline() {
        if (URL_MODE_MODULE.equals(mMode)) {
            String module = mParams.get(URL_PARAM_MOUDLE);
            String subModule = mParams.get(URL_PARAM_SUB_MOUDLE);
            if (MODULE_ACTIVITY.equals(module) && MODULE_TIMELINE.equals(subModule)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks only the module and the action; sub_module is not considered.
     */
    public boolean isCancelFollowUser() {
        if (URL_MODE_MODULE.equals(mMode)) {
            if (mParams != null) {
                String module = mParams.get(URL_PARAM_MOUDLE);
                String action = mParams.get(URL_PARAM_ACTION);
                if (MODULE_COMMUNITY.equals(module) && URL_PARAM_UNFOLLOW.equals(action)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True only for module=bbstory with sub_module bbstory_theme_store.
     */
    public boolean isBBStoryTemplateStore() {
        if (mParams == null) {
            return false;
        }
        String module = mParams.get(URL_PARAM_MOUDLE);
        String subModule = mParams.get(URL_PARAM_SUB_MOUDLE);
        return MODULE_BBSTORY.equals(module) && !TextUtils.isEmpty(subModule)
                && MODULE_BBSTORY_THEME_STORE.equals(subModule);
    }

    /**
     * Compared case-insensitively, so "MUTUALTOSIGN" also matches.
     */
    public boolean isMutualSign() {
        if (mParams == null) {
            return false;
        }
        return MODULE_MUTUAL_SIGN.equalsIgnoreCase(mParams.get(URL_PARAM_MOUDLE));
    }

    /**
     * True only for module=mall with sub_module=addressList.
     */
    public boolean isSelectAddress() {
        if (mParams == null) {
            return false;
        }
        String module = mParams.get(URL_PARAM_MOUDLE);
        String subModule = mParams.get(URL_PARAM_SUB_MOUDLE);
        return MODULE_MALL.equals(module) && MODULE_MALL_ADDRESS.equals(subModule);
    }

    public boolean isShare() {
        return URL_MODE_SHARE.equals(mMode);
    }

    public boolean isInitShare() {
        return URL_MODE_INIT_SHARE.equals(mMode);
    }

    public boolean isInitFontSize() {
        return URL_MODE_INIT_FONT_SIZE.equals(mMode);
    }

    public boolean isAppStore() {
        return URL_MODE_APPSTORE.equals(mMode);
    }

    public boolean isPay() {
        return URL_MODE_PAY.equals(mMode);
    }

    public boolean isOpenWebView() {
        return URL_MODE_OPEN_WEBVIEW.equals(mMode);
    }

    /**
     * logHubList mode always counts. In module mode, the analytics sub_module counts whatever the
     * module value is.
     */
    public boolean isLog() {
        if (URL_MODE_LOGHUBLIST.equals(mMode)) {
            return true;
        }
        if (mParams != null) {
            String subModule = mParams.get(URL_PARAM_SUB_MOUDLE);
            return URL_MODE_MODULE.equals(mMode) && MODULE_ALIYUN.equals(subModule);
        }
        return false;
    }

    public static void jumpToTimeline(Context context, long bid) {
        String url = "qbb6url://module?module=activity&sub_module=timeline&bid=" + bid + "&bottomBar=1";
        ConfigSp.getInstance().setQbb6Url(url);
        try {
            QbbRouter.with(context)
                    .build(new RouteUrl.Builder("qbb6url://app/main")
                            .withBoolean("from_url", true)
                            .build())
                    .withFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    .go();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the favorite audio list route by plain string.
     */
    private void openFavAudioList(Context context, String source) {
        QbbRouter.with(context).build("qbb6url://hd/fav/audio/list").go();
    }

    /**
     * Tests the given object rather than this one; a null object or a null parameter map gives
     * false.
     */
    public boolean isSku(BTUrl btUrl) {
        if (btUrl != null) {
            if (btUrl.mParams != null) {
                String module = btUrl.mParams.get(URL_PARAM_MOUDLE);
                String subModule = btUrl.mParams.get(URL_PARAM_SUB_MOUDLE);
                return MODULE_MALL.equals(module) && MODULE_MALL_LIST.equals(subModule);
            }
        }
        return false;
    }

    /**
     * A SKU URL has module=mall and sub_module=modelList; isIntentWithNoResult checks this before
     * anything else.
     */
    public boolean isSku() {
        if (mParams == null) {
            return false;
        }
        String module = mParams.get(URL_PARAM_MOUDLE);
        String subModule = mParams.get(URL_PARAM_SUB_MOUDLE);
        return MODULE_MALL.equals(module) && MODULE_MALL_LIST.equals(subModule);
    }

    /**
     * onlySKUNeedShow is true only for the value 1. The cbfun extra is added only when non-empty.
     * Exceptions are not caught here, so a failed start reaches the caller of startIntent.
     */
    private static void openSkuList(Context context, String numIId, String secret, String cbFun,
                                    String onlySKUNeedShow, String webShowSucceedToast) {
        long itemId = V.toLong(numIId);
        boolean onlySku = V.toInt(onlySKUNeedShow) == 1;
        // Inverted on purpose by the code: webShowSucceedToast=1 sends false, and any other value,
        // including none, sends true.
        boolean showToast = V.toInt(webShowSucceedToast) != 1;
        Intent intent = QbbRouter.with(context).build("qbb6url://mall/sku").forIntent();
        intent.putExtra("numIId", itemId);
        intent.putExtra("secret", secret);
        intent.putExtra("onlySKUNeedShow", onlySku);
        intent.putExtra("webShowSucceedToast", showToast);
        if (!TextUtils.isEmpty(cbFun)) {
            intent.putExtra("cbfun", cbFun);
        }
        // A non-Activity context needs NEW_TASK to start the screen. An Activity context instead
        // gets the fake_anim transition after the start.
        boolean isActivity = context instanceof Activity;
        if (!isActivity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        if (isActivity) {
            ((Activity) context).overridePendingTransition(R.anim.fake_anim, R.anim.fake_anim);
        }
    }

    /**
     * An explicit market URL from "path" wins. Without one, the first matching device-maker check
     * picks one of the four fixed market URLs, and an unmatched device falls back at once.
     * Exceptions after that are swallowed silently.
     */
    public void openAppMarket(Context context, String micromarketUrl, String h5Url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String url = micromarketUrl;
        if (TextUtils.isEmpty(micromarketUrl)) {
            if (DeviceInfoUtils.isXiaomi()) {
                url = XIAOMI_MARKET_URL;
            } else if (DeviceInfoUtils.isHuawei()) {
                url = HUAWEI_MARKET_URL;
            } else if (DeviceInfoUtils.isVivo()) {
                url = VIVO_MARKET_URL;
            } else if (DeviceInfoUtils.isOppo()) {
                url = OPPO_MARKET_URL;
            } else {
                url = null;
            }
        }
        if (TextUtils.isEmpty(url)) {
            openMarketFallback(context, h5Url);
            return;
        }
        try {
            intent.setData(Uri.parse(url));
            // The market URL opens only if some activity resolves it; otherwise the h5 fallback is
            // used.
            List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, 0);
            if (!list.isEmpty()) {
                startActivity(context, intent);
            } else {
                openMarketFallback(context, h5Url);
            }
        } catch (Exception e) {
        }
    }

    /**
     * A non-empty url opens in the in-app help page; otherwise the no-market toast is shown.
     */
    private void openMarketFallback(Context context, String url) {
        if (!TextUtils.isEmpty(url)) {
            RouterGoUtils.toHelp(context, url);
        } else {
            ToastUtils.show(context, R.string.str_no_app_market);
        }
    }

    /**
     * The pid stays 0 when it is missing or not a number. A non-Activity context gets NEW_TASK.
     * The start is not wrapped in a try, so failures propagate.
     */
    private void openPopularize(Context context, String pid, String secret){
        long realPid = 0;
        if(!TextUtils.isEmpty(pid)){
            try{
                realPid = Long.parseLong(pid);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        Intent intent = QbbRouter.with(context)
                .build("qbb6url://app/ad/popularize")
                .forIntent();
        intent.putExtra("pid",realPid);
        intent.putExtra("secret", secret);
        if(!(context instanceof Activity)){
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
