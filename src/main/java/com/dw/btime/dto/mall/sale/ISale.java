/*
 * Declares the integer codes, key strings and request paths that other classes compare against,
 * all as public static final fields, so nothing here holds changing state and no call order
 * applies. The outer class carries most groups side by side, each a run of small numbers for one
 * kind of status or type. Ten nested classes and one nested interface hold further groups under
 * their own names. Values repeat across groups and sometimes inside one group, so a raw number
 * only has meaning together with the field it was read from. Two fields are boxed Long objects,
 * while every other number is an int.
 */
package com.dw.btime.dto.mall.sale;

/**
 * Every int and String field of this class and its nested types is a compile-time constant. Java
 * copies such a value into each class that reads it when that class is built, so changing a number
 * here means rebuilding every class that uses it, not just this one.
 */
public class ISale {
    /**
     * Unlike its int neighbours, this is a boxed Long. Comparing it with an int through == unboxes
     * it and compares 77 numerically. But equals against a boxed Integer returns false:
     * SALE_CAT_SOURCE_CATEGORY_KNOWLEDGE.equals(77) boxes 77 as an Integer, and a Long is never
     * equal to an Integer.
     */
    public static final Long SALE_CAT_SOURCE_CATEGORY_KNOWLEDGE = 77L;
    /**
     * These five source codes continue the 0–13 run declared further down, taking 14 through 18
     * but not in numeric order. SALE_CAT_SOURCE_MALL_SET here is 14, while the similarly spelled
     * SALE_CAT_SOURCE_MALLSET below is 2, so the two must not be swapped.
     */
    public static final int SALE_CAT_SOURCE_CATEGORY_TOP_NEW = 18;
    public static final int SALE_CAT_SOURCE_OPTIMIZATION_RECOMMEND = 16;
    public static final int SALE_CAT_SOURCE_SALETOPIC_NEW = 17;
    public static final int SALE_CAT_SOURCE_MALL_SET = 14;
    public static final int SALE_CAT_SOURCE_SALETOPIC_OLD = 15;

    /**
     * Custom item types run 0–5, then 8, 9 and 11, with 10000 set apart below; 6, 7 and 10 are not
     * taken in this group. YOUPIN (9) is declared before BOOKS (8), so declaration order gives no
     * numeric order.
     */
    public static final int SALE_ITEM_CUSTOM_TYPE_NORMAL = 0;
    public static final int SALE_ITEM_CUSTOM_TYPE_MAMIYIN = 1;
    public static final int SALE_ITEM_CUSTOM_TYPE_SALE = 2;
    public static final int SALE_ITEM_CUSTOM_TYPE_TRIAL = 3;
    public static final int SALE_ITEM_CUSTOM_TYPE_KNOWLEDGE = 4;
    public static final int SALE_ITEM_CUSTOM_TYPE_VIRTUALITEM = 5;
    public static final int SALE_ITEM_CUSTOM_TYPE_YOUPIN = 9;
    public static final int SALE_ITEM_CUSTOM_TYPE_BOOKS = 8;
    public static final int SALE_ITEM_CUSTOM_TYPE_AISTORY = 11;
    //不跳转到宝贝详情
    public static final int SALE_ITEM_CUSTOM_TYPE_DISMISS = 10000;

    /**
     * Here 0 means shown and 1 hidden, unlike HOME_PAGE_STATUS_DISPLAY (1) and
     * HOME_PAGE_STATUS_NOT_DISPLAY (2) further down, so a display value must be read against the
     * group it came from.
     */
    public static final int SALE_CATEGORY_DISPLAY = 0; //展示
    public static final int SALE_CATEGORY_NODISPLAY = 1; //不展示

    /**
     * In these category states 1 is SAVE, yet in the SALE_CAT_GROUP group just below 1 is DELETE,
     * and delete here is -1 instead. Both groups share 0 for normal and 2 for preview.
     */
    public static final int SALE_CATEGROY_NORMAL = 0;
    public static final int SALE_CATEGROY_SAVE = 1;
    public static final int SALE_CATEGROY_PREVIEW = 2;
    public static final int SALE_CATEGROY_DELETE = -1;

    public static final int SALE_CAT_GROUP_NORMAL = 0; //正常
    public static final int SALE_CAT_GROUP_DELETE = 1; //删除
    public static final int SALE_CAT_GROUP_PREVIEW = 2; //预览中

    public static final int DIRECTORY_TOP = 0;
    public static final int DIRECTORY_NORMAL = 1;

    public static final int NAV_BRAND = 1;

    /**
     * Category sources 0 to 13 form an unbroken run, and sources 14 to 18 are declared at the top
     * of the class. The first int code not taken by either block is 19, and the Long 77 source
     * sits outside both.
     */
    public static final int SALE_CAT_SOURCE_TOPIC = 0;
    public static final int SALE_CAT_SOURCE_GLOBE = 1;
    public static final int SALE_CAT_SOURCE_MALLSET = 2;
    public static final int SALE_CAT_SOURCE_SPECIAL = 3;
    public static final int SALE_CAT_SOURCE_NEWLIST = 4;
    public static final int SALE_CAT_SOURCE_HOTLIST = 5;
    public static final int SALE_CAT_SOURCE_REBATELIST = 6;
    public static final int SALE_CAT_SOURCE_TOPICDIR = 7;
    public static final int SALE_CAT_SOURCE_TIME_VOLUME = 8;
    public static final int SALE_CAT_SOURCE_CATEGORY_ITEM = 9;
    public static final int SALE_CAT_SOURCE_TOPIC_SPECIAL = 10;
    public static final int SALE_CAT_SOURCE_TIME_VOLUME_SINGLE = 11;
    public static final int SALE_CAT_SOURCE_SPECIAL_DIR = 12;
    public static final int SALE_CAT_SOURCE_TOPIC_SPECIAL_ORDER = 13;

    /**
     * Data kinds of a category entry: 1 item, 2 topic, 3 set, 4 DIC, 5 schedule, 6 layout item,
     * then 9 for more. 7 and 8 are unassigned, and declaration order differs from numeric order.
     */
    public static final int SALE_CAT_DATA_TOPIC = 2;
    public static final int SALE_CAT_DATA_ITEM = 1;
    public static final int SALE_CAT_DATA_SET = 3;
    public static final int SALE_CAT_DATA_SCHEDULE = 5;
    public static final int SALE_CAT_DATA_DIC = 4;
    public static final int SALE_CAT_DATA_LAYOUTITEM = 6;
    public static final int SALE_CAT_DATA_MORE = 9;
    /**
     * Item kinds within a category run 0 to 3, with 0 the plain case. They reuse 1 and 2 with the
     * roles of SALE_CAT_DATA swapped: SALE_CAT_ITEM_TOPIC is 1 while SALE_CAT_DATA_TOPIC is 2.
     */
    public static final int SALE_CAT_ITEM_NORMAL = 0;   //正常
    public static final int SALE_CAT_ITEM_TOPIC = 1;
    public static final int SALE_CAT_ITEM_RECOMMEND = 2;
    public static final int SALE_CAT_ITEM_TAG = 3;

    /**
     * Two colon-separated key strings that differ only in their last segment, key versus new. As
     * Strings they match by exact text when compared with equals, so every user of a key must take
     * it from here unchanged.
     */
    public static final String SALE_TOPIC_RECOMMEND_KEY_ROOT = "sale:topic:reco:key";
    public static final String SALE_TOPIC_RECOMMEND_KEY_NEW = "sale:topic:reco:new";

    /**
     * Layout codes are grouped by letter with gaps between families: A0 is 0, the B variants run
     * 5–18, C 20–23, D 25–26, E 30–33, X 35–38, Y 40–44 with 42 skipped, Z 45–46 and F 49–57. That
     * leaves 1–4, 19, 24, 27–29, 34, 39, 42, 47–48 and 58–99 unused below TN at 100.
     */
    public static final int SALE_CAT_LAYOUT_A0 = 0;
    public static final int SALE_CAT_LAYOUT_B1_1 = 5;
    public static final int SALE_CAT_LAYOUT_B1_2 = 6;
    public static final int SALE_CAT_LAYOUT_B2_1 = 7;
    public static final int SALE_CAT_LAYOUT_B2_2 = 8;
    public static final int SALE_CAT_LAYOUT_B3_1 = 9;
    public static final int SALE_CAT_LAYOUT_B3_2 = 10;
    public static final int SALE_CAT_LAYOUT_B4_1 = 11;
    public static final int SALE_CAT_LAYOUT_B5_1 = 12;
    public static final int SALE_CAT_LAYOUT_B5_2 = 13;
    public static final int SALE_CAT_LAYOUT_B5_3 = 14;
    public static final int SALE_CAT_LAYOUT_B6_1 = 15;
    public static final int SALE_CAT_LAYOUT_B6_2 = 16;
    public static final int SALE_CAT_LAYOUT_B7_1 = 17;
    public static final int SALE_CAT_LAYOUT_B7_2 = 18;
    public static final int SALE_CAT_LAYOUT_C1 = 20;
    public static final int SALE_CAT_LAYOUT_C2 = 21;
    public static final int SALE_CAT_LAYOUT_C3 = 22;
    public static final int SALE_CAT_LAYOUT_C4 = 23;
    public static final int SALE_CAT_LAYOUT_D1 = 25;
    public static final int SALE_CAT_LAYOUT_D2 = 26;
    public static final int SALE_CAT_LAYOUT_E1 = 30;
    public static final int SALE_CAT_LAYOUT_E2 = 31;
    public static final int SALE_CAT_LAYOUT_E2_2 = 32;
    public static final int SALE_CAT_LAYOUT_E3 = 33;
    public static final int SALE_CAT_LAYOUT_X1 = 35;
    public static final int SALE_CAT_LAYOUT_X2_1 = 36;
    public static final int SALE_CAT_LAYOUT_X2_2 = 37;
    public static final int SALE_CAT_LAYOUT_X3 = 38;
    public static final int SALE_CAT_LAYOUT_Y1 = 40;
    public static final int SALE_CAT_LAYOUT_Y2 = 41;
    public static final int SALE_CAT_LAYOUT_Y3 = 43;
    public static final int SALE_CAT_LAYOUT_Y4 = 44;
    public static final int SALE_CAT_LAYOUT_Z0 = 45;
    public static final int SALE_CAT_LAYOUT_Z1 = 46;
    public static final int SALE_CAT_LAYOUT_F1_1 = 49;
    public static final int SALE_CAT_LAYOUT_F1_2 = 50;
    public static final int SALE_CAT_LAYOUT_F2_1 = 51;
    public static final int SALE_CAT_LAYOUT_F2_2 = 52;
    public static final int SALE_CAT_LAYOUT_F3_1 = 53;
    public static final int SALE_CAT_LAYOUT_F3_2 = 54;
    public static final int SALE_CAT_LAYOUT_F4_1 = 55;
    public static final int SALE_CAT_LAYOUT_F4_2 = 56;
    public static final int SALE_CAT_LAYOUT_F5 = 57;
    public static final int SALE_CAT_LAYOUT_TN = 100;    //普通模块

    /**
     * A key string and the number 20000 declared as a pair. Nothing in this class ties one to the
     * other beyond the shared name prefix.
     */
    public static final String SALE_TOPIC_NEW_COUNT = "sale:topic:new:count";
    public static final int SALE_TOPIC_NEW_COUNT_NUM = 20000;

    /**
     * Item display forms: 0 is a slide, and for the column forms the value equals the column
     * count, for example SALE_ITEM_3_COLUMN is 3.
     */
    public static final int SALE_ITEM_SLIDE = 0;
    public static final int SALE_ITEM_1_COLUMN = 1;
    public static final int SALE_ITEM_2_COLUMN = 2;
    public static final int SALE_ITEM_3_COLUMN = 3;
    public static final int SALE_ITEM_4_COLUMN = 4;

    /**
     * Topic types overlap: NORMAL and SINGLE are both 1, and MULTIPLE and SPECIAL are both 2. A
     * stored 1 or 2 cannot tell which name was meant, and a switch cannot list both names of a
     * pair as case labels, since Java rejects duplicate case constants.
     */
    public static final int SALE_TOPIC_TYPE_ALL = 0;
    public static final int SALE_TOPIC_TYPE_NORMAL = 1;
    public static final int SALE_TOPIC_TYPE_MULTIPLE = 2;
    public static final int SALE_TOPIC_TYPE_SET = 4;
    public static final int SALE_TOPIC_TYPE_SINGLE = 1;
    public static final int SALE_TOPIC_TYPE_SPECIAL = 2;
    /**
     * SINGLE_ITEM (3) and SET (4) sit between the overlapping pairs and the H5 pair at 5 and 6,
     * with 0 taken by ALL.
     */
    public static final int SALE_TOPIC_TYPE_SINGLE_ITEM = 3;
    public static final int SALE_TOPIC_TYPE_H5 = 5;
    public static final int SALE_TOPIC_TYPE_H5_SYNC = 6;

    public static final int SALE_TOPIC_CATEGORY_BABY = 0;
    public static final int SALE_TOPIC_CATEGORY_ADULT = 1;

    public static final int SALE_TOPIC_DRAFT = -1; //草稿
    /**
     * Topic states run from -1 for draft through 7, then jump to 11 for the temporary end state. 8
     * to 10 are unused, and END_TMP at 11 stands apart from END at 1.
     */
    public static final int SALE_TOPIC_NORMAL = 0;
    public static final int SALE_TOPIC_END = 1;
    public static final int SALE_TOPIC_PREVIEW = 2;
    public static final int SALE_TOPIC_DISMISS = 3;
    public static final int SALE_TOPIC_CHECK = 4;
    public static final int SALE_TOPIC_CHECK_FAIL = 5;
    public static final int SALE_TOPIC_TEST_FAIL = 6;
    public static final int SALE_TOPIC_TEST_SUCC = 7;
    public static final int SALE_TOPIC_END_TMP = 11; //垫后的状态

    /**
     * SALE_TOPIC_RECOMMEND_TYPE and SALE_TOPIC_RECOMMEND_TYPE_NEW are both 1. In this group
     * LONGSALE is 2 and SALE is 3, declared in the reverse order.
     */
    public static final int SALE_TOPIC_RECOMMEND_TYPE = 1;
    public static final int SALE_TOPIC_RECOMMEND_TYPE_NEW = 1;
    public static final int SALE_TOPIC_RECOMMEND_TYPE_SALE = 3;
    public static final int SALE_TOPIC_RECOMMEND_TYPE_LONGSALE = 2;

    //新：1, 长：10， 促销：9
    public static final int SALE_TOPIC_RECOMMEND_MALL = 1;
    /**
     * The names new, sale and long sale appear again with a second numbering, 1, 9 and 10. Sale is
     * 3 in SALE_TOPIC_RECOMMEND_TYPE_SALE but 9 in SALE_TOPIC_RECOMMEND_SALE, so values from the
     * two groups cannot be compared with each other.
     */
    public static final int SALE_TOPIC_RECOMMEND_SALE = 9;
    public static final int SALE_TOPIC_RECOMMEND_LONGSALE = 10;

    /**
     * A two-letter tag held as text. Compare it with equals, because a tag assembled at run time
     * from other text is a different String object even when it reads the same.
     */
    public static final String MALL_ITEM_COURSE_CALL_TAG = "MC";

    ////////////////////////////////////////////////
    //商品状态START
    ///////////////////////////////////////////////
    public static final int ITEM_AVIABLE = 0;
    /**
     * Item states are 0 available, -1 unavailable, 1 user delete, 2 delist, then 3, 4, 5 and 9; 6
     * to 8 are unused. Delist and delete take the opposite numbers in the MODEL group below.
     */
    public static final int ITEM_UNAVIABLE = -1;
    public static final int ITEM_DELIST = 2;
    public static final int ITEM_USER_DELETE = 1;
    public static final int ITEM_CHECK = 3;
    public static final int ITEM_CHECK_FAIL = 4;
    public static final int ITEM_NOT_START = 9;
    public static final int ITEM_DRAFT = 5;

    /**
     * Crazy-sale levels start at 2, with 3 and 4 following; 0 and 1 are not defined in this group.
     */
    public static final int ITEM_CRAZY_SALE = 2;
    public static final int ITEM_CRAZY_SALE_HOT = 3;
    public static final int ITEM_CRAZY_SALE_LAST = 4;

    /**
     * Operation-log labels are words rather than numbers. The user-delete label is the bare word
     * DELETE, so the log text lacks the USER_ part of the field name.
     */
    public static final String ITEM_OPT_LOG_AVIABLE = "AVIABLE";
    public static final String ITEM_OPT_LOG_DRAFT = "DRAFT";
    public static final String ITEM_OPT_LOG_DELIST = "DELIST";
    public static final String ITEM_OPT_LOG_USER_DELETE = "DELETE";

    //品牌状态
    public static final int MODEL_AVIABLE = 0;
    /**
     * Model states share 0 available and -1 unavailable with items, but delist is 1 and delete 2
     * here, followed by 5 and 6. An ITEM_* value must not be read against this group.
     */
    public static final int MODEL_UNAVIABLE = -1;
    public static final int MODEL_DELIST = 1;
    public static final int MODEL_DELETE = 2;
    public static final int MODEL_NEW = 5;
    public static final int MODEL_NOPASS = 6;

    /**
     * Apply states run from -1 for delete through 9, with the topic draft state placed at 100,
     * away from the rest.
     */
    public static final int SCHEDULE_APPLY_STATUS_TOPIC_DRAFT = 100;
    public static final int SCHEDULE_APPLY_STATUS_CANCEL = 0;
    public static final int SCHEDULE_APPLY_STATUS_WAIT = 1;
    public static final int SCHEDULE_APPLY_STATUS_TIMEOUT = 2;
    public static final int SCHEDULE_APPLY_STATUS_UPDATE = 3;
    public static final int SCHEDULE_APPLY_STATUS_CHECK = 4;
    public static final int SCHEDULE_APPLY_STATUS_UPDATE_TIMEOUT = 5;
    public static final int SCHEDULE_APPLY_STATUS_NOTPASS = 6;
    public static final int SCHEDULE_APPLY_STATUS_PASS = 7;
    public static final int SCHEDULE_APPLY_STATUS_TOPIC_PREVIEW = 8;
    public static final int SCHEDULE_APPLY_STATUS_TOPIC_END = 9;
    public static final int SCHEDULE_APPLY_STATUS_DELETE = -1;

    /**
     * Apply types 1 to 3. SCHEDULE_TYPE_SPECIAL_TOPIC below is 3, while
     * SCHEDULE_APPLY_TYPE_SPECIAL_TOPIC here is 2.
     */
    public static final int SCHEDULE_APPLY_TYPE_SINGLE = 1;
    public static final int SCHEDULE_APPLY_TYPE_SPECIAL_TOPIC = 2;
    public static final int SCHEDULE_APPLY_TYPE_DISCOUNT_TOPIC = 3;

    /**
     * Sale types are 0, 1 and 3; 2 is not assigned.
     */
    public static final int SALE_TYPE_SECKILL = 0;
    public static final int SALE_TYPE_TOPIC = 1;
    public static final int SALE_TYPE_DISCOUNT = 3;

    /**
     * Schedule states 1 to 7, then SCHEDULE_TOPIC_PREVIEW 8 and SCHEDULE_TOPIC_END 9, which match
     * the 8 and 9 of the apply-status group above. 0 is not defined here, while in the apply group
     * 0 is cancel.
     */
    public static final int SCHEDULE_STATUS_WAIT = 1;
    public static final int SCHEDULE_STATUS_FAIL = 2;
    public static final int SCHEDULE_STATUS_PASS_UPDATE = 3;
    public static final int SCHEDULE_STATUS_CHECK = 4;
    public static final int SCHEDULE_STATUS_NOTUPDATE = 5;
    public static final int SCHEDULE_STATUS_CHECK_FAIL = 6;
    public static final int SCHEDULE_STATUS_CHECK_PASS = 7;

    public static final int SCHEDULE_TOPIC_PREVIEW = 8;
    public static final int SCHEDULE_TOPIC_END = 9;

    /**
     * Schedule types 1 to 3, where 2 is topic and 3 is special topic.
     */
    public static final int SCHEDULE_TYPE_SEC = 1;
    public static final int SCHEDULE_TYPE_TOPIC = 2;
    public static final int SCHEDULE_TYPE_SPECIAL_TOPIC = 3;

    public static final int SALE_APPLY_ITEM_STATUS_NORMAL = 0;
    public static final int SALE_APPLY_ITEML_STATUS_END = 1;

    /**
     * For SKU selection, 0 means selected and 1 unselected, so treating 1 as true reads it
     * backwards.
     */
    public static final int SALE_APPLY_SKU_STATUS_SELECT = 0;
    public static final int SALE_APPLY_SKU_STATUS_UNSELECT = 1;

    /**
     * Here verification success is 1 and failure 0, the opposite polarity to the SKU selection
     * codes just above.
     */
    public static final int IDCARD_VERIFY_OK = 1;
    public static final int IDCARD_VERIFY_FAIL = 0;

    /**
     * Levels of identity data: none, number, and number plus photo, as 0, 1 and 2 in rising order.
     */
    public static final int MALL_IDCARD_NONE = 0;
    public static final int MALL_IDCARD_NUMBER = 1;
    public static final int MALL_IDCARD_NUMBER_PHOTO = 2;
    ///////////////////////////////////////////////
    //商品状态END
    ///////////////////////////////////////////////

    //首页分类
    public static final int HOME_PAGE_STATUS_ALL = 0;
    /**
     * Home-page status 0 is ALL, 1 is shown and 2 is hidden.
     */
    public static final int HOME_PAGE_STATUS_DISPLAY = 1;
    public static final int HOME_PAGE_STATUS_NOT_DISPLAY = 2;

    /**
     * Home-page models run 1 to 6; 0 is not defined.
     */
    public static final int HOME_PAGE_MODEL_GOOD_BARGIN = 1;
    public static final int HOME_PAGE_MODEL_BABY_NECESSARY = 2;
    public static final int HOME_PAGE_MODEL_BABY_COTTON = 3;
    public static final int HOME_PAGE_MODEL_MATHER_LIFE = 4;
    public static final int HOME_PAGE_MODEL_NEW = 5;
    public static final int HOME_PAGE_MODEL_MORE = 6;

    public static final int HOME_PAGE_ITEM_NOT_MASTER = 0;
    public static final int HOME_PAGE_ITEM_MASTER = 1;

    /**
     * REJECT_NON and REJECT_SOURCE_OTHER are both 0, so a stored 0 cannot tell them apart; sources
     * then run 1 to 4.
     */
    public static final int REJECT_NON = 0;
    public static final int REJECT_SOURCE_OTHER = 0;
    public static final int REJECT_SOURCE_OPER = 1;
    public static final int REJECT_SOURCE_CANCEL = 2;
    public static final int REJECT_SOURCE_APPLY = 3;
    public static final int REJECT_SOURCE_AFTERSALE = 4;

    /**
     * Return steps are spaced by hundreds. Goods steps sit at 100, 101, 200 and 300, money steps
     * at 400, 401, 500, 600, 601 and 700, and overall success at 10000. A step with a nonzero last
     * digit, such as 401, follows its round partner 400.
     */
    public static final int REJECT_GOODS_APPLY = 100;
    public static final int REJECT_GOODS_AGREE = 101;
    public static final int REJECT_GOODS_FAILED = 200;
    public static final int REJECT_GOODS_SUCCEED = 300;
    public static final int REJECT_MONEY_APPLY = 400;
    public static final int REJECT_MONEY_WAIT_ALIPAY_REFUND = 401;
    public static final int REJECT_MONEY_FAILED = 500;
    public static final int REJECT_MONEY_SUCCEED = 600;
    public static final int REJECT_MONEY_RESTORED = 601;
    public static final int REJECT_MONEY_CLOSED = 700;
    public static final int REJECT_SUCCEED = 10000;

    public static final int ITEM_LIST_NORMAL = 0;
    public static final int ITEM_LIST_RECOMMEND = 1;

    public static final int COUPON_STATUS_NORMAL = 0;
    public static final int COUPON_STATUS_USED = 1;
    public static final int COUPON_STATUS_OVERDUE = 2;
    public static final int COUPON_STATUS_DELETE = 3;

    //优惠券来源
    public static final int COUPON_ITEM_SOURCE_SYSTEM       = 0;
    /**
     * Coupon sources run 0 to 3, skip 4, and continue 5 to 10.
     */
    public static final int COUPON_ITEM_SOURCE_OPT          = 1;
    public static final int COUPON_ITEM_SOURCE_AFTERSALE    = 2;
    public static final int COUPON_ITEM_SOURCE_FULL_GIFT    = 3;
    public static final int COUPON_ITEM_SOURCE_USER_CODE    = 5;
    public static final int COUPON_ITEM_SOURCE_USER_H5      = 6;
    public static final int COUPON_ITEM_SOURCE_USER_EVENT   = 7;
    public static final int COUPON_ITEM_SOURCE_USER_BAODOU  = 8;
    public static final int COUPON_ITEM_SOURCE_USER_MAIMAI  = 9;
    public static final int COUPON_ITEM_SOURCE_USER_SHARE   = 10;

    //优惠券属性类型
    public static final int COUPON_USAGE_GOODS_SET          = 1;
    /**
     * Coupon usage scopes run 1 to 6. The rebate scopes below reuse 1 to 5 with the same goods,
     * brand, category, seller and global names, so those five values line up between the two
     * groups.
     */
    public static final int COUPON_USAGE_BRAND_SET          = 2;
    public static final int COUPON_USAGE_CATEGORY_SET       = 3;
    public static final int COUPON_USAGE_SELLER_SET         = 4;
    public static final int COUPON_USAGE_GLOBAL             = 5;
    public static final int COUPON_USAGE_ALL_NOT_GLOBAL     = 6;
    /**
     * Rebate scopes add 10 for M_N and 0 for SKU_SET, values the coupon group lacks, and there is
     * no rebate match for coupon scope 6.
     */
    public static final int REBATE_USAGE_GOODS_SET          = 1;
    public static final int REBATE_USAGE_BRAND_SET          = 2;
    public static final int REBATE_USAGE_CATEGORY_SET       = 3;
    public static final int REBATE_USAGE_SELLER_SET         = 4;
    public static final int REBATE_USAGE_GLOBAL             = 5;
    public static final int REBATE_USAGE_M_N                = 10;
    public static final int REBATE_USAGE_SKU_SET            = 0;
    public static final int COUPON_USAGE_POSTFEE_NORMAL     = 0;
    public static final int COUPON_USAGE_POSTFEE_FREE       = 1;

    /**
     * Full-back states: -1 delete, then 0 not started, 1 started, 2 ended.
     */
    public static final int COUPON_FULLBACK_STATUS_NOTSTART = 0;
    public static final int COUPON_FULLBACK_STATUS_START    = 1;
    public static final int COUPON_FULLBACK_STATUS_END      = 2;
    public static final int COUPON_FULLBACK_STATUS_DELETE   = -1;

    public static final int COUPON_FULLBACK_TYPE_N_1        = 1;
    public static final int COUPON_FULLBACK_TYPE_N_M        = 2;
    /**
     * Rebate states run 0 to 3. Unlike the full-back group just above, delete here is 3, not -1.
     */
    public static final int REBATE_STATUS_NORMAL           = 0;
    public static final int REBATE_STATUS_START            = 1;
    public static final int REBATE_STATUS_OVERDUE          = 2;
    public static final int REBATE_STATUS_DELETE           = 3;

    /**
     * Two far-off codes shared by orders and trades, 10000 for user delete and 1000 for not
     * created. Both lie well outside the 0–10 range of the normal trade and order states.
     */
    public static final int ORDER_STATUS_USER_DELETE = 10000;
    public static final int ORDER_STATUS_NOT_CREATE = 1000;

    /**
     * These trade codes are defined as the order codes, so each pair always holds the same value
     * and changes together.
     */
    public static final int TRADE_STATUS_USER_DELETE = ORDER_STATUS_USER_DELETE;
    public static final int TRADE_STATUS_NOT_CREATE = ORDER_STATUS_NOT_CREATE;

    //交易状态
    public static final int TRADE_STATUS_WAIT_BUYER_PAY           = 0;
    /**
     * Trade states 0, 1, 2, 5, 6 and 10 use the same numbers as the matching ORDER_STATUS fields
     * below. 3, 4 and 7 to 9 are unused here, while the order group adds 7 for refund.
     */
    public static final int TRADE_STATUS_WAIT_SELLER_SEND_GOODS   = 1;
    public static final int TRADE_STATUS_SELLER_SEND_GOODS        = 2;
    public static final int TRADE_STATUS_FINISHED                 = 5;
    public static final int TRADE_STATUS_CLOSED                   = 6;
    public static final int TRADE_STATUS_CANCEL                   = 10;

    public static final int ITEM_GLOBAL = 1;

    //品牌类型
    public static final int ITEM_MAMIGOU           = 0;

    /**
     * Close-request states: 0 apply, 1 not passed, 2 passed.
     */
    public static final int ORDER_CLOSE_STATUS_APPLY = 0;
    public static final int ORDER_CLOSE_STATUS_UNPASS = 1;
    public static final int ORDER_CLOSE_STATUS_PASS = 2;

    /**
     * After-sale request kinds 1 to 3: reject, refund, exchange.
     */
    public static final int AFTER_APPLY_REJECT = 1;
    public static final int AFTER_APPLY_REFUND = 2;
    public static final int AFTER_APPLY_EXCHANGE = 3;

    /**
     * After-sale goods states run 0 to 16 with 5 unused. 12 to 14 are three cancel variants, and
     * 15 and 16 carry the exchange names.
     */
    public static final int AFTER_SALE_GOODS_NOT_OPT = 0 ;
    public static final int AFTER_SALE_GOODS_APPLY = 1 ;
    public static final int AFTER_SALE_GOODS_AUDIT = 2;
    public static final int AFTER_SALE_GOODS_WAIT_UPDATE = 3;
    public static final int AFTER_SALE_GOODS_AGREE = 4;
    public static final int AFTER_SALE_GOODS_USER_SEND = 6;
    public static final int AFTER_SALE_GOODS_REFUNDING = 7;
    public static final int AFTER_SALE_GOODS_FINISHED = 8;
    public static final int AFTER_SALE_GOODS_CLOSED = 9;
    public static final int AFTER_SALE_GOODS_CANCEL = 10;
    public static final int AFTER_SALE_GOODS_REJECT = 11;
    public static final int AFTER_SALE_APPLY_USER_CANCEL = 12;
    public static final int AFTER_SALE_APPLY_FIVEDAY_CANCEL = 13;
    public static final int AFTER_SALE_APPLY_NOTSEND_CANCEL = 14;
    public static final int AFTER_SALE_GOODS_EXCHANGE_CONFIRM = 15;
    public static final int AFTER_SALE_GOODS_EXCHANGE_SEND = 16;

    /**
     * After-sale data forms: 0 for a string, 1 for file data.
     */
    public static final int AFTER_SALE_DATA_STRING = 0;
    public static final int AFTER_SALE_DATA_FILEDATA = 1;

    /**
     * Revision states run 0 to 4; the two constants after them say who revises, 0 user and 1
     * seller.
     */
    public static final int AFTER_SALE_REVISE_APPLY = 0;
    public static final int AFTER_SALE_REVISE_FAILED = 1;
    public static final int AFTER_SALE_REVISE_PASS = 2;
    public static final int AFTER_SALE_REVISE_PAYED = 3;
    public static final int AFTER_SALE_REVISE_NOPAY = 4;

    public static final int AFTER_SALE_REVISE_MODE_USER = 0;
    public static final int AFTER_SALE_REVISE_MODE_SELLER = 1;

    /** 一级地址 */
    public static final int AREA_LEVEL_PROVINCE = 1;
    /** 二级地址 */
    public static final int AREA_LEVEL_CITY = 2;
    /** 三级地址 */
    public static final int AREA_LEVEL_AREA = 3;
    /** 专题模板类型 */
    public static final int CONTENT_TYPE_TEMPLATE = 10000;
    /**
     * Item kinds are 0 normal, 5 topic special and 9 video thumbs, declared highest first.
     */
    public static final int ITEM_VIDEO_THUMBS     = 9;
    public static final int ITEM_TOPIC_SPECIAL    = 5;
    public static final int ITEM_NORMAL           = 0;

    //规格的图片类型
    public static final int ITEM_IMG_THUMBS        = 0;
    /**
     * Image roles: 0 thumbs, 1 detail, 2 spec thumb.
     */
    public static final int ITEM_IMG_DETAIL       = 1;
    public static final int ITEM_IMG_SPEC_THUMB   = 2;

    //商品在购物车中的状态
    public static final int GOODS_DELETE          = -1;
    /**
     * Cart goods states run -1 to 4, then jump to 9 and 100.
     */
    public static final int GOODS_WAIT_BUY        = 0;
    public static final int GOODS_IN_CART         = 1;
    public static final int GOODS_IN_TRADE        = 2;
    public static final int GOODS_FINISH_TRADE    = 3;
    public static final int GOODS_CLOSE_TRADE     = 4;
    public static final int GOODS_COMMENTD_CLOSE  = 9;
    /**
     * 100 for no quantity matches ORDER_STATUS_NO_QUANTITY further down.
     */
    public static final int GOODS_NO_QUANTITY     = 100;
    /**
     * GOODS_NOT_SUPPORT is 9, the same as GOODS_COMMENTD_CLOSE above, so a stored 9 cannot say
     * which was meant and the two cannot both be case labels of one switch.
     */
    public static final int GOODS_NOT_SUPPORT     = 9;

    //订单物流状态
    public static final int EXPRESS_RESULT_OK     = 0;
    /**
     * Express results: 0 ok, 1 fail, 2 send, with 3 for order cancel declared after them.
     */
    public static final int EXPRESS_RESULT_FAIL   = 1;
    public static final int EXPRESS_RESULT_SEND   = 2;
    //订单取消
    public static final int EXPRESS_RESULT_ORDER_CANCEL   = 3;
    /**
     * A request path that starts with a slash and carries its version v4 right after /mall; it
     * must match exactly as text.
     */
    public static final String APIPATH_MALL_V4_GOODS_LIMIT             = "/mall/v4/goods/limit";

    //地址不存在
    public static final int ERR_ADRESS_IS_NOT_EXIT              = 14005;
    //该商品不存在
    public static final int ERR_GOODS_IS_NOT_EXIT               = 14001;
    //该订单不存在
    public static final int ERR_ORDER_IS_NOT_EXIT               = 14002;
    //该交易不存在
    public static final int ERR_TRADE_IS_NOT_EXIT               = 14003;
    //交易下无订单
    public static final int ERR_TRADE_NOT_HAS_ORDERS            = 14004;
    //下单失败
    public static final int ERR_PLACE_ORDER_ERROR               = 14006;
    //系统已处理，无需重复操作
    public static final int ERR_ORDER_HAS_PAY                   = 14007;
    //轨迹异常
    public static final int ERR_ORDER_TRACK_ERROR               = 14008;
    //确认订单失败
    public static final int ERR_ORDER_CONFIRM_ERROR             = 14009;
    //很抱歉，详情页细节找不到了哦~
    public static final int ERR_ITEM_DETAIL_IS_NOT_EXIT         = 14010;
    /** 地址超限 */
    public static final int ERR_ADRESS_LIST_HAS_FULL            = 14011;
    /** 下单异常 */
    public static final int ERR_ORDER_PLACE_ERROR               = 14012;
    /** 无效商品 */
    public static final int ERR_INVALID_GOODS                    = 14013;
    /**
     * Codes in this block are distinct integers starting at 14001, listed out of numeric order:
     * 14005 comes first, 14050 follows 14061, and 14102 precedes 14101. 14001 to 14028 are all
     * taken, so a new code needs a free value such as 14029.
     */
    public static final int ERR_REJECT_EXPIRE                   = 14014;
    public static final int ERR_INVALID_ITEM                    = 14015;
    /** 秒杀未开始 */
    public static final int ERR_SECKILL_IS_NOT_START            = 14016;
    /** 秒杀已结束 */
    public static final int ERR_SECKILL_IS_END                  = 14017;
    /** 订单不存在或不能删除 */
    public static final int ERR_ORDER_CANNOT_DELETED            = 14018;
    /** 送货单处于操作中，不允许多次操作 */
    public static final int ERR_OEDER_SEND_GOODS_IN_OPERATE     = 14019;
    /** 该优惠券已使用 */
    public static final int ERR_COUPON_HAS_USED                 = 14020;
    /** 该优惠券不属于该用户*/
    public static final int ERR_COUPON_IS_NOT_OWNED             = 14021;
    /** 该优惠券已添加*/
    public static final int ERR_COUPON_MODEL_HAS_ADDED          = 14022;
    /** 该优惠券添加失败*/
    public static final int ERR_COUPON_MODEL_ADD_ERROR          = 14023;
    /** 该优惠券库存不足*/
    public static final int ERR_COUPON_MODEL_IS_LACK            = 14024;
    /** 该优惠券不存在*/
    public static final int ERR_COUPON_MODEL_NOT_EXIT           = 14025;
    /** 该优惠券已过期*/
    public static final int ERR_COUPON_MODEL_HAS_OVERDUE        = 14026;
    /** 该优惠券尚未开始*/
    public static final int ERR_COUPON_MODEL_IS_EARLY           = 14027;
    /** 该优惠券不允许添加*/
    public static final int ERR_COUPON_MODEL_NOT_ALLOWED        = 14028;
    /** 该订单使用了满减，不允许部分退款或退货 */
    public static final int ERR_FULL_REBATE_NOT_ALLOWED         = 14040;
    /** 您的身份证未验证 */
    public static final int ERR_IDCARD_NOT_EXIT                 = 14060;
    /** 身份信息有误 */
    public static final int ERR_IDCARD_IS_ERROR                 = 14061;
    /** 物流公司编码不正确 */
    public static final int ERR_LOGISTICS_CODE_NOT_EXIT         = 14050;

    /** 商品已评价*/
    public static final int ERR_GOODS_IS_COMMENTED              = 14102;
    /** 商品已喜欢*/
    public static final int ERR_ITEM_IS_LIKED                   = 14101;
    /** 购物车件数超过限制*/
    public static final int ERR_CART_GOODS_OVER                 = 14103;


    //订单状态
    public static final int ORDER_STATUS_WAIT_BUYER_PAY           = 0;
    /**
     * Order states share 0, 1, 2, 5, 6 and 10 with the trade states above and add 7 for refund.
     */
    public static final int ORDER_STATUS_WAIT_SELLER_SEND_GOODS   = 1;
    public static final int ORDER_STATUS_SELLER_SEND_GOODS        = 2;
    public static final int ORDER_STATUS_FINISHED                 = 5;
    public static final int ORDER_STATUS_CLOSED                   = 6;
    public static final int ORDER_STATUS_REFUND                   = 7;
    public static final int ORDER_STATUS_CANCEL                   = 10;

    //订单轨迹状态
    public static final int ORDER_TRACK_STATUS_WAIT_AUDIT             = 20;
    /**
     * Track states in the twenties cover audit steps 20 to 26, and those in the thirties cover
     * distribution steps 30 to 33, so the tens digit names the stage.
     */
    public static final int ORDER_TRACK_STATUS_HAS_AUDIT              = 21;
    public static final int ORDER_TRACK_STATUS_AUDIT_FAILED           = 22;
    public static final int ORDER_TRACK_STATUS_AUDIT_CANCEL           = 23;
    public static final int ORDER_TRACK_STATUS_AUDIT_OPT_CANCEL       = 24;
    public static final int ORDER_TRACK_STATUS_AUDIT_SELLER_CANCEL    = 25;
    public static final int ORDER_TRACK_STATUS_AUDIT_USER_CANCEL      = 26;
    public static final int ORDER_TRACK_STATUS_DISTRIBUTION           = 30;
    public static final int ORDER_TRACK_STATUS_DISTRIBUTION_SUCCEED   = 31;
    public static final int ORDER_TRACK_STATUS_DISTRIBUTION_FAILED    = 32;
    public static final int ORDER_TRACK_STATUS_DISTRIBUTION_CANCEL    = 33;

    public static final int MALL_MEMBER_PRICE_TYPE    = 0;

    //卖家协议状态
    public static final int MALL_SELLER_PROTOCOL_NORMAL       = 0;
    public static final int MALL_SELLER_PROTOCOL_EXPIREING    = 1;
    public static final int MALL_SELLER_PROTOCOL_EXPIRE       = 2;

    /**
     * Rebate data kind: 0 set, 1 all.
     */
    public static final int REBATE_DATA_TYPE_SET          = 0;
    public static final int REBATE_DATA_TYPE_ALL          = 1;

    /**
     * 100 for the optional-N rebate, outside the 0–10 range of the REBATE_USAGE scopes.
     */
    public static final int REBATE_OPTIONAL_N             = 100;

    /**
     * Three display labels written in Chinese characters. The source must be compiled with an
     * encoding that reads them correctly, or these strings come out altered.
     */
    public static final String REBATE_OPTIONAL_M_N         = "满折";
    public static final String REBATE_OPTIONAL_N_TAG       = "N元任选";
    public static final String REBATE_GOODS_SET_TAG        = "满减";

    //支付状态
    public static final int PAY_STATUS_NOT_PAY            = 0;
    /**
     * Payment states run 0 to 3, with success at 100. 2 is a separate success-not-returned state,
     * distinct from 100.
     */
    public static final int PAY_STATUS_FAIL               = 1;
    public static final int PAY_STATUS_SUCCESS_NOT_RETURN = 2;
    public static final int PAY_STATUS_CANCEL             = 3;
    public static final int PAY_STATUS_SUCCESS            = 100;

    //卖家运费模板状态
    public static final int POSTFEE_TEMPLATE_TYPE_SELLER            = 0;
    /**
     * Postage template kind: 0 seller, 1 buyer.
     */
    public static final int POSTFEE_TEMPLATE_TYPE_BUYER             = 1;

    /**
     * Ship support uses 0 for supported and 1 for unsupported.
     */
    public static final int POSTFEE_TEMPLATE_SHIP_SUPPORT           = 0;
    public static final int POSTFEE_TEMPLATE_SHIP_UNSUPPORT         = 1;


    //订单创建来源
    public static final int ORDER_SOURCE_SYSTEM = 0;
    /**
     * Order sources run 0 to 6, with 4 for trial declared under the comment before it.
     */
    public static final int ORDER_SOURCE_APP    = 1;
    public static final int ORDER_SOURCE_WECHAT = 2;
    public static final int ORDER_SOURCE_WEB    = 3;
    //试用
    public static final int ORDER_SOURCE_TRAIL  = 4;
    public static final int ORDER_SOURCE_MALL_MINI_PROGRAM  = 5;    //小程序
    public static final int ORDER_SOURCE_CONTENT_GIFT  = 6;    //专题礼包


    /**
     * After-sale paths all begin /mall/v4/afterSale. Some add /user after that segment and some do
     * not, so each must be used exactly as written.
     */
    public static final String APIPATH_MALL_V4_AFTERSALE_USER_APPLY_PRECHECK = "/mall/v4/afterSale/user/apply/precheck";
    public static final String APIPATH_MALL_V4_AFTERSALE_USER_APPLY_ADD = "/mall/v4/afterSale/user/apply/add";
    public static final String APIPATH_MALL_V4_AFTERSALE_USER_APPLY_CANCEL = "/mall/v4/afterSale/user/apply/cancel";
    public static final String APIPATH_MALL_V4_AFTERSALE_APPLY_INFO_GET = "/mall/v4/afterSale/apply/info/get";
    public static final String APIPATH_MALL_V4_AFTERSALE_USER_APPLY_GET = "/mall/v4/afterSale/user/apply/get";
    public static final String APIPATH_MALL_V4_AFTERSALE_USER_LOGISTICS_ADD = "/mall/v4/afterSale/user/logistics/add";
    public static final String APIPATH_MALL_V4_AFTERSALE_LOGISTICS_LIST = "/mall/v4/afterSale/logistics/list";
    public static final String APIPATH_MALL_V4_ORDERS_COUPON_MULTISELECT_CHOOSE = "/mall/v4/orders/coupon/multiselect/choose";

    public static final String APIPATH_MALL_V4_MAMIYIN_ITEM_GET        = "/mall/v4/mamiyin/items/get";
    /**
     * These cart paths put the version v6 at the end rather than after /mall, so paths in this
     * class do not follow one pattern and cannot be assembled from parts.
     */
    public static final String APIPATH_MALL_CART_GOODS_CHECK_V6           = "/mall/cart/goods/check/v6";
    public static final String APIPATH_MALL_CART_GOODS_LIST_GET_V6        = "/mall/cart/goods/list/get/v6";
    public static final String APIPATH_MALL_CART_GOODS_DELETE_V6          = "/mall/cart/goods/delete/v6";

    /**
     * In the cart, 0 means checked and 1 unchecked.
     */
    public static final int MY_CART_UNCHECKED    = 1;
    public static final int MY_CART_CHECKED      = 0;

    /**
     * Seller provider codes are spread across this class: 4, 100 to 105, 1000, 4000, 5000 to 5018,
     * 10000 and 10028.
     */
    public static final int MALL_SELLER_PROVIDER_KADANG = 100;

    public static final int MALL_SELLER_PROVIDER_TRAI = 4;
    public static final int MALL_SELLER_PROVIDER_MAMIGOU    = 103;

    /**
     * Order, trade, goods and sale paths. Most carry v4 or v5 after /mall and a few put the
     * version last. The same action can exist under two versions, as with /mall/v4/trade/add and
     * /mall/v5/trade/add.
     */
    public static final String APIPATH_MALL_V4_ORDERS_ADD = "/mall/v4/orders/add";
    public static final String APIPATH_MALL_V4_ORDERS_DETAIL_GET = "/mall/v4/orders/detail/get";
    public static final String APIPATH_MALL_V4_SET_ITEMS_GET = "/mall/v4/set/items/get";
    public static final String APIPATH_MALL_V4_USER_LIKE_ITEM_GET = "/mall/v4/user/like/items/get";
    public static final String APIPATH_MALL_V4_USER_RECOMMEND_ITEM_GET = "/mall/v4/user/recommend/items/get";
    public static final String APIPATH_MALL_V4_LOGISTICS_GET = "/mall/v4/logistics/get";
    public static final String APIPATH_MALL_V4_ORDERS_UPDATE = "/mall/v4/orders/update";
    public static final String APIPATH_MALL_V4_ORDERS_ADD_SECKILL = "/mall/v4/orders/add/seckill";
    public static final String APIPATH_MALL_V4_ORDERS_DELETE = "/mall/v4/orders/delete";
    public static final String APIPATH_MALL_V4_ORDER_CONFIRM = "/mall/v4/order/confirm";
    public static final String APIPATH_MALL_V4_ORDERS_PREPARE = "/mall/v4/orders/prepare";
    public static final String APIPATH_MALL_V5_ORDERS_CANCEL = "/mall/v5/orders/cancel";
    public static final String APIPATH_MALL_V4_COUPON_USED_ORDERS_GET = "/mall/v4/coupon/used/orders/get";
    public static final String APIPATH_MALL_V4_SALEITEM_DETAIL_GET = "/mall/v4/saleItem/detail/get";
    public static final String APIPATH_MALL_V4_ORDER_ADDON_ADD = "/mall/v4/order/addon/add";
    public static final String APIPATH_MALL_V4_TRADE_ADD = "/mall/v4/trade/add";
    public static final String APIPATH_MALL_V4_TRADE_RESULT_GET = "/mall/v4/trade/result/get";
    public static final String APIPATH_MALL_V4_TRADE_RESULT_PUT = "/mall/v4/trade/result/put";
    public static final String APIPATH_MALL_V4_GOODS_ADDON_ADD = "/mall/v4/goods/addon/add";
    public static final String APIPATH_MALL_EXPRESS_MULTI_INFO = "/mall/express/multi/info/get";
    public static final String APIPATH_MALL_V4_GOODS_ADD = "/mall/v4/goods/add";
    public static final String APIPATH_SALE_SECKILL_REMIND_LIST_GET = "/mall/sale/seckill/remind/list/get";
    public static final String APIPATH_SALE_SECKILL_ITEM_REMIND_SET = "/mall/sale/seckill/item/remind/set";
    public static final String APIPATH_MALL_V4_GOODS_DETAIL_GET = "/mall/v4/goods/detail/get";
    public static final String APIPATH_MALL_V4_GOODS_COUNT = "/mall/v4/goods/count";
    public static final String APIPATH_MALL_V4_TRADE_PAY_INFO_GET = "/mall/v4/trade/pay/info/get";
    public static final String APIPATH_MALL_ORDER_LIST_GET_V5 = "/mall/order/list/get/v5";
    public static final String APIPATH_MALL_TRADE_SUCCESS_ALTER_INFO_GET_V6 = "/mall/trade/success/alter/info/get/v6";
    public static final String APIPATH_MALL_V6_GOODS_ADDON_ITEMS   = "/mall/goods/addon/items/get/v6";
    public static final String APIPATH_MALL_ITEM_DETAIL_COUPON_LIST   = "/mall/item/detail/coupon/list";
    public static final String APIPATH_MALL_V5_GOODS_SEARCH   = "/mall/v5/goods/search";
    public static final String APIPATH_MALL_V5_ORDER_ADDON_ADD   = "/mall/v5/order/addon/add";
    public static final String APIPATH_MALL_V5_TRADE_ADD   = "/mall/v5/trade/add";
    public static final String APIPATH_MALL_V5_GOODSLIST_ADD   = "/mall/v5/goodsList/add";
    public static final String APIPATH_MALL_V5_SALE_COUPONS_RECEIVE   = "/mall/v5/sale/coupons/receive";
    //剁手页面上需要用到的4个状态信息
    public static final int ITEM_SALE_OK = 0;
    /**
     * Sale states: 0 ok, 1 not started, 2 over, 3 empty. SALE_ITEM_EXTRA below uses the same four
     * numbers in the same order.
     */
    public static final int ITEM_SALE_NOT_START = 1;
    public static final int ITEM_SALE_IS_OVER = 2;
    public static final int ITEM_SALE_EMPTY = 3;

    /**
     * Seckill states: 0 normal, 1 end. The nested SaleSecKillItemStatus uses 0 for opened and 2
     * for closed instead.
     */
    public static final int SALE_SECKILL_STATUS_NORMAL = 0;
    public static final int SALE_SECKILL_STATUS_END = 1;

    /**
     * A user limit of 100000, held as an int.
     */
    public static final int SALE_SECKILL_USER_LIMIT = 100000;

    /**
     * Tag positions: 0 detail, 1 title, 2 subtitle. The color codes after them run 0 to 11, each
     * equal to its own suffix, so ITEM_TAG_COLOR_CODE_7 is 7.
     */
    public static final int ITEM_TAG_DETAIL = 0;
    public static final int ITEM_TAG_TITLE = 1;
    public static final int ITEM_TAG_SUBTITLE = 2;
    public static final int ITEM_TAG_COLOR_CODE_0 = 0;
    public static final int ITEM_TAG_COLOR_CODE_1 = 1;
    public static final int ITEM_TAG_COLOR_CODE_2 = 2;
    public static final int ITEM_TAG_COLOR_CODE_3 = 3;
    public static final int ITEM_TAG_COLOR_CODE_4 = 4;
    public static final int ITEM_TAG_COLOR_CODE_5 = 5;
    public static final int ITEM_TAG_COLOR_CODE_6 = 6;
    public static final int ITEM_TAG_COLOR_CODE_7 = 7;
    public static final int ITEM_TAG_COLOR_CODE_8 = 8;
    public static final int ITEM_TAG_COLOR_CODE_9 = 9;
    public static final int ITEM_TAG_COLOR_CODE_10 = 10;
    public static final int ITEM_TAG_COLOR_CODE_11 = 11;
    /**
     * Topic display types: 0 normal, 1 prefix, 2 prefix with count.
     */
    public static final int SALE_TOPIC_DISPLAY_TYPE_NORMAL = 0;
    public static final int SALE_TOPIC_DISPLAY_TYPE_PREFIX = 1;
    public static final int SALE_TOPIC_DISPLAY_TYPE_PREFIX_COUNT = 2;

    /**
     * Limit-time discount states are -1 delete, 0 normal, 1 started and 2 ended. The set promotion
     * states below use the same four numbers.
     */
    public static final int SALE_LIMIT_TIME_DISCOUNT_DELETE   = -1;
    public static final int SALE_LIMIT_TIME_DISCOUNT_NORMAL = 0;
    public static final int SALE_LIMIT_TIME_DISCOUNT_START = 1;
    public static final int SALE_LIMIT_TIME_DISCOUNT_END = 2;

    public static final int MALL_SET_PROMOTION_STATUS_DELETE = -1;
    public static final int MALL_SET_PROMOTION_STATUS_NORMAL = 0;
    public static final int MALL_SET_PROMOTION_STATUS_START = 1;
    public static final int MALL_SET_PROMOTION_STATUS_OVERDUE = 2;

    /**
     * Set types are 1 normal and 9 topic, and the promotion kinds that follow are 1 to 3.
     */
    public static final int MALL_SET_TYPE_NORMAL = 1;
    public static final int MALL_SET_TYPE_TOPIC = 9;
    public static final int MALL_SET_PROMOTION_DISCOUNT = 1;
    public static final int MALL_SET_PROMOTION_REBATE = 2;
    public static final int MALL_SET_PROMOTION_REBATE_N = 3;

    /**
     * FLAGSHOP at 10000 sits just below FLAGSHOP_MIN at 10001, so it lies outside the 10001–20000
     * bounds, while NBCUSTOM at 10028 lies inside them.
     */
    public static final int MALL_SELLER_PROVIDER_QINBAOBAO              = 1000;
    public static final int MALL_SELLER_PROVIDER_FLAGSHOP              = 10000;
    public static final int MALL_SELLER_PROVIDER_FLAGSHOP_MAX          = 20000;
    public static final int MALL_SELLER_PROVIDER_FLAGSHOP_MIN          = 10001;
    public static final int MALL_SELLER_PROVIDER_NBCUSTOM              = 10028;
    public static final int MALL_SELLER_PROVIDER_VIRTUAL_PAY           = 4000;
    public static final int MALL_SELLER_PROVIDER_PAPAGOU  = 5010;
    public static final int MALL_SELLER_PROVIDER_GLOBAL_HAITUN   = 5002;
    public static final int MALL_SELLER_PROVIDER_GLOBAL_ZHELIANG = 5000;
    public static final int MALL_SELLER_PROVIDER_GLOBAL_HAIHANG = 5011;
    public static final int MALL_SELLER_PROVIDER_GLOBAL_NISU = 5013;
    public static final int MALL_SELLER_PROVIDER_GLOBAL_GEGEJIA = 5014;
    public static final int MALL_SELLER_PROVIDER_GLOBAL_HAITUN_HZ = 5018;
    /**
     * The global bounds are 5000 to 9999, and ZHELIANG equals GLOBAL_MIN. All seven 50xx provider
     * codes above (5000, 5002, 5010, 5011, 5013, 5014, 5018) fall within them, including 5010,
     * whose name has no GLOBAL part.
     */
    public static final int MALL_SELLER_PROVIDER_GLOBAL_MIN = 5000;
    public static final int MALL_SELLER_PROVIDER_GLOBAL_MAX = 9999;
    /**
     * Providers 101 to 105 sit next to the 100 code; 103 is declared earlier, with the code 4.
     */
    public static final int MALL_SELLER_PROVIDER_KUNLUN = 101;
    public static final int MALL_SELLER_PROVIDER_HUCAI = 104;
    public static final int MALL_SELLER_PROVIDER_CHANGRONG = 105;
    public static final int MALL_SELLER_PROVIDER_HAITAO = 102;
    /**
     * Order exception codes run 49 to 55. The nested OrderExceptionType uses 0 to 3 for the first
     * four of these names, so sell-out is 49 here and 0 there.
     */
    public static final int ORDER_EXCEPTION_SELL_OUT = 49;
    public static final int ORDER_EXCEPTION_SEND_TIMEOUT = 50;
    public static final int ORDER_EXCEPTION_TAKING_EXPRESS = 51;
    public static final int ORDER_EXCEPTION_LOGISTICS = 52;
    public static final int ORDER_EXCEPTION_SELLER_CANCEL_APPLY = 53;
    public static final int ORDER_EXCEPTION_SELLER_CANCEL_AGREE = 54;
    public static final int ORDER_EXCEPTION_SELLER_CANCEL_REJECT = 55;

    public static final int ORDER_SHENG_PAY_SUCCEED = 41;
    //售罄
    public static final int ORDER_STATUS_NO_QUANTITY = 100;
    //子订单生成失败
    public static final int ORDER_STATUS_OUT_ORDER_FAILED = 101;

    /**
     * Product sent flag: 0 not sent, 1 sent.
     */
    public static final int MAMIYING_PRODUCT_UN_SENDED = 0;
    public static final int MAMIYING_PRODUCT_SENDED = 1;


    /**
     * A second boxed Long. 100115 is outside the -128 to 127 range that Long.valueOf caches, so
     * two separately boxed Long objects holding it need not be ==; compare with equals or
     * longValue instead.
     */
    public static final Long MALL_SELLER_KNOWLEDGE = 100115L;

    /**
     * Extra states 0 to 3, with the same numbers and order as the ITEM_SALE group.
     */
    public static final int SALE_ITEM_EXTRA_NORMAL = 0;
    public static final int SALE_ITEM_EXTRA_NOT_START = 1;
    public static final int SALE_ITEM_EXTRA_IS_OVER = 2;
    public static final int SALE_ITEM_EXTRA_EMPTY = 3;


    /**
     * Fields in an interface are public static final by the language's rules, even without the
     * modifiers. This interface holds two style codes, 143 and 146.
     */
    public interface HOMEPAGE_RN_STYLE_TYPE_V3 {
        //所有商品模块使用商品表图（只支持两列）
        public static final int HOMEPAGE_ALL_TWO_GOODS_MODULE   = 143;
        //所有商品模块使用商品表图，带封面卡片（覆盖selling_point）
        public static final int HOMEPAGE_ITEM_MODULE_COVER_CARD = 146;
    }

    /**
     * Close-request origin: 1 seller stockout, 2 user apply.
     */
    public static final class ORDER_CLOSE_APPLY_TYPE {
        //卖家缺货
        public static final int SellerStockout  = 1;
        //用户申请
        public static final int UserApply = 2;
    }

    /**
     * Close-request outcomes run 1 to 4. SellerCancel 1 and UserCancel 2 line up with the two
     * origins in ORDER_CLOSE_APPLY_TYPE.
     */
    public static final class ORDER_CLOSE_APPLY_OPT {
        //卖家缺货
        public static final int SellerCancel = 1;
        //用户申请且取消
        public static final int UserCancel = 2;

        /**
         * The outcomes at 3 and 4 have no matching origin in ORDER_CLOSE_APPLY_TYPE.
         */
        public static final int ServiceCancel = 3;
        public static final int ServiceRefund = 4;
    }

    /**
     * Notification flag where 1 is yes and 0 is no.
     */
    public static final class ORDER_CLOSE_APPLY_NOTIFY {
        //通知
        public static final int Yes = 1;
        //不通知
        public static final int No  = 0;
    }

    /**
     * Exception kinds 0 to 3, a numbering separate from the ORDER_EXCEPTION fields 49 to 52 that
     * carry the same four names.
     */
    public static final class OrderExceptionType {

        //售罄
        public static final int SellOut = 0;

        //超时未发货
        public static final int SendTimeout = 1;

        //揽件中
        public static final int TakingExpress = 2;

        //无轨迹信息
        public static final int LOGISTICS = 3;
    }

    /**
     * Detail cell kinds run 1 to 5; 0 is not used.
     */
    public static final class ItemDetailCellType {
        //事件
        public static final int EVENT = 1;
        //折扣
        public static final int DISCOUNT = 2;
        //优惠券
        public static final int COUPON = 3;
        //津贴
        public static final int ALLOWANCE = 4;
        //优惠券活动
        public static final int COUPON_EVENT = 5;
    }

    /**
     * Two schedule set kinds, 1 and 2.
     */
    public static final class SaleScheduleSetType {
        public static final int Alpha = 1;
        public static final int Beta = 2;
    }

    //秒杀商品状态
    public static final class SaleSecKillItemStatus {
        //未开场
        public static final int ToOpen = 1;
        //进行中
        public static final int Opened = 0;
        //已结束
        public static final int Closed = 2;
    }

    /**
     * Tag kinds are 0, 1 and 10, leaving 2 to 9 free between the text tags and the image tag.
     */
    public static final class HomePageTagType {
        //文字标签- 只有销量组件
        public static final int TAG_TYPE_SALE       =   0;
        //文字标签-  悬浮领券，新品，预售，折扣等
        public static final int TAG_TYPE_SYS_AUTO   =   1;
        //图片标签
        public static final int TAG_TYPE_IMG_TAG   =   10;
    }

    /**
     * Sub-kinds under the names for automatic text tags: new 1, sale 2, presale 3, declared in the
     * order 1, 3, 2.
     */
    public static final class HomePageTagSubType {
        //最新
        public static final int TAG_TYPE_SYS_AUTO_NEW       =   1;
        //预售
        public static final int TAG_TYPE_SYS_AUTO_PRESALE   =   3;
        //促销
        public static final int TAG_TYPE_SYS_AUTO_SALE   =   2;
    }

    /**
     * 0 is named received and 1 unReceived. Callers compare the int, so code must match these
     * exact values rather than read them as yes and no.
     */
    public static final class CouponReceivedStatus {
        //可领取
        public static final int received = 0;
        //不可领取
        public static final int unReceived = 1;
    }


}
