/*
 * Adapts a list of BaseItem entries into a RecyclerView of answered-question cards, a
 * waiting-questions block, load-more footers and dividers. Binding fills each card from a
 * ParentingQuestionItem and loads its answer photo and author avatar at sizes read from dimension
 * resources. Clicks go to abstract handlers, with positions read when the click happens. Analytics
 * reporting runs when a card view is attached to the window rather than on bind, using the page
 * name and extra log map given at construction. The Context used while binding is captured when
 * holders are created, so creation must come before binding, which RecyclerView's own call order
 * provides.
 */
package com.dw.btime.idea.adapter;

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
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.dto.parenting.ParentingQuestion;
import com.dw.btime.idea.adapter.holder.IdeaHotWaitQuestionHolder;
import com.dw.btime.idea.adapter.holder.ParentNewestIdeaItemHolder;
import com.dw.btime.idea.interfaces.OnParentingNewestIdeaListener;
import com.dw.btime.idea.item.NewParentAnswerItem;
import com.dw.btime.idea.item.ParentingQuestionItem;
import com.dw.btime.idea.item.WaitAnswerIdeaItem;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.parent.R;

import java.util.HashMap;
import java.util.List;

public abstract class ParentHotIdeaAdapter extends BaseRecyclerAdapter {
    /**
     * These codes differ from the sibling adapters (here TYPE_MORE is 3), so items for this
     * adapter must use these constants; an unknown type yields a null holder.
     */
    public static final int TYPE_IDEA = 1;
    public static final int TYPE_WAIT_IDEA = 2;
    public static final int TYPE_MORE = 3;
    public static final int TYPE_DIV = 4;
    /**
     * Set from the parent view in onCreateViewHolder and read in onBindViewHolder for dimensions
     * and image loading; it is null until the first holder is created.
     */
    private Context context;
    private String pageName;
    /**
     * Extra key/value pairs passed with every analytics report, kept by reference as given.
     */
    private HashMap<String, String> logExtras;

    public ParentHotIdeaAdapter(String pageName, RecyclerView recyclerView, HashMap<String, String> logExtras) {
        super(recyclerView);
        this.pageName = pageName;
        this.logExtras = logExtras;
    }
    public  boolean mIsFromHot = false;

    public void setIsFromHot(boolean isFromHot) {
        this.mIsFromHot = isFromHot;
    }

    @Override
    public void onViewAttachedToWindow(BaseRecyclerHolder holder) {
        super.onViewAttachedToWindow(holder);
        //数据上报
        if (holder instanceof ParentNewestIdeaItemHolder) {
            // A holder can be attached while it is being removed; NO_POSITION (-1) is not a valid
            // index into items, so reporting is skipped in that case.
            int position = holder.getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            BaseItem baseItem = items.get(position);
            if (null != baseItem) {
                String logInfo = BaseItem.getLogTrackInfo(baseItem);
                List<AdTrackApi> trackApis = BaseItem.getAdTrackApiList(baseItem);
                // The extra log object stays null unless the item is a question with an answer. In
                // that case it wraps the answer's second log info and ad list, so the answer is
                // reported along with the question.
                AliAnalytics.ExtraLogObj obj = null;
                if (baseItem instanceof ParentingQuestionItem) {
                    ParentingQuestionItem questionItem = (ParentingQuestionItem) baseItem;
                    NewParentAnswerItem answerItem = questionItem.answerItem;
                    if (null != answerItem) {
                        AliAnalytics.LogCompose compose = new AliAnalytics.LogCompose(answerItem.logTrackInfoV2, answerItem.adTrackApiListV2);
                        obj = AliAnalytics.ExtraLogObj.create(compose);
                    }
                }
                // A null or empty page name turns reporting off. For example,
                // "Community_Tag_Detail_Hot" contains the tag-detail marker and goes to
                // monitorCommunityView, while any other non-empty name goes to monitorParentView.
                // The two calls take the same data in different argument orders.
                if (!TextUtils.isEmpty(pageName)) {
                    if (pageName.contains("Community_Tag_Detail")) {//帖子标签详情页
                        AliAnalytics.instance.monitorCommunityView(holder.itemView,pageName, logInfo,logExtras, trackApis,obj);
                    } else {
                        AliAnalytics.instance.monitorParentView(holder.itemView,pageName,logInfo,logExtras, obj,trackApis);
                    }
                }
            }
        }
    }

    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        // Overwritten on every holder creation so that onBindViewHolder has a Context for
        // resources and the image loader.
        context = viewGroup.getContext();
        if (type == TYPE_IDEA) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.idea_item_view, viewGroup, false);
            return new ParentNewestIdeaItemHolder(itemView, viewGroup.getContext());
        } else if (type == TYPE_MORE) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.list_load_more, viewGroup, false);
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            itemView.setLayoutParams(params);
            return new RecyclerMoreHolder(itemView);
        } else if (type == TYPE_WAIT_IDEA) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.idea_hot_wait_questions, viewGroup, false);
            return new IdeaHotWaitQuestionHolder(itemView);
        } else if (type == TYPE_DIV) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.idea_div, viewGroup, false);
            return new BaseRecyclerHolder(itemView);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(BaseRecyclerHolder recyclerHolder, int i) {
        super.onBindViewHolder(recyclerHolder, i);
        int type = getItemViewType(i);
        final BaseItem baseItem = getItem(i);
        if (type == TYPE_IDEA) {
            // Both the holder and the item must match; otherwise the row is not rebound and keeps
            // whatever the holder showed before.
            if (recyclerHolder instanceof ParentNewestIdeaItemHolder && baseItem instanceof ParentingQuestionItem) {
                final ParentNewestIdeaItemHolder holder = (ParentNewestIdeaItemHolder) recyclerHolder;
                final ParentingQuestionItem questionItem = (ParentingQuestionItem) baseItem;
                holder.setInfo(questionItem);
                // The listener reads the position at click time, so it stays correct after rows
                // shift, but it may be -1 for a detached holder. Only title and answer clicks are
                // forwarded, and answer clicks always pass 0 as the second argument.
                holder.setOnParentingIdeaListener(new OnParentingNewestIdeaListener() {
                    @Override
                    public void onQuestionTitleClick(long questionId, long answerId, String logTrackInfo, List<AdTrackApi> adList) {
                        ParentHotIdeaAdapter.this.onTitleClick(holder.getAdapterPosition());
                    }

                    @Override
                    public void onAnswerClick(long questionId, long answerId, String logTrackInfo, List<AdTrackApi> adList) {
                        ParentHotIdeaAdapter.this.onAnswerClick(holder.getAdapterPosition(), 0);
                    }

                    @Override
                    public void onAddAnswerClick(ParentingQuestion question, long questionId, String logTrackInfo, String buttonText) {

                    }

                    @Override
                    public void toIdeaAsk(String logTrackInfo) {

                    }
                });
                // The photo's display size is written into the item's FileItem from dimension
                // resources before loading. If there is no answer or no photo, null is passed to
                // the loader for the thumbnail view.
                NewParentAnswerItem answerItem = questionItem.answerItem;
                FileItem image = null;
                if (null != answerItem) {
                    holder.setKey(answerItem.key);
                    image = answerItem.answerPhoto;
                    if (null != image) {
                        image.displayWidth = context.getResources().getDimensionPixelOffset(R.dimen.idea_item_img_width);
                        image.displayHeight = context.getResources().getDimensionPixelOffset(R.dimen.idea_item_img_height);
                    }
                }
                ImageLoaderUtil.loadImage(context, image, holder.getAnswerThumb());
                FileItem avatar = null;
                if (null != answerItem) {
                    holder.setKey(answerItem.key);
                    avatar = answerItem.avatarItem;
                    // Besides its fixed size from dimension resources, the avatar is flagged as an
                    // avatar and as square before it is loaded.
                    if (null != avatar) {
                        avatar.displayWidth = context.getResources().getDimensionPixelOffset(R.dimen.parenting_idea_avatar_width);
                        avatar.displayHeight = context.getResources().getDimensionPixelOffset(R.dimen.parenting_idea_avatar_height);
                        avatar.isAvatar = true;
                        avatar.isSquare = true;
                    }
                }
                ImageLoaderUtil.loadImage(context, avatar, holder.getAvatar());
            }
        } else if (type == TYPE_WAIT_IDEA) {
            // The waiting-questions block forwards its more click and its question clicks, with
            // the question id and log info supplied by the holder, straight to the abstract
            // handlers.
            if (recyclerHolder instanceof IdeaHotWaitQuestionHolder && baseItem instanceof WaitAnswerIdeaItem) {
                final IdeaHotWaitQuestionHolder holder = (IdeaHotWaitQuestionHolder) recyclerHolder;
                WaitAnswerIdeaItem waitAnswerIdeaItem = (WaitAnswerIdeaItem) baseItem;
                holder.setInfo(waitAnswerIdeaItem);
                holder.setOnWaitQuestionItemClick(new IdeaHotWaitQuestionHolder.OnWaitQuestionItemClick() {
                    @Override
                    public void onMoreClick() {
                        ParentHotIdeaAdapter.this.onMoreClick();
                    }

                    @Override
                    public void onQuestionClick(long questionId, String logTrackInfo) {
                        ParentHotIdeaAdapter.this.onWaitQuestionClick(questionId, logTrackInfo);
                    }
                });
            }
        }
    }

    /**
     * 回答点击事件
     *
     * @param position
     */
    public abstract void onAnswerClick(int position, int answerId);

    /**
     * 标题点击事件
     *
     * @param position
     */
    public abstract void onTitleClick(int position);

    /**
     * 查看更多事件
     */
    public abstract void onMoreClick();

    /**
     * 待回答问题点击事件
     */
    public abstract void onWaitQuestionClick(long questionId, String logTrackInfo);
}
