/*
 * Binds the footer of the parenting-idea section, which has a see-more button and a quiz button.
 * setInfo ties the see-more button and its divider to item.moreUrl and rebuilds both click
 * listeners for the current item. The callback is looked up at click time.
 */
package com.dw.btime.parent.adapter.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.parent.R;
import com.dw.btime.parent.item.ParentIdeaMoreItem;

public class PTParentIdeaMoreHolder extends BaseRecyclerHolder {
    private TextView seeMoreView;
    private TextView quizView;
    private ImageView centerDivider;
    private OnIdeaMoreCallback callback;

    public PTParentIdeaMoreHolder(View itemView) {
        super(itemView);
        seeMoreView = (TextView) findViewById(R.id.tv_see_more);
        quizView = (TextView) findViewById(R.id.tv_quiz);
        centerDivider = (ImageView) findViewById(R.id.img_center_divider);
    }

    public void setInfo(final ParentIdeaMoreItem item) {
        if (item == null) {
            return;
        }
        // The divider follows the see-more button alone, and the quiz button's visibility is not
        // changed here. Example: an empty moreUrl leaves only the quiz button, with no divider.
        if (TextUtils.isEmpty(item.moreUrl)) {
            DWViewUtils.setViewGone(seeMoreView);
            DWViewUtils.setViewGone(centerDivider);
        } else {
            DWViewUtils.setViewVisible(seeMoreView);
            DWViewUtils.setViewVisible(centerDivider);
        }
        // Both listeners forward the bound item, even when their button is gone, and a null
        // callback makes clicks do nothing.
        seeMoreView.setOnClickListener(DWViewUtils.createInternalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onMoreClick(item);
                }
            }
        }));
        quizView.setOnClickListener(DWViewUtils.createInternalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onQuizClick(item);
                }
            }
        }));
    }

    public void setOnIdeaMoreCallback(OnIdeaMoreCallback callback) {
        this.callback = callback;
    }

    public interface OnIdeaMoreCallback {
        void onQuizClick(ParentIdeaMoreItem item);

        void onMoreClick(ParentIdeaMoreItem item);
    }
}
