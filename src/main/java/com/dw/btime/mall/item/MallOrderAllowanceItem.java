/*
 * Holds an order's allowance tip text and whether the allowance option is checked.
 */
package com.dw.btime.mall.item;

import com.dw.btime.base_library.base.BaseItem;

public class MallOrderAllowanceItem extends BaseItem {
    public boolean isChecked;
    public String allowanceTip;

    public MallOrderAllowanceItem(int channelId, String allowanceTip, boolean isChecked) {
        super(channelId);
        this.allowanceTip = allowanceTip;
        this.isChecked = isChecked;
    }
}
