/*
 * Extends CommonRes with one list of MallItemDetailCoupon. The list is stored and returned by
 * reference and is null until set.
 */
package com.dw.btime.dto.mall;

import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

public class MallItemDetailCouponListRes extends CommonRes {
    private List<MallItemDetailCoupon> coupons;

    public List<MallItemDetailCoupon> getCoupons() {
        return coupons;
    }

    public void setCoupons(List<MallItemDetailCoupon> coupons) {
        this.coupons = coupons;
    }
}
