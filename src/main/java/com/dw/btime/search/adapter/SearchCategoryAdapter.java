/*
 * Lists recent search keywords, each with a delete button, using one layout for every row whatever
 * the view type. Subclasses supply toDelHistory, which each delete tap calls with that row's
 * keyword.
 */
package com.dw.btime.search.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.parent.R;
import com.dw.btime.search.item.CategoryItem;

public abstract class SearchCategoryAdapter extends BaseRecyclerAdapter {

    public SearchCategoryAdapter(RecyclerView recyclerView) {
        super(recyclerView);
    }

    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_category_recent, parent, false);
        return new RecentHolder(rootView);
    }

    @Override
    public void onBindViewHolder(final BaseRecyclerHolder holder, final int position) {
        super.onBindViewHolder(holder, position);
        // A null list and out-of-range positions are skipped. Only a CategoryItem bound to a
        // RecentHolder gets text and a listener.
        if (items == null || position < 0 || position >= items.size())
            return;
        BaseItem baseItem = items.get(position);
        if (baseItem instanceof CategoryItem && holder instanceof RecentHolder){
            ((RecentHolder) holder).bindText(((CategoryItem) baseItem).recentData);
            ((RecentHolder) holder).deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener is replaced on every bind, so a recycled row deletes the
                    // keyword it now shows rather than an earlier one.
                    toDelHistory(((CategoryItem) baseItem).recentData);
                }

            });
        }
    }

    /**
     * Holds the keyword text and its delete button. deleteButton is read directly by the adapter,
     * which Java allows because the holder is nested in it.
     */
    static class RecentHolder extends BaseRecyclerHolder {
        private MonitorTextView recentTextView;
        private ImageView deleteButton;

        RecentHolder(View itemView) {
            super(itemView);
            recentTextView = itemView.findViewById(R.id.tv_search_category_recent_item);
            deleteButton = itemView.findViewById(R.id.iv_search_recent_item_del);
        }

        public void bindText(String text) {
            recentTextView.setBTText(text);
        }

    }

    public abstract void toDelHistory(String keyword);


}
