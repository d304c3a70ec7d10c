/*
 * Holds the pair of babies for one merge row, plus the view type it passes to the base item.
 */
package com.dw.btime.merge;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.config.item.BabyItem;

public class MergeItem extends BaseItem {
    public BabyItem mBabyItem1;
    public BabyItem mBabyItem2;

    public MergeItem(int viewType, BabyItem item1, BabyItem item2) {
        super(viewType);
        mBabyItem1 = item1;
        mBabyItem2 = item2;
    }
}
