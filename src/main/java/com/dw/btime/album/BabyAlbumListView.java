/*
 * Shows one baby's album as a grouped list of activities for a chosen year, month, type and scope.
 * setActivity must run first: it registers the message receivers, and onStart returns early while
 * mActivity is null. onStart calls loadActivities, which shows locally cached activities at once.
 * If there are none, or the cache is stale, it asks ActivityMgr for cloud data, and the
 * "/acti/get" reply comes back through applyActivities. Every apply merges into the shared
 * activityList, regroups it through BabyAlbumHelper into mItems, and rebuilds the adapter. mState
 * gates requests so that only one is in flight at a time.
 */
package com.dw.btime.album;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.AttributeSet;

import com.dw.baby.dto.BabyData;
import com.dw.baby.mgr.BabyDataMgr;
import com.dw.btime.MyApplication;
import com.dw.btime.R;
import com.dw.btime.album.help.AlbumUtil;
import com.dw.btime.album.help.BabyAlbumHelper;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.helper.BTExecutorService;
import com.dw.btime.base_library.view.RefreshableView;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.dto.activity.Activity;
import com.dw.btime.dto.activity.ActivityListRes;
import com.dw.btime.engine.ActivityMgr;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.util.DateUtils;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.V;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class BabyAlbumListView extends BaseAlbumListView {
    /**
     * Created lazily by initHelper, which is called again before each grouping so it picks up the
     * current view settings.
     */
    private BabyAlbumHelper albumHelper;
    /**
     * Accumulated activities in display order. Paging down appends, paging up inserts at index 0,
     * and a refresh clears it. getRequestTime reads its first and last elements.
     */
    private List<Activity> activityList;

    /**
     * True while activities older than the selected month may still be split off and held back
     * behind a "previous month" item.
     */
    private boolean prevMonthPending;

    private long babyId;
    /**
     * Activities from before the selected month, removed from the shown list until
     * addPrevMonthList appends them.
     */
    private List<Activity> prevMonthActivities;

    public BabyAlbumListView(Context context, long babyId) {
        super(context);
        this.babyId = babyId;
    }

    public BabyAlbumListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void updateTitleByScroll() {
        // The title only follows the scroll position in month-anchored mode. In the other modes it
        // is left alone.
        if (!finishUpMore())
            return;

        int fvp = layoutManager.findFirstVisibleItemPosition();
        int year = 0, month = 0;
        if (fvp >= 0 && fvp < mAdapter.getItemCount()) {
            BaseItem item = mAdapter.getItem(fvp);
            if (item instanceof AlbumPhotoLineItem ) {
                AlbumPhotoLineItem pitem = (AlbumPhotoLineItem)item;
                long time = pitem.getStartTime();
                if (time > 0) {
                    Calendar c = Calendar.getInstance();
                    c.setTimeInMillis(time);
                    year = c.get(Calendar.YEAR);
                    // Calendar.MONTH is zero-based, so a value of 0 gives month 1.
                    month = c.get(Calendar.MONTH) + 1;
                }
            }
        }
        // year stays 0 when the first visible item is not a photo line or has no start time, so no
        // update is sent.
        if (iAlbumListTitleUpdateListener != null && year > 0)
            iAlbumListTitleUpdateListener.updateTitle(year, month, mType, "babyLiked".equals(mScope)) ;
    }

    @Override
    public void setActivity(AlbumActivity activity) {
        super.setActivity(activity);
        mActivity.registerMessageReceiver("album_largeview_get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                try {
                    // arg1 == 1 means the activities extend the list downward. Any other value
                    // prepends them.
                    List<Activity> list = (List<Activity>) msg.obj;
                    boolean down = msg.arg1 == 1;
                    applyCloudActivities(list, down);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        mActivity.registerMessageReceiver("/acti/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (mStop) {
                    return;
                }
                Bundle bundle = msg.getData();
                int requestId = bundle.getInt("requestId", 0);
                // A reply with no id, or with an id from an older request, is dropped, so stale
                // responses cannot overwrite newer data.
                if (requestId == 0 || requestId != mRequestId) {
                    return;
                }
                // Resets the request state before handling the result, so the next onMore,
                // onMoreUp or onRefresh is allowed to run.
                setState(0,false);
                mRequestId = 0;
                if (BaseActivity.isMessageOK(msg)) {
                    if (mOnAlbumUpdateListener != null) {
                        mOnAlbumUpdateListener.onAlbumUpdate();
                    }
                    int direction = bundle.getInt("direct", 1);
                    boolean initRefresh = bundle.getBoolean("refresh", false);
                    ActivityListRes res = (ActivityListRes) msg.obj;
                    List<Activity> list = null;
                    boolean hasMore = false;
                    if (res != null) {
                        list = res.getList();
                    }
                    // A page of 20 or more is taken to mean there may be more to fetch. A shorter
                    // page ends paging in that direction.
                    if (list != null && list.size() >= 20) {
                        hasMore = true;
                    }
                    applyActivities(list, hasMore, initRefresh, direction == 1);

                } else if (BaseActivity.isMessageError(msg)) {
                    // Errors only change the screen when nothing is displayed yet. The second
                    // showEmptyView flag is false for error code 1005 or when there are no babies,
                    // and true otherwise.
                    if(mItems == null || mItems.size() == 0){
                        List<BabyData> list = BabyDataMgr.getInstance().getBabyList();
                        if (list != null && list.size() > 0) {
                            if (msg.arg1 == 1005){
                                if (mOnShowEmptyViewListener != null) {
                                    mOnShowEmptyViewListener.showEmptyView(true,false);
                                }
                            }else {
                                if (mOnShowEmptyViewListener != null) {
                                    mOnShowEmptyViewListener.showEmptyView(true,true);
                                }
                            }
                        }else{
                            if (mOnShowEmptyViewListener != null) {
                                mOnShowEmptyViewListener.showEmptyView(true,false);
                            }
                        }
                    }
                }
            }
        });
        mActivity.registerMessageReceiver("/acti/new", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                onNewActivity(msg);
            }
        });
        mActivity.registerMessageReceiver("/acti/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                updateActivity(msg);
            }
        });
        mActivity.registerMessageReceiver("/acti/del/single", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                updateActivity(msg);
            }
        });
        mActivity.registerMessageReceiver("MSG.ACTIVITY.UPLOAD", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                long actid = bundle.getLong("actid", 0);
                int status = bundle.getInt("status", 0);
                updateListAfterUpload(actid, status);
            }
        });
    }

    @Override
    public void initHelper() {
        if (albumHelper == null) {
            albumHelper = new BabyAlbumHelper();
        }
        // setAllowDisable runs before setup, so the helper sees the current flag before it is
        // configured.
        albumHelper.setAllowDisable(mAllowDisable);
        albumHelper.setup(mShowLocalMedia, mType, mScope, mSelectable);
    }

    public void updateBabyId(long babyId){
        this.babyId = babyId;
    }

    @Override
    protected boolean refreshEnabled() {
        // Pull-to-refresh is disabled in month-anchored mode, which loads newer items through
        // up-paging instead.
        return !finishUpMore();
    }

    /**
     * Returns true only for a specific month view: not the (-1,-1) local view, not the "babyLiked"
     * scope, and not type 1 or 2 with year and month both 0.
     */
    private boolean finishUpMore() {
        if (mYear == -1 && mMonth == -1)
            return false;
        if ("babyLiked".equals(mScope))
            return false;
        if (mType == 1 && mYear == 0 && mMonth == 0)
            return false;
        if (mType == 2 && mYear == 0 && mMonth == 0)
            return false;
        return true;
    }

    @Override
    public void onStart(int year, int month, int type, long refreshTime, String scope) {
        if (mActivity == null) {
            return;
        }
        super.onStart(year, month, type, refreshTime, scope);
        // super.onStart runs first so that mYear, mMonth, mType and mScope are set before
        // loadActivities reads them.
        loadActivities(refreshTime);
    }

    private void loadActivities(long refreshTime) {
        ActivityMgr mgr = BTEngine.singleton().getActivityMgr();
        boolean up = finishUpMore();
        // Activities before the month are only held back in month-anchored mode.
        if(up)
            prevMonthPending = true;
        else
            prevMonthPending = false;
        // Clears the previous session's lists so a new month starts with no leftover activities.
        if(this.prevMonthActivities != null){
            this.prevMonthActivities.clear();
            this.prevMonthActivities = null;
        }
        if (this.activityList != null) {
            this.activityList.clear();
            this.activityList = null;
        }
        setState(0,false);
        setUpMoreEnable(up);
        List<Activity> list = null;
        if (mYear == -1 && mMonth == -1) {
            // The (-1,-1) view shows only local and last-uploaded activities and never refreshes
            // from the cloud.
            list = mgr.getLocalAndLastUploadActivityList(babyId, mType);
            applyActivities(list, false, true, true);
            setRefreshEnabled(false);
        } else {
            setRefreshEnabled(!up);
            if ("babyLiked".equals(mScope)) {
                list = mgr.getFavActivityList(babyId);
            } else {
                if (up) {
                    long end = V.toLong(DateUtils.getMonthEndTimeForLong(mYear, mMonth));

                    long start = V.toLong(DateUtils.getMonthStartTime(mYear, mMonth));
                    // Month-anchored mode reads at most 20 local activities between the month's
                    // start and end times.
                    list = mgr.requestLocalActivityList(babyId, start, end, mType, 20);
                } else {
                    list = mgr.getActivityList(babyId, mYear, mMonth, mType);
                }
            }
            if (list != null && !list.isEmpty()) {
                long lastRefresh = 0;
                boolean req = false;
                if ("babyLiked".equals(mScope)) {
                    lastRefresh = mgr.getFavRefreshTime(babyId, mYear, mMonth, mType);
                    req = mgr.needRefreshFav(babyId, mYear, mMonth, mType);
                } else {
                    lastRefresh = mgr.getActivityRefreshTime(babyId, mYear, mMonth, mType);
                    req = mgr.needRefreshActivity(babyId, mYear, mMonth, mType);
                }
                // A caller-supplied refresh time newer than the stored one forces a cloud refresh
                // even if ActivityMgr does not report the data as stale.
                if (refreshTime > lastRefresh)
                    req = true;
                initHelper();
                // Cached data is shown before any refresh request, so the list is filled while the
                // cloud reply is pending.
                applyActivities(list, true, true, true);
                if (req) {
                    onRefresh(false);
                }
            } else {
                // With nothing cached locally, this makes the first cloud request, and setState
                // marks it as the first load.
                requestActivities(true, true, false, true);
            }
        }
    }

    @Override
    public void updateAllList() {
        // The range is captured on the calling thread before the background read. times[1] is
        // passed as the lower bound and times[0] as the upper bound, so exactly the currently
        // loaded span is reloaded.
        final long[] times = getRequestTime();
        BTExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                List<Activity> list = null;
                ActivityMgr mgr = BTEngine.singleton().getActivityMgr();
                boolean hasMore = false;
                if (mYear == -1 && mMonth == -1) {
                    list = mgr.getLocalAndLastUploadActivityList(babyId, mType);
                } else {
                    if ("babyLiked".equals(mScope)) {
                        list = mgr.getFavActivityList(babyId);
                    } else {
                        // A limit of -1 is passed instead of the page size of 20, as the whole
                        // loaded span is re-read.
                        list = mgr.requestLocalActivityList(babyId, times[1], times[0], mType, -1);
                    }
                    hasMore = true;
                }
                final List<Activity> activities = list;
                final boolean finalHasMore = hasMore;
                // The list is read on a worker thread, but the view is updated only on the main
                // handler.
                MyApplication.mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        stopImageLoad();
                        applyActivities(activities, finalHasMore, true, true);
                    }
                });
            }
        });
    }

    @Override
    public void onMore() {
        // Each paging entry point does nothing while a request is already running.
        if (mState == 0) {
            requestActivities(false, true, false, false);
        }
    }

    @Override
    public void onMoreUp() {
        if (mState == 0) {
            requestActivities(false, false, false, false);
        }
    }

    @Override
    public void onRefresh(boolean showWait) {
        if (mState == 0) {
            requestActivities(true, true, showWait, false);
        }
    }

    @Override
    public void onDoRefresh(RefreshableView view) {
        onRefresh(true);
    }

    private void applyActivities(List<Activity> list, boolean hasMore, boolean refresh, boolean down) {
        if(activityList == null){
            activityList = new ArrayList<>();
        }
        if (refresh) {
            activityList.clear();
        }
        int oldItemSize = ArrayUtils.getSize(mItems);
        // The trailing "more" and "previous month" items are removed before regrouping. For upward
        // loads they are re-added afterwards according to what was removed.
        boolean hasMoreItem = removeMoreItem();
        BaseItem prevMonthItem = removePrevMonthItem();

        boolean hasLast = false;
        if (ArrayUtils.isNotEmpty(list)) {
            // Only on a downward load, and only the first time: activities dated before the
            // selected month's start are moved out of list into prevMonthActivities. This mutates
            // the caller's list.
            if (prevMonthPending && down) {
                if (prevMonthActivities == null) {
                    Activity activity = list.get(0);
                    Long end = DateUtils.getMonthStartTimeForLong(mYear, mMonth);
                    // If no start time can be derived from mYear/mMonth, the month of the first
                    // activity is used instead.
                    if (end == null) {
                        end = DateUtils.getMonthStartTime(activity.getActiTime());
                    }
                    List<Activity> last = AlbumUtil.getBeforeMonthActivity(end, list);
                    if (ArrayUtils.isNotEmpty(last)) {
                        prevMonthActivities = last;
                        list.removeAll(last);
                        hasLast = true;
                    }
                }
            }
        }
        addActivities(list, down);
        ArrayList<AlbumTitleItem> groupList = new ArrayList<>();
        initHelper();
        albumHelper.makeGroupList(activityList, groupList, !down);
        mItems = BabyAlbumHelper.makeUIItemList(groupList);
        this.groupList = groupList;

        int newPos = -1;
        if (down) {
            if (hasLast) {
                // A type-4 item replaces the "more" item, so held-back previous-month activities
                // appear only when addPrevMonthList runs.
                mItems.add(new BaseItem(4));
            } else if (hasMore && ArrayUtils.isNotEmpty(mItems)) {
                mItems.add(mMoreItem);
            }
        } else {
            if (hasMoreItem && ArrayUtils.isNotEmpty(mItems)) {
                mItems.add(mMoreItem);
            }
            if (prevMonthItem != null && ArrayUtils.isNotEmpty(mItems)) {
                mItems.add(prevMonthItem);
            }
            int newSize = ArrayUtils.getSize(mItems);
            if (ArrayUtils.isNotEmpty(mItems)) {
                // Example: 30 items before and 45 after prepending gives position 15, which is
                // where the old first row now sits, so the view keeps its place.
                newPos = newSize - oldItemSize;
            }
            // Stops further upward paging once a page returns fewer than 20 activities.
            if (!hasMore)
                setUpMoreEnable(false);
        }
        initAdapter();
        scrollToGroupIfNeeded(newPos, down, true);
    }

    private void addActivities(List<Activity> list, boolean down) {
        if (activityList == null)
            return;
        if (!ArrayUtils.isNotEmpty(list))
            return;
        // Downward data goes at the end and upward data at the front, which keeps getRequestTime's
        // first and last elements at the range edges.
        if (down == true) {
            activityList.addAll(list);
        } else {
            activityList.addAll(0, list);
        }
    }

    @Override
    protected void addPrevMonthList() {
        // Pending is cleared first, so the held-back activities are appended without being split
        // off again.
        prevMonthPending = false;
        applyActivities(prevMonthActivities, true, false, true);
    }

    private void applyCloudActivities(List<Activity> list, boolean down) {
        if(activityList == null){
            activityList = new ArrayList<>();
        }
        int oldItemSize = ArrayUtils.getSize(mItems);
        boolean hasMoreItem = removeMoreItem();
        BaseItem prevMonthItem = removePrevMonthItem();
        boolean hasMore = false;
        if (ArrayUtils.isNotEmpty(list)) {
            if(list.size() >= 20){
                hasMore = true;
            }
            // Unlike applyActivities, this path does not split off older activities. It only ends
            // the pending state when the list already contains activities from before the month.
            if (prevMonthPending && down && prevMonthActivities == null) {
                Long start = DateUtils.getMonthStartTimeForLong(mYear, mMonth);
                if (start == null) {
                    start = DateUtils.getMonthStartTime(list.get(0).getActiTime());
                }
                List<Activity> last = AlbumUtil.getBeforeMonthActivity(start, list);
                if (ArrayUtils.isNotEmpty(last))
                    prevMonthPending = false;
            }
            addActivities(list, down);
            ArrayList<AlbumTitleItem> groupList = new ArrayList<>();
            initHelper();
            albumHelper.makeGroupList(activityList, groupList, !down);
            mItems = BabyAlbumHelper.makeUIItemList(groupList);
            this.groupList = groupList;
        }
        // If list is empty, mItems is not rebuilt. It keeps its earlier rows minus the removed
        // trailer items, and the direction rules below still apply.
        int newPos = -1;
        if (down) {
            if (hasMore && ArrayUtils.isNotEmpty(mItems)) {
                mItems.add(mMoreItem);
            }
        } else {
            if (hasMoreItem && ArrayUtils.isNotEmpty(mItems)) {
                mItems.add(mMoreItem);
            }
            if (prevMonthItem != null && ArrayUtils.isNotEmpty(mItems)) {
                mItems.add(prevMonthItem);
            }
            int newSize = ArrayUtils.getSize(mItems);
            if (ArrayUtils.isNotEmpty(mItems)) {
                newPos = newSize - oldItemSize;
            }
            if (!hasMore)
                setUpMoreEnable(false);
        }
        initAdapter();
        scrollToGroupIfNeeded(newPos, down, false);
    }

    private void scrollToGroupIfNeeded(int newPos, boolean down, boolean caleHeader) {
        // Only upward loads in month-anchored mode restore the scroll position. Downward loads
        // keep the current position.
        if (!finishUpMore() || down) {
            return;
        }
        int offset = 0;
        if(caleHeader){
            // For the normal path, the offset is the title bar height, so the restored row is not
            // hidden beneath it.
            offset = getResources().getDimensionPixelSize(R.dimen.title_bar_height);
        }
        scrollToItemWithOffset(newPos, offset);
    }

    private void scrollToItemWithOffset(int pos, int offset) {
        // A position of -1, or any index outside mItems, is skipped.
        if (layoutManager != null && ArrayUtils.inRange(mItems, pos)) {
            layoutManager.scrollToPositionWithOffset(pos, offset);
        }
    }

    private void requestActivities(boolean refresh, boolean isNew, boolean showWaitDialog, boolean firstReq) {
        if (mState != 0) {
            return;
        }
        long start = 0;
        long end = 0;
        Long endT;
        // The year/month pair 300012 and 29 takes its end time from DateUtils with year 0 and
        // month 0 instead.
        if (mYear == 300012 && mMonth == 29) {
            endT = DateUtils.getMonthEndTimeForLong(0, 0);
        } else {
            endT = DateUtils.getMonthEndTimeForLong(mYear, mMonth);
        }
        // A refresh asks from time 0 up to the month's end and always counts as a "new" request.
        if (refresh) {
            start = 0;
            end = V.toLong(endT);
            isNew = true;
        } else {
            long[] times = getRequestTime();
            if (isNew) {
                // Downward paging sets the bound one millisecond past the last loaded activity's
                // time. Upward paging sets it one millisecond past the first.
                end = times[1] - 1;
            } else {
                start = times[0] + 1;
            }
        }
        mRequestId = BTEngine.singleton().getActivityMgr().requestCloudAlbumList(babyId, mScope, isNew, start, end, mType, refresh, mYear, mMonth);
        if (refresh) {
            // States: 1 is the first load, 2 is a later refresh (optionally with a wait dialog),
            // and 3 is paging. Any nonzero state blocks new requests.
            setState(firstReq ? 1 : 2, showWaitDialog);
        } else {
            setState(3, false);
        }
    }

    public long[] getRequestTime() {
        initHelper();
        // Both bounds default to 1 when nothing is loaded, so a down page would then send end 0.
        long start = 1;
        long end = 1;
        if (ArrayUtils.isNotEmpty(activityList)) {
            // The last element gives the end time and the first element gives the start time. A
            // null activity or a null time keeps the default of 1.
            Activity activity = activityList.get(activityList.size() - 1);
            if (activity != null && activity.getActiTime() != null) {
                end = activity.getActiTime().getTime();
            }
            activity = activityList.get(0);
            if (activity != null && activity.getActiTime() != null) {
                start = activity.getActiTime().getTime();
            }
        }
        long[] times = new long[]{start, end};
        return times;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The list is released after the superclass teardown, and a later apply call would create
        // a new one.
        if(activityList != null) {
            activityList.clear();
            activityList = null;
        }
    }
}
