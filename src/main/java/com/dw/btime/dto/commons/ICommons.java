/*
 * Gathers shared constants for the commons service. They cover request paths for update checks,
 * privacy policy, feedback, location, short links, event logging and client config, and the model
 * names used for web page templates. Nested classes hold the int and string codes for title bars,
 * tabs, button types, photo config types, error codes, update entries, H5 parameter keys and app
 * names. Nothing here holds state or runs logic; callers read the static fields directly, so
 * changing a value changes what every caller sends or compares against.
 */
package com.dw.btime.dto.commons;

/**
 * 服务 btime.commons
 */
public class ICommons {
    /**
     * API地址：检查版本更新
     */
    public final static String APIPATH_CHECK_APPUPDATE = "/commons/app/update";

    /**
     * Stored as an array with one element, so readers index into it or loop over it rather than
     * comparing a single string.
     */
    public static final String[] LIVE_PLATFORM_CODE = {"10000"};
    /**
     * API地址：检查版本更新
     */
    public final static String APIPATH_CHECK_APPUPDATE_V2 = "/commons/check/app/update/v2";
    /**
     * A separate update check path for the HD variant, distinct from the plain and v2 paths above.
     */
    public final static String APIPATH_CHECK_APPUPDATE_HD = "/commons/check/app/hd/update";

    /**
     * API地址：检查隐私政策
     */
    public final static String APIPATH_CHECK_PRIVACYPOLICY_INFO = "/commons/privacypolicy/check";

    /**
     * API地址：确认隐私政策
     */
    public final static String APIPATH_CHECK_PRIVACYPOLICY_CONFIRM = "/commons/privacypolicy/confirm";

    /**
     * API地址：用户反馈
     */
    public final static String APIPATH_FEEDBACK = "/commons/feedback";

    /**
     * API地址：获取默认头像
     */
    public final static String APIPATH_DEFAULT_AVATARS_GET = "/commons/default/avatars/get";

    /**
     * API地址：上传用户地理位置信息
     */
    public final static String APIPATH_USER_LOCATION_UPLOAD ="/commons/user/location/upload";
    /**
     * API地址：获取自定义按钮组
     */
    public final static String APIPATH_COMMOM_SELF_BUTTON_GROUP_GET ="/commons/self/button/group/get";

    /**
     * API地址：添加微信用户
     */
    public final static String APIPATH_INTERNAL_USER_WEIXIN_ADD = "/commons/internal/user/weixin/add";

    /**
     * API地址：微信登录
     */
    public final static String APIPATH_INTERNAL_USER_WEIXIN_LOGIN = "/commons/internal/user/weixin/login";

    /**
     * API地址：获取城市信息
     */
    public final static String APIPATH_CITY_GET = "/commons/city/get";

    /**
     * API地址：获取所有省份信息
     */
    public final static String APIPATH_PROVINCE_GET = "/commons/province/get";

    /**
     * API地址：获取国际区号
     */
    public final static String APIPATH_INTLPHONECODE_GET = "/commons/intlphonecode/get";


    /**
     * API地址：获取微信ticket
     */
    public final static String APIPATH_WEIXIN_TICKET_GET = "/commons/weixin/ticket/get";

    /**
     * API地址：获取短链接
     */
    public final static String APIPATH_SHORTURL_GET = "/commons/shortUrl/get";

    /**
     * API地址：获取短链接列表
     */
    public static final String APIPATH_SHORTURLLISTRES_GET = "/commons/ShortUrlListRes/get";

    /**
     * API地址：获取原始地址
     */
    public final static String APIPATH_ORIGINALURL_GET = "/commons/originalUrl/get";

    /**
     * API地址：更新原始地址
     */
    public final static String APIPATH_ORIGINALURL_UPDATE = "/commons/originalUrl/update";

    /**
     * API地址：日志事件信息提交
     */
    public static final String APIPATH_LOG_EVENT_SUBMIT = "/commons/log/event/submit";

    /**
     * API地址：客户端参数配置获取
     */
    public static final String APIPATH_CONFIG_GET = "/commons/client/config/get";

    /**
     * API地址： 上报程序进入后台
     */
    public static final String APIPATH_APP_PAUSE = "/commons/app/pause";

    /**
     * API地址： 上报程序进入前台
     */
    public static final String APIPATH_APP_RESUME = "/commons/app/resume";

    /**
     * API地址： 根据用户获取客户端参数配置
     */
    public static final String APIPATH_CONFIG_GET_BY_USER = "/commons/client/config/get/by/user";
    /**
     * API地址： 获取用户标签
     */
    public static final String APIPATH_USER_TAG_GET = "/commons/user/tag/get";

    /**
     * API地址： 更新用户标签
     */
    public static final String APIPATH_USER_TAG_UPDATE = "/commons/user/tag/update";
    /**
     * API地址： 带图片的用户反馈
     */
    public static final String APIPATH_FEEDBACK_WITH_IMAGE = "/feedback/add/with/image";
    /**
     * API地址： 人工服务信息
     */
    public static final String APIPATH_FEEDBACK_HUMAN_SERVICE_INFO_GET = "/feedback/human/service/info/get";

    /**
     * API地址： 获取生活tab信息
     */
    public static final String APIPATH_LIFE_TAB_INFO_GET = "/commons/life/tab/info/get";

    /**
     * API地址： 获取主tab信息
     */
    public static final String APIPATH_MAIN_TAB_INFO_GET = "/commons/main/tab/info/get";

    /**
     * API地址： 上报imessage表情包
     */
    public static final String APIPATH_IMESSAGE_EMOJI_REPORT = "/commons/imessage/emoji/report";

    /**
     * API地址： 获取反馈附加信息
     */
    public static final String APIPATH_FEEDBACK_EXTRA_INFO_GET = "/feedback/extra/info/get";

    /**
     * Report paths for a file whose MD5 does not match and for a file reported under notexit; both
     * sit under /commons/report, like the client error report further down.
     */
    public static final String APIPATH_REPORT_FILE_WRONG_MD5 = "/commons/report/file/wrong/md5";
    public static final String APIPATH_REPORT_FILE_NOTEXIT = "/commons/report/file/notexit";



    /**
     * API地址： 获取lbs定位poi信息
     */
    public static final String APIPATH_LBS_LOCATION_POI = "/commons/lbs/location/poi/get";
    /**
     * API地址： 获取位置信息
     */
    public static final String APIPATH_COMMOM_LOCATION_INFO_GET = "/commons/location/info/get";


    /**
     * API地址： 检查版本信息
     */
    public static final String APIPATH_COMMONS_CHECK_VERSION_INFO = "/commons/check/version/info";


    /**
     * API地址： 获取网络检查域名
     */
    public static final String APIPATH_COMMONS_NET_CHECK_HOST_GET = "/commons/net/check/host/get";

    /**
     * web跳转的页面模板
     */
    public static final String APIPATH_WEBURL_MODEL_KEY = "model";
    /**
     * Values that go with the model key above. Each names one page template and is compared as an
     * exact string, so case matters, as in eventH5 against H5_page.
     */
    public static final String APIPATH_WEBURL_MODEL_EVENT = "event";
    public static final String APIPATH_WEBURL_MODEL_EVENT_DETAIL = "event_detail";
    public static final String APIPATH_WEBURL_MODEL_MALL_COUPON_DETAIL = "mall_coupon_detail";
    public static final String APIPATH_WEBURL_MODEL_MALL_YOUPIN_HOMEPAGE = "mall_youpin";
    public static final String APIPATH_WEBURL_MODEL_MALL_RECOMMEND_EXPIRECOUPON = "mall_recommend_expirecoupon";
    public static final String APIPATH_WEBURL_MODEL_MALL_RECOMMEND_BIRTHDAY = "mall_recommend_birthday";
    public static final String APIPATH_WEBURL_MODEL_MALL_RECOMMEND_REPURCHASE="mall_recommend_repurchase";
    public static final String APIPATH_WEBURL_MODEL_MALL_SALE_GUIDE = "mall_saleItemGuide";
    public static final String APIPATH_WEBURL_MODEL_MALL_SALE_TOPIC = "mall_saleTopic";
    public static final String APIPATH_WEBURL_MODEL_MALL_IM_BAICHUAN = "mall_im_baichuan";
    public static final String APIPATH_WEBURL_MODEL_ACTIVITY_LIVE = "activity_live";
    public static final String APIPATH_WEBURL_MODEL_YUNEDU_LIVE = "yunedu_live";
    public static final String APIPATH_WEBURL_MODEL_BAODOU = "baodou";
    public static final String APIPATH_WEBURL_MODEL_MEMBERSHIP_CENTER = "membership_center";
    public static final String APIPATH_WEBURL_MODEL_EVENT_H5 ="eventH5";
    public static final String APIPATH_WEBURL_MODEL_EVENT_H5_PAGE = "H5_page";
    public static final String APIPATH_WEBURL_MODEL_OPT_H5 = "commonH5";
    /**
     * 根据链接需要的页面标准模版返回给前台需要渲染的数据
     */
    public static final String APIPATH_WEBURL_INFO_GET = "/web/url/info/get";

    /**
     * Config cache clean and config value update paths, both under /commons/configer.
     */
    public static final String APIPATH_CLEAN_CONFIGER_CACHE = "/commons/configer/cache/clean";

    public static final String APIPATH_UPDATE_CONFIGER_VALUE = "/commons/configer/value/update";

    /**
     * A versioned event log path, separate from APIPATH_LOG_EVENT_SUBMIT and from the internal web
     * log path below.
     */
    public static final String APIPATH_LOG_EVENT_V1_SUBMIT = "/commons/log/event/v1/submit";

    /**
     * API地址：Web埋点日志提交
     */
    public static final String APIPATH_LOG_EVENT_WEB_SUBMIT = "/commons/internal/log/event/web/submit";

    /**
     * API地址：上报客户端错误
     */
    public static final String APIPATH_REPORT_CLIENT_ERROR = "/commons/report/client/error";

    /**
     * A plain key string, not a request path, kept among the path constants.
     */
    public static final String GLOBAL_SKU_RESULT = "global_sku_result";

    /**
     * Title bar style codes: 0 for the normal style, 1 for white.
     */
    public static class TitleBarStyle {
        public static final int Normal = 0;
        public static final int White = 1;
    }
    /**
     * Only one right-side tool type is defined: search, with code 1.
     */
    public static class TitlebarRightToolType {
        public static final int search = 1;
    }

    /**
     * Life sub-tab codes run 0 to 2 with no gaps.
     */
    public static final class LIFE_SUBTAB_TYPE {
        public static final int MAIMAI = 0;
        public static final int COMMUNITY = 1;
        public static final int COMMUNITY_FOLLOW = 2;
    }
    /**
     * Button codes run from 1001 to 1013 without gaps. COMMUNITY (999) and YOUPIN_OPERA (-1000)
     * sit outside that run, so a range check on 1001 to 1013 would miss both.
     */
    public static final class SELF_BUTTON_TYPE {
        public static final int MEMBER_CENTER = 1001;
        public static final int MY_INTEGRAL = 1002;
        public static final int MAMIYIN = 1003;
        public static final int MALL_ORDER = 1004;
        public static final int MALL_COUPON = 1005;
        public static final int MY_COURSE = 1006;
        public static final int COLLECTION = 1007;
        public static final int RECOMMEND_GIFT = 1008;
        public static final int YOUPIN = 1009;
        public static final int GOODS_CART = 1010;
        public static final int AISTORY = 1011;
        public static final int MALL_ALLOWANCE = 1012;
        public static final int MALL_REGULAR_ALLOWANCE = 1013;
        public static final int COMMUNITY = 999;
        public static final int YOUPIN_OPERA = -1000;
    }
    /**
     * 客户端配置上传图片的类型
     */
    public static final class CLIENT_PHOTO_CONFIG_TYPE {
        /**
         * Photo config codes start at 1, so 0 is not a defined photo type here.
         */
        public static final int HD = 1;
        public static final int SUPERHD = 2;
        public static final int ORIGIN = 3;
    }

    /**
     * Main tab codes run 0 to 4 in declaration order, with no gaps.
     */
    public static final class MainTabType {
        // 时光轴
        public static final int TIMELINE = 0;
        public static final int PT = 1;
        public static final int LIFE = 2;
        // 消息
        public static final int MESSAGE = 3;
        // 个人中心
        public static final int PRESONEAL = 4;

    }
    /**
     * Like InviteCodeType below, this class defines a single code, 1.
     */
    public static class PageType {
        public static final int youpin_redemption = 1;
    }

    public static class InviteCodeType {
        public static final int ADD_RELATIVE_BY_CODE = 1;
    }

    /**
     * The two error codes are adjacent plain ints, 23000 and 23001, not an enum, so callers
     * compare them with ==.
     */
    public static class Error {
        public static final int APPLICATION_NOT_LATEST_NOT_CAN_DELETE = 23001;
        public static final int APPLICATION_STATUS_NOT_CAN_DELETE = 23000;
    }

    /**
     * A public constructor with an empty body; the class has only static members, so an instance
     * carries no data.
     */
    public ICommons() {

    }
    /**
     * Only two entry codes are defined, 0 and 1; any other value matches neither constant.
     */
    public static final class APP_UPDATE_ENTRY {
        public static final int APP_UPDATE_ENTRY_AUTO = 0;//自动dialog
        public static final int APP_UPDATE_ENTRY_ABOUT = 1;//关于入口
    }
    /**
     * Each constant is a parameter key string. The values mix camel case (qbbUID) and lower case
     * (uidsecret), so they must be used exactly as written.
     */
    public static class H5paramsTagsKey {
        public static final String QBBUID = "qbbUID";
        public static final String SCREENNAME = "screenname";
        public static final String INTEGRAL = "integral";
        public static final String TOEKN = "token";
        public static final String TRACKINFO = "trackinfo";
        public static final String BID = "bid";
        public static final String TRACKID = "trackid";
        public static final String UIDSERECT = "uidsecret";
    }
    /**
     * app name
     */
    public static class AppName {
        /**
         * App identifier strings. The Android, TV and KM values share the btime.android prefix,
         * while iOS and PC use qbb6.
         */
        public static final String ANDROID = "btime.android";
        public static final String WEAPP = "btime.weapp";
        public static final String PAWEAPP = "btime.miniprogram";
        public static final String IOS = "qbb6.iphone";
        public static final String TV = "btime.android.tv";
        public static final String PC = "qbb6.pctools";
        public static final String KM = "btime.android.km";
    }
}
