/*
 * Shows a bottom-sheet style date picker with year, month and day wheels, limited to a range
 * between a start and an end time. The caller sets the start, end and selected times, then calls
 * initCurrentTime. That call normalises the three times through ParentDateUtils, splits them into
 * year and month bounds, fills the year wheel, and then chains into the month and day setup. The
 * wheel listeners keep the shared selectYear, selectMonth and selectDay fields consistent: a year
 * change rebuilds the months and the days, and a month change rebuilds the days. Complete passes
 * the chosen date as millis to the callback, and every dismissal fades the host activity window
 * back to full opacity.
 */
package com.dw.btime.parent.view;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dw.btime.parent.R;
import com.dw.btime.parent.utils.ParentDateUtils;
import com.dw.btime.parent.view.BTWheelView.WheelItem;
import com.dw.core.utils.V;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Title: Popwindow实现
 **/

public class ParentBabyFoodTimePickPopupWindow extends PopupWindow implements View.OnClickListener {
    private Context context;
    /**
     * Range bounds and initial selection in epoch millis. They must be set before initCurrentTime,
     * which replaces them with their ParentDateUtils-normalised values.
     */
    private long startTime;
    private long endTime;
    private long selectTime;
    private SelectCallback selectCallback;
    private BTWheelView yearWheel;
    private BTWheelView monthWheel;
    private BTWheelView dayWheel;
    private TextView titleView;
    private int screenWidth;
    /**
     * Labels shown by each wheel. Each list is filled together with its values list, so wheel
     * position i maps to entry i of that list.
     */
    private List<WheelItem> yearItems;
    private List<WheelItem> monthItems;
    private List<WheelItem> dayItems;

    private List<Integer> yearValues;
    /**
     * Months are zero-based Calendar months (0 to 11), while their labels show i + 1.
     */
    private List<Integer> monthValues;
    private List<Integer> dayValues;

    /**
     * Year and month of startTime and endTime, derived in initCurrentTime and read by
     * refreshMonths to trim the first and last year.
     */
    private int startYear, startMonth;
    private int endYear, endMonth;
    private int selectYear, selectMonth, selectDay;

    public ParentBabyFoodTimePickPopupWindow(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    private void initViews() {
        View contentView = LayoutInflater.from(context).inflate(R.layout.pop_parent_baby_food_time_pick, null, false);
        contentView.measure(0, 0);
        setContentView(contentView);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // Semi-transparent black background, with alpha 102 out of 255 (about 40%).
        setBackgroundDrawable(new ColorDrawable(Color.argb(102, 0, 0, 0)));
        // Making the popup focusable while it has a background lets a touch outside the popup
        // dismiss it.
        setFocusable(true);
        setOutsideTouchable(true);
        setAnimationStyle(R.style.action_bar_anim);
        // Starts the 1.0 to 0.4 fade of the host activity window here in construction, not when
        // the popup is shown.
        setBackgroundShadow(true);

        TextView tvCancel = (TextView) contentView.findViewById(R.id.tv_cancel);
        TextView tvComplete = (TextView) contentView.findViewById(R.id.tv_complete);
        titleView = (TextView) contentView.findViewById(R.id.tv_title);
        yearWheel = (BTWheelView) contentView.findViewById(R.id.wheel_year);
        monthWheel = (BTWheelView) contentView.findViewById(R.id.wheel_month);
        dayWheel = (BTWheelView) contentView.findViewById(R.id.wheel_day);

        yearWheel.setOnBTWheelViewSelectedListener(new BTWheelView.OnBTWheelViewSelectedListener() {
            @Override
            public void onSelected(int selectedFirstIndex, int selectedSecondIndex) {
                // The bounds check ignores selections that arrive before the lists exist or with
                // an out-of-range index. Months are still rebuilt for the stored year, and then
                // the days for the resulting month.
                if (yearValues != null && selectedFirstIndex >= 0 && selectedFirstIndex < yearValues.size()) {
                    selectYear = yearValues.get(selectedFirstIndex);
                }
                refreshMonths();
                refreshDays();
            }
        });
        monthWheel.setOnBTWheelViewSelectedListener(new BTWheelView.OnBTWheelViewSelectedListener() {
            @Override
            public void onSelected(int selectedFirstIndex, int selectedSecondIndex) {
                if (monthValues != null && selectedFirstIndex >= 0 && selectedFirstIndex < monthValues.size()) {
                    selectMonth = monthValues.get(selectedFirstIndex);
                }
                refreshDays();
            }
        });
        dayWheel.setOnBTWheelViewSelectedListener(new BTWheelView.OnBTWheelViewSelectedListener() {
            @Override
            public void onSelected(int selectedFirstIndex, int selectedSecondIndex) {
                // Only a valid non-null entry updates selectDay. No other wheel depends on the
                // day, so nothing is rebuilt.
                if (dayValues != null && selectedFirstIndex >= 0 && selectedFirstIndex < dayValues.size() && dayValues.get(selectedFirstIndex) != null) {
                    selectDay = dayValues.get(selectedFirstIndex);
                }
            }
        });

        tvCancel.setOnClickListener(this);
        tvComplete.setOnClickListener(this);
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Rebuilds the month wheel for selectYear. For example, with a start in March 2020 and an end
     * in May 2021, year 2020 gives months 2 to 11 (labels 3 to 12) and 2021 gives months 0 to 4
     * (labels 1 to 5). If one year holds both bounds, the range is startMonth to endMonth.
     */
    private void refreshMonths() {
        // A year outside the range leaves the month wheel and selectMonth unchanged.
        if (selectYear > endYear || selectYear < startYear) {
            return;
        }
        int sm = 0, em = 11;
        if (selectYear == startYear) {
            sm = startMonth;
            if (selectYear == endYear) {
                em = endMonth;
            }
        } else if (selectYear == endYear) {
            em = endMonth;
        }
        monthValues.clear();
        monthItems.clear();
        int index = -1;
        for (int i = sm; i <= em; i++) {
            monthValues.add(i);
            WheelItem item = new WheelItem(String.valueOf(i + 1));
            monthItems.add(item);
            // Month labels are distinct, so this records the position of the previously selected
            // month when it is still allowed.
            if (i == selectMonth) {
                index = monthItems.indexOf(item);
            }
        }
        monthWheel.setData(monthItems);
        // If the old month is not allowed, the last month is selected instead. For example,
        // January chosen in 2021 and then switching to 2020 selects December (11).
        if (index == -1) {
            index = monthItems.size() - 1;
        }
        monthWheel.setselection(index, true, false);
        // Writing back the value actually shown keeps selectMonth inside the allowed range before
        // refreshDays reads it.
        selectMonth = monthValues.get(index);
    }

    /**
     * Rebuilds the day wheel for selectYear and selectMonth, keeping only days whose timestamp
     * lies between startTime and endTime.
     */
    private void refreshDays() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(ParentDateUtils.getCustomTimeInMillis(new Date()));

        // The day is reset to 1 before the year and month are changed. Otherwise a day such as 31
        // combined with a February target would roll the lenient Calendar into March.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.YEAR, selectYear);
        calendar.set(Calendar.MONTH, selectMonth);
        // Moves to the last day of the selected month. The resulting millis, clamped to endTime,
        // is the loop's upper bound.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        long end = calendar.getTimeInMillis();
        end = Math.min(end, endTime);
        // The walk restarts from day 1 of the same month. The time of day is kept, so each day is
        // compared with startTime and end at that time of day.
        calendar.set(Calendar.DAY_OF_MONTH, 1);

        dayValues.clear();
        dayItems.clear();
        int index = -1;
        long current = calendar.getTimeInMillis();
        while (current <= end) {
            // Days earlier than startTime are skipped. If startTime falls on the 10th, days 1 to 9
            // are dropped, and the 10th is kept only if its time of day is not earlier than
            // startTime's.
            if (current < startTime) {
                calendar.add(Calendar.DAY_OF_YEAR, 1);
                current = calendar.getTimeInMillis();
                continue;
            }
            int day = calendar.get(Calendar.DATE);
            dayValues.add(day);
            WheelItem item = new WheelItem(String.valueOf(day));
            dayItems.add(item);
            // The previously selected day is kept when it is still listed.
            if (day == selectDay) {
                index = dayItems.indexOf(item);
            }

            calendar.add(Calendar.DAY_OF_YEAR, 1);
            current = calendar.getTimeInMillis();
        }
        dayWheel.setData(dayItems);
        // If the old day is missing, the last listed day is used. For example, 31 becomes 28 or 29
        // after switching to February, or becomes endTime's day in the final month.
        if (index == -1) {
            index = dayItems.size() - 1;
        }
        dayWheel.setselection(index, true, false);
        selectDay = dayValues.get(index);
    }

    /**
     * 设置当前时间
     */
    public void initCurrentTime() {
        // Lists are created lazily here, so initCurrentTime must run before any refresh method or
        // wheel listener touches them.
        ensureLists();
        startTime = ParentDateUtils.getCustomTimeInMillis(startTime);
        endTime = ParentDateUtils.getCustomTimeInMillis(endTime);
        selectTime = ParentDateUtils.getCustomTimeInMillis(selectTime);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(startTime);
        // Each bound is split into a year and a zero-based month using the same Calendar instance
        // in turn.
        startYear = calendar.get(Calendar.YEAR);
        startMonth = calendar.get(Calendar.MONTH);
        calendar.setTimeInMillis(endTime);
        endYear = calendar.get(Calendar.YEAR);
        endMonth = calendar.get(Calendar.MONTH);
        calendar.setTimeInMillis(selectTime);
        selectYear = calendar.get(Calendar.YEAR);
        selectMonth = calendar.get(Calendar.MONTH);
        selectDay = calendar.get(Calendar.DAY_OF_MONTH);

        int index = -1;
        // One entry per year from startYear to endYear inclusive, labelled through a formatted
        // string resource.
        for (int i = startYear; i <= endYear; i++) {
            String yearStr = context.getResources().getString(R.string.str_baby_food_time_format_select, i);
            yearValues.add(i);
            WheelItem item = new WheelItem(yearStr);
            yearItems.add(item);
            if (i == selectYear) {
                index = yearItems.indexOf(item);
            }
        }

        yearWheel.setWheelTextSizeSel(20);
        yearWheel.setWheelOrder(1);
        yearWheel.setWheelCount(1);
        yearWheel.setWheelTextSize(16);
        yearWheel.setHalfOffset(2);
        // The year, month and day wheels take 45%, 25% and 35% of the screen width.
        yearWheel.setParentViewWidth((int) (screenWidth * 0.45));
        yearWheel.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        yearWheel.setItemFitWidth(true);
        yearWheel.setShowUnit(false);
        yearWheel.setData(yearItems);
        // If selectYear lies outside the range, the last year is selected.
        if (index == -1) {
            index = yearItems.size() - 1;
        }
        yearWheel.setselection(index, true, false);
        selectYear = V.ti(yearValues.get(index));
        // Starts the chain that builds the month wheel and then the day wheel for the chosen year.
        setupMonthWheel();
    }

    private void setupMonthWheel() {
        monthWheel.setWheelTextSizeSel(20);
        monthWheel.setWheelOrder(1);
        monthWheel.setWheelCount(1);
        monthWheel.setWheelTextSize(16);
        monthWheel.setHalfOffset(2);
        monthWheel.setParentViewWidth((int) (screenWidth * 0.25));
        monthWheel.setGravity(Gravity.CENTER);
        monthWheel.setItemFitWidth(true);
        monthWheel.setShowUnit(false);
        refreshMonths();
        setupDayWheel();
    }

    private void setupDayWheel() {
        dayWheel.setWheelTextSizeSel(20);
        dayWheel.setWheelOrder(1);
        dayWheel.setWheelCount(1);
        dayWheel.setWheelTextSize(16);
        dayWheel.setHalfOffset(2);
        dayWheel.setParentViewWidth((int) (screenWidth * 0.35));
        dayWheel.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        dayWheel.setItemFitWidth(true);
        dayWheel.setShowUnit(false);
        refreshDays();

    }

    private void ensureLists() {
        if (yearItems == null) {
            yearItems = new ArrayList<>();
        }
        if (monthItems == null) {
            monthItems = new ArrayList<>();
        }
        if (dayItems == null) {
            dayItems = new ArrayList<>();
        }
        if (yearValues == null) {
            yearValues = new ArrayList<>();
        }
        if (monthValues == null) {
            monthValues = new ArrayList<>();
        }
        if (dayValues == null) {
            dayValues = new ArrayList<>();
        }
    }

    /**
     * Combines the selected fields into millis. All three fields are set before the Calendar
     * recomputes, so the result is exactly that date, with the time of day taken from the
     * normalised current time.
     */
    private long getSelectTimeMillis() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(ParentDateUtils.getCustomTimeInMillis(new Date()));
        calendar.set(Calendar.YEAR, selectYear);
        calendar.set(Calendar.MONTH, selectMonth);
        calendar.set(Calendar.DAY_OF_MONTH, selectDay);
        return calendar.getTimeInMillis();
    }

    public void updateTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * Animates the host activity window alpha over 200 ms: from 1.0 to 0.4 when show is true, and
     * from 0.4 to 1.0 otherwise. It has no effect when the context is not an Activity.
     */
    public void setBackgroundShadow(boolean show) {
        ValueAnimator alphaAnimate = ValueAnimator.ofFloat(show ? 1.0f : 0.4f, show ? 0.4f : 1.0f);
        alphaAnimate.setDuration(200);
        alphaAnimate.setInterpolator(new AccelerateDecelerateInterpolator());
        alphaAnimate.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (context instanceof Activity) {
                    setWindowAlpha((Activity) context, (float) animation.getAnimatedValue());
                }
            }
        });
        alphaAnimate.start();
    }

    /**
     * 设置窗口透明度
     */
    private void setWindowAlpha(Activity activity, float apl) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.alpha = apl;
            // Dimming behind is cleared only when the alpha reaches exactly 1.0, which is the
            // final frame of the restoring animation.
            if (apl == 1.0f) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            } else {
                window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
            window.setAttributes(params);
        }
    }

    public void setStartTime(long start) {
        startTime = start;
    }

    public void setEndTime(long end) {
        endTime = end;
    }

    public void setSelectTime(long select) {
        selectTime = select;
    }

    public void setSelectCallback(SelectCallback selectCallback) {
        this.selectCallback = selectCallback;
    }

    @Override
    public void dismiss() {
        // Every dismissal, including Cancel and Complete, restores the window alpha through the
        // overridden method.
        super.dismiss();
        setBackgroundShadow(false);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_cancel) {
            dismiss();
        } else if (view.getId() == R.id.tv_complete) {
            // The callback receives the date before the popup closes, and it is skipped when no
            // callback is set.
            if (selectCallback != null) {
                selectCallback.confirm(getSelectTimeMillis());
            }
            dismiss();
        }
    }

    /**
     * Receives the confirmed date as epoch millis built from the selected year, month and day.
     */
    public interface SelectCallback {
        void confirm(long selectTime);
    }
}
