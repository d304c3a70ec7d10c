/*
 * Connects ItemTouchHelper to an OnDragListener for long-press reordering in any direction: the
 * listener vetoes single holders, receives each swap as two adapter positions, and is told when a
 * drag starts and ends. Swiping is off, and drag stays off until setEnable(true).
 */
package com.dw.btime.view.drag;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 单一拖动,用于RecycleView的拖动
 */
public class DragItemTouchCallback extends ItemTouchHelper.Callback {
    private OnDragListener dragListener;
    /**
     * Read by isLongPressDragEnabled each time, so toggling it takes effect on the next long
     * press.
     */
    private boolean enabled = false;

    public DragItemTouchCallback(OnDragListener dragListener) {
        this.dragListener = dragListener;
    }

    public void setEnable(boolean enable) {
        enabled = enable;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return enabled;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        if (dragListener != null) {
            // Zero movement flags mean ItemTouchHelper never lets this holder be picked up.
            if (dragListener.canNotDrag(viewHolder)) {
                return 0;
            }
        }
        //上下左右方向的拖动
        final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN |
                ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        final int swipeFlags = 0;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView,
                          RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        //交换位置
        if (dragListener != null) {
            // Data is not moved here; returning true tells ItemTouchHelper the swap happened, so
            // later moves are measured from the target position.
            dragListener.onDrag(source.getAdapterPosition(), target.getAdapterPosition());
        }
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

    }

    @Override
    public long getAnimationDuration(RecyclerView recyclerView, int animationType, float animateDx, float animateDy) {

        // A zero duration drops the released item into place with no settle animation.
        return 0;
    }

    //  处理拖动变化的时候的UI
    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        // The check skips the idle state ItemTouchHelper reports, with a null holder, when a drag
        // ends; clearView covers that case.
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
            //  开始拖动时通知监听者
            if (dragListener != null) {
                dragListener.onSelected(viewHolder);
            }
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        //  拖动结束时通知监听者
        if (dragListener != null) {
            dragListener.onUnSelected(viewHolder);
        }
    }
}
