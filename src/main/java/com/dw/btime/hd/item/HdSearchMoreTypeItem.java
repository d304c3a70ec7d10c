/*
 * Row item carrying one integer moreType next to the base item type; it is fixed at construction
 * and can be changed by the setter.
 */
package com.dw.btime.hd.item;

import com.dw.btime.base_library.base.BaseItem;

public class HdSearchMoreTypeItem extends BaseItem {
    private int moreType;

    public HdSearchMoreTypeItem(int type, int moreType) {
        super(type);
        this.moreType = moreType;
    }

    public int getMoreType() {
        return moreType;
    }

    public void setMoreType(int moreType) {
        this.moreType = moreType;
    }
}
