/*
 * Shows one baby's activities as a scrolling timeline that starts at a date passed in by the host
 * activity and grows page by page in both directions. onActivityCreated reads the start time and
 * baby id from the host's intent and sends the first request with refresh set. The
 * "/acti/item/list" receiver accepts only the response whose request id equals pendingRequestId
 * and passes the list to applyActivityList. That method merges the rows, places a marker item at
 * each end that can load further, rebinds the adapter and records the oldest and newest row times
 * that the load-more callbacks use as bounds. The other message receivers patch or remove single
 * rows after edits, deletions and growth or pregnancy-weight changes, and the loadState field
 * stops a second page request while one is pending.
 */
package com.dw.btime.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dw.baby.mgr.BabyDataMgr;
import com.dw.btime.AddCommentHelper;
import com.dw.btime.CommentActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.GrowthInputActivity;
import com.dw.btime.R;
import com.dw.btime.addrecorder.AddBabyRecorder;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.recyclerview.OnItemClickListener;
import com.dw.btime.base_library.view.recyclerview.OnLoadMoreListener;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.dto.activity.Activity;
import com.dw.btime.dto.activity.ActivityListRes;
import com.dw.btime.dto.growth.GrowthDataRes;
import com.dw.btime.dto.pregnant.PregnantWeightRes;
import com.dw.btime.engine.ActivityMgr;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.fragment.timeline.TimelineAdapter;
import com.dw.btime.pregnant.controller.activity.PgntWeightAddRecordActivity;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.ActiListItem;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.V;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class TimelineCalenderSearchResultListFragment extends ActiListFragment {

    /**
     * Kept as a field so scrollToItemPosition can place rows with an offset after each page is
     * merged.
     */
    private LinearLayoutManager layoutManager;
    /**
     * Holds the last action given to refreshItemCommentLike; both load-more callbacks act only
     * while it is 0, which the list response receiver sets.
     */
    private int loadState;
    /**
     * Time of the first activity row with a time, or 0 when there is none; recomputed at the end
     * of each applyActivityList and used as the bound for upward loading.
     */
    private long topTime;
    /**
     * Time of the last activity row with a time, or 0 when there is none; the bound for downward
     * loading.
     */
    private long bottomTime;
    /**
     * One shared type-3 item appended at the bottom whenever a downward page was full;
     * removeBottomLoadingItem takes it out by type before the next page is added.
     */
    private BaseItem loadMoreItem = new BaseItem(3);
    /**
     * Id returned by the latest list request; responses carrying any other id are dropped. Its
     * start value 0 never matches, because the receiver also rejects id 0.
     */
    private int pendingRequestId = 0;

    /**
     * Sets an empty argument bundle; the start time and baby id are read from the host activity's
     * intent instead.
     */
    public static TimelineCalenderSearchResultListFragment newInstance() {
        Bundle args = new Bundle();
        TimelineCalenderSearchResultListFragment fragment = new TimelineCalenderSearchResultListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.timeline_calender_search_result_list, container, false);
    }

    /**
     * Binds the inherited title bar, progress, empty and list views and installs the load-more and
     * row-click handlers.
     */
    @Override
    public void onViewCreated(View contentView, Bundle savedInstanceState) {
        super.onViewCreated(contentView, savedInstanceState);
        mTitleBar = (TitleBarV1) findViewById(R.id.title_bar);
        mTitleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                closeFragment();
            }
        });
        mProgress = findViewById(R.id.progress);
        mEmpty = findViewById(R.id.empty);
        // The empty view gets a touch listener that returns true, so it consumes the touches it
        // receives.
        BTViewUtils.setOnTouchListenerReturnTrue(mEmpty);
        mRecyclerListView = (RecyclerListView) findViewById(R.id.list);
        // Enables the upward trigger, so onUpMore fires at the top edge as well as onBTMore at the
        // bottom.
        mRecyclerListView.setAllowUpMore(true);
        mRecyclerListView.setLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onBTMore() {
                if (loadState == 0) {
                    // Shifts the bound one millisecond past the bottom row's time, e.g. a
                    // bottomTime of 1000 sends 1001. Any rows that come back twice are dropped by
                    // containsActivity.
                    long endTime = bottomTime + 1;
                    ActivityMgr activityMgr = BTEngine.singleton().getActivityMgr();
                    // Direction 1 and refresh false make the response append rows and add a bottom
                    // marker only if the page was full.
                    pendingRequestId = activityMgr.requestTimelineCalenderResultList(mCurBid, endTime, 0, 1, false);
                    // Sets loadState to 3, so later scroll triggers do nothing until the response
                    // resets it to 0.
                    refreshItemCommentLike(3);
                }
            }

            @Override
            public void onUpMore() {
                if (loadState == 0) {
                    // Uses a bound one millisecond before the top row's time, passed as the start
                    // time with direction 0, so the response is inserted above the current rows.
                    long nStartTime = topTime - 1;
                    ActivityMgr activityMgr = BTEngine.singleton().getActivityMgr();
                    pendingRequestId = activityMgr.requestTimelineCalenderResultList(mCurBid, 0, nStartTime, 0, false);
                    refreshItemCommentLike(3);
                }
            }
        });
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerListView.setLayoutManager(layoutManager);
        mRecyclerListView.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerHolder holder, int position) {
                // Rejects positions that are negative or beyond the item list before calling get.
                boolean valid = mItems != null && position >= 0 & position < mItems.size();
                if (!valid) {
                    return;
                }
                BaseItem item = mItems.get(position);
                // Only activity rows (type 1) open the comment page; marker items are ignored.
                if (item != null && item.itemType == 1) {
                    openComment((ActiListItem) item, false);
                    HashMap<String, String> map = new HashMap<>();
                    // When a top marker occupies index 0, the logged row number excludes it, e.g.
                    // a tap at position 3 logs rowNum 2.
                    if (isFirstMoreItem()) {
                        map.put("rowNum", String.valueOf(position - 1));
                    } else {
                        map.put("rowNum", String.valueOf(position));
                    }
                    addLog("Click", ((ActiListItem) item).logTrackInfoV2, map);
                }
            }
        });
    }

    /**
     * Reports whether index 0 holds the type-4 top marker; returns false for a null or empty list.
     */
    public boolean isFirstMoreItem() {
        if (mItems == null || mItems.isEmpty()) {
            return false;
        }
        BaseItem item = mItems.get(0);
        if (item != null && item.itemType == 4) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The order matters: the title and baby are set from the intent first, then the comment helper
     * and base views are prepared, progress is shown, and only then is the first request sent.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        long time = System.currentTimeMillis();
        if (getActivity() != null) {
            // Without the extras, the start time defaults to now and the baby id defaults to 0.
            time = getActivity().getIntent().getLongExtra("extra_start_time", System.currentTimeMillis());
            mCurBid = getActivity().getIntent().getLongExtra(
                    "bid", 0);
        }
        mTitleBar.setTitleText(getTitleDateString(new Date(time)));
        mCurrentBaby = BabyDataMgr.getInstance().getBaby(mCurBid);
        if (mCurrentBaby != null) {
            mBirthday = mCurrentBaby.getBirthday();
        }
        if (mAddCommentHelper != null) {
            mAddCommentHelper.setExtraViewH(
                    getResources().getDimensionPixelSize(R.dimen.title_bar_height));
            mAddCommentHelper.setOnShareBtnClickListener(
                    new AddCommentHelper.OnShareBtnClickListener() {
                        @Override
                        public void onShareBtnClick(long actId) {
                            if (mAddCommentHelper != null) {
                                mAddCommentHelper.updateCurrentItem(getActItemById(actId));
                                mAddCommentHelper.showShareBar();
                            }
                        }
                    });
        }
        // Falls back to today when the baby or its birthday is missing, so later date handling has
        // a non-null birthday.
        if (mBirthday == null) {
            mBirthday = new Date();
        }
        initRoot();
        updateEmptyView(false, false);
        init();
        // Action 1 shows the progress view and sets loadState to 1, which blocks load-more until
        // the first response arrives.
        refreshItemCommentLike(1);
        ActivityMgr activityMgr = BTEngine.singleton().getActivityMgr();
        // The first request uses the start time, direction 1 and refresh true; its response adds
        // the top marker and scrolls to the first row.
        pendingRequestId = activityMgr.requestTimelineCalenderResultList(mCurBid, time, 0, 1, true);
    }

    /**
     * Only successful results count. The comment page returns an actId whose row is rebuilt, and
     * the relative-selection page returns data for the secret-tip update. No other request code is
     * handled here; edits made through the growth, weight and recorder screens come back through
     * the message receivers.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != android.app.Activity.RESULT_OK)
            return;
        if (requestCode == CommonUI.REQUEST_CODE_COMMENTACTIVITY) {
            long actId = data.getLongExtra("actId", 0);
            refreshActivity(actId);
        }else if (requestCode == CommonUI.REQUEST_CODE_TO_RELATIVE_SELECTED) {
            updateListAfterChangeSecretTip(data);
        }
    }

    /**
     * Applies list changes that were deferred while the fragment was hidden, such as a deletion
     * received then or a row changed in openComment.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mDataChanged) {
            refreshAdapterIfChanged(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Merges one page into mItems. It removes the marker at the end being extended, skips null
     * activities, duplicates by actId, and activities for which Utils.getActiItem(itemList, 4)
     * returns non-null. New rows are appended when isNext is true and inserted at the front
     * otherwise. After adding markers it merges baby days, updates the empty view, rebinds the
     * adapter and records the boundary times. A null list, as on a failed response, adds no rows
     * but still removes the marker and rebinds.
     */
    private void applyActivityList(List<Activity> list, boolean isNext, boolean isRefresh){
        ensureItems();
        if (!isRefresh) {
            // Skipped on refresh because no markers exist yet; otherwise the stale marker at the
            // extended end is removed so a new one is not stacked on it.
            stopAudioPlay(isNext);
        }

        List<ActiListItem> actis = null;
        int count = 0;
        boolean hasMore = false;
        if (list != null) {
            actis = new ArrayList<ActiListItem>();
            count = list.size();
            // a full page means more data may follow
            if (count >= 20) {
                hasMore = true;
            }
            // count is reused: here it is the page size, and after the loop it becomes the number
            // of rows actually added.
            for (int i = 0; i < count; i++) {
                Activity acti = list.get(i);
                if (acti == null)
                    continue;
                boolean find = containsActivity(V.tl(acti.getActid()));
                if (find)
                    continue;
                if (Utils.getActiItem(acti.getItemList(), 4) == null) {
                    ActiListItem item = new ActiListItem(getContext(), mCurrentBaby, acti, 1);
                    actis.add(item);
                }
            }
            count = actis.size();
        }

        if (actis != null) {
            if (isNext) {
                mItems.addAll(actis);
            } else {
                mItems.addAll(0, actis);
            }
        }
        // On refresh, a non-empty list always gets a top marker so upward loading is offered. A
        // bottom marker is added only when the page was full.
        if (isRefresh) {
            if (!mItems.isEmpty()) {
                // count is raised to include the marker, but on refresh the scroll ignores it and
                // goes to index 1.
                BaseItem item = new BaseItem(4);
                count++;
                mItems.add(0, item);
            }
            if (!mItems.isEmpty() && hasMore) {
                if (isNext) {
                    mItems.add(loadMoreItem);
                }
            }
        } else {
            // For later pages, a marker is added only at the end that was extended and only when
            // that page was full, e.g. a downward page of 12 rows adds none and downward loading
            // ends.
            if (!mItems.isEmpty() && hasMore) {
                if (isNext) {
                    mItems.add(loadMoreItem);
                } else {
                    // The +1 keeps the scroll target aligned. With 20 rows inserted above plus
                    // this marker, count is 21 and scrollToItemPosition goes to index 20, which
                    // before mergeBabyDays is the last new row, so the rows that were visible stay
                    // just below it.
                    BaseItem item = new BaseItem(4);
                    count++;
                    mItems.add(0, item);
                }
            }
        }
        // Runs before the adapter is rebound and before the boundary times are read, so both see
        // the merged list.
        mergeBabyDays();
        boolean empty = ArrayUtils.isEmpty(mItems);
        updateEmptyView(empty, false);
        if (mAdapter == null) {
            initAdapter();
        } else {
            mAdapter.setItems(mItems);
            mAdapter.notifyDataSetChanged();
        }
        // Downward appends keep the current scroll position; upward pages and the first load
        // reposition the list.
        if (!isNext || isRefresh) {
            scrollToItemPosition(count, isRefresh);
        }
        // Recomputed after every merge, including failed ones, so the next load-more request
        // starts from the current edges.
        topTime = getTopTime();
        bottomTime = getBottomTime();
    }

    private void ensureItems() {
        if (mItems == null) {
            mItems = new ArrayList<BaseItem>();
        }

    }

    /**
     * Removes the marker at the end being extended: the last type-3 item when going down, the
     * first type-4 item when going up.
     */
    private void stopAudioPlay(boolean isNext) {
        if(isNext){
            removeBottomLoadingItem();
        }else {
            removeTopLoadingItem();
        }
    }

    /**
     * Created lazily on the first response; it shares the base class's audio player and uses
     * getPageType for the adapter.
     */
    private void initAdapter() {
        mAdapter = new TimelineAdapter(this, mRecyclerListView, getPageNameWithId(), getPageType());
        mAdapter.setItems(mItems);
        mAdapter.setAudioPlayer(mAudioPlayer);
        mRecyclerListView.setAdapter(mAdapter);
    }

    /**
     * Scans the activity rows linearly, so each incoming activity costs one pass over the current
     * list.
     */
    private boolean containsActivity(long actId) {
        if (mItems != null) {
            for (BaseItem item : mItems) {
                if (item.itemType == 1) {
                    if (((ActiListItem) item).actId == actId) {
                        return true;
                    }
                }

            }
        }
        return false;
    }

    /**
     * When match is true it scrolls to index 1 whatever position is; otherwise it scrolls to
     * position - 1, and only when position is above 1, e.g. 5 scrolls to index 4 and 1 does
     * nothing.
     */
    private void scrollToItemPosition(int position, boolean match) {
        if (mItems != null && !mItems.isEmpty()) {
            if (match) {
                if (layoutManager != null) {
                    layoutManager.scrollToPositionWithOffset(1, 0);
                }
            } else if (position > 1) {
                if (layoutManager != null) {
                    layoutManager.scrollToPositionWithOffset(position - 1, 0);
                }
            }
        }
    }

    /**
     * Removes only the first type-4 item found from the top.
     */
    private void removeTopLoadingItem() {
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                int itemViewType = mItems.get(i).itemType;
                if (itemViewType == 4) {
                    mItems.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * Searches from the end and removes only the last type-3 item.
     */
    private void removeBottomLoadingItem() {
        if (mItems != null) {
            for (int i = mItems.size() - 1; i >= 0; i--) {
                int itemViewType = mItems.get(i).itemType;
                if (itemViewType == 3) {
                    mItems.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * Rows whose time is null are skipped, so the result comes from the first activity row that
     * has one.
     */
    private long getTopTime() {
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item.itemType == 1) {
                    if (((ActiListItem) item).time != null) {
                        return ((ActiListItem) item).time.getTime();
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Mirrors getTopTime, scanning from the end for the last dated activity row.
     */
    private long getBottomTime() {
        if (mItems != null) {
            for (int i = mItems.size() - 1; i >= 0; i--) {
                BaseItem item = mItems.get(i);
                if (item.itemType == 1) {
                    if (((ActiListItem) item).time != null) {
                        return ((ActiListItem) item).time.getTime();
                    }

                }
            }
        }
        return 0;
    }

    /**
     * Registers the handlers that keep the list in step with list responses and with edits or
     * deletions made elsewhere in the app.
     */
    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("refresh_timeline_cell_list_edit", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                try {
                    // A null or non-Long payload throws during the cast or unboxing; the exception
                    // is caught and printed, and no row changes.
                    long actId = (Long) msg.obj;
                    refreshActivity(actId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        registerMessageReceiver("/acti/item/list", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                int requestId = bundle.getInt("requestId", 0);
                // Drops responses to earlier requests and any response without an id, so only the
                // latest scroll or initial request changes the list.
                if (requestId != 0 && requestId == pendingRequestId) {
                    // Action 0 hides the progress view, clears the get-more state and sets
                    // loadState to 0, which allows the next load-more.
                    refreshItemCommentLike(0);
                    // A missing direction defaults to 1 and is treated as a downward page.
                    int direct = bundle.getInt("direct", 1);
                    boolean refresh = bundle.getBoolean("refresh", false);
                    List<Activity> actis = null;
                    if (isMessageOK(msg)) {
                        ActivityListRes res = (ActivityListRes) msg.obj;
                        if (res != null) {
                            actis = res.getList();
                        }
                    }
                    // Called even when the response failed, with a null list, so the marker that
                    // was waiting is removed and the boundary times are recomputed.
                    applyActivityList(actis, direct == 1 ? true : false, refresh);
                    if (isMessageError(msg)) {
                        // Only a failed first load that leaves nothing on screen uses the error
                        // form of the empty view; failed page loads keep the existing rows.
                        if (refresh && (mItems == null || mItems.isEmpty())) {
                            updateEmptyView(true, true);
                        }
                    }
                }
            }
        });
        registerMessageReceiver("/acti/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (isMessageOK(msg)) {
                    Bundle bundle = msg.getData();
                    long actid = bundle.getLong("actid", 0);
                    refreshActivity(actid);
                }
            }
        });
        registerMessageReceiver("/acti/del/single", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (isMessageOK(msg)) {
                    Bundle bundle = msg.getData();
                    long actId = bundle.getLong("actid", 0);
                    if (mItems != null) {
                        for (int j = 0; j < mItems.size(); j++) {
                            // Removes the first row with the deleted id. While the fragment is
                            // hidden it only sets mDataChanged, and onResume refreshes the adapter
                            // later.
                            if (mItems.get(j).itemType == 1 && ((ActiListItem) mItems.get(j)).actId == actId) {
                                mItems.remove(j);
                                mergeBabyDays();
                                if (!isFragmentVisible()) {
                                    mDataChanged = true;
                                } else {
                                    refreshAdapterIfChanged(true);

                                }
                                break;
                            }
                        }
                    }
                    // Runs whether or not a row was removed, so an already empty list keeps its
                    // empty view.
                    if (mItems == null || mItems.isEmpty()) {
                        updateEmptyView(true, false);
                    }
                } else if (isFragmentVisible()) {
                    // Failures are shown only while the fragment is visible.
                    CommonUI.showError(getContext(), msg.arg1);
                }
            }
        });
        registerMessageReceiver("/growth/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (isMessageOK(msg)) {
                    Bundle bundle = msg.getData();
                    long actid = bundle.getLong("actid", 0);
                    // Unlike the single-delete handler, removeActivity refreshes the adapter at
                    // once, even when the fragment is hidden.
                    removeActivity(actid);
                } else if (isFragmentVisible()) {
                    CommonUI.showError(getContext(), msg.arg1);
                }
            }
        });
        registerMessageReceiver("/growth/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (isMessageOK(msg)) {
                    GrowthDataRes res = (GrowthDataRes) msg.obj;
                    // actid stays 0 when the response, its activity or the activity's id is
                    // missing.
                    long actid = 0;
                    if (res != null) {
                        if (res.getActivity() != null) {
                            if (res.getActivity().getActid() != null) {
                                actid = res.getActivity().getActid().longValue();
                            }
                        }
                    }
                    refreshActivity(actid);
                } else if (isFragmentVisible()) {
                    CommonUI.showError(getContext(), msg.arg1);
                }
            }
        });
        registerMessageReceiver("/pregnant/weight/status/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (isMessageOK(msg)) {
                    if (msg.obj != null) {
                        PregnantWeightRes res = (PregnantWeightRes) msg.obj;
                        // Only a weight whose status equals 1 removes its row; any other status
                        // leaves the list unchanged.
                        if (res.getWeight() != null && res.getWeight().getStatus() != null
                                && res.getWeight().getStatus() == 1) {
                            Bundle bundle = msg.getData();
                            long actId = bundle.getLong("actid", 0);
                            removeActivity(actId);
                        }
                    }
                } else if (isFragmentVisible()) {
                    CommonUI.showError(getContext(), msg.arg1);
                }

            }
        });
        registerMessageReceiver("/pregnant/weight/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (isMessageOK(msg)) {
                    PregnantWeightRes res = (PregnantWeightRes) msg.obj;
                    long actid = 0;
                    if (res != null) {
                        if (res.getActivity() != null) {
                            if (res.getActivity().getActid() != null) {
                                actid = res.getActivity().getActid().longValue();
                            }
                        }
                    }
                    refreshActivity(actid);
                } else if (isFragmentVisible()) {
                    CommonUI.showError(getContext(), msg.arg1);
                }

            }
        });
    }

    /**
     * Removes the first row matching the id, re-merges the baby days and forces an adapter
     * refresh; does nothing when no row matches.
     */
    private void removeActivity(long actid) {
        if (mItems != null) {
            for (int j = 0; j < mItems.size(); j++) {
                if (mItems.get(j).itemType == 1 && ((ActiListItem) mItems.get(j)).actId == actid) {
                    mItems.remove(j);
                    mergeBabyDays();
                    refreshAdapterIfChanged(true);
                    return;
                }
            }
        }
    }


    /**
     * Passes the id to the comment helper, and does nothing when that helper is absent.
     */
    @SuppressWarnings("unused")
    public void onClickShare2Timeline(long actid) {
        if (mAddCommentHelper != null) {
            mAddCommentHelper.share2Timeline(actid);
        }
    }

    /**
     * Rebuilds a row from the activity now held by ActivityMgr, keeping its index. If the manager
     * cannot find the activity, the old row is left unchanged.
     */
    private void refreshActivity(long actId) {
        ActivityMgr activityMgr = BTEngine.singleton().getActivityMgr();
        Activity activity = activityMgr.findActivity(mCurBid, actId);
        if (activity == null) {
            return;
        }
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == 1
                        && ((ActiListItem) item).actId == actId) {
                    // A new ActiListItem replaces the old one, so all display fields are
                    // recalculated from the current activity.
                    ActiListItem acti = new ActiListItem(getContext(), mCurrentBaby, activity, 1);
                    mItems.set(i, acti);
                    mergeBabyDays();
                    refreshAdapterIfChanged(true);
                    break;
                }
            }
        }

    }

    /**
     * forceUpdate skips the mDataChanged check. If the adapter does not exist yet nothing happens
     * and the flag stays set.
     */
    private void refreshAdapterIfChanged(boolean forceUpdate) {
        if ((mDataChanged || forceUpdate) && mAdapter != null) {
            mAdapter.setItems(mItems);
            mAdapter.notifyDataSetChanged();
            mDataChanged = false;
        }
    }

    /**
     * Chooses an editor by activity type: type 3 opens the growth input, type 8 opens the
     * pregnancy-weight editor, and any other type opens the recorder.
     */
    @Override
    public void editActivity(long actId) {
        ActiListItem item = getActItemById(actId);
        if (item == null) {
            return;
        }
        // The growth editor receives the row's growthData as JSON, built with the shared Gson
        // configuration.
        if (item.actiType == 3) {
            Intent intent = new Intent(getContext(), GrowthInputActivity.class);
            intent.putExtra("bid", mCurBid);
            intent.putExtra("add_growth", false);
            Gson gson = GsonUtil.createGson();
            intent.putExtra("growth_data", gson.toJson(item.growthData));
            startActivityForResult(intent, CommonUI.REQUEST_CODE_UPDATE_GROWTH);
        } else if (item.actiType == 8) {
            startActivityForResult(PgntWeightAddRecordActivity.
                    buildEditPgntWeightIntent(getContext(), mCurBid, item.pregnantWeight), CommonUI.REQUEST_CODE_TO_EDIT_PGNT_WEIGHT);
        } else {
            ActivityMgr mgr = BTEngine.singleton().getActivityMgr();
            Activity activity = mgr.findActivity(mCurBid, actId);
            if (activity != null) {
                // A local activity has to be opened for editing through the manager first; a
                // non-zero code is shown as an error and the editor is not started.
                if (ActivityMgr.isLocal(activity)) {
                    int retCode = mgr.requestEditLocalActivity(mCurBid, actId);
                    if (retCode != 0) {
                        CommonUI.showError(getContext(), retCode);
                        return;
                    }
                }
                Intent intent = new Intent(getContext(), AddBabyRecorder.class);
                intent.putExtra("bid", mCurBid);
                intent.putExtra("actId", actId);
                intent.putExtra("from_edit", true);
                intent.putExtra("frommsg", false);
                intent.putExtra("year", 0);
                intent.putExtra("month", 0);
                // Request code 21 is not handled in this fragment's onActivityResult.
                startActivityForResult(intent, 21);
            }
        }
    }

    /**
     * Forces a rebind whenever the base class reports a change.
     */
    @Override
    protected void notifyDataChanged() {
        refreshAdapterIfChanged(true);
    }

    @Override
    public void toActivityDetail(long actId, boolean showKeyboard) {
        openComment(getActItemById(actId), showKeyboard);
    }

    /**
     * Opens the comment page for a row and ignores a null row. showKeyboard is passed as
     * need_scroll_to_bottom.
     */
    private void openComment(ActiListItem acti, boolean showKeyboard) {
        if (acti == null) {
            return;
        }
        // When this call reports a change to the row, mDataChanged is set so onResume rebinds the
        // list after the comment page closes.
        if (updateAfterMoreComment(acti)) {
            mDataChanged = true;
        }
        Intent intent = new Intent(getContext(), CommentActivity.class);
        intent.putExtra("bid", mCurBid);
        intent.putExtra("actId", acti.actId);
        if (showKeyboard) {
            intent.putExtra("need_scroll_to_bottom", true);
        }
        // Passes the first attached file's cached path and URL, if the row has files.
        if (acti.fileItemList != null && !acti.fileItemList.isEmpty()) {
            FileItem item = acti.fileItemList.get(0);
            if (item != null) {
                intent.putExtra("file_name", item.cachedFile);
                intent.putExtra("url", item.url);
            }
        }
        startActivityForResult(intent, CommonUI.REQUEST_CODE_COMMENTACTIVITY);
    }

    /**
     * Passes both flags to setEmptyVisible with no third argument.
     */
    private void updateEmptyView(boolean empty, boolean isTimeLineDataEmpty) {
        setEmptyVisible(empty, isTimeLineDataEmpty, null);
    }

    // 1: first load, 3: loading more, 2: hide progress, anything else: idle
    private void refreshItemCommentLike(int action){
        // Action 3 only marks get-more and leaves the progress view as it is; action 2 hides
        // progress without clearing get-more, and only the other values clear it.
        loadState = action;
        if (action == 1) {
            mProgress.setVisibility(View.VISIBLE);
        }else if(action == 3){
            setIsGetMore(true);
        }else if(action == 2){
            mProgress.setVisibility(View.GONE);
        }else{
            mProgress.setVisibility(View.GONE);
            setIsGetMore(false);
        }

    }

    /**
     * Finishes through the base class, which the title bar's left button and the back key both
     * use.
     */
    private void closeFragment() {
        finish();
    }

    /**
     * Consumes the back key so it closes the fragment; other keys are returned as not handled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeFragment();
            ret = true;
        }
        return ret;
    }

    /**
     * After the base scroll handling, the title is updated to match the scroll position.
     */
    @Override
    public void onScrolled(int index, int dx, int dy) {
        super.onScrolled(index, dx, dy);
        changeTitleByScroll2();
    }


    /**
     * Applies list data delivered through the base class's sync path, without the request-id check
     * used by the "/acti/item/list" receiver.
     */
    @Override
    protected void onSyncLargeViewDataList(Message msg) {
        super.onSyncLargeViewDataList(msg);
        Bundle bundle = msg.getData();
        int direct = bundle.getInt("direct", 1);
        boolean refresh = bundle.getBoolean("refresh", false);
        List<Activity> actis = null;
        if (isMessageOK(msg)) {
            ActivityListRes res = (ActivityListRes) msg.obj;
            if (res != null) {
                actis = res.getList();
            }
        }
        // The baby id is taken from the first activity, so an empty or failed list gives 0. For
        // example, with mCurBid 5 such a message is ignored, but it is applied when mCurBid is 0.
        long bid = 0;
        if (ArrayUtils.isNotEmpty(actis)) {
            Activity acti = actis.get(0);
            if (acti != null) {
                bid = V.tl(acti.getBID());
            }
        }
        if (bid == mCurBid) {
            applyActivityList(actis, direct == 1 ? true : false, refresh);
        }
    }

    /**
     * Finds the first activity row with the given id, scrolls it to the top and shows its date in
     * the title; does nothing when the id is absent.
     */
    @Override
    protected void scrollToActivity(long aid) {
        if (ArrayUtils.isNotEmpty(mItems)) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item instanceof ActiListItem && item.itemType == 1) {
                    ActiListItem actiListItem = (ActiListItem) item;
                    if (actiListItem != null && actiListItem.actId == aid) {
                        RecyclerView.LayoutManager layoutManager = mRecyclerListView.getLayoutManager();
                        if (layoutManager instanceof LinearLayoutManager) {
                            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(i, 0);
                        }
                        // The title follows the row that was scrolled to, not the start time from
                        // the intent.
                        mTitleBar.setTitleText(getTitleDateString(actiListItem.time));
                        break;
                    }
                }
            }
        }
    }

    /**
     * Returns true, so the base class can switch the time format on this page.
     */
    @Override
    protected boolean canSwitchTimeFormat() {
        return true;
    }

    /**
     * Name returned for this page; the adapter is built with getPageNameWithId instead.
     */
    @Override
    public String getPageName() {
        return "Activity_Search_Calender_Result";
    }

    /**
     * Page type 6 is also passed to the adapter in initAdapter.
     */
    @Override
    public int getPageType() {
        return 6;
    }
}
