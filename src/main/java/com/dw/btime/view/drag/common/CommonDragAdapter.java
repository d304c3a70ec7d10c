/*
 * Base adapter that decides drag eligibility by view type: subclasses supply the types that may
 * not be dragged, and the canDrag overloads check a holder, an item or a raw type against that
 * list.
 */
package com.dw.btime.view.drag.common;

import androidx.recyclerview.widget.RecyclerView;

import com.dw.btime.base_library.base.BaseItem;

import java.util.ArrayList;
import java.util.List;

public abstract class CommonDragAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {
    private List<BaseItem> items;
    private ArrayList<Integer> canNotDragTypes;
    private OnItemClickListener itemClickListener;
    private boolean dragging;

    public interface OnItemClickListener {
        void onItemClickListener(int position);
    }

    public CommonDragAdapter() {
        // The hook runs once, from this constructor before subclass fields are initialised, so it
        // cannot rely on them and later changes to its result are not seen.
        canNotDragTypes = setCanNotDragTypeList();
    }

    protected abstract ArrayList<Integer> setCanNotDragTypeList();

    public void setItems(List<BaseItem> items) {
        this.items = items;
    }

    public void setDraging(boolean dragging) {
        this.dragging = dragging;
    }

    public boolean canDrag(RecyclerView.ViewHolder holder) {
        if (holder == null) {
            return false;
        }
        // A null or empty list makes every type draggable; a list holding IType.TYPE_ADD refuses
        // add cells.
        if (canNotDragTypes == null || canNotDragTypes.isEmpty()) {
            return true;
        }
        return !canNotDragTypes.contains(holder.getItemViewType());
    }

    public boolean canDrag(BaseItem item) {
        if (item == null) {
            return false;
        }

        if (canNotDragTypes == null || canNotDragTypes.isEmpty()) {
            return true;
        }
        return !canNotDragTypes.contains(item.itemType);
    }

    public boolean canDrag(int type) {
        if (canNotDragTypes == null || canNotDragTypes.isEmpty()) {
            return true;
        }
        return !canNotDragTypes.contains(type);
    }

    public void setItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }
}
