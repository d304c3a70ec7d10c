/*
 * Holds the row of recommended audio navigation entries and prepares one FileItem per non-empty
 * icon, indexed by the entry's position.
 */
package com.dw.btime.treasury.item;

import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.dto.audio.AudioRecommendItem;

import java.util.ArrayList;
import java.util.List;

public class TreasuryNavItem extends BaseItem {
    public List<AudioRecommendItem> items;

    public TreasuryNavItem(int itemType, List<AudioRecommendItem> items) {
        super(itemType);
        // The caller's list is kept as given, not copied.
        this.items = items;

        if (this.items != null) {
            String url;
            for (int i = 0; i < this.items.size(); i++) {
                // Elements are read without a null check, so each entry must be non-null.
                url = this.items.get(i).getIcon();
                if (!TextUtils.isEmpty(url)) {
                    // The index is the position in items, so skipped icons leave gaps: icons at
                    // positions 0 and 2 get indexes 0 and 2.
                    FileItem fileItem = new FileItem(this.itemType, i, key);
                    fileItem.setData(url);
                    if (fileItemList == null) {
                        fileItemList = new ArrayList<>();
                    }
                    fileItemList.add(fileItem);
                }
            }
        }
    }
}
