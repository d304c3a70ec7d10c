/*
 * Shows a paged list of activity tag types for one baby and, on tap, opens either the tag's
 * activity list or its qbb6Url. initDataV1 first draws any cached response held by the activity
 * manager, then always sends a first-page request. Scrolling to the bottom sends a next-page
 * request with the saved cursor. Both answers arrive on the same broadcast and are told apart by
 * moreRequestId: a match appends, and anything else replaces the list. Each id stays non-zero
 * while its request is outstanding, which blocks overlapping next-page requests.
 */
package com.dw.btime.timelinetag;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.dw.btime.R;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.recyclerview.OnItemClickListener;
import com.dw.btime.base_library.view.recyclerview.OnLoadMoreListener;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.config.life.BTListBaseActivity;
import com.dw.btime.dto.activity.ActivityTag;
import com.dw.btime.dto.activity.TagListRes;
import com.dw.btime.engine.ActivityMgr;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.fragment.container.ActiListContainerActivity;
import com.dw.btime.timelinetag.adapter.TagTypeAdapter;
import com.dw.btime.timelinetag.item.ActivityTagItem;
import com.dw.core.utils.BTMessageLooper;

import java.util.ArrayList;
import java.util.List;

public class TimelineTagTypeActivity extends BTListBaseActivity {
    private RecyclerListView listView;
    private TitleBarV1 titleBar;
    private TagTypeAdapter adapter;
    private List<BaseItem> items;
    private long babyId;
    /**
     * Id of the first-page request; reset to 0 once a response is treated as its answer.
     */
    private int pendingRequestId = 0;
    /**
     * Id of the next-page request; 0 when none is outstanding.
     */
    private long moreRequestId = 0;
    /**
     * Paging position from the last response that carried one; it is kept when a response has
     * none.
     */
    private String cursor;

    public static void start(long babyId, Context context) {
        Intent intent = new Intent(context, TimelineTagTypeActivity.class);
        intent.putExtra("bid", babyId);
        context.startActivity(intent);
    }

    @Override
    public int generateIdLayout() {
        return R.layout.activity_tag_type_list;
    }

    @Override
    public void initViewsV1() {
        titleBar = (TitleBarV1) findViewById(R.id.title_bar);
        listView = (RecyclerListView) findViewById(R.id.tag_type_list);
        mEmpty = findViewById(R.id.empty);
        mProgress = findViewById(R.id.progress);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                finish();
            }
        });

        listView.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerHolder holder, int position) {
                // A tag with a non-empty qbb6Url goes to onQbb6Click and skips the activity list.
                // Out-of-range positions and non-tag rows, such as the more row, do nothing.
                if (items == null || position < 0 || position >= items.size()) {
                    return;
                }
                BaseItem item = items.get(position);
                if (item instanceof ActivityTagItem) {
                    ActivityTagItem item1 = (ActivityTagItem) item;
                    if (!TextUtils.isEmpty(item1.qbb6Url)) {
                        onQbb6Click(item1.qbb6Url);
                        return;
                    }
                    ActiListContainerActivity.startTimelineTagActivityList(TimelineTagTypeActivity.this,
                            babyId, item1.tagId, item1.tagName);
                }
            }
        });
        listView.setLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onUpMore() {

            }

            @Override
            public void onBTMore() {
                // A next-page request is sent only when neither request is outstanding, so
                // repeated scroll events or a running refresh never overlap. It passes the saved
                // cursor with false, whereas the first page uses null with true.
                if (pendingRequestId == 0 && moreRequestId == 0) {
                    ActivityMgr activityMgr = BTEngine.singleton().getActivityMgr();
                    moreRequestId = activityMgr.requestTagTypeList(babyId, cursor, false);
                }
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        listView.setLayoutManager(layoutManager);
        adapter = new TagTypeAdapter(listView);
        listView.setAdapter(adapter);
    }

    @Override
    public void initDataV1() {
        titleBar.setTitleText(getResources().getString(R.string.str_ft_tag_title));
        ActivityMgr activityMgr = BTEngine.singleton().getActivityMgr();
        TagListRes res = activityMgr.getTagRes(babyId);
        // A cached non-empty response is drawn at once, together with its cursor. Otherwise the
        // base state is set to 1 until a response arrives. The first-page request is sent in both
        // cases.
        if (res != null && res.getList() != null && !res.getList().isEmpty()) {
            cursor = res.getCursor();
            showTags(res.getList(), res.getLoadMore() != null ? res.getLoadMore() : false);
        } else {
            setState(1, false, false, false);
        }
        pendingRequestId = activityMgr.requestTagTypeList(babyId, null, true);
    }

    @Override
    public void initIntent(Intent intent) {
        if (intent != null) {
            babyId = intent.getLongExtra("bid", 0);
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/acti/tag/item/list",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        // The state is reset to 0 on every response on this path, whether it
                        // succeeded or not.
                        setState(0, false, false, false);
                        int requestId = msg.getData().getInt("requestId", 0);
                        // Any response whose id does not match the next-page id is treated as the
                        // first-page answer.
                        boolean more = moreRequestId != 0 && moreRequestId == requestId;
                        if (more) {
                            moreRequestId = 0;
                        } else {
                            pendingRequestId = 0;
                        }
                        if (isMessageOK(msg)) {
                            TagListRes res = (TagListRes) msg.obj;
                            if (res != null) {
                                if (res.getCursor() != null) {
                                    cursor = res.getCursor();
                                }
                                List<ActivityTag> list = null;
                                if (res.getList() != null) {
                                    list = res.getList();
                                }
                                // A missing loadMore flag counts as no further pages.
                                boolean hasMore = res.getLoadMore() != null ? res.getLoadMore() : false;
                                if (more) {
                                    appendTags(list, hasMore);
                                } else {
                                    showTags(list, hasMore);
                                }
                            }
                        } else {
                            // On failure with nothing shown, the empty view is shown with its
                            // second flag set. A failed next-page request while items are shown
                            // calls appendTags with no data, which only removes the more row.
                            if (items == null || items.isEmpty()) {
                                setEmptyVisible(true, true, null);
                            } else {
                                if (more) {
                                    appendTags(null, false);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Rebuilds the list from scratch: one tag row per non-null tag, plus a trailing more row only
     * when there is at least one tag and loadMore is set. The empty view then follows whether any
     * row was built.
     */
    private void showTags(List<ActivityTag> list, boolean loadMore) {
        List<BaseItem> items = new ArrayList<>();
        if (list != null) {
            for (ActivityTag activityTag : list) {
                if (activityTag != null) {
                    items.add(new ActivityTagItem(TagTypeAdapter.TYPE_TAG, activityTag));
                }
            }
            if (!items.isEmpty() && loadMore) {
                items.add(new BaseItem(TagTypeAdapter.TYPE_MORE));
            }
        }
        this.items = items;
        if (adapter == null) {
            adapter = new TagTypeAdapter(listView);
            listView.setAdapter(adapter);
        } else {
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }

        if (this.items != null && this.items.size() > 0) {
            setEmptyVisible(false, false, null);
        } else {
            setEmptyVisible(true, false, null);
        }
    }

    /**
     * Drops the existing more row, then appends the new page and a new more row if there is more.
     * For example, [T1, T2, more] plus two tags with loadMore true gives [T1, T2, T3, T4, more],
     * while null input leaves [T1, T2].
     */
    private void appendTags(List<ActivityTag> list, boolean loadMore) {
        if (this.items == null) {
            this.items = new ArrayList<>();
        } else {
            if (this.items.size() > 0) {
                // Scans from the end and removes only the last more row it finds.
                for (int i = this.items.size() - 1; i >= 0; i--) {
                    BaseItem item = this.items.get(i);
                    if (item != null && item.itemType == TagTypeAdapter.TYPE_MORE) {
                        this.items.remove(i);
                        break;
                    }
                }
            }
        }
        List<BaseItem> items = new ArrayList<>();
        if (list != null) {
            for (ActivityTag activityTag : list) {
                if (activityTag != null) {
                    items.add(new ActivityTagItem(TagTypeAdapter.TYPE_TAG, activityTag));
                }
            }
            if (!items.isEmpty() && loadMore) {
                items.add(new BaseItem(TagTypeAdapter.TYPE_MORE));
            }
        }

        this.items.addAll(items);
        if (adapter == null) {
            adapter = new TagTypeAdapter(listView);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        // The empty view is based on the combined list, so an empty page added to existing rows
        // keeps them visible.
        if (this.items.isEmpty()) {
            setEmptyVisible(true, false, null);
        } else {
            setEmptyVisible(false, false, null);
        }
    }
}
