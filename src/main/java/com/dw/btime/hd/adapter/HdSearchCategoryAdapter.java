/*
 * Abstract list of recent search history entries. Every row, whatever its view type, uses the same
 * recent-search layout and RecentSearchHolder. Binding shows the title of a TitleItem and wires
 * the row's delete icon to toDelHistory with that title. Subclasses decide in toDelHistory how the
 * entry is removed; this adapter does not change its own list.
 */
package com.dw.btime.hd.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.config.TitleItem;
import com.dw.btime.hd.R;

public abstract class HdSearchCategoryAdapter extends BaseRecyclerAdapter {
    public HdSearchCategoryAdapter(RecyclerView mRecyclerView) {
        super(mRecyclerView);
    }

    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, so every holder made here is a RecentSearchHolder and the
        // instanceof check in binding holds for them.
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;
        view = inflater.inflate(R.layout.item_hd_search_category_recent, parent, false);
        return new RecentSearchHolder(view);
    }

    @Override
    public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // A missing list or an out-of-range position leaves the row unbound instead of throwing.
        if (items == null || position < 0 || position >= items.size()) {
            return;
        }
        BaseItem item = items.get(position);
        // Items that are not TitleItem get neither text nor a click listener.
        if (item instanceof TitleItem) {
            if (holder instanceof RecentSearchHolder) {
                RecentSearchHolder recentSearchHolder = (RecentSearchHolder) holder;
                TitleItem titleItem = (TitleItem) item;
                recentSearchHolder.bindTitle(titleItem.title);
                // The listener is replaced on every bind, so a recycled row deletes the title it
                // currently shows, not the one it showed before.
                recentSearchHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toDelHistory(titleItem.title);
                    }
                });
            }
        }
    }

    /**
     * Called with the title of the row whose delete icon was tapped.
     */
    public abstract void toDelHistory(String title);

    static class RecentSearchHolder extends BaseRecyclerHolder {
        private MonitorTextView titleText;
        private ImageView deleteButton;

        RecentSearchHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.tv_search_category_recent_item);
            deleteButton = itemView.findViewById(R.id.iv_search_recent_item_del);
        }

        public void bindTitle(String title) {
            titleText.setBTText(title);
        }
    }
}
