/*
 * Shows repeat options mixed with divider lines: type 0 rows show an HdRepeatItem, type 1 rows
 * show an HdDividerItem, and any other type gets an empty placeholder view. A plain bind fills in
 * all of a row's info. A bind that carries a non-empty payload list only calls notifyFlag on
 * repeat rows, so a caller can refresh a row's flag with a payload notify instead of rebinding it
 * fully.
 */
package com.dw.btime.hd.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dw.btime.base_library.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.hd.adapter.holder.HdAlarmRepeatViewHolder;
import com.dw.btime.hd.adapter.holder.HdDividerViewHolder;
import com.dw.btime.hd.item.HdDividerItem;
import com.dw.btime.hd.item.HdRepeatItem;

import java.util.List;

public class HdAlarmRepeatAdapter extends BaseRecyclerAdapter {

    public HdAlarmRepeatAdapter(RecyclerView recyclerView) {
        super(recyclerView);
    }

    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == 0) {
            View view = inflater.inflate(HdAlarmRepeatViewHolder.getLayoutId(), parent, false);
            return new HdAlarmRepeatViewHolder(view);
        } else if (viewType == 1) {
            View view = inflater.inflate(HdDividerViewHolder.getLayoutId(), parent, false);
            return new HdDividerViewHolder(view);
        }
        // Unknown view types get a bare View, so creating a holder never fails; onBindViewHolder
        // binds nothing to it.
        return new BaseRecyclerHolder(new View(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        if (getItemViewType(position) == 0) {
            HdAlarmRepeatViewHolder vh = (HdAlarmRepeatViewHolder) holder;
            // Items at type 0 positions must be HdRepeatItem and items at type 1 positions
            // HdDividerItem, or these casts throw.
            vh.setInfo((HdRepeatItem) getItem(position));
        } else if (getItemViewType(position) == 1) {
            HdDividerViewHolder vh = (HdDividerViewHolder) holder;
            vh.setInfo((HdDividerItem) getItem(position));
        }
    }

    @Override
    public void onBindViewHolder(BaseRecyclerHolder holder, int position, List<Object> payloads) {
        // The payload contents are never read; any non-empty list takes the partial path, and
        // divider rows get no update on that path.
        if (payloads != null && payloads.size() > 0) {
            if (holder instanceof HdAlarmRepeatViewHolder) {
                HdAlarmRepeatViewHolder vh = (HdAlarmRepeatViewHolder) holder;
                vh.notifyFlag((HdRepeatItem) getItem(position));
            }
        } else {
            // A null or empty payload list is handed to the base three-argument bind instead of
            // being treated as a partial update.
            super.onBindViewHolder(holder, position, payloads);
        }
    }
}
