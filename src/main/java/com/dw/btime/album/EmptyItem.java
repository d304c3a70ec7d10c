/*
 * A list row with a height field, built from a BaseItem type code.
 */
package com.dw.btime.album;

import com.dw.btime.base_library.base.BaseItem;

public class EmptyItem extends BaseItem {
    public int height;
    public EmptyItem(int type) {
        super(type);
    }
}
