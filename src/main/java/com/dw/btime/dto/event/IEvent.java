/*
 * Holds the shared constants for the event feature: request paths under /event/, integer codes for
 * event types, statuses, post pieces, topic and trial states, award and form field kinds, and
 * error codes, plus a few small nested holders and one enum. The class has no state and no
 * methods. Each static final int and String set from a literal is a compile-time constant, so its
 * value is copied into calling code when that code compiles, and changing a value here means
 * rebuilding those callers. Several groups reuse the same small numbers, so a value only has
 * meaning together with the field it is read from.
 */
package com.dw.btime.dto.event;

public class IEvent {

    /**
     * apipath
     */
    public static final String APIPATH_EVENT_OWMED_POST_LIST_GET="/event/owned/post/list/get";
    /**
     * Each path here is a fixed string starting with /event/. Changing a string's text changes the
     * request path for every caller that uses the constant, while the constant names matter only
     * inside the code.
     */
    public static final String APIPATH_EVENT_POST_LIKE="/event/post/like";
    public static final String APIPATH_EVENT_POST_DELETE="/event/post/delete";
    public static final String APIPATH_EVENT_TOPIC_LIST_GET="/event/topic/list/get";
    public static final String APIPATH_EVENT_TOPIC_GET="/event/topic/get";
    public static final String APIPATH_EVENT_TOPIC_POST_LIST_GET="/event/topic/post/list/get";
    public static final String APIPATH_EVENT_POST_NEW="/event/post/new";
    public static final String APIPATH_EVENT_POST_GET="/event/post/get";
    public static final String APIPATH_EVENT_POST_GET_BY_ID="/event/post/get/by/id";
    public static final String APIPATH_EVENT_POST_REPORT="/event/post/report";
    public static final String APIPATH_EVENT_TRIAL_REPORTS_GET="/event/trial/reports/get";
    public static final String APIPATH_EVENT_TRIAL_REPORT_ADD="/event/trial/report/add";
    public static final String APIPATH_EVENT_POST_VISIT="/event/post/visit";
    public static final String APIPATH_EVENT_NOTIFICATION_SYS_CREATE="/event/notification/sys/create";
    public static final String APIPATH_EVENT_NOTIFICATION_SYS_PUBLISH="/event/notification/sys/publish";
    public static final String APIPATH_EVENT_NOTIFICATION_GET="/event/notification/get";
    public static final String APIPATH_EVENT_ALIPAY_CLIENT_SIGNING="/event/alipay/client/signing";

    // 游戏
    public static final int EVENT_TYPE_GAME = 0;
    // 默认情况
    public static final int EVENT_TYPE_REGISTER = 1;

    // 微信长图分享活动
    public static final int EVENT_TYPE_SHARE_GAME = 2;
    // 试用
    public static final int EVENT_TYPE_TRAIL = 3;
    // H5
    public static final int EVENT_TYPE_H5 = 11;
    // 社区廷科页面
    public static final int EVENT_TYPE_POST_TAG = 12;
    //活动类型
    public static final int EVENT_TYPE_QBB6_URL = 10;      //跳转url
    /**
     * 成长助手相关信息
     */
    //投放范围
    public static final int AREA_NATIONWIDE = 13; //全国

    // 曝光多少次之后扣话费
    public static final int EVENT_MAX_AWARD_TIMES = 10;

    /**
     * The three event statuses take 0, 1 and 2, so an int left at Java's default of 0 matches
     * EVENT_STATUS_PROCESSING.
     */
    public static final int EVENT_STATUS_PROCESSING = 0;
    public static final int EVENT_STATUS_OVER = 1;
    public static final int EVENT_STATUS_LUCK = 2;

    //成长助手新版标签
    public static final int EVENT_TAG_TYPE_NONE = 0;//无不展示
    public static final int EVENT_TAG_TYPE_LIVING = 1;//进行中
    public static final int EVENT_TAG_TYPE_END = 2;//即将结束

    //是否允许分享
    public static final int EVENT_CAN_NOT_SHARE = 0;//不允许分享
    /**
     * Only 0 and 1 are defined for sharing, so any other value matches neither constant.
     */
    public static final int EVENT_CAN_SHARE = 1;

    //活动颜色
    public static final int EVENT_TAG_COLOR_CODE_0 = 0;//无颜色
    /**
     * Colour codes run from 0 to 8 with no gaps, with 8 as the catch-all for any colour not
     * listed.
     */
    public static final int EVENT_TAG_COLOR_CODE_1 = 1;//黑色
    public static final int EVENT_TAG_COLOR_CODE_2 = 2;//白色
    public static final int EVENT_TAG_COLOR_CODE_3 = 3;//黄色
    public static final int EVENT_TAG_COLOR_CODE_4 = 4;//紫色
    public static final int EVENT_TAG_COLOR_CODE_5 = 5;//红色
    public static final int EVENT_TAG_COLOR_CODE_6 = 6;//紫红色
    public static final int EVENT_TAG_COLOR_CODE_7 = 7;//橙色
    public static final int EVENT_TAG_COLOR_CODE_8 = 8;//其它

    //推送给谁
    public static class TargetRelative {
        /**
         * These values are reached as IEvent.TargetRelative.PARENT and so on. The numbers 0 to 2
         * overlap with TargetDevice, so only the holder class tells the two apart.
         */
        public static final int COMMON = 0; //所有人
        public static final int PARENT = 1;
        public static final int EDLER = 2;
    }

    /**
     * 0-所有  1-android   2-ios
     */
    class TargetDevice {
        /**
         * This holder has no access modifier, so code outside this package cannot name it. Its
         * constants are still compile-time values, reachable as IEvent.TargetDevice.ANDROID from
         * inside the package.
         */
        public static final int COMMON = 0;
        public static final int ANDROID = 1;
        public static final int IOS = 2;
    }

    /**
     * Scopes are lowercase strings, so a String.equals check is case-sensitive: "Hot" would not
     * match EVENT_POST_SCOPE_HOT.
     */
    public static final String EVENT_POST_SCOPE_LATEST = "latest";
    public static final String EVENT_POST_SCOPE_HOT = "hot";
    public static final String EVENT_POST_SCOPE_RANK = "rank";
    public static final String EVENT_POST_SCOPE_OWNED = "owned";

    /**
     * post piece type
     */
    public static final int POST_PIECE_TYPE_PHOTO = 0;
    /**
     * Piece types 0 to 3 are contiguous, with the trial report kind at 3 after the three media
     * kinds.
     */
    public static final int POST_PIECE_TYPE_VIDEO = 1;
    public static final int POST_PIECE_TYPE_AUDIO = 2;
    public static final int POST_PIECE_TYPE_TRIAL = 3;//试用报告

    /**
     * Post Content Status
     */
    public static final int STATUS_VISIBLE = 0;
    /**
     * STATUS_VISIBLE is the only zero value. The values 1 to 4 cover audit waiting, audit
     * rejection, user deletion and audit deletion, and the special content value 10 sits outside
     * that range.
     */
    public static final int STATUS_AUDIT_WAIT = 1;
    public static final int STATUS_AUDIT_REJECT = 2;
    public static final int STATUS_USER_DELETED = 3;
    public static final int STATUS_AUDIT_DELETED = 4;
    //特殊内容，不在此作判断
    public static final int STATUS_CONTENT_TS = 10;

    /**
     * Event content type
     */
    public static final int CONTENT_TYPE_EVENT = 20000;

    /**
     * 作为主题的贴子的tag
     */
    public static final int EVENT_TOPIC_STATUS_NORMAL = 0;//进行中
    /**
     * Topic status values do not follow declaration order: finished is 5 while cancelled is 10. A
     * check such as status > EVENT_TOPIC_STATUS_RANKED therefore matches both finished and
     * cancelled, so code should test against specific constants.
     */
    public static final int EVENT_TOPIC_STATUS_CLOSE = 1;//即将结束
    public static final int EVENT_TOPIC_STATUS_RANKED = 2;//排名前10
    public static final int EVENT_TOPIC_STATUS_CANCEL = 10;//已取消
    public static final int EVENT_TOPIC_STATUS_FINISH = 5;//已结束

    /**
     * Topic Template Type
     */
    public static final int EVENT_TOPIC_TEMPLATE_TYPE_NUMRATE = 1;//数字比率
    /**
     * Template types start at 1, so 0 matches none of them.
     */
    public static final int EVENT_TOPIC_TEMPLATE_TYPE_NUM = 2;//数字
    public static final int EVENT_TOPIC_TEMPLATE_TYPE_RATE = 3;//比率

    /**
     * Tree Apple Status
     */
    public static final int EVENT_TREE_APPLE_STATUS_GREEN = 1;
    /**
     * Apple states run from 1 to 3, green to red, with no constant for 0.
     */
    public static final int EVENT_TREE_APPLE_STATUS_YELLOW = 2;
    public static final int EVENT_TREE_APPLE_STATUS_RED = 3;

    /**
     * Action values 0 to 5 cover content kinds, and the web address and story kinds jump to 10 and
     * 11, so 6 to 9 match no constant here.
     */
    public static final int EVENT_ACTION_NONE = 0;  //无
    public static final int EVENT_ACTION_TEXT = 1;  //文本
    public static final int EVENT_ACTION_PHOTO = 2; //图片
    public static final int EVENT_ACTION_VIDEO = 3; //视频
    public static final int EVENT_ACTION_AUDIO = 4; //音乐
    public static final int EVENT_ACTION_PHOTO_AUDIO = 5;//图片+音乐
    public static final int EVENT_ACTION_WEBURL = 10; //配置活动web地址
    public static final int EVENT_ACTION_BBSTORY = 11;  //bb故事

    /**
     * EventOptLog type
     */
    public static class EventOptLogType {
        /**
         * UPDATE, with value 1, is the only operation-log type in this holder.
         */
        public static final int UPDATE = 1;
    }

    //申请试用
    public static final int EVENT_TRIAL_SORTITION = 1;
    //查看试用结果
    public static final int EVENT_TRIAL_LOOK = 0;
    //提交试用报告
    public static final int EVENT_TRIAL_REPORT_SUBMIT = 2;

    /**
     * Trial score kinds are 0 for an ordinary score and 1 for the default descriptive entry.
     */
    public static final  int EVENT_TRIAL_SCORE_NORMAL = 0;//普通score
    public static final  int EVENT_TRIAL_SCORE_DEFAULT = 1;//默认的对试用的修饰

    //奖品类型
    public static final int EVENT_AWARD_TYPE_TUBATU = 1;
    /**
     * Award types start at 1, so an int left at 0 matches no award type.
     */
    public static final int EVENT_AWARD_TYPE_YUEMEI = 2;

    /**
     * User types 0 and 1 share this prefix with the campaign codes below, which start at 9. The
     * campaign codes are neither contiguous nor declared in numeric order, so a new code has to be
     * checked against every value in the list to avoid a clash.
     */
    public static final int EVENT_GENERIC_USERTYPE_APP = 0;
    public static final int EVENT_GENERIC_USERTYPE_WEIXIN = 1;
    public static final int EVENT_GENERIC_FATHER_GO_HOME_61 = 9;//父亲节
    public static final int EVENT_GENERIC_SEND_TSHIRT_GIRLFRIEND = 10;//送女票T恤
    public static final int EVENT_GENERIC_100_GIRLFRIEND = 11;//100こ女朋友们(TJS牌卡)
    public static final int EVENT_GENERIC_INVITE_SUPER_FANS = 13;//邀请bb达人
    public static final int EVENT_GENERIC_SEND_TSHIRT_RELATIVE = 12;//给亲友送T恤
    public static final int EVENT_GENERIC_PICK_TO_MOON = 14;//抓娃娃替换月球
    public static final int EVENT_GENERIC_SEND_TSHIRT_RELATIVE_NEW = 15;//给亲友送T恤（新）（ODM...）
    public static final int EVENT_GENERIC_INVITEAWARD_17 = 17;//新版家长会邀请奖励
    public static final int EVENT_GENERIC_QBB_FAMILY = 18;//亲宝宝二周年
    public static final int EVENT_GENERIC_THANKSGIVEN_2016 = 19;//感恩节
    public static final int EVENT_GENERIC_CHRISTMAS_2016 = 21;//圣诞节
    public static final int EVENT_GENERIC_SPRING_FESTIVAL_SEND_CLAENDER_2016 = 23;//春节送红卡充值活动
    public static final int EVENT_GENERIC_SPRING_FESTIVAL_2016 = 24;//寒假活动
    public static final int EVENT_GENERIC_CALENDER_COUPON_FOR_HUOLAFIT = 25;//送火辣的减肥
    public static final int EVENT_GENERIC_CALENDER_COUPON_FOR_PFYH = 33;//彼方有花
    public static final int EVENT_GENERIC_CALENDER_COUPON_FOR_TTKB = 28;//淘淘看宝
    public static final int EVENT_GENERIC_LONGTAITOU_2017 = 27;//龙抬头
    public static final int EVENT_GENERIC_CALENDER_COUPON_FOR_AYIBANG = 26;//送阿姨帮心仪好价
    public static final int EVENT_GENERIC_MARCH_GODDESS_2017 = 29;//三八女神
    public static final int EVENT_GENERIC_CALENDER_COUPON_FOR_YYLLS = 30;//英语拉拉秀赠送
    public static final int EVENT_GENERIC_CALENDER_COUPON_FOR_ARWJ = 31;//安然无恙抗病呼吸道
    public static final int EVENT_GENERIC_CALENDER_COUPON_FOR_HRWCC = 32;//酣睿玩酷车
    public static final int EVENT_GENERIC_CALENDER_COUPON_FOR_LMM = 34;//零妈妈来送
    public static final int EVENT_GENERIC_CALENDER_COUPON_FOR_KSJGS = 35;//卡丝捷礼品卡送
    public static final int EVENT_GENERIC_APRIL_PRINT_PHOTO_2017 = 38;//亲宝宝印照片（亲子室内乐厅，22人）
    public static final int EVENT_GENERIC_CALENDER_COUPON_FOR_GENERIC = 46;//通用类送
    public static final int EVENT_GENERIC_CALENDER_COUPON_FOR_PYQ = 36;//品赞趣给亲宝宝畅销用户赠送
    public static final int EVENT_GENERIC_MAY_PRINT_PHOTO_2017 = 42;//印照片(为花淘赠送)
    public static final int EVENT_GENERIC_MOTHER_DAY_2017 = 43;//母亲节
    public static final int EVENT_GENERIC_MQB_DRAW_AWARD = 57;//美庆佰通用抽奖
    public static final int EVENT_GENERIC_CALENDER_COUPON_FOR_TTKB_B = 40;//(淘淘开宝)获得针对新用户赠送用户提醒
    //新用户
    //公共EventCode
    public static final int EVENT_BUY_CALENDER_SEND_AWARD_EVENTCODE_1115 = 1115;//新用户购买年历活动的通用expcode
    //新版家长会
    public static final int EVENT_NEWUSER_ADDQIN_FOR_TISSUE_WITH_3_RELATIVES = 59;//新用户家长会赠送抽纬
    /**
     * These new-user codes share one number space with the campaign codes above. Their values 58,
     * 59, 44, 37, 100, 60 and 45 match no EVENT_GENERIC value.
     */
    public static final int EVENT_NEWUSER_ADDQIN_FOR_CALENDER_WITH_3_RELATIVES = 58;//新用户家长会赠送作因
    public static final int EVENT_NEW_ACTIVITY_AWARD_FOR_NEW_USER_PHOTO = 44;//新活动中针对新张户的奖励，造型图片，无序号则告诉客户截图发给亲宝宝客服，38用于旧版，后续使用44
    public static final int EVENT_NEW_ACTIVITY_AWARD_FOR_NEW_USER = 37;//新活动中针对新用户的奖励，每发一条有区分的
    public static final int EVENT_NEWUSER_ADDQIN_FOR_PHOTOCOUPON_WITH_3_RELATIVES = 100; //新用户家长会赠送照片券
    public static final int EVENT_NEWUSER_ADDQIN_FOR_CALENDER_WITH_3_ACTIVITIES = 60;//新用户参加3个活动后赠送年历
    public static final int EVENT_QUESTIONNAIRE_20170511 = 45;//亲宝宝雨露用户行为调查完成赠送 （20机会）
    //老用户
    public static final int EVENT_MARKET_INVITE_2017_8_2 = 52;//送亲友零售邀请本学院,大继的回传ID
    /**
     * The old-user codes 52, 50, 41 and 53 also match no value in the campaign or new-user lists
     * above.
     */
    public static final int EVENT_MARKET_INVITE_2017_8 = 50;//邀请最热活动,加入本学院
    public static final int EVENT_GENERIC_SCENE_ADD_QIN_A = 41;//通用优惠
    public static final int EVENT_GENERIC_PHOTO_COUPON_FOR_ZST = 53;//照片卡注入兑
    /**
     * Scratch award statuses run from 0 to 3, so an int left at its default of 0 reads as the
     * unused state.
     */
    public static final int EVENT_SCRATCH_AWARD_STATUS_INITIAL = 0;//未使用
    public static final int EVENT_SCRATCH_AWARD_STATUS_UNCONFIRMED = 1;//使用中
    public static final int EVENT_SCRATCH_AWARD_STATUS_CONFIRMED = 2;//放弃
    public static final int EVENT_SCRATCH_AWARD_STATUS_COMPLETED = 3;//完成
    /**
     * Form item types 1 to 6 and the data types below both start at 1 and reuse the same numbers.
     * For example, 3 is a select box as an item type but a date as a data type.
     */
    public static final int EVENT_AUTO_FORM_ITEM_TYPE_SINGLELINETEXT = 1;
    public static final int EVENT_AUTO_FORM_ITEM_TYPE_MULTILINETEXT = 2;
    public static final int EVENT_AUTO_FORM_ITEM_TYPE_SELECTBOX = 3;
    public static final int EVENT_AUTO_FORM_ITEM_TYPE_CHECKBOX = 4;
    public static final int EVENT_AUTO_FORM_ITEM_TYPE_RADIOBOX = 5;
    public static final int EVENT_AUTO_FORM_ITEM_TYPE_HALVINGLINE = 6;
    public static final int EVENT_AUTO_FORM_ITEM_DATATYPE_TEXT = 1;
    public static final int EVENT_AUTO_FORM_ITEM_DATATYPE_NUMBER = 2;
    public static final int EVENT_AUTO_FORM_ITEM_DATATYPE_DATE = 3;
    public static final int EVENT_AUTO_FORM_ITEM_DATATYPE_MONEY = 4;
    public static final int EVENT_AUTO_FORM_ITEM_DATATYPE_PHONENUMBER = 5;
    public static final int EVENT_AUTO_FORM_ITEM_DATATYPE_EMAIL = 6;
    /**
     * Award types for this flow go 0, 1, then skip to 22 and 23, so they do not form a contiguous
     * range.
     */
    public static final  int EVENT_ADD_QIN_AWARD_TYPE_COUPON = 0; //家长会赠送优惠券
    public static final  int EVENT_ADD_QIN_AWARD_TYPE_INPOOL = 1; //加入花粉池
    public static final  int EVENT_ADD_QIN_AWARD_TYPE_ICE = 22; //赠送100贝壳
    public static final  int EVENT_ADD_QIN_AWARD_TYPE_PEACH = 23; //赠送200P币

    //还未入驻
    public static final int ERR_ADD_QIN_NOT_SUPPORT = 15100;
    /**
     * Error codes follow a pattern of 151xx for the QIN flow and 152xx for the ACTI flow, starting
     * with 15100 and 15200 for not supported.
     */
    public static final int ERR_ADD_ACTI_NOT_SUPPORT = 15200;
    //已入驻，还未参加
    public static final int EVENT_ADD_QIN_JOINED = 0;
    /**
     * The joined, register and done states reuse 0, 1 and 2 for both flows. EVENT_ADD_QIN_DONE
     * therefore equals EVENT_ADD_ACTI_DONE, and a bare value does not say which flow produced it.
     */
    public static final int EVENT_ADD_ACTI_JOINED = 0;
    //已入驻，还未登记
    public static final int EVENT_ADD_QIN_REGISTER = 1;
    public static final int EVENT_ADD_ACTI_REGISTER = 1;
    //已参加，不能再参加
    public static final int EVENT_ADD_QIN_DONE = 2;
    public static final int EVENT_ADD_ACTI_DONE = 2;
    //已过期，不能参加
    public static final int EVENT_ADD_ACTI_OUTOFDATE = 3;
    //前来认证的用户尚未注册
    public static final int ERR_ADD_QIN_NOT_REGISTER = 15102;
    //向该宝宝邀请的人因为已经加入通知用户
    public static final int EVENT_ADD_QIN_USER_WITHOUT_BABY = 6;
    // 各个error
    public static final int ERR_USER_IS_BLACKED = 15001;
    /**
     * General errors fill 15001 to 15007 in order, below the 15100 and 15200 blocks used by the
     * join flows.
     */
    public static final int ERR_POST_IS_NOT_EXIT = 15002;
    public static final int ERR_POST_FOR_TOPIC_EXIT = 15003;
    public static final int ERR_POST_IS_LIKED = 15004;
    public static final int ERR_POST_CANNOT_DELETE = 15005;
    public static final int ERR_TOPIC_IS_CLOSE = 15006;
    public static final int ERR_TOPIC_IS_NOT_EXIT = 15007;
    //addqin时返回错误码
    public static final int ERR_ADD_QIN_NOT_JOINED = 15101;
    /**
     * Each closed code sits 10 above its flow's not-supported code: 15100 plus 10 gives 15110, and
     * 15200 plus 10 gives 15210. 15220 is an ACTI-only case.
     */
    public static final int ERR_ADD_QIN_HAS_CLOSE = 15110;
    public static final int ERR_ADD_ACTI_HAS_CLOSE = 15210;
    public static final int ERR_ADD_ACTI_NO_BABY = 15220;
    /**
     * The codes 2017 and 201711 write a year, and a year plus a month, as digits. 201711 fits well
     * within an int.
     */
    public static final int EVENT_SEND_CALENDER_EVENTCODE_2017 = 2017;//年历奖品发放，一会儿活动结束之后拟用代码
    public static final int EVENT_SEND_CALENDER_EVENTCODE_2017_11 = 201711;//201711活动年历奖品发放
    /**
     * The small event codes 1, 2, 4, 7 and 3 are declared out of order, with 3 placed last, so the
     * whole list needs checking before a new code is added.
     */
    public static final int EVENT_CODE_FIRST_LAUNCH_AWARD = 1;
    //非用户初次启动，年历送P币优惠券代码
    public static final int EVENT_CODE_ADD_QIN_FOR_OLDUSER_AWARD = 2;
    //给当年年历送了,再参加家长会，销售增加必须送的,新老户通用
    public static final int EVENT_CODE_BABY_RUN_AWARD = 4;
    //宝宝走路第一名的一键成图购买领奖
    public static final int EVENT_CODE_ADD_QIN_SEND_PHOTO_CARD = 7;
    public static final int EVENT_CODE_SEND_CALENDER_WHEN_REGIST = 3;

    /**
     * Declaration order fixes each constant's ordinal, from NO_RECORD at 0 to MUTUAL_RECORD_DELETE
     * at 4. Inserting a constant in the middle shifts ordinal() and compareTo results for every
     * constant after it.
     */
    public enum MutualUserStatusEnum {
        NO_RECORD, //用户未参加活动
        ALIPAY_INIT, //用户初始化
        SIGNED_NO_MUTUAL, //已签约但还有参加过打卡记录，此状态不需要同步，此状态需要读取授权码
        MUTUAL_RECORD_EXIST, //用户当前处于免息状态
        MUTUAL_RECORD_DELETE, //用户已取消免息
    }

    /**
     * These fields have lowercase names but are still compile-time int constants, running from 0
     * to 2.
     */
    public static class REAL_AWARD_STATUS {
        public static final int initial = 0;//初始化
        public static final int unconfirm = 1;//已推送
        public static final int confirm = 2;//已确认
    }

    /**
     * QBB_FAMILY_COMIC_01 holds the same text as its name, written in lowercase.
     */
    public static class EVENT_WEB_NAME{
        public static final String QBB_FAMILY_COMIC_01 = "qbb_family_comic_01";
    }
}
