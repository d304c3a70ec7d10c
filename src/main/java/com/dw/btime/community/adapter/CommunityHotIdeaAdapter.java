/*
 * Base RecyclerView adapter for hot question-and-answer rows, with load-more and divider rows.
 * Subclasses supply the click callbacks. onCreateViewHolder picks a layout from the view type and
 * from layoutStyle. onBindViewHolder fills idea rows, then sizes and loads the answer photo and
 * the avatar for that style. onViewAttachedToWindow registers exposure tracking with AliAnalytics,
 * choosing the tracking call from pageName. The context field is captured in onCreateViewHolder
 * and read during binding, so binding relies on a holder having been created first, which
 * RecyclerView does.
 */
package com.dw.btime.community.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dw.btime.base_library.adapter.holder.RecyclerMoreHolder;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.community.OnCommunityIdeaListener;
import com.dw.btime.community.R;
import com.dw.btime.community.adapter.holder.CommunityIdeaItemHolder;
import com.dw.btime.community.item.CommunityIdeaAnswerItem;
import com.dw.btime.community.item.CommunityIdeaQuestionItem;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;

import java.util.HashMap;
import java.util.List;

/**
 * Abstract: subclasses implement onAnswerClick, onMoreClick and onTitleClick, which receive the
 * row's adapter position read at click time.
 */
public abstract class CommunityHotIdeaAdapter extends BaseRecyclerAdapter {
    /**
     * View types this adapter builds holders for; for any other type onCreateViewHolder returns
     * null.
     */
    public static final int TYPE_IDEA = 1;
    public static final int TYPE_MORE = 3;
    public static final int TYPE_DIV = 4;
    /**
     * Taken from the parent in onCreateViewHolder and used for resources and image loading while
     * binding; null until the first holder is created.
     */
    private Context context;
    private String pageName;
    private HashMap<String, String> trackParams;
    /**
     * A value of 1 selects the alternate item layout and the alternate photo and avatar
     * dimensions; any other value uses the default set.
     */
    private int layoutStyle;
    /**
     * trackParams is kept by reference, so later changes the caller makes to that map show up in
     * exposure tracking.
     */
    public CommunityHotIdeaAdapter(String pageName, RecyclerView recyclerView, HashMap<String, String> trackParams, int layoutStyle) {
        super(recyclerView);
        this.pageName = pageName;
        this.trackParams = trackParams;
        this.layoutStyle = layoutStyle;
    }

    @Override
    public void onViewAttachedToWindow(final BaseRecyclerHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (holder instanceof CommunityIdeaItemHolder){
            int position = holder.getAdapterPosition();
            // A holder with no adapter position, for example one being removed, is skipped; this
            // also avoids indexing items with -1.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            BaseItem baseItem = items.get(position);
            if (baseItem != null) {
                String logTrackInfo = BaseItem.getLogTrackInfo(baseItem);
                List<AdTrackApi> adTrackApiList = BaseItem.getAdTrackApiList(baseItem);
                AliAnalytics.ExtraLogObj logObj = null;
                // For question rows the answer's V2 track info and ad track list are wrapped as an
                // extra log object; for other items it stays null.
                if (baseItem instanceof CommunityIdeaQuestionItem) {
                    CommunityIdeaAnswerItem answerItem = ((CommunityIdeaQuestionItem) baseItem).answerItem;
                    if (answerItem != null) {
                        logObj = AliAnalytics.ExtraLogObj.create(new AliAnalytics.LogCompose(answerItem.logTrackInfoV2, answerItem.adTrackApiListV2));
                    }
                }
                // Nothing is tracked when pageName is null or empty.
                if (!TextUtils.isEmpty(pageName)) {
                    // Pages whose name contains "Community_Tag_Detail" use monitorCommunityView;
                    // all others use monitorParentView, which takes logObj and adTrackApiList in
                    // the opposite argument order.
                    if (pageName.contains("Community_Tag_Detail")) {
                        AliAnalytics.instance.monitorCommunityView(holder.itemView, pageName, logTrackInfo, trackParams, adTrackApiList, logObj);
                    } else {
                        AliAnalytics.instance.monitorParentView(holder.itemView, pageName, logTrackInfo, trackParams, logObj, adTrackApiList);
                    }
                }
            }
        }
    }

    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        if (viewType == TYPE_IDEA) {
             View view;
            // layoutStyle 1 inflates community_idea_item_view_2; every other value inflates
            // community_idea_item_view.
            if (layoutStyle == 1) {
                view = LayoutInflater.from(context).inflate(R.layout.community_idea_item_view_2, parent, false);
            } else {
                view = LayoutInflater.from(context).inflate(R.layout.community_idea_item_view, parent, false);
            }

            return new CommunityIdeaItemHolder(view, parent.getContext());
        } else if (viewType == TYPE_MORE) {
            View view = LayoutInflater.from(context).inflate(R.layout.list_load_more, parent, false);
            // The load-more row is given explicit full-width, wrap-content layout params.
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(params);
            return new RecyclerMoreHolder(view);
        } else if (viewType == TYPE_DIV) {
            View view = LayoutInflater.from(context).inflate(R.layout.community_div, parent, false);
            return new BaseRecyclerHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // Only TYPE_IDEA rows are bound here; load-more and divider rows get nothing beyond the
        // base binding.
        int type = getItemViewType(position);
        BaseItem baseItem = getItem(position);
        if (type == TYPE_IDEA) {
            // Both checks must pass, so an idea view type carrying a non-question item is left
            // unbound.
            if (holder instanceof CommunityIdeaItemHolder && baseItem instanceof CommunityIdeaQuestionItem) {
                CommunityIdeaItemHolder itemHolder = (CommunityIdeaItemHolder) holder;
                CommunityIdeaQuestionItem item = (CommunityIdeaQuestionItem) baseItem;
                itemHolder.setInfo(item);
                // A new listener is created on every bind. Each click reads
                // holder.getAdapterPosition() at click time, so the position reflects any moves
                // after binding. Answer clicks always pass type 0, and toIdeaAsk does nothing.
                itemHolder.setOnParentingIdeaListener(new OnCommunityIdeaListener() {
                    @Override
                    public void onQuestionTitleClick(long linkId, long originId, String logTrackInfo, List<AdTrackApi> adTrackApiList) {
                        onTitleClick(holder.getAdapterPosition());
                    }

                    @Override
                    public void onAnswerClick(long linkId, long originId, String logTrackInfo, List<AdTrackApi> adTrackApiList) {
                        CommunityHotIdeaAdapter.this.onAnswerClick(holder.getAdapterPosition(), 0);
                    }

                    @Override
                    public void toIdeaAsk(String ideaId) {

                    }
                });
                // idea and avatar stay null when there is no answer or no image, and loadImage is
                // still called with that null value.
                FileItem idea = null;
                FileItem avatar = null;
                if (item.answerItem != null) {
                    itemHolder.setKey(item.answerItem.key);
                    idea = item.answerItem.answerPhoto;
                    if (idea != null) {
                        if (layoutStyle == 1) {
                            // The display size is written onto the item's own FileItem before
                            // loading, so it depends on layoutStyle for every later user of that
                            // object.
                            idea.displayWidth = context.getResources().getDimensionPixelOffset(R.dimen.item_img_width_of_community);
                            idea.displayHeight = context.getResources().getDimensionPixelOffset(R.dimen.item_img_height_of_community);
                        } else {
                            idea.displayWidth = context.getResources().getDimensionPixelOffset(R.dimen.community_idea_item_img_width);
                            idea.displayHeight = context.getResources().getDimensionPixelOffset(R.dimen.community_idea_item_img_height);
                        }
                    }
                }
                ImageLoaderUtil.loadImage(context, idea, itemHolder.getAnswerThumb());
                if (item.answerItem != null) {
                    itemHolder.setKey(item.answerItem.key);
                    avatar = item.answerItem.avatarItem;
                    if (avatar != null) {
                        if (layoutStyle == 1) {
                            avatar.displayWidth = context.getResources().getDimensionPixelOffset(R.dimen.community_idea_avatar_height_1);
                            avatar.displayHeight = context.getResources().getDimensionPixelOffset(R.dimen.community_idea_avatar_width_1);
                        } else {
                            avatar.displayWidth = context.getResources().getDimensionPixelOffset(R.dimen.community_idea_avatar_height);
                            avatar.displayHeight = context.getResources().getDimensionPixelOffset(R.dimen.community_idea_avatar_width);
                        }
                        // The avatar is marked as an avatar and as square before it is loaded.
                        avatar.isAvatar = true;
                        avatar.isSquare = true;
                    }
                }
                ImageLoaderUtil.loadImage(context, avatar, itemHolder.getAvatar());
            }
        }
    }

    public abstract void onAnswerClick(int position, int type);

    public abstract void onMoreClick();

    public abstract void onTitleClick(int position);
}
