/*
 * List item for a section header, carrying a subType beside its item type.
 */
package com.dw.btime.litclass.view;

import com.dw.btime.base_library.base.BaseItem;

public class ReceivedHeadItem extends BaseItem {
    public int subType;

    public ReceivedHeadItem(int type, int subType){
        super(type);
        this.subType = subType;
    }
}
