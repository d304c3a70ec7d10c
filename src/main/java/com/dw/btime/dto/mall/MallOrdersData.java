/*
 * Carries a list of MallOrder with an ad tip and the order-wide coupon settings: a multi-coupon
 * flag, selected coupon ids, an allowance flag and coupon data. The same four settings appear on
 * MallOrderAddOnData. Every field is stored and returned as given.
 */
package com.dw.btime.dto.mall;

import com.dw.ad.dto.ad.AdTip;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MallOrdersData implements Serializable{
    /**
     * Typed as ArrayList rather than List, so callers must pass that concrete class, while the
     * coupon ids below accept any List.
     */
    private ArrayList<MallOrder> list;
    private AdTip adTip;
    /** 支持全券复用 */
    private Boolean allowMultiCoupon;
    /** 多选中的优惠券 */
    private List<Long> selectedCouponIds;
    /** 启用萌贝币 */
    private Boolean useAllowance;
    /** 优惠组合 */
    private MallCouponData coupon;

    public ArrayList<MallOrder> getList() {
        return list;
    }

    public void setList(ArrayList<MallOrder> list) {
        this.list = list;
    }
    public AdTip getAdTip() {
        return adTip;
    }

    public void setAdTip(AdTip adTip) {
        this.adTip = adTip;
    }


    public Boolean getAllowMultiCoupon() {
        return allowMultiCoupon;
    }

    public void setAllowMultiCoupon(Boolean allowMultiCoupon) {
        this.allowMultiCoupon = allowMultiCoupon;
    }

    public List<Long> getSelectedCouponIds() {
        return selectedCouponIds;
    }

    public void setSelectedCouponIds(List<Long> selectedCouponIds) {
        this.selectedCouponIds = selectedCouponIds;
    }

    public Boolean getUseAllowance() {
        return useAllowance;
    }

    public void setUseAllowance(Boolean useAllowance) {
        this.useAllowance = useAllowance;
    }

    public void setCoupon(MallCouponData coupon){
        this.coupon = coupon;
    }
    public MallCouponData getCoupon(){
        return this.coupon;
    }
}
