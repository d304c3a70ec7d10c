/*
 * Callback that receives the clicked holder and its adapter position, which is -1 if the item was
 * removed.
 */
package com.dw.btime.base_library.view.recyclerview;

public interface OnItemClickListener {
    void onItemClick(BaseRecyclerHolder holder, int pos);
}
