/*
 * Recycler holder for one month section. It shows the month title and fills a SearchDateGridView
 * with the month's day cells. setListener only passes the date-tap listener to the grid and does
 * not depend on setInfo having run.
 */
package com.dw.btime.fragment.search;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;

public class SearchMonthHolder extends BaseRecyclerHolder {
    private TextView titleTv;
    private SearchDateGridView dateGrid;

    public SearchMonthHolder(View itemView) {
        super(itemView);
        titleTv = (TextView) findViewById(R.id.date_title_tv);
        dateGrid = (SearchDateGridView) findViewById(R.id.date_grid);
    }

    /**
     * A null item leaves the previous content in place. An empty title sets empty text, so a
     * recycled holder does not keep an old title.
     */
    public void setInfo(SearchMonthItem item) {
        if (item != null) {
            if (!TextUtils.isEmpty(item.monthTitle)) {
                titleTv.setText(item.monthTitle);
            } else {
                titleTv.setText("");
            }
            dateGrid.updateGrid(item.dateItems);
        }
    }

    public void setListener(SearchDateGridView.OnSearchDateClickListener listener) {
        if (dateGrid != null) {
            dateGrid.setDateClickListener(listener);
        }
    }
}
