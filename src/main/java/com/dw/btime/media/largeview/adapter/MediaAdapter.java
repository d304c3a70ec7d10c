/*
 * Turns a list of BaseItem entries into full-screen photo or video pages for a RecyclerView.
 * getItemViewType returns each item's itemType. onCreateViewHolder inflates the photo layout for
 * TYPE_PIC and the video layout for every other value, and gives both holders the current action
 * listener. onBindViewHolder hands the item to the holder. onViewAttachedToWindow resets a page
 * whenever it comes into view: a photo loses its zoom, and a video thumbnail is resized to the
 * RecyclerView and shown again. Holders capture the listener when they are created, so set it
 * before the first layout.
 */
package com.dw.btime.media.largeview.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dw.btime.R;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.media.largeview.adapter.holder.AutoPlayLargeViewActionListener;
import com.dw.btime.media.largeview.adapter.holder.AutoPlayLargeViewPhotoHolder;
import com.dw.btime.media.largeview.adapter.holder.AutoPlayLargeViewVideoHolder;
import com.dw.core.utils.ArrayUtils;

import java.util.List;

public class MediaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int TYPE_PIC = 1;
    public static final int TYPE_VIDEO = 2;
    /**
     * The constructor stores the caller's list reference, so the caller's later changes to that
     * list are what getItemCount and getItem read.
     */
    private List<BaseItem> items;
    /**
     * Used only for its width and height when a video page is attached.
     */
    private RecyclerView recyclerView;

    private AutoPlayLargeViewActionListener actionListener;

    public void setAutoPlayLargeViewActionListener(AutoPlayLargeViewActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public MediaAdapter(List<BaseItem> items, RecyclerView recyclerView) {
        this.items = items;
        this.recyclerView = recyclerView;
    }

    @Override
    public int getItemViewType(int position) {
        BaseItem item = getItem(position);
        if (item == null) {
            // An out-of-range position or a null entry gives 0. onCreateViewHolder treats 0 like
            // any value other than TYPE_PIC, so it gets a video holder.
            return 0;
        }
        return item.itemType;
    }

    @Override
    public int getItemCount() {
        return ArrayUtils.isEmpty(items) ? 0 : items.size();
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (holder instanceof AutoPlayLargeViewPhotoHolder) {
            AutoPlayLargeViewPhotoHolder photoHolder = (AutoPlayLargeViewPhotoHolder) holder;
            // A photo zoomed on an earlier visit returns at its default scale.
            photoHolder.resetZoom();
        } else if (holder instanceof AutoPlayLargeViewVideoHolder) {
            AutoPlayLargeViewVideoHolder vh = (AutoPlayLargeViewVideoHolder) holder;
            // The width and height can still be 0 before the first layout. resetThumbSize then
            // falls back to the display size.
            vh.resetThumbSize(recyclerView.getWidth(), recyclerView.getHeight());
            // A page scrolled back into view starts with its thumbnail frame visible.
            vh.setThumbStatus(true);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        if (viewType == TYPE_PIC) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.auto_play_large_view_photo_item, parent, false);
            vh = new AutoPlayLargeViewPhotoHolder(view, actionListener);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.auto_play_large_view_video_item, parent, false);
            vh = new AutoPlayLargeViewVideoHolder(view, actionListener);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        BaseItem item = getItem(position);
        if (holder instanceof AutoPlayLargeViewPhotoHolder) {
            ((AutoPlayLargeViewPhotoHolder) holder).setInfo(item);
        } else if (holder instanceof AutoPlayLargeViewVideoHolder) {
            AutoPlayLargeViewVideoHolder vh = (AutoPlayLargeViewVideoHolder) holder;
            // The video holder receives only the item's avatarItem. The photo holder receives the
            // whole item and checks it for null itself.
            vh.setInfo(item.avatarItem);
        }
    }

    /**
     * Returns null for a null list or a position outside 0..size-1; for example, position 3 in a
     * three-item list.
     */
    public BaseItem getItem(int position) {
        if (items != null && position >= 0 && position < items.size()) {
            return items.get(position);
        }
        return null;
    }
}
