/*
 * Holds the category list for a navigation row; the list reference is stored directly, so later
 * changes to that list show here.
 */
package com.dw.btime.mall.item;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.dto.mall.HomepageCategory;

import java.util.List;

public class NavigationItem extends BaseItem {
	public List<HomepageCategory> categoryList;

    public NavigationItem(int itemType, List<HomepageCategory> categoryList) {
        super(itemType);
        this.categoryList = categoryList;
    }
}
