/*
 * Builds the date header text for an album group from its start and end times in milliseconds. It
 * picks one of three string templates: a single date, a range ending in the same month, or a range
 * ending in another month. The item passed to setInfo must be non-null.
 */
package com.dw.btime.album;

import android.view.View;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.util.DateUtils;

import java.util.Calendar;

public class AlbumTitleHolder extends BaseRecyclerHolder {
    private TextView titleView;

    public AlbumTitleHolder(View v) {
        super(v);
        titleView = (TextView) v;
    }

    public void setInfo(AlbumTitleItem item) {
        String dateTitle = null;
        Calendar calendar = DateUtils.calendarInstance();
        calendar.setTimeInMillis(item.startTime);
        int startYear = calendar.get(Calendar.YEAR);
        int startMonth = calendar.get(Calendar.MONTH) + 1;
        int startDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        // This is the last day of the start month, read before the calendar is moved to the end
        // time.
        int endDayOfMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        calendar.setTimeInMillis(item.endTime);
        int endMonth = calendar.get(Calendar.MONTH) + 1;
        int endDayOfMonth1 = calendar.get(Calendar.DAY_OF_MONTH);
        long time = item.endTime - item.startTime;
        // The threshold is the number of days from the start day to the end of that month (at
        // least 1) times one day. For example, starting on the 28th of a 30-day month gives 3
        // days, so a range over 3 days, or over one day with a different end month, uses the
        // template that includes the end month.
        if (time > (endDayOfMonth - startDayOfMonth + 1 < 1 ? 1 : endDayOfMonth - startDayOfMonth + 1) * 86400000L
                || (time > 86400000L && endMonth != startMonth)) {
            calendar.setTimeInMillis(item.endTime);
            dateTitle = getResources().getString(R.string.str_baby_album_date_title2, startYear, startMonth, startDayOfMonth, endMonth, endDayOfMonth1);
        } else if (time > 86400000L) {
            calendar.setTimeInMillis(item.endTime);
            dateTitle = getResources().getString(R.string.str_baby_album_date_title1, startYear, startMonth, startDayOfMonth, endDayOfMonth1);
        } else {
            // A range of one day or less shows only the start date.
            dateTitle = getResources().getString(R.string.str_baby_album_date_title0, startYear, startMonth, startDayOfMonth);
        }
        titleView.setText(dateTitle);
    }
}
