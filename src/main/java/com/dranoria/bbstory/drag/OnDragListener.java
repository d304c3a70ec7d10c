/*
 * Calls made by DragItemTouchCallback during a drag: a filter before it starts, the start, each
 * move between adapter positions, and the release.
 */
package com.dranoria.bbstory.drag;

import androidx.recyclerview.widget.RecyclerView;

public interface OnDragListener {

    /**
     * 是否不可拖拽
     */
    boolean canNotDrag(RecyclerView.ViewHolder viewHolder);

    void onSelected(RecyclerView.ViewHolder viewHolder);

    void onDrag(int fromPos, int toPos);

    void onUnSelected(RecyclerView.ViewHolder viewHolder);
}
