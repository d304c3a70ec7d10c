/*
 * Shows one tag category's event topics as a paged list, loads them through CommunityMgr and takes
 * replies on the "/community/post/tag/category/item/list/get" message. onRefresh and onBTMore each
 * start a request and store its id. The message handler accepts only the reply whose request id,
 * cid and position match, then rebuilds or extends the items list that the EventAdapter draws
 * from. The paging cursors startId, startIdx and listId taken from each reply feed the next
 * load-more request. Tapping a topic opens a URL or the event post list by topic type, and that
 * list's result adjusts the topic's post count.
 */
package com.dw.btime.community.controller.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.recyclerview.OnItemClickListener;
import com.dw.btime.base_library.view.recyclerview.OnLoadMoreListener;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.community.R;
import com.dw.btime.community.adapter.EventAdapter;
import com.dw.btime.community.controller.PostTagHostActivity;
import com.dw.btime.community.item.CommunityEventTopicItem;
import com.dw.btime.community.mgr.CommunityMgr;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BaseFragment;
import com.dw.btime.config.utils.RouterGoUtils;
import com.dw.btime.config.utils.bturl.BTUrl;
import com.dw.btime.dto.commons.cell.MItemData;
import com.dw.btime.dto.community.ItemDataList;
import com.dw.btime.dto.community.PostTagCategory;
import com.dw.btime.dto.community.PostTagDetailCategoryRes;
import com.dw.btime.dto.community.event.CommunityEventTopic;
import com.dw.btime.event.config.EventExInfo;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.V;
import com.dw.router.QbbRouter;
import com.dw.router.obj.RouteUrl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EventFragment extends BaseFragment implements OnLoadMoreListener, IPostTagFragment {
    /**
     * The same list instance the adapter renders, so it must be changed in place and followed by a
     * notify call. Each topic adds a type 0 row and then a type 2 row, and a trailing type 1 row
     * is added when more pages may follow.
     */
    private List<BaseItem> items;
    private RecyclerListView listView;
    private LinearLayoutManager layoutManager;
    private EventAdapter adapter;
    private View loadingView;
    private View emptyView;
    /**
     * Paging cursors copied from the latest reply. onRefresh sets all three to 0 before asking for
     * the first page, and onBTMore sends them back unchanged.
     */
    private long listId = -1;
    private int startIdx = -1;
    private long startId = -1;
    /**
     * Id of the request in flight, or 0 when none is pending. It blocks overlapping refresh and
     * load-more calls and lets the handler drop stale replies.
     */
    private int requestId = 0;
    private long tagId;
    private long cid;
    private int position;
    /**
     * True when the pending request came from onRefresh, so its reply replaces the list. False for
     * load-more, whose reply is appended.
     */
    private boolean refreshing;

    /**
     * The values stored here are read back in onActivityCreated, with -1 as the default when a key
     * is absent.
     */
    public static EventFragment newInstance(long tid, long cid, int position) {
        Bundle args = new Bundle();
        args.putLong("tid", tid);
        args.putLong("cid", cid);
        args.putInt("position", position);
        EventFragment fragment = new EventFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Set in onCreateView when rootView already exists. The later lifecycle steps then skip
     * rebuilding views, the adapter and the listener, so the current list and its cursors survive.
     */
    private boolean rootViewReused = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootViewReused = false;
            // Inflated with attachToRoot set to false because the fragment framework attaches the
            // returned view itself.
            return inflater.inflate(R.layout.fragment_topic_tag_detail, container, false);
        } else {
            rootViewReused = true;
            return rootView;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!rootViewReused) {
            listView = (RecyclerListView) findViewById(R.id.list_view);
            layoutManager = new LinearLayoutManager(getContext());
            listView.setLayoutManager(layoutManager);

            emptyView = findViewById(R.id.view_empty);
            loadingView = findViewById(R.id.view_loading);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!rootViewReused) {
            // Arguments are read before the adapter is built, because the adapter needs tagId and
            // cid.
            if (getArguments() != null) {
                tagId = getArguments().getLong("tid", -1);
                cid = getArguments().getLong("cid", -1);
                position = getArguments().getInt("position", -1);
            }
            adapter = new EventAdapter(this, listView, tagId, cid);
            items = new ArrayList<>();
            adapter.setItems((ArrayList<BaseItem>) items);
            listView.setItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(BaseRecyclerHolder holder, int position) {
                    // The bounds check drops click positions that no longer match the list, for
                    // example after it was cleared.
                    if (items != null && position >= 0 && position < items.size()) {
                        BaseItem item = items.get(position);
                        // Only type 0 rows are topics, so clicks on type 1 and type 2 rows are
                        // ignored.
                        if (item.itemType == 0) {
                            CommunityEventTopicItem topicItem = (CommunityEventTopicItem) item;
                            AliAnalytics.logCommunityV3("Community_Tag_Detail", "Click", topicItem.logTrackInfoV2, buildTrackParams());
                            String address = topicItem.actionUrl;
                            // Types 10, 3, 11 and 12 all follow the same path. A non-empty
                            // actionUrl that BTUrl can parse is loaded in the app, any other URL
                            // goes to RouterGoUtils.toHelp, and an empty URL does nothing.
                            if (topicItem.topicType == 10) {
                                if (!TextUtils.isEmpty(address)) {
                                    BTUrl btUrl = BTUrl.parser(address);
                                    if (btUrl != null) {
                                        loadBTUrl(address, null, 0, getPageName());
                                    } else {
                                        RouterGoUtils.toHelp(getContext(), address);
                                    }
                                }
                            } else if (topicItem.topicType == 3) {
                                if (!TextUtils.isEmpty(address)) {
                                    BTUrl btUrl = BTUrl.parser(address);
                                    if (btUrl != null) {
                                        loadBTUrl(address, null, 0, getPageName());
                                    } else {
                                        RouterGoUtils.toHelp(getContext(), address);
                                    }
                                }
                            } else if (topicItem.topicType == 11) {
                                if (!TextUtils.isEmpty(address)) {
                                    BTUrl btUrl = BTUrl.parser(address);
                                    if (btUrl != null) {
                                        loadBTUrl(address, null, 0, getPageName());
                                    } else {
                                        RouterGoUtils.toHelp(getContext(), address);
                                    }
                                }
                            } else if (topicItem.topicType == 12) {
                                if (!TextUtils.isEmpty(address)) {
                                    BTUrl btUrl = BTUrl.parser(address);
                                    if (btUrl != null) {
                                        loadBTUrl(address, null, 0, getPageName());
                                    } else {
                                        RouterGoUtils.toHelp(getContext(), address);
                                    }
                                }
                            } else {
                                // The remaining supported types (0, 1 and 2) open the event post
                                // list. The request code lets onActivityResult match the returning
                                // result, and a routing exception is only printed.
                                try {
                                    QbbRouter.with(getContext()).build(
                                            new RouteUrl.Builder("qbb6url://event/post/list")
                                                    .withLong("event_topic_id", topicItem.tid)
                                                    .withBoolean("is_module_skip", true)
                                                    .withString("secret", topicItem.secret)
                                                    .build(), EventExInfo.REQUEST_CODE_TO_EVENT_POST_LIST).go();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            });
            listView.setLoadMoreListener(this);
            listView.setAdapter(adapter);

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The sign of need_update_after_status_changed decides the change. For example, tid 42
        // with -1 decrements that topic's postNum (never below 0), a positive value increments it,
        // and 0 leaves it alone.
        if (requestCode == EventExInfo.REQUEST_CODE_TO_EVENT_POST_LIST && resultCode == Activity.RESULT_OK && data != null) {
            long tid = data.getLongExtra("event_topic_id", -1);
            int needUpdatePostNum = data.getIntExtra("need_update_after_status_changed", 0);
            if (needUpdatePostNum != 0) {
                updatePostNum(tid, needUpdatePostNum > 0);
            }
        }
    }

    @Override
    public String getPageNameWithId() {
        PostTagHostActivity host = getHostActivity();
        if (host != null) {
            return host.getPageNameWithId();
        } else {
            return super.getPageNameWithId();
        }
    }

    /**
     * Scans from the end and updates only the first topic whose tid matches. tid values of 0 or
     * less are ignored, and only the changed row is redrawn.
     */
    private void updatePostNum(long tid, boolean isPlus) {
        if (tid > 0) {
            int count = items.size();
            boolean isFind = false;
            int pos = -1;
            for (int i = count - 1; i >= 0; i--) {
                BaseItem baseItem = items.get(i);
                if (baseItem instanceof CommunityEventTopicItem) {
                    CommunityEventTopicItem item = (CommunityEventTopicItem) baseItem;
                    if (item.tid == tid) {
                        if (isPlus) {
                            item.postNum++;
                        } else {
                            item.postNum--;
                            if (item.postNum < 0) {
                                item.postNum = 0;
                            }
                        }
                        isFind = true;
                        pos = i;
                        break;
                    }
                }
            }
            if (isFind && adapter != null) {
                adapter.notifyItemChanged(pos);
            }
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/community/post/tag/category/item/list/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle data = msg.getData();
                int requestId = data.getInt("requestId", 0);
                long cid = data.getLong("cid");
                int position = data.getInt("position", -1);
                // Other fragments register for the same message, so a reply is ignored unless its
                // request id, cid and position all match this fragment's pending request.
                if (isCurrentRequest(requestId, cid, position)) {
                    // Clearing the id first lets a new refresh or load-more start even when this
                    // reply turns out to be a failure.
                    EventFragment.this.requestId = 0;
                    if (refreshing) {
                        stopHostRefreshAnimation();
                    }
                    if (isMessageOK(msg)) {
                        PostTagDetailCategoryRes res = (PostTagDetailCategoryRes) msg.obj;
                        // A refresh counts as successful only when the first category has type 4
                        // and a non-empty item list. Otherwise the list is cleared and the empty
                        // view is shown.
                        if (refreshing) {
                            boolean isFail = true;
                            if (res != null) {
                                DWViewUtils.setViewGone(loadingView);
                                List<PostTagCategory> list = res.getList();
                                if (list != null && !list.isEmpty()) {
                                    PostTagCategory category = list.get(0);
                                    if (category != null) {
                                        int type = V.ti(category.getType());
                                        if (type == 4) {
                                            ItemDataList data2 = category.getItemDataList();
                                            if (data2 != null && ArrayUtils.isNotEmpty(data2.getList())) {
                                                isFail = false;
                                                DWViewUtils.setViewGone(emptyView);
                                                refreshItems(data2);
                                            }

                                        }
                                    }
                                }
                            }
                            if (isFail) {
                                refreshItems(null);
                                DWViewUtils.setViewGone(loadingView);
                                // The last flag is false here and true in the failed-message
                                // branch below, so the empty view is shown differently for an
                                // empty result and a failed request.
                                DWViewUtils.setEmptyViewVisible(emptyView, getContext(), true, false);
                            }
                        } else {
                            // For load-more, a type 4 first category is appended and the return
                            // skips the fallback. Any other reply calls appendItems(null), which
                            // only removes the footer row and so stops paging.
                            if (res != null) {
                                List<PostTagCategory> list = res.getList();
                                if (ArrayUtils.isNotEmpty(list)) {
                                    PostTagCategory category = list.get(0);
                                    int type = V.ti(category.getType());
                                    if (type == 4) {
                                        ItemDataList data2 = category.getItemDataList();
                                        appendItems(data2);
                                        return;
                                    }
                                }
                            }
                            appendItems(null);
                        }
                    } else {
                        // A failed load-more changes nothing on screen. Because requestId is
                        // already 0, a later onBTMore can try again with the same cursors.
                        if (refreshing) {
                            DWViewUtils.setViewGone(loadingView);
                            DWViewUtils.setEmptyViewVisible(emptyView, getContext(), true, true);
                        }
                    }

                }
            }
        });
    }

    private void stopHostRefreshAnimation() {
        PostTagHostActivity host = getHostActivity();
        if (host != null) {
            host.stopRefreshAnimation();
        }
    }


    private boolean isCurrentRequest(int requestId, long cid, int position) {
        // The position >= 0 test means a fragment created without a position argument (-1) never
        // accepts any reply.
        return this.requestId == requestId && this.cid == cid && this.position == position && this.position >= 0;
    }

    /**
     * Clears the list and, when data is given, copies the cursors and keeps only type 9 entries
     * with non-empty JSON that parse into a supported topic. Example: three type 9 entries, one of
     * them unsupported, with startId 50 give topic, 2, topic, 2, 1, which is five rows. A null
     * argument clears the list and leaves the cursors unchanged.
     */
    private void refreshItems(ItemDataList itemDataList) {
        if (items != null) {
            items.clear();
        }
        if (itemDataList != null) {
            startId = V.tl(itemDataList.getStartId(), -1L);
            startIdx = V.ti(itemDataList.getStartIdx(), -1);
            listId = V.tl(itemDataList.getListId(), -1L);
            List<MItemData> list = itemDataList.getList();
            if (ArrayUtils.isNotEmpty(list)) {
                for (MItemData data : list) {
                    if (data != null && V.ti(data.getType()) == 9 &&
                            !TextUtils.isEmpty(data.getData())) {
                        CommunityEventTopic topic = GsonUtil.convertJsonToObj(data.getData(), CommunityEventTopic.class);
                        if (topic != null && !isUnsupportedTopic(topic)) {
                            items.add(new CommunityEventTopicItem(topic, 0));
                            items.add(new BaseItem(2));
                        }
                    }
                }
            }
            // The footer depends on the raw reply list rather than on the kept topics, so a page
            // of only unsupported topics still gets a footer.
            if (startId >= 0 || startIdx >= 0 || listId >= 0) {
                if (ArrayUtils.isNotEmpty(list)) {
                    items.add(new BaseItem(1));
                }
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Supported types are 0, 1, 2, 3, 10, 11 and 12, which are the types the click handler routes.
     */
    private boolean isUnsupportedTopic(CommunityEventTopic event) {
        return event.getType().intValue() != 0
                && event.getType().intValue() != 1
                && event.getType().intValue() != 2
                && event.getType().intValue() != 10
                && event.getType().intValue() != 3
                && event.getType().intValue() != 11
                && event.getType().intValue() != 12;
    }

    /**
     * Removes a trailing type 1 footer first, so new topics go before a fresh footer rather than
     * after the old one. Rows are built the same way as in refreshItems, and the whole data set is
     * then redrawn.
     */
    private void appendItems(ItemDataList itemDataList) {
        if (ArrayUtils.isNotEmpty(items)) {
            BaseItem load = items.get(items.size() - 1);
            if (load.itemType == 1) {
                items.remove(load);
            }
        }
        if (itemDataList != null) {
            startId = V.tl(itemDataList.getStartId(), -1L);
            startIdx = V.ti(itemDataList.getStartIdx(), -1);
            listId = V.tl(itemDataList.getListId(), -1L);
            List<MItemData> list = itemDataList.getList();
            if (ArrayUtils.isNotEmpty(list)) {
                for (MItemData data : list) {
                    if (data != null && V.ti(data.getType()) == 9 &&
                            !TextUtils.isEmpty(data.getData())) {
                        CommunityEventTopic topic = GsonUtil.convertJsonToObj(data.getData(), CommunityEventTopic.class);
                        if (topic != null && !isUnsupportedTopic(topic)) {
                            items.add(new CommunityEventTopicItem(topic, 0));
                            items.add(new BaseItem(2));
                        }
                    }
                }
            }
            if (startId >= 0 || startIdx >= 0 || listId >= 0) {
                if (ArrayUtils.isNotEmpty(list)) {
                    items.add(new BaseItem(1));
                }
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBTMore() {
        // Does nothing while a request is pending. Otherwise it asks for the next page with the
        // cursors stored from the last reply.
        if (requestId == 0) {
            refreshing = false;
            requestId = CommunityMgr.getInstance().requestPostTagCategoryData(tagId, cid, position, startId, startIdx, listId);
        }
    }

    @Override
    public void onUpMore() {
        // not support
    }

    @Override
    public boolean isContentEmpty() {
        return items == null || items.isEmpty();
    }

    /**
     * Returns false without starting anything when a request is already pending, and true when a
     * first-page request was sent.
     */
    @Override
    public boolean onRefresh() {
        if (requestId == 0) {
            refreshing = true;
            startId = 0;
            startIdx = 0;
            listId = 0;
            requestId = CommunityMgr.getInstance().requestPostTagCategoryData(tagId, cid, position, startId, startIdx, listId);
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
        return cid;
    }

    /**
     * Used as the tracking page name and passed to loadBTUrl when a topic URL is opened.
     */
    @Override
    public String getPageName() {
        return "Community_Tag_Detail";
    }

    /**
     * Returns the host only when the context is a PostTagHostActivity. Callers fall back, for
     * example to super.getPageNameWithId(), when it returns null.
     */
    private PostTagHostActivity getHostActivity() {
        Context c = getContext();
        if (c instanceof PostTagHostActivity) {
            return (PostTagHostActivity) c;
        }
        return null;
    }

    /**
     * Properties attached to the click analytics event, so each event carries its tag and category
     * ids.
     */
    private HashMap<String, String> buildTrackParams() {
        HashMap<String, String> prop = new HashMap<>();
        prop.put("tagId", String.valueOf(tagId));
        prop.put("Cid", String.valueOf(cid));
        return prop;
    }

    @Override
    public boolean needMonitorBack() {
        return false;
    }
}
