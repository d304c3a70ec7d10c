/*
 * Holds the ad module's fixed codes in one interface: request paths, numeric codes for slot
 * positions, sources, styles, statuses, targeting and layouts, display strings, and placeholder
 * tokens for tracking links. No member holds state or runs logic, and every field is a
 * compile-time constant except the three boxed Integer values in OverlayMode. Callers read them by
 * qualified name, such as IAd.Type.BN_NEWS. Several nested classes reuse a member name or a number
 * for an unrelated meaning, so a value only makes sense together with the class it came from.
 */
package com.dw.ad.dto.ad;

/**
 * Interface fields are implicitly public, static and final. An int or String field set from a
 * literal is a compile-time constant, and the compiler copies its value into each caller's class
 * file, so a changed value only reaches callers after they are recompiled.
 */
public interface IAd {

    /**
     * 接口路径
     */
    String APIPATH_AD_AREA_GROUP_LIST_GET = "/ad/area/group/list/get";
    String APIPATH_AD_AREA_GROUP_UPDATE = "/ad/area/group/update";
    String APIPATH_AD_BANNER_LIST_GET = "/ad/banner/list/get";
    /**
     * Each versioned path is the base path with a segment added, e.g. "/ad/banner/list/get" plus
     * "/v1" gives this constant's value.
     */
    String APIPATH_AD_BANNER_LIST_GET_V1 = "/ad/banner/list/get/v1";
    String APIPATH_AD_COMMUNITY_CATEGORY_LIST_GET = "/ad/community/category/list/get";
    String APIPATH_AD_IMS_NATIVE_LAND_PAGE_GET = "/ad/ims/native/land/page/get";
    String APIPATH_AD_IMS_OVERLAY_LIST_GET = "/ad/ims/overlay/list/get";
    String APIPATH_AD_IMS_STARTPAGE_LIST_GET = "/ad/ims/startpage/list/get";
    /**
     * The path text does not follow this constant's name: it has no "opt" or "by id" segment, so
     * use the constant rather than build the path from its name.
     */
    String APIPATH_AD_OPT_PREVIEW_ITEM_GET_BY_ID = "/ad/preview/item/get";
    String APIPATH_AD_OVERLAY_LIST_GET = "/ad/overlay/list/get";
    String APIPATH_AD_OVERLAY_LIST_GET_V1 = "/ad/overlay/list/get/v1";
    /**
     * All three overlay list paths begin with "/ad/overlay/list/get", so a startsWith check on
     * that prefix matches each of them; only an exact comparison tells them apart.
     */
    String APIPATH_AD_OVERLAY_LIST_GET_V2 = "/ad/overlay/list/get/v2";

    /**
     * 区域组类型
     */
    int AREA_GROUP_TYPE_AD = 0;
    /**
     * The eight area group codes are declared out of numeric order, but together they cover 0
     * through 7 once each, e.g. MALL is 1 and MSG is 7.
     */
    int AREA_GROUP_TYPE_ASSOCIATION = 2;
    int AREA_GROUP_TYPE_EVENT = 4;
    int AREA_GROUP_TYPE_LIBRARY_PLAN = 3;
    int AREA_GROUP_TYPE_MALL = 1;
    int AREA_GROUP_TYPE_MSG = 7;
    int AREA_GROUP_TYPE_PARENTING = 6;
    /**
     * AREA_NATIONWIDE below is also 1, the same number as AREA_GROUP_TYPE_MALL, so a bare 1 cannot
     * be read without knowing which code set it belongs to.
     */
    int AREA_GROUP_TYPE_PREGNANT_POST = 5;
    /**
     * 全国
     */
    int AREA_NATIONWIDE = 1;

    /**
     * 广告位类型定义
     */
    public static class Type {

        @Deprecated
        public static final int BN_YUER = 1100;

        @Deprecated
        public static final int BN_PARENT_ASSIST = 1110;

        @Deprecated
        public static final int BN_PREGNANT = 1120;
        /**
         * 轮播
         */
        public static final int BN_PREGNANT_ROLL = 1121;
        /**
         * 专家知识中的知识点
         */
        public static final int BN_PREGNANT_FEED_KNOWLEDGE = 1122;

        public static final int BN_COMMUNITY = 1130;

        public static final int BN_NEWS = 1140;

        public static final int BN_NEWS_FULL = 1141;

        public static final int BN_NEWS_LEFT = 1142;

        /**
         * 1235 lies among the BN_PARENTING_ codes 1230–1233 and next to BN_LIB_RECIPE_FEEDS
         * (1234), away from the other BN_NEWS_ codes at 1140–1142, so a range check on 1140–1149
         * does not catch it.
         */
        public static final int BN_NEWS_ATTCHED_BAR = 1235;

        /**
         * 旧的图书馆的广告
         */
        public static final int BN_LIB_ARTICLE = 1201;

        public static final int BN_LIB_RECIPE = 1202;

        /**
         * 音频的分类，已经没在用了
         */
        @Deprecated
        public static final int BN_LIB_AUDIO = 1203;

        /**
         * The BN_LIB_ codes run 1201–1205, and 1204 and 1205 come after the deprecated 1203.
         * BN_LIB_RECIPE_FEEDS at 1234 is the one BN_LIB_ code outside that run.
         */
        public static final int BN_LIB_AUDIO_NEW = 1204;
        public static final int BN_LIB_AUDIO_STREAM = 1205;

        /**
         * 用于 专家知识情报流
         */
        public static final int BN_LIB_RECIPE_FEEDS = 1234;

        /**
         * Type.BN_FLOAT_RECORD is 1220 and TypeFrom.BN_FLOAT_RECORD is 601. The name is shared but
         * the value is not, so check which class a value came from before comparing it.
         */
        public static final int BN_FLOAT_RECORD = 1220;

        public static final int BN_FLOAT_RECORD_PREGNANT = 1221;

        @Deprecated
        public static final int BN_FLOAT_RECORD_LITCLASS = 1222;

        /**
         * BN_PARENTING_DAILYNEWS through BN_PARENTING_EVENT are 1230–1233 here, while TypeFrom
         * uses 705–708 for the same four names.
         */
        public static final int BN_PARENTING_DAILYNEWS = 1230;

        public static final int BN_PARENTING_BANNER = 1231;

        public static final int BN_PARENTING_TOOL = 1232;

        public static final int BN_PARENTING_EVENT = 1233;

        /**
         * 疫苗日历中的广告
         */
        public static final int BN_PARENTING_TOOL_VACCINE_INFO_LIST = 1224;


        /**
         * 备孕工具分类页
         */
        public static final int BN_PARENTING_TOOL_PREGNANCY = 1236;


        /**
         * The OL_ codes are declared out of order but fill 1001–1009 once each; OL_STARTPAGE is
         * the lowest, 1001.
         */
        public static final int OL_YUER = 1004;

        public static final int OL_STARTPAGE = 1001;


        public static final int OL_MAIMAI = 1002;

        public static final int OL_ACTIVITY = 1003;

        public static final int OL_COMMUNITY = 1005;

        public static final int OL_YUER_NEW = 1008;

        public static final int OL_COMMUNITY_NEW = 1009;

        public static final int OL_MALL = 1006;

        public static final int OL_ACTIVITY_NEW = 1007;

        @Deprecated
        public static final int FL_COMMUNITY_ALPHA = 1300;

        /**
         * 1326 is declared among the deprecated codes but is the highest FL_ value. The FL_ codes
         * not marked deprecated are 1310, 1320, 1325 and 1326; the deprecated ones are 1300–1303.
         */
        public static final int FL_COMMUNITY_NEW_FEED = 1326;

        @Deprecated
        public static final int FL_COMMUNITY_BETA = 1301;

        @Deprecated
        public static final int FL_COMMUNITY_GAMMA = 1302;

        @Deprecated
        public static final int FL_COMMUNITY_VIDEO = 1303;

        public static final int FL_COMMUNITY_FEED = 1320;
        public static final int FL_PREGNANT_COMMUNITY = 1310;

        /**
         * 视频情报流
         */
        public static final int FL_COMMUNITY_VIDEO_FEED = 1325;

        public static final int TP_ORDER_PAY = 1400;

        /**
         * 搜索引擎的外部投放广告位
         */
        public static final int SEARCH_YUER_OUT_KEY = 1601;
        /**
         * 搜索引擎的内部自己投放广告位
         */
        public static final int SEARCH_YUER_INNER_KEY = 1602;
        /**
         * 搜索引擎的热词带跳转广告位
         */
        public static final int SEARCH_YUER_HOT_KEY = 1603;
        /**
         * 搜索引擎的搜索头部广告位
         */
        public static final int SEARCH_YUER_TOP = 1604;
        /**
         * 上报机会次数
         */
        public static final int SA_EVENT_TOPIC = 1510;
        /**
         * Among the SA_ codes, 1540 and 1550 are deprecated, while 1510, 1530, 1560 and 1561 are
         * not.
         */
        @Deprecated
        public static final int SA_EVENT_MODFLAGINFO = 1540;

        public static final int SA_LIB_PLAYLIST = 1530;
        @Deprecated
        public static final int SA_NEWS_ARTICLE = 1550;
        /**
         * 妈妈课堂-想和大家聊聊
         */
        public static final int SA_PARENTING_IDEA_ANSWER = 1560;
        /**
         * 妈妈课堂-热门活动
         */
        public static final int SA_PARENTING_ASSOIATION = 1561;

    }

    /**
     * These three constants are boxed Integer, not int, so they are not compile-time constants and
     * cannot be used as switch case labels. Compare them with equals, or unbox first, because ==
     * on two Integer references tests object identity. 0, 1 and 2 fall inside the range
     * Integer.valueOf caches, so == between two autoboxed values also gives the expected answer
     * here.
     */
    static class OverlayMode {

        /**
         * 开加启动的时候才拉取
         */
        public static final Integer LAUNCH = 0;

        /**
         * 每次进入页眉的时候才拉取
         */
        public static final Integer ACTIVE = 1;

        /**
         * 两个都需要拉取
         */
        public static final Integer LAUNCH_AND_ACTIVE = 2;


    }

    /***
     * 浮层广告来源：
     */
    static class TypeFrom {
        /**
         * 浮层
         */
        public static final int OVERLAY = 100;

        /**
         * 顶部banner
         */
        public static final int TIPS = 400;

        /**
         * TypeFrom values cluster by hundreds: 100, 200–207, 300–305, 400, 500–501, 601, 701–710
         * and 801. Each band is filled without gaps, and no value repeats within the class.
         */
        public static final int SOFT = 500;
        public static final int SOFT_MODFLAGINFO = 501;
        public static final int FEED_RECIPE = 305;
        public static final int FEED_COMMUNITY = 304;
        public static final int FLOW_FEED = 206;
        /**
         * AS banner
         */
        public static final int BANNER_AS_ATTACTH = 200;

        /**
         * 清单banner
         */
        public static final int BANNER_IN_LIST = 201;

        /**
         * 单文章banner
         */
        public static final int BANNER_SOLO = 202;
        public static final int BANNER_NEWS = 203;

        public static final int FLOW_ALPHA = 300;

        public static final int FLOW_BETA = 301;

        public static final int FLOW_GAMMA = 302;

        public static final int FLOW_VIDEO = 303;
        /**
         * 204 and 205 are declared after the 300s, but numerically they complete the 200–207 band
         * with 200–203, 206 and 207.
         */
        public static final int BANNER_AUDIO_NEW = 204;

        public static final int BANNER_AUDIO_STREAM = 205;
        /**
         * 专家知识 知识 来源 item
         */
        public static final int FEED_PREGNANT_KNOWLEDGE = 207;

        /**
         * 浮层条目，记录页来源
         */
        public static final int BN_FLOAT_RECORD = 601;
        public static final int BN_PARENTING_DAILYNEWS = 705;
        public static final int BN_PARENTING_BANNER = 706;
        public static final int BN_PARENTING_TOOL = 707;
        public static final int BN_PARENTING_EVENT = 708;
        /**
         * ASSOIATION is 709 and IDEA_ANSWER is 710 here, whereas in Type they are 1561 and 1560,
         * so the pair's numeric order is reversed between the two sets.
         */
        public static final int SA_PARENTING_ASSOIATION = 709;
        public static final int SA_PARENTING_IDEA_ANSWER = 710;
        public static final int NEWS_ATTCHED_BAR = 801;
        /**
         * 搜索引擎三大位置，以及下方的item
         */
        public static final int SEARCH_YUER_OUT_KEY = 701;
        /**
         * The four SEARCH_ codes keep the same order in both sets: 701–704 here and 1601–1604 in
         * Type. For these four only, the Type code minus 900 gives the TypeFrom code, e.g. 1603 −
         * 900 = 703 for HOT_KEY.
         */
        public static final int SEARCH_YUER_INNER_KEY = 702;
        public static final int SEARCH_YUER_HOT_KEY = 703;
        public static final int SEARCH_YUER_TOP = 704;
    }

    static class AdStyle {
        /**
         * Codes 0–4 appear once each. CPA is 0, the value an int field holds before anything is
         * assigned to it.
         */
        public static final int CPA = 0;
        public static final int CPD = 1;
        public static final int CPC = 2;
        /**
         * 按展示量计费 byImp
         */
        public static final int CPM = 3;
        public static final int INNER = 4;

    }

    static class AdStatus {
        /**
         * Statuses 0–5 appear once each, and NORMAL is 0, so a zeroed status reads as NORMAL.
         */
        public static final int NORMAL = 0;
        public static final int TO_PUBLISH = 1;
        public static final int PAUSED = 2;
        /**
         * 完成
         */
        public static final int FINISHED = 3;
        /**
         * 取消
         */
        public static final int CANCEL = 4;
        /**
         * 上游端下线
         */
        public static final int DISABLE = 5;
    }

    static class AdSize {
        /**
         * Codes rise as the size shrinks (LARGE 0, MIDDLE 1, SMALL 2), so an ascending sort by
         * code puts the largest first.
         */
        public static final int LARGE = 0;
        public static final int MIDDLE = 1;
        public static final int SMALL = 2;
    }

    /***
     * 浮层广告图片分类
     */
    static class AdOverlayTag {
        /**
         * Tags start at 1, so 0 matches no tag. The _X variants are their plain counterparts plus
         * 2: JPG_NORMAL_LOGO 3 gives 5, and GIF_NORMAL 4 gives 6.
         */
        public static final int JPG_PAD = 1;
        public static final int JPG_NORMAL = 2;
        public static final int JPG_NORMAL_LOGO = 3;
        public static final int GIF_NORMAL = 4;
        public static final int JPG_NORMAL_LOGO_X = 5;
        public static final int GIF_NORMAL_X = 6;

    }

    static class TargetBabyPregnantPhase {
        /**
         * The phase values are distinct powers of two, so several phases fit in one int: EARLY |
         * LATE is 5, and (mask & MID) != 0 tests for MID.
         */
        public static final int EARLY = 1;
        public static final int MID = 2;
        public static final int LATE = 4;
    }

    /***
     * 对应到 用户关系
     */
    static class TargetRelative {
        /**
         * COMMON is 0 both here and in TargetDevice, so a zeroed int selects COMMON in either set.
         */
        public static final int COMMON = 0;
        public static final int PARENT = 1;
        public static final int EDLER = 2;
    }

    static class TargetDevice {
        public static final int COMMON = 0;
        public static final int ANDROID = 1;
        public static final int IOS = 2;
        /**
         * ANDROID | IOS equals 3, which is MINIPROGRAM, so device codes are single choices and
         * cannot be OR-combined the way the phase codes can.
         */
        public static final int MINIPROGRAM = 3;
    }

    /***
     * 广告追踪链接类型
     */
    static class AdTrackType {
        /***
         * 0、喵榛监测
         */
        public static final int MIAO_ZHEN = 0;
        /***
         * 1、Ad master
         */
        public static final int AD_MASTER = 1;

        /***
         * 2、东风
         */
        public static final int DONG_FENG = 2;

        /***
         * 3、腾讯
         */
        public static final int TENCENT = 3;
    }

    /***
     * 广告源
     */
    static class AdSource {
        /***
         *  0, qbb 默认
         */
        public static final int QBB = 0;
        /***
         * 1, tanx
         */
        public static final int TANX = 1;

        /***
         * 2, 腾讯
         */
        public static final int TENCENT = 2;

    }


    /***
     * 广告形式
     */
    static class AdFlowType {
        /***
         * 0.viewpage菜单，默认
         */
        public static final int NORMAL = 0;
        /***
         * 1.,广告，体现3图样式
         */
        public static final int POST_3PIC = 1;
        /***
         * 2.,广告，体现1图样式,banner，需要占满屏幕
         */
        public static final int POST_1PIC = 2;
        /***
         * 3，广告，体现 ，大标题在右，小图在左的样式
         */
        public static final int POST_LEFTPIC = 3;
        /***
         * 4，广告，体现 ，默认视频模式
         */
        public static final int POST_VIDEO = 4;
        /***
         * 5，广告，体现 ，大图片加文字的模式
         */
        public static final int POST_TOP = 5;
        /***
         * 6，社区用的多图样式
         */
        public static final int COMMUNITY_POST_MULTIPIC = 6;


        /***
         * 7，社区用的大图样式
         */
        public static final int COMMUNITY_POST_LARGEPIC = 7;
        /***
         * 8，社区用的小图样式
         */
        public static final int COMMUNITY_POST_SMALLPIC = 8;

        /***
         * 9，社区用的视频标题
         */
        public static final int COMMUNITY_POST_VIDEO = 9;

        /***
         * 10，社区用的帖子
         */
        public static final int COMMUNITY_POST = 10;

        /**
         * 图库
         */
        public static final int LIBRARY_ALBUM_PIC = 11;
    }

    /**
     * This class is declared without static, but like every class nested in an interface it is
     * implicitly public and static. PREGNANT_KNOWLEDGE_PIC (2) and PARENTING_KEYPOINT (3) carry
     * the same description text but are separate codes.
     */
    class AdBannerForm {

        /**
         * 正常广告或者不需要有显示特殊样式
         */
        public static final int NORMAL = 0;
        /**
         * 孕期广告-文章广告样式：标题+图片+按钮
         */
        public static final int PREGNANT_ARTICLE = 1;

        /**
         * 孕期广告-知识点广告样式：标题+图片
         */
        public static final int PREGNANT_KNOWLEDGE_PIC = 2;

        /**
         * 孕期广告-知识点广告样式：标题+图片
         */
        public static final int PARENTING_KEYPOINT = 3;

        /**
         * 孕期广告-知识点广告样式：纯图片
         */
        public static final int PARENTING_PIC = 4;
    }

    /**
     * Codes 201–207 appear once each. They overlap TypeFrom's 200–207 band (201 is also
     * TypeFrom.BANNER_IN_LIST), so a feed type cannot be told apart from a TypeFrom value by
     * number alone.
     */
    class AdFeedType {
        /***
         * 社区图
         */
        public static final int COMMUNITY_PIC = 201;
        /***
         * 社区视频
         */
        public static final int COMMUNITY_VIDEO = 202;

        /***
         * 帖子横版
         */
        public static final int COMMUNITY_POST = 203;

        /***
         * 帖子视频大图式
         */
        public static final int COMMUNITY_VIDEO_LARGEPIC = 204;

        /***
         * 帖子视频小图式
         */
        public static final int COMMUNITY_VIDEO_SMALLPIC = 205;
        /**
         * 帖子视频帖
         */
        public static final int COMMUNITY_VIDEO_POST = 206;
        /**
         * 社区好主意
         */
        public static final int COMMUNITY_IDEA = 207;

    }

    /**
     * Codes 0–5 appear once each. COMMUNITY and ARTICLE are 1 and 2 here but 2 and 3 in
     * AdMultitypeHotKeyType, so values cannot be carried from one set to the other unchanged.
     */
    class AdSearchKeyType {
        /**
         * 普通关键词,默认
         */
        public static final int COMMON = 0;
        /**
         * 社区关键词
         */
        public static final int COMMUNITY = 1;
        /**
         * 文章关键词
         */
        public static final int ARTICLE = 2;
        /**
         * 食谱关键词
         */
        public static final int RECIPE = 3;
        /**
         * 卖卖关键词
         */
        public static final int SALE = 4;
        /**
         * 食物关键词
         */
        public static final int FOOD = 5;


    }

    /**
     * ARTICLE is 1 here and 2 in AdSearchKeyType; item types and key types are numbered
     * separately.
     */
    class AdSearchItemType {

        /**
         * 文章item
         */
        public static final int ARTICLE = 1;
    }

    /**
     * EVENT, MAIMAI, COMMUNITY and ARTICLE are 0–3 here. The next three classes reuse these four
     * member names for a label, an extra-info caption and a footer text. Only the shared names tie
     * them together, so a new hot key type needs a same-named member in each of the four classes.
     */
    class AdMultitypeHotKeyType {
        /**
         * 活动关键词
         */
        public static final int EVENT = 0;
        /**
         * 买买关键词
         */
        public static final int MAIMAI = 1;
        /**
         * 社区关键词
         */
        public static final int COMMUNITY = 2;
        /**
         * 文章关键词
         */
        public static final int ARTICLE = 3;
    }

    class AdMultitypeHotKeyTypeName {
        /**
         * 活动
         */
        public static final String EVENT = "活动";
        /**
         * 买买
         */
        public static final String MAIMAI = "买买";
        /**
         * 社区
         */
        public static final String COMMUNITY = "社区";
        /**
         * 知识
         */
        public static final String ARTICLE = "知识";
    }

    /**
     * Three of the four captions are the same text; only EVENT has its own caption.
     */
    class AdMultitypeHotKeyExtraInfoName {
        /**
         * 活动
         */
        public static final String EVENT = "相关试用报告";
        /**
         * 买买
         */
        public static final String MAIMAI = "相关评论";
        /**
         * 社区
         */
        public static final String COMMUNITY = "相关评论";
        /**
         * 知识
         */
        public static final String ARTICLE = "相关评论";
    }

    /**
     * All four footer strings are identical, so the footer text does not change with the hot key
     * type.
     */
    class AdMultitypeHotKeyFooter {
        /**
         * 活动
         */
        public static final String EVENT = "查看详情";
        /**
         * 买买
         */
        public static final String MAIMAI = "查看详情";
        /**
         * 社区
         */
        public static final String COMMUNITY = "查看详情";
        /**
         * 知识
         */
        public static final String ARTICLE = "查看详情";
    }

    /**
     * SHOW is 0, so a zeroed status displays the key. HIDE (1) and DELETED (2) are separate codes.
     */
    class AdMultitypeHotKeyStatus {
        /**
         * 展示
         */
        public static final int SHOW = 0;

        /**
         * 隐藏
         */
        public static final int HIDE = 1;
        /**
         * 删除
         */
        public static final int DELETED = 2;
    }

    /**
     * AD 0 and OPERATION 1 follow the same pattern as PlanType (COMMON 0, OPERATION 1), but the
     * two are separate code sets.
     */
    static class BannerManager {

        /**
         * 普通的banner展示 使用 adCreate的接口
         */
        public static final int AD = 0;

        /**
         * 运营的banner管理  使用manage的接口
         */
        public static final int OPERATION = 1;

    }

    /**
     * Order statuses 0–5 appear once each; PENDING (4) and DELETED (5) follow the four reserve and
     * sale states.
     */
    class AdOrderStatus {

        /**
         * 完全预定
         */
        public static final int RESERVE_ALL = 0;

        /**
         * 部分预定
         */
        public static final int RESERVE_PART = 1;

        /**
         * 完全销售
         */
        public static final int SOLD_ALL = 2;

        /**
         * 部分销售
         */
        public static final int SOLE_PART = 3;

        public static final int PENDING = 4;

        public static final int DELETED = 5;
    }

    /**
     * YES is 0 and NO is 1, the reverse of HotKeyHighLight (NO 0, YES 1), so neither can be
     * treated as a plain 0/1 boolean without checking its class. An unset int here reads as YES.
     */
    class TrackDeviceInfo {
        public static final int YES = 0;
        public static final int NO = 1;
    }

    /**
     * These are lowercase attribute keys. Image keys are numbered from the second one: the first
     * is img_url, and the nth for n from 2 to 4 is img_url followed by n, e.g. n = 3 gives
     * img_url3.
     */
    class TanxNativeAdAttr {

        final static public String TANX_ATTR_TITLE = "title";
        final static public String TANX_ATTR_IMG_URL = "img_url";
        final static public String TANX_ATTR_IMG_URL2 = "img_url2";
        final static public String TANX_ATTR_IMG_URL3 = "img_url3";
        final static public String TANX_ATTR_IMG_URL4 = "img_url4";
        final static public String TANX_ATTR_IMG_SM = "img_sm";
        final static public String TANX_ATTR_VIDEO = "video";

        final static public String TANX_ATTR_ADV_NAME = "adv_name";
        final static public String TANX_ATTR_DESCRIPTION = "description";
        final static public String TANX_ATTR_AD_WORDS = "ad_words";


    }

    /***
     * 第三方监察链接使用
     */
    class AdTrackApiDefine {

        /***
         * =========腾讯触键点击前后区域
         * 下发 ，上报替换
         */
        final static public String TRACKAPI_DEFINE_DOWNX = "__QBB_DOWN_X__";
        /**
         * Each placeholder is a whole token wrapped in double underscores, and no token in this
         * class occurs inside a different one. For example, __UP_X__ is not a substring of
         * __QBB_UP_X__, which has only one underscore before UP. A chain of String.replace calls
         * therefore gives the same result in any order, as long as the substituted values contain
         * no tokens.
         */
        final static public String TRACKAPI_DEFINE_DOWNY = "__QBB_DOWN_Y__";
        final static public String TRACKAPI_DEFINE_UPX = "__QBB_UP_X__";
        final static public String TRACKAPI_DEFINE_UPY = "__QBB_UP_Y__";

        /**
         * Most suffixed tokens are a QBB token with QBB removed, plus the underscore after it
         * where there is one: __QBB_DOWN_X__ pairs with __DOWN_X__, and __QBBHEIGHT__ with
         * __HEIGHT__.
         */
        final static public String TRACKAPI_DEFINE_DOWNX_TENCENT = "__DOWN_X__";
        final static public String TRACKAPI_DEFINE_DOWNY_TENCENT = "__DOWN_Y__";
        final static public String TRACKAPI_DEFINE_UPX_TENCENT = "__UP_X__";
        final static public String TRACKAPI_DEFINE_UPY_TENCENT = "__UP_Y__";

        /***
         * 请求创意宽高，服务器发给腾讯宽高，腾讯给创意,下发 ，上报替换
         *
         */
        final static public String TRACKAPI_DEFINE_REQWIDTH = "__QBB_REQ_WIDTH__";
        final static public String TRACKAPI_DEFINE_REQHEIGHT = "__QBB_REQ_HEIGHT__";

        final static public String TRACKAPI_DEFINE_REQWIDTH_TENCENT = "__REQ_WIDTH__";
        final static public String TRACKAPI_DEFINE_REQHEIGHT_TENCENT = "__REQ_HEIGHT__";

        /***
         * Android 上使用的变量
         */
        /***
         * 系统类型 ，上报替换
         */
        final static public String TRACKAPI_DEFINE_OS = "__QBBOS__";
        /**
         * ANDROIDID and ANDROIDID1, and MAC and MAC1, are separate tokens. Each ends in double
         * underscores, so replacing __QBBMAC__ leaves __QBBMAC1__ in a link untouched.
         */
        final static public String TRACKAPI_DEFINE_OSVS = "__QBBOSVS__";
        final static public String TRACKAPI_DEFINE_APP = "__QBBAPP__";
        final static public String TRACKAPI_DEFINE_DUID = "__QBBDUID__";
        final static public String TRACKAPI_DEFINE_IESID = "__QBBIESID__";
        final static public String TRACKAPI_DEFINE_OAID = "__QBBOAID__";
        final static public String TRACKAPI_DEFINE_ANDROIDID = "__QBBANDROIDID__";
        final static public String TRACKAPI_DEFINE_ANDROIDID1 = "__QBBANDROIDID1__";
        final static public String TRACKAPI_DEFINE_MAC = "__QBBMAC__";
        final static public String TRACKAPI_DEFINE_MAC1 = "__QBBMAC1__";
        final static public String TRACKAPI_DEFINE_IMEI = "__QBBIMEI__";
        final static public String TRACKAPI_DEFINE_AKEY = "__QBBAKEY__";
        final static public String TRACKAPI_DEFINE_ADWH = "__QBBADWH__";
        final static public String TRACKAPI_DEFINE_ANAME = "__QBBANAME__";

        /***
         * 设备的ip地址 ，上报替换
         */
        final static public String TRACKAPI_DEFINE_IP = "__QBBIP__";
        final static public String TRACKAPI_DEFINE_OPENUDID = "__QBBOPENUDID__";
        /***
         * Android 上使用的变量end
         */

        /***
         * ios 上使用的变量
         */
        final static public String TRACKAPI_DEFINE_MUID = "__QBBMUID__";
        final static public String TRACKAPI_DEFINE_IDFA = "__QBBIDFA__";

        /***
         * ios 上使用的变量end
         */


        /***
         * 设备高宽,腾讯用，服务器发给腾讯
         */
        final static public String TRACKAPI_DEFINE_HEIGHT = "__QBBHEIGHT__";
        final static public String TRACKAPI_DEFINE_WIDTH = "__QBBWIDTH__";
        final static public String TRACKAPI_DEFINE_TS = "__QBBTS__";
        final static public String TRACKAPI_DEFINE_TERM = "__QBBTERM__";


        final static public String TRACKAPI_DEFINE_HEIGHT_TENCENT = "__HEIGHT__";
        final static public String TRACKAPI_DEFINE_WIDTH_TENCENT = "__WIDTH__";


        /**
         * Ts,Term adMaster
         */
        final static public String TRACKAPI_DEFINE_TS_ADMASTER = "__TS__";
        final static public String TRACKAPI_DEFINE_TERM_ADMASTER = "__TERM__";
        /**
         * MUDS____adMaster
         */
        final static public String TRACKAPI_DEFINE_MUDS_ADMASTER = "__MUDS__";


        /***
         *  Android adMaster
         */
        final static public String TRACKAPI_DEFINE_OS_ADMASTER = "__OS__";
        /**
         * Several suffixed tokens are the same string in more than one set. __IP__, __OS__,
         * __ANDROIDID__ and __OPENUDID__ each appear twice, and __IMEI__, __MAC__ and __IDFA__
         * three times. Replacing one of these in a link fills it for every set that uses that
         * text, so one link cannot carry different values for two constants that are equal
         * strings.
         */
        final static public String TRACKAPI_DEFINE_IP_ADMASTER = "__IP__";
        final static public String TRACKAPI_DEFINE_OPENUDID_ADMASTER = "__OPENUDID__";
        final static public String TRACKAPI_DEFINE_ANDROIDID_ADMASTER = "__ANDROIDID__";
        final static public String TRACKAPI_DEFINE_MAC_ADMASTER = "__MAC__";
        final static public String TRACKAPI_DEFINE_IMEI_ADMASTER = "__IMEI__";
        final static public String TRACKAPI_DEFINE_AKEY_ADMASTER = "__AKEY__";
        final static public String TRACKAPI_DEFINE_ADWH_ADMASTER = "__ADWH__";
        final static public String TRACKAPI_DEFINE_ANAME_ADMASTER = "__ANAME__";

        /**
         * iOS adMaster
         */
        final static public String TRACKAPI_DEFINE_OSVS_ADMASTER = "__OSVS__";
        final static public String TRACKAPI_DEFINE_IDFA_ADMASTER = "__IDFA__";
        final static public String TRACKAPI_DEFINE_MUID_ADMASTER = "__MUID__";
        final static public String TRACKAPI_DEFINE_ISOFFLINE_ADMASTER = "__ISOFFLINE__";


        /**
         * -------------------------
         *  !!!厂商自己的，不是adMaster的
         */
        final static public String TRACKAPI_DEFINE_ISOFFLINE = "__QBBISOFFLINE__";


        /**
         * Of the tokens from here on, only __APP__, __DUID__, __IESID__, __MAC1__ and
         * __ANDROIDID1__ are text not already defined above. Every token in the last group of
         * three repeats an earlier string.
         */
        final static public String TRACKAPI_DEFINE_IP_MIAOZHEN = "__IP__";
        final static public String TRACKAPI_DEFINE_OS_MIAOZHEN = "__OS__";
        final static public String TRACKAPI_DEFINE_APP_MIAOZHEN = "__APP__";
        final static public String TRACKAPI_DEFINE_DUID_MIAOZHEN = "__DUID__";
        final static public String TRACKAPI_DEFINE_IESID_MIAOZHEN = "__IESID__";
        final static public String TRACKAPI_DEFINE_MAC_MIAOZHEN = "__MAC__";
        final static public String TRACKAPI_DEFINE_MAC1_MIAOZHEN = "__MAC1__";
        final static public String TRACKAPI_DEFINE_IMEI_MIAOZHEN = "__IMEI__";
        final static public String TRACKAPI_DEFINE_ANDROIDID1_MIAOZHEN = "__ANDROIDID1__";
        final static public String TRACKAPI_DEFINE_ANDROIDID_MIAOZHEN = "__ANDROIDID__";
        final static public String TRACKAPI_DEFINE_OPENUDID_MIAOZHEN = "__OPENUDID__";
        final static public String TRACKAPI_DEFINE_IDFA_MIAOZHEN = "__IDFA__";

        final static public String TRACKAPI_DEFINE_IMEI_DONGFENG = "__IMEI__";
        final static public String TRACKAPI_DEFINE_MAC_DONGFENG = "__MAC__";
        final static public String TRACKAPI_DEFINE_IDFA_DONGFENG = "__IDFA__";

    }

    /***
     * 计划类型
     */
    class PlanType {
        /***
         * 普通计划
         */
        public static final int COMMON = 0;
        /***
         * 运营计划
         */
        public static final int OPERATION = 1;
    }

    /**
     * 素材类型 1 图片 2视频
     * */
    class MATERIAL_TYPE {
        /**
         * Both codes start at 1, so 0 is neither a picture nor a video.
         */
        public static final int pic = 1;
        public static final int video = 2;
    }

    /**
     * 屏幕类型 1 非全屏 2 全屏
     * */
    class SCREEN_TYPE {
        /**
         * As with MATERIAL_TYPE, the codes start at 1, so a zeroed value matches neither screen
         * type.
         */
        public static final int PART_SCREEN = 1;

        public static final int ALL_SCREEN = 2;
    }

    /**
     * 审核元素
     */
    class AdOrderExamineElement {
        /**
         * Elements are numbered 0–3 in declaration order, with CONTRACT at 0.
         */
        public static final int CONTRACT=0;
        public static final int PAID=1;
        public static final int EXECUTION=2;
        public static final int MATERIAL=3;
    }

    /**
     * 美赞臣相关常量
     */
    class MeadJohnson {

        /**
         * 成功码
         */
        public static final String ERROR_CODE_SUCC = "200";

        /**
         * ERROR_CODE_SUCC above is a String, so a response code must be compared with equals
         * against the text "200", not against the int 200.
         */
        public static final String COMPANY_NAME = "meadJohnson";
        // 102-Not member and not user but have address
        public static final int REGIST_STATUS_NMANUA = 102;
        // 101-Not member and  user
        public static final int REGIST_STATUS_NUA = 101;
        // 103-Not member and not user but have address
        public static final int REGIST_STATUS_NMA = 103;
        // 104-Not member and not user and not have address
        public static final int REGIST_STATUS_UNMEMBER = 104;

        /**
         * Registration statuses cover 100–105 once each. MEMBER (100) and OLDMEMBER (105) sit at
         * the two ends, and the four codes 101–104 between them are declared out of order.
         */
        public static final int REGIST_STATUS_MEMBER = 100;
        public static final int REGIST_STATUS_OLDMEMBER = 105;
    }

    /**
     * 热词是否高亮
     */
    class HotKeyHighLight{
        /**
         * 不高亮
         */
        public static final int NO = 0;
        /**
         * 高亮
         */
        public static final int YES = 1;
    }
}
