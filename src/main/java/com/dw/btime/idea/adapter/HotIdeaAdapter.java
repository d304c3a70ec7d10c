/*
 * Shows a list of question-with-answer rows, a block of questions waiting for answers, a load-more
 * row and dividers. onCreateViewHolder stores the parent's context in a field that
 * onBindViewHolder uses for dimensions and image loads, so binding relies on a holder having been
 * created first. Exposure logging runs in two places: onViewAttachedToWindow for question rows,
 * choosing the community or parent monitor by pageName, and trackItemView, called back from the
 * waiting-questions holder, choosing by mIsFromHot. Clicks are passed to abstract methods for a
 * subclass to handle.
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
import com.dw.btime.dto.idea.Question;
import com.dw.btime.idea.adapter.holder.IdeaHotWaitQuestionHolder;
import com.dw.btime.idea.adapter.holder.IdeaItemHolder;
import com.dw.btime.idea.interfaces.OnParentingIdeaListener;
import com.dw.btime.idea.item.IdeaAnswerItem;
import com.dw.btime.idea.item.IdeaQuestionItem;
import com.dw.btime.idea.item.WaitAnswerIdeaItem;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.parent.R;

import java.util.HashMap;
import java.util.List;

public abstract class HotIdeaAdapter extends BaseRecyclerAdapter {
    public final static int TYPE_IDEA = 1;
    public final static int TYPE_WAIT_IDEA = 2;
    public final static int TYPE_MORE = 3;
    public final static int TYPE_DIV = 4;
    /**
     * Set from the parent in onCreateViewHolder and null until the first holder is created.
     */
    private Context context;
    private String pageName;
    /**
     * Extra log parameters, passed only by the attach-time logging; trackItemView passes null
     * instead.
     */
    private HashMap<String, String> extraParams;

    public HotIdeaAdapter(String pageName, RecyclerView recyclerView, HashMap<String, String> extraParams) {
        super(recyclerView);
        this.pageName = pageName;
        this.extraParams = extraParams;
    }

    /**
     * Selects the monitor used by trackItemView only; the attach-time logging goes by pageName.
     */
    public boolean mIsFromHot = false;

    public void setIsFromHot(boolean value) {
        mIsFromHot = value;
    }

    @Override
    public void onViewAttachedToWindow(BaseRecyclerHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (holder instanceof IdeaItemHolder) {
            // A holder can be attached with no adapter position, for example while it is being
            // removed, and then nothing is logged.
            int position = holder.getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            BaseItem item = items.get(position);
            if (item != null) {
                String logInfo = BaseItem.getLogTrackInfo(item);
                List<AdTrackApi> adTrackApiList = BaseItem.getAdTrackApiList(item);
                // Answer-level log data is added only for question items that carry an answer,
                // built from the answer's V2 log info and track list.
                AliAnalytics.ExtraLogObj extraLogObj = null;
                if (item instanceof IdeaQuestionItem) {
                    IdeaAnswerItem itemAnswerItem = ((IdeaQuestionItem) item).answerItem;
                    if (itemAnswerItem != null) {
                        extraLogObj = AliAnalytics.ExtraLogObj.create(new AliAnalytics.LogCompose(itemAnswerItem.logTrackInfoV2, itemAnswerItem.adTrackApiListV2));
                    }
                }
                // With an empty page name nothing is logged; a name containing
                // "Community_Tag_Detail" uses the community monitor, any other the parent monitor,
                // and the two take the track list and extra log object in opposite argument order.
                if (!TextUtils.isEmpty(pageName)) {
                    if (pageName.contains("Community_Tag_Detail")) {
                        AliAnalytics.instance.monitorCommunityView(holder.itemView, pageName, logInfo, extraParams, adTrackApiList, extraLogObj);
                    } else {
                        AliAnalytics.instance.monitorParentView(holder.itemView, pageName, logInfo, extraParams, extraLogObj, adTrackApiList);
                    }
                }
            }
        }
    }

    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        if (viewType == TYPE_IDEA) {
            View view = LayoutInflater.from(context).inflate(R.layout.idea_item_view, parent, false);
            return new IdeaItemHolder(view, parent.getContext());
        } else if (viewType == TYPE_MORE) {
            View view = LayoutInflater.from(context).inflate(R.layout.list_load_more, parent, false);
            // The load-more row is given full width and wrapped height explicitly.
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerMoreHolder(view);
        } else if (viewType == TYPE_WAIT_IDEA) {
            View view = LayoutInflater.from(context).inflate(R.layout.idea_hot_wait_questions, parent, false);
            return new IdeaHotWaitQuestionHolder(view);
        } else if (viewType == TYPE_DIV) {
            View view = LayoutInflater.from(context).inflate(R.layout.idea_div, parent, false);
            return new BaseRecyclerHolder(view);
        }
        // Any other view type yields no holder.
        return null;
    }

    @Override
    public void onBindViewHolder(final BaseRecyclerHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        int itemViewType = getItemViewType(position);
        BaseItem item = getItem(position);

        if (itemViewType == TYPE_IDEA) {
            // Rows whose holder or item is not of the expected class are left unbound.
            if (holder instanceof IdeaItemHolder && item instanceof IdeaQuestionItem) {
                IdeaItemHolder ideaItemHolder = (IdeaItemHolder) holder;
                IdeaQuestionItem questionItem = (IdeaQuestionItem) item;
                ideaItemHolder.setInfo(questionItem);
                // Title and answer clicks pass the holder's adapter position at click time, so
                // they follow later moves of the row; the answer click passes 0 as its source, and
                // the other two callbacks do nothing.
                ideaItemHolder.setOnParentingIdeaListener(new OnParentingIdeaListener() {
                    @Override
                    public void onQuestionTitleClick(long qId, long aId, String key, List<AdTrackApi> logTrackApiList) {
                        HotIdeaAdapter.this.onTitleClick(holder.getAdapterPosition());
                    }

                    @Override
                    public void onAnswerClick(long qId, long aId, String key, List<AdTrackApi> logTrackApiList) {
                        HotIdeaAdapter.this.onAnswerClick(holder.getAdapterPosition(), 0);
                    }

                    @Override
                    public void onAddAnswerClick(Question question, long index, String content, String tag) {

                    }

                    @Override
                    public void toIdeaAsk(String tag) {

                    }
                });
                IdeaAnswerItem answerItem = questionItem.answerItem;
                FileItem ansFileItem = null;
                FileItem avatarFile = null;
                if (answerItem != null) {
                    ideaItemHolder.setKey(answerItem.key);
                    ansFileItem = answerItem.answerPhoto;
                    // The answer photo is given fixed item dimensions, and the load below runs
                    // even when there is no photo.
                    if (ansFileItem != null) {
                        ansFileItem.displayWidth = context.getResources().getDimensionPixelOffset(R.dimen.idea_item_img_width);
                        ansFileItem.displayHeight = context.getResources().getDimensionPixelOffset(R.dimen.idea_item_img_height);
                    }
                }
                ImageLoaderUtil.loadImage(context, ansFileItem, ideaItemHolder.getAnswerThumb());
                if (answerItem != null) {
                    ideaItemHolder.setKey(answerItem.key);
                    avatarFile = answerItem.avatarItem;
                    // The avatar gets its own fixed size and is marked as a square avatar before
                    // loading.
                    if (avatarFile != null) {
                        avatarFile.displayWidth = context.getResources().getDimensionPixelOffset(R.dimen.parenting_idea_avatar_width);
                        avatarFile.displayHeight = context.getResources().getDimensionPixelOffset(R.dimen.parenting_idea_avatar_height);
                        avatarFile.isAvatar = true;
                        avatarFile.isSquare = true;
                    }
                }
                ImageLoaderUtil.loadImage(context, avatarFile, ideaItemHolder.getAvatar());
            }
        } else if (itemViewType == TYPE_WAIT_IDEA) {
            if (holder instanceof IdeaHotWaitQuestionHolder && item instanceof WaitAnswerIdeaItem) {
                IdeaHotWaitQuestionHolder ideaHotWaitQuestionHolder = (IdeaHotWaitQuestionHolder) holder;
                // The waiting-questions holder calls back into trackItemView to log the items it
                // shows.
                ideaHotWaitQuestionHolder.setOnLogCallback(new IdeaHotWaitQuestionHolder.OnLogCallback() {
                    @Override
                    public void addLog3(BaseRecyclerHolder holder, BaseItem item) {
                        trackItemView(holder, item);
                    }
                });
                WaitAnswerIdeaItem waitAnswerIdeaItem = (WaitAnswerIdeaItem) item;
                ideaHotWaitQuestionHolder.setInfo(waitAnswerIdeaItem);
                // More and question clicks in the waiting block are forwarded with the question id
                // and key.
                ideaHotWaitQuestionHolder.setOnWaitQuestionItemClick(new IdeaHotWaitQuestionHolder.OnWaitQuestionItemClick() {
                    @Override
                    public void onMoreClick() {
                        HotIdeaAdapter.this.onMoreClick();
                    }

                    @Override
                    public void onQuestionClick(long qId, String key) {
                        HotIdeaAdapter.this.onWaitQuestionClick(qId, key);
                    }
                });
            }
        }
    }

    private void trackItemView(BaseRecyclerHolder holder, BaseItem item) {
        // A null holder or item is ignored rather than logged.
        if (holder == null || item == null) return;
        String logInfo = BaseItem.getLogTrackInfo(item);
        List<AdTrackApi> adTrackApiList = BaseItem.getAdTrackApiList(item);
        // Rows are logged through the community monitor when the adapter is marked as hot,
        // otherwise through the parent monitor, with no extra parameters in both cases.
        if (mIsFromHot) {
            AliAnalytics.instance.monitorCommunityView(holder.itemView, pageName, logInfo, null, adTrackApiList, null);
        } else {
            AliAnalytics.instance.monitorParentView(holder.itemView, pageName, logInfo, null, adTrackApiList, null);
        }
    }


    /**
     * Subclass handlers for the clicks routed above.
     */
    public abstract void onAnswerClick(int position, int from);

    public abstract void onTitleClick(int position);

    public abstract void onMoreClick();

    public abstract void onWaitQuestionClick(long qid, String key);
}
