/*
 * Callback fired when a tool sub-item is clicked, receiving that item.
 */
package com.dw.btime.parent.interfaces;

import com.dw.btime.parent.item.NewParentToolSubItem;

public interface OnToolItemClickListener {
    void onToolItemClick(NewParentToolSubItem itemObj);
}
