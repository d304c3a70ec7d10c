/*
 * Shows one year's per-month activity counts for either a baby or a class, depending on the
 * "from_lit_class" extra. onCreate checks the extras and shows cached stats from the matching
 * manager, or asks for them and shows a loading state when none are cached. The two message
 * receivers rebuild the list when a reply carries the request id stored in pendingRequestId.
 * Tapping a row opens that month's activity list, and the activity ids reported back are collected
 * in actIds. Those ids are returned as the result when the screen is left through the title bar or
 * the back key.
 */
package com.dw.btime;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dw.baby.dto.BabyData;
import com.dw.baby.mgr.BabyDataMgr;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.view.RefreshableView;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.recyclerview.OnItemClickListener;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.config.life.BTListBaseActivity;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.dto.litclass.ActivityStatis;
import com.dw.btime.dto.litclass.LitClass;
import com.dw.btime.engine.ActivityMgr;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.LitClassMgr;
import com.dw.btime.fragment.container.ActiListContainerActivity;
import com.dw.btime.fragment.timeline.ActivityStatItemViewHolder;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.BtTimeLineUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.StatItem;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.V;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TimeLineStatisActivity extends BTListBaseActivity {
    /**
     * Taken from the engine singleton when the activity is constructed; only the baby path uses
     * it.
     */
    private ActivityMgr activityMgr = BTEngine.singleton().getActivityMgr();
    private StatAdapter adapter;
    private BabyData baby = null;
    private LitClass litClass = null;
    private boolean fromLitClass = false;
    /**
     * Id of the refresh still waiting for a reply. Replies with any other id are ignored, and a
     * reply id of 0 is always dropped.
     */
    private int pendingRequestId = 0;
    /**
     * Set between onPause and onResume so that failed replies show no error toast while the screen
     * is in the background.
     */
    private boolean paused = false;
    /**
     * Year and month come from the intent and are passed unchanged to the managers. Only year is
     * checked (it must be above 0); a missing month is 0.
     */
    private int year;
    private int month;
    protected View lineView;
    /**
     * Activity ids merged from child screens without duplicates. It stays null until the first OK
     * result arrives and is sent back by finishWithResult.
     */
    private ArrayList<String> actIds = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();

        Intent intent = getIntent();
        // Picks the source for the whole screen: when true, litClass is set and baby stays null,
        // and the reverse when false. Later code dereferences whichever one matches this flag.
        fromLitClass = intent.getBooleanExtra("from_lit_class", false);
        long cid = intent.getLongExtra("lit_class_id", 0);
        long bid = intent.getLongExtra("bid", 0);
        // A missing class finishes quietly, while a missing baby first shows a tip. Either way
        // onCreate returns before any view is set up.
        if (fromLitClass) {
            litClass = litClassMgr.getLitClass(cid);
            if (litClass == null) {
                finish();
                return;
            }
        } else {
            baby = BabyDataMgr.getInstance().getBaby(bid);
            if (baby == null) {
                CommonUI.showTipInfo(this, R.string.err_baby_not_existed);
                finish();
                return;
            }
        }

        year = intent.getIntExtra("year", 0);
        month = intent.getIntExtra("month", 0);
        if (year <= 0) {
            CommonUI.showTipInfo(this, R.string.err_invalid_param);
            finish();
            return;
        }

        setContentView(R.layout.timeline_statis);
        lineView = findViewById(R.id.iv_line);
        mProgress = findViewById(R.id.progress);
        mUpdateBar = (RefreshableView) findViewById(R.id.update_bar);
        mUpdateBar.setRefreshListener(this);

        mEmpty = findViewById(R.id.empty);
        // The empty view is hidden until a build or a failed reply decides what to show.
        setEmptyVisible(false, false, null);

        TitleBarV1 titleBar = (TitleBarV1) findViewById(R.id.title_bar);
        titleBar.setTitleText(getResources().getString(R.string.str_timelinestatis_title, year));
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                finishWithResult();
            }
        });
        titleBar.setOnDoubleClickTitleListener(new TitleBarV1.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View v) {
                BTViewUtils.moveRecyclerListViewToTop(mRecyclerView);
            }
        });
        mRecyclerView = (RecyclerListView) findViewById(R.id.list);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        // Cache first. With no cached list the state goes to 1 (loading) and a request is issued.
        // Otherwise the cache is shown at state 0 and refreshed in the background only if the
        // manager reports it stale, which refreshStatis allows because the state is already 0.
        if (fromLitClass) {
            List<ActivityStatis> list = litClassMgr.getStatisList(litClass.getCid(), year, month);
            if (list == null || list.isEmpty()) {
                setState(1, false, false, true);
                pendingRequestId = litClassMgr.refreshActivityStatList(litClass.getCid(), year, month);
            } else {
                setState(0, false, false, true);
                buildLitClassItems();

                if (litClassMgr.needRefreshActivityStatis(litClass.getCid(), year, month)) {
                    refreshStatis(false);
                }
            }
        } else {
            List<com.dw.btime.dto.activity.ActivityStatis> list = activityMgr.getStatisList(baby.getBID(), year, month);
            if (list == null || list.isEmpty()) {
                pendingRequestId = activityMgr.refreshStatis(baby.getBID(), year, month);
                setState(1, false, false, true);
            } else {
                setState(0, false, false, true);
                buildBabyItems();
                if (activityMgr.needRefreshActivityStatis(baby.getBID(), year, month)) {
                    refreshStatis(false);
                }
            }
        }

        // Runs on every layout pass, so the line view stays at the list's top edge even after the
        // list moves.
        mRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                lineView.setTranslationY(mRecyclerView.getY());
            }
        });

        mRecyclerView.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerHolder holder, int index) {
                // Ignores taps whose index is outside the current items, for example after mItems
                // was replaced.
                if (mItems == null || index < 0 || index >= mItems.size()) return;
                BaseItem data = mItems.get(index);
                if (data != null) {
                    Intent intent;
                    if (fromLitClass) {
                        // Class rows pass year and month + 1. The build methods compare the item
                        // month with Calendar.MONTH, which starts at 0, so the value sent is
                        // 1-based: March is stored as 2 and sent as 3.
                        intent = ActiListContainerActivity.buildActiIntent(TimeLineStatisActivity.this, 6);
                        intent.putExtra("lit_class_id", V.tl(litClass.getCid()));
                        intent.putExtra("from_lit_class", fromLitClass);
                        intent.putExtra("year", ((StatItem) data).year);
                        intent.putExtra("month", 1 + (((StatItem) data).month));
                    } else {
                        // Baby rows pass the start time of the tapped month, computed from the
                        // item's year and month, instead of separate year and month extras.
                        intent = ActiListContainerActivity.buildActiIntent(TimeLineStatisActivity.this, 12);
                        intent.putExtra("bid", V.tl(baby.getBID()));
                        long start = BtTimeLineUtils.getStartTimeInMonth(((StatItem) data).year, ((StatItem) data).month);
                        intent.putExtra("extra_start_time", start);
                    }
                    // The activity ids returned through this request code are merged in
                    // onActivityResult.
                    startActivityForResult(intent, CommonUI.REQUEST_CODE_TIMELINECELL);

                }
            }});

        // Both receivers stay registered in either mode; only a matching pendingRequestId lets a
        // reply through. Any matching reply resets the state to 0, which re-enables refreshStatis.
        // Success rebuilds from the manager's cache rather than from the message, and an error
        // shows the empty view with its error flag only when nothing is listed yet.
        registerMessageReceiver("/acti/statis/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                int requestId = msg.getData().getInt("requestId", 0);
                if (requestId == 0) return;
                if (requestId == pendingRequestId) {
                    setState(0, false, false, true);
                    if (BaseActivity.isMessageOK(msg)) {
                        buildBabyItems();
                    } else if (BaseActivity.isMessageError(msg)) {
                        if (!paused) {
                            CommonUI.showError(TimeLineStatisActivity.this, msg.arg1);
                        }
                        if (mItems == null || mItems.isEmpty()) {
                            setEmptyVisible(true, true, null);
                        }
                    }
                }
            }});

        // Same handling as the baby receiver, but for class replies, which rebuild through
        // buildLitClassItems.
        registerMessageReceiver("/litclass/acti/statis/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                int requestId = msg.getData().getInt("requestId", 0);
                if (requestId == 0) return;
                if (requestId == pendingRequestId) {
                    setState(0, false, false, true);
                    if (BaseActivity.isMessageOK(msg)) {
                        buildLitClassItems();
                    } else if (BaseActivity.isMessageError(msg)) {
                        if (!paused) {
                            CommonUI.showError(TimeLineStatisActivity.this, msg.arg1);
                        }
                        if (mItems == null || mItems.isEmpty()) {
                            setEmptyVisible(true, true, null);
                        }
                    }
                }
            }});
    }

    /**
     * Results that are not RESULT_OK are ignored. Ids from an OK result are appended in order, and
     * any already present are skipped. The contains check is linear, so the merge grows with both
     * list sizes.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK != resultCode) {
            return;
        }
        if (requestCode == CommonUI.REQUEST_CODE_TIMELINECELL
                && data != null) {
            ArrayList<String> objIds = data.getStringArrayListExtra("actIds");
            if (actIds == null) {
                actIds = new ArrayList<>();
            }
            if (objIds != null) {
                for (int i = 0; i < objIds.size(); i++) {
                    if (!actIds.contains(objIds.get(i)))
                        actIds.add(objIds.get(i));
                }
            }
        }
    }

    /**
     * The back key always goes through finishWithResult so that collected ids are returned. The
     * method still returns false.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult();
        }
        return false;
    }

    /**
     * A result is set only when at least one id was collected; otherwise finish runs without
     * calling setResult here.
     */
    private void finishWithResult() {
        if (actIds != null && actIds.size()>0) {
            Intent data = new Intent();
            data.putStringArrayListExtra("actIds", actIds);
            setResult(RESULT_OK, data);
        }
        finish();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }


    /**
     * Reads the cached list from the class manager and converts each entry into a StatItem with a
     * calendar year and month plus an age offset from the class creation date. A new adapter is
     * built on every call, replacing the old one. A null list gives an empty screen.
     */
    private void buildLitClassItems() {
        List<ActivityStatis> list = BTEngine.singleton().getLitClassMgr().getStatisList(litClass.getCid(), year, month);

        List<BaseItem> items = new ArrayList<>();
        if (list != null) {
            Date birth = litClass.getCreateTime();
            // A null creation time falls back to the epoch, so offsets are then measured from
            // January 1970.
            if (birth == null) {
                birth = new Date(0);
            }

            Calendar date = Calendar.getInstance();
            date.setTime(birth);
            int birthYear = date.get(Calendar.YEAR);
            int birthMonth = date.get(Calendar.MONTH);

            for (int i = 0; i < list.size(); i++) {
                ActivityStatis statis = list.get(i);
                StatItem item = new StatItem(statis, 0);
                if (statis.getDate() != null) {
                    int[] out = Utils.getDateSegment(statis.getDate());
                    item.year = out[0];
                    item.month = out[1];
                    // Example: created March 2019 (birthMonth 2), stat January 2020 (month 0).
                    // Then delta = -2 and year = 1. The borrow makes delta 10 and year 0, giving 0
                    // years 10 months.
                    int delta = item.month - birthMonth;
                    int year = item.year - birthYear;
                    // A stat in an earlier calendar year than the creation date gets -1/-1.
                    if (year < 0) {
                        item.relativeYear = -1;
                        item.relativeMonth = -1;
                    } else {
                        // Borrows a year when the stat month comes before the creation month.
                        // Since both months are 0 to 11, delta here is -11 to -1 and ends as 1 to
                        // 11.
                        if (delta < 0) {
                            delta = 12 + delta;
                            delta = delta % 12;
                            year--;
                        }
                        // Only reachable after a borrow: a stat in the same year but an earlier
                        // month is clamped to 0/0, not -1/-1. Example: created March 2019, stat
                        // January 2019, so year goes from 0 to -1.
                        if(year < 0){
                            item.relativeYear = 0;
                            item.relativeMonth = 0;
                        }else{
                            item.relativeYear = year;
                            item.relativeMonth = delta;
                        }
                    }

                } else {
                    // Entries without a date get year 0, month -1 and relative values of -1.
                    item.year = 0;
                    item.month = -1;
                    item.relativeYear = -1;
                    item.relativeMonth = -1;
                }
                // A null count shows as 0.
                if (statis.getCount() != null) {
                    item.count = statis.getCount();
                } else {
                    item.count = 0;
                }
                item.dateType = 1;
                items.add(item);
            }
        }
        mItems = items;
        adapter = new StatAdapter(mRecyclerView);
        adapter.setItems(mItems);
        mRecyclerView.setAdapter(adapter);

        // When the list is empty, the second flag is true only while the network is unavailable.
        if (mItems == null || mItems.isEmpty()) {
            setEmptyVisible(true, !BTNetWorkUtils.networkIsAvailable(this), null);
        } else {
            setEmptyVisible(false, false, null);
        }
    }


    /**
     * Same conversion as buildLitClassItems, but it reads the baby's cached stats, measures
     * offsets from the birthday, and passes this activity to the StatItem constructor.
     */
    private void buildBabyItems() {
        List<com.dw.btime.dto.activity.ActivityStatis> list = activityMgr.getStatisList(baby.getBID(), year, month);

        List<BaseItem> items = new ArrayList<>();
        if (list != null) {
            // A null birthday falls back to the epoch, the same as the class creation time.
            Date birth = baby.getBirthday();
            if (birth == null) {
                birth = new Date(0);
            }

            Calendar date = Calendar.getInstance();
            date.setTime(birth);
            int birthYear = date.get(Calendar.YEAR);
            int birthMonth = date.get(Calendar.MONTH);

            for (int i = 0; i < list.size(); i++) {
                com.dw.btime.dto.activity.ActivityStatis statis = list.get(i);

                StatItem item = new StatItem(this, statis, 0);
                if (statis.getDate() != null) {
                    int[] out = Utils.getDateSegment(statis.getDate());
                    item.year = out[0];
                    item.month = out[1];
                    int delta = item.month - birthMonth;
                    int year = item.year - birthYear;
                    if (year < 0) {
                        item.relativeYear = -1;
                        item.relativeMonth = -1;
                    } else {
                        if (delta < 0) {
                            delta = 12 + delta;
                            delta = delta % 12;
                            year--;
                        }
                        if (year < 0) {
                            item.relativeYear = 0;
                            item.relativeMonth = 0;
                        } else {
                            item.relativeYear = year;
                            item.relativeMonth = delta;
                        }
                    }

                } else {
                    item.year = 0;
                    item.month = -1;
                    item.relativeYear = -1;
                    item.relativeMonth = -1;
                }
                if (statis.getCount() != null) {
                    item.count = statis.getCount();
                } else {
                    item.count = 0;
                }
                item.dateType = 1;
                items.add(item);
            }
        }
        mItems = items;
        adapter = new StatAdapter(mRecyclerView);
        adapter.setItems(mItems);
        mRecyclerView.setAdapter(adapter);

        if (mItems == null || mItems.isEmpty()) {
            setEmptyVisible(true, !BTNetWorkUtils.networkIsAvailable(this), null);
        } else {
            setEmptyVisible(false, false, null);
        }
    }

    /**
     * Runs only when the state is 0 (idle), so a load or refresh already in flight is not
     * duplicated. The new id replaces pendingRequestId, and state 2 marks a refresh, with the
     * scroll flag passed through.
     */
    private void refreshStatis(boolean scroll) {
        if (mState != 0) {
            return;
        }
        LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
        pendingRequestId = fromLitClass ? litClassMgr.refreshActivityStatList(litClass.getCid(), year, month)
                : activityMgr.refreshStatis(baby.getBID(), year, month);
        setState(2, scroll, false, true);
    }

    @Override
    public void onDoRefresh(RefreshableView view) {
        refreshStatis(true);
    }

    @Override
    public String getPageName() {
        return "Page_Year_Timeline_Cell";
    }

    /**
     * Every row uses the same layout and ActivityStatItemViewHolder. Items that are not StatItems
     * are left unbound.
     */
    class StatAdapter extends BaseRecyclerAdapter {

        StatAdapter(RecyclerView recyclerView) {
            super(recyclerView);
        }

        @Override
        public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View vg = LayoutInflater.from(TimeLineStatisActivity.this).inflate(R.layout.activity_stat_item_view, parent, false);
            return new ActivityStatItemViewHolder(vg, TimeLineStatisActivity.this);
        }

        @Override
        public void onBindViewHolder(BaseRecyclerHolder viewHolder, int position) {
            super.onBindViewHolder(viewHolder, position);
            BaseItem item = getItem(position);
            if (item instanceof StatItem) {
                if (viewHolder instanceof ActivityStatItemViewHolder) {
                    // The birth date is copied from the current class or baby on each bind, so a
                    // null date reaches the holder as null, without the epoch fallback used when
                    // building items. Only the row at position 0 gets showOverView(true).
                    if (fromLitClass) {
                        ((StatItem) item).birth = litClass.getCreateTime();
                    } else {
                        ((StatItem) item).birth = baby.getBirthday();
                    }
                    ((ActivityStatItemViewHolder) viewHolder).setInfo((StatItem) item);
                    ((ActivityStatItemViewHolder) viewHolder).showOverView(position == 0);
                    viewHolder.onFontChanged();
                }
            }
        }
    }

}
