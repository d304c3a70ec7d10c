/*
 * Request codes for starting mall screens for a result. Values 100 to 106 are each unique here and
 * do not overlap MallExinfo's codes.
 */
package com.dw.btime.mall.config;

public interface MallRequestCode {
    int REQUEST_CODE_TO_GET_COUPON = 100;
    int REQUEST_CODE_TO_ADDRESS_LIST = 102;
    int REQUEST_CODE_TO_CREATE_ADDRESS = 103;
    int REQUEST_CODE_TO_MALL_CUSTOMIZE = 104;
    int REQUEST_CODE_TO_MALL_DETAIL = 105;
    int REQUEST_CODE_TO_MALL_PAY = 106;

    int REQUEST_CODE_TO_ORDER_DETAIL = 101;
}
