/*
 * Shows the activities of one tag in the large-view pager, starting from the calling page's cached
 * tag list and paging forward with a server cursor. The cursor, hasMore flag, tag id and tag name
 * come from the intent. Each "/acti/tag/activity/list" response to the pending request either
 * replaces the list (refresh) or is appended to it. It then supplies the cursor and load-more flag
 * that the next onMore uses.
 */
package com.dw.btime.media.largeview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.dto.activity.Activity;
import com.dw.btime.dto.activity.TagActivityListRes;
import com.dw.btime.engine.BTEngine;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.V;

import java.util.List;

public class TimelineTagListLargeViewActivity extends TimelineBaseAutoPlayActivity {
    /**
     * Paging token sent back unchanged; set from the intent, then from each non-null response.
     */
    private String cursor;
    private long tagId;
    private String tagName;

    public static Intent buildIntent(Context starter, long bid, int pageFrom, String cursor,
                                     boolean hasMore, long tagId, String tagName, int position, long activityId) {
        Intent intent = new Intent(starter, TimelineTagListLargeViewActivity.class);
        intent.putExtra("bid", bid);
        intent.putExtra("position", position);
        intent.putExtra("page_from", pageFrom);
        intent.putExtra("actId", activityId);
        intent.putExtra("cursor", cursor);
        intent.putExtra("hasMore", hasMore);
        intent.putExtra("tagId", tagId);
        intent.putExtra("tagName", tagName);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initCachedActivityItems();
    }

    @Override
    protected void initPart2() {
        super.initPart2();
        cursor = getIntent().getStringExtra("cursor");
        hasMore = getIntent().getBooleanExtra("hasMore", false);
        tagId = getIntent().getLongExtra("tagId", 0);
        tagName = getIntent().getStringExtra("tagName");
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/acti/tag/activity/list", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                updateZanFromMessage(msg);
            }
        });
    }

    private void updateZanFromMessage(Message msg) {
        if (ConfigCommonUtils.isRequestIdOk(mMoreRequestId, msg)) {
            mMoreRequestId = 0;
            if (isMessageOK(msg)) {
                // A refresh response rebuilds the list without a data sync; a normal page is
                // appended at the end and then synced.
                boolean refresh = msg.getData().getBoolean("refresh", false);
                TagActivityListRes res = (TagActivityListRes) msg.obj;
                if (res != null) {
                    List<Activity> items = res.getList();
                    if (refresh) {
                        initActivityItems(items);
                    } else {
                        addActivityList(items, true);
                        largeViewDataSync(msg);
                    }

                    // Cursor and hasMore are taken from every non-null response, refresh or not,
                    // so the next onMore continues after this page.
                    cursor = res.getCursor();
                    hasMore = V.tb(res.getLoadMore());

                } else {
                    // A null response ends paging; on refresh it also leaves the screen through
                    // onBack, since there is nothing to show.
                    hasMore = false;
                    if (refresh) {
                        onBack();
                    }
                }
            }
        }
    }

    private void initCachedActivityItems() {
        List<Activity> actList = DataSyncHelper.getInstance().getTimelineTagActList(fromPageId);
        initActivityItems(actList);
    }

    @Override
    protected void onMore() {
        // Sends the stored cursor together with the tag id and name; the returned id gates
        // updateZanFromMessage.
        mMoreRequestId = BTEngine.singleton().getActivityMgr().requestTagActivityList(cursor, mBid, tagId, tagName, false);
    }

}
