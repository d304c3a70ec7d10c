/*
 * Row summarising invalid goods. It carries only their count, which is set after construction.
 */
package com.dw.btime.mall.item;

import com.dw.btime.base_library.base.BaseItem;

public class MallGoodsInvalidItem extends BaseItem {
    public int count;

    public MallGoodsInvalidItem(int itemType) {
        super(itemType);
    }
}
