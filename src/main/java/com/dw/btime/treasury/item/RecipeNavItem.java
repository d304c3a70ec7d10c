/*
 * Wraps the recommendation entries of a navigation row, turning each non-empty icon into a
 * FileItem, and builds per-entry tracking data for analytics.
 */
package com.dw.btime.treasury.item;

import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.dto.recipe.LibRecommendItem;

import java.util.ArrayList;
import java.util.List;

public class RecipeNavItem extends BaseItem {
    public List<LibRecommendItem> items;

    public RecipeNavItem(int itemType, List<LibRecommendItem> items) {
        super(itemType);
        this.items = items;

        if(items != null) {
            for(int i = 0; i < items.size(); i++) {
                LibRecommendItem item = items.get(i);
                String icon = item.getIcon();
                if(!TextUtils.isEmpty(icon)) {
                    // The index is the entry's position i in items, so entries without icons leave
                    // gaps: icons at positions 0 and 2 give FileItem indexes 0 and 2.
                    FileItem fileItem = new FileItem(itemType, i , key);
                    fileItem.setData(icon);
                    if(fileItemList == null) {
                        fileItemList = new ArrayList<>();
                    }
                    fileItemList.add(fileItem);
                }
            }
        }
    }

    /**
     * Returns null for a null or empty list. Otherwise it returns one LogCompose per non-null
     * entry, built from that entry's tracking info with a null second argument. Null entries are
     * skipped, so the result can be shorter than items.
     */
    public List<AliAnalytics.LogCompose> getSubLogtrackInfos() {
        if (items == null || items.isEmpty()) {
            return null;
        }
        List<AliAnalytics.LogCompose> composes = new ArrayList<>();
        for (LibRecommendItem item : items) {
            if (item != null) {
                composes.add(new AliAnalytics.LogCompose(item.getLogTrackInfo(), null));
            }
        }
        return composes;
    }
}
