/*
 * Lists the current user's own event posts, read from EventMgr under topic id 0 and scope "owned".
 * onCreate shows any cached posts at once and always asks for a server refresh. The
 * "/event/owned/post/list/get" listener then either appends a page or re-reads the whole cached
 * list. Tapping a post's topic title opens the topic's action URL for types 10 and 3; any other
 * type opens EventPostListActivity for a result, and a RESULT_OK from it reloads this list. Both
 * the back key and the title bar's left item finish with RESULT_OK.
 */
package com.dw.btime.event.controller.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.RefreshableView;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.utils.RouterGoUtils;
import com.dw.btime.config.utils.bturl.BTUrl;
import com.dw.btime.dto.event.EventPost;
import com.dw.btime.dto.event.EventPostListRes;
import com.dw.btime.dto.event.EventTopic;
import com.dw.btime.event.R;
import com.dw.btime.event.config.EventExInfo;
import com.dw.btime.event.item.EventPostListItem;
import com.dw.btime.event.mgr.EventMgr;
import com.dw.core.utils.BTMessageLooper;

import java.util.List;

public class EventPostOwnListActivity extends EventPostListBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarFlag(0xff0000);
        setContentView(R.layout.event_post_own_list);
        mParent = findViewById(R.id.root);
        initSharebar();
        TitleBarV1 titleBar = (TitleBarV1) findViewById(R.id.title_bar);
        titleBar.setTitleText(getResources().getString(R.string.str_event_topic_own_list_title));
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                finishWithOk();
            }
        });
        titleBar.setOnDoubleClickTitleListener(new TitleBarV1.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View view) {
                // Double-tapping the title scrolls the list back to its first row.
                DWViewUtils.moveListViewToTop(mListView);
            }
        });
        mProgress = findViewById(R.id.progress);
        mEmpty = findViewById(R.id.empty);
        mUpdateBar = (RefreshableView) findViewById(R.id.update_bar);
        mUpdateBar.setRefreshListener(this);
        mListView = (ListView) findViewById(R.id.list);
        mListView.setOnScrollListener(this);
        mListView.setSelector(new ColorDrawable(0xffffff));
        mListView.setVerticalScrollBarEnabled(false);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        EventMgr eventMgr = EventMgr.getInstance();
        // Cached posts are shown before the network answers. The same (0L, "owned") pair is read
        // again wherever the list is reloaded.
        List<EventPost> eventPostList = eventMgr.getEventPosts(0L, "owned");
        if(eventPostList != null && !eventPostList.isEmpty()) {
            updateList(eventPostList);
            setState(0, false, false, true);
        } else {
            setState(1, false, true, true);
        }

        // The refresh runs even when the cache had posts, so the list is later replaced with the
        // server's result by the message listener.
        eventMgr.refreshOwnEventPostList(0L, true);
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/event/owned/post/list/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                Bundle bundle = message.getData();
                int requestId = bundle.getInt("requestId", 0);
                // Every response, success or failure, resets the state to 0. This re-enables
                // pull-to-refresh in onDoRefresh.
                setState(0, false, false, true);
                List<EventPost> postList = null;
                // The response is a next page only when it answers the pending paging request. For
                // example, with mMoreRequestId 5, a requestId of 5 appends, and a requestId of 3
                // is handled as a full refresh.
                boolean more = mMoreRequestId != 0 && mMoreRequestId == requestId;
                if (isMessageOK(message)) {
                    //本次请求成功
                    EventPostListRes obj = (EventPostListRes) message.obj;
                    if (obj != null) {
                        postList = obj.getList();
                    }
                    boolean loadMore = false;
                    if (more) {
                        // A page is taken to have more behind it only if it came back full. With
                        // count 20, a page of 20 posts sets loadMore and a page of 12 does not. If
                        // count is missing it reads as 0, so any non-null list sets loadMore.
                        int count = bundle.getInt("count", 0);
                        if (postList != null && postList.size() >= count) {
                            loadMore = true;
                        }
                    }
                    if (more) {
                        onMorePosts(postList, loadMore);
                    } else {
                        // A full refresh does not use this response's list. It reloads the whole
                        // owned list from EventMgr.
                        List<EventPost> eventPostList = EventMgr.getInstance().getEventPosts(0L, "owned");
                        updateList(eventPostList);
                    }
                } else {
                    // If the request failed and nothing is shown, the empty view appears. A failed
                    // page request ends paging. A failed refresh with posts already shown leaves
                    // them as they are.
                    if (mItems == null || mItems.size() == 0) {
                        setEmptyVisible(true, true, null);
                    } else if (more) {
                        onMorePosts(null, false);
                    }

                }
            }
        });
    }

    @Override
    public void onBTMore() {
        String scope = getPostScope();
        onMore(0L, scope, mLastId);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK change nothing.
        if (resultCode != RESULT_OK) {
            return;
        }
        // EventPostListActivity was started from onTopicTitleClick with this code, so the own list
        // is reloaded from EventMgr when it returns OK.
        if (requestCode == EventExInfo.REQUEST_CODE_TO_EVENT_POST_LIST){
            EventMgr eventMgr = EventMgr.getInstance();
            List<EventPost> eventPostList = eventMgr.getEventPosts(0L, "owned");
            updateList(eventPostList);
        }
    }

    @Override
    public void onDoRefresh(RefreshableView view) {
        // A pull is ignored unless mState is 0. That value is only set when cached posts exist or
        // a response has arrived, so a pull during loading sends no second request.
        if (mState == 0) {
            EventMgr.getInstance().refreshOwnEventPostList(0L, true);
            setState(2, true, false, true);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The back key finishes with RESULT_OK. false is returned for every key, this one
        // included.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithOk();
        }
        return false;
    }

    /**
     * Both exits from this screen go through here, so the caller always gets RESULT_OK.
     */
    private void finishWithOk() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public EventTopic getTopic(long postId) {
        // Returns the topic of the type-0 item whose pid equals postId, or null when there is none.
        EventPostListItem item = findPostListItem(postId);
        return item != null ? EventMgr.getInstance().getEventTopic(item.tid) : null;
    }

    /**
     * Returns the topic's type. It returns -1 when the post, its tid, the cached topic or that
     * topic's type is null.
     */
    @Override
    public int getTopicType(EventPost post) {
        if (post != null && post.getTid() != null) {
            EventMgr eventMgr = EventMgr.getInstance();
            EventTopic topic = eventMgr.getEventTopic(post.getTid());
            if (topic != null && topic.getType() != null) {
                return topic.getType();
            }
        }
        return -1;
    }

    @Override
    public void onTopicTitleClick(long postId) {
        EventPostListItem item = null;
        boolean hasItem = false;
        // With no items at all, a tap does nothing.
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                // Scans for the type-0 item whose pid matches. item may still hold the last
                // non-matching type-0 item after the loop, which is why hasItem, not item, decides
                // below.
                if (mItems.get(i).itemType == 0) {
                    item = (EventPostListItem) mItems.get(i);
                    if (item.pid == postId) {
                        hasItem =true;
                        break;
                    }
                }
            }
            if(!hasItem){
                return;
            }
            EventMgr mEventMgr = EventMgr.getInstance();
            EventTopic eventTopic = mEventMgr.getEventTopic(item.tid);
            // A topic EventMgr does not know about makes the tap do nothing, not even a log.
            if (eventTopic != null) {
                logTopicClick(eventTopic.getLogTrackInfo());
                // A topic with no type counts as type 0, so it goes to the list screen below.
                int type = 0;
                if (eventTopic.getType() != null) {
                    type = eventTopic.getType();
                }
                String actionUrl = eventTopic.getActionUrl();
                // Types 10 and 3 are handled the same way. An action URL that BTUrl can parse is
                // loaded in the app, and any other non-empty URL goes to RouterGoUtils.toHelp.
                // With an empty URL nothing opens, and these types never reach the list screen.
                if (type == 10) {
                    if (!TextUtils.isEmpty(actionUrl)) {
                        if (BTUrl.parser(actionUrl) != null) {
                            loadBTUrl(actionUrl, null, 0, getPageName());
                            return;
                        } else {
                            RouterGoUtils.toHelp(this, actionUrl);
                        }
                    }
                    return;
                } else if (type == 3) {
                    if (!TextUtils.isEmpty(actionUrl)) {
                        if (BTUrl.parser(actionUrl) != null) {
                            loadBTUrl(actionUrl, null, 0, getPageName());
                            return;
                        } else {
                            RouterGoUtils.toHelp(this, actionUrl);
                        }
                    }
                    return;
                }
                Intent intent = new Intent(this, EventPostListActivity.class);
                intent.putExtra(EventExInfo.KEY_EVENT_TOPIC_ID, item.tid);
                // A postState above 0 opens the topic with scope "all", and 0 or less opens it
                // with "owned". For example, postState 1 gives "all".
                if (item.postState > 0) {
                    intent.putExtra("scope", "all");
                } else {
                    intent.putExtra("scope", "owned");
                }
                startActivityForResult(intent, EventExInfo.REQUEST_CODE_TO_EVENT_POST_LIST);
            }
        }
    }

    @Override
    protected boolean isOwnPage() {
        return true;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

    }

    @Override
    public String getPageName() {
        return "Event_Own_List";
    }

    /**
     * Logs a "Click" under the page name with id, carrying the topic's log-track string.
     */
    private void logTopicClick(String logTrack){
        AliAnalytics.logEventV3(getPageNameWithId(), "Click", logTrack, null);
    }

    /**
     * The scope used for paging in onBTMore.
     */
    @Override
    public String getPostScope() {
        return "owned";
    }
}
