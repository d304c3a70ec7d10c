/*
 * Wraps one order tip object under the item type given to the base constructor.
 */
package com.dw.btime.mall.item;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.dto.mall.MallOrderTip;

public class MallOrderTipItem extends BaseItem {
    public MallOrderTip mMallOrderTip;

    public MallOrderTipItem(int itemType) {
        super(itemType);
    }
}
