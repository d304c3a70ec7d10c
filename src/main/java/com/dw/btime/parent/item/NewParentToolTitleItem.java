/*
 * Holds one title string for a list row, stored as given, with null allowed.
 */
package com.dw.btime.parent.item;

import com.dw.btime.base_library.base.BaseItem;

public class NewParentToolTitleItem extends BaseItem {
    public String title;

    public NewParentToolTitleItem(int type, String title) {
        super(type);
        this.title = title;
    }
}
