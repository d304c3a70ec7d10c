/*
 * Shows works activities in the large-view pager, starting from the calling page's cached works
 * list and paging forward with a server cursor. Pages arrive on "/acti/work/activity/list" and
 * either replace the list on refresh or are appended. After that, the response's cursor and
 * load-more flag drive the next onMore. A second listener on "/acti/update" drops an activity from
 * the pager once ActivityMgr no longer counts it as a work.
 */
package com.dw.btime.media.largeview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.dw.btime.R;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.dto.activity.Activity;
import com.dw.btime.dto.activity.WorkActivityListRes;
import com.dw.btime.engine.ActivityMgr;
import com.dw.btime.engine.BTEngine;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.V;

import java.util.List;

public class TimelineWorksLargeViewActivity extends TimelineBaseAutoPlayActivity {
    private String cursor;
    /**
     * Localized label sent as the tag name of every works request.
     */
    private String addNewWorksLabel;

    public static Intent buildIntent(Context starter, long bid, int pageFrom, String cursor,
                                     boolean hasMore, int position, long activityId) {
        Intent intent = new Intent(starter, TimelineWorksLargeViewActivity.class);
        intent.putExtra("bid", bid);
        intent.putExtra("position", position);
        intent.putExtra("page_from", pageFrom);
        intent.putExtra("actId", activityId);
        intent.putExtra("cursor", cursor);
        intent.putExtra("hasMore", hasMore);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once here; onMore sends it together with tag id 0.
        addNewWorksLabel = getResources().getString(R.string.str_add_new_works);
        initCachedActivityItems();
    }

    @Override
    protected void initPart2() {
        super.initPart2();
        cursor = getIntent().getStringExtra("cursor");
        hasMore = getIntent().getBooleanExtra("hasMore", false);
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();

        registerMessageReceiver("/acti/work/activity/list", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                updateZanFromMessage(msg);
            }
        });

        //动态更新后不再是作品时，从大图中移除
        registerMessageReceiver("/acti/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (BaseActivity.isMessageOK(msg)) {
                    // An absent actid defaults to 0, and an id that ActivityMgr cannot find for
                    // mBid is ignored.
                    long actid = msg.getData().getLong("actid", 0);
                    Activity act = BTEngine.singleton().getActivityMgr().findActivity(mBid, actid);
                    if (act == null) {
                        return;
                    }
                    // Only an activity still held by ActivityMgr that fails isWorks is removed;
                    // works stay in the pager.
                    if (!ActivityMgr.isWorks(act)) {
                        onDeleteActivity(actid, false);
                    }
                }
            }
        });
    }

    private void updateZanFromMessage(Message msg) {
        if (ConfigCommonUtils.isRequestIdOk(mMoreRequestId, msg)) {
            mMoreRequestId = 0;
            if (isMessageOK(msg)) {
                // On refresh the list is rebuilt without a data sync; otherwise the page is
                // appended and synced. Either way, cursor and hasMore are updated from the
                // non-null response.
                boolean refresh = msg.getData().getBoolean("refresh", false);
                WorkActivityListRes res = (WorkActivityListRes) msg.obj;
                if (res != null) {
                    if (refresh) {
                        initActivityItems(res.getList());
                    } else {
                        addActivityList(res.getList(), true);
                        largeViewDataSync(msg);
                    }

                    cursor = res.getCursor();
                    hasMore = V.tb(res.getLoadMore());
                } else {
                    // A null response stops paging, and on refresh it leaves the screen since
                    // there is no list to show.
                    hasMore = false;
                    if (refresh) {
                        onBack();
                    }
                }
            }
        }
    }

    private void initCachedActivityItems() {
        List<Activity> actList = DataSyncHelper.getInstance().getTimelineWorkActList(fromPageId);
        initActivityItems(actList);
    }

    @Override
    protected void onMore() {
        // Requests the page after the stored cursor, with tag id 0 and the works label as tag
        // name.
        mMoreRequestId = BTEngine.singleton().getActivityMgr().requestWorkTagActivityList(cursor, mBid, 0, addNewWorksLabel, false);
    }
}
