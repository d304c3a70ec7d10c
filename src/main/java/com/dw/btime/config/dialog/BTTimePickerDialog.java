/*
 * Shows an hour and minute picker on two wheels inside the base wheel dialog. The constructor
 * builds fixed two-digit item lists for 0–23 and 0–59, and setTime moves the wheels to a given
 * time. Each wheel selection parses the chosen label back into an int and keeps the label text for
 * the title. The title is rebuilt from the two labels after every selection, and confirm reports
 * the ints to the listener.
 */
package com.dw.btime.config.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dw.btime.base_library.view.BTWheelView;
import com.dw.btime.config.R;

import java.util.ArrayList;

public class BTTimePickerDialog extends BTWheelBaseDialog {
    private OnBTTimeSelectedListener listener;
    private BTWheelView hourWheel;
    private BTWheelView minuteWheel;

    private ArrayList<BTWheelView.WheelItem> hourItems;
    private ArrayList<BTWheelView.WheelItem> minuteItems;
    /**
     * Numeric selection. hourText and minuteText hold the two-digit labels shown in the title;
     * they start as 00 so the title has values before setTime runs.
     */
    private int selectedHour;
    private int selectedMinute;
    private String hourText = "00";
    private String minuteText = "00";

    public BTTimePickerDialog(Context context, boolean isCancelable) {
        super(context);
        View view = createView();
        create(isCancelable, view);
        // fillTimeItems runs after create, so the item lists already exist before any setTime
        // call.
        fillTimeItems();
    }

    private View createView() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.bt_time_picker_dialog, null);
        mTitleTv = view.findViewById(R.id.title_tv);
        hourWheel = view.findViewById(R.id.hour);
        minuteWheel = view.findViewById(R.id.min);
        mConfirmTv = view.findViewById(R.id.confirm_tv);
        mCancelTv = view.findViewById(R.id.cancel_tv);
        mConfirmTv.setOnClickListener(this);
        mCancelTv.setOnClickListener(this);
        setupWheels();
        return view;
    }

    public void setOnBTTimeSelectedListener(OnBTTimeSelectedListener listener) {
        this.listener = listener;
    }

    private void setupWheels() {
        int parentWidth = (int) (0.75f * mScreenWidth);
        hourWheel.setOnBTWheelViewSelectedListener(this);
        hourWheel.setWheelOrder(1);
        hourWheel.setWheelCount(3);
        hourWheel.setWheelTextSize(16);
        hourWheel.setHalfOffset(1);
        hourWheel.setParentViewWidth(parentWidth);

        minuteWheel.setOnBTWheelViewSelectedListener(this);
        minuteWheel.setWheelOrder(2);
        minuteWheel.setWheelCount(3);
        minuteWheel.setWheelTextSize(16);
        minuteWheel.setHalfOffset(1);
        minuteWheel.setParentViewWidth(parentWidth);
    }

    /**
     * Appends 24 hour labels, 00 to 23, and 60 minute labels, 00 to 59, padding values under 10
     * with a leading zero. It appends without clearing, so it must run only once, from the
     * constructor.
     */
    private void fillTimeItems() {
        if (null == hourItems) {
            hourItems = new ArrayList<>();
        }
        for (int i = 0; i < 24; i++) {
            BTWheelView.WheelItem item;
            if (i < 10) {
                item = new BTWheelView.WheelItem("0" + i);
            } else {
                item = new BTWheelView.WheelItem(String.valueOf(i));
            }
            hourItems.add(item);
        }
        if (null == minuteItems) {
            minuteItems = new ArrayList<>();
        }
        for (int i = 0; i < 60; i++) {
            BTWheelView.WheelItem item;
            if (i < 10) {
                item = new BTWheelView.WheelItem("0" + i);
            } else {
                item = new BTWheelView.WheelItem(String.valueOf(i));
            }
            minuteItems.add(item);
        }
    }

    /**
     * A negative hour or minute leaves that part unchanged, so setTime(-1, 30) moves only the
     * minutes. Example: setTime(7, 5) stores 7 and 5 with the labels 07 and 05 and puts the wheels
     * at indexes 7 and 5.
     */
    public void setTime(int hour, int minute) {
        if (hour >= 0) {
            selectedHour = hour;
            if (hour < 10) {
                hourText = "0" + selectedHour;
            } else {
                hourText = String.valueOf(hour);
            }
        }
        if (minute >= 0) {
            selectedMinute = minute;
            if (minute < 10) {
                minuteText = "0" + selectedMinute;
            } else {
                minuteText = String.valueOf(minute);
            }
        }
        refreshWheels();
    }

    private void refreshWheels() {
        hourWheel.setData(hourItems);
        hourWheel.setselection(findHourIndex(), true, false);
        minuteWheel.setData(minuteItems);
        minuteWheel.setselection(findMinuteIndex(), true, false);
        updateTitle();
    }

    /**
     * Parses each label back to an int, so the label 07 matches 7. A value with no label, such as
     * 24, returns index 0.
     */
    private int findHourIndex() {
        int index = 0;
        if (null != hourItems) {
            for (int i = 0; i < hourItems.size(); i++) {
                BTWheelView.WheelItem item = hourItems.get(i);
                if (null != item && !TextUtils.isEmpty(item.title)) {
                    if (Integer.valueOf(selectedHour).equals(Integer.valueOf(item.title))) {
                        index = i;
                        break;
                    }
                }
            }
        }
        return index;
    }

    /**
     * Same search over the 60 minute labels, also falling back to index 0.
     */
    private int findMinuteIndex() {
        int index = 0;
        if (null != minuteItems) {
            for (int i = 0; i < minuteItems.size(); i++) {
                BTWheelView.WheelItem item = minuteItems.get(i);
                if (null != item && !TextUtils.isEmpty(item.title)) {
                    if (Integer.valueOf(selectedMinute).equals(Integer.valueOf(item.title))) {
                        index = i;
                        break;
                    }
                }
            }
        }
        return index;
    }

    @Override
    protected void resetWheel() {
        if (null != hourWheel) {
            hourWheel.resetWheel();
        }
        if (null != minuteWheel) {
            minuteWheel.resetWheel();
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored while either wheel is moving.
        if (isWheelScrolling()) return;
        // Both buttons dismiss the dialog; only confirm calls the listener, and it does so after
        // the dismiss.
        if (null != mDialog) {
            mDialog.dismiss();
        }

        if (mConfirmTv.equals(v)) {
            if (listener != null) {
                listener.onTimeSeted(selectedHour, selectedMinute);
            }
        }
    }

    private boolean isWheelScrolling() {
        return null != hourWheel && null != minuteWheel
                && !(hourWheel.isFinished() && minuteWheel.isFinished());
    }

    /**
     * Orders 1 and 2 were set on the hour and minute wheels in setupWheels. The title is refreshed
     * on every call, including calls with an unknown order.
     */
    @Override
    public void onSelected(int selection, int wheelOrder) {
        switch (wheelOrder) {
            case 1:
                onHourSelected(selection);
                break;
            case 2:
                onMinuteSelected(selection);
                break;
            default:
                break;
        }
        updateTitle();
    }

    /**
     * A position out of range, a null item or an empty label leaves both the int and the label
     * unchanged.
     */
    private void onHourSelected(int selection) {
        if (null != hourItems && selection >= 0 && selection < hourItems.size()) {
            BTWheelView.WheelItem item = hourItems.get(selection);
            if (null != item && !TextUtils.isEmpty(item.title)) {
                selectedHour = Integer.valueOf(item.title);
                hourText = item.title;
            }
        }
    }

    private void onMinuteSelected(int selection) {
        if (null != minuteItems && selection >= 0 && selection < minuteItems.size()) {
            BTWheelView.WheelItem item = minuteItems.get(selection);
            if (null != item && !TextUtils.isEmpty(item.title)) {
                selectedMinute = Integer.valueOf(item.title);
                minuteText = item.title;
            }
        }
    }

    /**
     * Formats the stored labels rather than the ints, so the title keeps two digits for each part.
     */
    private void updateTitle() {
        if (null != mTitleTv) {
            mTitleTv.setText(mContext.getString(R.string.str_bt_dialog_time_format, hourText, minuteText));
        }
    }

    /**
     * Once the lists are nulled, the index lookups return 0 and wheel selections are ignored.
     */
    public void destory() {
        if (null != hourWheel) {
            hourWheel.destory();
        }
        if (null != minuteWheel) {
            minuteWheel.destory();
        }
        if (null != hourItems) {
            hourItems.clear();
            hourItems = null;
        }
        if (null != minuteItems) {
            minuteItems.clear();
            minuteItems = null;
        }
    }

    /**
     * Receives the hour and minute ints that were selected when confirm was clicked.
     */
    public interface OnBTTimeSelectedListener {
        void onTimeSeted(int hour, int minute);
    }
}
