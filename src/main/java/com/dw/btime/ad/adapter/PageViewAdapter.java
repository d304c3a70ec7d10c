/*
 * Drives the ad landing page's recycler view with two kinds of rows: a video row backed by
 * AdVideoHolder and an image-list row backed by AdImageListHolder. View types come from each
 * item's itemType. TYPE_VIDEO selects the video layout and every other type selects the image
 * list. The adapter keeps the video holder it creates so the hosting activity can reach it. It
 * starts that holder's arrow animation when the row enters the window and cancels it when the row
 * leaves.
 */
package com.dw.btime.ad.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dw.btime.R;
import com.dw.btime.ad.AdVideoBaseActivity;
import com.dw.btime.ad.holder.AdImageListHolder;
import com.dw.btime.ad.holder.AdVideoHolder;
import com.dw.btime.ad.item.AdImageListItem;
import com.dw.btime.ad.item.AdVideoItem;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;

import java.util.List;

public class PageViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int TYPE_IMAGE_ITEM = 2;
    public static final int TYPE_VIDEO = 1;

    private List<BaseItem> items;
    private AdVideoBaseActivity activity;
    /**
     * Read once from the activity in the constructor and handed to image-list rows as their log
     * tag.
     */
    private String pageName;
    /**
     * Only the most recently created video holder is kept, and getVideoHolder returns null until a
     * video row has been created.
     */
    private AdVideoHolder videoHolder;

    public PageViewAdapter(List<BaseItem> items, AdVideoBaseActivity activity){
        this.items = items;
        this.activity = activity;
        this.pageName = activity.getPageNameWithId();
    }

    @Override
    public int getItemViewType(int position) {
        // A null from getItem, meaning an out-of-range position, maps to type 0, which
        // onCreateViewHolder treats as an image-list row.
        BaseItem item = getItem(position);
        if (item == null) {
            return 0;
        } else {
            return item.itemType;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        BaseRecyclerHolder viewHolder;
        if(viewType == TYPE_VIDEO){
            View view =
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.view_ad_video_item, parent, false);
            AdVideoHolder videoHolder = new AdVideoHolder(view);
            viewHolder = videoHolder;
            this.videoHolder = videoHolder;
        }else{
            View view =
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.view_ad_image_item, parent, false);
            viewHolder = new AdImageListHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        if(holder instanceof AdVideoHolder){
            AdVideoHolder adVideoHolder = (AdVideoHolder)holder;
            // Pairs with cancelAnimator below so the endless arrow animation only runs while the
            // video row is attached.
            adVideoHolder.startAnimator();
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if(holder instanceof AdVideoHolder){
            AdVideoHolder adVideoHolder = (AdVideoHolder)holder;
            adVideoHolder.cancelAnimator();
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        BaseItem item = getItem(position);
        // Binding dispatches on the item's class, and the cast assumes the holder was created for
        // the matching view type. This means an AdVideoItem must carry TYPE_VIDEO as its itemType.
        if(item instanceof AdVideoItem){
            AdVideoHolder videoHolder = (AdVideoHolder)holder;
            videoHolder.setInfo((AdVideoItem) item,activity);
        }else if(item instanceof AdImageListItem){
            AdImageListHolder imageHolder = (AdImageListHolder)holder;
            imageHolder.setInfo((AdImageListItem) item,pageName);
        }
    }



    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Returns null instead of throwing for a null list or an out-of-range position.
     */
    public BaseItem getItem(int position) {
        if (items != null && position >= 0 && position < items.size()) {
            return items.get(position);
        }
        return null;
    }

    public AdVideoHolder getVideoHolder() {
        return videoHolder;
    }
}
