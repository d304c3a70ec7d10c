/*
 * Plays an album's photos and videos in the large view. onCreate reads year, month, album type,
 * scope and the favorite flag from the intent. It then loads local activities on a background
 * thread, flattens the items of the allowed types into one list, marks the starting position, and
 * hands the list to the base class on the UI thread. Paging past the loaded range requests cloud
 * album pages from ActivityMgr. Those replies come back as "/acti/get" messages that are matched
 * by request id and added to the list. Leaving the screen returns mActId as the result.
 */
package com.dw.btime.media.largeview;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.dw.btime.album.help.AlbumUtil;
import com.dw.btime.base_library.helper.BTExecutorService;
import com.dw.btime.config.helper.SlideObserver;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.dto.activity.Activity;
import com.dw.btime.dto.activity.ActivityItem;
import com.dw.btime.dto.activity.ActivityListRes;
import com.dw.btime.engine.ActivityMgr;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.mediapicker.LargeViewParam;
import com.dw.btime.mediapicker.LargeViewParams;
import com.dw.btime.util.DateUtils;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.V;

import java.util.ArrayList;
import java.util.List;

public class AlbumAutoPlayLargeViewActivity extends AutoPlayBaseActivity {

    private int year = 0;
    private int month = 0;
    private int albumType= 0;
    private String scope;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        year = getIntent().getIntExtra("year", 0);
        month = getIntent().getIntExtra("month", 0);
        // albumType is a bit mask tested in isValidType: bit 1 admits item type 0 and bit 2 admits
        // item type 1, so the default 7 admits both.
        albumType = getIntent().getIntExtra("album_type", 7);
        scope = getIntent().getStringExtra("scope");
        isFileFav = getIntent().getBooleanExtra("is_fav", false);
        // A positive itemId picks the start item by item id; otherwise its negation is read as the
        // item's index within activity mActId, as queryActivityItems does.
        long itemId = getIntent().getLongExtra("itemId", 0);
        loadActivities(mActId, itemId, isFileFav);
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // Replies to onMore and onMoreUp share this message name, so updateZanFromMessage tells
        // them apart by their stored request ids.
        registerMessageReceiver("/acti/get", message -> updateZanFromMessage(message));
    }

    private void updateZanFromMessage(Message message) {
        // A matched request id is cleared to 0 once its reply arrives. A successful reply with a
        // null body ends paging in that direction.
        if (ConfigCommonUtils.isRequestIdOk(mMoreRequestId, message)){
            mMoreRequestId =0;
            if (isMessageOK(message)){
                if (message.obj == null) {
                    hasMore = false;
                    return;
                }
                List<Activity> list = ((ActivityListRes) message.obj).getList();
                addActivityList(list, true);
                AlbumUtil.sendAlbumLargeViewGet(list, 1);
            }
        }else if (ConfigCommonUtils.isRequestIdOk(mMoreUpRequestId, message)){
            mMoreUpRequestId = 0;
            if (isMessageOK(message)) {
                if (message.obj == null) {
                    hasPrevMore = false;
                    return;
                }
                List<Activity> list = ((ActivityListRes) message.obj).getList();
                addActivityList(list, false);
                AlbumUtil.sendAlbumLargeViewGet(list, 0);
            }
        }
    }

    @Override
    protected void onMore() {
        // actTimes holds the times of the first and last media items. The request ends just before
        // the smaller of the last item's time and loadMoreEndTime, when that is set. For example,
        // last item 5000 and loadMoreEndTime 4000 gives a request ending at 3999.
        long[] actTimes = getTimeRange();
        if (actTimes==null) return;
        long startTime = actTimes[1];
        if (loadMoreEndTime != -1) {
            startTime = Math.min(actTimes[1], loadMoreEndTime);
        }
        findActivityById(startTime-1);
    }

    @Override
    protected void onMoreUp() {
        // Mirrors onMore at the other end, starting just after the larger of the first item's time
        // and loadMoreStartTime. For example, 9000 and 9500 gives 9501.
        long[] actTimes = getTimeRange();
        if(actTimes==null) return;
        long endTime = actTimes[0];
        if (loadMoreStartTime != -1) {
            endTime = Math.max(actTimes[0], loadMoreStartTime);
        }
        formatTime(endTime+1);
    }

    @Override
    protected void onBack() {
        super.onBack();
        Intent intent = new Intent();
        intent.putExtra("actId", mActId);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onHolderChanged() {
        super.onHolderChanged();
        SlideObserver.notifyChanged(mSelectedPosition);
    }

    @Override
    protected boolean isValidType(ActivityItem item) {
        if (item == null) {
            return false;
        }
        final int type = V.ti(item.getType(), -1);
        // For example, albumType 3 accepts types 0 and 1, and albumType 1 accepts only type 0. A
        // null item, or a missing type (read as -1), is rejected.
        if (((albumType & 1) == 1) && (type == 0)) {
            return true;
        }
        if (((albumType & 2) == 2) && (type == 1)) {
            return true;
        }
        return false;
    }

    private void loadActivities(final long actId, final long itemId, final boolean filterFav) {
        // hasMore is false only when year and month are both -1; those values also make the
        // request methods return early.
        hasPrevMore = canLoadPrev();
        hasMore = (year != -1) || (month != -1);
        showBTWaittingView(false);
        // The local query runs off the UI thread, and its result is posted back with
        // runOnUiThread. The waiting view shown above is hidden in onItemsLoaded.
        BTExecutorService.execute(() -> loadItemsInBackground(filterFav, actId, itemId));
    }

    private void loadItemsInBackground(boolean filterFav, long actId, long itemId) {
        final List<ActivityItem> items = queryActivityItems(filterFav, actId, itemId);
        runOnUiThread(() -> onItemsLoaded(items));
    }

    private void onItemsLoaded(List<ActivityItem> items) {
        hideBTWaittingView();
        appendActivityItems(items, mBid);
        // If no items remain after appending, the screen closes through onBack instead of starting
        // playback with doOnNext.
        if (ArrayUtils.getSize(mItems) <= 0) {
            onBack();
        } else {
            doOnNext();
        }
    }

    private List<ActivityItem> queryActivityItems(boolean filterFav, long actId, long itemId) {
        ActivityMgr activityMgr = BTEngine.singleton().getActivityMgr();
        List<Activity> activityList = setPlaybackActive(filterFav);
        List<ActivityItem> items = new ArrayList<>();
        // Extra items are cleared before the rebuild, so the extra data added below matches only
        // this query.
        removeAllActivityExtraItem();
        if (activityList != null) {
            for (int i = 0; i < activityList.size(); ++i) {
                Activity activity = activityList.get(i);
                if (activity == null) {
                    continue;
                }
                // An activity without an id gets actid 0. That value is written onto each kept
                // item and compared against actId below.
                long actid = 0;
                if (activity.getActid() != null) {
                    actid = activity.getActid();
                }
                List<ActivityItem> activityItems = activity.getItemList();
                if (activityItems != null) {
                    boolean appended = false;
                    for (int j = 0; j < activityItems.size(); ++j) {
                        ActivityItem item = activityItems.get(j);
                        //Activity item 类型不是图片和视频不添加进关键帧列表
                        if (!isValidType(item)) {
                            continue;
                        }
                        long itid = V.tl(item.getItemid());
                        // With filterFav set, only items that activityMgr reports as favorites for
                        // mBid, actid and itid are kept.
                        if (!filterFav || activityMgr.isFavor(mBid, actid, itid)) {
                            item.setActid(actid);
                            items.add(item);
                            // mSelectedPosition is an index into the flattened list. For example,
                            // itemId -2 selects the activity item at j == 2, and itemId 0 selects
                            // j == 0. A later match overwrites an earlier one.
                            if (V.tl(item.getActid(), 0L) == actId) {
                                if (itemId > 0) {
                                    if (itid == itemId) {
                                        mSelectedPosition = items.size() - 1;
                                    }
                                } else {
                                    if (j == -itemId) {
                                        mSelectedPosition = items.size() - 1;
                                    }
                                }
                            }
                            appended = true;
                        }
                    }
                    // Extra data is added once per activity, and only when at least one of its
                    // items was kept.
                    if (appended) {
                        //非关键帧列表
                        addActivityExtraData(activity);
                    }
                }
            }
        }
        return items;
    }

    private List<Activity> setPlaybackActive(boolean filterFav) {
        List<Activity> activityList;
        ActivityMgr activityMgr = BTEngine.singleton().getActivityMgr();
        // Choice order: the favorites list first. Next, year and month both -1 load the
        // local-and-last-upload list. Next, when earlier items can load, the intent's time range
        // is used, or the whole month if either bound is not positive. Otherwise the list is
        // looked up by year and month.
        if (filterFav) {
            activityList = activityMgr.getFavActivityList(mBid);
        } else {
            if (year == -1 && month == -1) {
                activityList= activityMgr.getLocalAndLastUploadActivityList(mBid, albumType);
            } else {
                if (canLoadPrev()) {
                    long timeStart = getIntent().getLongExtra("extra_start_time", 0);
                    long timeEnd = getIntent().getLongExtra("extra_end_time", 0);
                    if (timeStart > 0 && timeEnd > 0) {
                        activityList = activityMgr.requestLocalActivityList(mBid, timeStart, timeEnd, albumType, -1);
                    } else {
                        long endTime = V.toLong(DateUtils.getMonthEndTimeForLong(year, month));
                        long startTime = V.toLong(Long.valueOf(DateUtils.getMonthStartTime(year, month)));
                        activityList = activityMgr.requestLocalActivityList(mBid, startTime, endTime, albumType, -1);
                    }
                } else {
                    activityList= activityMgr.getActivityList(mBid, year, month, albumType);
                }

            }
        }
        return activityList;
    }

    private void appendActivityItems(List<ActivityItem> items, long bid) {
        // Both lists are rebuilt index-aligned: MediaItem i and LargeViewParam i both come from
        // items[i]. mineType is 1 only for item type 1; other types, including null, give 0.
        mActiMeidaItems = new ArrayList<>();
        ArrayList<LargeViewParam> list = new ArrayList<>();
        mLargeViewParams = new LargeViewParams(list);
        if (ArrayUtils.isNotEmpty(items)) {
            for (int i = 0; i < items.size(); ++i) {
                ActivityItem item = items.get(i);
                MediaItem mediaItem = new MediaItem(ActivityMgr.isLocal(item), item, bid);
                mActiMeidaItems.add(mediaItem);

                LargeViewParam largeViewParam = new LargeViewParam();
                largeViewParam.gsonData = item.getData();
                largeViewParam.mineType = item.getType() != null && item.getType() == 1 ? 1 : 0;
                list.add(largeViewParam);
            }
        }
        // initItems runs only after both lists are filled.
        initItems();
    }

    private boolean canLoadPrev() {
        // Loading earlier items is off when year and month are both -1, for the "babyLiked" scope,
        // and for album types 1 and 2 with year and month both 0.
        if (year == -1 && month == -1) return false;
        if ("babyLiked".equals(scope)) return false;
        if (albumType == 1 && year == 0 && month == 0) return false;
        if (albumType == 2 && year == 0 && month == 0) return false;
        return true;

    }

    private long[] getTimeRange() {
        // Returning null makes onMore and onMoreUp send no request. A null first or last item
        // falls back to time 1.
        if (ArrayUtils.isEmpty(mActiMeidaItems)) return null;
        MediaItem firstItem = mActiMeidaItems.get(0);
        long startTime = firstItem != null ? firstItem.actTime : 1;
        MediaItem lastItem = mActiMeidaItems.get(mActiMeidaItems.size() -1);
        long endTime = lastItem != null ? lastItem.actTime : 1;
        return new long[]{startTime, endTime};
    }

    private void findActivityById(long endTime) {
        if (year == -1 && month == -1) return;
        // Requests the page ending at endTime with start 0, and stores the id so
        // updateZanFromMessage can match the reply.
        mMoreRequestId = BTEngine.singleton().getActivityMgr().requestCloudAlbumList(mBid, scope, true,
                0, endTime, albumType, false, year, month);
    }

    private void formatTime(long startTime) {
        if (year == -1 && month == -1) return;
        // Requests the page starting at startTime with end 0. The request id goes to
        // mMoreUpRequestId.
        mMoreUpRequestId = BTEngine.singleton().getActivityMgr().requestCloudAlbumList(mBid, scope, false,
                startTime, 0, albumType, false, year, month);
    }


}
