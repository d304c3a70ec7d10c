/*
 * List item with a view type and a title string, stored exactly as passed, including null.
 */
package com.dw.btime.config;

import com.dw.btime.base_library.base.BaseItem;

public class TitleItem extends BaseItem{

    public String title;

    public TitleItem(int type, String title) {
        super(type);
        this.title = title;
    }

}
