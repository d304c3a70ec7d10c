/*
 * Shows MusicItem rows in a RecyclerView, each inflated from one layout into a VideoEditViewHolder
 * and filled through setInfo. A row's view type is its item's own itemType. A click on a row hands
 * that MusicItem to the registered OnItemClickListener. Every bind also registers the row view
 * with AliAnalytics view monitoring, passing the item's logTrackInfo.
 */
package com.dranoria.videoedit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dw.btime.config.AliAnalytics;

import java.util.List;

public class MusicAdapter extends RecyclerView.Adapter<VideoEditViewHolder> {

    private Context context;
    private List<MusicItem> items;
    private OnItemClickListener itemClickListener;

    public MusicAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the caller's list by reference and does not notify, so the caller must refresh the
     * adapter after setting or changing items.
     */
    public void setItems(List<MusicItem> items) {
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @NonNull
    @Override
    public VideoEditViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.ve_video_edit_item_view, parent, false);
        return new VideoEditViewHolder(view, true);
    }

    @Override
    public void onBindViewHolder(@NonNull VideoEditViewHolder holder, int position) {
        // A missing list or an out-of-range position binds nothing and leaves the holder as it
        // was.
        if (items == null || position < 0 || position >= items.size()) {
            return;
        }
        final MusicItem item = items.get(position);
        holder.setInfo(item);
        // The listener field is read at click time, so a listener set after binding still receives
        // clicks.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(item);
                }
            }
        });
        AliAnalytics.monitorView(holder.itemView, "CommunityV3", getPageName(), item.logTrackInfo, null, null, null);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (items == null || position < 0 || position >= items.size()) {
            return super.getItemViewType(position);
        }
        return items.get(position).itemType;
    }

    private String getPageName() {
        return "BP_Video_Edit";
    }

    public interface OnItemClickListener {
        void onItemClick(MusicItem item);
    }
}
