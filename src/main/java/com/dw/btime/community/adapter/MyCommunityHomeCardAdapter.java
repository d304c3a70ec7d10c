/*
 * Builds and binds the card rows of the "my community" page. View types declared here (empty tip,
 * related tags, discussion posts, articles, card titles, separator lines, view-more rows, event
 * topics and answer ideas) get their own holders and bind methods, and every other type is handed
 * to CommunityDetailBaseAdapter. onBindViewHolder first tries a light follow/like refresh from the
 * payload, then runs the superclass bind, then dispatches to a bind method by view type. Each bind
 * method checks both the holder class and the item class before casting, so a mismatched pair is
 * skipped. Ad close buttons notify the registered listener and then remove the ad from the shared
 * items list.
 */
package com.dw.btime.community.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.community.OnCommunityIdeaListener;
import com.dw.btime.community.R;
import com.dw.btime.community.adapter.holder.CommunityAdAlphaViewHolder;
import com.dw.btime.community.adapter.holder.CommunityAdBetaViewHolder;
import com.dw.btime.community.adapter.holder.CommunityArticleViewHolder;
import com.dw.btime.community.adapter.holder.CommunityEmptyViewHolder;
import com.dw.btime.community.adapter.holder.CommunityEventTopicItemViewHolder;
import com.dw.btime.community.adapter.holder.CommunityGammaBetaViewHolder;
import com.dw.btime.community.adapter.holder.CommunityHomeCardLineViewHolder;
import com.dw.btime.community.adapter.holder.CommunityHomeCardTitleViewHolder;
import com.dw.btime.community.adapter.holder.CommunityIdeaItemHolder;
import com.dw.btime.community.adapter.holder.PostTagPostHolder;
import com.dw.btime.community.adapter.holder.PostTagPostVideoHolder;
import com.dw.btime.community.adapter.holder.RelatedDetailViewHolder;
import com.dw.btime.community.adapter.holder.RelatedTagViewHolder;
import com.dw.btime.community.controller.CommunityTopicDetailActivity;
import com.dw.btime.community.controller.MyCommunityActivity;
import com.dw.btime.community.item.CardTitleItem;
import com.dw.btime.community.item.CommunityArticleItem;
import com.dw.btime.community.item.CommunityEmptyItem;
import com.dw.btime.community.item.CommunityEventTopicItem;
import com.dw.btime.community.item.CommunityIdeaQuestionItem;
import com.dw.btime.community.item.CommunityPostForceBannerItem;
import com.dw.btime.community.item.CommunityPostItem;
import com.dw.btime.community.item.CommunityPromItem;
import com.dw.btime.community.item.TopicRelatedTagItem;
import com.dw.btime.community.view.CommunityBaseListView;
import com.dw.btime.community.view.CommunityEventTopicListItemView;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.core.utils.ArrayUtils;

import java.util.List;

public class MyCommunityHomeCardAdapter extends CommunityDetailBaseAdapter {
    /**
     * View type ids handled by this class. Because the switches test them before deferring to
     * super, an id equal to one the base adapter handles would be caught here and never reach the
     * base adapter.
     */
    public static final int TYPE_HOME_ANSWER = 12;
    public static final int TYPE_EVENT = 11;
    public static final int TYPE_ARTICLE = 10;
    public static final int TYPE_DISCUSSION = 9;
    public static final int TYPE_DISCUSSION_TAG = 8;
    public static final int TYPE_LINE = 15;
    public static final int TYPE_TITLE = 14;
    public static final int TYPE_TOPIC_MORE = 16;
    private Context context;

    private OnNewTopicClickListener newTopicClickListener;
    /**
     * isOwner controls whether the empty tip gets a new-post click action. isFromMyCommunity is an
     * inherited flag and is forced to true for every instance.
     */
    public  MyCommunityHomeCardAdapter(RecyclerView recyclerView, Context context, boolean isOwner, String pageName) {
        super(recyclerView, context, pageName);
        this.context = context;
        this.isOwner = isOwner;
        this.isFromMyCommunity = true;
    }

    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the context given at construction rather than the parent's context; only
        // the answer-idea holder is also handed parent.getContext().
        LayoutInflater inflater = LayoutInflater.from(context);
        BaseRecyclerHolder holder = null;
        switch (viewType) {
            case TYPE_EMPTY: {
                View itemView = inflater.inflate(R.layout.community_own_empty_tip, parent, false);
                holder = new CommunityEmptyViewHolder(itemView);
            }
            break;
            case MyCommunityHomeCardAdapter.TYPE_DISCUSSION_TAG: {
                View itemView = inflater.inflate(R.layout.item_topic_tag_related_tag, parent, false);
                holder = new RelatedTagViewHolder(itemView);
            }
            break;
            case MyCommunityHomeCardAdapter.TYPE_DISCUSSION: {
                View itemView = inflater.inflate(R.layout.item_topic_tag_related_detail, parent, false);
                holder = new RelatedDetailViewHolder(itemView);

            }
            break;
            case MyCommunityHomeCardAdapter.TYPE_ARTICLE: {
                View view = inflater.inflate(R.layout.community_article_item, parent, false);
                holder = new CommunityArticleViewHolder(view);
            }
            break;
            case MyCommunityHomeCardAdapter.TYPE_TITLE:{
                View view = inflater.inflate(R.layout.community_home_card_title_item, parent, false);
                holder = new CommunityHomeCardTitleViewHolder(view);
            }
            break;
            case MyCommunityHomeCardAdapter.TYPE_LINE:{
                View view = inflater.inflate(R.layout.community_home_item_line, parent, false);
                holder = new CommunityHomeCardLineViewHolder(view);
            }
            break;
            case MyCommunityHomeCardAdapter.TYPE_TOPIC_MORE:{
                View itemView = inflater.inflate(R.layout.item_topic_tag_view_more, parent, false);
                holder = new BaseRecyclerHolder(itemView);
            }
            break;
            case MyCommunityHomeCardAdapter.TYPE_EVENT: {
                // The event row is built in code rather than inflated. Its two spacing values are
                // converted from 16dp and 4dp to pixels for the current screen density.
                CommunityEventTopicListItemView itemView = new CommunityEventTopicListItemView(context,
                        BTScreenUtils.dp2px(context, 16.0F), BTScreenUtils.dp2px(context, 4.0F));
                itemView.setJoinTvColor(getResources().getColor(R.color.text_desc));
                itemView.hideTopLine();
                holder = new CommunityEventTopicItemViewHolder(itemView);
            }
            break;
            case MyCommunityHomeCardAdapter.TYPE_HOME_ANSWER:{
                View itemView = inflater.inflate(R.layout.community_idea_item_view_2, parent, false);
                holder = new CommunityIdeaItemHolder(itemView, parent.getContext());
            }
            break;
            default:
                // Any type not listed here, such as the ad and post types, is created by
                // CommunityDetailBaseAdapter.
                holder = super.onCreateViewHolder(parent, viewType);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseRecyclerHolder holder, int position, List<Object> payloads) {
        int type = getItemViewType(position);
        final BaseItem item = getItem(position);

        // Light refresh path: only a CommunityPostItem at view type 1 or 2 qualifies, and only the
        // first payload is looked at.
        if (!payloads.isEmpty()) {
            Object payload = payloads.get(0);
            if (item instanceof CommunityPostItem &&
                    ArrayUtils.isAny(type, 1, 2)) {
                if (holder instanceof PostTagPostHolder) {
                    CommunityPostItem communityItem = (CommunityPostItem) item;
                    // Payloads are compared by identity with the shared followPayload and
                    // likePayload objects. Any other payload object on this holder updates nothing
                    // but still returns early.
                    if (payload == followPayload) {
                        ((PostTagPostHolder) holder).notifyFollow(communityItem, mNeedFollowBtn);
                    }else if (payload == likePayload) {
                        ((PostTagPostHolder) holder).notifyLike(communityItem);
                    }
                    // Returning here skips the full rebind, so only the follow or like state of
                    // the row is redrawn.
                    return;
                }else if (holder instanceof PostTagPostVideoHolder) {
                    // On the video holder, any payload that is not followPayload is treated as a
                    // like refresh.
                    CommunityPostForceBannerItem postTagPost = (CommunityPostForceBannerItem) item;
                    if (payload == followPayload) {
                        ((PostTagPostVideoHolder) holder).notifyFollow(postTagPost, mNeedFollowBtn);
                    }else {
                        ((PostTagPostVideoHolder) holder).notifyLike(postTagPost);
                    }
                    return;
                }
            }
        }
        // Reached with empty payloads, or when no light refresh path matched. The superclass binds
        // its own types first, then the switch below binds the types handled here.
        super.onBindViewHolder(holder, position, payloads);

        switch (type) {
            case TYPE_EMPTY: {
                bindEmptyTip(holder, position, item);
            }
                break;
            case TYPE_AD_ALPHA: {
                bindAdAlpha(holder, position, item);
            }
                break;
            case TYPE_AD_BETA:
            case TYPE_AD_VIDEO: {
                bindAdBeta(holder, position, item);
            }
                break;
            case TYPE_AD_GAMMA: {
                bindGammaAd(holder, position, item);
            }
                break;
            case MyCommunityHomeCardAdapter.TYPE_DISCUSSION_TAG: {
                bindRelatedTag(holder, position, item);
            }
                break;
            case MyCommunityHomeCardAdapter.TYPE_DISCUSSION: {
                bindRelatedDetail(holder, position, item);
            }
                break;
            case MyCommunityHomeCardAdapter.TYPE_ARTICLE: {
                bindArticle(holder, position, item);
            }
                break;
            case MyCommunityHomeCardAdapter.TYPE_TITLE:{
                bindTitle(holder, position, item);
            }
            break;
            case MyCommunityHomeCardAdapter.TYPE_HOME_ANSWER: {
                bindIdeaItem(holder, position, item);
            }
            break;
            case MyCommunityHomeCardAdapter.TYPE_EVENT: {
                bindEventTopic(holder, position, item);
            }
            // The TYPE_EVENT case has no break and continues into this empty default, which does
            // nothing.
            default: {
            }
            break;
        }

    }

    /**
     * Re-reads the item by position after the instanceof check; this is the same object as item.
     */
    private void bindEmptyTip(BaseRecyclerHolder holder, int position, BaseItem item) {
        if (holder instanceof CommunityEmptyViewHolder && item instanceof CommunityEmptyItem) {
            final CommunityEmptyItem itemObj = (CommunityEmptyItem) getItem(position);
            CommunityEmptyViewHolder hd = (CommunityEmptyViewHolder) holder;
            hd.setInfo(itemObj, isOwner);
            // The new-post click is wired only for the owner, so visitors see the tip without that
            // action.
            if (isOwner) {
                hd.setOnNewTopicClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener is read when the click happens, so a listener set after
                        // binding is still used; with none set, the click does nothing.
                        if (newTopicClickListener != null) {
                            newTopicClickListener.newPostClick();
                        }
                    }
                });
            }
        }
    }

    private void bindTitle(BaseRecyclerHolder holder, int position, BaseItem item){
        if (holder instanceof CommunityHomeCardTitleViewHolder && item instanceof CardTitleItem) {
            CommunityHomeCardTitleViewHolder hd = (CommunityHomeCardTitleViewHolder)holder;
            CardTitleItem titleItem = (CardTitleItem)getItem(position);
            hd.setInfo(titleItem);
            // Only the bottom padding comes from the item, and the other three paddings keep the
            // view's current values. It is set on every bind, so a recycled title row never keeps
            // the bottom padding of a previous item.
            holder.itemView.setPadding(holder.itemView.getPaddingLeft(), holder.itemView.getPaddingTop(),
                    holder.itemView.getPaddingRight(), titleItem.getPaddingBottom());
        }
    }

    private void bindIdeaItem(BaseRecyclerHolder holder, int position, BaseItem item) {
        if (holder instanceof CommunityIdeaItemHolder && item instanceof CommunityIdeaQuestionItem) {
            CommunityIdeaItemHolder hd = (CommunityIdeaItemHolder) holder;
            CommunityIdeaQuestionItem itemObj = (CommunityIdeaQuestionItem) getItem(position);
            hd.setInfo(itemObj);
            hd.setOnParentingIdeaListener(parentingIdeaListener);
            // Both images stay null when the item has no answerItem, and loadImage is still called
            // for each target with null.
            FileItem answerPhoto = null;
            FileItem avatar = null;
            if (itemObj.answerItem != null) {
                hd.setKey(itemObj.answerItem.key);
                answerPhoto = itemObj.answerItem.answerPhoto;
                if (answerPhoto != null) {
                    // The target size is written onto the shared FileItem from dimension resources
                    // before loadImage reads it.
                    answerPhoto.displayWidth = context.getResources().getDimensionPixelOffset(R.dimen.community_idea_item_img_width);
                    answerPhoto.displayHeight = context.getResources().getDimensionPixelOffset(R.dimen.community_idea_item_img_height);
                }
            }
            ImageLoaderUtil.loadImage(context, answerPhoto, hd.getAnswerThumb());

            if (itemObj.answerItem != null) {
                hd.setKey(itemObj.answerItem.key);
                avatar = itemObj.answerItem.avatarItem;
                if (avatar != null) {
                    avatar.displayWidth = context.getResources().getDimensionPixelOffset(R.dimen.community_idea_avatar_height_1);
                    avatar.displayHeight = context.getResources().getDimensionPixelOffset(R.dimen.community_idea_avatar_width_1);
                    // Marks the avatar as a square avatar image for the loader; the width and
                    // height are set from resources the same way as the answer photo.
                    avatar.isAvatar = true;
                    avatar.isSquare = true;
                }
            }
            ImageLoaderUtil.loadImage(context, avatar, hd.getAvatar());
            // Every bind method here ends with addLog3 on the holder and item it has just bound.
            addLog3(holder, item);
        }
    }

    private void bindEventTopic(BaseRecyclerHolder holder, int position, BaseItem item) {
        if (holder instanceof CommunityEventTopicItemViewHolder && item instanceof CommunityEventTopicItem) {
            CommunityEventTopicItem itemObj = (CommunityEventTopicItem) getItem(position);
            CommunityEventTopicItemViewHolder hd = (CommunityEventTopicItemViewHolder) holder;
            hd.setInfo(itemObj);
            // Both branches are needed because holders are recycled: a row reused after the last
            // item would otherwise keep its bottom line hidden.
            if (itemObj.isLast) {
                hd.hideBottomLine();
            }else {
                hd.showBottomLine();
            }
            FileItem headFileItem = null;
            List<FileItem> fileItemList = itemObj.fileItemList;
            // Only the first file is shown. A null or empty list leaves headFileItem null, and
            // that null is passed to the loader.
            if (ArrayUtils.isNotEmpty(fileItemList)) {
                headFileItem = fileItemList.get(0);
            }
            ImageLoaderUtil.loadImage(context, headFileItem, hd.getThumbTarget());
            addLog3(holder, item);
        }
    }

    private void bindArticle(BaseRecyclerHolder holder, int position, BaseItem item) {
        if (holder instanceof CommunityArticleViewHolder && item instanceof CommunityArticleItem) {
            CommunityArticleViewHolder hd = (CommunityArticleViewHolder) holder;
            hd.setInfo((CommunityArticleItem) getItem(position));
            addLog3(holder, item);
        }
    }

    private void bindRelatedTag(BaseRecyclerHolder holder, int position, BaseItem item) {
        if (holder instanceof RelatedTagViewHolder && item instanceof TopicRelatedTagItem) {
            RelatedTagViewHolder hd = (RelatedTagViewHolder) holder;
            hd.setInfo((TopicRelatedTagItem) getItem(position));
            addLog3(holder, item);
        }
    }

    private void bindRelatedDetail(BaseRecyclerHolder holder, int position, BaseItem item) {
        if (holder instanceof RelatedDetailViewHolder && item instanceof CommunityPostItem) {
            RelatedDetailViewHolder hd = (RelatedDetailViewHolder) holder;
            // A new click listener is attached on each bind. An avatar tap opens
            // MyCommunityActivity for that uid, and a text tap opens CommunityTopicDetailActivity
            // with the post id under the "community_post_id" extra.
            hd.setOnChildClickListener(new RelatedDetailViewHolder.OnRelatedChildClickListener() {
                @Override
                public void onAvatarClick(long uid) {
                    Intent intent = MyCommunityActivity.buildIntent(context, uid);
                    context.startActivity(intent);
                }

                @Override
                public void onContentTextClick(long postId) {
                    Intent intent = new Intent(context, CommunityTopicDetailActivity.class);
                    intent.putExtra("community_post_id", postId);
                    context.startActivity(intent);
                }
            });
            hd.setInfo((CommunityPostItem) getItem(position));
            addLog3(holder, item);
        }

    }

    private void bindGammaAd(BaseRecyclerHolder holder, final int position, BaseItem item) {
        if (holder instanceof CommunityGammaBetaViewHolder && item instanceof CommunityPromItem){
            final CommunityPromItem itemObj = (CommunityPromItem)getItem(position);
            CommunityGammaBetaViewHolder hd = (CommunityGammaBetaViewHolder) holder;
            hd.setInfo(itemObj);
            FileItem fileItem = null;
            // Only the first file of the ad is loaded. fitType 2 is written onto that FileItem,
            // and the thumb is cleared before the load whenever the list has an entry, even a null
            // one.
            if (itemObj.fileItemList != null && !itemObj.fileItemList.isEmpty()) {
                fileItem = itemObj.fileItemList.get(0);
                if (fileItem != null) {
                    fileItem.fitType = 2;
                }
                hd.setThumb(null);
            }
            ImageLoaderUtil.loadImage(context, fileItem, hd.getImageView());

            // The listener is told about the close first, and only then is the ad removed. The
            // position used is the one captured when this row was bound.
            hd.setOnCloseBtnClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (adCloseClickListener != null) {
                        adCloseClickListener.onAdCloseClick(itemObj);
                    }
                    removeAdItem(itemObj, position);
                }
            });
            addLog3(holder, item);
        }
    }

    /**
     * Same steps as bindGammaAd, used for both the beta and the video ad types.
     */
    private void bindAdBeta(BaseRecyclerHolder holder, final int position, BaseItem item) {
        if (holder instanceof CommunityAdBetaViewHolder
                && (item instanceof CommunityPromItem)) {
            final CommunityPromItem itemObj = (CommunityPromItem)getItem(position);
            CommunityAdBetaViewHolder hd = (CommunityAdBetaViewHolder) holder;
            hd.setInfo(itemObj);
            FileItem fileItem = null;
            if (itemObj.fileItemList != null
                    && !itemObj.fileItemList.isEmpty()) {
                fileItem = itemObj.fileItemList.get(0);
                if (fileItem != null) {
                    fileItem.fitType = 2;
                }
                hd.setThumb(null);
            }
            ImageLoaderUtil.loadImage(context, fileItem, hd.getImageView());

            hd.setOnCloseBtnClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (adCloseClickListener != null) {
                        adCloseClickListener.onAdCloseClick(itemObj);
                    }
                    removeAdItem(itemObj,position);
                }
            });
            addLog3(holder, item);
        }
    }

    private void bindAdAlpha(BaseRecyclerHolder holder, final int position, BaseItem item) {
        if (holder instanceof CommunityAdAlphaViewHolder
                && (item instanceof CommunityPromItem)) {
            final CommunityPromItem itemObj = (CommunityPromItem)getItem(position);
            CommunityAdAlphaViewHolder hd = (CommunityAdAlphaViewHolder) holder;
            hd.setInfo(itemObj);
            if (itemObj.fileItemList != null) {
                // Each non-null file gets its list index and fitType 2, and its matching thumb
                // slot is cleared. For example, with files [a, null, c], a.index is 0 and c.index
                // is 2, slots 0 and 2 are cleared, and slot 1 is left as is. The whole list, nulls
                // included, is then handed to loadImages.
                for (int i = 0; i < itemObj.fileItemList.size(); i++) {
                    FileItem fileItem = itemObj.fileItemList.get(i);
                    if(fileItem != null) {
                        fileItem.index = i;
                        fileItem.fitType = 2;
                        hd.setThumb(null, i);
                    }
                }
            }
            ImageLoaderUtil.loadImages(context, itemObj.fileItemList, hd.getView());
            hd.setOnCloseBtnClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (adCloseClickListener != null) {
                        adCloseClickListener.onAdCloseClick(itemObj);
                    }
                    removeAdItem(itemObj, position);
                }
            });
            addLog3(holder, item);
        }
    }

    /**
     * Removes the ad and also the item directly after it, if that item's itemType is 1001. For
     * example, an ad at position 4 with such an item at 5 shrinks the list by two. Items are
     * removed by identity, and the whole list is then refreshed.
     */
    private void removeAdItem(CommunityPromItem itemObj, int position) {
        if (items != null) {
            // getItem is called with position + 1 even when the ad is the last row, and the null
            // check covers the case where no item is returned.
            BaseItem nextItem = getItem(position + 1);
            if (nextItem != null && nextItem.itemType == 1001) {
                items.remove(nextItem);
            }
            items.remove(itemObj);
            notifyDataSetChanged();
        }
    }

    private boolean isOwner;

    public void setOnNewTopicClickListener(OnNewTopicClickListener listener) {
        this.newTopicClickListener = listener;
    }

    private CommunityBaseListView.OnAdCloseClickListener adCloseClickListener;

    private OnCommunityIdeaListener parentingIdeaListener;

    /**
     * Callback for the owner's new-post action on the empty tip.
     */
    public interface OnNewTopicClickListener {
        void newPostClick();
    }
    public void setOnAdCloseClickListener(CommunityBaseListView.OnAdCloseClickListener listener){
        this.adCloseClickListener = listener;
    }

    public void setOnParentingIdeaListener(OnCommunityIdeaListener listener) {
        this.parentingIdeaListener = listener;
    }
}
