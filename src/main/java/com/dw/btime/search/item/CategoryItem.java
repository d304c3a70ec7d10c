/*
 * List item holding one string, recentData, plus the view type handed to BaseItem.
 */
package com.dw.btime.search.item;

import com.dw.btime.base_library.base.BaseItem;

public class CategoryItem extends BaseItem {
    public String recentData;

    public CategoryItem(int itemViewType,String recentData) {
        super(itemViewType);
        this.recentData = recentData;
    }
}
