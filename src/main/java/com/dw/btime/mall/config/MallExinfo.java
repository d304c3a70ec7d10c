/*
 * Shared constants for the mall module: string keys for intent extras and bundles, activity
 * request codes, one action name, goods-type flags, and size and count limits. Callers on both
 * sides of a screen switch must use the same constant for a value to be found.
 */
package com.dw.btime.mall.config;

public interface MallExinfo {
    String EXTRA_MALL_GOODS_ID = "mall_goods_id";
    String KEY_OID = "key_oid";
    String KEY_SID = "key_sid";
    String EXTRA_MALL_DID = "mall_did";
    String EXTRA_MALL_GOODS_CUSTOM_DATA = "mall_goods_custom_data";
    String EXTRA_FROM_MALL_CARD = "from_mall_card";
    String EXTRA_FROM_MALL_ORDER = "from_mall_order";
    String EXTRA_FROM_PREPARE_ORDER = "from_prepare_order";
    String EXTRA_MALL_PAY_TYPE = "mall_pay_type";
    String EXTRA_MALL_CHECK_ID_LIST = "mall_check_id_list";
    String EXTRA_MALL_TRADE_ID = "mall_trade_id";
    String EXTRA_MALL_TEMPLATE_ID = "mall_template_id";
    String EXTRA_MALL_COUPON_ID = "mall_coupon_id";
    String EXTRA_MALL_PAY_URL = "mall_pay_url";
    String EXTRA_GOOD_LIST_JSON_STR = "extra_good_list_json_str";
    String EXTRA_MALL_BUY_TYPE = "mall_buy_type";
    String EXTRA_ADDON_COUPON_DATA = "extra_addon_coupon_data";
    String EXTRA_ADDON_ORDER_LIST = "extra_addon_order_list";
    String EXTRA_AFTER_SALE_APPLY = "after_sale_apply";
    String EXTRA_MALL_ALLOW_BUY_AGAIN = "mall_allow_buy_again";
    String EXTRA_MALL_LOG_TRACK_INFO = "mall_log_track_info";
    String EXTRA_FROM_MALL_MIX = "is_from_mall_mix";
    String EXTRA_FROM_MOMMY_DETAIL = "is_from_mommy_detail";
    String KEY_MALL_COMMENT_ID = "mall_comment_id";
    String EXTRA_REMIND = "mall_seckill_remind";

    String KEY_MALL_COMMENT_LIKE = "mall_comment_like";
    String EXTRA_MALL_PAY_RESULT = "mall_pay_result";
    String KEY_PAY_SUCCEED = "pay_succeed";
    String EXTRA_ORDER_ADD_ON = "order_add_on";
    String KEY_ID = "key_id";
    String EXTRA_FROM_COUPON = "mall_from_coupon";
    /**
     * These request codes (128, 110, 137, 138, 140) differ from every code in MallRequestCode (100
     * to 106), so one onActivityResult can tell apart codes from both sets without clashes.
     */
    int REQUEST_CODE_TO_PREPARE_ORDER = 128;
    int REQUEST_CODE_TO_SELECT_COUPON = 110;
    int REQUEST_CODE_TO_ENTER_LOGI = 137;
    int REQUEST_CODE_TO_EDIT_APPLY_RETURN = 138;
    int REQUEST_CODE_TO_SALE_APPLY = 140;

    /**
     * This is an action name, not an extra key, though it sits among the keys.
     */
    String ACTION_REFRESH_GOOD_CARD = "refresh_good_card";

    String EXTRA_MALL_BUY_IMMEDIATELY = "mall_buy_immediately";

    /**
     * Only two goods-type values are defined: 0 for a normal good and 1 for any other.
     */
    int MALL_NORMAL_GOOD = 0;
    int MALL_NOT_NORMAL_GOOD = 1;

    String KEY_JUST_REFRESH = "key_just_refresh";

    String EXTRA_MALL_CUSTOM_VIEW_ONLY = "mall_custom_view_only";

    String KEY_FROM_COMMENT_TAG = "key_from_comment_tag";

    String EXTRA_WECHAT_PAY_TAG = "wechat_pay_tag";

    //关联商品默认展示的个数
    int COUNT_NEED_CHANGE_SIZE = 10;
    /**
     * Width and height share the same cap of 800.
     */
    int MAX_SALE_APPLY_WIDTH = 800;
    int MAX_SALE_APPLY_HEIGHT = 800;
    /**
     * A separate limit of 60 for mall photo import and 4 for photos on one comment; changing one
     * does not affect the other.
     */
    int MAX_IMPORT_PHOTOS_MALL = 60;
    int MAX_PHOTO_MALL_COMMENT = 4;
    int SIZE_MALL_SMALL = 10;
    int SIZE_MALL_COMMON = 11;

    String EXTRA_ADDON_BAR_ID = "extra_addon_bar_id";
}
