/*
 * Callback fired on a long press of a list item, receiving that BaseItem.
 */
package com.dw.btime.parent.interfaces;

import com.dw.btime.base_library.base.BaseItem;

public interface OnNewParentLongClickListener {
    void onLongClick(BaseItem item);
}
