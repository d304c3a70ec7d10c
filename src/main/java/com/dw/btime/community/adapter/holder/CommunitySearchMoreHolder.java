/*
 * Holds the title text view and divider of a "more" row in community search. Both are public and
 * looked up once, so whatever binds the row sets their text and visibility directly.
 */
package com.dw.btime.community.adapter.holder;

import android.view.View;

import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.community.R;

public class CommunitySearchMoreHolder extends BaseRecyclerHolder {
    public MonitorTextView tvItemSearchTypeMoreTittle;
    public View viewDivider;

    public CommunitySearchMoreHolder(View itemView) {
        super(itemView);

        tvItemSearchTypeMoreTittle = (MonitorTextView) findViewById(R.id.tv_itemSearchTypeMore_tittle);
        viewDivider = findViewById(R.id.view_divider);
    }
}
