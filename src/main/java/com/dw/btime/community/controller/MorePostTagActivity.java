/*
 * Shows a paged list of post tags. onCreate sends the first request with a zero cursor and refresh
 * set to true. The "/community/post/tag/list/get" listener accepts only the response whose id
 * matches requestId, stores the paging cursor (nextStartId, startIndex, listId), and then either
 * replaces mItems via applyList or extends it via appendList. Pull-to-refresh and load-more start
 * a request only while requestId is 0, so at most one is in flight. A page of 20 or more entries
 * adds a footer BaseItem(2), which appendList removes before appending. Tapping a tag opens
 * VideoPostTagActivity or PostTagHostActivity and logs the click.
 */
package com.dw.btime.community.controller;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.life.LifeApplication;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.RefreshableView;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.recyclerview.OnItemClickListener;
import com.dw.btime.base_library.view.recyclerview.OnLoadMoreListener;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.community.R;
import com.dw.btime.community.adapter.HotPostTagAdapter;
import com.dw.btime.community.item.PostTagItem;
import com.dw.btime.community.mgr.CommunityMgr;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BTListBaseActivity;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.dto.community.PostTag;
import com.dw.btime.dto.community.PostTagListRes;
import com.dw.core.utils.BTMessageLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MorePostTagActivity extends BTListBaseActivity implements OnLoadMoreListener {
    private RecyclerListView listView;
    private HotPostTagAdapter adapter;
    /**
     * Paging cursor taken from the last response and sent with the next load-more request; it
     * changes only when the response carries a non-null value.
     */
    private long nextStartId;
    private int startIndex;
    private long listId;
    /**
     * Id of the pending request, where 0 means idle. It is cleared when the matching response
     * arrives and cancelled in onDestroy.
     */
    private int requestId = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hot_topic_tag);
        initViews();
        mItems = new ArrayList<>(20);
        if (adapter != null) {
            adapter.setItems(mItems);
        }
        // First page: a zero cursor and refresh set to true.
        requestId = CommunityMgr.getInstance().requestPostTagList(0, 0, 0, true);
        setState(1, false, true, false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (requestId != 0) {
            // Cancels a request that is still pending when the screen goes away.
            CommunityMgr.getInstance().cancelRequest(requestId);
        }
        if (adapter != null) {
            adapter.detach();
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/community/post/tag/list/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                // A missing requestId reads as 0 and is ignored, as is any response whose id does
                // not match the pending one.
                int rid = bundle.getInt("requestId", 0);
                // Defaults to true, so a message without the flag is treated as a refresh.
                boolean refresh = bundle.getBoolean("refresh", true);
                if (rid == 0) {
                    return;
                }
                if (requestId == rid) {
                    // Cleared before handling the result, so refresh and load-more can start again
                    // right away.
                    requestId = 0;
                    setState(0, false, false, true);
                    if (BaseActivity.isMessageOK(msg)) {
                        PostTagListRes res = (PostTagListRes) msg.obj;
                        if (res != null) {
                            // Each cursor field is overwritten only when present; a null startId
                            // keeps the previous nextStartId.
                            if (res.getStartId() != null) {
                                nextStartId = res.getStartId();
                            }
                            if (res.getStartIndex() != null) {
                                startIndex = res.getStartIndex();
                            }
                            if (res.getListId() != null) {
                                listId = res.getListId();
                            }
                            if (refresh) {
                                applyList(res.getList(), true);
                            } else {
                                appendList(res.getList());
                            }
                        } else {
                            // A successful but empty response either clears the list (refresh) or
                            // just drops the load-more footer (load more).
                            if (refresh) {
                                applyList(null, false);
                            } else {
                                appendList(null);
                            }
                        }
                    } else {
                        ConfigCommonUtils.showError(MorePostTagActivity.this,
                                BaseActivity.getErrorInfo(msg));
                        // On error, the empty view is shown only for a refresh that left the list
                        // empty. It is posted to the main handler rather than updated inline.
                        if (refresh && mItems != null && mItems.isEmpty()) {
                            LifeApplication.mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    updateEmptyView(true, true);
                                }
                            });
                        }
                    }
                }

            }
        });
    }

    @Override
    public void onDoRefresh(RefreshableView view) {
        super.onDoRefresh(view);
        // Ignored while any request is pending, including a load-more.
        if (requestId == 0) {
            setState(2, true, false, false);
            requestId = CommunityMgr.getInstance().requestPostTagList(0, 0, 0, true);
        }
    }

    @Override
    public void onBTMore() {
        if (requestId == 0) {
            setState(3, false, false, false);
            // Continues from the cursor of the last response with refresh set to false.
            requestId = CommunityMgr.getInstance().requestPostTagList(nextStartId,
                    startIndex, listId, false);
        }
    }

    @Override
    public void onUpMore() {

    }

    private void initViews() {
        TitleBarV1 titleBar = (TitleBarV1) findViewById(R.id.title_bar);
        titleBar.setTitleText(R.string.hot_post_tag);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View item) {
                finish();
            }
        });
        listView = (RecyclerListView) findViewById(R.id.list_view_hot_topic);
        mProgress = findViewById(R.id.progress);
        mEmpty = findViewById(R.id.empty);
        mUpdateBar = (RefreshableView)findViewById(R.id.refresh_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        listView.setLayoutManager(linearLayoutManager);
        adapter = new HotPostTagAdapter(this, listView);
        listView.setItemAnimator(null);

        listView.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerHolder viewHolder, int position) {
                // Bounds are checked against mItems; the footer is not a PostTagItem, so tapping
                // it does nothing.
                if (position >= 0 && mItems!= null && position < mItems.size()) {
                    BaseItem item = mItems.get(position);
                    if (item instanceof PostTagItem) {
                        PostTagItem postTagItem = (PostTagItem) item;
                        if (postTagItem.mPostTag != null) {
                            // A null tid is sent as 0.
                            long tid = 0;
                            if (postTagItem.mPostTag.getTid() != null) {
                                tid = postTagItem.mPostTag.getTid();
                            }
                            // Item type 1 opens VideoPostTagActivity; any other type opens
                            // PostTagHostActivity.
                            if (postTagItem.type == 1) {
                                Intent intent = VideoPostTagActivity.buildIntent(MorePostTagActivity.this,
                                        tid, postTagItem.mPostTag.getTitle());
                                startActivity(intent);
                            } else {
                                Intent intent = PostTagHostActivity.buildIntent(MorePostTagActivity.this,
                                        tid, postTagItem.mPostTag.getTitle());
                                startActivity(intent);
                            }
                            // Logs the tag's own track info under the "Click" event type.
                            logClickEvent("Click", postTagItem.mPostTag.getLogTrackInfo(), null);
                        }
                    }
                }
            }
        });
        listView.setAdapter(adapter);
        listView.setLoadMoreListener(this);
        mUpdateBar.setRefreshListener(this);
        // The list is bound here so the adapter has items before any response arrives.
        mItems = new ArrayList<>();
        if (adapter != null) {
            adapter.setItems(mItems);
        }
    }

    private void applyList(List<PostTag> list, boolean refresh) {
        // Counts raw entries, including nulls. For example, 20 entries with one null add 19 items
        // and still add the footer.
        int itemCount = 0;
        if (mItems == null) {
            mItems = new ArrayList<>(20);
            if (adapter != null) {
                adapter.setItems(mItems);
            }
        } else {
            // Cleared in place, so the adapter stays bound to the same list instance.
            mItems.clear();
        }
        if (list != null) {
            for (PostTag item : list) {
                if (item != null) {
                    PostTagItem postTagItem = new PostTagItem(item, 1);
                    mItems.add(postTagItem);
                }
            }
            itemCount = list.size();
        }
        // A full page means more may follow: append the load-more footer
        if (refresh && list != null && itemCount >= 20) {
            mItems.add(new BaseItem(2));
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // The empty view appears with firstLoad set to false when nothing remains after the
        // refresh.
        if (mItems.isEmpty()) {
            updateEmptyView(true, false);
        }
    }

    private void appendList(List<PostTag> list) {
        int itemCount = 0;
        // Drop the existing load-more footer before appending
        if (mItems != null && !mItems.isEmpty()) {
            // Scans from the end and removes only the last footer it finds.
            for (int i = mItems.size() - 1; i >= 0; i--) {
                if (mItems.get(i).itemType == 2) {
                    mItems.remove(i);
                    break;
                }
            }
        }
        if (list != null) {
            if (mItems != null) {
                for (PostTag item : list) {
                    if (item != null) {
                        PostTagItem postTagItem = new PostTagItem(item, 1);
                        mItems.add(postTagItem);
                    }
                }
                itemCount = list.size();
            }
        }
        // Same 20-entry threshold as applyList, so a shorter page ends paging because no footer is
        // added.
        if (mItems != null && list != null && itemCount >= 20) {
            mItems.add(new BaseItem(2));
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public String getPageName() {
        return "Community_Tag_More";
    }

    private void updateEmptyView(boolean showEmpty, boolean firstLoad) {
        // Delegates showing or hiding the empty view to DWViewUtils.
        DWViewUtils.setEmptyViewVisible(mEmpty, this, showEmpty, firstLoad);
    }

    public static Intent buildIntent(Context context) {
        // Carries no extras; the page always starts from the first page of tags.
        Intent intent = new Intent(context, MorePostTagActivity.class);
        return intent;
    }

    private void logClickEvent(String type, String logTrackInfo, HashMap<String, String> map) {
        // Sends the event to AliAnalytics under the page name with its id.
        AliAnalytics.logCommunityV3(getPageNameWithId(), type, logTrackInfo, map);
    }
}
