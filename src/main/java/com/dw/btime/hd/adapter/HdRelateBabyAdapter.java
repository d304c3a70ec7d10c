/*
 * Lists babies the user can relate to a device. View types 1 and 2 are tip rows with their own
 * holders, type 3 is a baby row, and other types are created by the base adapter. A full bind
 * fills only baby rows, passing each row's BabyItem, whether it is the last row, and the mode
 * given to the constructor. A bind that carries a payload updates only the row's selected state.
 */
package com.dw.btime.hd.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dw.btime.base_library.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.config.item.BabyItem;
import com.dw.btime.hd.adapter.holder.HdBabyViewHolder;
import com.dw.btime.hd.adapter.holder.RelateBabyBindTipViewHolder;
import com.dw.btime.hd.adapter.holder.RelateBabyTipViewHolder;

import java.util.List;

public class HdRelateBabyAdapter extends BaseRecyclerAdapter {


    /**
     * Set once in the constructor and passed unchanged to every baby row's setInfo.
     */
    private int relateMode;

    public HdRelateBabyAdapter(RecyclerListView mRecyclerView, int relateMode) {
        super(mRecyclerView);
        this.relateMode = relateMode;
    }

    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;
        switch (viewType) {
            case 1:
                view = inflater.inflate(RelateBabyTipViewHolder.getLayoutId(), parent, false);
                return new RelateBabyTipViewHolder(view);
            case 2:
                view = inflater.inflate(RelateBabyBindTipViewHolder.getLayoutId(), parent, false);
                return new RelateBabyBindTipViewHolder(view);
            case 3:
                view = inflater.inflate(HdBabyViewHolder.getLayoutId(), parent, false);
                return new HdBabyViewHolder(view);
            default:
                return super.onCreateViewHolder(parent, viewType);
        }
    }

    @Override
    public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        int type = getItemViewType(position);
        // Tip rows get no data here. The last-row flag comes from the position: with 5 items, only
        // position 4 is last.
        if (type == 3) {
            BabyItem babyItem = (BabyItem) getItem(position);
            ((HdBabyViewHolder) holder).setInfo(babyItem, position == getItemCount() - 1, relateMode);
        }
    }

    @Override
    public void onBindViewHolder(BaseRecyclerHolder holder, int position, List<Object> payloads) {
        // Any non-empty payload list takes the light path, whatever it contains, and only the
        // selected mark is refreshed from BabyItem.isSelected. Other types, and calls with an
        // empty payload list, go to the base implementation.
        if (getItemViewType(position) == 3 && payloads.size() > 0) {
            BabyItem babyItem = (BabyItem) getItem(position);
            ((HdBabyViewHolder) holder).setSelectBaby(babyItem.isSelected);
        } else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }
}
