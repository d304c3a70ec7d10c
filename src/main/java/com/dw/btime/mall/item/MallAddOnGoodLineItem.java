/*
 * Row item pairing up to two add-on goods side by side; the caller fills the left and right slots.
 */
package com.dw.btime.mall.item;

import com.dw.btime.base_library.base.BaseItem;

public class MallAddOnGoodLineItem extends BaseItem {
    public MallAddOnGoodItem leftGoodItem;
    public MallAddOnGoodItem rightGoodItem;
    public MallAddOnGoodLineItem(int itemType) {
        super(itemType);
    }
}
