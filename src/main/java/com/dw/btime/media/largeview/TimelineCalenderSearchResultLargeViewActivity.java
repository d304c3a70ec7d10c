/*
 * Large view over calendar search results, seeded from DataSyncHelper's cached list for the source
 * page and paged in both directions by time through requestTimelineCalenderResultList. Replies on
 * "/acti/item/list" are matched to the pending later or earlier request id, which is then cleared.
 * New lists are added with the flag true for later pages and false for earlier ones, and each
 * addition is synced back to the source page.
 */
package com.dw.btime.media.largeview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.dto.activity.ActivityListRes;
import com.dw.btime.engine.BTEngine;

public class TimelineCalenderSearchResultLargeViewActivity extends TimelineBaseAutoPlayActivity {

    public static Intent buildIntent(Context context, long bid, int fromPageId, int position, long actId) {
        Intent intent = new Intent(context, TimelineCalenderSearchResultLargeViewActivity.class);
        intent.putExtra("bid", bid);
        intent.putExtra("position", position);
        intent.putExtra("page_from", fromPageId);
        intent.putExtra("actId", actId);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both directions start as loadable; a null reply switches that direction off.
        hasMore = true;
        hasPrevMore = true;
        initCachedActivityItems();
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/acti/item/list", message -> {
            TimelineCalenderSearchResultLargeViewActivity.this.updateZanFromMessage(message);
        });
    }


    private void updateZanFromMessage(Message msg) {
        if(ConfigCommonUtils.isRequestIdOk(mMoreRequestId, msg)){
            mMoreRequestId = 0;
            if(isMessageOK(msg)){
                ActivityListRes res = (ActivityListRes) msg.obj;
                if(res != null){
                    addActivityList(res.getList(), true);
                    largeViewDataSync(msg);
                }else{
                    hasMore = false;
                }
            }
        } else if(ConfigCommonUtils.isRequestIdOk(mMoreUpRequestId, msg)){
            mMoreUpRequestId = 0;
            if(isMessageOK(msg)){
                if(msg.obj != null){
                    addActivityList(((ActivityListRes)msg.obj).getList(), false);
                    largeViewDataSync(msg);
                    // An earlier page shifts the list, so the current activity is reported again.
                    syncAction();
                }else{
                    hasPrevMore = false;
                }
            }
        }
    }

    @Override
    protected void onMore() {
        // Example: last actTime 1000 and loadMoreEndTime 1200 give a request time of 1201; with no
        // earlier load (-1) it would be 1001. The time is sent as endTime with startTime 0 and
        // flag 1.
        long[] timeRange = getRequestTime();
        if(timeRange == null){
            return;
        }else{
            long startTime = 0, endTime = 0;
            long requestTime = timeRange[1];
            if(loadMoreEndTime != -1L){
                requestTime = Math.max(requestTime, loadMoreEndTime) + 1;
            }else{
                requestTime += 1;
            }
            endTime = requestTime;
            mMoreRequestId = BTEngine.singleton().getActivityMgr().requestTimelineCalenderResultList(mBid, endTime, startTime, 1, false);
        }
    }

    @Override
    protected void onMoreUp() {
        // Example: first actTime 500 and loadMoreStartTime 450 give 449; with -1 it would be 499.
        // The time is sent as startTime with endTime 0 and flag 0.
        long[] timeRange = getRequestTime();
        if(timeRange == null){
            return;
        }else{
            long startTime = 0, endTime = 0;
            long requestTime = timeRange[0];
            if(loadMoreStartTime != -1L){
                requestTime = Math.min(requestTime, loadMoreStartTime) - 1;
            }else{
                requestTime -= 1;
            }
            startTime = requestTime;
            mMoreUpRequestId = BTEngine.singleton().getActivityMgr().requestTimelineCalenderResultList(mBid, endTime, startTime, 0, false);
        }
    }

    private void initCachedActivityItems() {
        initActivityItems(DataSyncHelper.getInstance().getTimelineCalenderActList(fromPageId));
    }
}
