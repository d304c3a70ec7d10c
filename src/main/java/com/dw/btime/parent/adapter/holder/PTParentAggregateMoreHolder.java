/*
 * Shows a single "more" line built from a format string resource filled with the item's
 * totalCount; a null item leaves the previously bound text in place.
 */
package com.dw.btime.parent.adapter.holder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.parent.R;
import com.dw.btime.parent.item.PTParentAggregateMoreItem;

public class PTParentAggregateMoreHolder extends BaseRecyclerHolder {
    private TextView moreView;

    public PTParentAggregateMoreHolder(@NonNull View itemView) {
        super(itemView);
        moreView = itemView.findViewById(R.id.tv_more);
    }

    public void setInfo(PTParentAggregateMoreItem item) {
        if (item == null) {
            return;
        }
        moreView.setText(getResources().getString(R.string.str_parent_aggregate_more_format, item.totalCount));
    }
}
