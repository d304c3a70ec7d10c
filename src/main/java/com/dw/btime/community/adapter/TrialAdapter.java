/*
 * Renders a trial tab: trial event cards, trial report cards, a more-reports row, a load-more
 * footer and fixed-height spacers. Images for events and reports are loaded through
 * ImageLoaderUtil with the owning TrialFragment as the load context, and the same fragment
 * provides the page name for view tracking. The adapter registers itself as the apply-for click
 * listener on event holders, leaving the handling to subclasses through the abstract
 * onApplyForClick.
 */
package com.dw.btime.community.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Space;

import androidx.recyclerview.widget.RecyclerView;

import com.dw.btime.base_library.adapter.holder.RecyclerMoreHolder;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.community.R;
import com.dw.btime.community.adapter.holder.PostTagTrialEventHolder;
import com.dw.btime.community.adapter.holder.PostTagTrialReportHolder;
import com.dw.btime.community.controller.fragment.TrialFragment;
import com.dw.btime.community.item.CommunityEventReportItem;
import com.dw.btime.community.item.CommunityEventTopicItem;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;

import java.util.List;

public abstract class TrialAdapter extends BaseRecyclerAdapter implements
        PostTagTrialEventHolder.OnApplyForClickListener {
    public static final int TYPE_TRIAL = 0;
    public static final int TYPE_REPORT = 1;
    public static final int TYPE_MORE_REPORT = 2;
    public static final int TYPE_MORE = 3;
    public static final int TYPE_DIV = 4;
    /**
     * Required at bind time, both as the image loading context and for getPageNameWithId; a null
     * fragment would fail on the first bound non-null item.
     */
    private TrialFragment fragment;
    private long tagId;
    private long cid;

    public TrialAdapter(TrialFragment fragment, RecyclerView recyclerView, long tagId, long cid) {
        super(recyclerView);
        this.fragment = fragment;
        this.tagId = tagId;
        this.cid = cid;
    }

    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        if(viewType == TYPE_TRIAL) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_post_tag_trial_event,
                    parent, false);
            return new PostTagTrialEventHolder(view);
        } else if(viewType == TYPE_REPORT) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_post_tag_trial_report,
                    parent, false);
            // Report cards get the card background colour set in code after inflation.
            view.setBackgroundColor(getResources().getColor(R.color.bg_card_item));
            return new PostTagTrialReportHolder(view);
        } else if(viewType == TYPE_MORE_REPORT) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_post_tag_trial_report_more,
                    parent, false);
            return new BaseRecyclerHolder(view);
        } else if(viewType == TYPE_MORE) {
            View view = LayoutInflater.from(context).inflate(R.layout.list_more,
                    parent, false);
            RecyclerMoreHolder holder = new RecyclerMoreHolder(view);
            // The footer starts in its loading state as soon as it is created.
            holder.setLoading(true);
            return holder;
        } else if(viewType == TYPE_DIV) {
            // The divider is a plain Space 9dp tall and full width, with no layout inflated.
            Space space = new Space(context);
            space.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                    BTScreenUtils.dp2px(context, 9.0F)));
            return new BaseRecyclerHolder(space);
        }
        // An unknown view type yields null rather than a holder.
        return null;
    }

    @Override
    public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        if(items != null && position >= 0 && position < items.size()) {
            BaseItem item = items.get(position);
            // Holder and item classes are both checked, so a mismatched pair binds nothing but is
            // still tracked below.
            if(holder instanceof PostTagTrialEventHolder
                    && item instanceof CommunityEventTopicItem) {
                PostTagTrialEventHolder binder = (PostTagTrialEventHolder) holder;
                CommunityEventTopicItem info = (CommunityEventTopicItem) item;
                binder.setInfo(info);
                binder.setOnApplyForClickListener(this);
                FileItem fileItem = info.topicIconItem;
                // The event holder itself is the image target for the topic icon.
                ImageLoaderUtil.loadImage(fragment, fileItem, binder);
            } else if(holder instanceof PostTagTrialReportHolder
                    && item instanceof CommunityEventReportItem) {
                PostTagTrialReportHolder binder = (PostTagTrialReportHolder) holder;
                CommunityEventReportItem info = (CommunityEventReportItem) item;
                binder.setInfo(info);
                FileItem avatarItem = item.avatarItem;
                ImageLoaderUtil.loadImage(fragment, avatarItem, binder.getAvatarTarget());
                // Only the first attached file is used as the thumbnail; a null or empty list
                // passes null to the loader.
                FileItem thumbItem = item.fileItemList == null || item.fileItemList.isEmpty()
                        ? null : item.fileItemList.get(0);
                ImageLoaderUtil.loadImage(fragment, thumbItem, binder.getThumbTarget());
            }
            // Every non-null item in range is tracked, including more, footer and divider rows,
            // under the fragment's page name.
            if (item != null) {
                String logTrackInfo = BaseItem.getLogTrackInfo(item);
                List<AdTrackApi> adTrackApiList = BaseItem.getAdTrackApiList(item);
                AliAnalytics.instance.monitorCommunityView(holder.itemView, fragment.getPageNameWithId(), logTrackInfo, adTrackApiList);
            }
        }
    }

    @Override
    public abstract void onApplyForClick(String enrollUrl, String source);
}
