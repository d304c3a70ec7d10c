/*
 * Binds the footer of the feeding section: a "see more" button and an "add" button whose
 * visibility follows the item's history and record URLs. Click listeners are rebuilt on every bind
 * and capture that bind's item. The callback is read only at click time, so setOnFeedMoreCallback
 * may be called before or after setInfo.
 */
package com.dw.btime.parent.adapter.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.parent.R;
import com.dw.btime.parent.item.PTParentFeedingMoreItem;

public class PTParentFeedMoreHolder extends BaseRecyclerHolder {
    private TextView seeMoreView;
    private TextView addView;

    private ImageView centerDivider;

    private OnFeedMoreCallback callback;

    public PTParentFeedMoreHolder(View view) {
        super(view);
        seeMoreView = (TextView) findViewById(R.id.tv_see_more);
        addView = (TextView) findViewById(R.id.tv_add);
        centerDivider = (ImageView) findViewById(R.id.img_center_divider);
    }

    public void setInfo(final PTParentFeedingMoreItem item) {
        if (item == null) {
            return;
        }
        // The divider between the two buttons is shown only when both URLs are non-empty, because
        // either empty URL hides its button and clears this flag. Example: a set historyUrl with
        // an empty recordUrl gives see-more visible, add gone and the divider gone.
        boolean showDivder = true;
        if (TextUtils.isEmpty(item.historyUrl)) {
            DWViewUtils.setViewGone(seeMoreView);
            showDivder = false;
        } else {
            DWViewUtils.setViewVisible(seeMoreView);
        }
        if (TextUtils.isEmpty(item.recordUrl)) {
            DWViewUtils.setViewGone(addView);
            showDivder = false;
        } else {
            DWViewUtils.setViewVisible(addView);
        }
        if (showDivder) {
            DWViewUtils.setViewVisible(centerDivider);
        } else {
            DWViewUtils.setViewGone(centerDivider);
        }
        // Listeners are attached even to buttons hidden above, and a missing callback makes the
        // click do nothing.
        seeMoreView.setOnClickListener(DWViewUtils.createInternalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onSeeMoreClick(item);
                }
            }
        }));
        addView.setOnClickListener(DWViewUtils.createInternalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onAddClick(item);
                }
            }
        }));

    }

    public void setOnFeedMoreCallback(OnFeedMoreCallback callback) {
        this.callback = callback;
    }

    public interface OnFeedMoreCallback {
        void onSeeMoreClick(PTParentFeedingMoreItem item);

        void onAddClick(PTParentFeedingMoreItem item);
    }
}
