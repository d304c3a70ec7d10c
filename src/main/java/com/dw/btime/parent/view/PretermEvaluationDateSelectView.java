/*
 * Lets the user pick a gestational age with two wheels, one for weeks 28 to 42 and one for days 0
 * to 6. Each wheel has a list of display items and a parallel list of integer values. Each wheel's
 * listener records the selected position, and the getters turn that position back into a value,
 * falling back to 40 weeks and 0 days.
 */
package com.dw.btime.parent.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.parent.R;

import java.util.ArrayList;
import java.util.List;

public class PretermEvaluationDateSelectView extends LinearLayout {
    /**
     * First week on the wheel; the upper bound of 42 is fixed in setupWeekWheel, which gives 15
     * entries.
     */
    public static final int WEEK_MIN = 28;
    private BTWheelView weekWheel;
    private BTWheelView dayWheel;
    /**
     * -1 means no selection yet; setup replaces it with a default position.
     */
    private int selectedWeekIndex = -1;
    private int selectedDayIndex = -1;
    /**
     * Parallel to weekValues: the same position holds the label and its number.
     */
    private List<BTWheelView.WheelItem> weekItems;
    private List<Integer> weekValues;
    private List<BTWheelView.WheelItem> dayItems;
    private List<Integer> dayValues;
    /**
     * Set to the screen width minus 76 dp; each wheel gets half of it.
     */
    private int wheelWidth;// 两个滚轮控件的总宽度

    public PretermEvaluationDateSelectView(Context context) {
        this(context, null);
    }

    public PretermEvaluationDateSelectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The other constructors delegate here, so every instance inflates its layout and fills both
     * wheels.
     */
    public PretermEvaluationDateSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupViews();
    }

    private void setupViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View weekDayLayout = inflater.inflate(R.layout.view_preterm_date_select, this);
        weekWheel = weekDayLayout.findViewById(R.id.wheel_week);
        dayWheel = weekDayLayout.findViewById(R.id.wheel_day);
        weekWheel.setOnBTWheelViewSelectedListener(new BTWheelView.OnBTWheelViewSelectedListener() {
            @Override
            public void onSelected(int ordinal, int index) {
                // The ordinal is stored as a position into weekValues, which getSelectWeek reads.
                selectedWeekIndex = ordinal;

            }
        });
        dayWheel.setOnBTWheelViewSelectedListener(new BTWheelView.OnBTWheelViewSelectedListener() {
            @Override
            public void onSelected(int ordinal, int index) {
                selectedDayIndex = ordinal;
            }
        });
        int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        // Worked example: on a 1080 px wide screen at density 3, 76 dp is 228 px, so wheelWidth is
        // 852 and each wheel is 426 px wide.
        wheelWidth = screenWidth - BTScreenUtils.dp2px(getContext(), 76);
        setupWeekWheel();
        setupDayWheel();
    }

    private void setupDayWheel() {
        // Seven entries, 0 to 6; the lists are created lazily inside the loop, and day 0 becomes
        // the default selection.
        for (int i = 0; i <= 6; i++) {
            if (dayValues == null) {
                dayValues = new ArrayList<>();
            }
            dayValues.add(i);

            String weekFormat = getContext().getString(R.string.str_parent_preterm_format_day, i);
            BTWheelView.WheelItem wheelItem = new BTWheelView.WheelItem(weekFormat);
            if (dayItems == null) {
                dayItems = new ArrayList<>();
            }
            dayItems.add(wheelItem);
            if (i == 0) {
                selectedDayIndex = dayItems.indexOf(wheelItem);
            }
        }
        dayWheel.setWheelTextSizeSel(20);
        dayWheel.setWheelOrder(1);
        dayWheel.setWheelCount(1);
        dayWheel.setWheelTextSize(16);
        dayWheel.setHalfOffset(1);
        dayWheel.setParentViewWidth(wheelWidth / 2);
        dayWheel.setItemFitWidth(true);
        dayWheel.setShowUnit(false);
        dayWheel.setData(dayItems);
        if (selectedDayIndex != -1) {
            dayWheel.setselection(selectedDayIndex, true, true);
        } else {
            dayWheel.setselection(0, true, true);
            selectedDayIndex = 0;
        }
    }

    private void setupWeekWheel() {
        for (int i = WEEK_MIN; i <= 42; i++) {
            if (weekValues == null) {
                weekValues = new ArrayList<>();
            }
            weekValues.add(i);

            String weekFormat = getContext().getString(R.string.str_parent_preterm_format_week, i);
            BTWheelView.WheelItem wheelItem = new BTWheelView.WheelItem(weekFormat);
            if (weekItems == null) {
                weekItems = new ArrayList<>();
            }
            weekItems.add(wheelItem);
            // Week 40 sits at position 12 (40 minus 28) and is the default selection.
            if (i == 40) {
                selectedWeekIndex = weekItems.indexOf(wheelItem);
            }
        }
        weekWheel.setWheelTextSizeSel(20);
        weekWheel.setWheelOrder(1);
        weekWheel.setWheelCount(1);
        weekWheel.setWheelTextSize(16);
        weekWheel.setHalfOffset(1);
        weekWheel.setParentViewWidth(wheelWidth / 2);
        weekWheel.setItemFitWidth(true);
        weekWheel.setShowUnit(false);
        weekWheel.setData(weekItems);
        // The fallback to position 0 is used only when no week 40 entry was added.
        if (selectedWeekIndex != -1) {
            weekWheel.setselection(selectedWeekIndex, true, true);
        } else {
            weekWheel.setselection(0, true, true);
            selectedWeekIndex = 0;
        }
    }

    public int getSelectWeek() {
        // Position-to-value lookup; for example, position 3 gives 31, and any position outside the
        // list gives 40.
        int resultVal = 40;
        if (selectedWeekIndex != -1 && selectedWeekIndex >= 0 && selectedWeekIndex < weekValues.size()
                && weekValues.get(selectedWeekIndex) != null) {
            resultVal = weekValues.get(selectedWeekIndex);
        }
        return resultVal;
    }

    public int getSelectDay() {
        // For example, position 4 gives day 4, and any position outside the list gives 0.
        int resultVal = 0;
        if (selectedDayIndex != -1 && selectedDayIndex >= 0 && selectedDayIndex < dayValues.size()
                && dayValues.get(selectedDayIndex) != null) {
            resultVal = dayValues.get(selectedDayIndex);
        }
        return resultVal;
    }

    /**
     * Takes positions, not values: setSelect(12, 3) selects 40 weeks and 3 days. An out-of-range
     * argument leaves that wheel and its stored position unchanged.
     */
    public void setSelect(int week, int day) {
        if (week >= 0 && week < weekValues.size()) {
            weekWheel.setselection(week);
            selectedWeekIndex = week;
        }
        if (day >= 0 && day < dayValues.size()) {
            dayWheel.setselection(day);
            selectedDayIndex = day;
        }
    }

    /**
     * Returns the wheel position, not the week number; use getSelectWeek for the value.
     */
    public int getWeekSelectedIndex() {
        return selectedWeekIndex;
    }

    public int getDaySelectedIndex() {
        return selectedDayIndex;
    }
}
