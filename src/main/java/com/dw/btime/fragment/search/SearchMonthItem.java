/*
 * Holds the data for one month section: year, month, display title, a month time, start and end
 * values, and the day cells the date grid shows. The constructor passes the list type on to
 * BaseItem.
 */
package com.dw.btime.fragment.search;

import com.dw.btime.base_library.base.BaseItem;

import java.util.List;

public class SearchMonthItem extends BaseItem {
    public int year;
    public int month;
    public String monthTitle;
    public long monthTime;
    public List<SearchDateItem> dateItems;
    public long start;
    public long end;

    public SearchMonthItem(int type) {
        super(type);
    }
}
