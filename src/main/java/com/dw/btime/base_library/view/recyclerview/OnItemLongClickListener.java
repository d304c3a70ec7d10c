/*
 * Callback that receives the long-pressed holder and its adapter position when the press happens.
 */
package com.dw.btime.base_library.view.recyclerview;

public interface OnItemLongClickListener {
    void onItemLongClick(BaseRecyclerHolder holder, int pos);
}
