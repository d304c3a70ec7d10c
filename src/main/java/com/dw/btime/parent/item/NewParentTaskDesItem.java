/*
 * List item that carries only the improveCase string given to its constructor, alongside the item
 * type.
 */
package com.dw.btime.parent.item;

import com.dw.btime.base_library.base.BaseItem;

public class NewParentTaskDesItem extends BaseItem {

    public String improveCase;
    public NewParentTaskDesItem(int itemType, String improveCase) {
        super(itemType);
        this.improveCase = improveCase;
    }
}
