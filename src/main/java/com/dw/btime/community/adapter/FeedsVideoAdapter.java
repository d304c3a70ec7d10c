/*
 * Backs a recycler with a single view type of feed videos, each bound to a FeedsVideoHolder.
 * Listeners, the post tag callback and the liuHai height and flag are stored on the adapter
 * through setters, then pushed into a holder on each bind. A value changed by a setter therefore
 * reaches a holder only when that holder is next bound. Each bound item is reported to the
 * community view monitor, and each holder resets its status whenever it is attached to the window.
 */
package com.dw.btime.community.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.community.R;
import com.dw.btime.community.adapter.holder.FeedsVideoHolder;
import com.dw.btime.community.item.FeedsVideoItem;
import com.dw.btime.community.view.FeedsVideoDetailView;
import com.dw.btime.community.view.OnVideoUIChangedListener;
import com.dw.btime.community.view.onVideoDetailViewListener;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.dto.ad.AdTrackApi;

import java.util.List;

public class FeedsVideoAdapter extends BaseRecyclerAdapter {

    private Context context;
    private OnVideoUIChangedListener uiChangedListener;
    private int liuHaiHeight;
    private boolean liuHaiEnabled;
    private onVideoDetailViewListener detailViewListener;
    private String pageName;
    private FeedsVideoDetailView.PostTagClickCallback postTagClickCallback;

    public void setPostTagClickCallback(FeedsVideoDetailView.PostTagClickCallback postTagClickCallback) {
        this.postTagClickCallback = postTagClickCallback;
    }

    public static final int TYPE_VIDEO = 1;
    public FeedsVideoAdapter(RecyclerView recyclerView, String pageName) {
        super(recyclerView);
        context = recyclerView.getContext();
        this.pageName = pageName;
    }

    public void setUiChangedListener(OnVideoUIChangedListener listener) {
        uiChangedListener = listener;
    }

    public void setDetailViewListener(onVideoDetailViewListener detailViewListener) {
        this.detailViewListener = detailViewListener;
    }

    /**
     * Only stores the values; holders pick up the height and flag at their next bind through
     * fitLiuHai.
     */
    public void setLiuHai(int height, boolean isEnable) {
        liuHaiEnabled = isEnable;
        liuHaiHeight = height;
    }

    @Override
    public BaseRecyclerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every view type yields the same layout and holder, so TYPE_VIDEO is not checked here.
        View v = LayoutInflater.from(context).inflate(R.layout.feeds_video_item_view, parent, false);
        FeedsVideoHolder holder = new FeedsVideoHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseRecyclerHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // The cast holds because onCreateViewHolder only ever creates FeedsVideoHolder instances.
        FeedsVideoHolder feedsHolder = (FeedsVideoHolder) holder;
        feedsHolder.fitLiuHai(liuHaiHeight, liuHaiEnabled);
        feedsHolder.setListener(uiChangedListener);
        feedsHolder.setDetailListener(detailViewListener);
        FeedsVideoItem item = (FeedsVideoItem)getItem(position);
        feedsHolder.setPostTagClickCallback(postTagClickCallback);
        feedsHolder.setInfo(item, pageName);

        // Tracking runs only for a non-null item, with the page name given at construction.
        if (item != null){
            String itemId = BaseItem.getLogTrackInfo(item);
            List<AdTrackApi> apis = BaseItem.getAdTrackApiList(item);
            AliAnalytics.instance.monitorCommunityView(holder.itemView, pageName, itemId, apis);
        }
    }

    @Override
    public void onViewAttachedToWindow(BaseRecyclerHolder holder) {
        // Resets the holder each time its view is attached, including when a recycled holder comes
        // back on screen.
        super.onViewAttachedToWindow(holder);
        ((FeedsVideoHolder)holder).resetStatus();

    }
}
