/*
 * Shows a list of alarms in a RecyclerView, with view type 1 as an alarm row bound to an
 * HdAisAlarmItem and view type 2 as a fixed prompt row inflated from hd_alarm_prompt. Any other
 * type is left to the base adapter. The two listeners set on the adapter are stored here and
 * passed to each alarm holder when it is bound, so rows bound before a setter call keep the old
 * listener until they are bound again.
 */
package com.dw.btime.hd.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dw.btime.base_library.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.hd.R;
import com.dw.btime.hd.adapter.holder.HdAlarmViewHolder;
import com.dw.btime.hd.item.ai.HdAisAlarmItem;

public class HdAlarmAdapter extends BaseRecyclerAdapter {
    private HdAlarmViewHolder.OnItemLongClickListener longClickListener;
    private HdAlarmViewHolder.OnAlarmItemListener alarmItemListener;

    public HdAlarmAdapter(RecyclerView recyclerView) {
        super(recyclerView);
    }

    public void setLongClickListener(HdAlarmViewHolder.OnItemLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    public void setAlarmItemListener(HdAlarmViewHolder.OnAlarmItemListener alarmItemListener) {
        this.alarmItemListener = alarmItemListener;
    }

    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Type 1 rows use the holder's own layout id; the bind step casts the item at such
        // positions to HdAisAlarmItem, so the item list must keep that pairing.
        if (viewType == 1) {
            View view = inflater.inflate(HdAlarmViewHolder.getLayoutId(), parent, false);
            return new HdAlarmViewHolder(view);
        } else if (viewType == 2) {
            View view = inflater.inflate(R.layout.hd_alarm_prompt, parent, false);
            // The prompt row carries no item data, so a plain BaseRecyclerHolder is enough and
            // onBindViewHolder adds nothing for type 2.
            return new BaseRecyclerHolder(view);
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
        // The base bind runs before the type-specific work, so anything it sets up on the holder
        // is already in place.
        super.onBindViewHolder(holder, position);
        if (getItemViewType(position) == 1) {
            HdAlarmViewHolder vh = (HdAlarmViewHolder) holder;
            vh.setInfo((HdAisAlarmItem) getItem(position));
            // Listeners are set again on every bind because holders are recycled between
            // positions; a listener that was never set reaches the holder as null.
            vh.setListener(alarmItemListener);
            vh.setLongClickListener(longClickListener);
        }
    }
}
