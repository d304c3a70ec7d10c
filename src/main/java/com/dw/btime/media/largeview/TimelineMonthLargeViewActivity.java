/*
 * Shows a month timeline's activities in the large-view pager, starting from the list
 * DataSyncHelper cached for the calling page and paging in both directions by time. onMore and
 * onMoreUp each send a month-list request and store its id. The "/acti/item/list" message is
 * matched against those two ids to decide whether results go after or before the current items.
 * Each page is reversed before it is added, and hasMore or hasPrevMore drops to false when a
 * request returns no response object.
 */
package com.dw.btime.media.largeview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.dto.activity.Activity;
import com.dw.btime.dto.activity.ActivityListRes;
import com.dw.btime.engine.BTEngine;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.BTMessageLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TimelineMonthLargeViewActivity extends TimelineBaseAutoPlayActivity {
    /**
     * Carries only bid, position, page_from and actId; no cursor or hasMore extra is passed,
     * because paging here is driven by the request times.
     */
    public static Intent buildIntent(Context starter, long bid, int pageFrom, int position, long activityId) {
        Intent intent = new Intent(starter, TimelineMonthLargeViewActivity.class);
        intent.putExtra("bid", bid);
        intent.putExtra("position", position);
        intent.putExtra("page_from", pageFrom);
        intent.putExtra("actId", activityId);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both directions start open and are closed only by a request that comes back with a null
        // response object.
        hasMore = true;
        hasPrevMore = true;
        initCachedActivityItems();
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/acti/item/list", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                updateZanFromMessage(msg);
            }
        });
    }

    private void updateZanFromMessage(Message msg) {
        // The pending id is cleared whether or not the response is OK, so a failed response still
        // ends the pending request.
        if (ConfigCommonUtils.isRequestIdOk(mMoreRequestId, msg)) {
            mMoreRequestId = 0;
            if (isMessageOK(msg)) {
                boolean refresh = false;
                if (msg.getData() != null) {
                    refresh = msg.getData().getBoolean("refresh", false);
                }
                ActivityListRes res = (ActivityListRes) msg.obj;
                if (res != null) {
                    List<Activity> items = res.getList();
                    // A refresh replaces the whole list; otherwise the reversed page is added with
                    // true, while the upward branch below passes false.
                    if (refresh) {
                        initActivityItems(items);
                    } else {
                        addActivityList(reverseActivityList(items), true);
                        largeViewDataSync(msg);
                    }
                } else {
                    hasMore = false;
                    if (refresh) {
                        // A refresh that returns nothing leaves the screen, since there is no list
                        // to show.
                        onBack();
                    }
                }
            }
        } else if(ConfigCommonUtils.isRequestIdOk(mMoreUpRequestId, msg)) {
            mMoreUpRequestId = 0;
            if (isMessageOK(msg)) {
                if (msg.obj == null) {
                    hasPrevMore = false;
                    return;
                }
                addActivityList(reverseActivityList(((ActivityListRes) msg.obj).getList()), false);
                largeViewDataSync(msg);
                syncAction();
            }
        }
    }

    @Override
    protected void onMore() {
        long[] requestTime = getRequestTime();
        if (requestTime == null) {
            return;
        }
        long timeEnd = requestTime[1];
        // A loadMoreEndTime of -1 means no bound is recorded; otherwise the smaller end wins, e.g.
        // end 5000 and loadMoreEndTime 4000 give 4000, then 3999 after the decrement.
        if (loadMoreEndTime != -1) {
            timeEnd = Math.min(requestTime[1], loadMoreEndTime);
        }
        timeEnd = timeEnd - 1;
        mMoreRequestId =  BTEngine.singleton().getActivityMgr().requestTimelineMonthList(
                mBid, 0, timeEnd, 0, false);
    }

    @Override
    protected void onMoreUp() {
        long[] requestTime = getRequestTime();
        if (requestTime == null) {
            return;
        }
        long timeStart = requestTime[0];
        // Mirrors onMore, but the larger start wins, e.g. 1000 and 2000 give 2000, then 2001 after
        // the increment, so the boundary time itself is not requested again.
        if (loadMoreStartTime != -1) {
            timeStart = Math.max(requestTime[0], loadMoreStartTime);
        }
        timeStart = timeStart + 1;
        mMoreUpRequestId = BTEngine.singleton().getActivityMgr().requestTimelineMonthList(
                mBid, timeStart, 0, 1, false);
    }

    private void initCachedActivityItems() {
        List<Activity> actList = DataSyncHelper.getInstance().getTimelineMonthActList(fromPageId);
        initActivityItems(actList);
    }

    /**
     * Returns a reversed copy and leaves the response list untouched; null or empty input yields
     * null rather than an empty list.
     */
    private ArrayList<Activity> reverseActivityList(List<Activity> items) {
        if (ArrayUtils.isEmpty(items)) {
            return null;
        }
        ArrayList<Activity> activities = new ArrayList<>(items);
        Collections.reverse(activities);
        return activities;
    }

}
