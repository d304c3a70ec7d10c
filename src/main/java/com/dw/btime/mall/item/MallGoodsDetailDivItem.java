/*
 * Divider row for goods-detail lists, tagged with the module it belongs to.
 */
package com.dw.btime.mall.item;

import com.dw.btime.base_library.adapter.DivItem;

public class MallGoodsDetailDivItem extends DivItem {
    public int belongModule;
    public MallGoodsDetailDivItem(int itemType) {
        super(itemType);
    }
}
