/*
 * Subclass of BaseItem that adds nothing of its own; it only forwards the item type to the parent
 * constructor.
 */
package com.dw.btime.hd.item;

import com.dw.btime.base_library.base.BaseItem;

public class BaseLogItem extends BaseItem{

    public BaseLogItem(int itemType) {
        super(itemType);
    }
}
