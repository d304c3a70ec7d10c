/*
 * Constants for the mall API: request path strings for homepage, item detail, coupon, address,
 * cart and comment calls, plus integer codes kept in nested holders and as flat fields. The nested
 * classes are final and hold only static constants, and MallHomepageCardType is an interface whose
 * fields are implicitly public static final. IMall holds nothing but these constants and nested
 * constant holders.
 */
package com.dw.btime.dto.mall;

public class IMall {
    /**
     * Paths are relative and each begins with a slash; several endpoints have versioned forms,
     * such as a /v8 suffix here and a /mall/v6 prefix below, so each version has its own constant
     * and callers choose one by name.
     */
    public static final  String   APIPATH_MALL_HOMEPAGE_DATA_GET_V8           = "/mall/homepage/data/get/v8";
    public static final  String   APIPATH_MALL_HOMEPAGE_TAB_DATA_GET_V8                = "/mall/homepage/tab/data/get/v8";
    public static final  String   APIPATH_MALL_HOMEPAGE_TAB_DATA_GET                = "/mall/homepage/tab/data/get";
    public static final  String   APIPATH_MALL_V6_HOMEPAGE_CATEGORY_ALL_GET      = "/mall/homepage/category/all/get";
    public static final  String   APIPATH_MALL_HOMEPAGE_CATEGORY_ITEMS_GET            = "/mall/homepage/category/items/get";
    public static final  String   APIPATH_MALL_HOMEPAGE_CATEGORY_LIST_GET             = "/mall/homepage/category/list/get";
    public static final  String   APIPATH_MALL_HOMEPAGE_CATEGORY_LEVEL2_DATA_GET      = "/mall/homepage/category/level2/data/get";
    public static final  String   APIPATH_MALL_HOMEPAGE_CATEGORY_LEVEL2_MORE_DATA_GET = "/mall/homepage/category/level2/moreData/get";
    public static final  String   APIPATH_MALL_V6_HOMEPAGE_DATA_GET              = "/mall/v6/homepage/data/get";

    public static final  String   APIPATH_ITEM_DETAIL_GET_FOR_APP              = "/mall/item/detail/img/get/v6";
    public static final  String   APIPATH_MALL_DETAIL_RECOMMEND_GET_V6         = "/mall/item/detail/recommend/get/v6";
    public static final  String   APIPATH_MALL_ITEM_MODELS_GET                 = "/mall/item/models/get";
    public static final  String   APIPATH_MALL_SHARE_DETAIL_GET                = "/mall/share/detail/get";
    public static final  String   APIPATH_MALL_USER_LIKE_ITEM_ADD              = "/mall/user/like/item/add";
    public static final  String   APIPATH_MALL_USER_LIKE_ITEM_DELETE           = "/mall/user/like/item/delete";
    public static final  String   APIPATH_MALL_ORDER_RECOMMEND_GET_V6          = "/mall/item/order/recommend/get/v6";
    public static final  String   APIPATH_MALL_COUPON_ITEMS_GET                = "/mall/coupon/items/get";
    public static final  String   APIPATH_MALL_COUPON_ITEM_ADD                 = "/mall/coupon/item/add";
    public static final  String   APIPATH_MALL_RECEIVER_ADDRESS_LIST_GET       = "/mall/receiver/address/list/get";
    public static final  String   APIPATH_MALL_ADDRESS_ADD                     = "/mall/address/add";
    public static final  String   APIPATH_MALL_ADDRESS_UPDATE                  = "/mall/address/update";
    public static final  String   APIPATH_MALL_ADDRESS_REMOVE                  = "/mall/address/remove";
    public static final  String   APIPATH_MALL_ORDER_UPDATE_ADDRESS_V6         = "/mall/order/address/update/v6";
    public static final  String   APIPATH_MALL_CART_GOODS_UPDATE_V6            = "/mall/cart/goods/update/v6";
    public static final  String   APIPATH_MALL_V5_ITEM_DETAIL_COMMENTS_GET     = "/mall/v5/item/detail/comments/get";
    public static final  String   APIPATH_MALL_V5_COMMENT_ADD                  = "/mall/v5/comment/add";
    public static final  String   APIPATH_MALL_COMMENT_LIKE_ADD                = "/mall/items/comment/like/add";
    public static final  String   APIPATH_MALL_AREA_ITEM_GET                   = "/mall/area/item/get";
    public static final  String   APIPATH_MALL_SUPPORT_YOUPIN_NEW_USER_RETRIEVE_V6 = "/mall/support/youpin/newuser/retrieve/v6";
    public static final  String   APIPATH_MALL_HOMEPAGE_BANNER_COUPON_ADD       = "/mall/homepage/banner/coupon/add";
    public static final  String   APIPATH_MALL_COUPON_GIFT_RECEIVE              = "/mall/coupon/gift/receive";


    /**
     * These are compile-time constants, so call sites inline the values 1 and 2 and changing them
     * needs the users recompiled.
     */
    public  static final class ShareType {
        public static final int ITEM_DETAIL = 1;
        public static final int EVENT       = 2;
    }

    /**
     * Codes are 1, 2 and 4; 3 is not defined in this holder.
     */
    public  static final class MallHomeDataType {
        public static final int INTRO_LINE    = 1;
        public static final int CATEGORY       = 2;
        public static final int COUPON_BANNER = 4;
    }

    /**
     * Banner type codes 5 and 9 are the only two defined in this holder.
     */
    public  static final class MallHomeBannerType {
        public static final int HOMEPAGE_BANNER = 5;
        public static final int SCREEN_BANNER   = 9;
    }


    /**
     * Declared as an interface, so each field is implicitly public static final; the values run 1
     * to 4, then 33, 34 and 65, with gaps between the groups.
     */
    public interface MallHomepageCardType {
        int Z1 = 1;
        int Z2 = 2;
        int Z3 = 3;
        int Z4 = 4;
        int Y1 = 33;
        int Y2 = 34;
        int BANNER = 65;
    }

    /**
     * Here 0 means default and 1 not default, unlike the status, tag and picture codes below,
     * which start at 1.
     */
    public static final  int MALL_ITEM_COMMENT_DEFAULT                         = 0;
    public static final  int MALL_ITEM_COMMENT_NOT_DEFAULT                     = 1;

    /**
     * Normal is 1 and hidden is 2, so 0 is not a defined status.
     */
    public static final  int MALL_ITEM_COMMENT_STATUS_NORMAL                   = 1;
    public static final  int MALL_ITEM_COMMENT_STATUS_HIDDEN                   = 2;

    /**
     * Tag values 1 to 3 overlap the status and picture codes, so the constant's name, not the
     * number, tells which set a value belongs to.
     */
    public static final  int MALL_ITEM_COMMENT_TAG_ALL                         = 1;
    public static final  int MALL_ITEM_COMMENT_TAG_WITH_PICTURE                = 2;
    public static final  int MALL_ITEM_COMMENT_TAG_NEW                         = 3;

    public static final  int MALL_ITEM_COMMENT_WITH_NOT_PICTURE                = 1;
    public static final  int MALL_ITEM_COMMENT_WITH_PICTURE                    = 2;


    /**
     * ITEM_MEMBER_PRICETYPE and GENERAL_MEMBER both equal 0, so a comparison against 0 cannot tell
     * them apart.
     */
    public static final  int ITEM_MEMBER_PRICETYPE                             = 0;
    public static final  int GENERAL_MEMBER                                    = 0;
    public static final  int QBB_MEMBER                                        = 1;

    /**
     * Only these two new-customer coupon types are defined, 1 and 2.
     */
    public static final  int MALL_HOME_NEW_CUSTOMER_COUPON_TYPE_GET           = 1;
    public static final  int MALL_HOME_NEW_CUSTOMER_COUPON_TYPE_COUNT_DOWN     = 2;

}
