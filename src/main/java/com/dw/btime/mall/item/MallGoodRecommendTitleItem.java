/*
 * Holds the heading text for a recommended-goods title row.
 */
package com.dw.btime.mall.item;

import com.dw.btime.base_library.base.BaseItem;

public class MallGoodRecommendTitleItem extends BaseItem {
    public String title;
    public MallGoodRecommendTitleItem(int itemType, String title) {
        super(itemType);
        this.title = title;
    }
}
