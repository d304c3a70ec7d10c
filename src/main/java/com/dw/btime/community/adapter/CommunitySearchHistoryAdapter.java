/*
 * Shows saved search-history strings, each row with a delete icon. setData stores the list that
 * getItemCount and onBindViewHolder read. Tapping a row or its delete icon reports the holder's
 * current adapter position to one OnHistoryItemClickListener, which decides what to do with it.
 */
package com.dw.btime.community.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.dw.btime.base_library.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.community.R;

import java.util.List;

public class CommunitySearchHistoryAdapter extends BaseRecyclerAdapter {
    /**
     * Set only by the two-argument constructor, and used by onCreateViewHolder to inflate rows.
     */
    private Context context;
    private List<String> historyList;
    private OnHistoryItemClickListener historyClickListener;
    public CommunitySearchHistoryAdapter(RecyclerView recyclerView) {
        super(recyclerView);
    }

    public CommunitySearchHistoryAdapter(RecyclerView recyclerView, Context context) {
        this(recyclerView);
        this.context = context;
    }

    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.community_search_history_item, parent, false);
        return new HistoryHolder(view);
    }

    @Override
    public void onBindViewHolder(final BaseRecyclerHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        if (holder instanceof HistoryHolder) {
            HistoryHolder historyHolder = (HistoryHolder) holder;
            // A null or empty entry is shown as an empty string, so a recycled row never keeps an
            // old key.
            if (TextUtils.isEmpty(historyList.get(position))) {
                historyHolder.keyText.setText("");
            } else {
                historyHolder.keyText.setText(historyList.get(position));
            }
            // Both click handlers read holder.getAdapterPosition() at click time rather than the
            // bound position, so the reported index follows later moves.
            historyHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (historyClickListener != null) {
                        historyClickListener.onHistoryClick(holder.getAdapterPosition());
                    }
                }
            });

            historyHolder.delView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (historyClickListener != null) {
                        historyClickListener.onHistoryDelete(holder.getAdapterPosition());
                    }
                }
            });
        }
    }

    @Override
    public void onViewAttachedToWindow(BaseRecyclerHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public int getItemCount() {
        // Reports 0 rows until setData supplies a non-null list.
        return historyList == null ? 0 : historyList.size();
    }

    /**
     * The list is kept by reference and no refresh is triggered here, so the caller has to notify
     * the adapter after changing the data.
     */
    public void setData(List<String> historyList) {
        this.historyList = historyList;
    }

    /**
     * The one listener receives both row clicks and delete clicks.
     */
    public void setOnHistoryDeleteListener(OnHistoryItemClickListener onHistoryDeleteListener) {
        this.historyClickListener = onHistoryDeleteListener;
    }

    class HistoryHolder extends BaseRecyclerHolder {
        public ImageView delView;
        public MonitorTextView keyText;
        public HistoryHolder(View itemView) {
            super(itemView);
            delView = (ImageView) itemView.findViewById(R.id.del_iv);
            keyText = (MonitorTextView) itemView.findViewById(R.id.key_tv);
        }
    }

    /**
     * Callback for history rows; both methods receive the adapter position of the tapped row.
     */
    public interface OnHistoryItemClickListener {
        void onHistoryClick(int position);
        void onHistoryDelete(int position);
    }
}
