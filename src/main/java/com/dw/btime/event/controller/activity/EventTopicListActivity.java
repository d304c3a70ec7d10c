/*
 * Shows the list of event topics, first from the cached "all" topic list in EventMgr and then from
 * server refreshes whose results arrive as "/event/topic/list/get" messages. onCreate binds
 * whatever is cached and starts a refresh from start 0. The message handler either rebuilds mItems
 * from the cache through bindTopics or, for the reply to its own load-more request, appends the
 * returned page through updateTopicList. Both paths put a divider row before each topic row and
 * may end the list with one shared load-more row. Tapping a topic opens either its action URL or
 * the topic's post list. New requests are sent only while mState is 0, and each reply sets it back
 * to 0.
 */
package com.dw.btime.event.controller.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.dw.btime.base_library.adapter.holder.MoreItemHolder;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.BtBottomLineHelper;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.RefreshableView;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BTListBaseActivity;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.config.utils.RouterGoUtils;
import com.dw.btime.config.utils.bturl.BTUrl;
import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.dto.event.EventTopic;
import com.dw.btime.dto.event.EventTopicListRes;
import com.dw.btime.event.R;
import com.dw.btime.event.config.EventExInfo;
import com.dw.btime.event.item.EventTopicItem;
import com.dw.btime.event.mgr.EventMgr;
import com.dw.btime.event.view.EventTopicListItemView;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.core.imageloader.SimpleImageLoader;
import com.dw.core.imageloader.listener.PauseOnScrollListener;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.NetWorkUtils;

import java.util.ArrayList;
import java.util.List;

public class EventTopicListActivity extends BTListBaseActivity {
    /**
     * Row types, used as item types and as adapter view types; they must stay within 0..2 because
     * getViewTypeCount returns 3.
     */
    public static final int TYPE_TOPIC = 0;
    public static final int TYPE_MORE = 1;
    public static final int TYPE_DIVIDER = 2;
    private TopicListAdapter adapter;
    /**
     * One shared load-more row that both list builders append, and that updateTopicList removes
     * before it appends a new page.
     */
    private BaseItem moreItem = new BaseItem(TYPE_MORE);
    private View titleBarLine;
    /**
     * Request id returned by the last load-more call; a reply with this id is appended instead of
     * rebuilt from the cache.
     */
    private long pendingRequestId = 0l;
    /**
     * Start offset for the next page, taken from the last successful reply and set to 0 when the
     * reply carries no start.
     */
    private long nextStart = 0L;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event_topic_list);
        TitleBarV1 titleBar = (TitleBarV1) findViewById(R.id.title_bar);
        titleBarLine = titleBar.getBtLine();
        // The title bar's bottom line starts hidden; onScroll shows or hides it as the list moves.
        BtBottomLineHelper.initTitleBarBottomLineGone(titleBarLine);
        titleBar.setTitleText(R.string.str_event_topic_title);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                // Leaving through the title bar sets RESULT_OK, like the back key, so a caller can
                // react when it gets the result.
                finishWithResult();
            }
        });
        titleBar.setOnDoubleClickTitleListener(new TitleBarV1.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View v) {
                DWViewUtils.moveListViewToTop(mListView);
            }
        });
        titleBar.setOnRightItemClickListener(new TitleBarV1.OnRightItemClickListener() {
            @Override
            public void onRightItemClick(View v) {
                Intent intent = new Intent(EventTopicListActivity.this, EventPostOwnListActivity.class);
                startActivity(intent);
            }
        });

        mProgress = findViewById(R.id.progress);
        mEmpty = findViewById(R.id.empty);
        mUpdateBar = (RefreshableView) findViewById(R.id.update_bar);
        mUpdateBar.setRefreshListener(this);
        mListView = (ListView) findViewById(R.id.list);
        mListView.setOnScrollListener(new PauseOnScrollListener(SimpleImageLoader.with(this), true,
                this));
        // 0xffffff has a zero alpha byte in ARGB, so the selector drawn on a pressed row is fully
        // transparent.
        mListView.setSelector(new ColorDrawable(0xffffff));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openTopicItem(position);
            }
        });

        EventMgr eventMgr = EventMgr.getInstance();
        // Shows the cached topics at once when there are any; otherwise the progress state stays
        // until the refresh below replies.
        List<EventTopic> topicList = eventMgr.getEventTopics("all");
        if (topicList == null || topicList.isEmpty()) {
            setState(1, false, true, true);
        } else {
            bindTopics();
            setState(0, false, false, true);
        }
        // Always asks the server for the first page, even when the cache was shown, so the list is
        // updated when the reply arrives.
        eventMgr.refreshEventTopicList(0l, true);

        scheduleCleanEventMsg();
    }

    private void scheduleCleanEventMsg() {
        // Posts the clean-event-count call to run later (delay 100) instead of running it during
        // onCreate.
        sendMessageOnBase(() -> sendCleanEventMsg(), 100);
    }

    private static void sendCleanEventMsg() {
        ConfigUtils.sendCleanEventMsgCount();
    }

    @Override
    public void setEmptyVisible(boolean visible, boolean isShowErrorTxt, String errorTxt) {
        // The empty view retries by refreshing from start 0, but only while idle, so a tap during
        // a running request sends nothing.
        DWViewUtils.setClickableEmptyViewVisible(mEmpty, this, visible, isShowErrorTxt, errorTxt, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mState == 0) {
                    EventMgr eventMgr = EventMgr.getInstance();
                    eventMgr.refreshEventTopicList(0l, true);
                    setState(1, true, false, true);
                }
            }
        });
    }

    @Override
    public void onRegisterMessageReceiver() {
        registerMessageReceiver("/event/topic/list/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                int requestId = bundle.getInt("requestId", 0);
                boolean setList = false;
                // Every reply ends the running request, which lets refresh, retry and load-more
                // send requests again.
                setState(0, false, false, true);
                List<EventTopic> topicList = null;
                // only a load-more request appends; anything else rebuilds from the cache
                if ((pendingRequestId != 0 && pendingRequestId == requestId)) {
                    setList = true;
                }
                boolean more = false;
                if (BaseActivity.isMessageOK(msg)) {
                    EventTopicListRes topicRes = (EventTopicListRes) msg.obj;
                    if (topicRes != null) {
                        topicList = topicRes.getList();
                        // nextStart is also updated by first-page refreshes, so a later load-more
                        // goes on from the newest reply.
                        nextStart = topicRes.getStart() != null ? topicRes.getStart() : 0;
                    }
                    if (setList) {
                        // Another page is assumed to exist when the reply holds at least the
                        // requested count; for example, count 20 and 20 topics gives more = true,
                        // 19 topics gives false.
                        int count = bundle.getInt("count", 0);
                        if (topicList != null && topicList.size() >= count) {
                            more = true;
                        }
                    }
                }
                if (setList) {
                    updateTopicList(topicList, more);
                } else {
                    // Refresh and failed replies rebuild from EventMgr's cache, so a failed
                    // refresh still shows whatever is cached.
                    bindTopics();
                }
            }
        });
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        // Shows the title bar bottom line only while the list is scrolled away from its top
        // position.
        BtBottomLineHelper.displayTitleBarBottomLine(view, titleBarLine);
    }

    private void logClickEvent(String logInfo) {
        AliAnalytics.logEventV3(getPageNameWithId(), "Click", logInfo, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mListView != null) {
            // Detaches the adapter so the list no longer holds it or the activity items it reads.
            mListView.setAdapter(null);
            mListView = null;
        }
        if (adapter != null) {
            adapter = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case EventExInfo.REQUEST_CODE_TO_EVENT_POST_LIST:
                // A post list opened from a topic returns RESULT_OK, and the topics are rebuilt
                // from the cache so changes made there show up.
                bindTopics();
                break;
        }
    }

    @Override
    public void onDoRefresh(RefreshableView view) {
        // Pull-to-refresh asks again for the first page; it is ignored while another request is
        // running.
        if (mState == 0) {
            EventMgr eventMgr = EventMgr.getInstance();
            eventMgr.refreshEventTopicList(0, true);
            setState(2, true, false, true);
        }
    }

    /**
     * Adapter over the activity's mItems; it holds no list of its own, so every change to mItems
     * must be followed by notifyDataSetChanged.
     */
    class TopicListAdapter extends BaseAdapter {
        private Context context;

        TopicListAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return mItems == null ? 0 : mItems.size();
        }

        @Override
        public Object getItem(int position) {
            if (mItems == null || position < 0 || position >= mItems.size()) {
                return null;
            }
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so row ids cannot tell rows apart.
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            BaseItem item = (BaseItem) getItem(position);
            // Returns the row's own item type, which works because the three type constants are 0,
            // 1 and 2; any other type in mItems would break view recycling.
            return item.itemType;
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            BaseItem item = (BaseItem) getItem(position);
            if (item == null) {
                // A position outside mItems returns null instead of a view.
                return null;
            }
            if (v == null) {
                if (item.itemType == TYPE_TOPIC) {
                    // Views are built only when there is no recycled view; getItemViewType makes
                    // sure a recycled view has the same type.
                    v = new EventTopicListItemView(EventTopicListActivity.this);
                } else if (item.itemType == TYPE_DIVIDER) {
                    v = new ImageView(context);
                    // Dividers are plain image views as wide as the list, with a height from the
                    // item margin dimension, filled with the page background color.
                    v.setLayoutParams(new AbsListView.LayoutParams(
                            AbsListView.LayoutParams.MATCH_PARENT,
                            getResources().getDimensionPixelSize(R.dimen.event_topic_list_item_margin)));
                    ((ImageView) v).setScaleType(ImageView.ScaleType.FIT_XY);
                    ((ImageView) v).setImageDrawable(new ColorDrawable(getResources().getColor(R.color.bg_page)));
                } else {
                    LayoutInflater inflater = LayoutInflater.from(context);
                    // Only the load-more row keeps a MoreItemHolder as its tag; divider rows have
                    // none.
                    v = inflater.inflate(R.layout.list_more, parent, false);
                    MoreItemHolder holder = new MoreItemHolder();
                    holder.progressBar = v.findViewById(R.id.more_item_progress);
                    v.setTag(holder);
                }
            }
            if (item.itemType == TYPE_TOPIC) {
                EventTopicItem topicItem = (EventTopicItem) item;
                try {
                    ((EventTopicListItemView) v).setInfo(topicItem);
                    FileItem fileItem = topicItem.fileItemList != null && !topicItem.fileItemList.isEmpty() ?
                            topicItem.fileItemList.get(0) : null;
                    ((EventTopicListItemView) v).setBanner(null);
                    // Uses the first file of the topic as its image, or null when the topic has
                    // none.
                    ImageLoaderUtil.loadImage(EventTopicListActivity.this, fileItem,
                            ((EventTopicListItemView) v));
                } catch (ClassCastException e) {
                    e.printStackTrace();
                }
            } else {
                // This branch handles both divider and load-more rows; dividers have no tag, so
                // the null check skips them.
                MoreItemHolder holder = (MoreItemHolder) v.getTag();
                if (holder != null) {
                    // mIsGetMore controls whether the load-more row shows its spinner.
                    if (mIsGetMore) {
                        holder.progressBar.setVisibility(View.VISIBLE);
                    } else {
                        holder.progressBar.setVisibility(View.GONE);
                    }
                }
            }
            // Only topic rows are registered for view monitoring, with their log info and ad track
            // list.
            if (v instanceof EventTopicListItemView) {
                String info = BaseItem.getLogTrackInfo(item);
                List<AdTrackApi> trackList = BaseItem.getAdTrackApiList(item);
                AliAnalytics.instance.monitorEventView(v, getPageNameWithId(), info, trackList);
            }
            return v;
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // The back key sets RESULT_OK and finishes through finishWithResult, and the
                // method then returns false.
                finishWithResult();
                break;
        }
        return false;
    }

    private void finishWithResult() {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Appends one page to the current rows, for load-more replies only. The old load-more row is
     * taken out first, searching from the end, so it never appears in the middle of the list.
     * Topics with a type of 0, 1, 2, 3, 10, 11 or 12 are added as a divider plus a topic row; any
     * other type, a null type or a null topic is skipped. The shared load-more row is added again
     * only when hasMore is true.
     */
    private void updateTopicList(List<EventTopic> topicList, boolean hasMore) {
        if (mItems == null) {
            mItems = new ArrayList<>();
        } else if (mItems.size() > 0) {
            for (int i = mItems.size() - 1; i >= 0; i--) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == TYPE_MORE) {
                    mItems.remove(i);
                    break;
                }
            }
        }
        if (topicList != null) {
            EventTopicItem topicItem;
            for (int i = 0; i < topicList.size(); i++) {
                EventTopic topic = topicList.get(i);
                // For example, a topic of type 5 is skipped, while type 11 adds two rows.
                if (topic != null && topic.getType() != null && (topic.getType() == 0 ||
                        topic.getType() == 1 ||
                        topic.getType() == 2 ||
                        topic.getType() == 10 ||
                        topic.getType() == 3 ||
                        topic.getType() == 11 ||
                        topic.getType() == 12)) {
                    topicItem = new EventTopicItem(topic, TYPE_TOPIC);
                    mItems.add(new BaseItem(TYPE_DIVIDER));
                    mItems.add(topicItem);
                }
            }
        }
        if (hasMore) {
            mItems.add(moreItem);
        }
        // Stops running file loads before the rows change; the adapter is created on first use and
        // later only told to redraw.
        stopFileLoad();
        if (adapter == null) {
            adapter = new TopicListAdapter(this);
            mListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private void openTopicItem(int position) {
        if (adapter == null || adapter.getItem(position) == null) {
            return;
        }
        // When the list has a header, a tap on position 0 opens the alert notify page with code
        // 121 instead of a topic.
        if (position == 0 && mListView.getHeaderViewsCount() > 0) {
            RouterGoUtils.toAlertNotify(this, true, 121);
        } else {
            // Converts the list position into an index in mItems by subtracting the header rows.
            position = position - mListView.getHeaderViewsCount();
            EventTopicItem topic = null;
            BaseItem baseItem = (BaseItem) adapter.getItem(position);
            if (baseItem != null && baseItem.itemType == TYPE_TOPIC) {
                topic = (EventTopicItem) baseItem;
                String logInfo = topic.logTrackInfoV2;
                // Logs the click and its monitor data before leaving the page, for every topic
                // row.
                logClickEvent(logInfo);
                ConfigUtils.addMonitorLog(this, topic.adTrackApiListV2, 2);
                // Types 10, 3, 11 and 12 open the topic's action URL. A URL that BTUrl can parse
                // goes to loadBTUrl, any other URL opens the help page, and an empty URL does
                // nothing.
                if (topic.topicType == 10) {
                    String url = topic.actionUrl;
                    if (!TextUtils.isEmpty(url)) {
                        BTUrl btUrl = BTUrl.parser(url);
                        if (btUrl != null) {
                            loadBTUrl(url, null, 0, getPageName());
                        } else {
                            RouterGoUtils.toHelp(this, url);
                        }
                    }
                } else if (topic.topicType == 3) {
                    String url = topic.actionUrl;
                    if (!TextUtils.isEmpty(url)) {
                        BTUrl btUrl = BTUrl.parser(url);
                        if (btUrl != null) {
                            loadBTUrl(url, null, 0, getPageName());
                        } else {
                            RouterGoUtils.toHelp(this, url);
                        }
                    }
                } else if (topic.topicType == 11) {
                    String url = topic.actionUrl;
                    if (!TextUtils.isEmpty(url)) {
                        BTUrl btUrl = BTUrl.parser(url);
                        if (btUrl != null) {
                            loadBTUrl(url, null, 0, getPageName());
                        } else {
                            RouterGoUtils.toHelp(this, url);
                        }
                    }
                } else if (topic.topicType == 12) {
                    String url = topic.actionUrl;
                    if (!TextUtils.isEmpty(url)) {
                        BTUrl btUrl = BTUrl.parser(url);
                        if (btUrl != null) {
                            loadBTUrl(url, null, 0, getPageName());
                        } else {
                            RouterGoUtils.toHelp(this, url);
                        }
                    }
                }else {
                    // Other allowed types (0, 1, 2) open the topic's post list for a result, so
                    // onActivityResult can rebuild the list when it returns.
                    Intent intent = new Intent(EventTopicListActivity.this, EventPostListActivity.class);
                    intent.putExtra("event_topic_id", topic.tid);
                    intent.putExtra("scope", "all");
                    startActivityForResult(intent, EventExInfo.REQUEST_CODE_TO_EVENT_POST_LIST);
                }
            }
        }
    }

    /**
     * Asks for the page starting at start and keeps the request id so the reply can be told apart
     * from refresh replies; it is ignored unless idle.
     */
    private void loadMoreTopics(long start) {
        if (mState == 0) {
            setState(3, false, false, true);
            EventMgr eventMgr = EventMgr.getInstance();
            pendingRequestId = eventMgr.refreshEventTopicList(start, false);
        }
    }

    /**
     * Rebuilds all rows from EventMgr's cached "all" list. A cache of 20 or more topics is taken
     * to mean another page may exist. Topic items already in mItems whose tid matches are updated
     * and reused instead of recreated. When the cache list is null the method changes nothing,
     * including the empty view.
     */
    private void bindTopics() {
        EventMgr eventMgr = EventMgr.getInstance();
        List<EventTopic> topicList = eventMgr.getEventTopics("all");
        List<BaseItem> postList = new ArrayList<>();
        boolean hasMore = false;
        if (topicList != null) {
            if (topicList.size() >= 20) {
                hasMore = true;
            }
            EventTopicItem topicItem;
            for (int i = 0; i < topicList.size(); i++) {
                EventTopic topic = topicList.get(i);
                if (topic != null && topic.getType() != null && (topic.getType() == 0
                        || topic.getType() == 1
                        || topic.getType() == 2
                        || topic.getType() == 10
                        || topic.getType() == 3
                        || topic.getType() == 11
                        || topic.getType() == 12)) {
                    topicItem = null;
                    // reuse the existing item for this topic so its state is kept
                    if (mItems != null) {
                        // A topic without a tid uses -1, so it only matches an existing item whose
                        // tid is -1.
                        long newTid = -1;
                        if (topic.getTid() != null) {
                            newTid = topic.getTid();
                        }
                        for (int j = 0; j < mItems.size(); j++) {
                            if (mItems.get(j) != null && mItems.get(j).itemType == TYPE_TOPIC) {
                                EventTopicItem item = (EventTopicItem) mItems.get(j);
                                if (item.tid == newTid) {
                                    item.update(topic);
                                    topicItem = item;
                                    // The reused item is removed from the old list so it is
                                    // matched at most once, even when two topics share a tid.
                                    mItems.remove(j);
                                    break;
                                }
                            }
                        }
                    }
                    if (topicItem == null) {
                        topicItem = new EventTopicItem(topic, TYPE_TOPIC);
                    }
                    postList.add(new BaseItem(TYPE_DIVIDER));
                    postList.add(topicItem);
                }
            }
            // The load-more row is added only when at least one topic was kept; for example, 20
            // cached topics that all have unknown types give no rows and no load-more row.
            if (postList.size() > 0 && hasMore) {
                postList.add(moreItem);
            }
            stopFileLoad();
            // Swaps in the new list; any old topic item that was not matched is dropped.
            mItems = postList;
            if (adapter == null) {
                adapter = new TopicListAdapter(this);
                mListView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
            if (mItems != null && mItems.size() > 0) {
                setEmptyVisible(false, false, null);
            } else {
                // With no rows, the empty view shows its error text only when the network is
                // unavailable.
                setEmptyVisible(true, !NetWorkUtils.networkIsAvailable(this), null);
            }
        }
    }

    @Override
    public void onBTMore() {
        // Load-more continues from the start offset of the last successful reply.
        loadMoreTopics(nextStart);
    }

    @Override
    public int getBTItemMoreType() {
        // Reports TYPE_MORE as the item type of the load-more row.
        return TYPE_MORE;
    }

    @Override
    public String getPageName() {
        return "Event_Topic_List";
    }
}
