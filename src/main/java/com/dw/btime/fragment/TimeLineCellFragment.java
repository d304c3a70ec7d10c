/*
 * Shows one month of a class's activities as a scrolling list. It reads cached activities from
 * LitClassMgr first and asks the manager for a refresh or a further page only when needed.
 * Responses arrive through message receivers, are matched against pendingRequestId, and either
 * rebuild or extend mItems before being pushed to a TimelineAdapter. Other receivers apply new,
 * deleted, updated and upload-status changes to single items in place; while the fragment is
 * hidden they set mDataChanged, and onResume redraws. Ids of activities that were commented on or
 * whose time changed are collected and returned as the host activity's result when the page is
 * closed from the title bar or the back key.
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

import com.dw.btime.AddCommentHelper;
import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.view.RefreshableView;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.recyclerview.OnItemClickListener;
import com.dw.btime.base_library.view.recyclerview.OnNormalLoadMoreListener;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.config.life.BaseFragment;
import com.dw.btime.dto.litclass.Activity;
import com.dw.btime.dto.litclass.ActivityListRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.LitClassMgr;
import com.dw.btime.fragment.timeline.TimelineAdapter;
import com.dw.btime.litclass.AddClassNoticeActivity;
import com.dw.btime.litclass.AddClassRecorder;
import com.dw.btime.litclass.LitClassCommentActivity;
import com.dw.btime.litclass.LitClassNoticeDetailActivity;
import com.dw.btime.litclass.LitClassUtils;
import com.dw.btime.litclass.LitClassWorkDetailActivity;
import com.dw.btime.litclass.view.LitActivityItem;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.DateUtils;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.V;

import java.util.ArrayList;
import java.util.List;

public class TimeLineCellFragment extends ActiListFragment implements RefreshableView.RefreshListener{
    /**
     * Passes an empty argument bundle; every input this page uses is read from the host activity's
     * intent in onActivityCreated.
     */
    public static TimeLineCellFragment newInstance() {
        Bundle args = new Bundle();
        TimeLineCellFragment fragment = new TimeLineCellFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 0 is idle, 2 is refreshing and 3 is loading more, as set through setLoadState;
     * refreshActivityList and loadMore send a request only while this is 0.
     */
    private int loadState;
    /**
     * Id returned by the manager for the latest refresh or page request; list responses carrying
     * any other id are ignored, so a stale response cannot overwrite newer data.
     */
    private int pendingRequestId = 0;
    /**
     * Set once any activity is commented on, skips its comment or moves in time; finishWithResult
     * sets a result only when this is true.
     */
    private boolean resultChanged = false;
    /**
     * Changed activity ids held as strings without duplicates; stays null until the first change
     * is recorded.
     */
    private ArrayList<String> changedActIds = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.timeline_cell, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mProgress = findViewById(R.id.progress);
        mEmpty = findViewById(R.id.empty);
        // Pulling this bar calls onDoRefresh; setLoadState later toggles its visibility and
        // whether pulling is enabled.
        mUpdateBar = (RefreshableView) findViewById(R.id.update_bar);
        mUpdateBar.setRefreshListener(this);
        mTitleBar = (TitleBarV1) findViewById(R.id.title_bar);
        mTitleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                // The back arrow closes through finishWithResult so that changed ids reach the
                // caller.
                finishWithResult();
            }
        });
        mTitleBar.setOnDoubleClickTitleListener(new TitleBarV1.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View dialog) {
                BTViewUtils.moveRecyclerListViewToTop(mRecyclerListView);
            }
        });
        mRecyclerListView = (RecyclerListView) findViewById(R.id.list);
        mRecyclerListView.setLoadMoreListener(new OnNormalLoadMoreListener() {
            @Override
            public void onBTMore() {
                loadMore();
            }
        });
        mRecyclerListView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerListView.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerHolder item, int position) {
                // Positions outside the current list are dropped, since mItems can be replaced by
                // a rebuild between layout and click.
                if (mItems == null || position < 0 || position >= mItems.size()) return;
                BaseItem baseItem = mItems.get(position);
                if (baseItem == null) return;
                // item type 5: class activity, 3: "load more" footer
                if (baseItem.itemType == 5) {
                    // false opens the detail page without scrolling to the comments.
                    openActivityDetail((LitActivityItem) baseItem, false);
                } else if (baseItem.itemType == 3) {
                    loadMore();
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without a host activity the intent stays null and the id, year and month fields keep
        // whatever values they already had.
        Intent intent = null;
        if (getActivity() != null) {
            intent = getActivity().getIntent();
        }
        LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
        if (intent != null) {
            mFromLitClass = intent.getBooleanExtra("from_lit_class", false);
            mCurCid = intent.getLongExtra("lit_class_id", 0);
            mYear = intent.getIntExtra("year", 0);
            mMonth = intent.getIntExtra("month", 0);
        }
        // Everything below depends on the class, so the page closes at once when the manager has
        // no class for this id.
        mLitClass = litClassMgr.getLitClass(mCurCid);
        if (mLitClass == null) {
            finish();
            return;
        }
        mBirthday = mLitClass.getCreateTime();
        // Only the year is validated; a month of 0 is still used for the title and the requests.
        if (mYear <= 0) {
            CommonUI.showTipInfo(getContext(), R.string.err_invalid_param);
            finish();
            return;
        }

        String title = getResources().getString(R.string.str_timelinecell_title, mYear, mMonth);
        mTitleBar.setTitleText(title);

        // The helper gets the same year and month, so the share and comment actions it starts
        // refer to this month.
        if (mAddCommentHelper != null) {
            mAddCommentHelper.setFromLitClass(mFromLitClass);
            mAddCommentHelper.setYear(mYear);
            mAddCommentHelper.setMonth(mMonth);
            mAddCommentHelper.setOnShareBtnClickListener(new AddCommentHelper.OnShareBtnClickListener() {
                @Override
                public void onShareBtnClick(long actId) {
                    if (mAddCommentHelper != null) {
                        // The tapped activity is resolved by id; the item passed to the helper can
                        // be null if the id is no longer listed.
                        LitActivityItem item = getLitActivityItem(actId);
                        mAddCommentHelper.updateCurrentItem(item);
                        mAddCommentHelper.showShareBar();
                    }
                }
            });
        }
        initRoot();
        setEmptyVisible(false, false, null);

        // Cached activities are shown first, with no network wait.
        List<Activity> acts = litClassMgr.getActivityList(mCurCid, mYear, mMonth, 7);
        if (acts != null && !acts.isEmpty()) {
            // With cached data the list is drawn immediately, and a background refresh is sent
            // only when the manager reports the month as stale.
            setState(0, false, false, true);
            rebuildList();
            if (litClassMgr.needRefreshActivity(mCurCid, mYear, mMonth)) {
                refreshActivityList(false);
            }
        } else {
            // With an empty cache the page shows its full loading state and requests the month.
            // loadState is not set here, so a pull or load-more can still send a request and
            // replace pendingRequestId.
            setState(1, false, false, true);
            pendingRequestId = litClassMgr.refreshActivityList(mCurCid, "class", mYear, mMonth, true, 7);
        }

        init();
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/litclass/acti/list/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                int requestId = bundle.getInt("requestId", 0);
                // A response with no request id in its bundle is not tied to any request from this
                // page and is skipped.
                if (requestId == 0) {
                    return;
                }
                if (requestId == pendingRequestId) {
                    // Load state returns to idle before the result is checked, so the progress and
                    // refresh bar are reset after errors too.
                    setLoadState(0, false);
                    if (BaseFragment.isMessageOK(msg)) {
                        // A refresh response re-reads the whole month from the cache. A page
                        // response appends only the activities it carries.
                        boolean refresh = bundle.getBoolean("refresh", false);
                        if (refresh) {
                            rebuildList();
                        } else {
                            ActivityListRes res = (ActivityListRes) msg.obj;
                            List<Activity> list = res.getActivities();
                            // The response itself has no has-more flag, so it is inferred from
                            // page size: exactly 20 or more activities keep the footer, while 12
                            // or a null list drop it.
                            appendActivities(list, list == null || list.size() < 20 ? false : true);
                        }
                        mDataChanged = false;
                    } else {
                        // On error the list already shown is kept; the empty view appears only
                        // when nothing is displayed.
                        if (mItems == null || mItems.isEmpty()) {
                            setEmptyVisible(true, true, null);
                        }
                    }
                }
            }
        });
        // A saved activity replaces the local item that had the old id (lactid) with the stored
        // one (actid).
        registerMessageReceiver("/litclass/acti/new", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (isMessageOK(msg)) {
                    Bundle bundle = msg.getData();
                    long lastId = bundle.getLong("lactid", 0);
                    long actId = bundle.getLong("actid", 0);
                    replaceLocalActivityItem(lastId, actId);
                }
            }
        });
        // Removes the first activity item with this id and regroups the remaining items by day.
        registerMessageReceiver("/litclass/acti/single/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (isMessageOK(msg)) {
                    Bundle bundle = msg.getData();
                    long actId = bundle.getLong("actid", 0);
                    if (mItems != null) {
                        for (int i = 0; i < mItems.size(); i++) {
                            if (mItems.get(i).itemType == 5) {
                                if (((LitActivityItem) mItems.get(i)).actId == actId) {
                                    mItems.remove(i);
                                    mergeLitDays();
                                    // While hidden the redraw waits for onResume through
                                    // mDataChanged; while visible, stopAudioPlay(true) pushes the
                                    // list to the adapter now.
                                    if (!isFragmentVisible()) {
                                        mDataChanged = true;
                                    } else {
                                        stopAudioPlay(true);
                                    }
                                    break;
                                }
                            }
                        }
                    }
                } else {
                    if (isFragmentVisible()) {
                        CommonUI.showError(getContext(), msg.arg1);
                    }
                }
            }
        });
        // An update rebuilds that one item from the manager's copy; failures are shown only when
        // isMessageError holds and the page is visible.
        registerMessageReceiver("/litclass/acti/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (isMessageOK(msg)) {
                    Bundle bundle = msg.getData();
                    long actId = bundle.getLong("actid", 0);
                    updateActivity(actId);
                } else if (isMessageError(msg)) {
                    if (isFragmentVisible()) {
                        CommonUI.showError(getContext(), msg.arg1);
                    }
                }
            }
        });
        // The status is written into the matching item whatever the message's result code, because
        // this receiver does not check it.
        registerMessageReceiver("MSG.LITCLASS.ACTIVITY.UPLOAD", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                long actId = bundle.getLong("actid", 0);
                int status = bundle.getInt("status", 0);
                if (mItems != null) {
                    for (int i = 0; i < mItems.size(); i++) {
                        if (mItems.get(i).itemType == 5) {
                            LitActivityItem item = (LitActivityItem) mItems.get(i);
                            if (item.actId == actId) {
                                item.actState = status;
                                if (!isFragmentVisible()) {
                                    mDataChanged = true;
                                } else {
                                    stopAudioPlay(true);
                                }
                                break;
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Set on back key-down so that onKeyUp acts only on a back press that began while this
     * fragment received keys.
     */
    private boolean backKeyPressed = false;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backKeyPressed = true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && backKeyPressed){
            backKeyPressed = false;
            finishWithResult();
            return true;
        }
        // Key-ups other than a matching back are reported as unhandled without calling the
        // superclass.
        return false;
    }

    // Returns the ids of changed activities to the caller, then closes the page
    private void finishWithResult() {
        // -1 is Activity.RESULT_OK; when nothing changed the page closes without setting a result.
        if (resultChanged) {
            Intent intent = new Intent();
            intent.putStringArrayListExtra("actIds", changedActIds);
            if (getActivity() != null) {
                getActivity().setResult(-1, intent);
            }
        }
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled.
        if (resultCode != -1) {
            return;
        }

        // The detail screens opened from this page all return through this request code. A
        // returned id is recorded as changed; if the extra is missing it is recorded as "0". The
        // list is rebuilt from the cache even when data is null.
        if (requestCode == CommonUI.REQUEST_CODE_COMMENTACTIVITY){
            if (data != null) {
                long actId = data.getLongExtra("actId", 0);
                resultChanged = true;
                if (changedActIds == null) {
                    changedActIds = new ArrayList<>();
                }
                if (!changedActIds.contains(String.valueOf(actId))) {
                    changedActIds.add(String.valueOf(actId));
                }
            }
            rebuildList();
        }
    }

    @Override
    protected void updateListAfterSkipComment(long actId) {
        resultChanged = true;
        if (changedActIds == null) {
            changedActIds = new ArrayList<>();
        }
        if (!changedActIds.contains(String.valueOf(actId))) {
            changedActIds.add(String.valueOf(actId));
        }
        rebuildList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the adapter makes later stopAudioPlay calls skip the redraw, because they check
        // it for null.
        mAdapter = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applies item changes that receivers made while the page was hidden.
        if (mDataChanged) {
            stopAudioPlay(true);
        }
    }

    /**
     * Pushes mItems to the adapter and redraws when changes are pending or notify is true. With no
     * adapter, mDataChanged stays set for a later try.
     */
    private void stopAudioPlay(boolean notify) {
        if ((mDataChanged || notify) && mAdapter != null) {
            mAdapter.setItems(mItems);
            mAdapter.notifyDataSetChanged();
            mDataChanged = false;
        }
    }

    // Replaces the local (not yet uploaded) item with the one stored after upload, keeping cached files
    private void replaceLocalActivityItem(long localId, long actId) {
        // The stored activity is looked up by its new id; if the manager does not have it yet, the
        // local item is left as it is.
        LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
        Activity activity = litClassMgr.findActivity(mCurCid, actId);
        if (activity == null) {
            return;
        }
        if (mItems != null) {
            boolean found = false;
            BaseItem item;
            for (int i = 0; i < mItems.size(); i++) {
                item = mItems.get(i);
                if (item.itemType != 5) {
                    continue;
                }
                LitActivityItem originalItem = (LitActivityItem)item;
                // Only an item still in a local (not uploaded) state with the old id is replaced,
                // so a stored item that happens to share the number is untouched.
                if (LitClassUtils.isLocal(originalItem.actState) && originalItem.actId == localId) {
                    found = true;
                    LitActivityItem updateItem = new LitActivityItem(5, activity, getContext());
                    // Files are paired by index up to the shorter list; for example 3 old and 2
                    // new files copy 2 cached paths. Load state and tag are reset so each new file
                    // item loads again from its cached copy.
                    if (originalItem.fileItemList.size() > 0) {
                        for (int j = 0; j < originalItem.fileItemList.size() && j < updateItem.fileItemList.size(); j++) {
                            FileItem newFileItem = updateItem.fileItemList.get(j);
                            FileItem oldFileItem = originalItem.fileItemList.get(j);
                            newFileItem.cachedFile = oldFileItem.cachedFile;
                            newFileItem.loadState = 0;
                            newFileItem.loadTag = null;
                        }
                    }
                    // mergeLitDays recomputes the day grouping after any change to the list.
                    mItems.set(i, updateItem);
                    mergeLitDays();
                    break;
                }
            }
            // No redraw is needed when the local item is not listed.
            if (!found) {
                return;
            }
            stopAudioPlay(true);
        }
    }

    @Override
    public boolean isLitZone() {
        return mFromLitClass;
    }

    // Refreshes an updated activity; drops it when its time moved to another month
    private void updateActivity(long actId) {
        LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
        Activity activity = litClassMgr.findActivity(mCurCid, actId);
        if (activity == null) {
            return;
        }
        if (mItems != null) {
            boolean found = false;
            BaseItem item;
            for (int i = 0; i < mItems.size(); i++) {
                item = mItems.get(i);
                if (item.itemType != 5) {
                    continue;
                }
                LitActivityItem originalItem = (LitActivityItem) item;
                if (originalItem.actId == actId) {
                    found = true;
                    LitActivityItem updateItem = new LitActivityItem(5, activity, getContext());
                    // getActiTime is unboxed for the comparison. A changed time marks the activity
                    // as changed for the caller.
                    if (activity.getActiTime() != null && activity.getActiTime() != originalItem.actTime) {
                        resultChanged = true;
                        if (changedActIds == null) {
                            changedActIds = new ArrayList<>();
                        }
                        if (!changedActIds.contains(String.valueOf(actId))) {
                            changedActIds.add(String.valueOf(actId));
                        }
                        long localTime = originalItem.actTime;
                        long serverTime = activity.getActiTime();
                        // The item stays only if the new time is still in the same year and month.
                        // For example, moving from March 5 to April 2 removes it, because it
                        // belongs on April's page.
                        if (DateUtils.isSameYearAndMonth(localTime, serverTime)) {
                            mItems.set(i, updateItem);
                        } else {
                            mItems.remove(i);
                        }
                    } else {
                        mItems.set(i, updateItem);
                    }
                    mergeLitDays();
                    break;
                }
            }
            if (!found) {
                return;
            }
            stopAudioPlay(true);
        }
    }

    /**
     * refresh is true for a user pull, whose bar is already animating; setLoadState then skips
     * startRefresh.
     */
    private void refreshActivityList(boolean refresh) {
        if (loadState == 0) {
            LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
            pendingRequestId = litClassMgr.refreshActivityList(mCurCid, "class", mYear, mMonth,
                    true, 7);
            setLoadState(2, refresh);
        }
    }

    // Requests the next page of activities
    private void loadMore() {
        if (loadState == 0) {
            LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
            // Asks the manager for the next page of this month; the response is appended by the
            // list receiver.
            pendingRequestId = litClassMgr.requestMoreActivity(mCurCid, "class", mYear, mMonth);
            setLoadState(3, false);
        }
    }

    // States: 1 loading, 2 refreshing, 3 loading more, otherwise idle
    private void setLoadState(int loadState, boolean isPull) {
        this.loadState = loadState;
        if (loadState == 1) {
            mProgress.setVisibility(View.VISIBLE);
            mUpdateBar.setVisibility(View.GONE);
        } else if (loadState == 3) {
            mUpdateBar.setRefreshEnabled(false);
        } else if (loadState == 2) {
            if (!isPull) {
                mUpdateBar.startRefresh();
            }
        } else {
            mUpdateBar.setVisibility(View.VISIBLE);
            mProgress.setVisibility(View.GONE);
            mUpdateBar.setRefreshEnabled(true);
            mUpdateBar.finishRefresh();
        }
    }

    /**
     * Appends one page. A trailing footer (itemType 3) is removed first and mMoreItem is added
     * back after the new items, so the footer only ever ends the list. Unsupported activities are
     * skipped.
     */
    private void appendActivities(List<Activity> acts, boolean hasMore) {
        BaseItem item;
        LitActivityItem actItem;
        if (mItems == null) {
            mItems = new ArrayList<BaseItem>();
        } else if (mItems.size() > 0) {
            item = mItems.get(mItems.size() - 1);
            if (item.itemType == 3) {
                mItems.remove(mItems.size() - 1);
            }
        }
        if (acts != null) {
            Activity activity;
            for (int i = 0; i < acts.size(); i++) {
                activity = acts.get(i);
                if (activity == null) continue;
                if (LitActivityItem.isSupportLitAct(activity)) {
                    actItem = new LitActivityItem(5, activity, getContext());
                    mItems.add(actItem);
                }
            }
        }
        if (hasMore) {
            mItems.add(mMoreItem);
        }
        mergeLitDays();

        // The adapter is created on the first page; later pages reuse it and only swap its items.
        if (mAdapter == null) {
            initAdapter();
        } else {
            mAdapter.setItems(mItems);
            mAdapter.notifyDataSetChanged();
        }
        // The offline prompt appears only when the page is visible and no network is available.
        if (isFragmentVisible() && !BTNetWorkUtils.networkIsAvailable(getContext())) {
            TimelineDlgHelper.getInstance().showOffLinePrompt(getActivity());
        }
    }

    // Rebuilds the list from the cached activities, reusing existing items where possible
    private void rebuildList() {
        // Has-more comes from the manager's own record here, not from a page size.
        LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
        List<Activity> acts = litClassMgr.getActivityList(mCurCid, mYear, mMonth, 7);
        boolean hasMore = litClassMgr.hasMoreActivityOnCloud(mCurCid, mYear, mMonth);

        List<BaseItem> items = new ArrayList<>();
        LitActivityItem actItem;

        if (acts != null) {
            Activity activity;
            for (int i = 0; i < acts.size(); i++) {
                activity = acts.get(i);
                if (activity == null) continue;
                if (LitActivityItem.isSupportLitAct(activity)) {
                    actItem = null;
                    if (mItems != null) {
                        // A null activity id becomes 0 through V.tl before matching.
                        long id = V.tl(activity.getActid(), 0L);
                        for (int j = 0; j < mItems.size(); j++) {
                            if (mItems.get(j).itemType == 5) {
                                if (((LitActivityItem) mItems.get(j)).actId == id) {
                                    actItem = (LitActivityItem) mItems.get(j);
                                    actItem.update(activity, getContext());
                                    // A reused item is updated in place to keep its per-item
                                    // state. Removing it from the old list means each old item
                                    // matches at most one activity, and later searches run over
                                    // fewer items.
                                    mItems.remove(j);
                                    break;
                                }
                            }
                        }
                    }
                    if (actItem == null) {
                        actItem = new LitActivityItem(5, activity, getContext());
                    }
                    items.add(actItem);
                }
            }
        }

        if (hasMore) {
            items.add(mMoreItem);
        }

        mItems = items;
        mergeLitDays();
        // A rebuild always installs a new adapter instead of notifying the old one.
        initAdapter();

        if (ArrayUtils.isEmpty(mItems)) {
            // The second flag is true only when no network is available.
            setEmptyVisible(true, !BTNetWorkUtils.networkIsAvailable(getContext()), null);
        } else {
            setEmptyVisible(false, false, null);
        }

        if (isFragmentVisible() && !BTNetWorkUtils.networkIsAvailable(getContext())) {
            TimelineDlgHelper.getInstance().showOffLinePrompt(getActivity());
        }
    }

    private void initAdapter() {
        // The page name and type feed the adapter, and the shared audio player is attached before
        // the items are set.
        mAdapter = new TimelineAdapter(this, mRecyclerListView, getPageNameWithId(), getPageType());
        mAdapter.setAudioPlayer(mAudioPlayer);
        mAdapter.setItems(mItems);
        mRecyclerListView.setAdapter(mAdapter);
    }

    private void openActivityDetail(LitActivityItem actItem, boolean jumpToComment) {
        Intent intent;
        if (actItem == null) return;
        // When updateAfterMoreComment reports a change, a redraw is deferred to onResume.
        if (updateAfterMoreComment(actItem)) {
            mDataChanged = true;
        }
        // Notice and homework items open their own detail pages. Other items open the comment
        // page, which gets the first file's cached path and URL when there is one.
        if (actItem.noticeData != null) {
            intent = new Intent(getContext(), LitClassNoticeDetailActivity.class);
        } else if (actItem.homeWorkData != null) {
            intent = new Intent(getContext(), LitClassWorkDetailActivity.class);
        } else {
            intent = new Intent(getContext(), LitClassCommentActivity.class);
            intent.putExtra("from_lit_class", true);
            if (jumpToComment) intent.putExtra("need_scroll_to_bottom", true);
            if (actItem.fileItemList != null && !actItem.fileItemList.isEmpty()) {
                FileItem fileItem = actItem.fileItemList.get(0);
                if (fileItem != null) {
                    intent.putExtra("file_name", fileItem.cachedFile);
                    intent.putExtra("url", fileItem.url);
                }
            }
        }
        intent.putExtra("lit_class_id", mCurCid);
        intent.putExtra("actId", actItem.actId);
        intent.putExtra("year", mYear);
        intent.putExtra("month", mMonth);
        startActivityForResult(intent, CommonUI.REQUEST_CODE_COMMENTACTIVITY);
    }

    @Override
    public void toActivityDetail(long actId, boolean jumpToComment) {
        // Looks up the item with getLitActItemById, while editActivity and the share listener use
        // getLitActivityItem.
        LitActivityItem actItem = getLitActItemById(actId);
        openActivityDetail(actItem, jumpToComment);
    }

    @Override
    public void editActivity(long actId) {
        LitActivityItem actItem = getLitActivityItem(actId);
        if (actItem == null) return;
        LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
        Activity activity = litClassMgr.findActivity(mCurCid, actId);
        if (activity != null) {
            // A local activity must first be registered for editing with the manager; a non-zero
            // code is shown as an error and the editor is not opened.
            if (LitClassUtils.isLocal(activity)) {
                int ret = litClassMgr.requestEditLocalActivity(mCurCid, actId);
                if (ret != 0) {
                    CommonUI.showError(getContext(), ret);
                    return;
                }
            }
            Intent intent;
            // Praise items open the notice editor with add type 2, and all others open the
            // recorder. This class's own onActivityResult acts only on the comment request code,
            // not on 21.
            if (actItem.praiseData != null) {
                intent = new Intent(getContext(), AddClassNoticeActivity.class);
                intent.putExtra("from_lit_class_add_type", 2);
            } else {
                intent = new Intent(getContext(), AddClassRecorder.class);
            }
            intent.putExtra("actId", actId);
            intent.putExtra("lit_class_id", mCurCid);
            intent.putExtra("from_edit", true);
            intent.putExtra("frommsg", false);
            intent.putExtra("year", mYear);
            intent.putExtra("month", mMonth);
            startActivityForResult(intent, 21);
        }
    }

    @Override
    protected void notifyDataChanged() {
        stopAudioPlay(true);
    }

    @Override
    public void onDoRefresh(RefreshableView view) {
        // Passes true because the user's pull has already started the bar animation.
        refreshActivityList(true);
    }

    @Override
    protected boolean canSwitchTimeFormat() {
        return true;
    }

    /**
     * Sharing is delegated to the comment helper and does nothing when there is none.
     */
    public void onClickShare2Timeline(long actId) {
        if (mAddCommentHelper != null) {
            mAddCommentHelper.share2Timeline(actId);
        }
    }

    @Override
    public String getPageName() {
        // initAdapter combines this name with an id, through getPageNameWithId, for the adapter.
        return "Page_Timeline_Cell";
    }

    @Override
    public int getPageType() {
        return 1;
    }
}
