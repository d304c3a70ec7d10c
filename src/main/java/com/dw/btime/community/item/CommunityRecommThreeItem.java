/*
 * Groups three recommended users into one row, in fixed slots item1 to item3. Both list getters
 * always return exactly three entries in slot order, with null wherever a slot or its avatar is
 * empty, so callers can index by position.
 */
package com.dw.btime.community.item;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;

import java.util.ArrayList;
import java.util.List;

public class CommunityRecommThreeItem extends BaseItem {
    public CommunityUserItem item1;
    public CommunityUserItem item2;
    public CommunityUserItem item3;
    /**
     * Not set in this class; whoever fills the slots assigns it.
     */
    public int threeId;

    public CommunityRecommThreeItem(int type) {
        super(type);
    }

    @Override
    public List<FileItem> getAllFileList() {
        List<FileItem> fileItems = new ArrayList<>();
        // A null is added instead of skipping the slot, so position 2 always belongs to item3.
        fileItems.add(item1 == null ? null : item1.avatarItem);
        fileItems.add(item2 == null ? null : item2.avatarItem);
        fileItems.add(item3 == null ? null : item3.avatarItem);
        return fileItems;
    }

    public List<CommunityUserItem> getUserItemList() {
        List<CommunityUserItem> items = new ArrayList<>();
        items.add(item1);
        items.add(item2);
        items.add(item3);
        return items;
    }
}
