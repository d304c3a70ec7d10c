/*
 * Shows one related-question row: the title in the smaller text size and a formatted answer count
 * that is hidden when the count is 0 or below.
 */
package com.dw.btime.idea.adapter.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.idea.item.SameQuestionItem;
import com.dw.btime.parent.R;
import com.dw.btime.parent.utils.IdeaViewUtils;

public class SameQuestionHolder extends BaseRecyclerHolder {
    private MonitorTextView titleTv;
    private TextView answerNumTv;
    private Context context;

    public SameQuestionHolder(View itemView) {
        super(itemView);
        titleTv = (MonitorTextView) itemView.findViewById(R.id.tv_title);
        answerNumTv = (TextView) itemView.findViewById(R.id.tv_answer_num);
        // The view's own context is used for the answer-count string and number formatting.
        context = itemView.getContext();
    }

    public void setInfo(SameQuestionItem item) {
        if (item == null) return;
        this.logTrackInfo = item.logTrackInfoV2;
        if (titleTv != null) {
            if (!TextUtils.isEmpty(item.title)) {
                titleTv.setBTTextSmaller(item.title);
            } else {
                // An empty title still goes through setBTTextSmaller, so a recycled row never
                // keeps the old title.
                titleTv.setBTTextSmaller("");
            }
        }
        if (answerNumTv != null) {
            // The count text is formatted and set even when it is hidden next: answerNum 0 still
            // builds the string before the view is hidden.
            String str = ConfigUtils.getCommunityFormatNum(context, item.answerNum);
            answerNumTv.setText(String.format(context.getString(R.string.answer_num), str));
            if (item.answerNum <= 0) {
                IdeaViewUtils.setViewGone(answerNumTv);
            } else {
                IdeaViewUtils.setViewVisible(answerNumTv);
            }
        }
    }

}
