/*
 * Carries a section title and its titleType for a header row; the constructor only stores the two
 * values.
 */
package com.dw.btime.treasury.item;

import com.dw.btime.base_library.base.BaseItem;

public class TreasuryCommunityTitleItem extends BaseItem {
    public String title;
    public int titleType;

    public TreasuryCommunityTitleItem(int itemType, String title, int titleType) {
        super(itemType);
        this.title = title;
        this.titleType = titleType;
    }

}
