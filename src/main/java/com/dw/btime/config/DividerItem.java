/*
 * A list item of a given view type whose divider is visible by default.
 */
package com.dw.btime.config;

import com.dw.btime.base_library.base.BaseItem;

public class DividerItem extends BaseItem{
    public boolean visible = true;
    public DividerItem(int type) {
        super(type);
    }
}
