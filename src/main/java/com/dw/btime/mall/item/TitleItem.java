/*
 * Holds a title string; isFirst starts false and is not set by the constructor.
 */
package com.dw.btime.mall.item;

import com.dw.btime.base_library.base.BaseItem;

public class TitleItem extends BaseItem {
    public String title;
    public boolean isFirst;

    public TitleItem(int itemType, String title) {
        super(itemType);
        this.title = title;
    }
}
