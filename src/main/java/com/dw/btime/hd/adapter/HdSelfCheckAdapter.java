/*
 * Shows device self-check results: every row, whatever its view type, is an HdSelfCheckViewHolder
 * bound from the HdSelfCheckItem at its position.
 */
package com.dw.btime.hd.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dw.btime.base_library.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.hd.adapter.holder.HdSelfCheckViewHolder;
import com.dw.btime.hd.item.HdSelfCheckItem;

public class HdSelfCheckAdapter extends BaseRecyclerAdapter {
    public HdSelfCheckAdapter(RecyclerView mRecyclerView) {
        super(mRecyclerView);
    }

    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type is ignored, so the list must hold only self-check items.
        View view = LayoutInflater.from(parent.getContext()).inflate(HdSelfCheckViewHolder.getLayoutId(), parent, false);
        return new HdSelfCheckViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
        // The base bind runs first; the cast that follows fails if the item at this position is
        // not an HdSelfCheckItem.
        super.onBindViewHolder(holder, position);
        ((HdSelfCheckViewHolder)holder).setInfo((HdSelfCheckItem) getItem(position));
    }
}
