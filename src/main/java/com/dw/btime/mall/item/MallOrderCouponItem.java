/*
 * Carries the coupon row of an order: title, description and whether several coupons may be
 * combined. The chosen coupon and the usable coupon list are left null by the constructor.
 */
package com.dw.btime.mall.item;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.dto.mall.MallCouponData;
import com.dw.btime.dto.mall.MallCouponItem;

import java.util.List;

public class MallOrderCouponItem extends BaseItem {
    public String title;
    public String desc;
    public MallCouponData useCoupon;// 选中的优惠券
    public List<MallCouponItem> mCanUserCouponItems;
    public boolean allowMultiCoupon;// 是否允许多券合并

    public MallOrderCouponItem(int channelId, String title, String desc, boolean allowMultiCoupon) {
        super(channelId);
        this.title = title;
        this.desc = desc;
        this.allowMultiCoupon = allowMultiCoupon;
    }
}
