/*
 * A RecyclerView adapter for a baby list. TYPE_BABY and TYPE_CLASS rows share one layout and
 * BabyListHolder, while TYPE_HEAD uses a header holder. The head click listener is handed over
 * only in onCreateViewHolder, so it must be set before header holders are created. Long clicks on
 * rows go to an optional listener.
 */
package com.dw.btime.fragment.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dw.btime.R;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.fragment.holder.BabyListHeadHolder;
import com.dw.btime.fragment.holder.BabyListHolder;

import java.util.List;

public class BabyListAdapter extends BaseRecyclerAdapter {
    public static final int TYPE_BABY = 0;
    public static final int TYPE_CLASS = 1;
    public static final int TYPE_HEAD = 2;

    private BabyListHeadHolder.OnBabyListHeadItemClickListener headItemClickListener;
    private OnItemLongClickListener longClickListener;

    public BabyListAdapter(RecyclerListView recyclerListView, List<BaseItem> items) {
        super(recyclerListView);
        // The given list itself is stored as the adapter's items, so later changes to it show
        // after the adapter is notified.
        this.items = items;
    }

    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseRecyclerHolder holder;
        LayoutInflater inflater = LayoutInflater.from(context);
        View view;
        switch (viewType){
            case TYPE_BABY:
            case TYPE_CLASS:
                view = inflater.inflate(R.layout.babylist_item, parent, false);
                holder = new BabyListHolder(view);
                break;
            case TYPE_HEAD:
                view = inflater.inflate(R.layout.babylist_head, parent, false);
                holder = new BabyListHeadHolder(view);
                ((BabyListHeadHolder) holder).setBabyListHeadItemClickListener(headItemClickListener);
                break;
            default:
                // Unknown view types get an empty View so creation never returns null.
                holder = new BaseRecyclerHolder(new View(context));
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        if(holder instanceof BabyListHolder){
            ((BabyListHolder) holder).setInfo(items.get(position), position, items.size());
            // The lambda keeps the position from bind time, so a moved item reports its old
            // position until it is rebound.
            holder.itemView.setOnLongClickListener(v -> dispatchItemLongClick(position, v));
        }
    }

    private boolean dispatchItemLongClick(int position, View view){
        if(longClickListener != null){
            return longClickListener.onItemLongClick(position);
        }
        // With no listener the long click is reported as not handled.
        return false;
    }

    public void setHeadItemClickListener(BabyListHeadHolder.OnBabyListHeadItemClickListener headItemClickListener) {
        this.headItemClickListener = headItemClickListener;
    }

    public interface OnItemLongClickListener{
        boolean onItemLongClick(int position);
    }

    public void setLongClickListener(OnItemLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }
}
