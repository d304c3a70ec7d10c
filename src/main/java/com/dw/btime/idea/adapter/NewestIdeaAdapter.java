/*
 * Adapts a list of BaseItem entries into a RecyclerView of question cards, load-more footers and
 * dividers, picking the layout and holder from the view type. Each time a question card is bound,
 * it fills an IdeaItemHolder from an IdeaQuestionItem. It also sends title and add-answer clicks
 * to the abstract onTitleClick and onLetMeAnswerClick, passing the holder's current adapter
 * position. The card view is then registered with AliAnalytics under the page name given at
 * construction. Subclasses supply the two click handlers and the item list.
 */
package com.dw.btime.idea.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dw.btime.base_library.adapter.holder.RecyclerMoreHolder;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.dto.idea.Question;
import com.dw.btime.idea.adapter.holder.IdeaItemHolder;
import com.dw.btime.idea.interfaces.OnParentingIdeaListener;
import com.dw.btime.idea.item.IdeaQuestionItem;
import com.dw.btime.parent.R;

import java.util.List;

public abstract class NewestIdeaAdapter extends BaseRecyclerAdapter {
    /**
     * View type codes the items must report; for any other value onCreateViewHolder returns null.
     */
    public static final int TYPE_IDEA = 1;
    public static final int TYPE_MORE = 2;
    public static final int TYPE_DIV = 3;
    /**
     * Page name sent with every analytics report made in onBindViewHolder.
     */
    private String pageName;

    public NewestIdeaAdapter(RecyclerView recyclerView, String pageName) {
        super(recyclerView);
        this.pageName = pageName;
    }

    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        if (type == TYPE_IDEA) {
            View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.idea_item_view, viewGroup, false);
            return new IdeaItemHolder(itemView, viewGroup.getContext());
        } else if (type == TYPE_MORE) {
            View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_load_more, viewGroup, false);
            // Replaces the inflated params so the footer spans the full width and wraps its
            // height.
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            itemView.setLayoutParams(params);
            return new RecyclerMoreHolder(itemView);
        } else if (type == TYPE_DIV) {
            View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.idea_div, viewGroup, false);
            return new BaseRecyclerHolder(itemView);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(BaseRecyclerHolder recyclerHolder, int i) {
        super.onBindViewHolder(recyclerHolder, i);
        int type = getItemViewType(i);
        BaseItem baseItem = getItem(i);
        if (type == TYPE_IDEA) {
            if (recyclerHolder instanceof IdeaItemHolder) {
                final IdeaItemHolder holder = (IdeaItemHolder) recyclerHolder;
                if (baseItem instanceof IdeaQuestionItem) {
                    IdeaQuestionItem questionItem = (IdeaQuestionItem) baseItem;
                    holder.setInfo(questionItem);
                    // A new listener is set on every bind. It reads the position at click time
                    // instead of capturing i, so clicks still point at the right item after rows
                    // shift. The position can be RecyclerView.NO_POSITION (-1) for a detached
                    // holder, and the handlers receive it as is.
                    holder.setOnParentingIdeaListener(new OnParentingIdeaListener() {
                        @Override
                        public void onQuestionTitleClick(long questionId, long answerId, String logTrackInfo, List<AdTrackApi> adList) {
                            NewestIdeaAdapter.this.onTitleClick(holder.getAdapterPosition());
                        }

                        @Override
                        public void onAddAnswerClick(Question question, long questionId, String logTrackInfo, String buttonText) {
                            NewestIdeaAdapter.this.onLetMeAnswerClick(holder.getAdapterPosition());
                        }

                        // Answer and ask events are not forwarded by this adapter.
                        @Override
                        public void onAnswerClick(long questionId, long answerId, String logTrackInfo, List<AdTrackApi> adList) {

                        }

                        @Override
                        public void toIdeaAsk(String logTrackInfo) {

                        }
                    });
                }
            }
            //数据上报
            if (null != baseItem){
                // Reporting runs on every bind of a non-null item of the idea type, even when the
                // holder or item class did not match above, so a card that is rebound while
                // scrolling triggers the call again.
                String logInfo = BaseItem.getLogTrackInfo(baseItem);
                List<AdTrackApi> trackApis = BaseItem.getAdTrackApiList(baseItem);
                AliAnalytics.instance.monitorParentView(recyclerHolder.itemView,pageName,logInfo,trackApis);
            }
        }
    }

    /**
     * 标题区域点击事件
     * @param position
     */
    public abstract void onTitleClick(int position);

    /**
     * 我来回答点击事件
     * @param position
     */
    public abstract void onLetMeAnswerClick(int position);
}
