/*
 * Shows one day's feeding records for one baby. The baby ID and day are read from the fragment
 * arguments. Any cached response in the activity's static cache is bound at once, and a fresh
 * request is always sent through ParentAstMgr. Replies arrive through a message receiver and are
 * accepted only for this baby, this day and the pending request ID; accepted replies are cached
 * and passed to bindRecord. bindRecord builds a summary row, a type-2 row and one row per record,
 * then reports to the update callback whether any records existed. requestId marks an in-flight
 * request: zero means none. Refresh, retry, clearAll and onDestroy use it to avoid duplicate
 * requests or to cancel one.
 */
package com.dw.btime.parent.controller.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.life.LifeApplication;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWNetWorkUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.recyclerview.OnItemClickListener;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BaseFragment;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.dto.parenting.FeedingRecord;
import com.dw.btime.dto.parenting.FeedingRecordItem;
import com.dw.btime.dto.parenting.FeedingRecordRes;
import com.dw.btime.parent.R;
import com.dw.btime.parent.adapter.ParentRecordListAdapter;
import com.dw.btime.parent.controller.activity.ParentRecordCalendarActivity;
import com.dw.btime.parent.interfaces.UpdateCalendarRecordCallback;
import com.dw.btime.parent.item.ParentRecordCalendarRecordItem;
import com.dw.btime.parent.item.ParentRecordCalendarSummaryItem;
import com.dw.btime.parent.mgr.ParentAstMgr;
import com.dw.btime.parent.utils.IdeaViewUtils;
import com.dw.btime.parent.utils.ParentDateUtils;
import com.dw.core.utils.BTMessageLooper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ParentRecordCalendarFragment extends BaseFragment implements OnItemClickListener {

    private View progressView;
    private View emptyView;
    private View emptyRecordView;
    private RecyclerListView recyclerList;
    private TextView emptyPromptText;

    private long babyId;
    private long timeMillis;

    private List<BaseItem> items;
    private ParentRecordListAdapter adapter;

    private UpdateCalendarRecordCallback updateCallback;

    /**
     * Time the spinner was shown, used to keep it visible for at least 500ms.
     */
    private long loadingStartTime;
    /**
     * ID returned by requestRecordList. It is reset to 0 once a matching reply is handled or the
     * request is cancelled.
     */
    private int requestId = 0;

    /**
     * Shown when a record is bound and hidden again by clearAll.
     */
    private View timeLineView;

    /**
     * These argument keys are the same ones read by initData and rewritten by updateNewData.
     */
    public static ParentRecordCalendarFragment newInstance(long babyId, long timeMillis) {
        Bundle args = new Bundle();
        args.putLong("extra_bid", babyId);
        args.putLong("extra_time", timeMillis);
        ParentRecordCalendarFragment fragment = new ParentRecordCalendarFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_parent_record_calendar, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/parenting/feeding/record/plan/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // The spinner is hidden for every reply on this path, including replies for
                // another baby or request.
                showLoading(false);
                int requestId = 0;
                long time = 0;
                long babyId = 0;
                Bundle bundle = msg.getData();
                if (bundle != null) {
                    requestId = bundle.getInt("requestId", 0);
                    babyId = bundle.getLong("alarm_baby_id");
                    time = bundle.getLong("time");
                }
                // A reply counts only if its baby ID matches and its requestId equals a nonzero
                // pending ID. This drops stale or foreign responses.
                if (babyId == ParentRecordCalendarFragment.this.babyId && ParentRecordCalendarFragment.this.requestId != 0 && ParentRecordCalendarFragment.this.requestId == requestId) {
                    // requestId is cleared only when the day also matches, so a reply for another
                    // day keeps the request marked as pending.
                    if (time == timeMillis) {
                        if (BaseFragment.isMessageOK(msg)) {
                            FeedingRecordRes res = (FeedingRecordRes) msg.obj;
                            if (res != null) {
                                if (ParentRecordCalendarActivity.parentRecordCalendarCache != null) {
                                    // The response is cached under this baby and day before its
                                    // own bid is checked.
                                    ParentRecordCalendarActivity.parentRecordCalendarCache.put(buildCacheKey(time, ParentRecordCalendarFragment.this.babyId), res);
                                }
                                // If the response carries a different or null bid, the empty view
                                // appears only when nothing has been bound yet, so existing rows
                                // stay visible.
                                if (null != res.getBid() && res.getBid() == ParentRecordCalendarFragment.this.babyId) {
                                    bindRecord(res.getRecord());
                                } else if (null == items || items.isEmpty()) {
                                    showEmptyView(true, false);
                                }
                            } else {
                                showEmptyView(true, false);
                            }
                        } else {
                            // A failed message shows the empty view with a retry action.
                            showEmptyView(true, true);
                        }
                        ParentRecordCalendarFragment.this.requestId = 0;
                    }
                }
            }
        });

        registerMessageReceiver("msg_refresh_by_record", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (null == msg) {
                    return;
                }
                // This message carries its Bundle in obj, not in getData().
                Bundle bundle = (Bundle) msg.obj;
                if (null == bundle) {
                    return;
                }
                long babyId = bundle.getLong("alarm_baby_id");
                long time = bundle.getLong("time");

                // The event time is normalized with ParentDateUtils.getCustomTimeInMillis before
                // being compared with timeMillis. Any time that normalizes to this page's value
                // triggers a refresh.
                if (ParentRecordCalendarFragment.this.babyId == babyId && timeMillis == ParentDateUtils.getCustomTimeInMillis(new Date(time))) {
                    // 没有进行中的请求时才重新请求
                    if (ParentRecordCalendarFragment.this.requestId == 0) {
                        ParentRecordCalendarFragment.this.requestId = ParentAstMgr.getInstance().requestRecordList(ParentRecordCalendarFragment.this.babyId, ParentRecordCalendarFragment.this.timeMillis);
                    }
                }
            }
        });
    }

    /**
     * The list is rebuilt from scratch each time: the summary item (type 0), a type-2 item, then
     * one type-1 item per record in server order. A null record shows the empty view and leaves
     * the list untouched.
     */
    private void bindRecord(FeedingRecord record) {
        if (null == record) {
            showEmptyView(true, false);
            return;
        } else {
            showEmptyView(false, false);
        }
        DWViewUtils.setViewVisible(timeLineView);
        boolean isHasData = false;
        if (null == items) {
            items = new ArrayList<>();
        } else {
            items.clear();
        }

        items.add(new ParentRecordCalendarSummaryItem(0,
                record.getBabyInfo(), new Date(timeMillis), record.getSummaries(), babyId));
        items.add(new BaseItem(2));

        long lastStartTime = 0;
        if (null != record.getList() && !record.getList().isEmpty()) {
            isHasData = true;
            showEmptyViewWithText(false, false, null);
            // With records, the list fills its parent. With none, it wraps its two header rows,
            // and the "no records" prompt is shown instead.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) recyclerList.getLayoutParams();
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            recyclerList.setLayoutParams(params);

            Calendar calendar = Calendar.getInstance();
            String lastTime = null;
            for (int i = 0; i < record.getList().size(); i++) {
                FeedingRecordItem feedingRecordItem = record.getList().get(i);
                ParentRecordCalendarRecordItem recordItem = new ParentRecordCalendarRecordItem(1, feedingRecordItem, timeMillis);
                if (recordItem.startTime > 0) {
                    calendar.setTimeInMillis(recordItem.startTime);
                    calendar.set(Calendar.SECOND, 0);
                    calendar.set(Calendar.MILLISECOND, 0);
                    String hourStr = String.format("%02d", calendar.get(Calendar.HOUR_OF_DAY));
                    String minStr = String.format("%02d", calendar.get(Calendar.MINUTE));
                    String formatTime = getResources().getString(R.string.str_record_add_time_format_min, hourStr, minStr);
                    // A time label is shown when the formatted HH:MM differs from the last one
                    // shown, or the record falls on a different day from the last labelled one.
                    // lastTime starts null, so the first timed record is always labelled. For
                    // example, records at 08:05:10, 08:05:50 and 08:07 are labelled, unlabelled,
                    // labelled.
                    if ((!TextUtils.isEmpty(formatTime) && !formatTime.equals(lastTime)) || !ParentDateUtils.isTheSameDay(recordItem.startTime, lastStartTime)) {
                        recordItem.showTime = true;
                        lastTime = formatTime;
                        lastStartTime = recordItem.startTime;
                    } else {
                        recordItem.showTime = false;
                    }
                } else {
                    // Records with no positive start time never get a label and do not change
                    // lastTime.
                    recordItem.showTime = false;
                }
                // isTop marks only the first record, even if that record has no time.
                if (i == 0) {
                    recordItem.isTop = true;
                } else {
                    recordItem.isTop = false;
                }
                items.add(recordItem);
            }
        } else {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) recyclerList.getLayoutParams();
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            recyclerList.setLayoutParams(params);

            showEmptyViewWithText(true, false, getResources().getString(R.string.str_record_empty));
        }
        // The adapter is created on the first bind and then reused with a full
        // notifyDataSetChanged.
        if (null == adapter) {
            adapter = new ParentRecordListAdapter(recyclerList, getContext());
            adapter.setItems(items);
            recyclerList.setAdapter(adapter);
        } else {
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }
        // The callback receives this day's timeMillis and whether the day had any records.
        notifyCalendarUpdate(isHasData);
    }

    private void notifyCalendarUpdate(boolean isHasData) {
        if (null != updateCallback) {
            updateCallback.updateCalendarRecord(timeMillis, isHasData);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != recyclerList) {
            recyclerList.setAdapter(null);
        }
        if (null != adapter) {
            adapter = null;
        }
        // Cancelling the pending request keeps its reply from being processed after destruction.
        if (requestId != 0) {
            ParentAstMgr.getInstance().cancelRequest(requestId);
            requestId = 0;
        }
    }

    /**
     * Arguments are read here, so values set by updateNewData take effect only when initData runs.
     */
    private void initData() {
        Bundle bundle = getArguments();
        if (null != bundle) {
            babyId = bundle.getLong("extra_bid");
            timeMillis = bundle.getLong("extra_time");
        }
        FeedingRecordRes res = null;
        if (null != ParentRecordCalendarActivity.parentRecordCalendarCache) {
            res = ParentRecordCalendarActivity.parentRecordCalendarCache.get(buildCacheKey(timeMillis, babyId));
        }
        // The spinner is shown only when nothing is cached. Cached data is bound at once and then
        // replaced when the fresh reply arrives.
        if (null == res || res.getRecord() == null) {
            showLoading(true);
        } else {
            bindRecord(res.getRecord());
        }
        // A request is always sent, even with a cache hit, and its ID replaces requestId.
        requestId = ParentAstMgr.getInstance().requestRecordList(babyId, timeMillis);
    }

    private void initViews() {
        progressView = findViewById(R.id.progress);
        emptyView = findViewById(R.id.empty);
        emptyRecordView = findViewById(R.id.empty_record);
        emptyPromptText = (TextView) findViewById(R.id.tv_empty_prompt);
        emptyPromptText.setCompoundDrawablePadding(BTScreenUtils.dp2px(getContext(), 25));
        LinearLayout.LayoutParams emptyTxtParams = (LinearLayout.LayoutParams) emptyPromptText.getLayoutParams();
        // The negative top margin pulls the empty prompt 120dp upward.
        emptyTxtParams.topMargin = BTScreenUtils.dp2px(getContext(), -120);
        emptyPromptText.setLayoutParams(emptyTxtParams);
        emptyPromptText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        IdeaViewUtils.setOnTouchListenerReturnTrue(emptyView);
        recyclerList = (RecyclerListView) findViewById(R.id.recycler_list);
        timeLineView = findViewById(R.id.time_line);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerList.setLayoutManager(layoutManager);
        // Turning off the item animator avoids change animations when the whole list is rebuilt on
        // each bind.
        recyclerList.setItemAnimator(null);
        recyclerList.setItemClickListener(this);
    }

    @Override
    public void onItemClick(BaseRecyclerHolder helper, int position) {
        // Out-of-range positions are ignored, as is an empty list.
        if (items == null || items.isEmpty() || position < 0 || position >= items.size()) {
            return;
        }
        BaseItem item = items.get(position);
        // Only type-1 record rows react to clicks, and only when they have a URL. The click opens
        // the URL, then logs the row's tracking info.
        if (item.itemType == 1) {
            ParentRecordCalendarRecordItem recordItem = (ParentRecordCalendarRecordItem) item;
            if (TextUtils.isEmpty(recordItem.url))
                return;
            onQbb6Click(recordItem.url);
            AliAnalytics.logParentingV3(getPageNameWithId(), "Click", recordItem.logTrackInfoV2);
        }
    }

    @Override
    public String getPageName() {
        return "Parent_Record_History";
    }

    @Override
    public boolean needMonitorBack() {
        return false;
    }

    private void showEmptyView(boolean show, boolean showRetry) {
        final Context context = getContext();
        IdeaViewUtils.setClickableEmptyViewVisibleV2(emptyView, context, show, showRetry, null,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Retry reports an error and stops when there is no network. It sends a
                        // new request only when none is pending.
                        if (!DWNetWorkUtils.networkIsAvailable(context)) {
                            ConfigCommonUtils.showError(context, 200);
                            return;
                        }
                        if (requestId == 0) {
                            requestId = ParentAstMgr.getInstance().requestRecordList(babyId, timeMillis);
                            showLoading(true);
                        }
                    }
                }, 0);
    }

    private void showEmptyViewWithText(boolean show, boolean showRetry, String emptyText) {
        IdeaViewUtils.setEmptyViewVisible(emptyRecordView, getContext(), show, showRetry, emptyText);
    }

    /**
     * The spinner stays visible for at least 500ms. For example, a hide 200ms after the show is
     * posted with a 300ms delay, and a hide after 600ms runs at once.
     */
    private void showLoading(boolean show) {
        if (show) {
            loadingStartTime = System.currentTimeMillis();
            DWViewUtils.displayLoading(progressView, true);
        } else {
            long currTime = System.currentTimeMillis();
            if (currTime - loadingStartTime < 500) {
                LifeApplication.mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        DWViewUtils.displayLoading(progressView, false);
                    }
                }, 500 - currTime + loadingStartTime);
            } else {
                DWViewUtils.displayLoading(progressView, false);
            }
        }
    }

    /**
     * Resets the page for reuse: any pending request is cancelled and the IDs are zeroed. A late
     * reply then fails the requestId check, and a refresh event fails the baby and day check
     * unless its baby ID and normalized time are also zero.
     */
    public void clearAll() {
        if (null != recyclerList) {
            recyclerList.scrollToPosition(0);
        }
        if (requestId != 0) {
            ParentAstMgr.getInstance().cancelRequest(requestId);
        }
        requestId = 0;
        DWViewUtils.setViewGone(timeLineView);
        showEmptyViewWithText(false, false, null);
        babyId = 0L;
        timeMillis = 0L;
    }

    /**
     * Only replaces the arguments. No request is sent and no views change until initData reads
     * them.
     */
    public void updateNewData(long babyId, long timeMillis) {
        Bundle bundle = new Bundle();
        bundle.putLong("extra_bid", babyId);
        bundle.putLong("extra_time", timeMillis);
        setArguments(bundle);
    }

    public void setUpdateCalendarRecordCallback(UpdateCalendarRecordCallback updateCallback) {
        this.updateCallback = updateCallback;
    }

    /**
     * Concatenates the two parts with no separator before "date_", e.g. baby 5 and time 1000 give
     * "bid_5date_1000".
     */
    private String buildCacheKey(long time, long babyId) {
        StringBuilder builder = new StringBuilder();
        builder.append("bid_").append(babyId);
        builder.append("date_").append(time);
        return builder.toString();
    }
}
