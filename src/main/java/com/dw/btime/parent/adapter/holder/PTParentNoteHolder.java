/*
 * Binds a note card: the note text, plus an optional "more" link whose label comes from the item
 * or a default string.
 */
package com.dw.btime.parent.adapter.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.parent.R;
import com.dw.btime.parent.item.PTParentNoteItem;

public class PTParentNoteHolder extends BaseRecyclerHolder {
    private TextView contentView;
    private View divider;
    private TextView moreView;

    public PTParentNoteHolder(View itemView) {
        super(itemView);
        contentView = (TextView) itemView.findViewById(R.id.tv_content);
        divider = itemView.findViewById(R.id.view_div);
        moreView = (TextView) itemView.findViewById(R.id.tv_note_more);
    }

    public void setInfo(PTParentNoteItem item) {
        if (item == null) {
            return;
        }
        // Empty content is written as "" so that a recycled holder drops the previous note's text.
        if (TextUtils.isEmpty(item.content)) {
            contentView.setText("");
        } else {
            contentView.setText(item.content);
        }
        // The divider and the more link are shown or hidden together, based only on whether the
        // item has a URL.
        if (TextUtils.isEmpty(item.url)) {
            DWViewUtils.setViewGone(divider);
            DWViewUtils.setViewGone(moreView);
        } else {
            DWViewUtils.setViewVisible(divider);
            DWViewUtils.setViewVisible(moreView);
        }
        // The label falls back to the default detail string whenever buttonTitle is empty, and it
        // is set even when the link is hidden.
        String title = item.buttonTitle;
        if (TextUtils.isEmpty(title)) {
            title = getResources().getString(R.string.str_parent_note_detail);
        }
        moreView.setText(title);
    }
}
