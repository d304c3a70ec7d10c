/*
 * Adapts a list of BaseItem entries into a RecyclerView of parenting question cards, load-more
 * footers and dividers, picking the layout and holder from the view type. Binding a card fills a
 * ParentNewestIdeaItemHolder from a ParentingQuestionItem. Its title and add-answer clicks go to
 * the abstract onTitleClick and onLetMeAnswerClick with the holder's live position. The card is
 * reported to AliAnalytics under the page name given at construction. Subclasses supply the click
 * handlers and the item list.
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
import com.dw.btime.dto.parenting.ParentingQuestion;
import com.dw.btime.idea.adapter.holder.ParentNewestIdeaItemHolder;
import com.dw.btime.idea.interfaces.OnParentingNewestIdeaListener;
import com.dw.btime.idea.item.ParentingQuestionItem;
import com.dw.btime.parent.R;

import java.util.List;

public abstract class ParentNewestIdeaAdapter extends BaseRecyclerAdapter {
    /**
     * Items must report only these codes; any other type makes onCreateViewHolder return null.
     */
    public static final int TYPE_IDEA = 1;
    public static final int TYPE_MORE = 2;
    public static final int TYPE_DIV = 3;
    private String pageName;

    public ParentNewestIdeaAdapter(RecyclerView recyclerView, String pageName) {
        super(recyclerView);
        this.pageName = pageName;
    }

    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        if (type == TYPE_IDEA) {
            View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.idea_item_view, viewGroup, false);
            return new ParentNewestIdeaItemHolder(itemView, viewGroup.getContext());
        } else if (type == TYPE_MORE) {
            View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_load_more, viewGroup, false);
            // Gives the footer full width and wrapped height, replacing the inflated params.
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
            // Nothing is bound or reported unless both the holder and the item are of the expected
            // classes; a mismatched row keeps whatever the holder showed before.
            if (recyclerHolder instanceof ParentNewestIdeaItemHolder) {
                final ParentNewestIdeaItemHolder holder = (ParentNewestIdeaItemHolder) recyclerHolder;
                if (baseItem instanceof ParentingQuestionItem) {
                    ParentingQuestionItem questionItem = (ParentingQuestionItem) baseItem;
                    holder.setInfo(questionItem);
                    // The listener is rebuilt on each bind and reads positions at click time; a
                    // position may be NO_POSITION (-1) for a detached holder. Answer and ask
                    // events are not forwarded.
                    holder.setOnParentingIdeaListener(new OnParentingNewestIdeaListener() {
                        @Override
                        public void onQuestionTitleClick(long questionId, long answerId, String logTrackInfo, List<AdTrackApi> adList) {
                            ParentNewestIdeaAdapter.this.onTitleClick(holder.getAdapterPosition());
                        }

                        @Override
                        public void onAnswerClick(long questionId, long answerId, String logTrackInfo, List<AdTrackApi> adList) {

                        }

                        @Override
                        public void onAddAnswerClick(ParentingQuestion question, long questionId, String logTrackInfo, String buttonText) {
                            ParentNewestIdeaAdapter.this.onLetMeAnswerClick(holder.getAdapterPosition());
                        }

                        @Override
                        public void toIdeaAsk(String logTrackInfo) {

                        }
                    });
                    //数据上报
                    String logInfo = BaseItem.getLogTrackInfo(questionItem);
                    List<AdTrackApi> trackApis = BaseItem.getAdTrackApiList(questionItem);
                    // Reporting sits inside the item check, so it runs on every bind of a matching
                    // card, using the question item's own log info and ad list.
                    AliAnalytics.instance.monitorParentView(holder.itemView,pageName,logInfo,trackApis);
                }
            }
        }
    }

    /**
     * 标题区域点击事件
     *
     * @param position
     */
    public abstract void onTitleClick(int position);

    /**
     * 我来回答点击事件
     *
     * @param position
     */
    public abstract void onLetMeAnswerClick(int position);
}
