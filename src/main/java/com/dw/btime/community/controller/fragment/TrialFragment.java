/*
 * Shows one category of a post tag page as a paged list of trial events, each made of a topic row,
 * its report rows, an optional "more" row and a closing type-4 row. onRefresh and onBTMore send a
 * request through CommunityMgr and keep its id in pendingRequestId, and the receiver for the item
 * list message accepts only the reply whose request id, category id and position match. A refresh
 * reply replaces the list through loadItems, and a load-more reply extends it through appendItems.
 * Both methods parse type-10 entries and store the paging cursor (startId, startIdx, listId) for
 * the next request. Clicks open URLs or the question detail route and log analytics with the tag
 * and category ids.
 */
package com.dw.btime.community.controller.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.recyclerview.OnItemClickListener;
import com.dw.btime.base_library.view.recyclerview.OnLoadMoreListener;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.community.R;
import com.dw.btime.community.adapter.TrialAdapter;
import com.dw.btime.community.controller.PostTagHostActivity;
import com.dw.btime.community.item.CommunityEventReportItem;
import com.dw.btime.community.item.CommunityEventTopicItem;
import com.dw.btime.community.item.PostTagTrialMoreItem;
import com.dw.btime.community.mgr.CommunityMgr;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BaseFragment;
import com.dw.btime.config.utils.RouterGoUtils;
import com.dw.btime.config.utils.bturl.BTUrl;
import com.dw.btime.dto.commons.cell.MItemData;
import com.dw.btime.dto.community.EventTrialReport;
import com.dw.btime.dto.community.ItemDataList;
import com.dw.btime.dto.community.PostTagCategory;
import com.dw.btime.dto.community.PostTagDetailCategoryRes;
import com.dw.btime.dto.community.event.CommunityEventTopic;
import com.dw.btime.dto.community.event.CommunityTrialReport;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.V;
import com.dw.router.QbbRouter;
import com.dw.router.obj.RouteUrl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Works as the load-more listener of its own list view, so reaching the list end calls onBTMore.
 * It also answers the host's IPostTagFragment calls for refresh, loading state and category id.
 */
public class TrialFragment extends BaseFragment implements OnLoadMoreListener, IPostTagFragment {
    //view
    private RecyclerListView listView;
    /**
     * Built once in onActivityCreated; its onApplyForClick override routes apply URLs the same way
     * topic clicks do.
     */
    private TrialAdapter adapter;
    private View emptyView, loadingView;

    //data
    private List<BaseItem> items;
    /**
     * Both are read from the arguments and default to -1 when missing; categoryId is also compared
     * with the cid of each reply.
     */
    private long categoryId = -1, tagId = -1;
    /**
     * Replies are only accepted when their position equals this value and it is at least 0, so a
     * fragment created without a position ignores every reply.
     */
    private int position = -1;

    private LinearLayoutManager layoutManager;

    /**
     * startId, startIdx and listId form the paging cursor: onRefresh resets all three to 0, and
     * each reply overwrites them with the server values or -1 when a value is absent.
     */
    private long startId = -1;
    private long listId = -1;
    private int startIdx = -1;
    /**
     * Chooses how the next reply is applied: true replaces the list and may show the empty view,
     * false appends to it.
     */
    private boolean refreshing;

    /**
     * 0 means no request is in flight; any other value blocks new refresh and load-more requests
     * until the matching reply arrives.
     */
    private int pendingRequestId = 0;

    /**
     * Set in onCreateView; when true, onViewCreated and onActivityCreated skip setup so the
     * existing views, adapter and items are kept.
     */
    private boolean rootViewReused = false;

    /**
     * The keys tid, cid and position are read back in onActivityCreated.
     */
    public static TrialFragment newInstance(long tagId, long cid, int position) {
        Bundle bundle = new Bundle();
        bundle.putLong("tid", tagId);
        bundle.putLong("cid", cid);
        bundle.putInt("position", position);
        TrialFragment fragment = new TrialFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public String getPageName() {
        return "Community_Tag_Detail";
    }

    @Override
    public String getPageNameWithId() {
        // Uses the host's page name when attached to a PostTagHostActivity, otherwise the base
        // implementation.
        PostTagHostActivity activity = getHostActivity();
        if (activity != null) {
            return activity.getPageNameWithId();
        }
        return super.getPageNameWithId();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        // A root view already held by the base fragment is returned instead of inflating a new
        // layout, and the flag records which case happened for the later callbacks.
        if (rootView == null) {
            rootViewReused = false;
            view = inflater.inflate(R.layout.fragment_topic_tag_detail, container, false);
        } else {
            rootViewReused = true;
            view = rootView;
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!rootViewReused) {
            listView = (RecyclerListView) findViewById(R.id.list_view);
            emptyView = findViewById(R.id.view_empty);
            loadingView = findViewById(R.id.view_loading);
            // The layout manager is kept in a field and is only created on first inflation.
            layoutManager = new LinearLayoutManager(getContext());
            listView.setLayoutManager(layoutManager);
        }
    }

    @Override
    public boolean needMonitorBack() {
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!rootViewReused) {
            // With no arguments the ids and position stay at -1, which makes the reply filter
            // reject every reply.
            if (getArguments() != null) {
                tagId = getArguments().getLong("tid", -1);
                categoryId = getArguments().getLong("cid", -1);
                position = getArguments().getInt("position", -1);
            }
            items = new ArrayList<>();
            // The adapter receives the same list instance that loadItems and appendItems fill, so
            // their notifyDataSetChanged calls are enough to refresh it.
            adapter = new TrialAdapter(this, listView, tagId, categoryId) {
                @Override
                public void onApplyForClick(String url, String logInfo) {
                    if (!TextUtils.isEmpty(url)) {
                        // A URL that BTUrl can parse is loaded inside the app; any other URL is
                        // handed to RouterGoUtils.toHelp.
                        BTUrl btUrl = BTUrl.parser(url);
                        if (btUrl != null) {
                            TrialFragment.this.loadBTUrl(url, null, 0, TrialFragment.this.getPageName());
                        } else {
                            RouterGoUtils.toHelp(TrialFragment.this.getContext(), url);
                        }

                        // Logging happens only for non-empty URLs, after navigation has started.
                        AliAnalytics.logCommunityV3(TrialFragment.this.getPageNameWithId(), "Click", logInfo, buildTrackParams());
                    }
                }
            };
            adapter.setItems(items);
            listView.setItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(BaseRecyclerHolder holder, int position) {
                    // The bounds check guards clicks on rows that the list no longer holds; the
                    // position parameter hides the field of the same name here.
                    if (items != null && position >= 0 && position < items.size()) {
                        BaseItem item = items.get(position);
                        // The casts depend on loadItems and appendItems creating type 0 only as
                        // topic items, type 1 only as report items and type 2 only as more items.
                        if (item.itemType == 0) {
                            CommunityEventTopicItem topicItem = (CommunityEventTopicItem) item;
                            if (!TextUtils.isEmpty(topicItem.actionUrl)) {
                                String url = topicItem.actionUrl;
                                BTUrl btUrl = BTUrl.parser(url);
                                if (btUrl != null) {
                                    loadBTUrl(url, null, 0, getPageName());
                                } else {
                                    RouterGoUtils.toHelp(getContext(), url);
                                }
                            }
                        } else if (item.itemType == 1) {
                            CommunityEventReportItem rpItem = (CommunityEventReportItem) item;
                            try {
                                // Opens the question detail route with the event and report ids;
                                // any routing exception is printed and the click is still logged
                                // below.
                                QbbRouter.with(getContext()).build(new RouteUrl.Builder("qbb6url://parent/idea/question/detail")
                                        .withLong("event_topic_id", rpItem.eventId)
                                        .withLong("event_report_id", rpItem.reportId)
                                        .build())
                                        .go();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            AliAnalytics.logCommunityV3(getPageNameWithId(), "Click", rpItem.logTrackInfoV2, buildTrackParams());
                        } else if (item.itemType == 2) {
                            PostTagTrialMoreItem moreItem = (PostTagTrialMoreItem) item;
                            // The more row's URL goes through the inherited onQbb6Click rather
                            // than the BTUrl check used for topics.
                            onQbb6Click(moreItem.url);

                            AliAnalytics.logCommunityV3(getPageNameWithId(), "Click_More", moreItem.logTrackInfoV2, buildTrackParams());
                        }
                    }
                }
            });
            listView.setLoadMoreListener(this);
            listView.setAdapter(adapter);
        }
    }

    @Override
    public boolean isContentEmpty() {
        // Also true before onActivityCreated, while items is still null.
        return items == null || items.isEmpty();
    }

    @Override
    public boolean onRefresh() {
        // Returns false when a request is already pending, so the caller can tell that no refresh
        // started.
        if (pendingRequestId == 0) {
            refreshing = true;
            // A cursor of 0, 0, 0 asks for the first page.
            startId = 0;
            startIdx = 0;
            listId = 0;
            pendingRequestId = CommunityMgr.getInstance().requestPostTagCategoryData(tagId, categoryId, position, startId, startIdx, listId);
            return true;
        }
        return false;
    }

    @Override
    public void showLoadingView() {
        DWViewUtils.setViewVisible(loadingView);
    }

    @Override
    public long getCid() {
        return categoryId;
    }

    @Override
    public void onVisible() {

    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/community/post/tag/category/item/list/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                int requestId = bundle.getInt("requestId", 0);
                long cid = bundle.getLong("cid");
                int position = bundle.getInt("position", -1);

                // A reply must match the pending id, this category and this position; for example,
                // a reply with requestId 7 is dropped while pendingRequestId is 9.
                if (pendingRequestId == requestId && cid == categoryId && TrialFragment.this.position == position && TrialFragment.this.position >= 0) {
                    // Cleared before the result is examined, so a failed or unparsable reply still
                    // allows the next request.
                    pendingRequestId = 0;

                    // The host's refresh animation is stopped only for refresh replies, whatever
                    // their result.
                    if (refreshing) {
                        PostTagHostActivity activity = getHostActivity();
                        if (activity != null) {
                            activity.stopRefreshAnimation();
                        }
                    }

                    if (isMessageOK(msg)) {
                        PostTagDetailCategoryRes res = (PostTagDetailCategoryRes) msg.obj;
                        if (refreshing) {
                            if (res != null) {
                                DWViewUtils.setViewGone(loadingView);
                                List<PostTagCategory> list = res.getList();
                                if (ArrayUtils.isNotEmpty(list)) {
                                    // Only the first category in the reply is used, and only when
                                    // its type is 5; otherwise the list and empty view are left as
                                    // they were, with the loading view already hidden.
                                    PostTagCategory category = list.get(0);
                                    if (category != null) {
                                        if (V.ti(category.getType(), -1) == 5) {
                                            ItemDataList itemDataList = category.getItemDataList();
                                            if (itemDataList != null && !ArrayUtils.isEmpty(itemDataList.getList())) {
                                                DWViewUtils.setViewGone(emptyView);
                                                loadItems(itemDataList);
                                            } else {
                                                loadItems(null);
                                                // An empty first page clears the list and shows the
                                                // empty view.
                                                DWViewUtils.setEmptyViewVisible(emptyView, getContext(), true, false);
                                            }
                                        }
                                    }
                                } else {
                                    loadItems(null);
                                    DWViewUtils.setViewGone(loadingView);
                                    DWViewUtils.setEmptyViewVisible(emptyView, getContext(), true, false);
                                }
                            } else {
                                loadItems(null);
                                DWViewUtils.setViewGone(loadingView);
                                DWViewUtils.setEmptyViewVisible(emptyView, getContext(), true, false);
                            }
                        } else {
                            if (res != null) {
                                List<PostTagCategory> list = res.getList();
                                if (ArrayUtils.isNotEmpty(list)) {
                                    PostTagCategory category = list.get(0);
                                    // The load-more path reads the first category the same way but
                                    // never changes the empty view.
                                    int type = V.ti(category.getType(), -1);
                                    if (type == 5) {
                                        ItemDataList itemDataList = category.getItemDataList();
                                        appendItems(itemDataList);
                                    }
                                } else {
                                    // An empty category list calls appendItems with null, which
                                    // only removes the trailing footer and so ends paging.
                                    appendItems(null);
                                }
                            }
                        }
                    } else {
                        // The failure branch passes true as the last empty-view argument, unlike
                        // the empty-result branches; a failed load-more leaves the list as it is.
                        if (refreshing) {
                            DWViewUtils.setViewGone(loadingView);
                            DWViewUtils.setEmptyViewVisible(emptyView, getContext(), true, true);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onBTMore() {
        // Requests the page after the cursor stored by the last reply; does nothing while a
        // request is pending.
        if (pendingRequestId == 0) {
            refreshing = false;
            pendingRequestId = CommunityMgr.getInstance().requestPostTagCategoryData(tagId, categoryId, position, startId, startIdx, listId);
        }
    }

    @Override
    public void onUpMore() {

    }


    /**
     * Replaces the whole list; with null input the list is only cleared and the cursor keeps its
     * old values.
     */
    private void loadItems(ItemDataList itemDataList) {
        if (items != null) {
            items.clear();
        }
        if (itemDataList != null) {
            // V.tl and V.ti fall back to -1 when the server omits a value.
            startId = V.tl(itemDataList.getStartId(), -1);
            startIdx = V.ti(itemDataList.getStartIdx(), -1);
            listId = V.tl(itemDataList.getListId(), -1);

            List<MItemData> datas = itemDataList.getList();
            if (ArrayUtils.isNotEmpty(datas)) {
                for (MItemData data : datas) {
                    if (data == null) {
                        continue;
                    }
                    int type = V.ti(data.getType(), -1);
                    switch (type) {
                        // Only type 10 entries produce rows; entries of any other type are
                        // skipped.
                        case 10: {
                            // This continue skips to the next entry of the for loop, not just out
                            // of the switch.
                            if (TextUtils.isEmpty(data.getData())) {
                                continue;
                            }
                            String info = data.getData();
                            try {
                                // Any exception while handling an entry is swallowed; rows added
                                // for that entry before the exception stay in the list.
                                EventTrialReport eventTrialReport = GsonUtil.convertJsonToObj(info, EventTrialReport.class);
                                if (eventTrialReport != null) {
                                    // Stays -1 when the event has no topic, and the reports are
                                    // then cached under that id.
                                    long eventId = -1;
                                    String logInfo = null;
                                    CommunityEventTopic eventTopic = eventTrialReport.getEventTopic();
                                    if (eventTopic != null) {
                                        eventId = V.tl(eventTopic.getTid(), -1);
                                        String topicIcon = eventTrialReport.getTopicIcon();
                                        logInfo = eventTopic.getLogTrackInfo();

                                        CommunityEventTopicItem topicItem = new CommunityEventTopicItem(eventTopic, 0);
                                        if (!TextUtils.isEmpty(topicIcon)) {
                                            // Each icon item gets a key taken from the current
                                            // time in milliseconds, and the icon string is stored
                                            // as its data.
                                            topicItem.topicIconItem = new FileItem(0, 0, String.valueOf(System.currentTimeMillis()));
                                            topicItem.topicIconItem.setData(topicIcon);
                                        }
                                        items.add(topicItem);
                                    }

                                    String url = eventTrialReport.getUrl();

                                    List<CommunityTrialReport> reports = eventTrialReport.getReports();
                                    if (ArrayUtils.isNotEmpty(reports)) {
                                        for (CommunityTrialReport report : reports) {
                                            if (report == null) {
                                                continue;
                                            }

                                            // Each report is cached as JSON through the event
                                            // provider, keyed by event id and report id, before
                                            // its row is built.
                                            QbbRouter.with().build("qbb6url://event/provider")
                                                    .forProvider()
                                                    .callMethod(null, "cachePostTagTrialReport", Void.class,
                                                            eventId, report.getId(), GsonUtil.createGson().toJson(report));

                                            CommunityEventReportItem reportItem = new CommunityEventReportItem(getContext(), report, 1);
                                            items.add(reportItem);
                                        }
                                    }
                                    if (!TextUtils.isEmpty(url)) {
                                        // The more row carries the topic's log info, which is null
                                        // when the event has no topic.
                                        PostTagTrialMoreItem moreItem = new PostTagTrialMoreItem(2, url, logInfo);
                                        items.add(moreItem);
                                    }

                                    // A type-4 row closes each parsed event, even one without a
                                    // topic or reports.
                                    items.add(new BaseItem(4));
                                }
                            } catch (Exception e) {
                            }
                            break;
                        }
                    }
                }
            }

            // more data can be loaded: append the load-more footer
            if ((startId >= 0 || startIdx >= 0 || listId >= 0) &&
                    ArrayUtils.isNotEmpty(datas)) {
                // For example, a cursor of startId -1, startIdx 20, listId -1 with a non-empty
                // page adds the footer; a cursor of all -1 adds none and stops paging.
                items.add(new BaseItem(3));
            }
        }
        if (adapter != null) {
            // A full notify is used because rows were both removed and added.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Extends the list with the next page; the trailing footer is removed first so new rows follow
     * the existing content.
     */
    private void appendItems(ItemDataList itemDataList) {
        if (ArrayUtils.isNotEmpty(items)) {
            BaseItem item = items.get(items.size() - 1);
            // Only a footer in the last row is removed; the list is otherwise kept.
            if (item.itemType == 3) {
                items.remove(item);
            }
        }
        if (itemDataList != null) {
            // The cursor is overwritten only when a page arrives; null input leaves it unchanged.
            startId = V.tl(itemDataList.getStartId(), -1);
            startIdx = V.ti(itemDataList.getStartIdx(), -1);
            listId = V.tl(itemDataList.getListId(), -1);

            List<MItemData> datas = itemDataList.getList();
            if (ArrayUtils.isNotEmpty(datas)) {
                for (MItemData data : datas) {
                    if (data == null) {
                        continue;
                    }
                    int type = V.ti(data.getType(), -1);
                    if (type == 10) {
                        // Unlike loadItems, the data string is not checked for emptiness before
                        // parsing.
                        String info = data.getData();
                        try {
                            EventTrialReport eventTrialReport = GsonUtil.convertJsonToObj(info, EventTrialReport.class);
                            if (eventTrialReport != null) {
                                long eventId = -1;
                                String logInfo = null;
                                CommunityEventTopic eventTopic = eventTrialReport.getEventTopic();
                                if (eventTopic != null) {
                                    eventId = V.tl(eventTopic.getTid(), -1);
                                    String topicIcon = eventTrialReport.getTopicIcon();
                                    logInfo = eventTopic.getLogTrackInfo();

                                    CommunityEventTopicItem topicItem = new CommunityEventTopicItem(eventTopic, 0);
                                    if (!TextUtils.isEmpty(topicIcon)) {
                                        topicItem.topicIconItem = new FileItem(0, 0, String.valueOf(System.currentTimeMillis()));
                                        topicItem.topicIconItem.setData(topicIcon);
                                    }
                                    items.add(topicItem);
                                }

                                List<CommunityTrialReport> reports = eventTrialReport.getReports();
                                if (ArrayUtils.isNotEmpty(reports)) {
                                    for (CommunityTrialReport report : reports) {
                                        if (report == null) {
                                            continue;
                                        }

                                        QbbRouter.with().build("qbb6url://event/provider")
                                                .forProvider()
                                                .callMethod(null, "cachePostTagTrialReport", Void.class,
                                                        eventId, report.getId(), GsonUtil.createGson().toJson(report));

                                        CommunityEventReportItem reportItem = new CommunityEventReportItem(getContext(), report, 1);
                                        items.add(reportItem);
                                    }
                                }
                                if (!TextUtils.isEmpty(eventTrialReport.getUrl())) {
                                    PostTagTrialMoreItem moreItem = new PostTagTrialMoreItem(2, eventTrialReport.getUrl(), logInfo);
                                    items.add(moreItem);
                                }

                                items.add(new BaseItem(4));
                            }
                        } catch (Exception e) {

                        }
                    }
                }
            }

            // The footer comes back only when the new cursor still has a value of at least 0 and
            // the page had entries.
            if ((startId >= 0 || startIdx >= 0 || listId >= 0) &&
                    ArrayUtils.isNotEmpty(datas)) {
                items.add(new BaseItem(3));
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns null when the fragment is detached or hosted by another activity, so callers check
     * for null.
     */
    private PostTagHostActivity getHostActivity() {
        Context context = getContext();
        if (context instanceof PostTagHostActivity) {
            return (PostTagHostActivity) context;
        } else {
            return null;
        }
    }

    /**
     * A new map is built for each call, holding the tag id and category id as strings under the
     * keys tagId and Cid.
     */
    private HashMap<String, String> buildTrackParams() {
        HashMap<String, String> infoMap = new HashMap<>();
        infoMap.put("tagId", String.valueOf(tagId));
        infoMap.put("Cid", String.valueOf(categoryId));
        return infoMap;
    }
}
