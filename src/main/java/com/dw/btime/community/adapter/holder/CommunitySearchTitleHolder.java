/*
 * Holds the single title text view of a search section header row, looked up once in the
 * constructor and exposed publicly for binding.
 */
package com.dw.btime.community.adapter.holder;

import android.view.View;
import android.widget.TextView;

import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.community.R;

public class CommunitySearchTitleHolder extends BaseRecyclerHolder {
    public TextView titleTv;

    public CommunitySearchTitleHolder(View itemView) {
        super(itemView);

        titleTv = (TextView) findViewById(R.id.title_tv);
    }
}
