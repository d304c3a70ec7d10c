/*
 * Holds only int constants that name the actions a list dialog can show, and the class computes
 * and checks nothing. Small actions use decimal values from 1 to 57. Screens with many actions
 * take hex blocks instead, for example 0x2xx for picture sources, 0x5xx for the family page and
 * 0x8xx for audio recording. Each value is an identifier, not a quantity.
 * ListDialogConfig.mergeData keys its items on ints of this kind and keeps only the first item of
 * any repeated type, so two constants that share a value cannot both appear in one dialog.
 */
package com.dw.btime.base_library.dialog;

public class IListDialogConst {

    /**
     * Decimal values 15, 26 to 31 and 42 to 47 are not assigned in this class, so a new decimal
     * action can take one of them without meeting another constant declared here.
     */
    public static final int S_TYPE_CANCEL = 1;
    public static final int S_TYPE_ADD = 2;
    public static final int S_TYPE_EDIT = 3;
    public static final int S_TYPE_DELETE = 4;
    public static final int S_TYPE_SAVE = 5;
    public static final int S_TYPE_SAVE_TO_PHONE = 6;
    public static final int S_TYPE_REPORT = 7;
    public static final int S_TYPE_SHARE = 8;
    public static final int S_TYPE_RESUBMIT = 9;
    public static final int S_TYPE_OPEN_REMIND = 10;
    public static final int S_TYPE_CLOSE_REMIND = 11;
    public static final int S_TYPE_COPY = 12;
    public static final int S_TYPE_VIEW_ALL = 13;
    public static final int S_TYPE_REVOKE = 14;
    public static final int S_TYPE_COLLECT = 16;
    public static final int S_TYPE_PUBLISH_TOPIC = 17;
    public static final int S_TYPE_ADD_QUESTION = 18;
    public static final int S_TYPE_SETTING = 19;
    public static final int S_TYPE_COPY_COMMENT = 20;
    public static final int S_TYPE_REPLY_COMMENT = 21;
    public static final int S_TYPE_REPORT_COMMENT = 22;
    public static final int S_TYPE_DELETE_COMMENT = 23;
    public static final int S_TYPE_DELETE_FOR_OPERATION = 24;
    public static final int S_TYPE_ADD_INTO_BLACKLIST = 25;
    public static final int S_TYPE_ADD_INTO_BLACKLIST_AND_DELETE = 32;
    public static final int S_TYPE_DELETE_ANSWER = 33;
    public static final int S_TYPE_UNCOLLECTED = 34;
    public static final int S_TYPE_FOLLOW = 35;
    public static final int S_TYPE_UN_FOLLOWED = 36;
    public static final int S_TYPE_RECOMMEND_TO_LEVEL_ONE = 37;
    public static final int S_TYPE_RECOMMEND_TO_LEVEL_TWO = 38;
    public static final int S_TYPE_RECOMMEND_TO_LEVEL_ZERO = 39;
    public static final int S_TYPE_NOT_RECOMMEND = 40;
    public static final int S_TYPE_SENSITIVE_TOPICS = 41;
    /**
     * Values 48 to 57 are split between this spot and the groups near the end of the class (48 to
     * 52 and 55), so check both places before picking a new decimal value.
     */
    public static final int S_TYPE_PUSH_TO_HOT = 53;//精选小组
    public static final int S_TYPE_PULL_FORM_HOT = 54;//撤出精选
    public static final int S_TYPE_SHARE_HOMEPAGE = 56;//分享主页
    public static final int S_TYPE_SENSITIVE = 57;//敏感词
    /**
     * The 0x1xx block spans 0x101 to 0x110 but is spread out: 0x102 is declared further down as
     * S_TYPE_APPLY_EXPERT, and 0x10E and 0x10F are unused.
     */
    public static final int S_TYPE_RELEASE_CONTACT = 0x101;
    public static final int S_TYPE_CHAT = 0x103;
    public static final int S_TYPE_CREATE_ROOM_CHAT = 0x104;

    public static final int S_TYPE_IM_SET_READ = 0x105;
    public static final int S_TYPE_IM_SET_UNREAD = 0x106;
    /**
     * 0x110 is hex (272) and is declared between 0x106 and 0x107, so declaration order does not
     * follow the values.
     */
    public static final int S_TYPE_IM_CLEAT_CHAT_RECORD = 0x110;
    public static final int S_TYPE_IM_CALL_PHONE = 0x107;
    public static final int S_TYPE_IM_COPY_PHONE = 0x108;

    public static final int S_TYPE_OPT_ADD_BLACK_AND_DELETE = 0x109;
    public static final int S_TYPE_UNBIND_PHONE = 0x10A;
    public static final int S_TYPE_MODIFY_PHONE = 0x10B;
    public static final int S_TYPE_UNBIND_EMAIL = 0x10C;
    public static final int S_TYPE_MODIFY_EMAIL = 0x10D;

    //图片来源
    public static final int S_TYPE_LOCAL_ALBUM = 0x202;
    /**
     * The picture-source block uses 0x201 to 0x210, with 0x20A to 0x20F unused and 0x210 declared
     * between 0x207 and 0x208.
     */
    public static final int S_TYPE_ClOUD_ALBUM = 0x203;
    public static final int S_TYPE_TAKE_PHOTO = 0x201;
    public static final int S_TYPE_LARGE_VIEW = 0x204;
    public static final int S_TYPE_PRINT_PHOTO = 0x205;
    public static final int S_TYPE_ADD_PHOTO_OR_VIDEO = 0x206;
    public static final int S_TYPE_ADD_PHOTO = 0x207;
    public static final int S_TYPE_IMPORT_AGAIN = 0x210;
    public static final int S_TYPE_ADD_VIDEO = 0x208;
    public static final int S_TYPE_DELETE_VIDEO = 0x209;

    //语音录制
    public static final int S_TYPE_AUDIO_LIMIT_COUNT_1 = 0x801;
    /**
     * The number in each audio name is not its value: S_TYPE_AUDIO_LIMIT_COUNT_5 is 0x802 (2050),
     * so code that needs the count or minute limit has to map each id to it rather than use the
     * int directly.
     */
    public static final int S_TYPE_AUDIO_LIMIT_COUNT_5 = 0x802;
    public static final int S_TYPE_AUDIO_LIMIT_COUNT_10 = 0x803;
    public static final int S_TYPE_AUDIO_LIMIT_COUNT_20 = 0x804;
    public static final int S_TYPE_AUDIO_LIMIT_MINUTE_10 = 0x805;
    public static final int S_TYPE_AUDIO_LIMIT_MINUTE_20 = 0x806;
    public static final int S_TYPE_AUDIO_LIMIT_MINUTE_30 = 0x807;
    public static final int S_TYPE_AUDIO_LIMIT_MINUTE_60 = 0x808;
    public static final int S_TYPE_AUDIO_LOOP = 0x809;

    public static final int S_TYPE_APPLY_EXPERT = 0x102;
    /**
     * 0x519 falls inside the family-page range 0x501 to 0x521 even though it is declared here.
     */
    public static final int S_TYPE_BABY_INFO = 0x519;

    //异常
    public static final int S_TYPE_REJECT = 52;
    public static final int S_TYPE_SHIELDED_COMMENT = 51;
    public static final int S_TYPE_REPORTED_COMMENT = 50;
    public static final int S_TYPE_CONFIRM = 48;
    public static final int S_TYPE_EXIT = 49;

    //注册和成长的首页
    public static final int S_TYPE_MORE_OPT = 55;

    //动态
    public static final int S_TYPE_DYNAMIC_PHOTO_VIDEO = 0x1001;
    public static final int S_TYPE_DYNAMIC_TEXT = 0x1002;

    //二维码
    public static final int S_TYPE_QRCODE_SAVE_IMG = 0x1003;
    public static final int S_TYPE_QRCODE_SCAN = 0x1004;
    public static final int S_TYPE_QRCODE_RESET = 0x1005;

    //点点滴滴
    public static final int S_TYPE_IDEA_MINE = 0x0301;
    public static final int S_TYPE_MY_COLLECTION = 0x0303;

    public static final int S_TYPE_HD_BIND = 0x901;
    public static final int S_TYPE_HD_ONLY_CONNECT_NETWORK = 0x902;

    //新设置
    public static final int S_TYPE_SWITCH_ACCOUNT = 0x603;
    /**
     * The account and server settings use 0x603 to 0x610 together with 0x601 and 0x602 below;
     * 0x60A to 0x60F are unused.
     */
    public static final int S_TYPE_SWITCH_SERVER_TO_TEST = 0x605;
    public static final int S_TYPE_SWITCH_SERVER_TO_ASSIGNED_IP = 0x609;
    /**
     * 0x604 is also the value of S_TYPE_REGISTER below, so the two cannot be told apart by value,
     * and within one mergeData call the later of them is dropped.
     */
    public static final int S_TYPE_SWITCH_SERVER_TO_OFFICIAL = 0x604;
    public static final int S_TYPE_SWITCH_SERVER_TO_DEV = 0x610;
    public static final int S_TYPE_SWITCH_SERVER_TO_PREV = 0x606;
    public static final int S_TYPE_SWITCH_TO_OPERATION = 0x607;
    public static final int S_TYPE_SWITCH_TO_NON_OPERATION = 0x608;


    public static final int S_TYPE_FORGOT_PASSWORD = 0x601;
    public static final int S_TYPE_LOGIN_BY_MAIL = 0x602;
    /**
     * Same value as S_TYPE_SWITCH_SERVER_TO_OFFICIAL, so a Java switch cannot list both as
     * separate case labels.
     */
    public static final int S_TYPE_REGISTER = 0x604;


    //家庭页面
    public static final int S_TYPE_RESET_INVITATION_CODE = 0x501;
    /**
     * Family-page values run from 0x501 to 0x521 with 0x519 declared above; the pairs 0x505/0x506
     * and 0x517/0x518 are declared in reverse order.
     */
    public static final int S_TYPE_CREATE_CLASS = 0x502;
    public static final int S_TYPE_LOGOUT = 0x503;
    public static final int S_TYPE_VIEW_INFO = 0x504;
    public static final int S_TYPE_CANCEL_TOPPING = 0x506;
    public static final int S_TYPE_TOPPING = 0x505;
    public static final int S_TYPE_DELETE_BABY_OR_CLASS = 0x507;
    public static final int S_TYPE_MERGE_BABY = 0x508;
    public static final int S_TYPE_INVITE_TEACHER = 0x509;
    public static final int S_TYPE_VISIBLE_RANGE = 0x511;
    public static final int S_TYPE_INVITE_PARENT = 0x510;
    public static final int S_TYPE_MODIFY = 0x512;
    public static final int S_TYPE_DELETE_RELATIVE = 0x513;
    public static final int S_TYPE_COPY_INVITATION_CODE = 0x514;
    public static final int S_TYPE_REMOVE_FROM_CLASS = 0x518;
    public static final int S_TYPE_EXIT_CLASS = 0x517;
    public static final int S_TYPE_VACCINED = 0x515;
    public static final int S_TYPE_NOT_VACCINED = 0x516;
    /**
     * 0x701 is the only value in its block, even though it is declared with the family-page group.
     */
    public static final int S_TYPE_DELETE_GOODS = 0x701;

    public static final int S_TYPE_SET_AVATAR = 0x520;
    public static final int S_TYPE_SET_COVER = 0x521;

    //宝宝优育
    public static final int S_TYPE_PARENTING_TASK_SET_TIME = 0x401;
    public static final int S_TYPE_PARENTING_TASK_CANCEL = 0x402;




}
