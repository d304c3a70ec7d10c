/*
 * Shows one post tag as a "#title#" label in a horizontal row of tags, using the tag's position in
 * the row to choose its margins. The 12dp and 16dp margins are turned into pixels once, in the
 * constructor, and reused on every bind.
 */
package com.dw.btime.community.adapter.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.community.R;
import com.dw.btime.community.item.PostTagItem;
import com.dw.btime.dto.community.PostTag;

public class FeedsVideoPostHolder extends BaseRecyclerHolder {
    private MonitorTextView tagView;
    private int smallMargin;
    private int largeMargin;

    public FeedsVideoPostHolder(View itemView) {
        super(itemView);
        tagView = itemView.findViewById(R.id.post_tag_tv);
        smallMargin = BTScreenUtils.dp2px(getContext(), 12);
        largeMargin = BTScreenUtils.dp2px(getContext(), 16);
    }

    /**
     * If the view, the item, its tag or the tag's title is missing or empty, the method returns
     * early and the label keeps whatever it showed before. Margins by index: 0 gives left 16dp
     * only, 1 gives left 12dp and right 16dp, and any other index gives left 12dp only.
     */
    public void setInfo(PostTagItem item, int index) {
        if (tagView == null) {
            return;
        }
        if (item == null) {
            return;
        }
        PostTag postTag = item.mPostTag;
        if (postTag == null) {
            return;
        }
        if (TextUtils.isEmpty(postTag.getTitle())) {
            return;
        }
        String title = "#" + postTag.getTitle() + "#";
        // The cast assumes the label's parent is a LinearLayout; any other parent type would throw
        // ClassCastException here.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tagView.getLayoutParams();
        if (layoutParams != null) {
            if (index == 0) {
                layoutParams.setMargins(largeMargin, 0, 0, 0);
            } else if (index == 1) {
                layoutParams.setMargins(smallMargin, 0, largeMargin, 0);
            } else {
                layoutParams.setMargins(smallMargin, 0, 0, 0);
            }
            tagView.setLayoutParams(layoutParams);
        }
        tagView.setBTTextSmaller(title);
    }
}
