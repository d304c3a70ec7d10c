package com.dw.btime.pregnant.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import java.util.Date;

/**
 * The month calendar of the pregnancy pages, in a popup under the anchor view: the days from the
 * start to the end date can be picked, the current date is highlighted. The area below the
 * calendar is dimmed, and a tap there or the picker's close button dismisses it.
 */
public class PgntCalendarPop {
    private final PopupWindow popupWindow;
    private final BTDatePickerNewView datePickerView;

    public PgntCalendarPop(Context context, Date startDate, Date endDate, Date curDate) {
        FrameLayout content = new FrameLayout(context);
        content.setBackgroundColor(0x80000000);
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        datePickerView = new BTDatePickerNewView(context);
        datePickerView.setBackgroundColor(0xFFFFFFFF);
        datePickerView.setClickable(true);
        datePickerView.setMinDate(startDate);
        datePickerView.setMaxDate(endDate);
        datePickerView.setCurrentDate(curDate != null ? curDate : new Date());
        datePickerView.setCloseClickListener(new BTDatePickerNewView.OnDatePickCloseListener() {
            @Override
            public void onClose() {
                dismiss();
            }
        });
        content.addView(datePickerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.setOutsideTouchable(true);
    }

    /**
     * The week label and special-day mark of each day cell.
     */
    public void setOnDayTagCustom(BTDatePickerNewView.OnDayViewCustom custom) {
        datePickerView.setOnDayViewCustom(custom);
    }

    public void setOnDaySelectListener(BTDatePickerNewView.OnDateSelectListener listener) {
        datePickerView.setOnDateSelectListener(listener);
    }

    /**
     * Shows the calendar right under the anchor, covering the rest of the root view's window.
     */
    public void show(View rootView, View anchorView) {
        datePickerView.generateView();
        View anchor = anchorView != null ? anchorView : rootView;
        if (anchor == null || anchor.getWindowToken() == null) {
            return;
        }
        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        int top = location[1] + anchor.getHeight();
        if (rootView != null) {
            int[] rootLocation = new int[2];
            rootView.getLocationInWindow(rootLocation);
            int height = rootLocation[1] + rootView.getHeight() - top;
            if (height > 0) {
                popupWindow.setHeight(height);
            }
        }
        popupWindow.showAtLocation(anchor, Gravity.TOP | Gravity.START, 0, top);
    }

    public void dismiss() {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
}
