/*
 * Mall string constants and one int code, all implicitly public static final as interface fields.
 */
package com.dw.btime.provider.exinfo;

//商城外部调用信息
public interface MallOutInfo {
    String ACTIVITY_TYPE = "activity_type";
    String EXTRA_DEFAULT_LOCATION = "extra_default_location";
    String EXTRA_MALL_SEARCH_HINT = "mall_search_hint";
    String EXTRA_MALL_NUMIID = "mall_numiid";
    String EXTRA_MALL_PAGE_INDEX = "mall_page_index";
    String EXTRA_MALL_SETID = "mall_setid";
    String UPDATE_GOODS_CART_VISIBALITY = "update_goods_cart_visibality";
    String EXTRA_MALL_BRAND_ID = "mall_brand_id";

    String INTENT_ITEM_ID = "item_id";
    /**
     * This is the only int here, and the explicit public static final adds nothing, since
     * interface fields already have those modifiers.
     */
    public static final int TYPE_COMMENT_LIST = 2;

    String EXTRA_MALL_ORDER_STATUS = "mall_order_status";
    String EXTRA_MALL_ORDER_ID = "mall_order_id";
    String REFRESH_GOODS_COUNT = "refresh_goods_count";
    /**
     * The value drops the mall_ prefix its neighbours use.
     */
    String EXTRA_MALL_INVOICE_NO = "invoice_no";
    String REFRESH_FROM_WEB = "refresh_from_web";
    String EXTRA_IS_TEMP_ORDER = "is_temp_order";
    String REFRESH_MALL_HOMEPAGE_COUPON = "refresh_mall_homepage_coupon";
}
