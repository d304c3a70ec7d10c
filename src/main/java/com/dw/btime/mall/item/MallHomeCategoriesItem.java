/*
 * Builds a homepage category strip. Each non-null category DTO becomes a MallHomeCategoryItem, and
 * each child's avatar file item is also added to this item's fileItemList, so the row exposes all
 * child images in one list.
 */
package com.dw.btime.mall.item;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.dto.mall.MallHomepageCategoryDTO;

import java.util.ArrayList;
import java.util.List;

public class MallHomeCategoriesItem extends BaseItem {
    public List<MallHomeCategoryItem> mCategoryList;
    public String textColorStr;
    public boolean haveBg;
    public MallHomeCategoriesItem(int itemType, List<MallHomepageCategoryDTO> categories, boolean haveBg, String textColorStr) {
        super(itemType);
        // A null or empty category list leaves mCategoryList null rather than empty, and null
        // entries are skipped. fileItemList is created only when the first child with an avatar
        // appears.
        if (categories != null && !categories.isEmpty()) {
            mCategoryList = new ArrayList<>();
            for (int i = 0; i < categories.size(); i++) {
                if (categories.get(i) == null) {
                    continue;
                }
                MallHomeCategoryItem categoryItem = new MallHomeCategoryItem(itemType, categories.get(i));
                mCategoryList.add(categoryItem);
                if (categoryItem.avatarItem != null) {
                    if (fileItemList == null) {
                        fileItemList = new ArrayList<>();
                    }
                    fileItemList.add(categoryItem.avatarItem);
                }
            }
        }
        // haveBg and textColorStr are assigned even when no categories are given.
        this.haveBg = haveBg;
        this.textColorStr = textColorStr;
    }

}
