/*
 * Describes one coupon for an item detail view as a mutable bean with plain accessors and no
 * defaults, so every field is null until set. Most values are strings, including price and
 * effectiveTime, so this class passes them along as text without parsing or formatting. couponId
 * is the only Long and receiveStatus the only Integer.
 */
package com.dw.btime.dto.mall;

import com.dw.btime.dto.base.BaseObject;

public class MallItemDetailCoupon extends BaseObject {

    private Long couponId;
    /**
     * Text here, unlike the Long price fields of MallItemData. Any conversion between the two is
     * left to the code that fills the coupon.
     */
    private String price;
    private String couponTitle;
    private String effectiveTime;
    /**
     * Boxed Integer with no default. Compare it with equals, or unbox it only after a null check.
     */
    private Integer receiveStatus;
    private String pricePrefix;
    private String desc;
    private String couponIdentify;

    public Long getCouponId() {
        return couponId;
    }

    public void setCouponId(Long couponId) {
        this.couponId = couponId;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getCouponTitle() {
        return couponTitle;
    }

    public void setCouponTitle(String couponTitle) {
        this.couponTitle = couponTitle;
    }

    public String getEffectiveTime() {
        return effectiveTime;
    }

    public void setEffectiveTime(String effectiveTime) {
        this.effectiveTime = effectiveTime;
    }

    public Integer getReceiveStatus() {
        return receiveStatus;
    }

    public void setReceiveStatus(Integer receiveStatus) {
        this.receiveStatus = receiveStatus;
    }

    public String getPricePrefix() {
        return pricePrefix;
    }

    public void setPricePrefix(String pricePrefix) {
        this.pricePrefix = pricePrefix;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getCouponIdentify() {
        return couponIdentify;
    }

    public void setCouponIdentify(String couponIdentify) {
        this.couponIdentify = couponIdentify;
    }
}
