/*
 * List item that carries an item type plus two flags, top and bottom.
 */
package com.dw.btime.view;

import com.dw.btime.base_library.base.BaseItem;

public class Custom20PxItem extends BaseItem {
    public boolean top;
    public boolean bottom;
    public Custom20PxItem(int type, boolean top, boolean bottom) {
        super(type);
        this.top = top;
        this.bottom = bottom;
    }
}
