/*
 * Shows one event topic as a list: a header with the topic's picture, title, time, place, tags and
 * organizer, then a paged list of posts in a switchable scope, and a bottom bar to join, cancel or
 * share. The topic and its posts are read from EventMgr's cache first. Refreshes are requested
 * through EventMgr, and their replies arrive as messages on named paths; the handlers then re-read
 * the cache and rebuild the list. getTopicShareUrl copies the topic into fields (type, action,
 * status, scope, join state) that the bottom bar, joining, sharing and header binding all read, so
 * it runs before them whenever the topic is (re)loaded. Joining opens a create screen for a
 * result, and the returned post id is put at the top of the list; finishWithResult reports post
 * and join changes back to the caller.
 */
package com.dw.btime.event.controller.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.config.FileConfig;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.dialog.ListDialogConfig;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.RefreshableView;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.BBStoryConfig;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.media.BTStickerEngine;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.config.utils.ConfigLocationUtils;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.config.utils.RouterGoUtils;
import com.dw.btime.config.utils.bturl.BTUrl;
import com.dw.btime.dto.event.EventPost;
import com.dw.btime.dto.event.EventPostListRes;
import com.dw.btime.dto.event.EventTopic;
import com.dw.btime.dto.event.EventTopicTag;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.event.R;
import com.dw.btime.event.item.EventPostListItem;
import com.dw.btime.event.mgr.EventMgr;
import com.dw.btime.event.view.EventPostScopeItemView;
import com.dw.btime.module.qbb_fun.imageloader.DWImageUrlUtil;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.module.qbb_fun.utils.FileDataUtils;
import com.dw.core.imageloader.SimpleImageLoader;
import com.dw.core.imageloader.listener.PauseOnScrollListener;
import com.dw.core.imageloader.request.RequestManager;
import com.dw.core.imageloader.request.target.SimpleITarget;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.ClipboardUtils;
import com.dw.core.utils.MD5Digest;
import com.dw.core.utils.NetWorkUtils;
import com.dw.router.QbbRouter;
import com.dw.uc.mgr.UserDataMgr;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

/**
 * Much of the list state used here is inherited from EventPostListBaseActivity (mItems, mAdapter,
 * mListView, mHasJoined, mPause, mDataChanged, mOwnPost, mMoreItem) and is edited in place by the
 * handlers below.
 */
public class EventPostListActivity extends EventPostListBaseActivity {
    /**
     * Request codes that onActivityResult dispatches on. Under 149 the extra
     * from_community_fix_action is read: 4 and 3 are the same values the ticket and join buttons
     * pass to showFixNameErrorDlg, so the matching action resumes once a name is set.
     */
    private static final int REQUEST_REGISTER_EVENT = 95;
    private static final int REQUEST_POST_EVENT = 96;
    private static final int REQUEST_COMPLETE_NAME = 149;
    private EventTopic topic;
    private ImageView thumbView;
    private TextView titleView;
    private TextView timeView;
    private TextView desView;
    private View tagLayout;
    private TextView tagText1;
    private TextView tagText2;
    private TextView tagText3;
    private TextView tagText4;
    private View eventDisplay;
    private ImageView displayLine;
    private TextView locationName;
    private TextView locationDistance;
    private TextView locationTime;
    private View sponsorLayout;
    private TextView sponsorName;
    private ImageView sponsorArrow;
    private View topicDetail;
    private TextView detailContent;
    private ImageView detailArrow;
    private View bottomBar;
    private View ticketView;
    private View joinView;
    private TextView ticketText;
    private TextView joinText;
    /**
     * One of "latest", "hot" or "rank"; it keys the cached post lists in EventMgr, is reset by
     * getTopicShareUrl and is toggled by onChange.
     */
    private String postScope;
    private int topicType;
    /**
     * Stays -1 when the topic carries no action, and -1 falls into the join button's not-supported
     * branch.
     */
    private int topicAction = -1;
    /**
     * Any nonzero value keeps the bottom bar hidden, because refreshBottomBar returns before
     * showing it; the value 2 also sets hasResult.
     */
    private int topicStatus = 0;
    private String actionUrl;
    private int postNum;
    private String topicTitle;
    private String topicDes;
    private String topicPicture;
    private String topicLabel;
    private String topicSecret;
    /**
     * The secret from the launching intent, used to fetch the topic before it is cached;
     * topicSecret, taken from the loaded topic, is used by the broadcast receiver instead.
     */
    private String intentSecret;
    private long topicId;
    private ImageView popupBg;
    /**
     * True only when topicStatus is 2. It makes "rank" the starting scope and makes onChange
     * toggle latest/rank instead of latest/hot.
     */
    private boolean hasResult;
    private List<String> adWatermarks;

    /**
     * Chooses which EventMgr cache the topic lives in (getSkipEventTopic or getEventTopic), and
     * lets the page open and fetch the topic when none is cached yet.
     */
    private boolean isModuleSkip = false;

    /**
     * Tag of the latest thumbnail request, passed to the image loader with each load.
     */
    private int requestTag;
    /**
     * Set by the broadcast receiver when it asks for both the topic and the post list. While set,
     * onRefreshDone waits for two replies, updateSkipTopic leaves the list alone, and the list
     * reply re-checks the join state.
     */
    private boolean refreshRequested = false;
    /**
     * Marks that the first of the two replies after a combined refresh has arrived; once set, each
     * later reply clears the loading UI.
     */
    private boolean loadPending = false;

    /**
     * Set when openActionUrl leaves for the action link, so the next UI-change broadcast triggers
     * one refresh; the receiver clears it.
     */
    private boolean btUrlOpened = false;
    private UiChangeReceiver uiReceiver;
    /**
     * Join state at the time the page opened. finishWithResult compares mHasJoined against it to
     * report a change.
     */
    private boolean topicHasJoin = false;
    /**
     * Only forwarded to the create screen in joinEvent.
     */
    private String intentScope;
    /**
     * Set on back key down so that key up finishes the page only for a press that began while this
     * activity had focus.
     */
    private boolean backPressed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarFlag(0xFF0000);
        // A missing id reads as 0, which then makes the cache lookup below find nothing.
        topicId = getIntent().getLongExtra("event_topic_id", 0L);
        isModuleSkip = getIntent().getBooleanExtra("is_module_skip", false);
        intentSecret = getIntent().getStringExtra("secret");
        intentScope = getIntent().getStringExtra("scope");
        pageExtInfo.put("pageitemId", String.valueOf(topicId));

        EventMgr eventMgr = EventMgr.getInstance();
        if (isModuleSkip) {
            topic = eventMgr.getSkipEventTopic(topicId);
        } else {
            topic = eventMgr.getEventTopic(topicId);
        }
        // A missing topic only ends the page when it is not a module skip; a module skip goes on
        // with topic null and fetches it further down.
        if (topic == null) {
            if (!isModuleSkip) {
                ConfigCommonUtils.showTipInfo(this, R.string.str_event_topic_not_exist);
                finish();
                return;
            }
        }
        // Snapshot of the join state at open time, compared against mHasJoined by
        // finishWithResult.
        if (topic != null) {
            if (topic.getHasJoin() != null) {
                topicHasJoin = topic.getHasJoin();
            }
        }
        // Runs even when topic is null. The fields then keep their defaults, so topicStatus 0
        // gives hasResult false and postScope "latest".
        getTopicShareUrl(topic);
        setContentView(R.layout.event_post_list);
        mParent = findViewById(R.id.root);
        initSharebar();
        TitleBarV1 titleBar = findViewById(R.id.title_bar);
        titleBar.setTitleText(R.string.str_event_topic_title);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View view) {
                finishWithResult();
            }
        });
        titleBar.setOnDoubleClickTitleListener(new TitleBarV1.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View v) {
                DWViewUtils.moveListViewToTop(mListView);
            }
        });
        // The share icon gets a right margin from a dimension resource, but only when its layout
        // params support margins.
        ImageView iconView = titleBar.addRightImage(R.drawable.ic_community_item_share);
        ViewGroup.LayoutParams layoutParams = iconView.getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) layoutParams).rightMargin = getResources().getDimensionPixelOffset(R.dimen.titlebar_to_v1_right_text_margin);
            iconView.setLayoutParams(layoutParams);
        }
        titleBar.setOnRightItemClickListener(new TitleBarV1.OnRightItemClickListener() {
            @Override
            public void onRightItemClick(View v) {
                showShareBar(0, null);
            }
        });

        bottomBar = findViewById(R.id.bottom_bar);
        ticketView = bottomBar.findViewById(R.id.view_ticket);
        joinView = bottomBar.findViewById(R.id.view_join);
        ticketText = bottomBar.findViewById(R.id.tv_ticket);
        joinText = bottomBar.findViewById(R.id.tv_join);
        mProgress = findViewById(R.id.progress);
        mEmpty = findViewById(R.id.empty);
        // The empty view starts hidden; the message handlers show it when a load fails offline
        // with nothing to show.
        setEmptyVisible(false, false, null);
        mUpdateBar = findViewById(R.id.update_bar);
        mUpdateBar.setRefreshListener(this);

        mListView = findViewById(R.id.list);
        // PauseOnScrollListener pauses image loading during scrolls and passes scroll events on to
        // this activity.
        mListView.setOnScrollListener(new PauseOnScrollListener(SimpleImageLoader.with(this), true, this));
        mListView.setSelector(new ColorDrawable(0xFFFFFF));

        // Without a user name the fix-name dialog opens with 4, and onActivityResult later calls
        // onTicketClick for that value.
        ticketView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ConfigUtils.isEmptyUserName()) {
                    ConfigCommonUtils.showFixNameErrorDlg(EventPostListActivity.this, 4, 0L);
                } else {
                    onTicketClick();
                }
            }
        });
        joinView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Action 11 is only offered on Lollipop and above, and only when the topic's
                // template version is known and not above BBSTORY_SUPPORT_VERSION. A null version
                // shows the not-supported dialog. When the topic or its sample info is null, the
                // click does nothing.
                if (topicAction == 11) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        DWDialog.showCommonDialog(EventPostListActivity.this, R.string.str_prompt, R.string.system_version_too_low,
                                R.layout.bt_custom_hdialog, true, R.string.str_ok, 0, null);
                    } else if (topic != null && topic.getBbStoryTemplateSampleInfo() != null) {
                        Integer version = topic.getBbStoryTemplateSampleInfo().getVersion();
                        if (version == null || version > BBStoryConfig.BBSTORY_SUPPORT_VERSION) {
                            DWDialog.showCommonDialog(EventPostListActivity.this, R.string.str_prompt, R.string.str_event_not_support,
                                    R.layout.bt_custom_hdialog, true, R.string.str_ok, 0, null);
                        } else {
                            checkUserNameAndJoin();
                        }
                    }
                } else if (topicAction == 0 || topicAction == 1
                        || topicAction == 2 || topicAction == 3
                        || topicAction == 4 || topicAction == 5
                        || topicAction == 10) {
                    // Reached for actions 0 to 5 and 10; any other value, including the default
                    // -1, gets the not-supported dialog below.
                    checkUserNameAndJoin();
                } else {
                    DWDialog.showCommonDialog(EventPostListActivity.this, R.string.str_prompt, R.string.str_event_not_support,
                            R.layout.bt_custom_hdialog, true, R.string.str_ok, 0, null);
                }
            }

            // Passes 3 to the fix-name dialog, so onActivityResult can call joinEvent once a name
            // is set.
            void checkUserNameAndJoin() {
                if (ConfigUtils.isEmptyUserName()) {
                    ConfigCommonUtils.showFixNameErrorDlg(EventPostListActivity.this, 3, 0L);
                } else {
                    joinEvent();
                }
            }
        });

        // A topic with a nonzero status keeps the bottom bar hidden from the start;
        // refreshBottomBar below will not show it either.
        if (topicStatus != 0) {
            stopAudio(false);
        }
        // Only operators get a reaction to row clicks; for a post row they get the operator menu
        // from getPostShareUrl.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (ConfigUtils.isOperator()) {
                    int headerCount = mListView.getHeaderViewsCount();
                    // ListView positions count header views. With one header, a click at position
                    // 3 maps to mItems index 2.
                    position = position - headerCount;
                    if (mAdapter == null || mAdapter.getItem(position) == null) {
                        return;
                    }
                    BaseItem baseItem = (BaseItem) mAdapter.getItem(position);
                    if (baseItem.itemType == 0) {
                        EventPostListItem eventPostListItem = (EventPostListItem) baseItem;
                        getPostShareUrl(eventPostListItem);
                    }
                }
            }
        });
        // Builds the join/ticket bar from the fields getTopicShareUrl set, before any list data is
        // shown.
        refreshBottomBar();
        if (topic != null) {
            // A stale module-skip topic is refetched alone; its reply on /event/topic/get builds
            // the header and list in updateSkipTopic.
            if (isModuleSkip && eventMgr.isNeedRefreshSkipTopic(topicId)) {
                stopAudio(false);
                setState(1, false, true, true);
                eventMgr.refreshEventTopicOnly(topicId, intentSecret);
            } else {
                // Cached posts are shown at once when present, and the first page (start id 0) is
                // always requested so that the reply replaces them.
                addTopicHeader(topic);
                List<EventPost> posts = eventMgr.getEventPosts(topicId, postScope);
                if (posts == null || posts.isEmpty()) {
                    setState(1, false, true, true);
                } else {
                    updateList(posts);
                    setState(0, false, false, true);
                }
                eventMgr.refreshEventPostList(topicId, postScope, 0L, true);
            }
        } else if (isModuleSkip) {
            stopAudio(false);
            setState(1, false, true, true);
            eventMgr.refreshEventTopicOnly(topicId, intentSecret);
        }
        // The receiver is unregistered in onDestroy.
        registerUiReceiver();
        popupBg = (ImageView) findViewById(R.id.bg_popup);
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // Reply for a post list page. Whether it is a first page or a "more" page is told by
        // comparing its requestId with mMoreRequestId.
        registerMessageReceiver("/event/topic/post/list/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                int requestId = bundle.getInt("requestId", 0);
                // Runs before any early return, so the wait dialog and loading state are cleared
                // on failure too.
                onRefreshDone();
                boolean more = false;
                if (mMoreRequestId != 0 && mMoreRequestId == requestId) {
                    more = true;
                }
                boolean hasMore = false;
                List<EventPost> posts = null;
                if (BaseActivity.isMessageOK(msg)) {
                    EventPostListRes topicListRes = (EventPostListRes) msg.obj;
                    if (topicListRes != null)
                        posts = topicListRes.getList();
                    if (more) {
                        int count = bundle.getInt("count", 0);
                        // More pages are assumed while a page comes back full: if 20 were asked
                        // for and 20 came back, hasMore is true; 15 ends paging.
                        if (posts != null && posts.size() >= count) {
                            hasMore = true;
                        }
                    }
                } else {
                    // Only an offline failure changes the UI here. With no rows at all the empty
                    // view is shown and handling stops; with rows on screen, only the scope-empty
                    // hint follows what is cached.
                    if (!NetWorkUtils.networkIsAvailable(EventPostListActivity.this)) {
                        if (mItems == null || mItems.isEmpty()) {
                            setEmptyVisible(true, true, null);
                            stopAudio(false);
                            return;
                        } else {
                            EventMgr eventMgr = EventMgr.getInstance();
                            List<EventPost> cachedPosts = eventMgr.getEventPosts(topicId, postScope);
                            if (cachedPosts == null || cachedPosts.isEmpty()) {
                                setScopeEmptyVisible(true);
                            } else {
                                setScopeEmptyVisible(false);
                            }
                            stopAudio(false);
                        }
                    }
                }
                // A first page is rebuilt from EventMgr's cache, not from the reply body, so a
                // failed refresh still shows the cached posts.
                if (more) {
                    onMorePosts(posts, hasMore);
                } else {
                    EventMgr eventMgr = EventMgr.getInstance();
                    posts = eventMgr.getEventPosts(topicId, postScope);
                    updateList(posts);
                    // After a refresh started by the broadcast receiver, the new list may hold the
                    // user's own post, so the join state and bar are recomputed.
                    if (refreshRequested) {
                        checkJoinedPosts(posts);
                        refreshBottomBar();
                    }
                }
            }
        });
        // Reply for the topic itself; a success rebuilds the header, bar and (when no combined
        // refresh is pending) the list through updateSkipTopic.
        registerMessageReceiver("/event/topic/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                onRefreshDone();
                if (BaseActivity.isMessageOK(msg)) {
                    sendMessageOnBase(() -> updateSkipTopic(), 0L);
                } else {
                    if (!NetWorkUtils.networkIsAvailable(EventPostListActivity.this)) {
                        if (mItems == null || mItems.isEmpty()) {
                            setEmptyVisible(true, true, null);
                            stopAudio(false);
                            return;
                        } else {
                            EventMgr eventMgr = EventMgr.getInstance();
                            List<EventPost> posts = eventMgr.getEventPosts(topicId, postScope);
                            if (posts == null || posts.isEmpty()) {
                                setScopeEmptyVisible(true);
                            } else {
                                setScopeEmptyVisible(false);
                            }
                            stopAudio(false);
                        }
                    }
                }
            }

            // Re-reads the module-skip topic from the cache and repeats the onCreate steps:
            // fields, bar, then header. addTopicHeader does nothing once a header exists.
            private void updateSkipTopic() {
                EventMgr eventMgr = EventMgr.getInstance();
                topic = eventMgr.getSkipEventTopic(topicId);
                getTopicShareUrl(topic);
                if (topicStatus != 0) {
                    stopAudio(false);
                }
                refreshBottomBar();
                addTopicHeader(topic);
                // During a combined refresh the list reply rebuilds the list, so it is skipped
                // here.
                if (!refreshRequested) {
                    List<EventPost> posts = eventMgr.getEventPosts(topicId, postScope);
                    updateList(posts);
                }
            }
        });
        // Reply to deleting a post, sent after the cancel-join dialog asks EventMgr to delete the
        // user's own post.
        registerMessageReceiver("/event/post/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideWaitDialog();
                if (BaseActivity.isMessageOK(msg)) {
                    Bundle bundle = msg.getData();
                    long id = bundle.getLong("event_post_id", 0L);
                    if (mItems != null) {
                        // Removes each post row whose pid matches the deleted id.
                        for (int i = 0; i < mItems.size(); i++) {
                            if (mItems.get(i).itemType == 0
                                    && ((EventPostListItem) mItems.get(i)).pid == id) {
                                mItems.remove(i);
                            }
                        }
                        // When no post row is left, the first itemType 2 row is dropped too, so no
                        // scope row sits above an empty list.
                        boolean has = false;
                        for (int i = 0; i < mItems.size(); i++) {
                            BaseItem baseItem = mItems.get(i);
                            if (baseItem != null && baseItem.itemType == 0) {
                                has = true;
                                break;
                            }
                        }
                        if (!has) {
                            for (int i = 0; i < mItems.size(); i++) {
                                BaseItem baseItem = mItems.get(i);
                                if (baseItem != null && baseItem.itemType == 2) {
                                    mItems.remove(i);
                                    break;
                                }
                            }
                        }
                        // The topic's post count is lowered by one and shown through
                        // changePostNum; mPostChanged makes finishWithResult report a change.
                        postNum = postNum - 1;
                        changePostNum(postNum);
                        mPostChanged = true;
                        // While paused the adapter is not notified; onResume sees mDataChanged and
                        // notifies then.
                        if (mPause) {
                            mDataChanged = true;
                        } else {
                            notifyChangedIfNeed(true);
                        }
                        if (mItems == null || mItems.size() <= 0) {
                            setPostEmptyVisible(true);
                        } else {
                            setPostEmptyVisible(false);
                        }
                    }
                    // Deleting the user's post undoes the join, so the bar goes back to the join
                    // state and the cached own post is cleared if it was this one.
                    mHasJoined = false;
                    refreshBottomBar();
                    if (mOwnPost != null && mOwnPost.pid == id) {
                        mOwnPost = null;
                    }
                } else {
                    // Errors are only shown while the page is in front.
                    if (BaseActivity.isMessageError(msg)) {
                        if (!mPause) {
                            ConfigCommonUtils.showError(EventPostListActivity.this, msg.arg1);
                        }
                    }
                }
            }
        });
        // Reply to the operator blacklist request from getPostShareUrl, which showed the wait
        // dialog.
        registerMessageReceiver("/forum/opt/blacklist/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideWaitDialog();
                if (BaseActivity.isMessageOK(msg)) {
                    ConfigCommonUtils.showTipInfo(EventPostListActivity.this, R.string.str_oper_succeed);
                } else {
                    ConfigCommonUtils.showTipInfo(EventPostListActivity.this, R.string.str_oper_failed);
                }
            }
        });
    }

    /**
     * Pending list changes from while paused are applied first; otherwise image loading restarts
     * unless the list is scrolling.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mDataChanged) {
            notifyChangedIfNeed(false);
        } else if (!mIsScroll) {
            startFileLoad();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterUiReceiver();
    }

    /**
     * Latest and rank pages continue from the last post id. Hot pages continue from a count
     * instead: with 40 hot posts cached, 40 is passed as the start.
     */
    @Override
    public void onBTMore() {
        if ("latest".equals(getPostScope()) ||
                "rank".equals(getPostScope())) {
            onMore(topicId, getPostScope(), mLastId);
        } else if ("hot".equals(getPostScope())) {
            EventMgr eventMgr = EventMgr.getInstance();
            List<EventPost> posts = eventMgr.getEventPosts(topicId, "hot");
            int count = 0;
            if (posts != null) {
                count = posts.size();
            }
            onMore(topicId, getPostScope(), count);
        }
    }

    /**
     * Only RESULT_OK results are handled. A register result inserts the new post directly; a post
     * result may also switch the scope first (findPostItem).
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_REGISTER_EVENT) {
            if (data != null) {
                long pid = data.getLongExtra("event_post_id", 0L);
                insertRegisteredPostItem(pid);
            }
        } else if (requestCode == REQUEST_POST_EVENT) {
            if (data != null) {
                long pid = data.getLongExtra("event_post_id", 0L);
                findPostItem(pid);
            }
        } else if (requestCode == REQUEST_COMPLETE_NAME) {
            int fromAction = -1;
            if (data != null) {
                fromAction = data.getIntExtra("from_community_fix_action", -1);
            }
            if (fromAction == 4) {
                onTicketClick();
            } else if (fromAction == 3) {
                joinEvent();
            }
        }
    }

    /**
     * A pull to refresh is only acted on in state 0, so it is ignored while another load is
     * running.
     */
    @Override
    public void onDoRefresh(RefreshableView view) {
        if (mState == 0) {
            EventMgr eventMgr = EventMgr.getInstance();
            eventMgr.refreshEventPostList(topicId, postScope, 0L, true);
            setState(2, true, false, true);
        }
    }

    /**
     * The page only finishes on a key up whose key down was seen here; a key up without one
     * returns false and does nothing.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!backPressed) {
                return false;
            }
            backPressed = false;
            finishWithResult();
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backPressed = true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shows the post with this pid at the top of the "latest" list. If the user is viewing "hot",
     * the scope is switched to "latest" first and the list is rebuilt from the cached latest
     * posts.
     */
    private void findPostItem(long pid) {
        EventMgr eventMgr = EventMgr.getInstance();
        if ("hot".equals(getPostScope())) {
            postScope = "latest";
            int headCount = mListView.getHeaderViewsCount();
            int firstPos = mListView.getFirstVisiblePosition();
            int itemCount = mListView.getChildCount();
            // Only the first itemType 2 row is looked at, and its view is updated only when it is
            // on screen.
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem baseItem = mItems.get(i);
                if (baseItem != null && baseItem.itemType == 2) {
                    int visibleFirst = firstPos - headCount;
                    if (i >= visibleFirst && i < visibleFirst + itemCount) {
                        // mItems index i sits at list position i + headCount, so its child index
                        // is i + headCount - firstPos; with one header and firstPos 3, i = 4 maps
                        // to child 2.
                        View view = mListView.getChildAt(i - firstPos + headCount);
                        if (view != null && view instanceof EventPostScopeItemView) {
                            ((EventPostScopeItemView) view).changeScope(postScope, hasResult);
                        }
                    }
                    break;
                }
            }
            List<EventPost> posts = eventMgr.getEventPosts(topicId, postScope);

            List<BaseItem> baseItems = new ArrayList<>();
            if (posts != null) {
                boolean hasMore = false;
                // When 20 or more latest posts are cached, more may exist, so the more row is
                // added at the end.
                if (posts.size() >= 20) {
                    hasMore = true;
                }
                for (int i = 0; i < posts.size(); i++) {
                    EventPost eventPost = posts.get(i);
                    if (eventPost != null) {
                        EventPostListItem item = null;
                        if (mItems != null) {
                            long epid = -1;
                            if (eventPost.getPid() != null) {
                                epid = eventPost.getPid();
                            }
                            // Existing row objects are reused and updated for posts already shown,
                            // and taken out of the old list so each is used once.
                            for (int j = 0; j < mItems.size(); j++) {
                                EventPostListItem it;
                                if (mItems.get(j) != null && mItems.get(j).itemType == 0) {
                                    it = (EventPostListItem) mItems.get(j);
                                    if (it.pid == epid) {
                                        it.update(eventPost);
                                        item = it;
                                        mItems.remove(j);
                                        break;
                                    }
                                }
                            }
                        }
                        if (item == null) {
                            item = new EventPostListItem(eventPost, getTopicType(eventPost), 0);
                        }
                        baseItems.add(item);
                    }
                }
                if (baseItems.size() > 0) {
                    if (hasMore) {
                        baseItems.add(mMoreItem);
                    }
                }
                // The old list is replaced, so rows not in the cached latest posts, the old scope
                // row among them, are dropped; a new scope row is added at the top below.
                mItems = baseItems;
            }
        }
        // The new post is looked up in the "latest" cache; when it is not found, nothing changes.
        EventPost eventPost = eventMgr.getEventPost("latest",
                topicId, pid);
        if (eventPost != null) {
            if (mItems != null) {
                for (int i = 0; i < mItems.size(); i++) {
                    BaseItem baseItem = mItems.get(i);
                    if (baseItem != null && baseItem.itemType == 0
                            && ((EventPostListItem) baseItem).pid == pid) {
                        mItems.remove(i);
                        break;
                    }
                }
            }
            int type = topicType;
            EventPostListItem item = new EventPostListItem(eventPost, type, 0);
            if (mItems == null) {
                mItems = new ArrayList<>();
            }
            // The last itemType 2 row is removed so that only the one added at index 0 remains.
            for (int i = mItems.size() - 1; i >= 0; i--) {
                BaseItem baseItem = mItems.get(i);
                if (baseItem != null && baseItem.itemType == 2) {
                    mItems.remove(i);
                    break;
                }
            }
            // After both inserts the scope row is first and the new post second.
            mItems.add(0, item);
            mItems.add(0, new BaseItem(2));
            if (mAdapter == null) {
                mAdapter = new EventPostListBaseActivity.EventPostAdapter(this);
                mListView.setAdapter(mAdapter);
            } else {
                notifyChangedIfNeed(true);
            }
            // Raises the topic's post count by one, marks the user as joined and repaints the bar;
            // when paused, onResume applies the list change.
            int num = getTopicPostNum();
            num++;
            setTopicPostNum(num);
            changePostNum(num);
            mHasJoined = true;
            refreshBottomBar();
            if (mPause) {
                mDataChanged = true;
            }
            setPostEmptyVisible(false);
        }
    }

    /**
     * Puts the post returned by the register screen at the top of the current list, after a scope
     * row, without changing the scope. The steps match the second half of findPostItem.
     */
    private void insertRegisteredPostItem(long pid) {
        EventMgr eventMgr = EventMgr.getInstance();
        EventPost eventPost = eventMgr.getEventPost("latest",
                topicId, pid);
        if (eventPost != null) {
            if (mItems != null) {
                for (int i = 0; i < mItems.size(); i++) {
                    BaseItem baseItem = mItems.get(i);
                    if (baseItem != null && baseItem.itemType == 0
                            && ((EventPostListItem) baseItem).pid == pid) {
                        mItems.remove(i);
                        break;
                    }
                }
            }
            int type = topicType;
            EventPostListItem item = new EventPostListItem(eventPost, type, 0);
            if (mItems == null) {
                mItems = new ArrayList<>();
            }
            for (int i = mItems.size() - 1; i >= 0; i--) {
                BaseItem baseItem = mItems.get(i);
                if (baseItem != null && baseItem.itemType == 2) {
                    mItems.remove(i);
                    break;
                }
            }
            mItems.add(0, item);
            mItems.add(0, new BaseItem(2));
            if (mAdapter == null) {
                mAdapter = new EventPostListBaseActivity.EventPostAdapter(this);
                mListView.setAdapter(mAdapter);
            } else {
                notifyChangedIfNeed(true);
            }
            int num = getTopicPostNum();
            num++;
            setTopicPostNum(num);
            changePostNum(num);
            mHasJoined = true;
            refreshBottomBar();
            if (mPause) {
                mDataChanged = true;
            }
            setPostEmptyVisible(false);
        }
    }

    // Shows or hides the bottom bar.
    private void stopAudio(boolean bshow) {
        if (bshow) {
            DWViewUtils.setViewVisible(bottomBar);
        } else {
            DWViewUtils.setViewGone(bottomBar);
        }
    }

    /**
     * With onlyJoin true each button spans the full width (MATCH_PARENT, weight 0); with false
     * both get width 0 and weight 1, so they split the row equally.
     */
    private void setTicketJoinLayout(boolean onlyJoin) {
        if (ticketView != null) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ticketView.getLayoutParams();
            if (lp == null) {
                lp = new LinearLayout.LayoutParams(onlyJoin ? LinearLayout.LayoutParams.MATCH_PARENT : 0,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
            }
            lp.width = onlyJoin ? LinearLayout.LayoutParams.MATCH_PARENT : 0;
            lp.weight = onlyJoin ? 0 : 1;

            ticketView.setLayoutParams(lp);
        }
        if (joinView != null) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) joinView.getLayoutParams();
            if (lp == null) {
                lp = new LinearLayout.LayoutParams(onlyJoin ? LinearLayout.LayoutParams.MATCH_PARENT : 0,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
            }
            lp.width = onlyJoin ? LinearLayout.LayoutParams.MATCH_PARENT : 0;
            lp.weight = onlyJoin ? 0 : 1;
            joinView.setLayoutParams(lp);
        }
        if (ticketText != null) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ticketText.getLayoutParams();
            if (lp == null) {
                lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
            }
            ticketText.setLayoutParams(lp);
            ticketText.setGravity(Gravity.CENTER);
        }
    }

    /**
     * Shows the bar in the joined or not-joined form for the topic type, and then makes it
     * visible; a nonzero topicStatus leaves it as it is.
     */
    private void refreshBottomBar() {
        if (topicStatus != 0) {
            return;
        }
        if (mHasJoined) {
            joinView.setBackgroundResource(R.color.text_prompt_1);
            ticketView.setVisibility(View.VISIBLE);
            // Type 1 uses the register texts for both buttons; type 2 shows one full-width ticket
            // button and hides the join text; other types use the join texts.
            if (topicType == 1) {
                setTicketJoinLayout(false);
                joinText.setText(R.string.str_event_post_cancel_register);
                ticketText.setText(R.string.str_event_post_tell);
                joinText.setVisibility(View.VISIBLE);
            } else if (topicType == 2) {
                setTicketJoinLayout(true);
                ticketText.setText(R.string.str_event_post_ticket);
                joinText.setVisibility(View.GONE);
            } else {
                setTicketJoinLayout(false);
                joinText.setText(R.string.str_event_post_cancel_join);
                ticketText.setText(R.string.str_event_post_ticket);
                joinText.setVisibility(View.VISIBLE);
            }
            joinText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            joinText.setTextColor(getResources().getColor(R.color.text_white));
        } else {
            ticketView.setVisibility(View.GONE);
            if (topicType == 1) {
                joinText.setText(R.string.str_event_post_to_register);
            } else {
                joinText.setText(R.string.str_event_post_to_join);
            }
            // Not joined: the ticket button is hidden and the join button gets its colour and
            // person icon.
            joinView.setBackgroundResource(R.color.btn_Y1);
            joinText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_event_topic_item_person_enable, 0, 0, 0);
            joinText.setTextColor(getResources().getColor(R.color.text_white));
        }
        stopAudio(true);
    }

    /**
     * Operator menu for one post: add its author to the blacklist, or copy its media links to the
     * clipboard.
     */
    private void getPostShareUrl(EventPostListItem item) {
        String[] items = new String[]{
                getResources().getString(R.string.str_forum_operator_add_user_to_blacklist_and_clearall),
                getResources().getString(R.string.str_event_opt_copy_url),
                getResources().getString(R.string.str_cancel)
        };
        // The types 265, 12 and 1 line up with the three strings, and the click listener below
        // dispatches on those types.
        ListDialogConfig config = new ListDialogConfig.Builder().withCanCancel(true)
                .withTitle(getString(R.string.str_operation)).withTypes(265, 12, 1).withValues(items).build();
        DWDialog.showListDialogV2(this, config, new DWDialog.OnDlgListItemClickListenerV2() {
            @Override
            public void onListItemClickWithType(int type) {
                // The wait dialog is closed by the /forum/opt/blacklist/add reply.
                if (type == 265) {
                    long uid = item.uid;
                    EventMgr eventMgr = EventMgr.getInstance();
                    eventMgr.addUserToBlackListByOpt(uid, true);
                    showWaitDialog();
                } else if (type == 12) {
                    String content = "";
                    if (item.fileItemList != null && !item.fileItemList.isEmpty()) {
                        for (int i = 0; i < item.fileItemList.size(); i++) {
                            FileItem fileItem = item.fileItemList.get(i);
                            if (fileItem != null) {
                                // File data is parsed from the item's JSON on first use and stored
                                // on the item, so later copies reuse it.
                                if (fileItem.fileData == null) {
                                    if (fileItem.local) {
                                        fileItem.fileData = FileDataUtils.createLocalFileData(fileItem.gsonData);
                                    } else {
                                        fileItem.fileData = FileDataUtils.createFileData(fileItem.gsonData);
                                    }
                                }
                                String url = "";
                                if (fileItem.fileData != null) {
                                    try {
                                        // Only the first entry of the returned array is used as
                                        // the link; exceptions are logged and that file is
                                        // skipped.
                                        String[] urlArr = DWImageUrlUtil.getLargeImageUrl((FileData) fileItem.fileData);
                                        if (urlArr != null) {
                                            url = urlArr[0];
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                if (!TextUtils.isEmpty(url)) {
                                    if (!TextUtils.isEmpty(content)) {
                                        content += ";" + url;
                                    } else {
                                        content = url;
                                    }
                                }
                            }
                        }
                    } else if (item.video != null) {
                        FileItem fileItem = item.video;
                        if (fileItem.fileData == null) {
                            if (fileItem.local) {
                                fileItem.fileData = FileDataUtils.createLocalFileData(fileItem.gsonData);
                            } else {
                                fileItem.fileData = FileDataUtils.createFileData(fileItem.gsonData);
                            }
                        }
                        String url = "";
                        if (fileItem.fileData != null) {
                            try {
                                String[] urlArr = DWImageUrlUtil.getFileUrl((FileData) fileItem.fileData);
                                if (urlArr != null) {
                                    url = urlArr[0];
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (!TextUtils.isEmpty(url)) {
                            if (!TextUtils.isEmpty(content)) {
                                content += ";" + url;
                            } else {
                                content = url;
                            }
                        }
                    }
                    // The copied tip is shown only when the clipboard write reports success.
                    if (ClipboardUtils.setText(EventPostListActivity.this, content)) {
                        ConfigCommonUtils.showTipInfo(EventPostListActivity.this, R.string.str_article_copy);
                    }
                }
            }
        });
    }

    // Reads type, status, scope and join state from the topic.
    private void getTopicShareUrl(EventTopic topic) {
        if (topic != null) {
            mLogTrack = topic.getLogTrackInfo();
            actionUrl = topic.getActionUrl();
        }
        if (topic != null && topic.getType() != null) {
            topicType = topic.getType();
        }
        if (topic != null && topic.getPostNum() != null) {
            postNum = topic.getPostNum();
        }
        if (topic != null && topic.getAction() != null) {
            topicAction = topic.getAction();
        }
        if (topic != null && topic.getStatus() != null) {
            topicStatus = topic.getStatus();
        }
        if (topic != null) {
            adWatermarks = topic.getAdWatermarkList();
        }
        if (topic != null) {
            topicLabel = topic.getTopicLabel();
        }

        // postScope is reset each time this runs, so a reloaded topic starts again at "rank"
        // (status 2) or "latest".
        hasResult = topicStatus == 2;
        if (hasResult) {
            postScope = "rank";
        } else {
            postScope = "latest";
        }
        // A post saved locally on this device also counts as joined, even when the server says the
        // user has not joined.
        if (topic != null && topic.getHasJoin() != null) {
            mHasJoined = topic.getHasJoin();
            if (!mHasJoined) {
                EventMgr eventMgr = EventMgr.getInstance();
                mHasJoined = eventMgr.hasLocalPost(topicId);
            }
        }
        if (topic != null) {
            topicTitle = topic.getTitle();
        }
        if (topic != null) {
            topicDes = topic.getDes();
        }
        if (topic != null) {
            topicPicture = topic.getPicture();
        }
        if (topic != null) {
            topicSecret = topic.getSecret();
        }
    }

    /**
     * Changes the popup background's visibility only when it differs from the requested state.
     */
    protected void setPopopBgVisible(boolean visible) {
        if (popupBg != null) {
            if (visible) {
                if (popupBg.getVisibility() == View.INVISIBLE || popupBg.getVisibility() == View.GONE) {
                    popupBg.setVisibility(View.VISIBLE);
                }
            } else {
                if (popupBg.getVisibility() == View.VISIBLE) {
                    popupBg.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * After a single refresh each reply clears the loading UI. After a combined refresh, the first
     * reply only sets loadPending and the second clears it, so the wait dialog stays up until both
     * the topic and the list have come back.
     */
    private void onRefreshDone() {
        if (!refreshRequested) {
            hideWaitDialog();
            setState(0, false, false, true);
            setScopeLoading(false);
        } else {
            if (loadPending) {
                hideWaitDialog();
                setState(0, false, false, true);
                setScopeLoading(false);
            } else {
                loadPending = true;
            }
        }
    }

    /**
     * Only turns mHasJoined from false to true, when any post belongs to the current user's UID.
     */
    private void checkJoinedPosts(List<EventPost> posts) {
        if (!mHasJoined && posts != null && posts.size() > 0) {
            long uid = UserDataMgr.getInstance().getUID();
            for (EventPost post : posts) {
                if (post != null && post.getUid() != null && post.getUid() == uid) {
                    mHasJoined = true;
                    break;
                }
            }
        }
    }

    /**
     * Joined users get the cancel dialog, with a separate tip for type 0. Type 2 opens the action
     * link, type 1 opens the register screen, and other types open the routed game create screen;
     * both screens return a post id to onActivityResult.
     */
    private void joinEvent() {
        if (mHasJoined) {
            showCancelJoinDialog(topicType == 0 ? R.string.str_event_cancel_joined_game_tip : R.string.str_event_cancel_joined_register_tip);
        } else if (topicType == 2) {
            openActionUrl();
        } else {
            Intent intent;
            int reqCode = REQUEST_POST_EVENT;
            if (topicType == 1) {
                intent = new Intent(this, EventPostRegCreateActivity.class);
                reqCode = REQUEST_REGISTER_EVENT;
            } else {
                intent = QbbRouter.with(this).build("qbb6url://event/game/create").forIntent();
                // When the router has no intent for the route, nothing opens.
                if (intent == null) {
                    return;
                }
                // BTStickerEngine is a shared instance: its outId and type point at this topic
                // when it has stickers, and are set to -1 otherwise so that the create screen does
                // not pick up another topic's stickers.
                if (BTStickerEngine.getInstance().hasStickers(topicId, 0)) {
                    BTStickerEngine.getInstance().outId = topicId;
                    BTStickerEngine.getInstance().type = 0;
                    intent.putExtra("to_sticker_editor", true);
                } else {
                    BTStickerEngine.getInstance().outId = -1L;
                    BTStickerEngine.getInstance().type = -1;
                }
            }
            // The watermark list is copied into an ArrayList because putStringArrayListExtra needs
            // that type.
            if (adWatermarks != null && !adWatermarks.isEmpty()) {
                intent.putStringArrayListExtra("event_ad_water_list", new ArrayList<>(adWatermarks));
            }
            intent.putExtra("event_topic_id", topicId);
            intent.putExtra("type", topicType);
            intent.putExtra("scope", intentScope);
            intent.putExtra("is_module_skip", isModuleSkip);
            intent.putExtra("event_topic_label", topicLabel);
            startActivityForResult(intent, reqCode);
        }
    }

    // Asks for confirmation, then deletes the user's own post to cancel joining.
    private void showCancelJoinDialog(int resId) {
        DWDialog.showCommonDialog(this, R.string.str_prompt, resId,
                R.layout.bt_custom_hdialog, true, R.string.str_ok,
                R.string.str_cancel, new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        EventMgr eventMgr = EventMgr.getInstance();
                        showWaitDialog();
                        // Deletes the user's own cached post of the "latest" scope. The reply comes
                        // through /event/post/delete, which hides the wait dialog. When there is
                        // nothing to delete, no reply will come, so the dialog is hidden here.
                        List<EventPost> posts = eventMgr.getEventPosts(topicId, "latest");
                        EventPost post = null;
                        if (posts != null && !posts.isEmpty()) {
                            long uid = UserDataMgr.getInstance().getUID();
                            for (EventPost p : posts) {
                                if (p != null && p.getUid() != null && p.getUid() == uid) {
                                    post = p;
                                    break;
                                }
                            }
                        }
                        if (post != null) {
                            eventMgr.deleteEventPost(post);
                        } else {
                            hideWaitDialog();
                        }
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    @Override
    public String getPostScope() {
        return postScope;
    }

    /**
     * Looks up this activity's topicId field in the cache chosen by isModuleSkip; the id passed in
     * is not read.
     */
    @Override
    public EventTopic getTopic(long topicId) {
        EventMgr eventMgr = EventMgr.getInstance();
        if (isModuleSkip) {
            return eventMgr.getSkipEventTopic(this.topicId);
        } else {
            return eventMgr.getEventTopic(this.topicId);
        }
    }

    @Override
    public int getTopicAction() {
        return topicAction;
    }

    @Override
    public boolean hasTopicResult() {
        return hasResult;
    }

    /**
     * Inflates the topic header, wires its clicks and binds its data. It runs once: when the list
     * already has a header it returns, so a later call with a newer topic neither rebinds nor
     * rewires it.
     */
    private void addTopicHeader(EventTopic topic) {
        if (topic == null) {
            return;
        }
        if (mListView.getHeaderViewsCount() > 0) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(this);
        View header = inflater.inflate(R.layout.event_post_head, null);
        View view;
        view = header.findViewById(R.id.view_detail);
        detailArrow = header.findViewById(R.id.iv_detail_arrow);

        sponsorLayout = header.findViewById(R.id.event_sponsor);
        sponsorName = header.findViewById(R.id.tv_sponsor_name);
        sponsorArrow = header.findViewById(R.id.iv_sponsor_arrow);

        topicDetail = header.findViewById(R.id.topic_detail);
        detailContent = header.findViewById(R.id.tv_detail_content);

        mPostEmptyView = header.findViewById(R.id.tv_post_empty);

        thumbView = header.findViewById(R.id.iv_thumb);
        titleView = header.findViewById(R.id.tv_title);
        timeView = header.findViewById(R.id.tv_time);
        desView = header.findViewById(R.id.tv_des);

        locationName = header.findViewById(R.id.tv_location_name);
        locationDistance = header.findViewById(R.id.tv_location_distance);
        locationTime = header.findViewById(R.id.tv_location_time);

        tagLayout = header.findViewById(R.id.tag);
        tagText1 = tagLayout.findViewById(R.id.tv_tag_1);
        tagText2 = tagLayout.findViewById(R.id.tv_tag_2);
        tagText3 = tagLayout.findViewById(R.id.tv_tag_3);
        tagText4 = tagLayout.findViewById(R.id.tv_tag_4);
        eventDisplay = header.findViewById(R.id.event_display);
        // The click listeners capture the topic passed to this method, not the field, so they keep
        // using that object.
        eventDisplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A link BTUrl can parse is loaded in the app; any other link opens in the help
                // page.
                if (BTUrl.parser(topic.getDissUrl()) != null) {
                    loadBTUrl(topic.getDissUrl(), null, 0, getPageName());
                } else {
                    RouterGoUtils.toHelp(EventPostListActivity.this, topic.getDissUrl());
                }
            }
        });

        TextView displayName = eventDisplay.findViewById(R.id.display_name);
        displayLine = header.findViewById(R.id.iv_display_line);
        // The display entry is shown only when both its text and its link are non-empty.
        if (TextUtils.isEmpty(topic.getDissDes()) || TextUtils.isEmpty(topic.getDissUrl())) {
            setDisplayVisible(false);
        } else {
            setDisplayVisible(true);
            displayName.setText(topic.getDissDes());
        }
        // Types 0 and 1 use the game empty tip and show the detail arrow; other types use the
        // register tip and hide it.
        if (topicType == 0
                || topicType == 1) {
            mPostEmptyView.setText(R.string.str_event_game_post_empty_tip);
            detailArrow.setVisibility(View.VISIBLE);
        } else {
            mPostEmptyView.setText(R.string.str_event_register_post_empty_tip);
            detailArrow.setVisibility(View.GONE);
        }
        // Only types 0, 1 and 2 make the detail row clickable; a click logs an analytics event and
        // opens the detail link with 1005.
        if (topicType == 0
                || topicType == 2
                || topicType == 1) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AliAnalytics.logEventV3(getPageNameWithId(),
                            "Open_Event_Explain",
                            topic.getLogTrackInfo(), null);
                    RouterGoUtils.toHelp(EventPostListActivity.this, topic.getDetailUrl(),
                            1005);
                }
            });
        }
        // The organizer row is clickable only when it has a link, and the link is checked again
        // when clicked.
        if (topic.getOrganizer() != null
                && !TextUtils.isEmpty(topic.getOrganizer().getUrl())) {
            sponsorLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (topic.getOrganizer() != null
                            && !TextUtils.isEmpty(topic.getOrganizer().getUrl())) {
                        RouterGoUtils.toHelp(EventPostListActivity.this, topic.getOrganizer().getUrl(),
                                1006);
                    }
                }
            });
        }
        topicDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RouterGoUtils.toHelp(EventPostListActivity.this, topic.getDetailUrl(),
                        1005);
            }
        });
        // The header is added as not selectable, so header clicks do not reach the list's item
        // click listener.
        mListView.addHeaderView(header, null, false);
        bindTopicInfo(topic);
    }

    @Override
    public int getTopicType(EventPost post) {
        return topicType;
    }

    @Override
    public int getTopicPostNum() {
        return postNum;
    }

    @Override
    public void setTopicPostNum(int postNum) {
        this.postNum = postNum;
    }

    /**
     * Fills the header views from the topic: types 1 and 2 show time and place in the location
     * block, other types show the time under the title, and every type gets organizer, thumbnail
     * and tags.
     */
    private void bindTopicInfo(EventTopic topic) {
        if (topic == null) {
            return;
        }

        if (titleView != null) {
            if (!TextUtils.isEmpty(topic.getTitle())) {
                // Operators see the tid and secret appended to the title; a null tid shows as 0.
                if (ConfigUtils.isOperator()) {
                    long tid = 0;
                    if (topic.getTid() != null) {
                        tid = topic.getTid();
                    }
                    titleView.setText(topic.getTitle() + "(tid = " + tid + ",secret = " + topic.getSecret() + ")");
                } else {
                    titleView.setText(topic.getTitle());
                }
            } else {
                titleView.setText("");
            }
        }
        // Types 1 and 2 hide the plain time line and show the time text in the location block
        // instead.
        if (topicType == 1
                || topicType == 2) {

            timeView.setVisibility(View.GONE);
            if (locationTime != null) {
                if (!TextUtils.isEmpty(topic.getTimeDes())) {
                    locationTime.setText(topic.getTimeDes());
                    locationTime.setVisibility(View.VISIBLE);
                } else {
                    locationTime.setVisibility(View.GONE);
                }
            }

            boolean hasLocation = false;
            if (locationName != null) {
                if (topic.getLocation() != null) {
                    if (!TextUtils.isEmpty(topic.getLocation().getName())) {
                        locationName.setText(ConfigLocationUtils.transLocation(topic.getLocation().getName(), this));
                        locationName.setVisibility(View.VISIBLE);
                        hasLocation = true;
                    } else {
                        locationName.setVisibility(View.GONE);
                    }
                } else {
                    locationName.setVisibility(View.GONE);
                }
            }

            if (locationDistance != null) {
                EventMgr eventMgr = EventMgr.getInstance();
                double currentLatitude = eventMgr.getCurrentLatitude();
                double currentLongitude = eventMgr.getCurrentLongitude();
                if (topic.getLocation() != null) {
                    // A current position of exactly (0, 0) is treated as unknown, and the distance
                    // is hidden. The E6 coordinates are divided by 1E6, so 39906000 becomes
                    // 39.906.
                    if (currentLatitude != 0 || currentLongitude != 0) {
                        int distance = (int) ConfigLocationUtils.getDistance(currentLatitude, currentLongitude,
                                topic.getLocation().getLatitudeE6() != null ? topic.getLocation().getLatitudeE6() / 1E6 : 0,
                                topic.getLocation().getLongitudeE6() != null ? topic.getLocation().getLongitudeE6() / 1E6 : 0);
                        // Integer division rounds down to whole kilometres: 1500 m shows as "1km",
                        // 999 m as "999m".
                        if (distance >= 1000) {
                            locationDistance.setText(distance / 1000 + "km");
                        } else {
                            locationDistance.setText(distance + "m");
                        }
                        locationDistance.setVisibility(View.VISIBLE);
                    } else {
                        locationDistance.setVisibility(View.GONE);
                    }
                } else {
                    locationDistance.setVisibility(View.GONE);
                }
            }
            // When a place name exists it takes the place of the description; without one the
            // description is shown if non-empty and both location lines are hidden.
            if (hasLocation) {
                if (locationDistance != null) {
                    locationDistance.setVisibility(View.VISIBLE);
                }
                locationName.setVisibility(View.VISIBLE);
                desView.setVisibility(View.GONE);
            } else {
                if (!TextUtils.isEmpty(topic.getDes())) {
                    desView.setText(topic.getDes());
                    desView.setVisibility(View.VISIBLE);
                } else {
                    desView.setVisibility(View.GONE);
                }
                if (locationDistance != null) {
                    locationDistance.setVisibility(View.GONE);
                }
                locationName.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(topic.getDetailDes())) {
                detailContent.setText(topic.getDetailDes());
                topicDetail.setVisibility(View.VISIBLE);
            } else {
                topicDetail.setVisibility(View.GONE);
            }
        } else {
            // Other types hide the location block and detail section and show the time and
            // description under the title.
            topicDetail.setVisibility(View.GONE);
            locationDistance.setVisibility(View.GONE);
            locationName.setVisibility(View.GONE);
            locationTime.setVisibility(View.GONE);
            if (timeView != null) {
                if (!TextUtils.isEmpty(topic.getTimeDes())) {
                    timeView.setText(topic.getTimeDes());
                    timeView.setVisibility(View.VISIBLE);
                } else {
                    timeView.setVisibility(View.GONE);
                }
            }
            if (desView != null) {
                if (!TextUtils.isEmpty(topic.getDes())) {
                    desView.setText(topic.getDes());
                    desView.setVisibility(View.VISIBLE);
                } else {
                    desView.setVisibility(View.GONE);
                }
            }
        }
        // The organizer row needs a name; when it has a link too, the arrow shows and the name
        // moves left of it.
        if (topic.getOrganizer() != null) {
            if (!TextUtils.isEmpty(topic.getOrganizer().getName())) {
                sponsorLayout.setVisibility(View.VISIBLE);
                sponsorName.setText(topic.getOrganizer().getName());
                if (!TextUtils.isEmpty(topic.getOrganizer().getUrl())) {
                    sponsorArrow.setVisibility(View.VISIBLE);
                    setSponsorMargin(true);
                } else {
                    sponsorArrow.setVisibility(View.GONE);
                    setSponsorMargin(false);
                }
            } else {
                sponsorLayout.setVisibility(View.GONE);
            }
        } else {
            sponsorLayout.setVisibility(View.GONE);
        }
        loadThumb(topic.getPicture());
        bindTopicTags(topic.getTags());
        // The divider line is hidden when neither the organizer row nor the detail section is
        // visible.
        if (isHeaderEmpty()) {
            displayLine.setVisibility(View.GONE);
        } else {
            displayLine.setVisibility(View.VISIBLE);
        }
    }

    /**
     * With the arrow shown the name sits left of it with a right margin; without it the name is
     * aligned to the parent's right edge with no margin.
     */
    private void setSponsorMargin(boolean show) {
        if (sponsorName != null) {
            int margin = getResources().getDimensionPixelSize(R.dimen.event_post_sponsor_margin_right);
            RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) sponsorName.getLayoutParams();
            if (show) {
                rl.rightMargin = margin;
                rl.addRule(RelativeLayout.LEFT_OF, sponsorArrow.getId());
            } else {
                rl.rightMargin = 0;
                rl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            }
            sponsorName.setLayoutParams(rl);
        }
    }

    /**
     * When both views exist the header counts as empty unless one of them is visible. When both
     * are null it is empty; when just one is null it is not.
     */
    private boolean isHeaderEmpty() {
        if (sponsorLayout == null || topicDetail == null) {
            return sponsorLayout == null && topicDetail == null;
        }
        if (sponsorLayout.getVisibility() == View.VISIBLE || topicDetail.getVisibility() == View.VISIBLE) {
            return false;
        }
        return true;
    }

    /**
     * Changes the display entry's visibility only when it differs from the requested state.
     */
    private void setDisplayVisible(boolean visible) {
        if (eventDisplay != null) {
            if (visible) {
                if (eventDisplay.getVisibility() == View.GONE || eventDisplay.getVisibility() == View.INVISIBLE) {
                    eventDisplay.setVisibility(View.VISIBLE);
                }
            } else {
                if (eventDisplay.getVisibility() == View.VISIBLE) {
                    eventDisplay.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Fills at most four tag slots in list order. No tags leaves the whole row INVISIBLE, which
     * keeps its space; otherwise every slot starts INVISIBLE and is shown when a tag fills it.
     */
    private void bindTopicTags(List<EventTopicTag> tags) {
        if (tags == null || tags.isEmpty()) {
            tagLayout.setVisibility(View.INVISIBLE);
        } else {
            tagLayout.setVisibility(View.VISIBLE);
            tagText1.setVisibility(View.INVISIBLE);
            tagText2.setVisibility(View.INVISIBLE);
            tagText3.setVisibility(View.INVISIBLE);
            tagText4.setVisibility(View.INVISIBLE);
            int index = 0;
            int paddingLR = getResources().getDimensionPixelSize(R.dimen.event_topic_tag_padding_left);
            int paddingT = getResources().getDimensionPixelSize(R.dimen.event_topic_tag_padding_top);
            int paddingB = getResources().getDimensionPixelSize(R.dimen.event_topic_tag_padding_bottom);
            for (int i = 0; i < tags.size(); i++) {
                EventTopicTag tag = tags.get(i);
                // Tags with a null code or an empty name are skipped and use no slot.
                if (tag == null || tag.getCode() == null || TextUtils.isEmpty(tag.getName())) {
                    continue;
                }
                // Codes 0 to 8 each pick their own background. A valid tag with any other code
                // still uses up a slot that stays invisible: for codes 1, 9, 2 the first and third
                // slots show and the second stays blank.
                int code = tag.getCode();
                if (code == 0) {
                    if (index == 0) {
                        tagText1.setText(tag.getName());
                        tagText1.setBackgroundResource(R.drawable.ic_event_topic_tag_0);
                        tagText1.setVisibility(View.VISIBLE);
                    } else if (index == 1) {
                        tagText2.setText(tag.getName());
                        tagText2.setBackgroundResource(R.drawable.ic_event_topic_tag_0);
                        tagText2.setVisibility(View.VISIBLE);
                    } else if (index == 2) {
                        tagText3.setText(tag.getName());
                        tagText3.setBackgroundResource(R.drawable.ic_event_topic_tag_0);
                        tagText3.setVisibility(View.VISIBLE);
                    } else if (index == 3) {
                        tagText4.setText(tag.getName());
                        tagText4.setBackgroundResource(R.drawable.ic_event_topic_tag_0);
                        tagText4.setVisibility(View.VISIBLE);
                    } else {
                        break;
                    }
                } else if (code == 1) {
                    if (index == 0) {
                        tagText1.setText(tag.getName());
                        tagText1.setBackgroundResource(R.drawable.ic_event_topic_tag_1);
                        tagText1.setVisibility(View.VISIBLE);
                    } else if (index == 1) {
                        tagText2.setText(tag.getName());
                        tagText2.setBackgroundResource(R.drawable.ic_event_topic_tag_1);
                        tagText2.setVisibility(View.VISIBLE);
                    } else if (index == 2) {
                        tagText3.setText(tag.getName());
                        tagText3.setBackgroundResource(R.drawable.ic_event_topic_tag_1);
                        tagText3.setVisibility(View.VISIBLE);
                    } else if (index == 3) {
                        tagText4.setText(tag.getName());
                        tagText4.setBackgroundResource(R.drawable.ic_event_topic_tag_1);
                        tagText4.setVisibility(View.VISIBLE);
                    } else {
                        break;
                    }
                } else if (code == 2) {
                    if (index == 0) {
                        tagText1.setText(tag.getName());
                        tagText1.setBackgroundResource(R.drawable.ic_event_topic_tag_2);
                        tagText1.setVisibility(View.VISIBLE);
                    } else if (index == 1) {
                        tagText2.setText(tag.getName());
                        tagText2.setBackgroundResource(R.drawable.ic_event_topic_tag_2);
                        tagText2.setVisibility(View.VISIBLE);
                    } else if (index == 2) {
                        tagText3.setText(tag.getName());
                        tagText3.setBackgroundResource(R.drawable.ic_event_topic_tag_2);
                        tagText3.setVisibility(View.VISIBLE);
                    } else if (index == 3) {
                        tagText4.setText(tag.getName());
                        tagText4.setBackgroundResource(R.drawable.ic_event_topic_tag_2);
                        tagText4.setVisibility(View.VISIBLE);
                    } else {
                        break;
                    }
                } else if (code == 3) {
                    if (index == 0) {
                        tagText1.setText(tag.getName());
                        tagText1.setBackgroundResource(R.drawable.ic_event_topic_tag_3);
                        tagText1.setVisibility(View.VISIBLE);
                    } else if (index == 1) {
                        tagText2.setText(tag.getName());
                        tagText2.setBackgroundResource(R.drawable.ic_event_topic_tag_3);
                        tagText2.setVisibility(View.VISIBLE);
                    } else if (index == 2) {
                        tagText3.setText(tag.getName());
                        tagText3.setBackgroundResource(R.drawable.ic_event_topic_tag_3);
                        tagText3.setVisibility(View.VISIBLE);
                    } else if (index == 3) {
                        tagText4.setText(tag.getName());
                        tagText4.setBackgroundResource(R.drawable.ic_event_topic_tag_3);
                        tagText4.setVisibility(View.VISIBLE);
                    } else {
                        break;
                    }
                } else if (code == 4) {
                    if (index == 0) {
                        tagText1.setText(tag.getName());
                        tagText1.setBackgroundResource(R.drawable.ic_event_topic_tag_4);
                        tagText1.setVisibility(View.VISIBLE);
                    } else if (index == 1) {
                        tagText2.setText(tag.getName());
                        tagText2.setBackgroundResource(R.drawable.ic_event_topic_tag_4);
                        tagText2.setVisibility(View.VISIBLE);
                    } else if (index == 2) {
                        tagText3.setText(tag.getName());
                        tagText3.setBackgroundResource(R.drawable.ic_event_topic_tag_4);
                        tagText3.setVisibility(View.VISIBLE);
                    } else if (index == 3) {
                        tagText4.setText(tag.getName());
                        tagText4.setBackgroundResource(R.drawable.ic_event_topic_tag_4);
                        tagText4.setVisibility(View.VISIBLE);
                    } else {
                        break;
                    }
                } else if (code == 5) {
                    if (index == 0) {
                        tagText1.setText(tag.getName());
                        tagText1.setBackgroundResource(R.drawable.ic_event_topic_tag_5);
                        tagText1.setVisibility(View.VISIBLE);
                    } else if (index == 1) {
                        tagText2.setText(tag.getName());
                        tagText2.setBackgroundResource(R.drawable.ic_event_topic_tag_5);
                        tagText2.setVisibility(View.VISIBLE);
                    } else if (index == 2) {
                        tagText3.setText(tag.getName());
                        tagText3.setBackgroundResource(R.drawable.ic_event_topic_tag_5);
                        tagText3.setVisibility(View.VISIBLE);
                    } else if (index == 3) {
                        tagText4.setText(tag.getName());
                        tagText4.setBackgroundResource(R.drawable.ic_event_topic_tag_5);
                        tagText4.setVisibility(View.VISIBLE);
                    } else {
                        break;
                    }
                } else if (code == 6) {
                    if (index == 0) {
                        tagText1.setText(tag.getName());
                        tagText1.setBackgroundResource(R.drawable.ic_event_topic_tag_6);
                        tagText1.setVisibility(View.VISIBLE);
                    } else if (index == 1) {
                        tagText2.setText(tag.getName());
                        tagText2.setBackgroundResource(R.drawable.ic_event_topic_tag_6);
                        tagText2.setVisibility(View.VISIBLE);
                    } else if (index == 2) {
                        tagText3.setText(tag.getName());
                        tagText3.setBackgroundResource(R.drawable.ic_event_topic_tag_6);
                        tagText3.setVisibility(View.VISIBLE);
                    } else if (index == 3) {
                        tagText4.setText(tag.getName());
                        tagText4.setBackgroundResource(R.drawable.ic_event_topic_tag_6);
                        tagText4.setVisibility(View.VISIBLE);
                    } else {
                        break;
                    }
                } else if (code == 7) {
                    if (index == 0) {
                        tagText1.setText(tag.getName());
                        tagText1.setBackgroundResource(R.drawable.ic_event_topic_tag_7);
                        tagText1.setVisibility(View.VISIBLE);
                    } else if (index == 1) {
                        tagText2.setText(tag.getName());
                        tagText2.setBackgroundResource(R.drawable.ic_event_topic_tag_7);
                        tagText2.setVisibility(View.VISIBLE);
                    } else if (index == 2) {
                        tagText3.setText(tag.getName());
                        tagText3.setBackgroundResource(R.drawable.ic_event_topic_tag_7);
                        tagText3.setVisibility(View.VISIBLE);
                    } else if (index == 3) {
                        tagText4.setText(tag.getName());
                        tagText4.setBackgroundResource(R.drawable.ic_event_topic_tag_7);
                        tagText4.setVisibility(View.VISIBLE);
                    } else {
                        break;
                    }
                } else if (code == 8) {
                    if (index == 0) {
                        tagText1.setText(tag.getName());
                        tagText1.setBackgroundResource(R.drawable.ic_event_topic_tag_8);
                        tagText1.setVisibility(View.VISIBLE);
                    } else if (index == 1) {
                        tagText2.setText(tag.getName());
                        tagText2.setBackgroundResource(R.drawable.ic_event_topic_tag_8);
                        tagText2.setVisibility(View.VISIBLE);
                    } else if (index == 2) {
                        tagText3.setText(tag.getName());
                        tagText3.setBackgroundResource(R.drawable.ic_event_topic_tag_8);
                        tagText3.setVisibility(View.VISIBLE);
                    } else if (index == 3) {
                        tagText4.setText(tag.getName());
                        tagText4.setBackgroundResource(R.drawable.ic_event_topic_tag_8);
                        tagText4.setVisibility(View.VISIBLE);
                    } else {
                        break;
                    }
                }
                // The slot index moves on for each tag that passed the null/empty check, whatever
                // its code.
                index++;
            }
            // Padding is set after the backgrounds because setting a background drawable can
            // change a view's padding.
            tagText1.setPadding(paddingLR, paddingT, paddingLR, paddingB);
            tagText2.setPadding(paddingLR, paddingT, paddingLR, paddingB);
            tagText3.setPadding(paddingLR, paddingT, paddingLR, paddingB);
            tagText4.setPadding(paddingLR, paddingT, paddingLR, paddingB);
        }
    }

    /**
     * A result is sent only when posts changed or the join state differs from when the page
     * opened. The extra is 1 for a new join, -1 for a cancelled join and 0 when only posts
     * changed; for example, joining then cancelling while deleting a post gives 0.
     */
    private void finishWithResult() {
        if (mPostChanged || mHasJoined != topicHasJoin) {
            Intent intent = new Intent();
            intent.putExtra("event_topic_id", topicId);
            if (mHasJoined == topicHasJoin) {
                intent.putExtra("need_update_after_status_changed", 0);
            } else {
                if (mHasJoined) {
                    intent.putExtra("need_update_after_status_changed", 1);
                } else {
                    intent.putExtra("need_update_after_status_changed", -1);
                }
            }
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    /**
     * Switches the loading indicator on the first itemType 2 row; nothing happens when that row is
     * off screen.
     */
    private void setScopeLoading(boolean bloading) {
        if (mListView == null || mItems == null) return;
        int headCount = mListView.getHeaderViewsCount();
        int firstPos = mListView.getFirstVisiblePosition();
        int itemCount = mListView.getChildCount();
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem baseItem = mItems.get(i);
            if (baseItem != null && baseItem.itemType == 2) {
                int visibleFirst = firstPos - headCount;
                if (i >= visibleFirst && i < visibleFirst + itemCount) {
                    View view = mListView.getChildAt(i - firstPos + headCount);
                    if (view != null && view instanceof EventPostScopeItemView) {
                        try {
                            ((EventPostScopeItemView) view).setLoadingVisible(bloading);
                        } catch (ClassCastException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            }
        }
    }

    /**
     * Shows the new scope on the first itemType 2 row when it is on screen; the row's view also
     * gets hasResult.
     */
    private void changeScope(String scope) {
        if (mListView == null || mItems == null) {
            return;
        }
        int headCount = mListView.getHeaderViewsCount();
        int firstPos = mListView.getFirstVisiblePosition();
        int itemCount = mListView.getChildCount();
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem baseItem = mItems.get(i);
            if (baseItem != null && baseItem.itemType == 2) {
                int visibleFirst = firstPos - headCount;
                if (i >= visibleFirst && i < visibleFirst + itemCount) {
                    View view = mListView.getChildAt(i - firstPos + headCount);
                    if (view != null && view instanceof EventPostScopeItemView) {
                        try {
                            ((EventPostScopeItemView) view).changeScope(scope, hasResult);
                        } catch (ClassCastException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            }
        }
    }

    /**
     * Toggles the scope: latest and rank when the topic has a result, latest and hot otherwise.
     * Cached posts for the new scope are shown at once; when none are cached, the first page is
     * requested and the scope row shows loading until onRefreshDone clears it.
     */
    @Override
    public void onChange() {
        if (hasResult) {
            if ("latest".equals(postScope)) {
                postScope = "rank";
            } else {
                postScope = "latest";
            }
        } else {
            if ("latest".equals(postScope)) {
                postScope = "hot";
            } else {
                postScope = "latest";
            }
        }
        changeScope(postScope);
        EventMgr eventMgr = EventMgr.getInstance();
        List<EventPost> posts = eventMgr.getEventPosts(topicId, postScope);
        if (posts == null || posts.isEmpty()) {
            eventMgr.refreshEventPostList(topicId, postScope, 0L, true);
            setScopeLoading(true);
        } else {
            updateList(posts);
        }
        if (!mIsScroll) {
            startFileLoad();
        }
    }

    /**
     * Loads the topic picture into the header thumbnail. An empty url leaves the current image,
     * and a value that is neither a url nor parsable file data returns before the placeholder is
     * set.
     */
    private void loadThumb(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        File f = new File(FileConfig.getThumbnailCacheDir());
        if (!f.exists()) {
            f.mkdirs();
        }
        int width = getResources().getDimensionPixelSize(R.dimen.event_topic_thumb_width);
        int height = getResources().getDimensionPixelSize(R.dimen.event_topic_thumb_height);
        String loadUrl = null;
        String loadPath = null;
        // For a plain url the cache file is named by the MD5 of topicId followed by the url; if
        // hashing fails it falls back to topicId + ".jpg".
        if (FileItem.isUrlRes(url)) {
            String md5 = null;
            try {
                md5 = new MD5Digest().md5crypt(topicId + url);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            if (TextUtils.isEmpty(md5)) {
                loadPath = FileConfig.getThumbnailCacheDir() + File.separator + topicId + ".jpg";
            } else {
                loadPath = FileConfig.getThumbnailCacheDir() + File.separator + md5 + ".jpg";
            }
            loadUrl = url;
        } else {
            // Other values are parsed as file data; the fit-in lookup returns the url at index 0
            // and the local path at index 1.
            FileData fileData = FileDataUtils.createFileData(url);
            if (fileData != null) {
                String[] urls = DWImageUrlUtil.getFitinImageUrl(fileData, width, height, true);
                if (urls != null) {
                    loadUrl = urls[0];
                    loadPath = urls[1];
                }
            } else {
                return;
            }
        }

        // A new request tag is made for each load, and the thumbnail shows the placeholder colour
        // until the result arrives.
        requestTag = RequestManager.generateRequestTag();
        mHeadPicPath = loadPath;
        thumbView.setImageDrawable(getResources().getDrawable(R.color.thumb_color));
        if (!TextUtils.isEmpty(loadPath)) {
            ImageLoaderUtil.loadImage(this, loadUrl, loadPath, 2, width, height, thumbTarget, requestTag);
        } else {
            ImageLoaderUtil.loadImage(this, "", loadPath, 2, width, height, thumbTarget, requestTag);

        }
    }

    /**
     * Receives the loaded thumbnail; a null drawable puts back the placeholder colour. The request
     * tag is not checked.
     */
    private SimpleITarget<Drawable> thumbTarget = new SimpleITarget<Drawable>() {
        @Override
        public void loadResult(Drawable drawable, int requestTag) {
            setThumbDrawable(drawable, requestTag);
        }

        public void setThumbDrawable(Drawable drawable, int tag) {
            if (thumbView != null) {
                if (drawable != null) {
                    thumbView.setImageDrawable(drawable);
                } else {
                    thumbView.setImageResource(R.color.thumb_color);
                }
            }
        }
    };

    /**
     * Listens for the event UI-change broadcast; a failure to register is only logged, and
     * uiReceiver is then left for onDestroy to check.
     */
    private void registerUiReceiver() {
        try {
            uiReceiver = new UiChangeReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.dw.btime.event_ui_change");
            registerReceiver(uiReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the field after unregistering so that a second call does nothing.
     */
    private void unregisterUiReceiver() {
        if (uiReceiver != null) {
            unregisterReceiver(uiReceiver);
            uiReceiver = null;
        }
    }

    // Handles a click on the ticket/share button.
    private void onTicketClick() {
        // Type 0 shares the user's own post with share bar kind 2, but only once it is no longer
        // local; with no own post nothing happens. Type 2 opens the action link, and other types
        // open kind 1 with the own post, which may be null.
        if (topicType == 0) {
            EventPostListItem item = getOwnEventPost();
            if (item != null) {
                if (EventMgr.isLocal(item.postState)) {
                    ConfigCommonUtils.showTipInfo(EventPostListActivity.this, R.string.str_event_post_can_not_ticket);
                } else {
                    showShareBar(2, item);
                }
            }
        } else if (topicType == 2) {
            openActionUrl();
        } else {
            showShareBar(1, getOwnEventPost());
        }
    }

    // Opens the topic's action url for link actions.
    private void openActionUrl() {
        // Only action 10 opens a link. btUrlOpened is set first so that the UI-change broadcast
        // refreshes the page afterwards.
        if (topicAction == 10) {
            btUrlOpened = true;
            BTUrl btUrl = BTUrl.parser(actionUrl);
            if (btUrl != null) {
                loadBTUrl(actionUrl, null, 0, getPageName());
            } else {
                RouterGoUtils.toHelp(EventPostListActivity.this, actionUrl);
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }

    /**
     * Also passed to loadBTUrl as the source page when links are opened from this page.
     */
    @Override
    public String getPageName() {
        return "Event_Post_List";
    }

    /**
     * Reacts to the UI-change broadcast only for type 2 topics whose action link was opened from
     * here.
     */
    class UiChangeReceiver extends BroadcastReceiver {

        private UiChangeReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.dw.btime.event_ui_change")) {
                // Not joined: both the topic and the list are refetched, and refreshRequested
                // makes onRefreshDone wait for both replies and makes the list reply re-check the
                // join state. Joined: only the list is refetched.
                if (topicType == 2 && btUrlOpened) {
                    if (!mHasJoined) {
                        EventMgr.getInstance().refreshEventTopicOnly(topicId, topicSecret);
                        EventMgr.getInstance().refreshEventPostList(topicId, postScope, 0L, true);
                        setState(2, true, false, true);
                        showWaitDialog();
                        refreshRequested = true;
                    } else {
                        EventMgr.getInstance().refreshEventPostList(topicId, postScope, 0L, true);
                        setState(2, true, false, true);
                        showWaitDialog();
                    }
                    btUrlOpened = false;
                }
            }
        }
    }

}
