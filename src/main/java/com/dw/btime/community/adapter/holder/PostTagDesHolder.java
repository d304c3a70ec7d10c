/*
 * Shows a topic tag's description in an expandable text view that starts collapsed. Null or empty
 * content becomes an empty string, so old text from a recycled row is cleared.
 */
package com.dw.btime.community.adapter.holder;

import android.text.TextUtils;
import android.view.View;

import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.community.R;
import com.dw.btime.provider.view.ExpandTextView;

public class PostTagDesHolder extends BaseRecyclerHolder {
    private ExpandTextView desView;

    public PostTagDesHolder(View itemView) {
        super(itemView);
        desView = itemView.findViewById(R.id.tv_topic_tag_home_item_des);
        // The view starts collapsed here, in the constructor, and setContent does not change that
        // state.
        desView.setExpand(false);
    }

    public void setContent(String content) {
        if (!TextUtils.isEmpty(content)) {
            desView.setOriginalText(content);
        } else {
            desView.setOriginalText("");
        }
    }
}
