/*
 * Grid item that carries one smiley drawable resource id under a given item type.
 */
package com.dw.btime.config.view;

import com.dw.btime.base_library.base.BaseItem;

public class SmileyItem extends BaseItem {

    public int resId;

    public SmileyItem(int itemType, int resId) {
        super(itemType);
        this.resId = resId;
    }
}
