/*
 * ItemTouchHelper callback that lets items be dragged left or right but never swiped. It hands
 * each stage of a drag to an OnDragListener: canNotDrag filters holders before a drag starts,
 * onSelected marks the start, onDrag reports each move, and onUnSelected the release. View type 1
 * is excluded both from dragging and from being swapped with. Long-press dragging starts only
 * after setEnable(true).
 */
package com.dranoria.bbstory.drag;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class DragItemTouchCallback extends ItemTouchHelper.Callback {

    private OnDragListener dragListener;
    /**
     * Off by default, so isLongPressDragEnabled reports false until setEnable(true).
     */
    private boolean enabled = false;

    public DragItemTouchCallback(OnDragListener dragListener) {
        this.dragListener = dragListener;
    }

    public void setEnable(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return enabled;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // 不拖拽的item
        if (dragListener != null && dragListener.canNotDrag(viewHolder)) {
            // Zero flags for both drag and swipe mean this holder cannot be picked up at all.
            return makeMovementFlags(0, 0);
        }
        // 指定可以拖拽的方向
        int dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public void onMoved(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, int fromPos, RecyclerView.ViewHolder target, int toPos, int x, int y) {
        super.onMoved(recyclerView, viewHolder, fromPos, target, toPos, x, y);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // The listener hears every move, even onto a type 1 target; returning false for that
        // target means the helper does not treat it as a completed move, so onMoved is skipped.
        if (dragListener != null) {
            dragListener.onDrag(source.getAdapterPosition(), target.getAdapterPosition());
        }
        // 类型 1 为尾布局，不参与交换
        return target.getItemViewType() != 1;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        // Only the start of a drag is reported here; the release reaches the listener through
        // clearView.
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
            if (dragListener != null) {
                dragListener.onSelected(viewHolder);
            }
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Runs when the helper lets go of the holder after a drop or cancel, so the listener
        // learns the drag has ended.
        super.clearView(recyclerView, viewHolder);

        if (dragListener != null) {
            dragListener.onUnSelected(viewHolder);
        }
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public long getAnimationDuration(RecyclerView recyclerView, int animationType, float animateDx, float animateDy) {
        // Drag-release animations take 20 ms. Other types use the animator's remove duration, or
        // 250 ms when the list has no item animator.
        final RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        if (itemAnimator == null) {
            return animationType == ItemTouchHelper.ANIMATION_TYPE_DRAG ? 20L : 250L;
        } else {
            return animationType == ItemTouchHelper.ANIMATION_TYPE_DRAG ? 20L : itemAnimator.getRemoveDuration();
        }
    }
}
