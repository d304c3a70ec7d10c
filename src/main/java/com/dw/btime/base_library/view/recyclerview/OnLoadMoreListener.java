/*
 * The adapter calls onUpMore for upward more-holders and onBTMore for all other more-holders.
 */
package com.dw.btime.base_library.view.recyclerview;

public interface OnLoadMoreListener {
    void onBTMore();
    void onUpMore();
}
