/*
 * Holds an order's status text, tips and current order id under a given item type.
 */
package com.dw.btime.mall.item;

import com.dw.btime.base_library.base.BaseItem;

public class MallOrderStatusItem extends BaseItem{
    public String mOrderStatusText;
    public String mOrderTips;
    public long mCurOid;
    /**
     * Defaults to -1 rather than 0.
     */
    public int mOrderStatue = -1;
    public MallOrderStatusItem(int itemType) {
        super(itemType);
    }
}
