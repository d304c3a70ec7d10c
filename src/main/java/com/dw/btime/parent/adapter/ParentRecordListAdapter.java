/*
 * Lists parenting calendar records in a RecyclerView with three row kinds: a summary, a record and
 * a divider. onCreateViewHolder inflates one layout per view type, and onBindViewHolder hands
 * summary and record items to their holders' setInfo; divider rows are inflated but get no
 * binding.
 */
package com.dw.btime.parent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.parent.R;
import com.dw.btime.parent.adapter.holder.ParentRecordCalendarRecordHolder;
import com.dw.btime.parent.adapter.holder.ParentRecordCalendarSummaryHolder;
import com.dw.btime.parent.item.ParentRecordCalendarRecordItem;
import com.dw.btime.parent.item.ParentRecordCalendarSummaryItem;

public class ParentRecordListAdapter extends BaseRecyclerAdapter{
    /**
     * Used only to inflate row layouts.
     */
    private Context context;

    /**
     * View type codes matched against getItemViewType; any other type gets a null holder from
     * onCreateViewHolder.
     */
    public static final int TYPE_SUMMARY = 0;
    public static final int TYPE_RECORD = 1;
    public static final int TYPE_DIV = 2;

    public ParentRecordListAdapter(RecyclerView recyclerView, Context context) {
        super(recyclerView);
        this.context = context;
    }

    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Divider rows use a plain holder, since they carry no data.
        if(viewType == TYPE_DIV){
            View view = LayoutInflater.from(context).inflate(R.layout.list_div, parent, false);
            BaseRecyclerHolder divHolder = new BaseRecyclerHolder(view);
            return divHolder;
        }else if(viewType == TYPE_SUMMARY){
            View view = LayoutInflater.from(context).inflate(R.layout.parent_record_calendar_summary, parent, false);
            return new ParentRecordCalendarSummaryHolder(view);
        }else if (viewType == TYPE_RECORD){
            View view = LayoutInflater.from(context).inflate(R.layout.parent_record_calendar_record, parent, false);
            return new ParentRecordCalendarRecordHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(BaseRecyclerHolder viewHolder, int position) {
        super.onBindViewHolder(viewHolder, position);
        final int viewType = getItemViewType(position);
        BaseItem baseItem = getItem(position);
        if(null != baseItem) {
            // Record rows are chosen by the adapter's view type, but summary rows by the item's
            // own itemType field; both also need the matching item class before the holder is
            // cast.
            if(viewType == TYPE_RECORD && baseItem instanceof ParentRecordCalendarRecordItem){
                ParentRecordCalendarRecordItem recordItem = (ParentRecordCalendarRecordItem)baseItem;
                ((ParentRecordCalendarRecordHolder)viewHolder).setInfo(recordItem);
            } else if(baseItem.itemType == TYPE_SUMMARY && baseItem instanceof ParentRecordCalendarSummaryItem){
                ParentRecordCalendarSummaryItem summaryItem = (ParentRecordCalendarSummaryItem)baseItem;
                ((ParentRecordCalendarSummaryHolder)viewHolder).setInfo(summaryItem);
            }
        }
    }

    @Override
    public void onViewAttachedToWindow(@NonNull BaseRecyclerHolder holder) {
        // Only delegates to the base adapter and adds no behaviour.
        super.onViewAttachedToWindow(holder);
    }
}
