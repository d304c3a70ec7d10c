/*
 * Holds the inputs for an add-on order: an id, the goods to add, the add-on order id and a list of
 * related order ids, a pay type, and coupon choices. The coupon-related fields mirror those in
 * MallOrdersData. All values are stored and returned as given.
 */
package com.dw.btime.dto.mall;

import java.util.List;

public class MallOrderAddOnData {

    private Long id;
    private GoodsAddReqDTO goods;
    private Long addOnOid;
    /**
     * List of order ids kept next to the single addOnOid. Both are stored as given, and no link
     * between them is checked.
     */
    private List<Long> oidList;


    /**
     * Primitive int, unlike the Integer payType on MallOrder, so an unset value reads as 0 rather
     * than null.
     */
    private int payType;

    private Boolean allowMultiCoupon;

    /**
     * 供复用下单使用的选择的券 id
     */
    private List<Long> selectedCouponIds;

    /** 启用萌贝币*/
    private Boolean useAllowance;
    /** 优惠券*/
    private MallCouponData coupon;

    public int getPayType() {
        return payType;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public GoodsAddReqDTO getGoods() {
        return goods;
    }

    public void setGoods(GoodsAddReqDTO goods) {
        this.goods = goods;
    }

    public Long getAddOnOid() {
        return addOnOid;
    }

    public void setAddOnOid(Long addOnOid) {
        this.addOnOid = addOnOid;
    }

    public List<Long> getOidList() {
        return oidList;
    }

    public void setOidList(List<Long> oidList) {
        this.oidList = oidList;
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

    public MallCouponData getCoupon() {
        return coupon;
    }

    public void setCoupon(MallCouponData coupon) {
        this.coupon = coupon;
    }
}
