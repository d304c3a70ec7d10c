/*
 * Shows keyword search results in the large-view pager, starting from the calling page's cached
 * search list and loading further pages forward only. The keyword, request type and numeric start
 * offset come from the launching intent. Each matching "/acti/search/item/list/v2" response
 * replaces the offset with its own start value, and onMore sends that offset in the next request.
 */
package com.dw.btime.media.largeview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.dto.activity.Activity;
import com.dw.btime.dto.activity.ActivitySearchRes;
import com.dw.btime.engine.BTEngine;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.V;

import java.util.List;

/**
 *包含键：bid,position,page_from,actId,keyword,searchStart,requestType,hasMore
 */
public class TimelineSearchLargeViewActivity extends TimelineBaseAutoPlayActivity {

    /**
     * Offset of the next search page, first taken from the intent and then from each response's
     * start value.
     */
    private int searchStart;
    private int requestType;
    private String keyword;

    public static Intent buildIntent(Context starter, long bid, int pageFrom, int position, long actId, String keyword, int searchStart, int requestType, boolean hasMore) {
        Intent intent = new Intent(starter, TimelineSearchLargeViewActivity.class);
        intent.putExtra("bid", bid);
        intent.putExtra("position", position);
        intent.putExtra("page_from", pageFrom);
        intent.putExtra("actId", actId);
        intent.putExtra("actId", actId);
        intent.putExtra("keyword", keyword);
        intent.putExtra("searchStart", searchStart);
        intent.putExtra("requestType", requestType);
        intent.putExtra("hasMore", hasMore);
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
        keyword = getIntent().getStringExtra("keyword");
        // Missing extras fall back to false, 0 and 0, and keyword stays null if absent.
        hasMore = getIntent().getBooleanExtra("hasMore", false);
        searchStart = getIntent().getIntExtra("searchStart", 0);
        requestType = getIntent().getIntExtra("requestType", 0);
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/acti/search/item/list/v2", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                updateZanFromMessage(msg);
            }
        });
    }

    private void updateZanFromMessage(Message msg) {
        // Only a response whose id matches the pending request is handled. A null response ends
        // paging, and a non-null one is appended in its given order, with no refresh case.
        if (ConfigCommonUtils.isRequestIdOk(mMoreRequestId, msg)) {
            mMoreRequestId = 0;
            if (isMessageOK(msg)) {
                ActivitySearchRes res = (ActivitySearchRes) msg.obj;
                if (res != null) {
                    // V.toInt turns the response's start into the offset that the next onMore
                    // sends.
                    searchStart = V.toInt(res.getStart());
                    addActivityList(res.getList(), true);
                    largeViewDataSync(msg);
                } else {
                    hasMore = false;
                }
            }
        }
    }

    @Override
    protected void onMore() {
        // Sends the current offset, keyword and request type; the returned id is what
        // updateZanFromMessage matches.
        mMoreRequestId = BTEngine.singleton().getActivityMgr().requestTimelineSearchList(mBid, searchStart, keyword, requestType, false );
    }

    private void initCachedActivityItems() {
        List<Activity> actList = DataSyncHelper.getInstance().getTimelineSearchActList(fromPageId);
        initActivityItems(actList);
    }

}
