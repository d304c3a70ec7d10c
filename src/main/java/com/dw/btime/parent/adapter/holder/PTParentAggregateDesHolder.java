/*
 * Shows a progress line whose template depends on how many of the items have been read, and hides
 * the view when there is nothing to show.
 */
package com.dw.btime.parent.adapter.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.parent.R;
import com.dw.btime.parent.item.PTParentAggregateDesItem;

public class PTParentAggregateDesHolder extends BaseRecyclerHolder {
    private TextView descView;

    public PTParentAggregateDesHolder(@NonNull View itemView) {
        super(itemView);
        descView = itemView.findViewById(R.id.tv_des);
    }

    public void setInfo(PTParentAggregateDesItem item) {
        if (item == null) {
            return;
        }
        String content;
        // A read count of zero or less picks the uncompleted template, any count below the total
        // picks content, and anything else picks the completed one; with readCount 3 and
        // totalCount 10, content is used and %COMP and %TOTAL become 3 and 10.
        if (item.readCount <= 0) {
            content = item.uncompletedContent;
        } else if (item.readCount < item.totalCount) {
            content = item.content;
        } else {
            content = item.completedContent;
        }
        if (!TextUtils.isEmpty(content)) {
            content = content.replaceAll("%TOTAL", String.valueOf(item.totalCount));
            content = content.replaceAll("%COMP", String.valueOf(item.readCount));
        }
        if (TextUtils.isEmpty(content)) {
            descView.setText("");
            DWViewUtils.setViewGone(descView);
        } else {
            descView.setText(content);
            DWViewUtils.setViewVisible(descView);
        }
    }
}
