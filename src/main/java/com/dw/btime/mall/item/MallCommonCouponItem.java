/*
 * List item copying a received coupon's display strings (title, amount prefix, amount, threshold
 * and description) from a CouponVO; a null couponVO leaves all five null.
 */
package com.dw.btime.mall.item;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.dto.mall.CouponGiftReceiveRst;

public class MallCommonCouponItem extends BaseItem {
    public String          title;
    public String          amountPrefix;
    public String          amount;
    public String          threshold;
    public String          desc;

    public MallCommonCouponItem(int itemType, CouponGiftReceiveRst.CouponVO couponVO) {
        super(itemType);
        if (couponVO != null) {
            this.title = couponVO.getTitle();
            this.amountPrefix = couponVO.getAmountPrefix();
            this.amount = couponVO.getAmount();
            this.threshold = couponVO.getThreshold();
            this.desc = couponVO.getDesc();
        }
    }
}
