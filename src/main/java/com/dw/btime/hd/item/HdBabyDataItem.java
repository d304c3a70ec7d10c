/*
 * Pairs a baby, wrapped as a BabyItem of the same item type, with a count; when babyData is null
 * both stay unset, mBabyItem null and mCount 0, even if a count was passed.
 */
package com.dw.btime.hd.item;

import com.dw.baby.dto.BabyData;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.config.item.BabyItem;

public class HdBabyDataItem extends BaseItem {

    public BabyItem mBabyItem;
    public int mCount;

    public HdBabyDataItem(int itemType, BabyData babyData, int count) {
        super(itemType);
        if(babyData != null) {
            mBabyItem = new BabyItem(babyData, itemType);
            mCount = count;
        }
    }
}
