/*
 * RecyclerView adapter for the filter list. It holds the caller's list of VideoFilterItem, builds
 * VideoEditViewHolder rows at the non-vertical size from one layout, and binds each row with
 * setFilterInfo. Taps reach the OnItemClickListener through ViewUtils.createInternalClickListener
 * with a 400 ms value. Each bound row is also registered with the analytics view monitor using the
 * item's track info.
 */
package com.dranoria.videoedit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dw.btime.config.AliAnalytics;
import com.dw.core.utils.ViewUtils;

import java.util.List;

public class VideoFilterAdapter extends RecyclerView.Adapter<VideoEditViewHolder> {

    private List<VideoFilterItem> items;
    private Context context;
    private OnItemClickListener itemClickListener;

    public VideoFilterAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the caller's list without copying or notifying; the caller must call a notify method
     * after changing it.
     */
    public void setItems(List<VideoFilterItem> items) {
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @NonNull
    @Override
    public VideoEditViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(context).inflate(R.layout.ve_video_edit_item_view, parent, false);
        // false selects the 17%-of-screen-width cell size.
        return new VideoEditViewHolder(convertView, false);
    }

    @Override
    public void onBindViewHolder(@NonNull VideoEditViewHolder holder, int position) {
        // Positions outside the list leave the row unbound.
        if (items == null || position < 0 || position >= items.size()) {
            return;
        }
        final VideoFilterItem item = items.get(position);
        holder.setFilterInfo(item);
        // The click listener is rebuilt on each bind so it always captures the item now at this
        // position.
        holder.itemView.setOnClickListener(ViewUtils.createInternalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(item);
                }
            }
        }, 400L));
        AliAnalytics.monitorView(holder.itemView, "CommunityV3", getLogPage(), item.logTrackInfo, null, null, null);

    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type comes from the item's itemType, but onCreateViewHolder ignores it and
        // inflates the same layout for every type.
        if (items == null || position < 0 || position >= items.size()) {
            return super.getItemViewType(position);
        }
        return items.get(position).itemType;
    }
    private String getLogPage() {
        return "BP_Video_Edit";
    }


    public interface OnItemClickListener {
        void onItemClick(VideoFilterItem item);
    }
}
