/*
 * Builds a header of seven weekday labels plus an expand button, with a ViewPager of week pages
 * below it. setDates turns the range into weekStarts, the local-midnight Sunday of each covered
 * week, and clamps the selected day. WeekAdapter builds each page from weekStarts, the range,
 * selectedDay and dayViewCustom, and refreshPages rebinds live pages when these change. showWeekOf
 * moves the pager with settingPage set, so moves made by code aren't reported as swipes. All day
 * values are local-midnight millis, so days compare with ==.
 */
package com.dw.btime.pregnant.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The week strip of the pregnancy pages: one page per week (Sunday to Saturday) from the start to
 * the end date, each day showing its number and a tag (the pregnancy week). Tapping a day selects
 * it; swiping to another week reports that week; the button at the end asks for the month
 * calendar. Days outside the range can't be picked.
 */
public class PgntDatePicker extends LinearLayout {
    /**
     * A fixed 24 hours, while daylight-saving days are longer or shorter, so it is used only as a
     * step whose result is then snapped back to a midnight.
     */
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;
    /**
     * The labels are in cell order, Sunday first, matching weekStart and the DAY_OF_WEEK minus
     * SUNDAY offsets.
     */
    private static final String[] WEEK_DAYS = {"日", "一", "二", "三", "四", "五", "六"};

    public interface OnDateSelectedListener {
        void onDateSelected(Date date);
    }

    public interface OnDayViewCustom {
        String onDayViewTagCustom(Date date);
    }

    public interface OnWeekPageChangListener {
        /**
         * Another week was swiped in; the date is that week's day on the selected weekday, kept
         * within the range.
         */
        void onWeekPageChange(Date date);

        /**
         * The strip stopped moving.
         */
        void scrollIde();

        void onPageSelected(int page);

        void onExpandCalendar();
    }

    private final ViewPager viewPager;
    private final WeekAdapter adapter = new WeekAdapter();
    private final List<Long> weekStarts = new ArrayList<>();
    /**
     * startDay, endDay and selectedDay are local midnights, with startDay <= selectedDay <= endDay
     * once setDates has run.
     */
    private long startDay;
    private long endDay;
    private long selectedDay;
    /**
     * Stays true from setDates until checkNeedReLayout clears it.
     */
    private boolean needRelayout = true;
    /**
     * True only while showWeekOf changes the page, so onPageSelected knows the change wasn't a
     * swipe.
     */
    private boolean settingPage;
    private OnDateSelectedListener dateSelectedListener;
    private OnWeekPageChangListener weekPageChangListener;
    private OnDayViewCustom dayViewCustom;

    public PgntDatePicker(Context context) {
        this(context, null);
    }

    public PgntDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        LinearLayout header = new LinearLayout(context);
        header.setOrientation(HORIZONTAL);
        LinearLayout names = new LinearLayout(context);
        names.setOrientation(HORIZONTAL);
        for (String day : WEEK_DAYS) {
            TextView tv = new TextView(context);
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            tv.setText(day);
            names.addView(tv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        header.addView(names, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        TextView expandTv = new TextView(context);
        expandTv.setText("▼");
        expandTv.setGravity(Gravity.CENTER);
        int pad = dp(8);
        expandTv.setPadding(pad, 0, pad, 0);
        expandTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (weekPageChangListener != null) {
                    weekPageChangListener.onExpandCalendar();
                }
            }
        });
        header.addView(expandTv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        viewPager = new ViewPager(context);
        viewPager.setId(View.generateViewId());
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (weekPageChangListener != null) {
                    weekPageChangListener.onPageSelected(position);
                }
                // The raw page index is reported even for moves made by code. Only a user swipe to
                // a valid page goes on to work out a date.
                if (settingPage || position < 0 || position >= weekStarts.size()) {
                    return;
                }
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(selectedDay);
                // Gives the selected day's offset from Sunday, 0 to 6. For example, if the
                // selected day is a Wednesday (3) and the user swipes to the week starting Sunday
                // the 10th, the result is the 13th. If endDay is the 11th, clamp reports the 11th.
                int weekDay = calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
                calendar.setTimeInMillis(weekStarts.get(position));
                calendar.add(Calendar.DAY_OF_MONTH, weekDay);
                // The swiped date is only reported, and selectedDay stays until selectDate or a
                // tap changes it.
                long day = clamp(dayStart(calendar.getTime()));
                if (weekPageChangListener != null) {
                    weekPageChangListener.onWeekPageChange(new Date(day));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_IDLE && weekPageChangListener != null) {
                    weekPageChangListener.scrollIde();
                }
            }
        });
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, dp(56)));
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private static long dayStart(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    private static long weekStart(long day) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(day);
        // Steps back to Sunday. For example, a Thursday has DAY_OF_WEEK 5 and SUNDAY is 1, so 4
        // days are subtracted.
        calendar.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - calendar.get(Calendar.DAY_OF_WEEK));
        return dayStart(calendar.getTime());
    }

    private long clamp(long day) {
        return Math.max(startDay, Math.min(endDay, day));
    }

    /**
     * This is a linear search over the weeks. A day in no listed week, such as one before
     * setDates, maps to page 0.
     */
    private int dayWeekIndex(long day) {
        long start = weekStart(day);
        for (int i = 0; i < weekStarts.size(); i++) {
            if (weekStarts.get(i) == start) {
                return i;
            }
        }
        return 0;
    }

    /**
     * The range of days and the selected one (kept within the range).
     */
    public void setDates(Date start, Date end, Date selected) {
        if (start == null || end == null) {
            return;
        }
        startDay = dayStart(start);
        // An end before the start collapses the range to the single start day.
        endDay = Math.max(startDay, dayStart(end));
        weekStarts.clear();
        // One page per week whose Sunday is not after endDay. For example, a range from Wednesday
        // the 3rd to Tuesday the 16th, where the Sunday before the 3rd is the 31st, gives weeks
        // starting on the 31st, the 7th and the 14th, so three pages; the 21st is past the end.
        for (long week = weekStart(startDay); week <= endDay; week += 7 * DAY_MILLIS) {
            // Daylight saving shifts are absorbed by recomputing the start of each week.
            week = weekStart(week + DAY_MILLIS / 2);
            weekStarts.add(week);
        }
        // A null selection means today, and either way it is pulled into the range.
        selectedDay = clamp(dayStart(selected != null ? selected : new Date()));
        needRelayout = true;
        // Because getItemPosition returns POSITION_NONE, this makes the pager drop and rebuild
        // every page for the new weeks.
        adapter.notifyDataSetChanged();
        showWeekOf(selectedDay);
    }

    private void showWeekOf(long day) {
        int index = dayWeekIndex(day);
        if (viewPager.getCurrentItem() != index) {
            // The flag is raised around the move, so the onPageSelected it triggers skips the
            // swipe handling.
            settingPage = true;
            viewPager.setCurrentItem(index, false);
            settingPage = false;
        }
    }

    /**
     * Selects the day and shows its week, without telling the date listener.
     */
    public void selectDate(Date date) {
        if (date == null || weekStarts.isEmpty()) {
            return;
        }
        selectedDay = clamp(dayStart(date));
        // Rebinds the pages already created, so the highlight moves without waiting for new pages.
        adapter.refreshPages();
        showWeekOf(selectedDay);
    }

    public Date getSelectedDate() {
        // Before any setDates there are no weeks and no selection, so null is returned.
        return weekStarts.isEmpty() ? null : new Date(selectedDay);
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        this.dateSelectedListener = listener;
    }

    public void setOnWeekPageChangListener(OnWeekPageChangListener listener) {
        this.weekPageChangListener = listener;
    }

    public void setViewCustom(OnDayViewCustom custom) {
        this.dayViewCustom = custom;
        adapter.refreshPages();
    }

    /**
     * Whether the strip has not been laid out since its dates changed.
     */
    public boolean needRelayout() {
        // A zero height also counts, since the strip has then not been measured, for example while
        // hidden.
        return needRelayout || getHeight() == 0;
    }

    /**
     * Lays the strip out again when its dates changed while it was hidden.
     */
    public void checkNeedReLayout() {
        if (needRelayout()) {
            needRelayout = false;
            adapter.refreshPages();
            requestLayout();
        }
    }

    private void onDayClicked(long day) {
        // Cells outside the range still get click listeners, so the range is checked here.
        if (day < startDay || day > endDay) {
            return;
        }
        // Tapping the already selected day still notifies the listener again.
        selectedDay = day;
        adapter.refreshPages();
        if (dateSelectedListener != null) {
            dateSelectedListener.onDateSelected(new Date(day));
        }
    }

    private class WeekAdapter extends PagerAdapter {
        /**
         * Only the pages currently attached to the pager, added and removed alongside them, so
         * refreshPages can rebind them in place.
         */
        private final List<LinearLayout> pages = new ArrayList<>();

        @Override
        public int getCount() {
            return weekStarts.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Every page counts as changed on each notifyDataSetChanged, so no page keeps its old
            // week after setDates.
            return POSITION_NONE;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            LinearLayout page = new LinearLayout(container.getContext());
            page.setOrientation(HORIZONTAL);
            // The position kept as the tag tells refreshPages which week to bind this page to.
            page.setTag(position);
            bindPage(page, position);
            container.addView(page, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            pages.add(page);
            return page;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
            pages.remove(object);
        }

        void refreshPages() {
            for (LinearLayout page : pages) {
                Object tag = page.getTag();
                // Skips pages whose position is beyond the current number of weeks, which stops
                // weekStarts.get from throwing after the range shrank.
                if (tag instanceof Integer && (Integer) tag < weekStarts.size()) {
                    bindPage(page, (Integer) tag);
                }
            }
        }

        private void bindPage(LinearLayout page, int position) {
            // Each bind replaces every cell, so highlight and tag changes always come from the
            // current state.
            page.removeAllViews();
            long week = weekStarts.get(position);
            Calendar calendar = Calendar.getInstance();
            for (int i = 0; i < 7; i++) {
                // The calendar restarts from the week's Sunday for each cell and adds i days, and
                // dayStart snaps the result to midnight so it can be compared with startDay,
                // endDay and selectedDay.
                calendar.setTimeInMillis(week);
                calendar.add(Calendar.DAY_OF_MONTH, i);
                final long day = dayStart(calendar.getTime());
                TextView cell = new TextView(page.getContext());
                cell.setGravity(Gravity.CENTER);
                cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                String tag = dayViewCustom != null ? dayViewCustom.onDayViewTagCustom(new Date(day)) : null;
                String number = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
                // The tag goes on a second line under the day number, and a null or empty tag
                // shows the number alone.
                cell.setText(TextUtils.isEmpty(tag) ? number : number + "\n" + tag);
                boolean inRange = day >= startDay && day <= endDay;
                // Out-of-range days are greyed even if they equal selectedDay. Otherwise the
                // selected day gets white text on a colored background, and other days get dark
                // text.
                if (!inRange) {
                    cell.setTextColor(0xFFCCCCCC);
                } else if (day == selectedDay) {
                    cell.setTextColor(Color.WHITE);
                    cell.setBackgroundColor(0xFFFF7A9A);
                } else {
                    cell.setTextColor(0xFF333333);
                }
                cell.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onDayClicked(day);
                    }
                });
                page.addView(cell, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            }
        }
    }
}
