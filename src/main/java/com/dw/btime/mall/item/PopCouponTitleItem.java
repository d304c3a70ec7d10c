/*
 * Title row holding an integer string id instead of text, under a given item type.
 */
package com.dw.btime.mall.item;

import com.dw.btime.base_library.base.BaseItem;

public class PopCouponTitleItem extends BaseItem {
    public int strId;
    public PopCouponTitleItem(int itemType, int strId) {
        super(itemType);
        this.strId = strId;
    }
}
