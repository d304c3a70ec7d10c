/*
 * Adapter for the baby-selection list. It inflates one row layout for every view type and binds
 * each row with its item, its position and the list size, so that the holder can tell when it is
 * drawing the last row.
 */
package com.dw.btime.tv.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dw.btime.R;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.tv.holder.TvSelectBabyHolder;

public class TvBabySelectAdapter extends BaseRecyclerAdapter {

    public static final int TYPE_BABY = 1001;

    public TvBabySelectAdapter(RecyclerView recyclerView) {
        super(recyclerView);
    }

    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is not read here, so every row, TYPE_BABY or not, uses this one layout and
        // holder.
        View view = LayoutInflater.from(context).inflate(R.layout.item_tv_select_baby, parent, false);
        return new TvSelectBabyHolder(view);
    }

    @Override
    public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        if (holder instanceof TvSelectBabyHolder) {
            ((TvSelectBabyHolder) holder).setInfo(items.get(position), position, items.size());
        }
    }
}
