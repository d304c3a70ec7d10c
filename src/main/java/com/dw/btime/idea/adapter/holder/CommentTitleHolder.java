/*
 * Binds a section title row: the constructor finds the title TextView once and setInfo writes the
 * item's title into it.
 */
package com.dw.btime.idea.adapter.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.idea.item.CommentTitleItem;
import com.dw.btime.parent.R;

public class CommentTitleHolder extends BaseRecyclerHolder {
    private TextView titleView;
    public CommentTitleHolder(View itemView) {
        super(itemView);
        titleView = (TextView) itemView.findViewById(R.id.tv_comment_title);
    }

    public void setInfo(CommentTitleItem item) {
        if (item != null) {
            if (!TextUtils.isEmpty(item.title)) {
                titleView.setText(item.title);
            }else {
                // Clear the text so a recycled row does not keep an older title; a null item skips
                // this and leaves the old text.
                titleView.setText("");
            }
        }
    }
}
