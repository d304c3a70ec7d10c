/*
 * Placeholder row for goods-detail content. Its status takes LOADING, EMPTY or ERROR, and it also
 * carries a content id.
 */
package com.dw.btime.mall.item;

import com.dw.btime.base_library.base.BaseItem;

public class MallGoodsDetailEmptyItem extends BaseItem {
    public static final int LOADING = 1;
    public static final int EMPTY = 2;
    public static final int ERROR = 3;

    public int status;//1：加载中，2：空 3：错误
    public int contentId;

    public MallGoodsDetailEmptyItem(int itemType) {
        super(itemType);
    }
}
