/*
 * Marks an empty goods-card row. A flag tells whether the empty state belongs to the recommended
 * goods.
 */
package com.dw.btime.mall.item;

import com.dw.btime.base_library.base.BaseItem;

public class MallGoodCardEmptyItem extends BaseItem {
    public boolean isRecommendGoodEmpty;
    public MallGoodCardEmptyItem(int itemType, boolean isRecommendGoodEmpty) {
        super(itemType);
        this.isRecommendGoodEmpty = isRecommendGoodEmpty;
    }
}
