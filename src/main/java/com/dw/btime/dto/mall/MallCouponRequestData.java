/*
 * Bundles coupon data with a list of selected coupon ids and two boxed flags, allowMultiCoupon and
 * useAllowance, each stored and returned as given.
 */
package com.dw.btime.dto.mall;

import java.io.Serializable;
import java.util.ArrayList;

public class MallCouponRequestData implements Serializable {
    /**
     * The field is named mCouponData, but its accessors are getCouponData and setCouponData. Tools
     * that read bean accessors therefore see a property named couponData.
     */
    private MallCouponData mCouponData;
    /**
     * These Boolean flags are boxed, so an unset flag is null rather than false. Unboxing one in a
     * condition while it is null throws NullPointerException.
     */
    private Boolean allowMultiCoupon;
    private ArrayList<Long> selectedCouponIds;
    private Boolean useAllowance;

    public Boolean getAllowMultiCoupon() {
        return allowMultiCoupon;
    }

    public void setAllowMultiCoupon(Boolean allowMultiCoupon) {
        this.allowMultiCoupon = allowMultiCoupon;
    }

    /**
     * Returns the stored list itself, so a caller that edits it also changes this request.
     */
    public ArrayList<Long> getSelectedCouponIds() {
        return selectedCouponIds;
    }

    public void setSelectedCouponIds(ArrayList<Long> selectedCouponIds) {
        this.selectedCouponIds = selectedCouponIds;
    }

    public Boolean getUseAllowance() {
        return useAllowance;
    }

    public void setUseAllowance(Boolean useAllowance) {
        this.useAllowance = useAllowance;
    }

    public MallCouponData getCouponData() {
        return mCouponData;
    }

    public void setCouponData(MallCouponData mCouponData) {
        this.mCouponData = mCouponData;
    }
}
