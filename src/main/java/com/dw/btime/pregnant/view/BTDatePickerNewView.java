/*
 * Month-grid date picker: a header row with a title, previous/next arrows and a close button sits
 * above a seven-column grid of day cells for the month of displayedDate. Callers set the current,
 * minimum and maximum dates and the callbacks, then call generateView, which fills in default
 * bounds, builds the day list and binds a fresh DayAdapter. Arrow clicks and horizontal flings
 * move displayedDate by one month within the bounds and call generateView again. DayAdapter picks
 * each cell's state from minDate, maxDate, selectedDate, today and OnDayViewCustom, and stores it
 * as the cell's tag, so the grid's click handler can ignore disabled days and report the rest
 * through OnDateSelectListener.
 */
package com.dw.btime.pregnant.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.config.utils.ConfigDateUtils;
import com.dw.btime.parent.R;
import com.dw.btime.parent.utils.IdeaViewUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class BTDatePickerNewView extends LinearLayout {
    /**
     * Month shown in the grid; only its year and month drive the layout, and month navigation
     * leaves it on the first day of the month.
     */
    private Date displayedDate;
    /**
     * Day drawn with the selection look; set by setCurrentDate and by clicks on cells whose state
     * is not DAY_STATE_DISABLE.
     */
    private Date selectedDate;
    /**
     * Bounds for month navigation and for enabling cells; generateView replaces a null bound with
     * a default.
     */
    private Date minDate;
    private Date maxDate;

    private TextView titleTv;
    private View preMonthView;
    private View nextMonthView;
    private View closeView;
    private DayGridView dayGridView;

    private OnDayViewCustom onDayViewCustom;
    private OnDateSelectListener onDateSelectListener;
    /**
     * Dates of the displayed month in grid order, with null entries for blank cells; rebuilt on
     * every generateView.
     */
    private DayList dayList;
    private DayAdapter dayAdapter;
    private OnInterceptTouchListener onInterceptTouchListener;
    private OnDatePickCloseListener onDatePickCloseListener;
    /**
     * Shared with DayGridView, which feeds it every touch event so that flings on the grid change
     * the month.
     */
    private GestureDetector gestureDetector;

    public BTDatePickerNewView(Context context) {
        this(context, null);
    }

    public BTDatePickerNewView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BTDatePickerNewView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.setOrientation(VERTICAL);

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with attachToRoot false so it can be added explicitly as the first child, above
        // the grid.
        View contentView = inflater.inflate(R.layout.view_date_picker_top_date, this, false);
        titleTv = (TextView) contentView.findViewById(R.id.tv_date_picker_date);
        preMonthView = contentView.findViewById(R.id.img_date_picker_pre_month);
        nextMonthView = contentView.findViewById(R.id.img_date_picker_next_month);
        preMonthView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showPreviousMonth();
            }
        });

        nextMonthView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showNextMonth();
            }
        });

        closeView = contentView.findViewById(R.id.img_date_picker_close);
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onCloseClick();
            }
        });
        this.addView(contentView);

        dayGridView = new DayGridView(context);
        dayGridView.setNumColumns(7);
        dayGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        // The grid is five times day_view_height tall, room for five rows, which is why buildDays
        // folds a sixth week into the first row instead of adding a row.
        int height = context.getResources().getDimensionPixelOffset(R.dimen.day_view_height) * 5;
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, height);
        this.addView(dayGridView, lp);

        // Position indexes dayList.dates directly, so blank cells map to null entries. A click
        // counts only when the cell's tag, written by DayView.setState, is an Integer other than
        // DAY_STATE_DISABLE. This handler only records selectedDate and notifies the listener; it
        // does not rebuild the grid.
        dayGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (dayList != null && dayList.dates != null
                        && position >= 0 && position < dayList.dates.size()) {
                    Date date = dayList.dates.get(position);
                    if (view != null) {
                        Object tag = view.getTag();
                        if (tag instanceof Integer) {
                            int state = (Integer) tag;
                            if (state != DayView.DAY_STATE_DISABLE) {
                                selectedDate = date;
                                if (onDateSelectListener != null) {
                                    onDateSelectListener.onDateSelected(selectedDate);
                                }
                            }
                        }
                    }
                }
            }
        });

        // onDown returns true so that DayGridView.onTouchEvent returns true for ACTION_DOWN and
        // keeps receiving the gesture's later events. A leftward fling (velocityX below minus the
        // system minimum fling velocity) shows the next month, and a rightward one shows the
        // previous month; slower horizontal motion is ignored.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                ViewConfiguration vc = ViewConfiguration.get(getContext());
                int minimumFlingVelocity = vc.getScaledMinimumFlingVelocity();
                if (velocityX < -minimumFlingVelocity) {
                    showNextMonth();
                    return true;
                }
                if (velocityX > minimumFlingVelocity) {
                    showPreviousMonth();
                    return true;
                }
                return false;
            }
        });
        // Bottom padding is in raw pixels, not dp.
        this.setPadding(0, 0, 0, 20);
        this.setBackgroundResource(R.color.bg_card_item);
    }

    /**
     * Only forwards to the close listener; the view does not hide itself.
     */
    protected void onCloseClick() {
        if (onDatePickCloseListener != null) {
            onDatePickCloseListener.onClose();
        }
    }

    public void setCloseClickListener(OnDatePickCloseListener closeClickListener) {
        this.onDatePickCloseListener = closeClickListener;
    }

    /**
     * 显示上个月
     */
    private void showPreviousMonth() {
        // Steps back one month, wrapping January (0) to December (11) of the previous year. Year,
        // month and day 1 are all set before getTime, so Calendar recomputes only once, and a
        // current day such as 31 cannot spill into the following month. It reads displayedDate,
        // minDate and maxDate, so generateView must have run first.
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTime(displayedDate);
        int year = calendar.get(GregorianCalendar.YEAR);
        int month = calendar.get(GregorianCalendar.MONTH);
        if (month == 0) {
            year--;
            month = 11;
        } else {
            month--;
        }
        calendar.set(GregorianCalendar.YEAR, year);
        calendar.set(GregorianCalendar.MONTH, month);
        calendar.set(GregorianCalendar.DATE, 1);
        Date date = calendar.getTime();
        // A month outside the bounds leaves displayedDate and the grid unchanged.
        if (isInRange(date)) {
            this.displayedDate = date;
            generateView();
        } else {
            Log.w("BTDatePickerView", "onFling: out of date");
        }
    }

    /**
     * 显示下个月
     */
    private void showNextMonth() {
        // Mirror of showPreviousMonth: December (11) wraps to January (0) of the next year, and
        // the result is pinned to day 1.
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTime(displayedDate);
        int year = calendar.get(GregorianCalendar.YEAR);
        int month = calendar.get(GregorianCalendar.MONTH);
        if (month == 11) {
            year++;
            month = 0;
        } else {
            month++;
        }
        calendar.set(GregorianCalendar.YEAR, year);
        calendar.set(GregorianCalendar.MONTH, month);
        calendar.set(GregorianCalendar.DATE, 1);
        Date date = calendar.getTime();
        if (isInRange(date)) {
            this.displayedDate = date;
            generateView();
        } else {
            Log.w("BTDatePickerView", "onFling: out of date");
        }
    }

    /**
     * 判断日期所在月份是否在[最小日期,最大日期]的月份范围内
     */
    private boolean isInRange(Date date) {
        // Compares only year and month, so any day inside the minDate or maxDate month counts as
        // in range; for example, with minDate on 15 March, 1 March still passes.
        GregorianCalendar minCal = new GregorianCalendar();
        minCal.setTime(minDate);
        GregorianCalendar maxCal = new GregorianCalendar();
        maxCal.setTime(maxDate);
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTime(date);
        int year = cal.get(GregorianCalendar.YEAR);
        int month = cal.get(GregorianCalendar.MONTH);

        int minYear = minCal.get(GregorianCalendar.YEAR);
        int minMonth = minCal.get(GregorianCalendar.MONTH);

        int maxYear = maxCal.get(GregorianCalendar.YEAR);
        int maxMonth = maxCal.get(GregorianCalendar.MONTH);

        if (year < minYear || year > maxYear) {
            return false;
        }

        if (year == minYear && month < minMonth) {
            return false;
        }

        if (year == maxYear && month > maxMonth) {
            return false;
        }

        return true;
    }

    /**
     * 日期选择回调
     */
    public interface OnDateSelectListener {
        /**
         * 日期选择回调
         *
         * @param selectedDate 选中的日期
         */
        void onDateSelected(Date selectedDate);
    }

    /**
     * 设置日期选择回调
     *
     * @param listener 监听器
     */
    public void setOnDateSelectListener(OnDateSelectListener listener) {
        this.onDateSelectListener = listener;
    }

    /**
     * Optional per-day hook: onDayViewTagCustom gives the small label under the day number (null
     * or empty hides it), and isSpecialDay switches an in-range, unselected day to
     * DAY_STATE_SPECIAL.
     */
    public interface OnDayViewCustom {
        String onDayViewTagCustom(Date date);

        boolean isSpecialDay(Date date);
    }

    /**
     * Lets a host replace the default intercept decision; InterceptFrameLayout uses the same
     * interface.
     */
    public interface OnInterceptTouchListener {
        boolean onInterceptTouchEvent(MotionEvent event);
    }

    public interface OnDatePickCloseListener {
        void onClose();
    }

    public void setOnDayViewCustom(OnDayViewCustom onDayViewCustom) {
        this.onDayViewCustom = onDayViewCustom;
    }

    /**
     * Sets both the selection and the month to display; takes effect on the next generateView.
     */
    public void setCurrentDate(Date currentDate) {
        this.selectedDate = currentDate;
        this.displayedDate = currentDate;
    }

    public void setMinDate(Date minDate) {
        this.minDate = minDate;
    }

    public void setMaxDate(Date maxDate) {
        this.maxDate = maxDate;
    }

    /**
     * Call after the setters and again whenever they change; each call replaces the adapter rather
     * than updating it.
     */
    public void generateView() {
        if (minDate == null) {
            // The deprecated Date constructor counts years from 1900 and months from 0, so the
            // defaults are 1 January 1901 and 1 January 2899.
            minDate = new Date(1, 0, 1);
        }
        if (maxDate == null) {
            maxDate = new Date(999, 0, 1);
        }

        updateTitle();

        dayList = buildDays();
        dayAdapter = new DayAdapter(dayList);
        dayGridView.setAdapter(dayAdapter);
        dayAdapter.notifyDataSetChanged();

        // Both arrows are made visible first so an earlier hidden state does not persist, then
        // each is hidden when the displayed month equals its bound month.
        IdeaViewUtils.setViewVisible(preMonthView);
        IdeaViewUtils.setViewVisible(nextMonthView);

        if (isSameMonth(displayedDate, minDate)) {
            IdeaViewUtils.setViewInVisible(preMonthView);
        }
        if (isSameMonth(displayedDate, maxDate)) {
            IdeaViewUtils.setViewInVisible(nextMonthView);
        }
    }

    /**
     * When a listener is set, its answer fully replaces LinearLayout's default interception.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (onInterceptTouchListener != null) {
            return onInterceptTouchListener.onInterceptTouchEvent(ev);
        }
        return super.onInterceptTouchEvent(ev);
    }

    public void setInterceptTouchListener(OnInterceptTouchListener onInterceptTouchListener) {
        this.onInterceptTouchListener = onInterceptTouchListener;
    }

    private void updateTitle() {
        // The title pattern comes from a string resource and is formatted in the default locale.
        String pattern = this.getResources().getString(R.string.str_pgnt_moth_picker_title);
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        String dateStr = format.format(displayedDate);
        titleTv.setText(dateStr);
    }

    /**
     * Lays the month out for a seven-column grid that starts on Sunday: one Date per day, preceded
     * by null blanks for the weekdays before day 1. When the month needs six rows, its last
     * partial week is moved to the front of the list so that every day fits in five rows.
     */
    private DayList buildDays() {
        List<Date> dates = new ArrayList<>();

        GregorianCalendar calendar = new GregorianCalendar();
        // Fallback when no current date was set: the minimum date if there is one, otherwise now.
        if (displayedDate == null) {
            if (minDate != null) {
                displayedDate = minDate;
            } else {
                displayedDate = new Date();
            }
        }
        calendar.setTime(displayedDate);
        // the year of the month
        int year = calendar.get(Calendar.YEAR);
        // the month of the year
        int month = calendar.get(Calendar.MONTH);
        // maximum number of days in this month
        int monthLength = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // number of blanks of past month
        int preMonthBlankLength = 0;
        // number of days in the last week of this month
        int nextMonthBlankLength;
        int lastSundayOfMonth = 0;
        // Each pass moves the calendar to day i + 1 and records it, so list index i holds day i +
        // 1.
        for (int i = 0; i < monthLength; i++) {
            calendar.set(Calendar.DATE, (i + 1));
            dates.add(calendar.getTime());
            if (i == 0) {
                int day = calendar.get(Calendar.DAY_OF_YEAR);
                int week = calendar.get(Calendar.DAY_OF_WEEK);
                // DAY_OF_WEEK runs from SUNDAY (1) to SATURDAY (7), so a month starting on a
                // Wednesday (4) needs 3 blanks.
                preMonthBlankLength = week - 1;
            }
            if (i == (monthLength - 1)) {
                int day = calendar.get(Calendar.DAY_OF_YEAR);
                int week = calendar.get(Calendar.DAY_OF_WEEK);
            }
            int week = calendar.get(Calendar.DAY_OF_WEEK);
            // Keeps the index of the month's last Sunday, which starts the final grid row.
            if (week == Calendar.SUNDAY) {
                lastSundayOfMonth = i;
            }
        }
        int lastIndex = dates.size() - 1;
        // Number of days in that final row, from the last Sunday to the month's end; for example,
        // a 31-day month whose last Sunday is day 26 (index 25) gives 30 - 25 + 1 = 6.
        nextMonthBlankLength = lastIndex - lastSundayOfMonth + 1;
        float numberOfWeek = (dates.size() + preMonthBlankLength) / 7.0f;
        // Six rows are needed when blanks plus days exceed 35. Example: a 31-day month starting on
        // a Friday has 5 blanks, and its last Sunday is day 31, so 36 / 7 > 5 and the final row
        // holds 1 day. Then 5 - 1 = 4 nulls are prepended and day 31 is moved to the front, giving
        // [31, null, null, null, null, 1, ..., 30]: 35 cells, with day 31 in the Sunday column of
        // the first row and day 1 still in the Friday column.
        if (numberOfWeek > 5f
                && nextMonthBlankLength <= preMonthBlankLength) {// 如果需要显示6周
            int blanks = preMonthBlankLength - nextMonthBlankLength;
            for (int i = 0; i < blanks; i++) {
                dates.add(0, null);
            }
            for (int i = 0; i < nextMonthBlankLength; i++) {
                dates.add(0, dates.remove(dates.size() - 1));// 将最后一周移至最前面
            }
        } else {// 如果只需显示5周
            // Five-row case: for example, a 31-day month starting on a Wednesday gets 3 leading
            // nulls, 34 cells in all.
            for (int i = 0; i < preMonthBlankLength; i++) {
                dates.add(0, null);
            }
        }

        return new DayList(dates);
    }

    /**
     * 判断两个日期是否为同一天
     *
     * @param dateA Date A
     * @param dateB Date B
     * @return true为是
     */
    private static boolean isSameDay(Date dateA, Date dateB) {
        // Compares calendar fields in the default time zone, so the time of day is ignored.
        Calendar calA = Calendar.getInstance();
        calA.setTime(dateA);
        int yearA = calA.get(Calendar.YEAR);
        int monthA = calA.get(Calendar.MONTH);
        int dayA = calA.get(Calendar.DAY_OF_MONTH);

        Calendar calB = Calendar.getInstance();
        calB.setTime(dateB);
        int yearB = calB.get(Calendar.YEAR);
        int monthB = calB.get(Calendar.MONTH);
        int dayB = calB.get(Calendar.DAY_OF_MONTH);

        return yearA == yearB && monthA == monthB && dayA == dayB;
    }

    /**
     * 判断两个日期是否为同一月
     *
     * @param dateA Date A
     * @param dateB Date B
     * @return true为是
     */
    private static boolean isSameMonth(Date dateA, Date dateB) {
        // isSameDay without the day field; generateView uses it to hide an arrow at a bound month.
        Calendar calA = Calendar.getInstance();
        calA.setTime(dateA);
        int yearA = calA.get(Calendar.YEAR);
        int monthA = calA.get(Calendar.MONTH);

        Calendar calB = Calendar.getInstance();
        calB.setTime(dateB);
        int yearB = calB.get(Calendar.YEAR);
        int monthB = calB.get(Calendar.MONTH);

        return yearA == yearB && monthA == monthB;
    }

    /**
     * 该类为7列的GridView, 效果上来看就像日历
     */
    class DayGridView extends GridView {
        public DayGridView(Context context) {
            this(context, null);
        }

        public DayGridView(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        /**
         * Touch-down coordinates, compared on ACTION_UP to tell a tap from a swipe.
         */
        private float downX, downY;
        private int touchSlop;

        public DayGridView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            ViewConfiguration configuration = ViewConfiguration.get(context);
            touchSlop = configuration.getScaledTouchSlop();
            // A transparent selector, so pressing a cell shows no highlight.
            this.setSelector(new ColorDrawable(0));// 取消Selector
        }

        // 支持左右滑动手势分发
        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            boolean result = false;
            try {
                // ACTION_MOVE is never passed to GridView, so the grid does not scroll. ACTION_UP
                // reaches it only within touchSlop of the down point, so a swipe does not also
                // click a cell.
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = ev.getX();
                        downY = ev.getY();
                        super.onTouchEvent(ev);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        result = true;
                        break;
                    case MotionEvent.ACTION_UP:
                        double dX = Math.pow(ev.getX() - downX, 2);
                        double dY = Math.pow(ev.getY() - downY, 2);
                        double distance = Math.sqrt(dX + dY);
                        if (distance <= touchSlop) {
                            // 只有在最小滑动距离之内时,才触发点击事件
                            super.onTouchEvent(ev);
                        }
                        break;
                    default:
                        super.onTouchEvent(ev);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                result = false;
            }
            // Every event, including those withheld from GridView above, goes to the outer
            // gestureDetector, whose fling handling changes the month.
            return gestureDetector.onTouchEvent(ev) || result;
        }
    }

    /**
     * Holder for the day list shared by the picker and DayAdapter; null entries are blank cells.
     */
    class DayList {
        List<Date> dates;

        DayList(List<Date> dates) {
            this.dates = dates;
        }
    }

    /**
     * One day cell: the day number, optional tag text and a selection image, restyled for each
     * state by setState.
     */
    public static class DayView extends FrameLayout {
        /**
         * State codes are stored as the view's tag and compared only for equality, by setState's
         * switch and by the grid click handler; their numeric order carries no meaning.
         */
        public static final int DAY_STATE_DISABLE = 0;// 灰色不可用
        public static final int DAY_STATE_NORMAL = 1;// 正常可用
        public static final int DAY_STATE_SPECIAL = 3;// 特殊日期
        public static final int DAY_STATE_TODAY_NOT_SELECT = 5; //今天没有选中的状态
        public static final int DAY_STATE_SELECTED = 2;// 今天,加底色,白色字
        public static final int DAY_STATE_SELECTED_NOT_TODAY = 4;// 非今天,选中态,加框,白色字

        protected TextView dayTv;
        protected TextView tagTv;
        protected View todayBgImg;
        protected final ImageView selectBgImg;
        private int specialColor = Color.parseColor("#6581bb");
        private int selectedColor = Color.WHITE;
        /**
         * Colors are resolved once for each cell at construction, from the view's own resources.
         */
        private int disableColor = getResources().getColor(R.color.text_disable_gray);
        private int normalColor = getResources().getColor(R.color.text_normal);
        private int assistColor = getResources().getColor(R.color.text_assist);
        private int todayColor = getResources().getColor(R.color.text_Y1);

        DayView(Context context) {
            this(context, null);
        }

        DayView(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        DayView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            LayoutInflater inflater = LayoutInflater.from(context);
            inflater.inflate(R.layout.view_date_picker_item_day_view, this, true);

            dayTv = (TextView) findViewById(R.id.tv_date_picker_day_view_day);
            tagTv = (TextView) findViewById(R.id.tv_date_picker_day_view_tag);
            selectBgImg = (ImageView) findViewById(R.id.img_date_picker_day_view_selected);
            todayBgImg = findViewById(R.id.img_date_picker_day_view_today);
        }

        void setDayText(Date date) {
            GregorianCalendar calendar = new GregorianCalendar();
            calendar.setTime(date);
            int day = calendar.get(GregorianCalendar.DAY_OF_MONTH);
            String dayStr = String.valueOf(day);
            dayTv.setText(dayStr);
        }

        void setDayTag(String tag) {
            if (TextUtils.isEmpty(tag)) {
                tagTv.setVisibility(View.GONE);
                tagTv.setText("");
            } else {
                tagTv.setVisibility(View.VISIBLE);
                tagTv.setText(tag);
            }
        }

        // 设置日期的选中状态
        void setState(int state) {
            // Autoboxed to an Integer, which is what the grid click handler checks with
            // instanceof.
            this.setTag(state);// 方便用户点击时可以判断Tag,然后过滤掉disable的Item
            // reset the selection background
            selectBgImg.setVisibility(View.INVISIBLE);
            selectBgImg.setImageResource(0);
            selectBgImg.setBackgroundResource(0);
            switch (state) {
                case DayView.DAY_STATE_DISABLE:// 灰色不可用日期
                    dayTv.setTextColor(disableColor);
                    tagTv.setTextColor(disableColor);
                    break;
                case DayView.DAY_STATE_SPECIAL://特殊日期
                    dayTv.setTextColor(specialColor);
                    tagTv.setTextColor(specialColor);
                    break;
                case DayView.DAY_STATE_NORMAL:// 正常可用日期
                    dayTv.setTextColor(normalColor);
                    tagTv.setTextColor(assistColor);
                    break;
                case DayView.DAY_STATE_TODAY_NOT_SELECT:// 今天,未选中
                    dayTv.setTextColor(todayColor);
                    tagTv.setTextColor(todayColor);
                    break;
                case DayView.DAY_STATE_SELECTED:// 白色字,蓝色底色
                    selectBgImg.setVisibility(View.VISIBLE);
                    // Today-and-selected uses an image resource; other selected days use a
                    // background drawable instead.
                    selectBgImg.setImageResource(R.drawable.shape_day_view_sel_bg);
                    dayTv.setTextColor(selectedColor);
                    tagTv.setTextColor(selectedColor);
                    break;
                case DayView.DAY_STATE_SELECTED_NOT_TODAY:// 白色字,方框,显示Tag
                    selectBgImg.setVisibility(View.VISIBLE);
                    selectBgImg.setBackgroundResource(R.drawable.shape_day_view_unsel_bg);
                    dayTv.setTextColor(selectedColor);
                    tagTv.setTextColor(selectedColor);
                    // Forces the tag row visible even if setDayTag had hidden it.
                    tagTv.setVisibility(VISIBLE);
                    break;
            }
        }
    }

    /**
     * Binds dayList to DayView cells; generateView creates a new instance on every call.
     */
    class DayAdapter extends BaseAdapter {
        private DayList dayList;

        DayAdapter(DayList dayList) {
            this.dayList = dayList;
        }

        @Override
        public int getCount() {
            return dayList != null && dayList.dates != null ? dayList.dates.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return dayList != null && dayList.dates != null ? dayList.dates.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // Item ids are not used; all of them are 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // New cells are 60dp tall, set independently of the day_view_height used for the
                // grid's height.
                convertView = new DayView(getContext());
                convertView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,
                        BTScreenUtils.dp2px(getContext(), 60)));
            }

            if (convertView instanceof DayView) {
                Date date = dayList.dates.get(position);
                // Blank cells are made invisible and returned without a state being set.
                if (date == null) {
                    convertView.setVisibility(INVISIBLE);// 当月第一天不在周日,也就是说需要补白占位,就可以使占位View可点击问题
                    return convertView;
                }

                DayView dayView = (DayView) convertView;
                dayView.setDayText(date);

                if (onDayViewCustom != null) {
                    // The tag text is updated only when an OnDayViewCustom is set.
                    String tag = onDayViewCustom.onDayViewTagCustom(date);
                    dayView.setDayTag(tag);
                }

                // Bounds test through ConfigDateUtils.date1CompareDate2: at or after minDate and
                // at or before maxDate.
                if (ConfigDateUtils.date1CompareDate2(date, minDate) >= 0 &&
                        ConfigDateUtils.date1CompareDate2(date, maxDate) <= 0) {
                    // date within bounds.
                    if (isSameDay(date, selectedDate)) {// 选中的日期
                        if (isSameDay(date, new Date())) {// 今天
                            dayView.setState(DayView.DAY_STATE_SELECTED);
                        } else {// 非今天
                            dayView.setState(DayView.DAY_STATE_SELECTED_NOT_TODAY);
                        }
                    } else {
                        if (onDayViewCustom != null) {
                            if (onDayViewCustom.isSpecialDay(date)) {//特殊日期标识
                                dayView.setState(DayView.DAY_STATE_SPECIAL);
                            } else {//其它日期
                                dayView.setState(DayView.DAY_STATE_NORMAL);
                            }
                        } else {
                            dayView.setState(DayView.DAY_STATE_NORMAL);
                        }

                        // Runs after the special/normal choice so that an unselected today
                        // overrides either of them; swapping the order would lose the today look.
                        if(isSameDay(date, new Date())) {
                            dayView.setState(DayView.DAY_STATE_TODAY_NOT_SELECT);
                        }
                    }
                } else {
                    // date out of required bounds, not set onclick listener.
                    if (isSameDay(date, selectedDate)) {// 选中的日期
                        if (isSameDay(date, new Date())) {// 今天
                            dayView.setState(DayView.DAY_STATE_SELECTED);
                        } else {// 非今天
                            dayView.setState(DayView.DAY_STATE_SELECTED_NOT_TODAY);
                        }
                    } else {// 非当前选中
                        // Out of bounds, only the selected date keeps a selected look; every other
                        // day gets DAY_STATE_DISABLE and so ignores clicks.
                        dayView.setState(DayView.DAY_STATE_DISABLE);
                    }
                }
            }

            return convertView;
        }
    }
}
