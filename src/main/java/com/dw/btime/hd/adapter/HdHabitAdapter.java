/*
 * Shows habit rows plus a header. Type S_ITEM_HABIT gets an HdHabitHolder filled from an
 * HdHabitItem. S_ITEM_HABIT_HEADER inflates a static header layout into a plain BaseRecyclerHolder
 * that is never filled with data.
 */
package com.dw.btime.hd.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.hd.R;
import com.dw.btime.hd.adapter.holder.HdHabitHolder;
import com.dw.btime.hd.item.HdHabitItem;

public class HdHabitAdapter extends BaseRecyclerAdapter {

    /**
     * The item list must return these view type values for habit rows and for the header.
     */
    public static final int S_ITEM_HABIT = 0;
    public static final int S_ITEM_HABIT_HEADER = 1;

    public HdHabitAdapter(RecyclerView recyclerView) {
        super(recyclerView);
    }

    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View mHabitView;
        switch (viewType) {
            case S_ITEM_HABIT:
                mHabitView = inflater.inflate(R.layout.item_hd_habit, viewGroup, false);
                return new HdHabitHolder(mHabitView);
            case S_ITEM_HABIT_HEADER:
                mHabitView = inflater.inflate(R.layout.item_hd_habit_header, viewGroup, false);
                // The header needs no data, so a base holder is enough.
                return new BaseRecyclerHolder(mHabitView);
            default:
                return super.onCreateViewHolder(viewGroup, viewType);
        }
    }

    @Override
    public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
        // Base binding runs first; a null item then stops any further binding.
        super.onBindViewHolder(holder, position);
        BaseItem baseItem = items.get(position);
        if (baseItem == null) return;
        // Switches on the holder's own view type. Only habit rows get data; header rows keep their
        // inflated content.
        switch (holder.getItemViewType()) {
            case S_ITEM_HABIT:
                HdHabitHolder hdHabitHolder = (HdHabitHolder) holder;
                hdHabitHolder.setInfo((HdHabitItem) baseItem);
                break;
        }
    }

}
