/*
 * Result of receiving a gifted coupon offer, used as the MallBaseRes payload of
 * CouponGiftReceiveRes: a tip, a gift title, a list of coupons and a jump URL. The nested CouponVO
 * keeps each coupon's text fields as strings, so amounts and thresholds are stored as given and
 * are never parsed or computed here.
 */
package com.dw.btime.dto.mall;

import com.dw.btime.dto.base.BaseObject;

import java.util.List;

public class CouponGiftReceiveRst extends BaseObject {
    private MallHomepageCouponGiftTip tip;
    private String                    giftTitle;
    /**
     * The setter stores the list reference as given, so later changes to that list are seen
     * through getCoupons; it is null until set.
     */
    private List<CouponVO>            coupons;
    private String                    jumpUrl;

    public MallHomepageCouponGiftTip getTip() {
        return tip;
    }

    public void setTip(MallHomepageCouponGiftTip tip) {
        this.tip = tip;
    }

    public String getGiftTitle() {
        return giftTitle;
    }

    public void setGiftTitle(String giftTitle) {
        this.giftTitle = giftTitle;
    }

    public List<CouponVO> getCoupons() {
        return coupons;
    }

    public void setCoupons(List<CouponVO> coupons) {
        this.coupons = coupons;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }

    /**
     * Static nested, so it can be created without an outer instance; unlike the outer class it
     * extends no base type.
     */
    public static class CouponVO {
        private String title;
        private String amountPrefix;
        private String amount;
        private String threshold;
        private String desc;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getAmountPrefix() {
            return amountPrefix;
        }

        public void setAmountPrefix(String amountPrefix) {
            this.amountPrefix = amountPrefix;
        }

        public String getAmount() {
            return amount;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

        public String getThreshold() {
            return threshold;
        }

        public void setThreshold(String threshold) {
            this.threshold = threshold;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }
    }
}
