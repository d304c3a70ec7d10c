/*
 * Shows the activities filed under one timeline tag for one baby, loaded page by page with a
 * server cursor. onActivityCreated sends a refresh request through ActivityMgr and keeps its
 * requestId. The "/acti/tag/activity/list" receiver accepts only the matching reply and passes the
 * page to replaceActivities (refresh) or appendActivities (load more). Both rebuild mItems and add
 * the shared footer item when more pages exist. Other receivers patch or drop single rows after
 * edit, delete, growth or pregnancy-weight messages. stopAudioPlay pushes mItems to the adapter,
 * and refreshItemCommentLike's loadState keeps load-more requests from starting until the current
 * reply is handled.
 */
package com.dw.btime.timelinetag;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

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
import com.dw.btime.base_library.view.recyclerview.OnNormalLoadMoreListener;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.dto.activity.Activity;
import com.dw.btime.dto.activity.TagActivityListRes;
import com.dw.btime.dto.growth.GrowthDataRes;
import com.dw.btime.dto.pregnant.PregnantWeightRes;
import com.dw.btime.engine.ActivityMgr;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.fragment.ActiListFragment;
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
 * 时间轴标签历史活动列表界面
 */
public class TimelineTagActivityListFragment extends ActiListFragment {
    /**
     * Read from the "tagId" argument (0 when absent); sent with every tag list request and
     * returned by getTagId.
     */
    private long         tagId;
    /**
     * Read from the "tagName" argument and may be null; used as the title text, sent with every
     * request and returned by getTagName.
     */
    private String       tagName;
    /**
     * Paging cursor taken from each successful response and sent with the next request; it is
     * still null for the first request.
     */
    private String       cursor;
    /**
     * Load-more flag from the last successful response; a failed reply leaves the previous value
     * in place, and that value is then used for the footer decision.
     */
    private boolean      hasMore;
    /**
     * Load state written only by refreshItemCommentLike: 1 is the initial load with the progress
     * view, 3 is a load-more in flight, 0 is idle. onBTMore sends a request only at 0.
     */
    private int          loadState;
    /**
     * A single footer instance is reused; removeLoadMoreItem removes the last itemType 3 entry
     * before each append, so at most one stays in the list.
     */
    private BaseItem loadMoreItem = new BaseItem(3);

    /**
     * Id of the outstanding tag list request, 0 when none; replies carrying any other id are
     * dropped, so an older reply cannot overwrite the list.
     */
    private int         requestId = 0;
    private TitleBarV1  titleBar;

    @Override
    public String getPageName() {
        return "Timeline_Tag_list";
    }
    @Override
    public int getPageType() {
        // Page type passed into TimelineAdapter by initAdapter together with the page name.
        return 7;
    }

    /**
     * Packs the baby id, tag id and tag name under the keys that onCreate reads back; the keys
     * must match on both sides.
     */
    public static TimelineTagActivityListFragment newInstance(long bid, long tagId, String tagName){
        TimelineTagActivityListFragment fragment = new TimelineTagActivityListFragment();
        Bundle arg = new Bundle();
        arg.putString("tagName", tagName);
        arg.putLong("babyId", bid);
        arg.putLong("tagId", tagId);
        fragment.setArguments(arg);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing argument gives baby id 0, and onSyncLargeViewDataList compares incoming
            // data against that value.
            mCurBid = bundle.getLong("babyId", 0L);
            tagId = bundle.getLong("tagId", 0L);
            tagName = bundle.getString("tagName", null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.timeline_tag_list_fragment, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titleBar = (TitleBarV1) findViewById(R.id.title_bar);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                closePage();
            }
        });

        mProgress = findViewById(R.id.progress);
        mEmpty = findViewById(R.id.empty);
        BTViewUtils.setOnTouchListenerReturnTrue(mEmpty);
        mRecyclerListView = (RecyclerListView) findViewById(R.id.list);
        mRecyclerListView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerListView.setLoadMoreListener(new OnNormalLoadMoreListener() {

            @Override
            public void onBTMore() {
                // only request more when idle
                if (loadState == 0) {
                    ActivityMgr actMgr = BTEngine.singleton().getActivityMgr();
                    // Sends the stored cursor with refresh=false so the reply is appended; state 3
                    // then shows the get-more indicator and blocks further load-more calls until
                    // the reply sets the state back to 0.
                    requestId = actMgr.requestTagActivityList(cursor, mCurBid, tagId, tagName, false);
                    refreshItemCommentLike(3);
                }
            }
        });

        mRecyclerListView.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerHolder holder, int position) {
                // Guards against a position that no longer fits mItems, for example after a row
                // was removed.
                if (mItems == null || position < 0 || position >= mItems.size())
                    return;

                BaseItem item = mItems.get(position);
                // Only activity rows (itemType 1) open comments; the load-more footer (itemType 3)
                // and other rows are ignored.
                if (item == null || item.itemType != 1) {
                    return;
                }

                ActiListItem data = (ActiListItem) item;
                openComments(data, false);
                HashMap<String, String> trackInfo = new HashMap<>();
                // rowNum is the index in mItems, so any rows above the clicked one count toward
                // it.
                trackInfo.put("rowNum", String.valueOf(position));
                addLog("Click", data.logTrackInfoV2, trackInfo);
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Relies on titleBar having been found in onViewCreated, which runs before this callback.
        titleBar.setTitleText(tagName);

        // When the baby is not found or has no birthday, mBirthday falls back to the current date
        // further down.
        mCurrentBaby = BabyDataMgr.getInstance().getBaby(mCurBid);
        if (mCurrentBaby != null) {
            mBirthday = mCurrentBaby.getBirthday();
        }
        if (mAddCommentHelper != null) {
            mAddCommentHelper.setExtraViewH(getResources().getDimensionPixelSize(R.dimen.title_bar_height));
            mAddCommentHelper.setOnShareBtnClickListener(new AddCommentHelper.OnShareBtnClickListener() {
                @Override
                public void onShareBtnClick(long logid) {
                    if (mAddCommentHelper != null) {
                        ActiListItem data = getActItemById(logid);
                        mAddCommentHelper.updateCurrentItem(data);
                        mAddCommentHelper.showShareBar();
                    }
                }
            });
        }
        if (mBirthday == null) {
            mBirthday = new Date();
        }

        // Order matters: hide the empty view, set state 1 to show progress, then send the first
        // request with refresh=true so the reply replaces the list.
        initRoot();
        setEmptyState(false, false);
        init();
        refreshItemCommentLike(1);

        ActivityMgr actMgr = BTEngine.singleton().getActivityMgr();
        requestId = actMgr.requestTagActivityList(cursor, mCurBid, tagId, tagName, true);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK; cancelled or failed results leave the list untouched.
        if (resultCode != -1) {
            return;
        }

        if (requestCode == CommonUI.REQUEST_CODE_COMMENTACTIVITY) {
            // Re-reads the activity that was open in the comment screen from ActivityMgr and
            // rebuilds its row.
            long actId = data.getLongExtra("actId", 0L);
            updateActivity(actId);
        }else if (requestCode == 119) {
            updateListAfterChangeSecretTip(data);
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // mDataChanged is set when a row was deleted while the page was hidden, or when
        // openComments saw updateAfterMoreComment report a change; the list is pushed to the
        // adapter here.
        if (mDataChanged) {
            stopAudioPlay(false);
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/acti/tag/activity/list", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                int requestId = bundle.getInt("requestId", 0);
                // A 0 id or an id other than the stored one means the reply belongs to an older or
                // unrelated request, so it is ignored.
                if (requestId == 0 || requestId != TimelineTagActivityListFragment.this.requestId) {
                    return;
                }
                // Clearing the id and going back to state 0 hides the progress and get-more views
                // and allows the next load-more.
                TimelineTagActivityListFragment.this.requestId = 0;
                refreshItemCommentLike(0);
                boolean refresh = bundle.getBoolean("refresh", false);

                // On failure the list stays null: a refresh then replaces mItems with an empty
                // list, while a load-more only removes the footer.
                List<Activity> list = null;
                if (isMessageOK(msg)) {
                    TagActivityListRes res = (TagActivityListRes) msg.obj;
                    if (res != null) {
                        cursor = res.getCursor();
                        list = res.getList();
                        hasMore = V.tb(res.getLoadMore());
                    }
                }

                if (refresh) {
                    replaceActivities(list, hasMore);
                } else {
                    appendActivities(list, hasMore);
                }

                // After a failed refresh, replaceActivities has already shown the plain empty
                // state; this call shows it again with network=true when no rows exist.
                if (isMessageError(msg) && refresh) {
                    if (mItems == null || mItems.isEmpty()) {
                        setEmptyState(true, true);
                    }
                }
            }
        });

        // An edited activity is rebuilt in place from ActivityMgr's copy.
        registerMessageReceiver("/acti/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (isMessageOK(msg)) {
                    Bundle bundle = msg.getData();
                    long actId = bundle.getLong("actid", 0L);
                    updateActivity(actId);
                }
            }
        });
        // Removes the first activity row whose actId matches. If the page is hidden, the adapter
        // refresh is deferred to onResume through mDataChanged.
        registerMessageReceiver("/acti/del/single", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (isMessageOK(msg)) {
                    Bundle bundle = msg.getData();
                    long actId = bundle.getLong("actid", 0L);
                    if (mItems != null) {
                        for(int i = 0; i < mItems.size(); i ++) {
                            if (mItems.get(i).itemType != 1) {
                                continue;
                            }
                            ActiListItem actiItem = (ActiListItem) mItems.get(i);
                            if (actiItem.actId == actId) {
                                mItems.remove(i);
                                mergeBabyDays();
                                if (isFragmentVisible()) {
                                    stopAudioPlay(true);
                                } else {
                                    mDataChanged = true;
                                }
                                break;
                            }
                        }
                    }
                    // Runs after any successful delete, even when no row matched, so an empty list
                    // always shows the empty state.
                    if (mItems == null || mItems.isEmpty()) {
                        setEmptyState(true, false);
                    }
                } else {
                    if (isFragmentVisible()){
                        CommonUI.showError(getContext(), msg.arg1);
                    }
                }
            }
        });
        // Unlike the single delete, getActiItemView refreshes the adapter at once whether or not
        // the page is visible.
        registerMessageReceiver("/growth/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (isMessageOK(msg)) {
                    Bundle bundle = msg.getData();
                    long actId = bundle.getLong("actid", 0L);
                    getActiItemView(actId);
                } else {
                    if (isFragmentVisible()){
                        CommonUI.showError(getContext(), msg.arg1);
                    }
                }
            }
        });
        registerMessageReceiver("/growth/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (isMessageOK(msg)) {
                    GrowthDataRes res = (GrowthDataRes) msg.obj;
                    // Stays 0 when the response has no activity id; updateActivity then changes
                    // only a row whose actId equals 0.
                    long actId = 0;
                    if (res != null && res.getActivity() != null && res.getActivity().getActid() != null) {
                        actId = res.getActivity().getActid();
                    }
                    updateActivity(actId);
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
                if (isMessageOK(msg)) {
                    if (msg.obj != null) {
                        PregnantWeightRes res = (PregnantWeightRes) msg.obj;
                        // Only a weight status equal to 1 removes the row; any other status leaves
                        // the list as is.
                        if (res.getWeight() != null && res.getWeight().getStatus() != null &&
                                res.getWeight().getStatus() == 1) {
                            Bundle bundle = msg.getData();
                            long actId = bundle.getLong("actid", 0L);
                            getActiItemView(actId);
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
                if (isMessageOK(msg)) {
                    PregnantWeightRes res = (PregnantWeightRes) msg.obj;
                    long actId = 0;
                    if (res != null && res.getActivity() != null && res.getActivity().getActid() != null) {
                        actId = res.getActivity().getActid();
                    }
                    updateActivity(actId);
                } else {
                    if (isFragmentVisible()) {
                        CommonUI.showError(getContext(), msg.arg1);
                    }
                }
            }
        });
    }

    /**
     * Scans from the end and removes only the last itemType 3 entry, which is where the append
     * methods place the footer.
     */
    private void removeLoadMoreItem() {
        if (mItems != null) {
            for (int i = mItems.size() - 1; i >= 0; i--) {
                if (mItems.get(i).itemType == 3) {
                    mItems.remove(i);
                    break;
                }
            }
        }
    }


    /**
     * Drops the old footer, then adds one row per non-null activity unless its actId is already in
     * mItems or its item list has an entry of type 4. The check runs against the growing list, so
     * a repeated id inside the same page is skipped too. Example: 10 rows plus footer, and a page
     * of 5 with 2 known ids and hasMore true, gives 10+3 rows plus a new footer, 14 items.
     */
    private void appendActivities(List<Activity> list, boolean hasMore) {
        if (mItems == null) {
            mItems = new ArrayList<BaseItem>();
        } else {
            removeLoadMoreItem();
        }
        if (list != null && !list.isEmpty()) {
            int count = list.size();
            for (int i = 0; i < count; i++) {
                Activity act = list.get(i);
                if (act != null) {
                    // A null actid is treated as 0 for the duplicate check.
                    if (!getActiFileItems(act.getActid() == null ? 0 : act.getActid())
                            && Utils.getActiItem(act.getItemList(), 4) == null) {
                        ActiListItem item = new ActiListItem(getContext(), mCurrentBaby, act, 1);
                        mItems.add(item);
                    }
                }
            }
            // The footer is added back only when this page is non-empty, so an empty page ends
            // paging even if hasMore is true.
            if (!mItems.isEmpty() && hasMore) {
                mItems.add(loadMoreItem);
            }
        }
        // Called after every change to mItems in this class, before the adapter sees the list.
        mergeBabyDays();
        if (mItems == null || mItems.isEmpty()) {
            setEmptyState(true, false);
        } else {
            setEmptyState(false, false);
        }
        // The adapter is created on the first page; later pages only swap its items and notify.
        if (mAdapter == null) {
            initAdapter();
        } else {
            mAdapter.setItems(mItems);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shares mAudioPlayer with the adapter and attaches the adapter to the list view.
     */
    private void initAdapter() {
        mAdapter = new TimelineAdapter(this, mRecyclerListView, getPageNameWithId(), getPageType());
        mAdapter.setAudioPlayer(mAudioPlayer);
        mAdapter.setItems(mItems);
        mRecyclerListView.setAdapter(mAdapter);
    }

    /**
     * Builds a fresh list from the page and installs it as mItems in one step. The same filters
     * apply, and the footer is added only when rows exist and hasMore is true.
     */
    private void replaceActivities(List<Activity> list, boolean hasMore) {
        List<BaseItem> items = new ArrayList<BaseItem>();

        if (list != null && !list.isEmpty()) {
            int count = list.size();
            for (int i = 0; i < count; i++) {
                Activity act = list.get(i);
                if (act != null) {
                    if (!getActiFileItems(act.getActid() == null ? 0 : act.getActid())
                            && Utils.getActiItem(act.getItemList(), 4) == null) {
                        ActiListItem item = new ActiListItem(getContext(), mCurrentBaby, act, 1);
                        items.add(item);
                    }
                }
            }
            if (!items.isEmpty() && hasMore) {
                items.add(loadMoreItem);
            }
        }
        mItems = items;
        mergeBabyDays();
        if (mItems == null || mItems.isEmpty()) {
            setEmptyState(true, false);
        } else {
            setEmptyState(false, false);
        }
        if (mAdapter == null) {
            initAdapter();
        } else {
            mAdapter.setItems(mItems);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Linear scan returning true when any activity row has this actId; rows that are not itemType
     * 1 are skipped.
     */
    private boolean getActiFileItems(long id) {
        if (mItems != null) {
            for (BaseItem listItem : mItems) {
                if (listItem.itemType != 1) {
                    continue;
                }
                ActiListItem item = (ActiListItem) listItem;
                if (item.actId == id) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Removes the first activity row with this id and refreshes the adapter immediately; no match
     * leaves the list unchanged.
     */
    private void getActiItemView(long id) {
        if (mItems != null) {
            for(int i = 0; i < mItems.size(); i ++){
                if (mItems.get(i).itemType != 1) {
                    continue;
                }
                ActiListItem item = (ActiListItem) mItems.get(i);
                if(item.actId == id){
                    mItems.remove(i);
                    mergeBabyDays();
                    stopAudioPlay(true);
                    break;
                }
            }
        }
    }

    /**
     * Delegates sharing to the comment helper; does nothing when there is no helper.
     */
    public void onClickShare2Timeline(long logid) {
        if (mAddCommentHelper != null) {
            mAddCommentHelper.share2Timeline(logid);
        }
    }

    /**
     * Uses ActivityMgr's cached activity. If it is missing the row stays as it is; otherwise only
     * the first row with this id is replaced at the same position with a newly built ActiListItem.
     */
    private void updateActivity(long actId) {
        ActivityMgr actMgr = BTEngine.singleton().getActivityMgr();
        Activity act = actMgr.findActivity(mCurBid, actId);
        if (act == null) {
            return;
        }
        if (mItems != null) {
            for(int i = 0; i < mItems.size(); i ++){
                BaseItem item = mItems.get(i);
                if (item == null || item.itemType != 1) {
                    continue;
                }

                ActiListItem ali = (ActiListItem) item;

                if(ali.actId == actId){
                    ali = new ActiListItem(getContext(), mCurrentBaby, act, 1);
                    mItems.set(i, ali);
                    mergeBabyDays();
                    stopAudioPlay(true);
                    break;
                }
            }
        }
    }

    /**
     * Pushes mItems into the adapter and notifies it when forced or when a change is pending. The
     * flag clears only if an adapter exists, so a pending change survives until one is created.
     */
    private void stopAudioPlay(boolean force) {
        if (mDataChanged || force) {
            if (mAdapter != null) {
                mAdapter.setItems(mItems);
                mAdapter.notifyDataSetChanged();
                mDataChanged = false;
            }
        }
    }

    /**
     * Chooses an editor by actiType. Type 3 opens growth input with growthData as JSON, type 8
     * opens the pregnancy weight editor, and any other type opens AddBabyRecorder for an activity
     * found in ActivityMgr.
     */
    @Override
    public void editActivity(long actId) {
        ActiListItem data = getActItemById(actId);
        if (data != null) {
            if (data.actiType == 3) {
                Intent intent = new Intent(getContext(), GrowthInputActivity.class);
                intent.putExtra("bid", mCurBid);
                intent.putExtra("add_growth", false);
                intent.putExtra("growth_data", GsonUtil.createGson().toJson(data.growthData));
                startActivityForResult(intent, CommonUI.REQUEST_CODE_UPDATE_GROWTH);
            } else if (data.actiType == 8) {
                Intent intent = PgntWeightAddRecordActivity.buildEditPgntWeightIntent(getContext(), mCurBid, data.pregnantWeight);
                startActivityForResult(intent, CommonUI.REQUEST_CODE_TO_EDIT_PGNT_WEIGHT);
            } else {
                ActivityMgr actMgr = BTEngine.singleton().getActivityMgr();
                Activity act = actMgr.findActivity(mCurBid, actId);
                if (act == null) {
                    return;
                }

                // A local activity must first be accepted by requestEditLocalActivity; a non-zero
                // return is an error code that is shown, and the editor is not opened.
                if (ActivityMgr.isLocal(act)) {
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
                // Year and month are passed as 0 for this edit entry.
                intent.putExtra("year", 0);
                intent.putExtra("month", 0);
                startActivityForResult(intent, 21);
            }
        }
    }

    @Override
    public void notifyDataChanged() {
        stopAudioPlay(true);
    }

    @Override
    public String getTagName() {
        return tagName;
    }

    @Override
    public void toActivityDetail(long logId, boolean scrollToBottom) {
        ActiListItem data = getActItemById(logId);
        openComments(data, scrollToBottom);
    }

    /**
     * Does nothing for a null item. When updateAfterMoreComment returns true, the list refresh is
     * left pending for onResume. The first file's cached path and url are passed to the comment
     * screen.
     */
    private void openComments(ActiListItem data, boolean scrollToBottom) {
        if (data != null) {
            if (updateAfterMoreComment(data)) {
                mDataChanged = true;
            }

            Intent intent = new Intent(getContext(), CommentActivity.class);
            intent.putExtra("bid", mCurBid);
            intent.putExtra("actId", data.actId);
            if (scrollToBottom) {
                intent.putExtra("need_scroll_to_bottom", true);
            }
            if (data.fileItemList != null && !data.fileItemList.isEmpty()) {
                FileItem fileItem = data.fileItemList.get(0);
                if (fileItem != null) {
                    intent.putExtra("file_name", fileItem.cachedFile);
                    intent.putExtra("url", fileItem.url);
                }
            }

            startActivityForResult(intent, CommonUI.REQUEST_CODE_COMMENTACTIVITY);
        }
    }

    /**
     * Passes null as the third argument of setEmptyVisible.
     */
    private void setEmptyState(boolean visible, boolean network) {
        setEmptyVisible(visible, network, null);
    }

    /**
     * Stores the state that onBTMore reads and updates views accordingly. 1 shows progress without
     * touching get-more, 3 shows get-more without touching progress, 2 hides progress only, and
     * any other value (0 here) hides both.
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

    private void closePage() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the page and consumes the event; other keys are left to the caller.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closePage();
            return true;
        } else {
            return false;
        }
    }

    public long getTagId() {
        return tagId;
    }

    /**
     * Exposes the paging cursor and, below, the load-more flag, both as of the last successful
     * reply that was handled.
     */
    public String getCursor(){
        return cursor;
    }

    public boolean isHasMore(){
        return hasMore;
    }

    /**
     * Reads the same response type as the tag list receiver and always updates cursor and hasMore.
     * The page is appended only when the first activity's baby id equals mCurBid. An empty or null
     * list yields bid 0, which is appended only when mCurBid is also 0.
     */
    @Override
    public void onSyncLargeViewDataList(Message msg) {
        super.onSyncLargeViewDataList(msg);
        List<Activity> list = null;
        if (isMessageOK(msg)) {
            TagActivityListRes res = (TagActivityListRes) msg.obj;
            if (res != null) {
                cursor = res.getCursor();
                list = res.getList();
                hasMore = V.toBool(res.getLoadMore());
            }
        }
        long bid = 0;
        if (ArrayUtils.isNotEmpty(list)) {
            Activity act = list.get(0);
            if (act!=null){
                bid = V.tl(act.getBID());
            }
        }
        if (bid == mCurBid) {
            appendActivities(list, hasMore);
        }
    }

    /**
     * Always allows switching the time format on this page.
     */
    @Override
    public boolean canSwitchTimeFormat() {
        return true;
    }
}
