/*
 * Shows a horizontally scrolling strip of waiting questions inside one row of an outer list.
 * setInfo turns up to six Question objects into WaitQuestionItem entries, marks the first and last
 * ones so the inner adapter can give them edge margins, and toggles a "more" arrow when the source
 * list is longer. The inner adapter and holder are inner classes, so they read the outer holder's
 * itemClickListener and logCallback directly; both can be set at any time because they are read
 * only when a click or bind happens. A GallerySnapHelper attached in the constructor snaps the
 * strip as it scrolls.
 */
package com.dw.btime.idea.adapter.holder;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.dto.idea.Question;
import com.dw.btime.idea.helper.GallerySnapHelper;
import com.dw.btime.idea.item.WaitAnswerIdeaItem;
import com.dw.btime.parent.R;
import com.dw.btime.parent.utils.IdeaViewUtils;

import java.util.ArrayList;
import java.util.List;

public class IdeaHotWaitQuestionHolder extends BaseRecyclerHolder {
    private View moreView;
    private View moreImageView;
    private RecyclerListView recyclerView;
    private OnWaitQuestionItemClick itemClickListener;
    private WaitQuestionAdapter adapter;
    private OnLogCallback logCallback;
    private GallerySnapHelper snapHelper;
    /**
     * Only forwards clicks from the "more" container; setInfo attaches it there only while the
     * source list has more than six entries.
     */
    private View.OnClickListener moreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (itemClickListener != null && v.getId() == R.id.ll_wait_question_more) {
                itemClickListener.onMoreClick();
            }
        }
    };

    public IdeaHotWaitQuestionHolder(View itemView) {
        super(itemView);

        moreView = itemView.findViewById(R.id.ll_wait_question_more);
        moreImageView = itemView.findViewById(R.id.img_wait_question_more);
        recyclerView = itemView.findViewById(R.id.list);

        // Set up once per holder: the horizontal layout and snapping stay for the holder's life
        // while setInfo only swaps data.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(itemView.getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        snapHelper = new GallerySnapHelper();
        snapHelper.attachToRecyclerView(recyclerView);
    }

    public void setInfo(WaitAnswerIdeaItem item) {
        // A null item or an empty question list returns before anything changes, so the strip,
        // adapter data and more arrow keep what the previous bind left.
        if (item == null) {
            return;
        }
        List<Question> list = item.mWaitingQuestions;
        if (list == null || list.isEmpty()) {
            return;
        }
        List<BaseItem> items = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            if (i == 6) {
                // 只显示6个
                break;
            }
            Question question = list.get(i);
            if (question == null) {
                continue;
            }
            // Type 1 is the only view type the inner adapter creates and binds.
            WaitQuestionItem questionItem = new WaitQuestionItem(1, question);

            // Edge flags come from the source index i, not the position in items: with 4 questions
            // i=0 is first and i=3 last; with 10, i=0 is first and i=5, the sixth shown, is last.
            if (i == 0) {
                questionItem.isFirst = true;
                questionItem.isLast = false;
            } else if (i == list.size() - 1 || i == 5) {
                questionItem.isFirst = false;
                questionItem.isLast = true;
            } else {
                questionItem.isFirst = false;
                questionItem.isLast = false;
            }

            items.add(questionItem);
        }

        // 只有一个的情况下，两边都留边距
        if (items.size() == 1) {
            WaitQuestionItem questionItem = (WaitQuestionItem) items.get(0);
            questionItem.isFirst = true;
            questionItem.isLast = true;
        }

        // Counts the raw list, null entries included, so the arrow shows whenever the source had
        // more than six entries.
        if (list.size() > 6) {
            IdeaViewUtils.setViewVisible(moreImageView);
            moreView.setOnClickListener(moreClickListener);
        } else {
            IdeaViewUtils.setViewGone(moreImageView);
            moreView.setOnClickListener(null);
        }

        // The adapter is built on the first bind that reaches here and reused after that; later
        // binds replace its items and refresh the whole strip.
        if (adapter == null) {
            adapter = new WaitQuestionAdapter(recyclerView);
            adapter.setItems(items);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }
    }

    public void setOnWaitQuestionItemClick(OnWaitQuestionItemClick itemClick) {
        this.itemClickListener = itemClick;
    }

    class WaitQuestionAdapter extends BaseRecyclerAdapter {

        public WaitQuestionAdapter(RecyclerView view) {
            super(view);
        }

        @Override
        public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            // Only type 1 rows get margins, binding and logging; any other type is left untouched.
            int type = getItemViewType(position);
            BaseItem item = getItem(position);

            switch (type) {
                case 1:
                    final WaitQuestionItem itemContent = (WaitQuestionItem) item;
                    ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
                    if (marginLayoutParams != null) {
                        // 5dp on the first item's left and the last item's right; 只显示一个的情况下，两边都留5dp
                        int margin = BTScreenUtils.dp2px(holder.itemView.getContext(), 5);
                        int leftMargin = itemContent.isFirst ? margin : 0;
                        int rightMargin = itemContent.isLast ? margin : 0;
                        // Layout params are written back only when a margin differs, so rebinding
                        // a row whose edges did not change requests no new layout.
                        if (marginLayoutParams.leftMargin != leftMargin || marginLayoutParams.rightMargin != rightMargin) {
                            marginLayoutParams.leftMargin = leftMargin;
                            marginLayoutParams.rightMargin = rightMargin;
                            // A lone item stretches to the full row width between its two 5dp
                            // margins; the others get back their inflated width.
                            marginLayoutParams.width = itemContent.isFirst && itemContent.isLast
                                    ? ViewGroup.LayoutParams.MATCH_PARENT : ((WaitQuestionHolder) holder).itemWidth;
                            holder.itemView.setLayoutParams(marginLayoutParams);
                        }
                    }
                    ((WaitQuestionHolder) holder).bind(itemContent);
                    // The log callback runs after the row is bound, so it gets the holder already
                    // filled with this item's data.
                    if (logCallback != null) {
                        logCallback.addLog3(holder, item);
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            BaseRecyclerHolder holder = null;
            switch (viewType) {
                case 1: {
                    LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                    View view = inflater.inflate(R.layout.idea_hot_wait_for_answer_item_view, parent, false);
                    holder = new WaitQuestionHolder(view);
                    break;
                }
                default:
                    break;
            }
            return holder;
        }
    }

    /**
     * Callbacks for the strip: onQuestionClick gets the id and log-track text stored by the last
     * bind of the tapped row, onMoreClick comes from the more container.
     */
    public interface OnWaitQuestionItemClick {
        void onQuestionClick(long questionId, String logTrackInfo);

        void onMoreClick();
    }

    public interface OnLogCallback {
        void addLog3(BaseRecyclerHolder holder, BaseItem item);
    }

    public void setOnLogCallback(OnLogCallback logCallback) {
        this.logCallback = logCallback;
    }

    class WaitQuestionHolder extends BaseRecyclerHolder {

        private MonitorTextView titleView;

        private long questionId;

        /**
         * Width from the inflated layout, kept so a row that was stretched to MATCH_PARENT as a
         * lone item can be given back its own width when reused.
         */
        private int itemWidth;

        public WaitQuestionHolder(View itemView) {
            super(itemView);
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            // Inflating with the parent and attachToRoot false gives the view layout params from
            // the XML; WRAP_CONTENT is the fallback when none are present.
            itemWidth = layoutParams != null ? layoutParams.width : ViewGroup.LayoutParams.WRAP_CONTENT;
            titleView = (MonitorTextView) itemView.findViewById(R.id.tv_question_title);
            // The listener reads questionId and logTrackInfo when tapped, so it reports the values
            // of the most recent bind.
            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onQuestionClick(questionId, logTrackInfo);
                    }
                }
            });
        }

        /**
         * A null item keeps the previous id, log info and title.
         */
        public void bind(WaitQuestionItem item) {
            if (item == null) {
                return;
            }
            questionId = item.qid;
            this.logTrackInfo = item.logTrackInfoV2;
            if (titleView != null) {
                if (TextUtils.isEmpty(item.title)) {
                    titleView.setText("");
                } else {
                    titleView.setBTTextSmall(item.title);
                }
            }

        }

    }

    class WaitQuestionItem extends BaseItem {
        String title;
        long qid;
        public boolean isFirst = false;
        public boolean isLast = false;

        /**
         * A null title or log-track info becomes an empty string and a null qid becomes 0; a null
         * question leaves title null and qid 0.
         */
        public WaitQuestionItem(int type, Question question) {
            super(type);
            if (question != null) {
                title = question.getTitle() == null ? "" : question.getTitle();
                logTrackInfoV2 = question.getLogTrackInfo() == null ? "" : question.getLogTrackInfo();
                qid = question.getQid() == null ? 0 : question.getQid();
            }
        }

    }
}
