/*
 * Model for a divider row. height and color_2 stay null unless passed in, so a holder can keep its
 * layout's own values.
 */
package com.dw.btime.base_library.adapter;

import com.dw.btime.base_library.base.BaseItem;

public class DivItem extends BaseItem {
    public Integer height;
    public Integer color_2;
    public int position;

    public DivItem(int itemType) {
        super(itemType);
    }

    public DivItem(int itemType, Integer height, Integer color_2) {
        super(itemType);
        this.height = height;
        this.color_2 = color_2;
    }
}
