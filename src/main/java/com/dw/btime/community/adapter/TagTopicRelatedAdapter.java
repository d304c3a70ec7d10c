/*
 * Binds a tag topic's related-content list, mapping four view types to layouts: a related tag
 * header, post detail rows, a view-more row and a load-more footer. Rows are built from the
 * inherited item list via getItem, and each non-null row is registered with the analytics monitor
 * under the page name passed to the constructor. A child click listener set on the adapter is
 * passed to every detail holder at bind time.
 */
package com.dw.btime.community.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dw.btime.base_library.adapter.holder.RecyclerMoreHolder;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.community.R;
import com.dw.btime.community.adapter.holder.RelatedDetailViewHolder;
import com.dw.btime.community.adapter.holder.RelatedTagViewHolder;
import com.dw.btime.community.item.CommunityPostItem;
import com.dw.btime.community.item.TopicRelatedTagItem;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.dto.ad.AdTrackApi;

import java.util.List;

public class TagTopicRelatedAdapter extends BaseRecyclerAdapter {
    /**
     * View type ids; getItemViewType of the base adapter must return these for the matching item
     * classes, since binding casts by type.
     */
    public static final int TYPE_RELATED_TAG = 0;
    public static final int TYPE_RELATED_DETAIL = 1;
    public static final int TYPE_RELATED_VIEW_MORE = 2;
    public static final int TYPE_RELATED_MORE = 3;

    private String pageName;
    private long tagId;
    private long cid;

    private RelatedDetailViewHolder.OnRelatedChildClickListener childClickListener;

    public TagTopicRelatedAdapter(String pageName, RecyclerView recyclerView, long tagId, long cid) {
        super(recyclerView);
        this.pageName = pageName;
        this.tagId = tagId;
        this.cid = cid;
    }

    /**
     * An unknown view type yields null rather than a holder.
     */
    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if(viewType == TYPE_RELATED_TAG) {
            View view = inflater.inflate(R.layout.item_topic_tag_related_tag,
                    parent, false);
            return new RelatedTagViewHolder(view);
        } else if(viewType == TYPE_RELATED_DETAIL) {
            View view = inflater.inflate(R.layout.item_topic_tag_related_detail,
                    parent, false);
            return new RelatedDetailViewHolder(view);
        } else if(viewType == TYPE_RELATED_VIEW_MORE) {
            View view = inflater.inflate(R.layout.item_topic_tag_view_more,
                    parent, false);
            return new BaseRecyclerHolder(view);
        } else if(viewType == TYPE_RELATED_MORE) {
            View view = inflater.inflate(R.layout.list_load_more,
                    parent, false);
            // Replaces the inflated layout params so the load-more footer spans the full list
            // width and wraps its height.
            view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                    RecyclerView.LayoutParams.WRAP_CONTENT));
            return new RecyclerMoreHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
        // The base bind runs first, before the type-specific binding below.
        super.onBindViewHolder(holder, position);
        BaseItem baseItem = getItem(position);
        int type = holder.getItemViewType();
        // The cast follows the holder's view type, so a related-tag row must hold a
        // TopicRelatedTagItem and a detail row a CommunityPostItem or a ClassCastException is
        // thrown.
        if(type == TYPE_RELATED_TAG) {
            TopicRelatedTagItem item = (TopicRelatedTagItem) baseItem;
            RelatedTagViewHolder relatedTagViewHolder = (RelatedTagViewHolder) holder;
            relatedTagViewHolder.setInfo(item);
        } else if(type == TYPE_RELATED_DETAIL) {
            CommunityPostItem item = (CommunityPostItem) baseItem;
            RelatedDetailViewHolder relatedDetailViewHolder = (RelatedDetailViewHolder) holder;
            relatedDetailViewHolder.setInfo(item);
            // Set on every bind so recycled detail holders pick up the adapter's current listener,
            // including null.
            relatedDetailViewHolder.setOnChildClickListener(childClickListener);
        }
        // Runs for every view type, so view-more and load-more rows are also reported when their
        // item is non-null.
        if (baseItem != null) {
            String logTrackInfo = BaseItem.getLogTrackInfo(baseItem);
            List<AdTrackApi> adTrackApiList = BaseItem.getAdTrackApiList(baseItem);
            AliAnalytics.instance.monitorCommunityView(holder.itemView, pageName, logTrackInfo, adTrackApiList);
        }
    }

    /**
     * notifyDataSetChanged forces a rebind of visible rows, which is how detail holders already on
     * screen receive the new listener.
     */
    public void setOnChildClickListener(RelatedDetailViewHolder.OnRelatedChildClickListener listener) {
        this.childClickListener = listener;
        notifyDataSetChanged();
    }
}
