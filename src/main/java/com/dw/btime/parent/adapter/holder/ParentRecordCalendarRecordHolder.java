/*
 * Binds one calendar record entry to a recycler row. The constructor looks up every child view
 * once, and setInfo then sets the icon and title from the item's action code and shows or hides a
 * time label. It also fills the detail text and uses the isTop flag to show or hide the top
 * divider and timeline and to set the matching top margin. Each bind rewrites most of these views
 * from the new item, so a reused row does not keep the previous item's time, detail or top
 * styling.
 */
package com.dw.btime.parent.adapter.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.parent.R;
import com.dw.btime.parent.item.ParentRecordCalendarRecordItem;

import java.util.Calendar;

public class ParentRecordCalendarRecordHolder
        extends BaseRecyclerHolder {
    private TextView timeView;
    private TextView titleView;
    private TextView detailView;
    private ImageView iconView;

    /**
     * Both dividers only change visibility: timeDividerView follows the time label and
     * topDividerView follows isTop.
     */
    private View timeDividerView;
    private View topDividerView;

    /**
     * setInfo casts contentLayout's layout params to RelativeLayout.LayoutParams, so this view
     * must sit directly inside a RelativeLayout in the row layout.
     */
    private RelativeLayout contentLayout;
    private FrameLayout timeLineLayout;

    /**
     * Every lookup uses the row view passed to the holder, so the layout must contain all eight
     * ids.
     */
    public ParentRecordCalendarRecordHolder(View view) {
        super(view);
        timeView = (TextView) view.findViewById(R.id.tv_time);
        titleView = (TextView) view.findViewById(R.id.tv_title);
        detailView = (TextView) view.findViewById(R.id.tv_detail);
        iconView = (ImageView) view.findViewById(R.id.icon);

        timeDividerView = view.findViewById(R.id.view_time);
        topDividerView = view.findViewById(R.id.view_top);

        contentLayout = (RelativeLayout) view.findViewById(R.id.rl_content);
        timeLineLayout = (FrameLayout) view.findViewById(R.id.time_line);
    }

    /**
     * A null item returns at once and leaves the row exactly as it was last bound.
     */
    public void setInfo(ParentRecordCalendarRecordItem item) {
        if (item == null) {
            return;
        }

        //0:奶 1:换尿布 2:睡眠 3:辅食
        switch (item.action) {
            // Each known code sets both the icon and the title and makes both visible. Any other
            // code reaches the default branch and changes neither view.
            case 0:
                iconView.setImageResource(R.drawable.ic_parent_record_nurse_small);
                DWViewUtils.setViewVisible(iconView);
                titleView.setText(R.string.str_record_add_nurse);
                DWViewUtils.setViewVisible(titleView);
                break;
            case 1:
                iconView.setImageResource(R.drawable.ic_parent_record_diaper_small);
                DWViewUtils.setViewVisible(iconView);
                titleView.setText(R.string.str_record_add_diaper);
                DWViewUtils.setViewVisible(titleView);
                break;
            case 2:
                iconView.setImageResource(R.drawable.ic_parent_record_sleep_small);
                DWViewUtils.setViewVisible(iconView);
                titleView.setText(R.string.str_record_add_sleep);
                DWViewUtils.setViewVisible(titleView);
                break;
            case 3:
                iconView.setImageResource(R.drawable.ic_parent_record_food_small);
                DWViewUtils.setViewVisible(iconView);
                titleView.setText(R.string.str_record_add_supplementary_food);
                DWViewUtils.setViewVisible(titleView);
                break;
            default:
                break;
        }

        // When showTime is false, both the label and its divider are set to GONE rather than
        // invisible, so they take no space in the row.
        if(item.showTime) {
            String timeString = "";
            // If time is later than startTime, the row shows the str_record_add_time_last_night
            // text instead of a clock time.
            if (item.time > item.startTime) {
                timeString = getResources().getString(R.string.str_record_add_time_last_night);
            } else {
                // Otherwise the clock time comes from startTime in the device's default time zone,
                // zero-padded to two digits. For example, 7:05 gives "07" and "05" for the format
                // string.
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(item.startTime);
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                int minute = calendar.get(Calendar.MINUTE);
                timeString = getResources().getString(R.string.str_record_add_time_format_min
                        , String.format("%02d", hour), String.format("%02d", minute));
            }
            timeView.setText(timeString);
            DWViewUtils.setViewVisible(timeView);
            DWViewUtils.setViewVisible(timeDividerView);
        }else{
            DWViewUtils.setViewGone(timeView);
            DWViewUtils.setViewGone(timeDividerView);
        }


        // Null and empty details both clear the view, so a reused row never shows the previous
        // item's detail.
        if (TextUtils.isEmpty(item.detail)) {
            detailView.setText("");
        } else {
            detailView.setText(item.detail);
        }


        // A top row shows the divider and timeline and pushes the content down by 12dp, converted
        // to pixels for the current screen.
        if(item.isTop){
            DWViewUtils.setViewVisible(topDividerView);
            DWViewUtils.setViewVisible(timeLineLayout);

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
            layoutParams.topMargin = BTScreenUtils.dp2px(getContext(), 12);
            contentLayout.setLayoutParams(layoutParams);
        }else{
            // The non-top branch resets the margin to 0. Without this, a recycled row that was
            // bound as top would keep its 12dp gap.
            DWViewUtils.setViewGone(topDividerView);
            DWViewUtils.setViewGone(timeLineLayout);

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
            layoutParams.topMargin = BTScreenUtils.dp2px(getContext(), 0);
            contentLayout.setLayoutParams(layoutParams);
        }
    }
}
