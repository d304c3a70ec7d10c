/*
 * Holds a list item's view type and a heading text that update can replace later.
 */
package com.dw.btime.im.view;

import com.dw.btime.base_library.base.BaseItem;

public class IMContactTitleItem extends BaseItem {
    public String title;

    public IMContactTitleItem(int type, String title) {
        super(type);
        this.title = title;
    }

    public void update(String title) {
        this.title = title;
    }
}
