/*
 * Timeline large view of a baby's activities, seeded from ActivityMgr's cached activity list and
 * paged only forward with requestMoreActivity. Replies on "/acti/get" are accepted only for the
 * pending request id; a null list stops paging, and a list is appended and synced back to the
 * source page.
 */
package com.dw.btime.media.largeview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.dto.activity.ActivityListRes;
import com.dw.btime.engine.BTEngine;

public class TimelineLargeViewActivity extends TimelineBaseAutoPlayActivity {

    public static Intent buildIntent(Context context, long bid, int fromPageId, int position, long actId) {
        Intent intent = new Intent(context, TimelineLargeViewActivity.class);
        intent.putExtra("bid", bid);
        intent.putExtra("position", position);
        intent.putExtra("page_from", fromPageId);
        intent.putExtra("actId", actId);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only forward paging is enabled; this page never sets hasPrevMore.
        hasMore = true;
        initCachedActivityItems();
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/acti/get", message -> {
            TimelineLargeViewActivity.this.updateZanFromMessage(message);
        });
    }


    private void updateZanFromMessage(Message msg) {
        if(ConfigCommonUtils.isRequestIdOk(mMoreRequestId, msg)){
            // Cleared before the result is checked, so a failed reply still allows a new request.
            mMoreRequestId = 0;
            if(isMessageOK(msg)){
                if(msg.obj == null){
                    hasMore = false;
                }else{
                    ActivityListRes res = (ActivityListRes) msg.obj;
                    addActivityList(res.getList(), true);
                    largeViewDataSync(msg);
                }
            }
        }
    }

    @Override
    protected void onMore() {
        // A request is sent only when none is pending; the id returns to 0 when the matching reply
        // arrives.
        if(mMoreRequestId == 0){
            mMoreRequestId = BTEngine.singleton().getActivityMgr().requestMoreActivity(mBid, "baby", 0, 0);
        }
    }

    private void initCachedActivityItems() {
        initActivityItems(BTEngine.singleton().getActivityMgr().getActivityList(mBid, 0, 0));
    }
}
