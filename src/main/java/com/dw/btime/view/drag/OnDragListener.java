/*
 * Callbacks DragItemTouchCallback uses to veto, report and bracket a drag.
 */
package com.dw.btime.view.drag;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 拖动的回调
 */
public interface OnDragListener {
    //元素改变了位置的回调
    void onDrag(int fromPos, int toPos);
    //回调,告知当前选中的holder
    void onSelected(RecyclerView.ViewHolder viewHolder);

    /**
     * Called from clearView once the dragged item is released, pairing with onSelected.
     */
    void onUnSelected(RecyclerView.ViewHolder viewHolder);

    //判断这个holder是否可以拖动
    boolean canNotDrag(RecyclerView.ViewHolder holder);
}
