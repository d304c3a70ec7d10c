/*
 * Shows a scrollable month-by-month calendar of a baby's timeline, running from a computed start
 * month down to the current month, and marks each day the server reports as having data. The
 * opening request covers the previous and current month. Its response supplies the earliest
 * activity time, from which buildItems lays out every month plus a trailing divider. Each later
 * response marks dates in the months its range covers, and requestVisibleMonths then asks for the
 * next visible month not yet loaded, so at most one request is outstanding, tracked by
 * pendingRequestId. Tapping a day selects it and opens the activity list from that day.
 */
package com.dw.btime.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dw.baby.dto.BabyData;
import com.dw.baby.mgr.BabyDataMgr;
import com.dw.btime.R;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.recyclerview.OnScrolledListener;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.config.life.BaseFragment;
import com.dw.btime.data.LanguageConfig;
import com.dw.btime.dto.activity.ActivitySearchRes;
import com.dw.btime.engine.ActivityMgr;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.fragment.container.ActiListContainerActivity;
import com.dw.btime.fragment.search.SearchDateGridView;
import com.dw.btime.fragment.search.SearchDateItem;
import com.dw.btime.fragment.search.SearchMonthHolder;
import com.dw.btime.fragment.search.SearchMonthItem;
import com.dw.btime.util.BTDateUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;

public class TimelineSearchCalenderFragment extends BaseFragment {
    /**
     * Read from the host activity's "bid" extra, and 0 when it is absent. It is sent with every
     * calendar request and passed on when a day is opened.
     */
    private long babyId;
    private View emptyView;
    private View progressView;
    private RecyclerListView recyclerList;

    private CalendarAdapter adapter;
    private LinearLayoutManager layoutManager;

    /**
     * Earliest time the calendar reaches. It is 0 until the first response, then the server's
     * first activity time raised by updateStartBound. The first month item is built from it.
     */
    private long firstActivityTime;
    /**
     * rangeStart and rangeEnd hold the span of the last request sent, and markDatesWithData reads
     * them when the response arrives. This works because only one request is outstanding at a
     * time. The value -1 means no range has been chosen yet.
     */
    private long rangeStart = -1;
    private long rangeEnd = System.currentTimeMillis();
    /**
     * Id of the request in flight, or 0 when none. Responses with any other id are dropped, and
     * onDestroy cancels this one.
     */
    private int pendingRequestId = 0;

    private List<BaseItem> items;
    /**
     * monthTime values of months whose data has loaded. A month is added only after a successful
     * response, so a month that failed is asked for again on a later scroll.
     */
    private HashSet<Long> requestedMonths;
    /**
     * The month recorded into requestedMonths when the current request succeeds.
     */
    private long pendingMonthTime;

    /**
     * The day currently shown as selected; it starts as today's item, the first time
     * buildMonthItem meets it.
     */
    private SearchDateItem selectedDate;
    /**
     * Built in onActivityCreated from a string-resource pattern. buildMonthItem needs it for month
     * titles, so it must exist before the first response builds items.
     */
    private SimpleDateFormat monthFormat = null;

    public static TimelineSearchCalenderFragment newInstance() {
        Bundle args = new Bundle();
        TimelineSearchCalenderFragment fragment = new TimelineSearchCalenderFragment();
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.timeline_search_calender_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        emptyView = findViewById(R.id.empty);
        progressView = findViewById(R.id.progress);
        recyclerList = (RecyclerListView) findViewById(R.id.recycler_list);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerList.setItemAnimator(null);
        recyclerList.setLayoutManager(layoutManager);
        // Both callbacks re-check the visible months, so loading follows the user's scroll
        // position.
        recyclerList.setScrolledListener(new OnScrolledListener() {
            @Override
            public void onScrolled(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                requestVisibleMonths();
            }

            @Override
            public void onIdea() {
                requestVisibleMonths();
            }
        });
        TitleBarV1 titleBarV1 = (TitleBarV1) findViewById(R.id.title_bar);
        titleBarV1.setTitleTextColor(ContextCompat.getColor(titleBarV1.getContext(),
                R.color.text_primary));
        titleBarV1.setTitleText(R.string.str_timeline_search_calender_title);
        titleBarV1.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        monthFormat = new SimpleDateFormat(getResources()
                .getString(R.string.str_pgnt_moth_picker_title), LanguageConfig.APP_DEFAULT_LOCALE);
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            Intent intent = activity.getIntent();
            if (intent != null) {
                babyId = intent.getLongExtra("bid", 0L);
            }
        }
        // The opening request carries the refresh flag so that its response builds the whole month
        // list. The spinner stays up until a matching response arrives.
        requestPreviousMonth();
        showLoading(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (pendingRequestId != 0) {
            BTEngine.singleton().getActivityMgr().cancelRequest(pendingRequestId);
        }
    }


    /**
     * Steps the range one month back. The new end is just before the old start, and the new start
     * is midnight on the first day of the month before that end's month. With rangeStart still -1,
     * a creation time of 15 March gives 1 February 00:00 to 15 March. A second call would give 1
     * December to 31 January 23:59:59.999.
     */
    private void moveRangeToPreviousMonth() {
        Calendar cal = Calendar.getInstance();
        if (rangeStart > 0) {
            rangeEnd = rangeStart - 1;
        }
        cal.setTimeInMillis(rangeEnd);
        cal.add(Calendar.MONTH, -1);
        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMinimum(Calendar.DAY_OF_MONTH));
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        rangeStart = cal.getTimeInMillis();
    }

    /**
     * Sends the opening request unless one is pending. firstActivityTime is still 0 on the first
     * call, so the bound check cannot stop that call.
     */
    private void requestPreviousMonth() {
        if (pendingRequestId != 0) {
            return;
        }
        ActivityMgr mgr = BTEngine.singleton().getActivityMgr();
        moveRangeToPreviousMonth();
        if (rangeEnd < firstActivityTime) {
            return;
        }
        pendingMonthTime = rangeStart;
        pendingRequestId = mgr.requestTimelineSearchCalender(babyId, rangeStart, rangeEnd, true);
    }

    /**
     * 根据列表位置判断是否需要加载当月的时间轴数据
     */
    private void requestVisibleMonths() {
        // Walks visible positions from the bottom up, so the lowest unloaded month is asked for
        // first. Positions past the end of the list are clamped.
        int firstItem = layoutManager.findFirstVisibleItemPosition();
        int lastItem = layoutManager.findLastVisibleItemPosition();
        if (items == null || firstItem < 0 || lastItem < 0) {
            return;
        }
        if (lastItem >= items.size()) {
            lastItem = items.size() - 1;
        }
        while (lastItem >= firstItem) {
            BaseItem item = items.get(lastItem);
            // Type 0 items are month items; the trailing divider is type 1 and is skipped.
            if (item.itemType == 0) {
                SearchMonthItem monthItem = (SearchMonthItem) item;
                if (requestedMonths == null) {
                    requestedMonths = new HashSet<>();
                }
                if (!requestedMonths.contains(monthItem.monthTime)) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(monthItem.monthTime);
                    calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
                    calendar.set(Calendar.HOUR_OF_DAY, 0);
                    calendar.set(Calendar.MINUTE, 0);
                    calendar.set(Calendar.SECOND, 0);
                    calendar.set(Calendar.MILLISECOND, 0);
                    // The range spans this month and the one before. For a month item of 1 June,
                    // the end is 30 June 23:59:59.999 and the start is 1 May 00:00, so one
                    // response can mark two months.
                    calendar.add(Calendar.MONTH, 1);
                    long monthRangeEnd = calendar.getTimeInMillis() - 1;
                    calendar.add(Calendar.MONTH, -2);
                    long monthRangeStart = calendar.getTimeInMillis();
                    // At most one request goes out per call. Once a request is pending, the next
                    // unloaded month stops the walk, and the rest wait for the response handler to
                    // call this again.
                    if (pendingRequestId != 0) {
                        break;
                    }
                    // Only the visible month is recorded as loaded. The month before it is marked
                    // from the same response but not recorded, so it is requested on its own when
                    // it comes into view.
                    pendingMonthTime = monthItem.monthTime;
                    rangeStart = monthRangeStart;
                    rangeEnd = monthRangeEnd;
                    // The refresh flag is false here, so the response only marks dates and leaves
                    // the list as it is.
                    pendingRequestId = BTEngine.singleton().getActivityMgr()
                            .requestTimelineSearchCalender(babyId, rangeStart, rangeEnd, false);
                }
            }
            lastItem--;
        }
    }



    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // Handles every calendar search response, but only the one matching pendingRequestId is
        // used. Late or cancelled responses therefore change nothing.
        registerMessageReceiver("/acti/search/date/list", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                int requestId = bundle.getInt("requestId", 0);
                if (requestId == 0 || requestId != pendingRequestId) {
                    return;
                }
                showLoading(false);
                // The flag is set for the opening request. Its response builds the month list
                // before dates are marked, because markDatesWithData needs items to exist.
                boolean first = bundle.getBoolean("refresh", false);
                if (isMessageOK(msg)) {
                    ActivitySearchRes ret = (ActivitySearchRes) msg.obj;
                    if (first) {
                        // A missing first activity time becomes 0, which leaves updateStartBound
                        // to pick the start from the baby's dates.
                        if (ret.getFirstActivityTime() == null) {
                            firstActivityTime = 0;
                        } else {
                            firstActivityTime = ret.getFirstActivityTime();
                        }
                        updateStartBound();
                        long end = System.currentTimeMillis();
                        // The list runs from the adjusted first activity time up to the month of
                        // now.
                        buildItems(firstActivityTime, end);
                    }
                    markDatesWithData(ret.getDateList());
                    if (requestedMonths == null) {
                        requestedMonths = new HashSet<>();
                    }
                    requestedMonths.add(pendingMonthTime);
                } else {
                    // A failed opening request with no list shows the error empty view. A failure
                    // on a later month leaves the list as it is.
                    if (first && (items == null || items.isEmpty())) {
                        showEmptyView(true, true);
                    }
                }
                // Cleared before requestVisibleMonths so it can send the next request. After a failure
                // nothing is requested until the list scrolls again.
                pendingRequestId = 0;
                if (isMessageOK(msg)) {
                    requestVisibleMonths();
                }
            }
        });
    }

    /**
     * Marks days in the month items whose first-day time falls inside the range of the request
     * just answered, and redraws each such row. A null or empty date list changes nothing, so days
     * keep any marks they already have. The walk stops once five in-range months have been
     * handled.
     */
    private void markDatesWithData(List<Long> dateList) {
        if (dateList == null || dateList.isEmpty()) {
            return;
        }
        // These are the values set when the request was sent. No new request can change them until
        // pendingRequestId is cleared, which happens after this runs.
        long rangeStart = this.rangeStart;
        long rangeEnd = this.rangeEnd;
        int processedMonths = 0;
        if (items == null) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            BaseItem item = items.get(i);
            if (item.itemType != 0) {
                continue;
            }
            SearchMonthItem month = (SearchMonthItem) item;
            if (month.monthTime >= rangeStart && month.monthTime <= rangeEnd) {
                // markDates reports a change whenever the month has any day items, so every
                // in-range month is redrawn.
                boolean monthChanged = markDates(month.dateItems, dateList);
                if (monthChanged) {
                    refreshItem(i);
                }
                processedMonths++;
            }
            if (processedMonths > 4) {
                break;
            }
        }
    }

    /**
     * Sets hasData on each real day of the month by searching dateList. Placeholder days from
     * neighbouring months (prev or next) are left untouched. Each day rescans the whole list, so
     * the cost is days times dates.
     */
    private boolean markDates(List<SearchDateItem> dateItems, List<Long> dateList) {
        if (dateItems == null || dateItems.isEmpty()) {
            return false;
        }
        for (SearchDateItem dateItem : dateItems) {
            if (dateItem.prev || dateItem.next) {
                continue;
            }
            dateItem.hasData = hasDataOnDay(dateItem.timeWithOutHMS, dateList);
        }
        return true;
    }

    private boolean hasDataOnDay(long dayTime, List<Long> dateList) {
        if (dateList == null || dateList.isEmpty()) {
            return false;
        }
        for (Long checkTime : dateList) {
            // Null entries from the server list are skipped rather than unboxed.
            if (checkTime == null) {
                continue;
            }
            if (TimeUtils.isTheSameDay(dayTime, checkTime)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Ignores out-of-range positions, including the -1 that setDateSelected passes when no month
     * holds the date.
     */
    private void refreshItem(int position) {
        if (adapter != null && position >= 0 && position < adapter.getItemCount()) {
            adapter.notifyItemChanged(position);
        }
    }

    /**
     * Keeps firstActivityTime no earlier than the earlier of two times: the registration time, and
     * 294 days before the birthday. A missing date counts as now. With no baby data, that floor is
     * now minus 294 days, and with firstActivityTime 0 the floor itself becomes the start.
     */
    private void updateStartBound() {
        BabyData babyInfo = BabyDataMgr.getInstance().getBaby(babyId);
        long birthday = System.currentTimeMillis();
        long regTime = System.currentTimeMillis();
        if (babyInfo != null) {
            birthday = babyInfo.getBirthday() == null ? System.currentTimeMillis() : babyInfo.getBirthday().getTime();
            regTime = babyInfo.getRegTime() == null ? System.currentTimeMillis() : babyInfo.getRegTime().getTime();
        }
        long minTime = birthday - 1000L * 60 * 60 * 24 * 294;
        firstActivityTime = Math.max(firstActivityTime, Math.min(minTime, regTime));
    }

    /**
     * Replaces the list with one month item per calendar month, from the first activity month
     * through the month of endTime, followed by a divider. It then scrolls to the bottom. The
     * first item is built from firstActivityTime, which the caller also passes as startTime.
     */
    private void buildItems(long startTime, long endTime) {
        List<SearchMonthItem> baseItems = new ArrayList<>();
        SearchMonthItem item = buildMonthItem(firstActivityTime);
        baseItems.add(item);

        // When start and end fall in the same month, the list holds just that one month.
        if (!BTDateUtils.isTheSameMonth(startTime, endTime)) {
            GregorianCalendar endCalendar = new GregorianCalendar();
            GregorianCalendar loopCalendar = new GregorianCalendar();
            GregorianCalendar tempCalendar = new GregorianCalendar();
            endCalendar.setTimeInMillis(BTDateUtils.getCustomTimeInMillis(new Date(endTime), 0, 0, 0, 0));
            tempCalendar.setTimeInMillis(BTDateUtils.getCustomTimeInMillis(new Date(startTime), 0, 0, 0, 0));
            int year = tempCalendar.get(Calendar.YEAR);
            int month = tempCalendar.get(Calendar.MONTH);
            endCalendar.set(Calendar.DAY_OF_MONTH, endCalendar.getActualMinimum(Calendar.DAY_OF_MONTH));
            long endTimeInMillis = endCalendar.getTimeInMillis();

            long startTimeInMillis;
            // Each pass advances one month, wrapping December to January of the next year, and
            // adds that month. It stops after adding the month whose first day is not before the
            // first day of endTime's month. For 10 November to 15 February, it adds December,
            // January and February after November.
            do {
                if (month == Calendar.DECEMBER) {
                    month = Calendar.JANUARY;
                    year++;
                } else {
                    month++;
                }
                loopCalendar.set(Calendar.YEAR, year);
                loopCalendar.set(Calendar.MONTH, month);
                loopCalendar.set(Calendar.DAY_OF_MONTH, loopCalendar.getActualMinimum(Calendar.DAY_OF_MONTH));

                startTimeInMillis = BTDateUtils.getCustomTimeInMillis(loopCalendar.getTime(), 0, 0, 0, 0);
                baseItems.add(buildMonthItem(startTimeInMillis));

            } while (startTimeInMillis < endTimeInMillis);
        }

        items = new ArrayList<>();
        items.addAll(baseItems);
        // The type 1 divider goes last; the adapter inflates the divider layout for it.
        items.add(new BaseItem(1));

        if (adapter == null) {
            adapter = new CalendarAdapter(recyclerList);
            adapter.setItems(items);
            recyclerList.setAdapter(adapter);
        } else {
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }
        if (items.isEmpty()) {
            showEmptyView(true, false);
        }
        if (layoutManager != null) {
            // The last position is the divider, so the newest month sits just above the bottom of
            // the view.
            layoutManager.scrollToPosition(adapter.getItemCount() - 1);
        }
    }

    /**
     * Builds the item for the month containing monthTime. Placeholder days from the previous month
     * come before day 1, then one item per day up to today. start is the first day's midnight. end
     * is the last day's midnight, or the midnight of the first day after today when the month runs
     * past today. setDateSelected matches days against that span.
     */
    private SearchMonthItem buildMonthItem(long monthTime) {
        long currentTimeMillis = System.currentTimeMillis();
        GregorianCalendar monthCalendar = new GregorianCalendar();
        GregorianCalendar dayCalendar = new GregorianCalendar();

        monthCalendar.setTimeInMillis(BTDateUtils.getCustomTimeInMillis(new Date(monthTime), 0, 0, 0, 0));
        int year = monthCalendar.get(Calendar.YEAR);
        int month = monthCalendar.get(Calendar.MONTH);
        int firstDay = monthCalendar.get(Calendar.DAY_OF_MONTH);
        int minFirstDay = monthCalendar.getActualMinimum(Calendar.DAY_OF_MONTH);
        // Whatever day monthTime falls on, the month starts at its minimum day.
        if (firstDay > minFirstDay) {
            firstDay = minFirstDay;
        }
        monthCalendar.set(Calendar.DAY_OF_MONTH, firstDay);
        int firstDayOfWeek = monthCalendar.get(Calendar.DAY_OF_WEEK);

        List<SearchDateItem> placeholderDates = null;
        if (firstDayOfWeek > Calendar.SUNDAY) {
            placeholderDates = new ArrayList<>();
            dayCalendar.setTimeInMillis(monthCalendar.getTimeInMillis());
            // January takes its placeholders from December of the previous year.
            if (month == Calendar.JANUARY) {
                dayCalendar.set(Calendar.YEAR, year - 1);
                dayCalendar.set(Calendar.MONTH, Calendar.DECEMBER);
            } else {
                dayCalendar.set(Calendar.MONTH, month - 1);
            }
            // DAY_OF_WEEK counts Sunday as 1, so a month starting on Wednesday (4) needs three
            // placeholders. They are the last three days of the previous month, added oldest
            // first, for example 29, 30 and 31 after a 31-day month.
            int prevDays = firstDayOfWeek - Calendar.SUNDAY;
            int prevMonthMaxDay = dayCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            for (int day = prevDays - 1; day >= 0; day--) {
                int dayOfMonth = prevMonthMaxDay - day;
                dayCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                SearchDateItem dateItem = new SearchDateItem();
                dateItem.day = dayOfMonth;
                dateItem.prev = true;
                dateItem.time = dayCalendar.getTimeInMillis();
                dateItem.timeWithOutHMS = BTDateUtils.getCustomTimeInMillis(dayCalendar.getTime(), 0, 0, 0, 0);
                placeholderDates.add(dateItem);
            }
        }

        int maxDay = monthCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        monthCalendar.set(Calendar.DAY_OF_MONTH, maxDay);
        monthCalendar.get(Calendar.DAY_OF_WEEK);

        SearchMonthItem monthItem = new SearchMonthItem(0);
        List<SearchDateItem> dateItems = new ArrayList<>();
        monthItem.dateItems = dateItems;

        // month is stored 1-based, unlike Calendar.MONTH.
        monthItem.year = monthCalendar.get(Calendar.YEAR);
        monthItem.month = monthCalendar.get(Calendar.MONTH) + 1;
        dayCalendar.setTimeInMillis(monthCalendar.getTimeInMillis());

        for (int i = firstDay; i <= maxDay; i++) {
            dayCalendar.set(Calendar.DAY_OF_MONTH, i);
            // Day times are at midnight, so today is kept and the loop stops at the first later
            // day, whose midnight becomes end.
            if (dayCalendar.getTimeInMillis() > currentTimeMillis) {
                monthItem.end = BTDateUtils.getCustomTimeInMillis(dayCalendar.getTime(), 0, 0, 0, 0);
                break;
            }
            SearchDateItem dateItem = new SearchDateItem();
            dateItem.day = i;
            dateItem.time = dayCalendar.getTimeInMillis();
            dateItem.timeWithOutHMS = BTDateUtils.getCustomTimeInMillis(dayCalendar.getTime(), 0, 0, 0, 0);
            dateItems.add(dateItem);

            // The first day supplies the month's title, start and monthTime. requestedMonths and
            // markDatesWithData compare against monthTime.
            if (i == firstDay) {
                monthItem.monthTime = dateItem.time;
                monthItem.monthTitle = monthFormat.format(dayCalendar.getTime());
                monthItem.start = dateItem.timeWithOutHMS;
            } else if (i == maxDay) {
                monthItem.end = dateItem.timeWithOutHMS;
            }
            // Today starts selected, and the first such item becomes selectedDate.
            dateItem.selected = TimeUtils.isTheSameDay(dateItem.time, currentTimeMillis);
            if (dateItem.selected && selectedDate == null) {
                selectedDate = dateItem;
            }
        }
        if (placeholderDates != null) {
            // Placeholders are prepended so that they come before day 1 in dateItems.
            dateItems.addAll(0, placeholderDates);
        }
        return monthItem;
    }

    private void showLoading(boolean loading) {
        DWViewUtils.displayLoading(progressView, loading);
    }

    private void showEmptyView(boolean show, boolean error) {
        BTViewUtils.setEmptyViewVisible(emptyView, this.getContext(), show, error, null);
    }

    /**
     * Marks the new day and clears the old one, each by redrawing the month row that contains it.
     * Tapping the current selection does nothing.
     */
    private void selectDate(SearchDateItem dateItem) {
        if (dateItem == selectedDate) {
            return;
        }
        setDateSelected(dateItem, true);
        setDateSelected(selectedDate, false);
        selectedDate = dateItem;
    }

    /**
     * Finds the first month item whose start-to-end span contains the day's time, sets the flag on
     * the day and redraws that row. If no month contains it, nothing changes. The parameter hides
     * the field of the same name.
     */
    private void setDateSelected(SearchDateItem selectedDate, boolean selected) {
        int position = -1;
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                BaseItem item = items.get(i);
                if (item.itemType == 0) {
                    SearchMonthItem month = (SearchMonthItem) item;
                    if (month.start <= selectedDate.time && month.end >= selectedDate.time) {
                        position = i;
                        selectedDate.selected = selected;
                        break;
                    }
                }
            }
        }
        refreshItem(position);
    }

    /**
     * A tap selects the day, then opens ActiListContainerActivity with the baby id and that day's
     * midnight as the start time.
     */
    private SearchDateGridView.OnSearchDateClickListener dateClickListener = new SearchDateGridView.OnSearchDateClickListener() {
        @Override
        public void onSearchDateClick(SearchDateItem item) {
            selectDate(item);
            Intent intent = ActiListContainerActivity.buildActiIntent(getContext(), 9);
            intent.putExtra("bid", babyId);
            intent.putExtra("extra_start_time", item.timeWithOutHMS);
            startActivity(intent);
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen and consumes the key; other keys are left to the caller.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return false;
    }

    /**
     * Adapter over items: view type 0 gets a month holder, and any other type gets the divider
     * layout.
     */
    class CalendarAdapter extends BaseRecyclerAdapter {
        public CalendarAdapter(RecyclerView view) {
            super(view);
        }

        @Override
        public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                View view = LayoutInflater.from(TimelineSearchCalenderFragment.this.getContext()).inflate(R.layout.search_month_item_view, parent, false);
                return new SearchMonthHolder(view);
            } else {
                View view = LayoutInflater.from(TimelineSearchCalenderFragment.this.getContext()).inflate(R.layout.search_calender_div, parent, false);
                return new BaseRecyclerHolder(view);
            }

        }

        @Override
        public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
            int itemType = getItemViewType(position);
            BaseItem item = getItem(position);
            // Only month items are bound, since the divider has nothing to fill. The click
            // listener is set on every bind, so a reused holder always carries it.
            if(itemType == 0 && item instanceof SearchMonthItem){
                SearchMonthItem monthItem = (SearchMonthItem) item;
                SearchMonthHolder monthHolder = (SearchMonthHolder) holder;
                monthHolder.setListener(dateClickListener);
                monthHolder.setInfo(monthItem);
            }

        }
    }

}
