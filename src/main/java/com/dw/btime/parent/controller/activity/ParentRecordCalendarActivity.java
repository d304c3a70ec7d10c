/*
 * Shows a horizontal strip of day cells paired with a ViewPager. Both are built on the same items
 * list, and selectedIndex is the shared position of the selected day. Tapping a cell moves the
 * pager, and paging marks the matching cell. Plan data comes back from ParentAstMgr as a message:
 * an initial request covers the 30 days before the last cell, and each cell that gets attached
 * asks for its whole month, unless a request is pending or that month was already received.
 * Replies set hasRecord on the days inside the plan range, and pages can update a single day
 * through updateCalendarRecord.
 */
package com.dw.btime.parent.controller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dw.baby.dto.BabyData;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.recyclerview.OnItemClickListener;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.dto.parenting.FeedingRecordRes;
import com.dw.btime.dto.parenting.FeedingRecordSchedule;
import com.dw.btime.dto.parenting.FeedingRecordScheduleRes;
import com.dw.btime.parent.R;
import com.dw.btime.parent.adapter.ParentRecordCalendarPagerAdapter;
import com.dw.btime.parent.interfaces.UpdateCalendarRecordCallback;
import com.dw.btime.parent.item.PTParentRecordCalendarItem;
import com.dw.btime.parent.mgr.ParentAstMgr;
import com.dw.btime.parent.utils.IdeaViewUtils;
import com.dw.btime.parent.utils.ParentDateUtils;
import com.dw.btime.parent.utils.ParentUtils;
import com.dw.core.utils.BTMessageLooper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ParentRecordCalendarActivity extends BaseActivity implements OnItemClickListener, UpdateCalendarRecordCallback {
    private TitleBarV1 titleBar;
    private MonitorTextView rightText;
    private RecyclerListView recyclerList;
    private View progressView;
    private View emptyView;

    private long babyId;
    private long startTime;
    private long endTime;
    /**
     * Index into items of the selected day. It stays at -1 until loadCalendarItems finds today or
     * falls back to the first cell.
     */
    private int selectedIndex = -1;

    private List<BaseItem> items;
    private CalendarAdapter adapter;
    private LinearLayoutManager layoutManager;

    private ViewPager viewPager;
    private ParentRecordCalendarPagerAdapter pagerAdapter;

    /**
     * Id of the pending plan request, where 0 means none. requestPlanForDate only starts a request
     * while it is 0, and the message handler drops any reply whose id does not match it.
     */
    private int requestId = 0;

    /**
     * Public and static. This class creates it in initDataV1, logs its entry count and sets it to
     * null in onDestroy.
     */
    public static HashMap<String, FeedingRecordRes> parentRecordCalendarCache;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int generateIdLayout() {
        return R.layout.activity_parent_record_calendar;
    }

    @Override
    public void initIntent(Intent intent) {
        super.initIntent(intent);
        if (getIntent() != null) {
            babyId = getIntent().getLongExtra("extra_bid", 0);
            startTime = getIntent().getLongExtra("extra_start_time", 0);
            endTime = getIntent().getLongExtra("extra_end_time", 0);
        }
    }

    @Override
    public void initViewsV1() {
        titleBar = (TitleBarV1) findViewById(R.id.title_bar);
        recyclerList = (RecyclerListView) findViewById(R.id.recycler_list);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        progressView = findViewById(R.id.progress);
        emptyView = findViewById(R.id.empty);
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        //滑动时居中显示
        LinearSnapHelper snapHelper = new LinearSnapHelper();
        snapHelper.attachToRecyclerView(recyclerList);
        recyclerList.setLayoutManager(layoutManager);
        recyclerList.setItemAnimator(null);
        recyclerList.setItemClickListener(this);
        //标题
        initTitleBar();
    }

    @Override
    public void initDataV1() {
        // Order matters here: items and selectedIndex must exist before initPagerAdapter hands the
        // list to the pager and sets its current page.
        parentRecordCalendarCache = new HashMap<>();
        loadCalendarItems();
        initPagerAdapter();
        requestInitialPlan();
    }

    private void loadCalendarItems() {
        // Without a given start time, the strip starts at the baby's birthday. If neither is
        // known, startTime stays non-positive and is passed on as it is.
        if (startTime <= 0) {
            BabyData babyData = ParentUtils.getBaby(babyId);
            if (babyData != null && babyData.getBirthday() != null) {
                startTime = babyData.getBirthday().getTime();
            }
        }
        //规整到开始当天的时间
        long startDay = ParentDateUtils.getCustomTimeInMillis(new Date(startTime));
        long nowTime = ParentDateUtils.getCustomTimeInMillis(new Date());
        if (items == null) {
            items = new ArrayList<>();
        } else {
            items.clear();
        }
        //未指定结束时间时默认加载到三天以后
        Calendar calendar = Calendar.getInstance();
        if (endTime <= 0) {
            calendar.setTimeInMillis(nowTime);
            // Field 6 is Calendar.DAY_OF_YEAR, so the default end is three days after today's
            // normalized time.
            calendar.add(6, 3);
            endTime = calendar.getTimeInMillis();
        }
        List<Date> timeList = ParentDateUtils.getCalendarList(startDay, endTime);
        //最少展示7天，如果不足7天向后延展
        while (timeList == null || timeList.size() < 7) {
            calendar.setTimeInMillis(endTime);
            calendar.add(Calendar.DAY_OF_YEAR, 1);
            endTime = calendar.getTimeInMillis();
            timeList = ParentDateUtils.getCalendarList(startDay, endTime);
        }
        for (Date date : timeList) {
            if (date == null){//有可能是null
                continue;
            }
            long time = date.getTime();
            calendar.setTime(date);
            int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
            // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so the stored week value runs
            // from 0 to 6 with Sunday as 0.
            int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;
            PTParentRecordCalendarItem item = new PTParentRecordCalendarItem(-1, dayOfWeek, dayOfMonth, time);
            items.add(item);
            // Today's cell starts out selected and marked as today, and its position becomes
            // selectedIndex.
            if (ParentDateUtils.isTheSameDay(time, nowTime)) {
                item.isSelected = true;
                item.isToday = true;
                selectedIndex = items.indexOf(item);
            } else {
                item.isSelected = false;
                item.isToday = false;
            }
        }
        if (adapter == null) {
            adapter = new CalendarAdapter(recyclerList);
        }
        adapter.setItems(items);
        recyclerList.setAdapter(adapter);
        // When today falls outside the range, the first day is selected instead.
        if (selectedIndex < 0) {
            selectedIndex = 0;
            if (!items.isEmpty()) {
                BaseItem baseItem = items.get(0);
                if (baseItem instanceof PTParentRecordCalendarItem) {
                    ((PTParentRecordCalendarItem) baseItem).isSelected = true;
                }
            }
        }
        if (layoutManager != null) {
            // Puts the cell three places before the selection at the left edge, which centres the
            // selection in a row of seven cells (see bindItem). For example, selectedIndex 10
            // shows cells 7 to 13 with 10 in the middle. Below index 3 no scroll is needed.
            int position = selectedIndex - 3;
            if (position >= 0) {
                layoutManager.scrollToPositionWithOffset(position, 0);
            }
        }
        //获取当前月的日历计划
        requestPlanForDate(nowTime);
    }


    private void initPagerAdapter() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Reads getCurrentItem() instead of the position argument. It clears the old cell
                // and marks the new one, and notifyItemChanged on each rebinds only those two
                // cells.
                if (viewPager != null) {
                    int index = viewPager.getCurrentItem();
                    if (selectedIndex != index) {
                        if (items != null && !items.isEmpty() && selectedIndex >= 0 && selectedIndex < items.size()) {
                            BaseItem baseItem = items.get(selectedIndex);
                            if (baseItem instanceof PTParentRecordCalendarItem) {
                                ((PTParentRecordCalendarItem) baseItem).isSelected = false;
                                if (adapter != null) {
                                    adapter.notifyItemChanged(selectedIndex);
                                }
                            }
                        }
                        // The bounds checks guard against an index the strip does not hold. In
                        // that case the old cell is still cleared, but nothing new is marked.
                        selectedIndex = index;
                        if (items != null && !items.isEmpty() && selectedIndex >= 0 && selectedIndex < items.size()) {
                            BaseItem baseItem = items.get(selectedIndex);
                            if (baseItem instanceof PTParentRecordCalendarItem) {
                                ((PTParentRecordCalendarItem) baseItem).isSelected = true;
                                if (adapter != null) {
                                    adapter.notifyItemChanged(selectedIndex);
                                }
                                //滚动到选中项
                                if (recyclerList != null) {
                                    AliAnalytics.logParentingV3(
                                            getPageNameWithId(),
                                            "Click_Cale",
                                            null);
                                    recyclerList.scrollToPosition(selectedIndex);
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The pager gets the same items list as the strip, so a page index and selectedIndex are
        // used interchangeably throughout this class.
        pagerAdapter = new ParentRecordCalendarPagerAdapter(getSupportFragmentManager(), items, babyId);
        pagerAdapter.setUpdateCalendarRecordCallback(this);
        viewPager.setAdapter(pagerAdapter);
        if (selectedIndex >= 0 && selectedIndex < items.size()) {
            viewPager.setCurrentItem(selectedIndex, false);
        }
    }

    /**
     * Asks for the 30 days ending on the last cell; for example, a last cell on the 10th of a
     * month gives a start 30 days earlier. It does not check requestId, so it replaces any id set
     * just before, and the handler then ignores replies carrying the earlier id.
     */
    private void requestInitialPlan() {
        if (items != null && !items.isEmpty()) {
            BaseItem baseItem = items.get(items.size() - 1);
            if (baseItem instanceof PTParentRecordCalendarItem) {
                PTParentRecordCalendarItem calendarItem = (PTParentRecordCalendarItem) baseItem;
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(calendarItem.time);
                calendar.add(6, -30);
                long end = calendarItem.time;
                long start = calendar.getTimeInMillis();
                requestId = ParentAstMgr.getInstance().requestRecordCalendarPlan(babyId, start, end);
            }
        }
    }

    /**
     * Start times of the schedules received so far. requestPlanForDate compares them with a
     * month's first day to skip months already fetched.
     */
    private List<Long> planDates;

    private void requestPlanForDate(long targetTime) {
        // While a request is pending, the call is dropped rather than queued. A later cell
        // attachment asks again.
        if (requestId == 0) {
            boolean needRequest;
            targetTime = ParentDateUtils.getCustomTimeInMillis(new Date(targetTime));
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(targetTime);
            // Moves to the first and then the last day of the month, keeping the normalized time
            // of day. For example, a target on the 15th of a 30-day month gives a start on the 1st
            // and an end on the 30th.
            calendar.set(Calendar.DATE, calendar.getActualMinimum(Calendar.DATE));
            long start = calendar.getTimeInMillis();
            calendar.set(Calendar.DATE, calendar.getActualMaximum(Calendar.DATE));
            long end = calendar.getTimeInMillis();
            needRequest = true;
            if (planDates != null && !planDates.isEmpty()) {
                for (Long date : planDates) {
                    if (date != null) {
                        long dateTime = date;
                        // A month counts as fetched only when a stored start time exactly equals
                        // this month's first-day timestamp.
                        if (dateTime == start) {
                            needRequest = false;
                            break;
                        }
                    }
                }
            }
            if (needRequest) {
                requestId = ParentAstMgr.getInstance().requestRecordCalendarPlan(babyId, start, end);
            }
        }
    }


    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/parenting/feeding/record/plan/date/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                // The id is read as an int and widened to long for comparison with the field.
                long requestId = bundle != null ? bundle.getInt("requestId", 0) : 0;
                if (requestId == ParentRecordCalendarActivity.this.requestId && ParentRecordCalendarActivity.this.requestId != 0) {
                    if (isMessageOK(msg)) {
                        FeedingRecordScheduleRes res = (FeedingRecordScheduleRes) msg.obj;
                        if (res != null) {
                            FeedingRecordSchedule schedule = res.getSchedule();
                            applySchedule(schedule);
                        }
                    }
                    // Cleared even when the reply failed or carried no schedule, so that the next
                    // cell attachment can request again.
                    ParentRecordCalendarActivity.this.requestId = 0;
                }
            }
        });
    }

    private void applySchedule(FeedingRecordSchedule schedule) {
        // Only the start time is recorded in planDates. A schedule with no start leaves
        // planStartTime at 0 and adds nothing there.
        if (schedule == null || items == null || items.isEmpty()) {
            return;
        }
        //获取计划的开始结束时间
        long planStartTime = 0L, planEndTime = 0L;
        if (schedule.getStartTime() != null) {
            planStartTime = schedule.getStartTime().getTime();
            if (planDates == null) planDates = new ArrayList<>();
            planDates.add(planStartTime);
        }
        if (schedule.getEndTime() != null) {
            // With no end time, planEndTime stays 0, so no positive item time passes the range
            // test below and no cell changes.
            planEndTime = schedule.getEndTime().getTime();
        }
        //获取计划内所有有计划的天
        HashMap<String, Boolean> map = new HashMap<>();
        if (schedule.getDates() != null && !schedule.getDates().isEmpty()) {
            for (Date date : schedule.getDates()) {
                long dateTime = 0L;
                if (date == null) continue;
                dateTime = date.getTime();
                // Keys are millisecond values as strings. A day is marked only when a plan date
                // exactly equals the cell's stored time.
                map.put(String.valueOf(dateTime), true);
            }
        }
        //设置日历每一天是否有计划
        for (BaseItem baseItem : items) {
            if (baseItem instanceof PTParentRecordCalendarItem) {
                PTParentRecordCalendarItem calendarItem = (PTParentRecordCalendarItem) baseItem;
                long itemTime = calendarItem.time;
                // Cells outside the plan range keep their earlier hasRecord value, so replies for
                // different months add up instead of overwriting each other.
                if (itemTime <= planEndTime && itemTime >= planStartTime) {
                    Boolean effective = map.get(String.valueOf(itemTime));
                    if (effective != null) {
                        calendarItem.hasRecord = true;
                    } else {
                        calendarItem.hasRecord = false;
                    }
                }
            }
        }
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    private void initTitleBar() {
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                finish();
            }
        });
        titleBar.setTitleText(R.string.str_record_feed);
        // Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so the title is 17dp and the right text below is
        // 16dp.
        titleBar.getTitleView().setTextSize(1, 17);
        int color = getResources().getColor(R.color.text_primary);
        // The right text is created with the feed string and then immediately replaced by the
        // add-task string.
        rightText = titleBar.addRightText(R.string.str_record_feed, color);
        rightText.setTextSize(1, 16);
        rightText.setText(R.string.str_parent_v3_add_task);
        if (rightText != null) {
            rightText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openAddRecord();
                    AliAnalytics.logParentingV3(
                            getPageNameWithId(),
                            "Click_Add",
                            null);
                }
            });
        }
    }

    private void openAddRecord() {
        Intent intent = new Intent(this, ParentRecordAddActivity.class);
        // The "bid" key matches what ParentRecordAddActivity reads. The screen is started without
        // a result, so nothing here refreshes when it returns.
        intent.putExtra("bid", babyId);
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        // Cancels a pending plan request, logs how many entries the static cache held, then drops
        // the map.
        super.onDestroy();
        if (requestId != 0) {
            ParentAstMgr.getInstance().cancelRequest(requestId);
        }
        int count = 0;
        if (parentRecordCalendarCache != null) {
            count = parentRecordCalendarCache.size();
        }
        HashMap<String, String> properties = new HashMap<>();
        properties.put("count", String.valueOf(count));
        AliAnalytics.logDev(getPageNameWithId(), "Record_Calendar_Cache_Count", properties);
        parentRecordCalendarCache = null;
    }

    /**
     * View holder for one day cell, which shows the weekday, the day number, a selection
     * background and a record dot.
     */
    class CalendarDayHolder extends BaseRecyclerHolder {
        private MonitorTextView weekView;
        private MonitorTextView dateView;
        private View recordView;
        private View dateBgView;
        private int screenWidth;

        public CalendarDayHolder(View itemView) {
            super(itemView);
            weekView = (MonitorTextView) itemView.findViewById(R.id.tv_week);
            dateView = (MonitorTextView) itemView.findViewById(R.id.tv_date);
            recordView = itemView.findViewById(R.id.view_record);
            dateBgView = itemView.findViewById(R.id.view_date_bg);
            screenWidth = BTScreenUtils.getScreenWidth(itemView.getContext());
        }

        public void bindItem(PTParentRecordCalendarItem item) {
            if (item == null) return;
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            // Each cell is a seventh of the screen width, so seven days fill one row. For example,
            // a 1080px screen gives 154px per cell after integer division.
            params.width = screenWidth / 7;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            itemView.setLayoutParams(params);

            String weekName = ConfigCommonUtils.toLocalWeekTask(getContext(), item.week);
            // Today's cell shows the "today" string instead of its weekday name.
            if (item.isToday) {
                weekView.setText(getContext().getResources().getString(R.string.str_today1));
                weekView.setTextColor(getResources().getColor(R.color.text_normal));
            } else {
                weekView.setText(weekName);
                weekView.setTextColor(getResources().getColor(R.color.text_prompt_1));
            }
            dateView.setText(String.valueOf(item.day));

            // Selected cells get a white number on the selected background and a white dot.
            // Unselected cells hide the background and use the today or normal dot style.
            if (item.isSelected) {
                dateView.setTextColor(getResources().getColor(R.color.text_white));
                dateBgView.setBackgroundResource(R.drawable.shape_record_calendar_selected);
                IdeaViewUtils.setViewVisible(dateBgView);
                if (item.hasRecord) {
                    recordView.setBackgroundResource(R.drawable.shape_record_calendar_white);
                    DWViewUtils.setViewVisible(recordView);
                } else {
                    DWViewUtils.setViewGone(recordView);
                }
            } else {
                if (item.isToday) {
                    dateView.setTextColor(getResources().getColor(R.color.text_Y1));
                } else {
                    dateView.setTextColor(getResources().getColor(R.color.text_normal));
                }
                IdeaViewUtils.setViewGone(dateBgView);
                if (item.hasRecord) {
                    if (item.isToday) {
                        recordView.setBackgroundResource(R.drawable.shape_record_calendar_today);
                    } else {
                        recordView.setBackgroundResource(R.drawable.shape_record_calendar_normal);
                    }
                    DWViewUtils.setViewVisible(recordView);
                } else {
                    DWViewUtils.setViewGone(recordView);
                }
            }
        }
    }

    class CalendarAdapter extends BaseRecyclerAdapter {
        public CalendarAdapter(RecyclerView recyclerView) {
            super(recyclerView);
        }

        @Override
        public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(ParentRecordCalendarActivity.this);
            View itemView = inflater.inflate(R.layout.parenting_record_calendar_item, parent, false);
            return new CalendarDayHolder(itemView);
        }

        @Override
        public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            // Reads from the activity's items field, the same list given to setItems, so positions
            // here match selectedIndex.
            BaseItem baseItem = items.get(position);
            if (baseItem instanceof PTParentRecordCalendarItem && holder instanceof CalendarDayHolder) {
                ((CalendarDayHolder) holder).bindItem((PTParentRecordCalendarItem) baseItem);
            }
        }

        @Override
        public void onViewAttachedToWindow(BaseRecyclerHolder holder) {
            super.onViewAttachedToWindow(holder);
            // Every cell that enters the screen triggers a month plan request for its own date.
            // requestPlanForDate filters out months that are pending or already fetched.
            int adapterPosition = holder.getAdapterPosition();
            BaseItem baseItem = items.get(adapterPosition);
            if (baseItem instanceof PTParentRecordCalendarItem){
                PTParentRecordCalendarItem calendarItem = (PTParentRecordCalendarItem) baseItem;
                requestPlanForDate(calendarItem.time);
            }
        }

        @Override
        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }
    }

    @Override
    public void onItemClick(BaseRecyclerHolder holder, int position) {
        // selectedIndex is set before setCurrentItem, so onPageSelected sees no change and skips
        // its own update and log.
        selectedIndex = position;
        AliAnalytics.logParentingV3(
                getPageNameWithId(),
                "Click_Cale",
                null);
        if (viewPager != null && selectedIndex >= 0 && pagerAdapter != null && position < pagerAdapter.getCount()) {
            viewPager.setCurrentItem(position, false);
        }
        if (items != null && !items.isEmpty()) {
            // Walks every cell but rebinds only those whose selection flag actually changes, which
            // is normally the old and the new cell.
            for (int i = 0; i < items.size(); i++) {
                BaseItem baseItem = items.get(i);
                if (baseItem instanceof PTParentRecordCalendarItem) {
                    PTParentRecordCalendarItem calendarItem = (PTParentRecordCalendarItem) items.get(i);
                    boolean needNotify = false;
                    if (calendarItem.isSelected != (selectedIndex == i)) {
                        needNotify = true;
                        calendarItem.isSelected = selectedIndex == i;
                    }
                    if (adapter != null && needNotify) {
                        adapter.notifyItemChanged(i);
                    }
                }
            }
        }
    }

    @Override
    public String getPageName() {
        return "Parent_Record_History";
    }

    @Override
    public void updateCalendarRecord(long time, boolean hasRecord) {
        // Called through UpdateCalendarRecordCallback by the pager's pages. It updates only the
        // first cell whose time exactly equals the given time and ignores times that are not in
        // the strip.
        if (adapter == null) return;
        if (items != null && !items.isEmpty()) {
            for (int i = 0; i < items.size(); i++) {
                BaseItem item = items.get(i);
                if (item instanceof PTParentRecordCalendarItem) {
                    PTParentRecordCalendarItem calendarItem = ((PTParentRecordCalendarItem) item);
                    if (calendarItem.time == time) {
                        calendarItem.hasRecord = hasRecord;
                        adapter.notifyItemChanged(i);
                        break;
                    }
                }
            }
        }
    }
}
