package com.dw.btime.dto.mall;

import com.dw.btime.dto.MallBaseRes;

/**
 * Response whose MallBaseRes payload is a CouponMultiSelectVO with items and a message.
 */
public class CouponMultiSelectRes extends MallBaseRes<CouponMultiSelectVO> {
}
