/*
 * Shows one baby's timeline as a vertical list of activity entries that can page downward and
 * upward from a start time read from the launching intent. Each page request goes through
 * ActivityMgr.requestTimelineMonthList, and its id is kept in pendingRequestId. The
 * "/acti/item/list" receiver accepts only the matching reply and passes it to applyActivityList,
 * which merges the new entries into the shared mItems list, places the top (type 4) and bottom
 * (type 3) marker items, refreshes the adapter, scrolls and recomputes the paging bounds.
 * Scroll-triggered requests start only while loadState is 0. Other receivers rebuild or remove
 * single entries when activities, growth records or pregnancy weights change elsewhere; while the
 * fragment is hidden, some of them only set mDataChanged and leave the adapter refresh to
 * onResume.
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
import com.dw.btime.config.life.BaseFragment;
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

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Uses fields from ActiListFragment such as mItems, mAdapter, mCurBid and mDataChanged. mItems is
 * the single list the adapter renders, so every change to it must be followed by setItems and
 * notifyDataSetChanged, which applyActivityList and stopAudioPlay do.
 */
public class TimelineMonthFragment extends ActiListFragment {
    private LinearLayoutManager layoutManager;
    private long firstItemTime;     //列表中第一个动态Item的时间，向上加载使用
    private long lastItemTime;      //列表中最后一个动态Item的时间，向下加载使用
    /**
     * One shared bottom marker of type 3. It is appended after a full downward page and removed by
     * type in removeBottomMoreItem before the next page is appended.
     */
    private BaseItem loadMoreItem = new BaseItem(3);
    /**
     * Id returned by the most recent list request. Each new request overwrites it, so a late reply
     * to an earlier request no longer matches and is dropped; 0 means no request has been made.
     */
    private int pendingRequestId = 0;
    private int loadState; //0 : 空闲状态可以请求数据 ; 1: 首次加载中 ; 2: 隐藏进度 ; 3: 加载更多中

    /**
     * The argument bundle stays empty; the baby id and start time come from the host activity's
     * intent in onActivityCreated.
     */
    public static TimelineMonthFragment newInstance() {
        Bundle args = new Bundle();

        TimelineMonthFragment fragment = new TimelineMonthFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.timeline_month_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTitleBar = (TitleBarV1) findViewById(R.id.title_bar);
        mTitleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                onBackClick();
            }
        });

        mProgress = findViewById(R.id.progress);
        mEmpty = findViewById(R.id.empty);
        BTViewUtils.setOnTouchListenerReturnTrue(mEmpty);
        mRecyclerListView = (RecyclerListView) findViewById(R.id.list);
        // With upward paging enabled, onUpMore fires at the top of the list in addition to
        // onBTMore at the bottom.
        mRecyclerListView.setAllowUpMore(true);
        mRecyclerListView.setLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onBTMore() {
                // Both callbacks start a request only while idle (loadState 0) and then switch to
                // state 3. Repeated scroll events therefore cannot stack requests until the reply
                // resets the state.
                if (loadState == 0) {
                    // Direction 0 uses the last shown entry's time as the start bound, and a reply
                    // with direction 0 is appended at the bottom. Any entry that comes back a
                    // second time is still dropped by containsActivity.
                    long start = lastItemTime - 1;//注意这里得到的起始时间小一毫秒
                    pendingRequestId = BTEngine.singleton().getActivityMgr().requestTimelineMonthList(mCurBid, 0L, start, 0, false);
                    refreshItemCommentLike(3);
                }
            }

            @Override
            public void onUpMore() {
                if (loadState == 0) {
                    // Direction 1 uses an end bound one millisecond after the first shown entry's
                    // time, and its reply is inserted at the top of the list.
                    long end = firstItemTime + 1;
                    pendingRequestId = BTEngine.singleton().getActivityMgr().requestTimelineMonthList(mCurBid, end, 0L, 1, false);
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
                // Only activity entries (type 1) react to clicks; marker items and positions out
                // of range are ignored.
                if (ArrayUtils.inRange(mItems, position)) {
                    BaseItem item = mItems.get(position);
                    if (BaseItem.isType(item, 1)) {
                        ActiListItem itemActivityListV2 = (ActiListItem) item;
                        openActivityComment(itemActivityListV2, false);
                        HashMap<String, String> props = new HashMap<>();
                        // rowNum counts activity rows only. When the top marker holds position 0,
                        // one is subtracted, so a click at position 3 logs rowNum 2.
                        if (isFirstMoreItem()) {
                            props.put("rowNum", String.valueOf(position - 1));
                        } else {
                            props.put("rowNum", String.valueOf(position));
                        }
                        addLog("Click", itemActivityListV2.logTrackInfoV2, props);
                    }
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The start time falls back to the current time when there is no host activity or the
        // intent lacks the extra; the baby id falls back to 0.
        long start = System.currentTimeMillis();
        if (getActivity() != null) {
            start = getActivity().getIntent().getLongExtra("extra_start_time", System.currentTimeMillis());
            mCurBid = getActivity().getIntent().getLongExtra("bid", 0L);
        }
        mCurrentBaby = BabyDataMgr.getInstance().getBaby(mCurBid);
        if (mCurrentBaby != null) {
            mBirthday = mCurrentBaby.getBirthday();
        }
        if (mAddCommentHelper != null) {
            mAddCommentHelper.setExtraViewH(getResources().getDimensionPixelSize(R.dimen.title_bar_height));
            mAddCommentHelper.setOnShareBtnClickListener(new AddCommentHelper.OnShareBtnClickListener() {
                @Override
                public void onShareBtnClick(long actId) {
                    if (mAddCommentHelper != null) {
                        // Points the helper at the list entry for the clicked activity before the
                        // share bar is shown.
                        mAddCommentHelper.updateCurrentItem(getActItemById(actId));
                        mAddCommentHelper.showShareBar();
                    }
                }
            });
        }
        // Ensures code reading mBirthday never sees null; today's date is used when the baby is
        // unknown or has no birthday.
        if (mBirthday == null) {
            mBirthday = new Date();
        }
        initRoot();
        updateEmptyVisible(false, false);
        init();
        // State 1 shows the progress view before the first request. The request's refresh flag
        // comes back as "refresh" in the reply, and applyActivityList then treats the reply as the
        // initial load.
        refreshItemCommentLike(1);
        pendingRequestId = BTEngine.singleton().getActivityMgr().requestTimelineMonthList(mCurBid, 0L, start, 0, true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK; any other result changes nothing.
        if (resultCode != -1) {
            return;
        }
        if (requestCode == CommonUI.REQUEST_CODE_COMMENTACTIVITY) {
            // The comment screen returns the activity id, so only that entry is rebuilt from
            // ActivityMgr's current data.
            long actId = data.getLongExtra("actId", 0L);
            updateActivityItem(actId);
        } else if (requestCode == CommonUI.REQUEST_CODE_TO_RELATIVE_SELECTED) {
            updateListAfterChangeSecretTip(data);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Changes that arrived while the fragment was hidden only set mDataChanged; they are
        // pushed to the adapter here.
        if (mDataChanged) {
            stopAudioPlay(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * True only when position 0 holds the top marker (type 4); a null or empty list gives false.
     * It is used to shift logged row numbers.
     */
    public boolean isFirstMoreItem(){
        boolean isFirst = false;
        if(mItems == null || mItems.isEmpty())
            return false;
        BaseItem itemTmp = mItems.get(0);
        if(itemTmp != null && itemTmp.itemType == 4)
            isFirst = true;
        return isFirst;
    }

    private void updateEmptyVisible(boolean visible, boolean isNetwork) {
        setEmptyVisible(visible, isNetwork, null);
    }

    /**
     * Sets loadState and the matching UI. State 1 shows the progress view, 3 turns on the list's
     * load-more indicator, 2 only hides progress, and 0 or any other value hides progress and
     * turns the indicator off. States 1 and 3 keep the scroll listeners idle until a reply calls
     * this with 0.
     */
    private void refreshItemCommentLike(int state) {
        loadState = state;
        if (state == 1) {
            mProgress.setVisibility(View.VISIBLE);
        } else if (state == 3) {
            setIsGetMore(true);
        } else if (state == 2) {
            mProgress.setVisibility(View.GONE);
        } else {
            mProgress.setVisibility(View.GONE);
            setIsGetMore(false);
        }
    }

    private void onBackClick() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes through onBackClick and is consumed; every other key returns
        // false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackClick();
            return true;
        }
        return false;
    }

    /**
     * Pushes mItems to the adapter when mDataChanged is set or bServer is true. It clears
     * mDataChanged only when an adapter exists, so a change recorded before the adapter is created
     * stays pending.
     */
    private void stopAudioPlay(boolean bServer) {
        if (mDataChanged || bServer) {
            if (mAdapter != null) {
                mAdapter.setItems(mItems);
                mAdapter.notifyDataSetChanged();
                mDataChanged = false;
            }
        }
    }

    /**
     * Merges one reply into mItems. append true adds at the bottom and false inserts at the top,
     * while needBecomeVisible marks the initial load. A page counts as full, meaning more may
     * follow, when the reply holds at least 20 activities.
     */
    private void applyActivityList(List<Activity> activities, boolean append, boolean needBecomeVisible) {
        if (mItems == null) {
            mItems = new ArrayList<>();
        }
        int itemCount = 0;
        boolean hasMore = false;
        // Old markers at the edge being extended are removed first, so they do not end up between
        // the old and new entries. On the initial load nothing is removed.
        removeMoreItem(append, needBecomeVisible);
        List<BaseItem> itemList = null;
        if (activities != null) {
            itemList = new ArrayList<>();
            itemCount = activities.size();
            if (itemCount >= 20) {
                hasMore = true;
            }
            // Walks the reply from its last element to its first, so itemList holds the entries in
            // reverse reply order. Null entries, activities already listed, and activities whose
            // item list contains a type 4 item are skipped.
            for (int position = itemCount - 1; position >= 0; position--) {
                Activity activity = activities.get(position);
                if (activity == null)
                    continue;
                long actId = V.toLong(activity.getActid());
                if (containsActivity(actId)) {
                    continue;
                }
                if (null != Utils.getActiItem(activity.getItemList(), 4)) {
                    continue;
                }
                ActiListItem itemActivityList = new ActiListItem(getContext(), mCurrentBaby, activity, 1);
                itemList.add(itemActivityList);
            }
        }
        if (itemList != null) {
            if (append) {
                mItems.addAll(itemList);
            } else {
                // Inserting the whole batch at index 0 keeps itemList's order and places it above
                // the previous first entry.
                mItems.addAll(0, itemList);
            }
        }
        // On the initial load, a top marker goes to position 0 whenever the list is non-empty, and
        // scrollAfterLoad then starts the view at position 1. A bottom marker is added only for a
        // full page.
        if (needBecomeVisible) {
            if (!mItems.isEmpty()) {
                BaseItem item = new BaseItem(4);
                mItems.add(0, item);
                itemCount += 1;
            }
            if (!mItems.isEmpty() && hasMore && append) {
                mItems.add(loadMoreItem);
            }
        } else {
            // For later pages, a marker is added only when the page is full: at the bottom for
            // appended pages and at the top for prepended ones. itemCount grows by one for a top
            // marker so the scroll target accounts for it.
            if (!mItems.isEmpty() && hasMore) {
                if (append) {
                    mItems.add(loadMoreItem);
                } else {
                    //头部插入了条目，需要同时更新itemCount
                    BaseItem item = new BaseItem(4);
                    mItems.add(0, item);
                    itemCount += 1;
                }
            }
        }
        mergeBabyDays();

        if (ArrayUtils.isEmpty(mItems)) {
            updateEmptyVisible(true, false);
        } else {
            updateEmptyVisible(false, false);
        }
        if (mAdapter == null) {
            initAdapter();
        } else {
            mAdapter.setItems(mItems);
            mAdapter.notifyDataSetChanged();
        }
        // Example of a full prepended page of 20 with nothing skipped: the entries go to positions
        // 0..19, the marker takes 0 and shifts them to 1..20, and itemCount becomes 21. The list
        // then scrolls to position 20, the last new entry, which leaves the previous first entry
        // just below it.
        scrollAfterLoad(itemCount, needBecomeVisible, append);

        // The paging bounds are recomputed from the merged list, so the next upward or downward
        // request starts from the current edge entries.
        firstItemTime = getFirstItemTime();
        lastItemTime = getLastItemTime();

        // The title is updated here only after the initial load.
        postTitleUpdate(needBecomeVisible);
    }

    private void removeMoreItem(boolean append, boolean needBecomeVisible) {
        if (!needBecomeVisible) {
            if (append) {
                removeBottomMoreItem();
            } else {
                removeTopLoadingItem();
            }
        }
    }

    /**
     * Posted to the list view, so changeTitleByScroll2 runs on a later UI-thread pass after the
     * scroll requested in scrollAfterLoad rather than reading the positions from before it.
     */
    private void postTitleUpdate(boolean needToChangeTitle) {
        if (needToChangeTitle && mRecyclerListView != null) {
            mRecyclerListView.post(new Runnable() {
                @Override
                public void run() {
                    changeTitleByScroll2();
                }
            });
        }
    }

    /**
     * The adapter is created on the first reply; later replies reuse it through setItems and
     * notifyDataSetChanged.
     */
    private void initAdapter() {
        mAdapter = new TimelineAdapter(this, mRecyclerListView, getPageNameWithId(),
                getPageType());
        mAdapter.setItems(mItems);
        mAdapter.setAudioPlayer(mAudioPlayer);
        mRecyclerListView.setAdapter(mAdapter);
    }

    /**
     * Linear scan over the activity entries, used to drop duplicates when a page overlaps what is
     * already shown.
     */
    private boolean containsActivity(long actId) {
        if (mItems != null) {
            for (BaseItem item : mItems) {
                if (item.itemType == 1) {
                    ActiListItem itemActivityList = (ActiListItem) item;
                    if (itemActivityList.actId == actId) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * The initial load starts at position 1, just below the top marker. A prepended batch with
     * itemCount above 1 scrolls to itemCount - 1; appended pages and single-entry prepends keep
     * the current scroll position.
     */
    private void scrollAfterLoad(int itemCount, boolean needBecomeVisible, boolean append) {
        if (mItems != null && !mItems.isEmpty()) {
            if (needBecomeVisible) {
                if (layoutManager != null) {
                    layoutManager.scrollToPositionWithOffset(1, 0);
                }
            } else if (!append && itemCount > 1) {
                if (layoutManager != null) {
                    layoutManager.scrollToPositionWithOffset(itemCount - 1, 0);
                }
            }
        }
    }

    /**
     * Removes only the first type 4 item found, which applyActivityList keeps at position 0.
     */
    private void removeTopLoadingItem() {
        if (mItems != null) {
            for (int position = 0; position < mItems.size(); position++) {
                BaseItem item = mItems.get(position);
                if (item.itemType == 4) {
                    mItems.remove(position);
                    break;
                }
            }
        }
    }

    /**
     * Scans from the end and removes only the last type 3 item.
     */
    private void removeBottomMoreItem() {
        if (mItems != null) {
            for (int position = mItems.size() - 1; position >= 0; position--) {
                BaseItem item = mItems.get(position);
                if (item.itemType == 3) {
                    mItems.remove(position);
                    break;
                }
            }
        }
    }

    /**
     * Returns the time of the first activity entry that has a non-null time, or 0 when there is
     * none. The result feeds firstItemTime for upward paging.
     */
    private long getFirstItemTime() {
        long time = 0;
        if (mItems != null) {
            for (int position = 0; position < mItems.size(); position++) {
                BaseItem item = mItems.get(position);
                if (item.itemType == 1) {
                    ActiListItem itemActivityList = (ActiListItem) item;
                    if (itemActivityList.time != null) {
                        time = itemActivityList.time.getTime();
                        break;
                    }
                }
            }
        }
        return time;
    }

    /**
     * Same as getFirstItemTime but scanning from the end; the result feeds lastItemTime for
     * downward paging.
     */
    private long getLastItemTime() {
        long time = 0;

        if (mItems != null) {
            for (int position = mItems.size() - 1; position >= 0; position--) {
                BaseItem item = mItems.get(position);
                if (item.itemType == 1) {
                    ActiListItem itemActivityList = (ActiListItem) item;
                    if (itemActivityList.time != null) {
                        time = itemActivityList.time.getTime();
                        break;
                    }
                }
            }
        }

        return time;
    }

    /**
     * Picks the editor from the entry's actiType: 3 opens growth input with the growth record as
     * JSON, 8 opens the pregnancy weight editor, and anything else opens the general recorder.
     * Nothing happens when the id is not in the list.
     */
    @Override
    public void editActivity(long actId) {
        ActiListItem itemActivity = getActItemById(actId);
        if (itemActivity != null) {
            if (itemActivity.actiType == 3) {
                Intent intent = new Intent(getContext(), GrowthInputActivity.class);
                intent.putExtra("bid", mCurBid);
                intent.putExtra("add_growth", false);
                intent.putExtra("growth_data", GsonUtil.createGson().toJson(itemActivity.growthData));
                startActivityForResult(intent, CommonUI.REQUEST_CODE_UPDATE_GROWTH);
            } else if (itemActivity.actiType == 8) {
                Intent intent = PgntWeightAddRecordActivity.buildEditPgntWeightIntent(getContext(), mCurBid, itemActivity.pregnantWeight);
                startActivityForResult(intent, CommonUI.REQUEST_CODE_TO_EDIT_PGNT_WEIGHT);
            } else {
                ActivityMgr actMgr = BTEngine.singleton().getActivityMgr();
                Activity activity = actMgr.findActivity(mCurBid, actId);
                if (activity != null) {
                    // A local activity must first be prepared by requestEditLocalActivity. A
                    // nonzero return is shown as an error and the editor is not opened.
                    if (ActivityMgr.isLocal(activity)) {
                        int ret = actMgr.requestEditLocalActivity(mCurBid, actId);
                        if (ret != 0) {
                            CommonUI.showError(getContext(), ret);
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
                    startActivityForResult(intent, 21);
                }
            }
        }
    }

    @Override
    protected void notifyDataChanged() {
        stopAudioPlay(true);
    }

    @Override
    public void toActivityDetail(long actId, boolean comment) {
        openActivityComment(getActItemById(actId), comment);
    }

    /**
     * A null entry does nothing. If updateAfterMoreComment reports a change, the adapter refresh
     * waits for onResume through mDataChanged. The first attached file's cached path and URL go
     * with the intent.
     */
    private void openActivityComment(ActiListItem itemActivity, boolean comment) {
        if (itemActivity != null) {
            boolean update = updateAfterMoreComment(itemActivity);
            if (update) {
                mDataChanged = true;
            }
            Intent intent = new Intent(getContext(), CommentActivity.class);
            intent.putExtra("bid", mCurBid);
            intent.putExtra("actId", itemActivity.actId);
            if (comment) {
                intent.putExtra("need_scroll_to_bottom", true);
            }
            if (itemActivity.fileItemList != null && !itemActivity.fileItemList.isEmpty()) {
                FileItem fileItem = itemActivity.fileItemList.get(0);
                if (fileItem != null) {
                    intent.putExtra("file_name", fileItem.cachedFile);
                    intent.putExtra("url", fileItem.url);
                }
            }
            startActivityForResult(intent, CommonUI.REQUEST_CODE_COMMENTACTIVITY);
        }
    }

    public void onClickShare2Timeline(long actId) {
        if (mAddCommentHelper != null) {
            mAddCommentHelper.share2Timeline(actId);
        }
    }


    //消息区域
    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();

        registerMessageReceiver("refresh_timeline_cell_list_edit", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                try {
                    // msg.obj must be a boxed Long. A null or another type throws on the cast or
                    // unboxing, and the exception is only logged.
                    long commonId = (Long) msg.obj;
                    updateActivityItem(commonId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        registerMessageReceiver("/acti/item/list", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle data = msg.getData();
                int requestId = data.getInt("requestId", 0);
                // Replies are matched by request id, so a reply to a superseded request is
                // ignored. The load state is reset before the reply is handled, whether it
                // succeeded or failed.
                if (requestId != 0 && requestId == pendingRequestId) {
                    refreshItemCommentLike(0);
                    int direct = data.getInt("direct", 1);
                    boolean needBecomeVisible = data.getBoolean("refresh", false);
                    List<Activity> activities = null;
                    // On failure activities stays null, yet applyActivityList still runs, so the
                    // edge markers are removed and the adapter is refreshed.
                    if (BaseFragment.isMessageOK(msg)) {
                        ActivityListRes res = (ActivityListRes) msg.obj;
                        if (res != null) {
                            activities = res.getList();
                        }
                    }
                    boolean append = direct == 0;
                    applyActivityList(activities, append, needBecomeVisible);

                    // A failed initial load with nothing listed shows the network variant of the
                    // empty view.
                    if (BaseFragment.isMessageError(msg) && needBecomeVisible) {
                        if (mItems == null || mItems.isEmpty()) {
                            updateEmptyVisible(true, true);
                        }
                    }
                }
            }
        });

        registerMessageReceiver("/acti/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (BaseFragment.isMessageOK(msg)) {
                    Bundle msgBundle = msg.getData();
                    long actId = msgBundle.getLong("actid", 0L);
                    updateActivityItem(actId);
                }
            }
        });

        registerMessageReceiver("/acti/del/single", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Removes the matching entry and re-runs mergeBabyDays. A hidden fragment only
                // sets mDataChanged, and onResume refreshes the adapter later. The empty view
                // appears when the list ends up empty, and errors are shown only while the
                // fragment is visible.
                if (BaseFragment.isMessageOK(msg)) {
                    Bundle msgBundle = msg.getData();
                    long actId = msgBundle.getLong("actid", 0L);
                    if (mItems != null) {
                        for (int position = 0; position < mItems.size(); position++) {
                            if (mItems.get(position).itemType == 1 &&
                                    ((ActiListItem) mItems.get(position)).actId == actId) {
                                mItems.remove(position);
                                mergeBabyDays();
                                if (!isFragmentVisible()) {
                                    mDataChanged = true;
                                } else {
                                    stopAudioPlay(true);
                                }
                                break;
                            }
                        }
                    }
                    if (mItems == null || mItems.isEmpty()) {
                        updateEmptyVisible(true, false);
                    }
                } else {
                    if (isFragmentVisible()) {
                        CommonUI.showError(getContext(), msg.arg1);
                    }
                }
            }
        });


        registerMessageReceiver("/growth/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (BaseFragment.isMessageOK(msg)) {
                    long actId = msg.getData().getLong("actid", 0L);
                    // Unlike a single activity deletion, this refreshes the adapter at once,
                    // whether or not the fragment is visible.
                    removeActivityItem(actId);
                } else {
                    if (isFragmentVisible()) {
                        CommonUI.showError(getContext(), msg.arg1);
                    }
                }
            }
        });
        registerMessageReceiver("/growth/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (BaseFragment.isMessageOK(msg)) {
                    GrowthDataRes res = (GrowthDataRes) msg.obj;
                    long actId = 0;
                    // actId stays 0 when the response lacks an activity id, and updateActivityItem
                    // then changes something only if ActivityMgr finds an activity under id 0.
                    if (res != null && res.getActivity() != null && res.getActivity().getActid() != null) {
                        actId = res.getActivity().getActid();
                    }
                    updateActivityItem(actId);
                } else {
                    if (isFragmentVisible()) {
                        CommonUI.showError(getContext(), msg.arg1);
                    }
                }
            }
        });
        registerMessageReceiver("/pregnant/weight/status/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (BaseFragment.isMessageOK(msg)) {
                    if (msg.obj != null) {
                        PregnantWeightRes res = (PregnantWeightRes) msg.obj;
                        // Only a weight whose status equals 1 removes its entry; other status
                        // updates leave the list unchanged.
                        if (res.getWeight() != null && res.getWeight().getStatus() != null
                                && res.getWeight().getStatus().intValue() == 1) {
                            long actId = msg.getData().getLong("actid", 0L);
                            removeActivityItem(actId);
                        }
                    }
                } else {
                    if (isFragmentVisible()) {
                        CommonUI.showError(getContext(), msg.arg1);
                    }
                }
            }
        });
        registerMessageReceiver("/pregnant/weight/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (BaseFragment.isMessageOK(msg)) {
                    PregnantWeightRes res = (PregnantWeightRes) msg.obj;
                    long actId = 0;
                    if (res != null && res.getActivity() != null && res.getActivity().getActid() != null) {
                        actId = res.getActivity().getActid();
                    }
                    updateActivityItem(actId);
                } else {
                    if (isFragmentVisible()) {
                        CommonUI.showError(getContext(), msg.arg1);
                    }
                }
            }
        });
    }

    /**
     * Removes the first activity entry with this id, re-merges and refreshes the adapter
     * immediately. Nothing happens when the id is absent.
     */
    private void removeActivityItem(long actId) {
        if (mItems != null) {
            for (int position = 0; position < mItems.size(); position++) {
                if (mItems.get(position).itemType == 1 &&
                        ((ActiListItem) mItems.get(position)).actId == actId) {
                    mItems.remove(position);
                    mergeBabyDays();
                    stopAudioPlay(true);
                    break;
                }
            }
        }
    }

    /**
     * Rebuilds the entry from ActivityMgr's current copy and replaces it at the same position. It
     * returns early when the manager no longer has the activity, so the entry is left in the list
     * in that case.
     */
    private void updateActivityItem(long actId) {
        ActivityMgr activityMgr = BTEngine.singleton().getActivityMgr();
        Activity activity = activityMgr.findActivity(mCurBid, actId);
        if (activity == null) {
            return;
        }
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item == null || item.itemType != 1
                        || ((ActiListItem) item).actId != actId) {
                    continue;
                }

                ActiListItem actiItem = new ActiListItem(getContext(), mCurrentBaby,
                        activity, 1);
                mItems.set(i, actiItem);
                mergeBabyDays();
                stopAudioPlay(true);
                break;
            }
        }
    }

    @Override
    public void onScrolled(int dx, int dy, int mScrollState) {
        super.onScrolled(dx, dy, mScrollState);
        // Keeps the title in step with the scroll position.
        changeTitleByScroll2();
    }

    @Override
    protected void onSyncLargeViewDataList(Message msg) {
        super.onSyncLargeViewDataList(msg);
        Bundle data = msg.getData();
        int direct = data.getInt("direct", 1);
        boolean needBecomeVisible = data.getBoolean("refresh", false);
        ActivityListRes res;
        List<Activity> activities = null;
        if (isMessageOK(msg)) {
            res = (ActivityListRes) msg.obj;
            if (res != null) {
                activities = res.getList();
            }
        }
        long bid = 0;
        if (ArrayUtils.isNotEmpty(activities)) {
            Activity activity = activities.get(0);
            if (activity != null) {
                bid = V.tl(activity.getBID());
            }
        }
        if (bid == mCurBid) {
            boolean append = direct == 0;
            applyActivityList(activities, append, needBecomeVisible);
        }
    }

    @Override
    protected void scrollToActivity(long actId) {
        if (ArrayUtils.isNotEmpty(mItems)) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem baseItem = mItems.get(i);
                if (baseItem instanceof ActiListItem && baseItem.itemType == 1) {
                    ActiListItem listItem = (ActiListItem) baseItem;
                    if (listItem.actId == actId) {
                        RecyclerView.LayoutManager layoutManager =
                                mRecyclerListView.getLayoutManager();
                        if (layoutManager instanceof LinearLayoutManager) {
                            ((LinearLayoutManager) layoutManager)
                                    .scrollToPositionWithOffset(i, 0);
                        }
                        mTitleBar.setTitleText(getTitleDateString(listItem.time));
                        break;
                    }
                }
            }
        }
    }

    @Override
    protected boolean canSwitchTimeFormat() {
        return true;
    }

    @Override
    public int getPageType() {
        return 10;
    }

    @Override
    public String getPageName() {
        return "Timeline_Month_List";
    }
}
