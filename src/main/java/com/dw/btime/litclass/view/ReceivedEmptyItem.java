/*
 * List item marking an empty section, carrying a subType beside its item type.
 */
package com.dw.btime.litclass.view;

import com.dw.btime.base_library.base.BaseItem;

public class ReceivedEmptyItem extends BaseItem {
    public int subType;

    public ReceivedEmptyItem(int type, int subType){
        super(type);
        this.subType = subType;
    }
}
