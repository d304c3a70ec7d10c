/*
 * Backs a recycler list of community video cards, with ad entries, a load-more footer and a reload
 * row. onCreateViewHolder maps each view type to a layout and holder, and onBindViewHolder fills
 * it. A like-only payload lets a caller refresh just the like state of a video card. When a holder
 * is attached to the window, its item's tracking id and ad track APIs go to the analytics monitor
 * under the page name given at construction.
 */
package com.dw.btime.community.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.dw.btime.base_library.adapter.holder.RecyclerMoreHolder;
import com.dw.btime.base_library.adapter.holder.RecyclerReloadHolder;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.community.R;
import com.dw.btime.community.adapter.holder.CommunityVideoListHolder;
import com.dw.btime.community.item.FeedsVideoItem;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.dto.ad.AdTrackApi;

import java.util.List;

public class CommunityVideoListAdapter extends BaseRecyclerAdapter {
    private Context context;
    public static final int TYPE_MORE = 1;
    public final static int TYPE_VIDEO = 2;
    public final static int TYPE_RELOAD = 3;
    public final static int TYPE_AD = 4;
    public static final int MARGIN_IN = 7;
    public static final int MARGIN_OUT = 10;
    public boolean isResume = false;
    private String pageName;

    private long contentId;
    /**
     * Shared sentinel compared by identity: notifying an item change with this exact object as
     * payload asks onBindViewHolder to refresh only the like state instead of rebinding the whole
     * card.
     */
    public final static Object likePayload = new Object();
    /**
     * Starts as the shared instance; the constructor replaces it only when a non-null analytics
     * object is passed, so passing null keeps this default.
     */
    private AliAnalytics analytics = AliAnalytics.instance;
    public CommunityVideoListAdapter(RecyclerView recycler, Context context, String pageName, long contentId, AliAnalytics analytics) {
        super(recycler);
        this.context = context;
        this.pageName = pageName;
        this.contentId = contentId;

        if (analytics != null) {
            this.analytics = analytics;
        }
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public BaseRecyclerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Video and ad items share one layout and holder type, and the page name and content id
        // are handed to every card holder.
        if (viewType == TYPE_VIDEO || viewType == TYPE_AD) {
            View v = LayoutInflater.from(context).inflate(R.layout.item_community_video_list, parent, false);
            CommunityVideoListHolder holder = new CommunityVideoListHolder(v, pageName, contentId);
            return holder;
        } else if (viewType == TYPE_RELOAD) {
            View v = LayoutInflater.from(context).inflate(R.layout.list_reload, parent, false);
            RecyclerReloadHolder holder = new RecyclerReloadHolder(v);
            return holder;
        } else if (viewType == TYPE_MORE) {
            View v = LayoutInflater.from(context).inflate(R.layout.list_more, parent, false);
            RecyclerMoreHolder holder = new RecyclerMoreHolder(v);
            return holder;
        }
        return null;
    }

    @Override
    public void onBindViewHolder(BaseRecyclerHolder holder, final int position, @NonNull List<Object> payloads) {
        super.onBindViewHolder(holder, position);
        int viewType = getItemViewType(position);
        BaseItem item = getItem(position);

        // Fast path for a like update: it needs the first payload to be likePayload, a
        // FeedsVideoItem and TYPE_VIDEO (ad rows never take it), and a card holder. If any check
        // fails, binding falls through to the full rebind below.
        if (!payloads.isEmpty() && payloads.get(0) == likePayload &&
                item instanceof FeedsVideoItem && viewType == TYPE_VIDEO) {
            FeedsVideoItem videoItem = (FeedsVideoItem) item;
            if (holder instanceof CommunityVideoListHolder) {
                ((CommunityVideoListHolder) holder).notifyByLike(videoItem);
                return;
            }
        }

        if (viewType == TYPE_MORE) {
            // In a staggered grid the footer is made full span so it sits across all columns
            // instead of inside one; with other layout managers the params are left untouched.
            if (null != recyclerView && recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
                ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
                if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
                    StaggeredGridLayoutManager.LayoutParams props = (StaggeredGridLayoutManager.LayoutParams) layoutParams;
                    props.setFullSpan(true);
                }
            }
            // The footer is put into loading state on every bind.
            RecyclerMoreHolder moreHolder = (RecyclerMoreHolder)holder;
            moreHolder.setLoading(true);
        } else if (viewType == TYPE_VIDEO || viewType == TYPE_AD){
            CommunityVideoListHolder viewHolder = (CommunityVideoListHolder) holder;
            viewHolder.setItem((FeedsVideoItem) item);
        } else if (viewType == TYPE_RELOAD) {
            if (null != recyclerView && recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
                ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
                if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
                    StaggeredGridLayoutManager.LayoutParams props = (StaggeredGridLayoutManager.LayoutParams) layoutParams;
                    props.setFullSpan(true);
                }
            }
        }
    }

    @Override
    public void onViewAttachedToWindow(BaseRecyclerHolder holder) {
        super.onViewAttachedToWindow(holder);
        // The adapter position can be RecyclerView.NO_POSITION (-1) while the holder's item is
        // pending; the range check below filters that out, and a null list is skipped too.
        int position = holder.getAdapterPosition();
        if (items != null) {
            if(position >= 0 && position < items.size()) {
                BaseItem item = items.get(position);
                String itemId = BaseItem.getLogTrackInfo(item);
                List<AdTrackApi> apis = BaseItem.getAdTrackApiList(item);
                analytics.monitorLifeView(holder.itemView, pageName, itemId, null, apis);
            }
        }
    }
}
