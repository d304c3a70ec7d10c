/*
 * Shows a popup with three wheels (day, hour, minute) for picking a moment between the baby's
 * birthday and the time the popup was built, and reports the pick through SelectCallback. The
 * constructor inflates the layout, wires the wheel listeners and starts dimming the host
 * Activity's window. The caller sets the last selection, empty-select mode and callback, then
 * calls initCurrentTime, which builds the day list and sets up the hour and minute wheels. Later
 * wheel scrolls cascade day to hour to minute, narrowing the ranges on the first and last day. The
 * parallel item and value lists plus the selected indexes are the state shared by all of these
 * steps, and getSelectedTime turns them back into milliseconds.
 */
package com.dw.btime.parent.view;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dw.baby.dto.BabyData;
import com.dw.btime.parent.R;
import com.dw.btime.parent.utils.ParentDateUtils;
import com.dw.btime.parent.utils.ParentUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ParentRecordTimePickPopupWindow extends PopupWindow implements View.OnClickListener {

    /**
     * Used to inflate the layout and read resources, and, when it is an Activity, as the window
     * whose alpha is animated.
     */
    private Context context;

    private TextView cancelView;
    private TextView completeView;
    private BTWheelView dayWheel;
    private BTWheelView hourWheel;
    private BTWheelView minuteWheel;

    /**
     * Read once in initViews and used to split the row into wheel widths of 45%, 25% and 35%.
     */
    private int screenWidth;

    /**
     * Each item list runs parallel to the value list of the same wheel below, so index i in
     * dayItems is the day at dayTimes index i, and likewise for hours and minutes.
     */
    private List<BTWheelView.WheelItem> dayItems;
    private List<BTWheelView.WheelItem> hourItems;
    private List<BTWheelView.WheelItem> minuteItems;
    private List<Long> dayTimes;
    private List<Integer> hourValues;
    private List<Integer> minuteValues;

    private long babyId;
    /**
     * Captured once at construction and used as the upper bound of the pickable range; it is not
     * refreshed while the popup stays open.
     */
    private long createdTime;
    /**
     * -1 means nothing selected yet; initCurrentTime and the setup methods fall back to the last
     * item in that case.
     */
    private int selectedDayIndex = -1;
    private int selectedHourIndex = -1;
    private int selectedMinuteIndex = -1;
    /**
     * The hour and minute values, unlike the indexes, survive a range rebuild, so findHourIndex
     * and findMinuteIndex use them to keep the same hour or minute after the list changes.
     */
    private int selectedHour;
    private int selectedMinute;
    /**
     * Birth hour and minute bound the first day; current hour and minute, taken from createdTime,
     * bound the last day.
     */
    private long babyBirthdayMillis;
    private int birthHour;
    private int birthMinute;
    private int currentHour;
    private int currentMinute;

    /**
     * Stays 0 unless setLastSelectTime runs before initCurrentTime, which reads it to preselect
     * the earlier choice.
     */
    private long lastSelectTime;
    private int lastSelectHour;
    private int lastSelectMinute;
    /**
     * When true, the cancel button shows a different label and reports selectEmpty to the
     * callback.
     */
    private boolean selectEmpty;

    private SelectCallback selectCallback;

    public ParentRecordTimePickPopupWindow(Context context, long babyId) {
        super(context);
        this.context = context;
        this.babyId = babyId;
        this.createdTime = System.currentTimeMillis();
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(R.layout.pop_parent_record_time_pick, null, false);
        contentView.measure(0, 0);
        this.setContentView(contentView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // Alpha 102 of 255 gives a black background about 40% opaque behind the wheels.
        ColorDrawable dw = new ColorDrawable(Color.argb(102, 0, 0, 0));
        this.setBackgroundDrawable(dw);
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.setAnimationStyle(R.style.action_bar_anim);

        // Dimming starts here at construction time; dismiss runs the reverse animation.
        setBackgroundShadow(true);

        cancelView = contentView.findViewById(R.id.tv_cancel);
        completeView = contentView.findViewById(R.id.tv_complete);
        dayWheel = contentView.findViewById(R.id.wheel_day);
        hourWheel = contentView.findViewById(R.id.wheel_hour);
        minuteWheel = contentView.findViewById(R.id.wheel_min);

        // A new day changes both bounds, so the hour wheel is rebuilt first and the minute wheel
        // second, because the minute bounds read the freshly set selectedHourIndex.
        dayWheel.setOnBTWheelViewSelectedListener(new BTWheelView.OnBTWheelViewSelectedListener() {
            @Override
            public void onSelected(int selectedIndex, int selectCount) {
                selectedDayIndex = selectedIndex;
                updateHourWheel();
                updateMinuteWheel();
            }
        });
        // The hour value is stored along with its index so later rebuilds can find the same hour
        // in a shifted list.
        hourWheel.setOnBTWheelViewSelectedListener(new BTWheelView.OnBTWheelViewSelectedListener() {
            @Override
            public void onSelected(int selectedIndex, int selectCount) {
                selectedHourIndex = selectedIndex;
                if (hourValues != null && selectedIndex >= 0 && selectedIndex < hourValues.size()) {
                    selectedHour = hourValues.get(selectedIndex);
                }
                updateMinuteWheel();
            }
        });
        minuteWheel.setOnBTWheelViewSelectedListener(new BTWheelView.OnBTWheelViewSelectedListener() {
            @Override
            public void onSelected(int selectedIndex, int selectCount) {
                selectedMinuteIndex = selectedIndex;
                if (minuteValues != null && selectedIndex >= 0
                        && selectedIndex < minuteValues.size() && minuteValues.get(selectedIndex) != null) {
                    selectedMinute = minuteValues.get(selectedIndex);
                }
            }
        });

        cancelView.setOnClickListener(this);
        completeView.setOnClickListener(this);

        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Rebuilds the hour range for the chosen day: the first day starts at birthHour, the last ends
     * at currentHour, and a single-day list gets both. With birth 08:30 and creation 14:10 on the
     * same day, the range is 8..14; on a later last day it is 0..14.
     */
    private void updateHourWheel() {
        int start = 0;
        int end = 23;

        if (selectedDayIndex == 0) {//所有有效日期中的最小日期
            start = birthHour;
        }
        if (dayItems != null && selectedDayIndex == dayItems.size() - 1) {//所有有效日期中的最大日期
            end = currentHour;
        }

        fillHourItems(start, end);

        if (hourWheel != null) {
            hourWheel.setData(hourItems);
            // If the earlier hour is outside the new range, findHourIndex picks the last item
            // rather than the nearest. With selectedHour 20 and a range of 0..14, it picks index
            // 14, which is hour 14.
            selectedHourIndex = findHourIndex();
            hourWheel.setselection(selectedHourIndex, true, true);

            // selectedHour is synced to the hour actually shown, so the next rebuild keys off it.
            if (hourValues != null && selectedHourIndex >= 0 && selectedHourIndex < hourValues.size()) {
                selectedHour = hourValues.get(selectedHourIndex);
            }
        }
    }

    /**
     * Minute bounds need both the day and the hour to be at an edge. On the first day with hour
     * index 0 (the birth hour) and birth minute 30, the range is 30..59. On the last day at its
     * last hour with current minute 10, it is 0..10.
     */
    private void updateMinuteWheel() {
        int start = 0;
        int end = 59;

        if (selectedDayIndex == 0) {//所有有效日期中的最小日期
            if (selectedHourIndex == 0) {
                start = birthMinute;
            } else {
                start = 0;
            }
        }
        if (dayItems != null && selectedDayIndex == dayItems.size() - 1) {//所有有效日期中的最大日期
            if (hourItems != null && selectedHourIndex == hourItems.size() - 1) {
                end = currentMinute;
            } else {
                end = 59;
            }
        }

        fillMinuteItems(start, end);

        if (minuteWheel != null) {
            minuteWheel.setData(minuteItems);
            selectedMinuteIndex = findMinuteIndex();
            minuteWheel.setselection(selectedMinuteIndex, true, false);

            if (minuteValues != null && selectedMinuteIndex >= 0
                    && selectedMinuteIndex < minuteValues.size() && minuteValues.get(selectedMinuteIndex) != null) {
                selectedMinute = minuteValues.get(selectedMinuteIndex);
            }
        }
    }

    /**
     * Matches by the item's title text against selectedHour. When nothing matches, it returns the
     * last index, or -1 if the list is empty.
     */
    private int findHourIndex() {
        if (hourItems != null) {
            for (int index = 0; index < hourItems.size(); index++) {
                BTWheelView.WheelItem item = hourItems.get(index);
                if (item != null && TextUtils.equals(String.valueOf(selectedHour), item.title)) {
                    return index;
                }
            }
            return hourItems.size() - 1;
        }
        return 0;
    }

    /**
     * Clears and refills both hour lists in the same order so their indexes stay aligned. If start
     * exceeds end, both stay empty.
     */
    private void fillHourItems(int start, int end) {
        if (hourValues == null) {
            hourValues = new ArrayList<>();
        } else {
            hourValues.clear();
        }
        if (hourItems == null) {
            hourItems = new ArrayList<>();
        } else {
            hourItems.clear();
        }
        for (int i = start; i <= end; i++) {
            hourValues.add(i);
            BTWheelView.WheelItem wheelItem = new BTWheelView.WheelItem(String.valueOf(i));
            hourItems.add(wheelItem);
        }
    }

    /**
     * Same lookup as findHourIndex, on minute titles against selectedMinute.
     */
    private int findMinuteIndex() {
        if (minuteItems != null) {
            for (int index = 0; index < minuteItems.size(); index++) {
                BTWheelView.WheelItem item = minuteItems.get(index);
                if (item != null && TextUtils.equals(String.valueOf(selectedMinute), item.title)) {
                    return index;
                }
            }
            return minuteItems.size() - 1;
        }
        return 0;
    }

    /**
     * Keeps minuteItems and minuteValues index-aligned, like fillHourItems. Inclusive bounds give
     * 60 entries for 0..59.
     */
    private void fillMinuteItems(int start, int end) {
        if (minuteItems == null) {
            minuteItems = new ArrayList<>();
        } else {
            minuteItems.clear();
        }
        if (minuteValues == null) {
            minuteValues = new ArrayList<>();
        } else {
            minuteValues.clear();
        }
        for (int i = start; i <= end; i++) {
            minuteValues.add(i);
            BTWheelView.WheelItem wheelItem = new BTWheelView.WheelItem(String.valueOf(i));
            minuteItems.add(wheelItem);
        }
    }

    /**
     * Does nothing unless the baby and its birthday are found. The hour and minute parts of the
     * birthday, the creation time and the last selection are read before the calendars are cut to
     * midnight.
     */
    public void initCurrentTime() {
        BabyData babyData = ParentUtils.getBaby(babyId);
        if (babyData != null && babyData.getBirthday() != null) {
            ensureLists();

            babyBirthdayMillis = babyData.getBirthday().getTime();
            Calendar babyCalendar = Calendar.getInstance();
            babyCalendar.setTimeInMillis(babyBirthdayMillis);
            birthHour = babyCalendar.get(Calendar.HOUR_OF_DAY);
            birthMinute = babyCalendar.get(Calendar.MINUTE);

            Calendar endCalendar = Calendar.getInstance();
            endCalendar.setTimeInMillis(createdTime);
            currentHour = endCalendar.get(Calendar.HOUR_OF_DAY);
            currentMinute = endCalendar.get(Calendar.MINUTE);

            Calendar lastSelectTimeCalendar = Calendar.getInstance();
            lastSelectTimeCalendar.setTimeInMillis(lastSelectTime);
            lastSelectHour = lastSelectTimeCalendar.get(Calendar.HOUR_OF_DAY);
            lastSelectMinute = lastSelectTimeCalendar.get(Calendar.MINUTE);

            // All three calendars are cut to midnight. The day list then spans whole dates, and
            // the match inside the loop can compare the last-selected day by exact milliseconds.
            babyCalendar.set(Calendar.HOUR_OF_DAY, 0);
            babyCalendar.set(Calendar.MINUTE, 0);
            babyCalendar.set(Calendar.SECOND, 0);
            babyCalendar.set(Calendar.MILLISECOND, 0);
            endCalendar.set(Calendar.HOUR_OF_DAY, 0);
            endCalendar.set(Calendar.MINUTE, 0);
            endCalendar.set(Calendar.SECOND, 0);
            endCalendar.set(Calendar.MILLISECOND, 0);
            lastSelectTimeCalendar.set(Calendar.HOUR_OF_DAY, 0);
            lastSelectTimeCalendar.set(Calendar.MINUTE, 0);
            lastSelectTimeCalendar.set(Calendar.SECOND, 0);
            lastSelectTimeCalendar.set(Calendar.MILLISECOND, 0);

            List<Date> dates = ParentDateUtils.getCalendarList(babyCalendar.getTimeInMillis(), endCalendar.getTimeInMillis());
            // While getCalendarList returns null, the end date moves forward one day and the call
            // is retried; the loop only exits on a non-null list.
            while (dates == null) {
                endCalendar.add(Calendar.DAY_OF_YEAR, 1);
                dates = ParentDateUtils.getCalendarList(babyCalendar.getTimeInMillis(), endCalendar.getTimeInMillis());
            }

            boolean totalDay = false;
            for (Date date : dates) {
                if (date == null) {
                    continue;
                }
                long time = date.getTime();
                // babyCalendar is reused here only to read the month and day of each listed date.
                babyCalendar.setTime(date);

                String title;
                // The "today" label is checked against the live clock, not createdTime. Other days
                // use the month/day format, with 1 added because Calendar months start at 0.
                if (ParentDateUtils.isTheSameDay(time, System.currentTimeMillis())) {
                    title = context.getResources().getString(R.string.str_parenting_today);
                } else {
                    int month = babyCalendar.get(Calendar.MONTH) + 1;
                    int day = babyCalendar.get(Calendar.DAY_OF_MONTH);
                    title = context.getResources().getString(R.string.str_record_add_time_format_select, month, day);
                }

                dayTimes.add(time);

                BTWheelView.WheelItem item = new BTWheelView.WheelItem(title);
                dayItems.add(item);

                // totalDay records that the last-selected date is in range. The hour and minute
                // wheels then preselect the last hour and minute instead of the current ones.
                if (time == lastSelectTimeCalendar.getTimeInMillis()) {
                    selectedDayIndex = dayItems.indexOf(item);
                    totalDay = true;
                }
            }

            dayWheel.setWheelTextSizeSel(20);
            dayWheel.setWheelOrder(1);
            dayWheel.setWheelCount(1);
            dayWheel.setWheelTextSize(16);
            dayWheel.setHalfOffset(2);
            dayWheel.setParentViewWidth((int) (screenWidth * 0.45));
            dayWheel.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            dayWheel.setItemFitWidth(true);
            dayWheel.setShowUnit(false);

            dayWheel.setData(dayItems);
            // With no matching day, the selection falls back to the last entry, the creation day.
            if (selectedDayIndex != -1) {
                dayWheel.setselection(selectedDayIndex, true, false);
            } else {
                selectedDayIndex = dayItems.size() - 1;
                dayWheel.setselection(selectedDayIndex, true, false);
            }

            // The hour wheel has to be set up before the minute wheel, since the minute bounds
            // compare selectedHourIndex with hourItems.size().
            setupHourWheel(totalDay);

            setupMinuteWheel(totalDay);
        }
    }

    /**
     * Initial fill of the minute wheel. It appends to the lists from ensureLists rather than
     * clearing them, and it preselects lastSelectMinute when totalDay is set or currentMinute
     * otherwise.
     */
    private void setupMinuteWheel(boolean totalDay) {
        if (minuteValues == null) {
            return;
        }
        if (minuteItems == null) {
            return;
        }

        int start = 0;
        int end = 59;

        if (selectedDayIndex == 0 && selectedHourIndex == 0) {//所有有效日期中的最小日期
            start = birthMinute;
        }
        if (selectedDayIndex == dayItems.size() - 1 && selectedHourIndex == hourItems.size() - 1) {//所有有效日期中的最大日期
            end = currentMinute;
        }

        for (int i = start; i <= end; i++) {
            minuteValues.add(i);
            BTWheelView.WheelItem item = new BTWheelView.WheelItem(String.valueOf(i));
            minuteItems.add(item);
            if (totalDay) {
                if (i == lastSelectMinute) {
                    selectedMinuteIndex = minuteItems.indexOf(item);
                }
            } else {
                if (i == currentMinute) {
                    selectedMinuteIndex = minuteItems.indexOf(item);
                }
            }
        }

        minuteWheel.setWheelTextSizeSel(20);
        minuteWheel.setWheelOrder(1);
        minuteWheel.setWheelCount(1);
        minuteWheel.setWheelTextSize(16);
        minuteWheel.setHalfOffset(2);
        minuteWheel.setParentViewWidth((int) (screenWidth * 0.35));
        minuteWheel.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        minuteWheel.setItemFitWidth(true);
        minuteWheel.setShowUnit(false);

        minuteWheel.setData(minuteItems);
        // If the wanted minute fell outside the range, the index is still -1 and the last minute
        // is chosen. With range 0..10 and lastSelectMinute 45, that is index 10.
        if (selectedMinuteIndex != -1) {
            minuteWheel.setselection(selectedMinuteIndex, true, false);
        } else {
            selectedMinuteIndex = minuteItems.size() - 1;
            minuteWheel.setselection(selectedMinuteIndex, true, false);
        }
        if (selectedMinuteIndex >= 0 && selectedMinuteIndex < minuteValues.size() && minuteValues.get(selectedMinuteIndex) != null) {
            selectedMinute = minuteValues.get(selectedMinuteIndex);
        }
    }

    /**
     * Initial fill of the hour wheel with the same edge rules as updateHourWheel. It preselects
     * lastSelectHour when totalDay is set, or currentHour otherwise.
     */
    private void setupHourWheel(boolean totalDay) {
        if (hourValues == null) {
            return;
        }
        if (hourItems == null) {
            return;
        }

        int start = 0;
        int end = 23;

        if (selectedDayIndex == 0) {//所有有效日期中的最小日期
            start = birthHour;
        }
        if (selectedDayIndex == dayItems.size() - 1) {//所有有效日期中的最大日期
            end = currentHour;
        }

        for (int i = start; i <= end; i++) {
            hourValues.add(i);
            BTWheelView.WheelItem item = new BTWheelView.WheelItem(String.valueOf(i));
            hourItems.add(item);
            if (totalDay) {
                if (i == lastSelectHour) {
                    selectedHourIndex = hourItems.indexOf(item);
                }
            } else {
                if (i == currentHour) {
                    selectedHourIndex = hourItems.indexOf(item);
                }
            }
        }

        hourWheel.setWheelTextSizeSel(20);
        hourWheel.setWheelOrder(1);
        hourWheel.setWheelCount(1);
        hourWheel.setWheelTextSize(16);
        hourWheel.setHalfOffset(2);
        hourWheel.setParentViewWidth((int) (screenWidth * 0.25));
        hourWheel.setGravity(Gravity.CENTER);
        hourWheel.setItemFitWidth(true);
        hourWheel.setShowUnit(false);

        hourWheel.setData(hourItems);
        // An hour outside the range leaves the index at -1, so the wheel falls back to its last
        // hour.
        if (selectedHourIndex != -1) {
            hourWheel.setselection(selectedHourIndex, true, false);
        } else {
            selectedHourIndex = hourItems.size() - 1;
            hourWheel.setselection(selectedHourIndex, true, false);
        }
        if (selectedHourIndex >= 0 && selectedHourIndex < hourValues.size() && hourValues.get(selectedHourIndex) != null) {
            selectedHour = hourValues.get(selectedHourIndex);
        }
    }

    /**
     * Creates only the lists that are still null, so lists built earlier are kept with their
     * contents.
     */
    private void ensureLists() {
        if (dayItems == null) {
            dayItems = new ArrayList<>();
        }
        if (hourItems == null) {
            hourItems = new ArrayList<>();
        }
        if (minuteItems == null) {
            minuteItems = new ArrayList<>();
        }
        if (dayTimes == null) {
            dayTimes = new ArrayList<>();
        }
        if (hourValues == null) {
            hourValues = new ArrayList<>();
        }
        if (minuteValues == null) {
            minuteValues = new ArrayList<>();
        }
    }

    /**
     * Starts from the live clock, then replaces the date with the chosen day's midnight and sets
     * the hour and minute. Picking a midnight entry, hour 14 and minute 5 yields that day at
     * 14:05:00.000. Any part whose index is invalid keeps the current clock's value.
     */
    private long getSelectedTime() {
        Calendar calendar = Calendar.getInstance();
        if (dayTimes != null && selectedDayIndex >= 0
                && selectedDayIndex < dayTimes.size() && dayTimes.get(selectedDayIndex) != null) {
            calendar.setTimeInMillis(dayTimes.get(selectedDayIndex));
        }
        if (hourValues != null && selectedHourIndex >= 0
                && selectedHourIndex < hourValues.size() && hourValues.get(selectedHourIndex) != null) {
            calendar.set(Calendar.HOUR_OF_DAY, hourValues.get(selectedHourIndex));
        }
        if (minuteValues != null && selectedMinuteIndex >= 0
                && selectedMinuteIndex < minuteValues.size() && minuteValues.get(selectedMinuteIndex) != null) {
            calendar.set(Calendar.MINUTE, minuteValues.get(selectedMinuteIndex));
        }
        return calendar.getTimeInMillis();
    }

    /**
     * Animates the window alpha over 200 ms, from 1.0 down to 0.4 to show the shadow or back up to
     * clear it. Nothing changes when the context is not an Activity.
     */
    public void setBackgroundShadow(boolean isShowShadow) {
        ValueAnimator valueAtor;
        if (isShowShadow) {
            valueAtor = ValueAnimator.ofFloat(1.0f, 0.4f);
        } else {
            valueAtor = ValueAnimator.ofFloat(0.4f, 1.0f);
        }
        valueAtor.setDuration(200L);
        valueAtor.setInterpolator(new AccelerateDecelerateInterpolator());
        valueAtor.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (context instanceof Activity) {
                    setWindowAlpha((Activity) context, ((Float) animation.getAnimatedValue()).floatValue());
                }
            }
        });
        valueAtor.start();
    }

    /**
     * FLAG_DIM_BEHIND stays set for every alpha below 1 and is cleared only at exactly 1, which
     * the reverse animation ends on.
     */
    private void setWindowAlpha(Activity activity, float alpha) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        if (window != null) {
            WindowManager.LayoutParams ll = window.getAttributes();
            ll.alpha = alpha;
            if (alpha == 1) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            } else {
                window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
            window.setAttributes(ll);
        }
    }

    /**
     * Has to be called before initCurrentTime to take effect on the preselected day, hour and
     * minute.
     */
    public void setLastSelectTime(long lastSelectTime) {
        this.lastSelectTime = lastSelectTime;
    }

    /**
     * Only true changes the cancel label; setting it back to false leaves the label as it was.
     */
    public void setSelectEmpty(boolean selectEmpty) {
        this.selectEmpty = selectEmpty;
        if (selectEmpty && cancelView != null) {
            cancelView.setText(R.string.str_record_add_later);
        }
    }

    public void setSelectCallback(SelectCallback selectCallback) {
        this.selectCallback = selectCallback;
    }

    /**
     * Dismissing reverses the dim started at construction, so the host window returns to full
     * alpha.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        setBackgroundShadow(false);
    }

    /**
     * Cancel notifies the callback only in empty-select mode, and complete always sends the
     * computed time when a callback is set. Both dismiss the popup afterwards.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_cancel) {
            if (selectEmpty && selectCallback != null) {
                selectCallback.selectEmpty();
            }
            dismiss();
        } else if (v.getId() == R.id.tv_complete) {
            if (selectCallback != null) {
                selectCallback.confirm(getSelectedTime());
            }
            dismiss();
        }
    }

    /**
     * confirm receives the chosen moment in epoch milliseconds. selectEmpty fires when cancel is
     * pressed with empty-select mode on.
     */
    public interface SelectCallback {
        void confirm(long time);

        void selectEmpty();
    }
}
