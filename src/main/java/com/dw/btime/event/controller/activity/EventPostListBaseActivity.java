/*
 * A base activity that shows a topic's event posts in a list, with a scope header row, post rows,
 * an optional topic-title row and a trailing load-more row, all held in the inherited mItems list.
 * Subclasses supply the topic, scope, topic type and post count through the overridable hook
 * methods at the end, and feed data in through updateList and onMorePosts. Bus messages for
 * uploads, new posts, likes, reports and share tags change items in place, and then either refresh
 * the adapter or patch the visible row directly. One AudioPlayer is shared by all rows, and the
 * post it is playing is identified by the EventAudioHolder stored as its tag. Taps on post rows
 * come back through the listener interfaces and lead to likes, reuploads, video or photo viewing
 * and sharing through EventShareHelper.
 */
package com.dw.btime.event.controller.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dw.btime.base_library.adapter.holder.MoreItemHolder;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.view.RefreshableView;
import com.dw.btime.bridge.utils.ModuleUtils;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.ConfigMgr;
import com.dw.btime.config.life.BTListBaseActivity;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.media.AudioHolder;
import com.dw.btime.config.media.AudioPlayer;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.config.utils.DWShareUtils;
import com.dw.btime.config.view.ActivityAudioZone;
import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.dto.event.EventPost;
import com.dw.btime.dto.event.EventPostItem;
import com.dw.btime.dto.event.EventTopic;
import com.dw.btime.dto.share.ShareTag;
import com.dw.btime.dto.share.ShareTagRes;
import com.dw.btime.event.R;
import com.dw.btime.event.helper.EventShareHelper;
import com.dw.btime.event.item.EventPostListItem;
import com.dw.btime.event.mgr.EventMgr;
import com.dw.btime.event.view.EventPostListItemView;
import com.dw.btime.event.view.EventPostScopeItemView;
import com.dw.btime.mediapicker.LargeViewParam;
import com.dw.btime.mediapicker.LargeViewParams;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.module.qbb_fun.utils.FileDataUtils;
import com.dw.btime.share.ShareMgr;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.NetWorkUtils;
import com.dw.encrypt.jni.Policy;
import com.dw.router.QbbRouter;
import com.dw.router.obj.RouteUrl;
import com.dw.uc.mgr.UserDataMgr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Receives callbacks from the row views, the audio player and the share bar. Most handlers find
 * their post by scanning mItems for TYPE_POST entries with a matching pid, so pid is the key that
 * links a message, a row view and a list item.
 */
public class EventPostListBaseActivity extends BTListBaseActivity implements AudioPlayer.OnErrorListener, AudioPlayer.OnStateChangedListener, EventPostListItemView.AudioPlayListener,
        EventPostListItemView.OnBottomBarClickListener, EventPostListItemView.OnEllipsizListener, EventPostListItemView.OnReuploadListener,
        EventPostListItemView.OnTopicTitleClickListener, EventPostListItemView.OnPostContentClickListener, ShareMgr.OnShareViewOperateListener, EventPostScopeItemView.OnScopeChangeListener {
    /**
     * Name string for this class; nothing in this class reads it.
     */
    public static final String TAG = "EventPostListBaseActivity";
    /**
     * Share tag from the latest matching "/share/tag/get" response; it is kept even when that
     * response arrives with a null result object.
     */
    protected ShareTag mShareTag;
    /**
     * Item types double as adapter view types, so they must stay within 0..getViewTypeCount()-1.
     * TYPE_SHARE_POST has the same value as TYPE_TOPIC but is only used as a share-bar type.
     */
    public static final int TYPE_POST               = 0;
    public static final int TYPE_MORE               = 1;
    public static final int TYPE_SCOPE              = 2;
    public static final int TYPE_TOPIC              = 3;
    public static final int TYPE_SHARE_POST         = 3;

    public static final int TYPE_SHARE_TOPIC_ONLY   = 0;
    public static final int TYPE_SHARE_TOPIC_TICKET = 2;
    public static final int TYPE_SHARE_TOPIC_TELL   = 1;
    protected View mParent;
    /**
     * Created lazily the first time updateList or onMorePosts has data; it is null until then, and
     * notifyChangedIfNeed skips the refresh while it is null.
     */
    protected EventPostAdapter mAdapter;
    /**
     * A single shared load-more row. updateList and onMorePosts append this same instance, and
     * onMorePosts removes it by type before it adds a new page.
     */
    protected BaseItem mMoreItem = new BaseItem(TYPE_MORE);
    /**
     * Request id returned by EventMgr for the latest load-more request started in onMore.
     */
    protected long mMoreRequestId = 0L;
    /**
     * Pid of the last post received in the "latest", "owned" or "rank" scopes; subclasses can pass
     * it to onMore as the paging cursor.
     */
    protected long mLastId = 0;
    protected float mDensity;
    protected AudioPlayer mAudioPlayer;
    /**
     * True between onPause and onResume. While set, upload-state changes only mark mDataChanged,
     * and error toasts for new posts and likes are not shown.
     */
    protected boolean mPause = false;
    /**
     * Marks a change that still needs an adapter refresh. notifyChangedIfNeed clears it only when
     * an adapter exists.
     */
    protected boolean mDataChanged = false;
    /**
     * Set when a "/event/post/new" message succeeds; this class sets it but never reads it.
     */
    protected boolean mPostChanged = false;
    /**
     * Cached post of the current user. It is set when such a post is built or reused, and looked
     * up lazily by getOwnEventPost.
     */
    protected EventPostListItem mOwnPost;
    protected int mScreenWidth;
    protected int mAvatarWidth;
    protected int mAvatarHeight;
    protected boolean mHasJoined = false;
    protected TextView mPostEmptyView;
    /**
     * Local picture path handed to the share bar and used as the file name when a topic with a
     * picture is shared.
     */
    protected String mHeadPicPath;
    private EventShareHelper mShareHelper;
    /**
     * Non-zero while a share-tag request is pending. The "/share/tag/get" handler drops any
     * response whose requestId differs from it.
     */
    protected long mShareTagRequestId = 0;
    /**
     * Pid of the post whose share bar was opened last, or 0. onOperate reads it to find the post
     * or topic to share.
     */
    private long mShareEventId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Avatar display size in pixels. getView copies it onto each post's avatarItem before the
        // image loader runs.
        mAvatarWidth = getResources().getDimensionPixelSize(R.dimen.event_topic_detail_head_width);
        mAvatarHeight = getResources().getDimensionPixelSize(R.dimen.event_topic_detail_head_height);
        mDestroy = false;
        // Screen width is passed to every post row's setInfo; density is stored for subclasses.
        Display display = getWindowManager().getDefaultDisplay();
        mScreenWidth = display.getWidth();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        mDensity = dm.density;
        // One player is shared by every row. This activity listens for errors and state changes
        // and forwards them to the row whose pid matches the player's tag.
        mAudioPlayer = new AudioPlayer();
        mAudioPlayer.setOnErrorListener(this);
        mAudioPlayer.setOnStateChangedListener(this);
    }

    @Override
    public void onRegisterMessageReceiver() {
        // Share-tag reply. It handles only the response to the request stored in
        // mShareTagRequestId and then clears that id, so a duplicate reply is dropped. On success
        // with the "from" flag set, it continues straight into sharing to the community with the
        // URL and files that were sent with the request.
        registerMessageReceiver("/share/tag/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                int requestId = bundle.getInt("requestId", 0);
                if (mShareTagRequestId == 0 || mShareTagRequestId != requestId)
                    return;
                mShareTagRequestId = 0;
                boolean fromShare = bundle.getBoolean("from", false);
                bundle.getInt("share_from", 0);
                ArrayList<String> gsonList = bundle.getStringArrayList("gson_list");
                ArrayList<String> fileNames = bundle.getStringArrayList("file_name");
                String shareUrl = bundle.getString("share_url");
                if (BaseActivity.isMessageOK(msg)) {
                    ShareTagRes res = (ShareTagRes)msg.obj;
                    if (res != null) {
                        mShareTag = res.getShareTag();
                    }
                    if (fromShare) {
                        DWShareUtils.shareToCommunity(EventPostListBaseActivity.this, mShareTag,
                                shareUrl, gsonList, fileNames);
                    }
                }
            }
        });
        // Upload progress for one post. Pids of zero or below are ignored, and the visible row is
        // patched directly instead of rebuilding the list.
        registerMessageReceiver("MSG.EVENT.UPLOAD.PROGRESS", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                if (bundle != null) {
                    int progress = bundle.getInt("upload_progress", 0);
                    long eventPostId = bundle.getLong("event_post_id", 0);
                    if (eventPostId <= 0)
                        return;
                    changeUploadProgress(progress, eventPostId);
                }
            }
        });
        // Upload finished or changed state. The new status is written into the first item with
        // that pid. When paused, the refresh is deferred through mDataChanged; otherwise the
        // adapter is refreshed at once.
        registerMessageReceiver("MSG.EVENT.UPLOAD", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                long eventPostId = bundle.getLong("event_post_id", 0);
                int state = bundle.getInt("status", 0);
                if (mItems == null) {
                    return;
                }
                for (int i = 0; i < mItems.size(); i++) {
                    if (mItems.get(i).itemType == EventPostListBaseActivity.TYPE_POST) {
                        EventPostListItem item = (EventPostListItem) mItems.get(i);
                        if (item.pid == eventPostId) {
                            item.postState = state;
                            if (mPause) {
                                mDataChanged = true;
                            } else {
                                notifyChangedIfNeed(true);
                            }
                            break;
                        }
                    }
                }
            }
        });
        // A newly created post was confirmed. On success the local placeholder is swapped for the
        // server post by updateNewPost. On error a toast is shown, using the error text if there
        // is one and the numeric code otherwise, unless the activity is paused.
        registerMessageReceiver("/event/post/new", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                long localId = bundle.getLong("local_event_post_id", 0);
                long eventPostId = bundle.getLong("event_post_id", 0);
                long topicId = bundle.getLong("event_topic_id", 0);
                EventMgr.getInstance().getEventPost("latest", topicId, eventPostId);
                if (BaseActivity.isMessageOK(msg)) {
                    mPostChanged = true;
                    updateNewPost(localId, eventPostId, topicId);
                } else if (BaseActivity.isMessageError(msg)) {
                    if (mPause) {
                        return;
                    }
                    if (!TextUtils.isEmpty(BaseActivity.getErrorInfo(msg))) {
                        ConfigCommonUtils.showError(EventPostListBaseActivity.this, BaseActivity.getErrorInfo(msg));
                    } else {
                        ConfigCommonUtils.showError(EventPostListBaseActivity.this, msg.arg1);
                    }
                }
            }
        });
        registerMessageReceiver("/event/post/report", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (BaseActivity.isMessageOK(msg)) {
                    ConfigCommonUtils.showTipInfo(EventPostListBaseActivity.this, R.string.str_forum_topic_detail_report_succeed);
                }
            }
        });
        // Like result. Non-success codes other than 15004 show an error (when not paused) and stop
        // there. Only a real success raises likeNum, while 15004 just marks the post as liked. The
        // loop does not break, so every item with the pid is updated.
        registerMessageReceiver("/event/post/like", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                long eventPostId = bundle.getLong("event_post_id", 0);
                // 15004: the post was already liked
                if (!(BaseActivity.isMessageOK(msg) || msg.arg1 == 15004)) {
                    if (!mPause) {
                        ConfigCommonUtils.showError(EventPostListBaseActivity.this, msg.arg1);
                    }
                    return;
                }
                boolean isFind = false;
                if (mItems != null) {
                    for (int i = 0; i < mItems.size(); i++) {
                        if (mItems.get(i).itemType == EventPostListBaseActivity.TYPE_POST) {
                            EventPostListItem item = (EventPostListItem) mItems.get(i);
                            if (item.pid == eventPostId) {
                                if (BaseActivity.isMessageOK(msg)) {
                                    item.likeNum++;
                                }
                                item.liked = true;
                                isFind = true;
                            }
                        }
                    }
                }
                if (isFind) {
                    notifyChangedIfNeed(true);
                }
            }
        });
    }

    /**
     * Updates the post count on the first scope header, but only if its view is on screen. The
     * loop stops at the first TYPE_SCOPE item whether or not that item is visible.
     */
    protected void changePostNum(int postNum) {
        if (mListView == null || mItems == null)
            return;
        // Maps an item index to a ListView child. Example: with 1 header, first visible position 4
        // and 5 children, childIndexStart is 3 and listEndIndex is 8, so item 5 is visible and is
        // child 5-4+1 = 2.
        int headerCount = mListView.getHeaderViewsCount();
        int listStartIndex = mListView.getFirstVisiblePosition();
        int childIndexStart = listStartIndex - headerCount;
        int listCount =  mListView.getChildCount();
        int listEndIndex = childIndexStart + listCount;
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem item = mItems.get(i);
            if (item != null && item.itemType == EventPostListBaseActivity.TYPE_SCOPE) {
                if (i >= childIndexStart && i < listEndIndex) {
                    int childIndex = i - listStartIndex + headerCount;
                    View child = mListView.getChildAt(childIndex);
                    if (child != null && child instanceof EventPostScopeItemView) {
                        try {
                            EventPostScopeItemView scopeItemView = (EventPostScopeItemView) child;
                            scopeItemView.setPostNum(postNum, getTopicType(null), getPostScope(), hasTopicResult());
                        } catch (ClassCastException e) {
                            return;
                        }
                    }
                }
                break;
            }
        }
    }

    /**
     * Puts the server copy of a newly posted item into the list. It returns if the post is not
     * cached in the "latest" scope or if mItems is null.
     */
    private void updateNewPost(long localId, long eventPostId, long topicId) {
        EventPost eventPost = EventMgr.getInstance().getEventPost("latest", topicId, eventPostId);
        if (eventPost == null) {
            return;
        }
        if (mItems == null) {
            return;
        } else if (mItems.size() <= 0) {
            if (mItems != null) {
                for (int i = 0; i < mItems.size(); i++) {
                    BaseItem item = mItems.get(i);
                    if (item.itemType == TYPE_POST) {
                        EventPostListItem itemOriginal = (EventPostListItem) item;
                        if (itemOriginal.pid == eventPostId) {
                            mItems.remove(i);
                            break;
                        }
                    }
                }
            }
            if (mItems == null) {
                mItems = new ArrayList<>();
            }
            EventPostListItem item = new EventPostListItem(eventPost, getTopicType(eventPost), TYPE_POST);

            for (int i = mItems.size() - 1; i >= 0; i--) {
                BaseItem tmpItem = mItems.get(i);
                if (tmpItem != null && tmpItem.itemType == TYPE_SCOPE) {
                    mItems.remove(i);
                    break;
                }
            }
            mItems.add(0, item);
            mItems.add(0, new BaseItem(TYPE_SCOPE));
            notifyChangedIfNeed(true);
            return;
        }
        // replace the local (uploading) post with the one returned by the server
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem item = mItems.get(i);
            if (item != null && item.itemType == TYPE_POST) {
                EventPostListItem localItem = (EventPostListItem) item;
                // Only a local placeholder (EventMgr.isLocal on its state) whose pid equals the
                // local id is replaced. The new item becomes mOwnPost if it belongs to the current
                // user.
                if (EventMgr.isLocal(localItem.postState) && localItem.pid == localId) {
                    EventPostListItem newItem = new EventPostListItem(eventPost, getTopicType(eventPost), TYPE_POST);
                    if (newItem.uid == UserDataMgr.getInstance().getUID()) {
                        mOwnPost = newItem;
                    }
                    // Image files are matched by position. For each index where both the local and
                    // the new file are non-video, the new item takes over the local cached file
                    // and its load state is reset, so the image the user just uploaded can be
                    // shown without downloading it again.
                    if (localItem.fileItemList != null && localItem.fileItemList.size() > 0) {
                        FileItem newFileItem = null;
                        for (int j = 0; j < localItem.fileItemList.size(); j++) {
                            newFileItem = null;
                            if (newItem.fileItemList != null && j < newItem.fileItemList.size()) {
                                newFileItem = newItem.fileItemList.get(j);
                            }
                            if (newFileItem != null && !newFileItem.isVideo) {
                                FileItem localFileItem = localItem.fileItemList.get(j);
                                if (localFileItem != null && !localFileItem.isVideo) {
                                    newFileItem.cachedFile = localFileItem.cachedFile;
                                    newFileItem.loadState = 0;
                                    newFileItem.loadTag = null;
                                }
                            }
                        }
                    }
                    mItems.set(i, newItem);
                    notifyChangedIfNeed(true);
                    return;
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing the flag lets later messages refresh the list and show errors again. Changes
        // held in mDataChanged are not refreshed here.
        mPause = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        mPause = true;
        // Passes false to stopPlay, while onDestroy passes true; this class leaves the meaning of
        // that flag to AudioPlayer.
        stopAudio(false);
    }

    @Override
    public void onDestroy() {
        // Teardown order: stop audio, release the share helper, detach the adapter, then clear and
        // drop mItems. After this, handlers that check mItems for null return early.
        super.onDestroy();
        mDestroy = true;
        stopAudio(true);
        if (mShareHelper != null) {
            mShareHelper.destroy();
            mShareHelper = null;
        }
        if (mListView != null) {
            mListView.setAdapter(null);
            mListView = null;
        }
        if (mAdapter != null) {
            mAdapter = null;
        }
        if (mItems != null) {
            mItems.clear();
            mItems = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every activity result to the app provider's "onSnsActivityResult" method
        // through the router, so the outcome of a third-party share can be handled there.
        QbbRouter.with().build("qbb6url://app/provider/bt").forProvider()
                .callMethod(null, "onSnsActivityResult", Void.class, requestCode, resultCode, data);
    }

    /**
     * Refreshes when a change was deferred or when the caller forces it with true. If there is no
     * adapter yet, mDataChanged stays set for a later call.
     */
    protected void notifyChangedIfNeed(boolean isRequestData) {
        if (mDataChanged || isRequestData) {
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
                mDataChanged = false;
            }
        }
    }

    @Override
    public void hideWaitDialog() {
        hideBTWaittingDialog();
    }

    @Override
    public void showWaitDialog() {
        showBTWaittingDialog(false);
    }

    /**
     * Appends one page from a load-more request. It first removes the trailing More row, searching
     * from the end, then adds the posts, updates mLastId for the paged scopes and adds mMoreItem
     * back only when hasMore is true.
     */
    protected void onMorePosts(List<EventPost> list, boolean hasMore) {

        if (mItems == null) {
            mItems = new ArrayList<>();
        } else if (mItems.size() > 0) {
            for (int i = mItems.size() - 1; i >= 0; i--) {
                BaseItem tmpItem = mItems.get(i);
                if (tmpItem != null && tmpItem.itemType == TYPE_MORE) {
                    mItems.remove(i);
                    break;
                }
            }
        }

        if (list != null) {
            if ("latest".equals(getPostScope())
                    || "owned".equals(getPostScope())
                    || "rank".equals(getPostScope())) {
                if (list.size() > 0) {
                    mLastId = list.get(list.size() - 1).getPid();
                }
            }

            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    EventPost eventPost = list.get(i);
                    if (eventPost != null) {
                        EventPostListItem item = new EventPostListItem(eventPost, getTopicType(eventPost), TYPE_POST);
                        mItems.add(item);
                    }
                }
            }
        }
        if (hasMore) {
            mItems.add(mMoreItem);
        }

        // Loads of files for the old rows are stopped before the adapter is created or refreshed
        // with the changed list.
        stopFileLoad();
        if (mAdapter == null) {
            mAdapter = new EventPostAdapter(this);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Starts a load-more only when mState is 0, and moves to state 3 first so that repeated scroll
     * triggers are ignored until the state is reset. A topicId of 0 or below asks for the current
     * user's own posts instead of a topic's posts.
     */
    protected void onMore(long topicId, String scope, long lastId) {
        if (mState == 0) {
            setState(3, false, false, true);
            if (topicId <= 0) {
                mMoreRequestId = EventMgr.getInstance().refreshOwnEventPostList(lastId, false);
            } else {
                mMoreRequestId = EventMgr.getInstance().refreshEventPostList(topicId, scope, lastId, false);
            }
        }
    }

    /**
     * Rebuilds the whole list from a first or refreshed page. The result replaces mItems, so any
     * old item that does not match a pid in the list is dropped.
     */
    protected void updateList(List<EventPost> list) {
        List<BaseItem> items = new ArrayList<>();
        // The scope header is shown for multi-post topic pages outside the "owned" scope, and only
        // when the topic reports posts or this page has some.
        if (!isSinglePost() && !"owned".equals(getPostScope()) && (getTopicPostNum() > 0 || (list != null && !list.isEmpty()))) {
            items.add(new BaseItem(TYPE_SCOPE));
        }

        if (list != null) {
            if ("latest".equals(getPostScope())
                    || "owned".equals(getPostScope())
                    || "rank".equals(getPostScope())) {
                if (list.size() > 0) {
                    mLastId = list.get(list.size() - 1).getPid();
                }
            }

            // A full page is taken to mean there may be more: 20 or more posts add the More row,
            // while 19 posts end the list.
            boolean hasMore = (list.size() >= 20);
            for (int i = 0; i < list.size(); i++) {
                EventPost eventPost = list.get(i);
                EventPostListItem item = null;
                if (eventPost != null) {
                    // In the "hot" scope, posts whose getLocal() value is above 0 are skipped; a
                    // null getLocal() counts as -1 and is kept.
                    if ("hot".equals(getPostScope())) {
                        int local = -1;
                        if (eventPost.getLocal() != null) {
                            local = eventPost.getLocal();
                        }
                        if (local > 0) {
                            continue;
                        }
                    }
                    // An existing item with the same pid is reused and refreshed with update(), so
                    // the state held on that object is kept. It is removed from the old list so
                    // that a second post with the same pid builds a new item.
                    if (mItems != null) {
                        long tmpPid = -1;
                        if (eventPost.getPid() != null) {
                            tmpPid = eventPost.getPid();
                        }
                        for (int j = 0; j < mItems.size(); j++) {
                            if (mItems.get(j) != null && mItems.get(j).itemType
                                    == TYPE_POST) {
                                EventPostListItem postItem = (EventPostListItem) mItems.get(j);
                                if (postItem.pid == tmpPid) {
                                    item = postItem;
                                    item.update(eventPost);
                                    mItems.remove(j);
                                    break;
                                }
                            }
                        }
                    }
                    if (item == null) {
                        item = new EventPostListItem(eventPost, getTopicType(eventPost), TYPE_POST);
                    }
                    if (item.uid == UserDataMgr.getInstance().getUID()) {
                        mOwnPost = item;
                    }
                    items.add(item);
                }
            }
            // Single-post pages end with a topic-title row when a topic is available; getTopic(0)
            // returns null in this base class.
            if (isSinglePost() && getTopic(0) != null) {
                items.add(new BaseItem(TYPE_TOPIC));
            }

            // The More row is added only after at least one other row, so an empty result never
            // shows a load-more spinner alone.
            if (items.size() > 0 && hasMore) {
                items.add(mMoreItem);
            }
            stopFileLoad();
            mItems = items;

            if (mAdapter == null) {
                mAdapter = new EventPostAdapter(this);
                if (mListView != null) {
                    mListView.setAdapter(mAdapter);
                }
            } else {
                mAdapter.notifyDataSetChanged();
            }

            // Own-posts and single-post pages use the activity-wide empty view, with a "post does
            // not exist" message for single posts. Topic pages use mPostEmptyView, which is shown
            // when the topic count is 0 or less and the page is empty.
            if ("owned".equals(getPostScope()) || isSinglePost()) {
                if (mItems != null && mItems.size() > 0) {
                    setEmptyVisible(false, false, null);
                } else {
                    setEmptyVisible(true, false, isSinglePost() ? getResources().getString(R.string.str_event_post_not_exist) : null);
                }
            } else {
                if (getTopicPostNum() <= 0 && list.isEmpty()) {
                    setPostEmptyVisible(true);
                } else {
                    setPostEmptyVisible(false);
                }
                // An empty page leaves the scope header's empty state as it was; only a page with
                // posts hides it.
                if (!list.isEmpty()) {
                    setScopeEmptyVisible(false);
                }
            }
        }
    }

    /**
     * Same visible-child mapping as changePostNum. It toggles the empty hint inside the first
     * scope header, and only if that header is on screen.
     */
    protected void setScopeEmptyVisible(boolean visible) {
        if (mListView == null || mItems == null)
            return;
        int headerCount = mListView.getHeaderViewsCount();
        int listStartIndex = mListView.getFirstVisiblePosition();
        int childIndexStart = listStartIndex - headerCount;
        int listCount =  mListView.getChildCount();
        int listEndIndex = childIndexStart + listCount;
        BaseItem item;
        for (int i = 0; i < mItems.size(); i++) {
            item = mItems.get(i);
            if (item != null && item.itemType == EventPostListBaseActivity.TYPE_SCOPE) {
                if (i >= childIndexStart && i < listEndIndex) {
                    int childIndex = i - listStartIndex + headerCount;
                    View child = mListView.getChildAt(childIndex);
                    if (child != null && child instanceof EventPostScopeItemView) {
                        try {
                            EventPostScopeItemView scopeItemView = (EventPostScopeItemView) child;
                            scopeItemView.setEmptyVisible(visible);
                        } catch (ClassCastException e) {
                            e.printStackTrace();
                            return;
                        }
                    }
                }
                break;
            }
        }
    }

    /**
     * Visibility is changed only when it differs from the requested state. INVISIBLE counts as
     * hidden when showing, and only VISIBLE is switched to GONE.
     */
    protected void setPostEmptyVisible(boolean enable) {
        if (mPostEmptyView != null) {
            if (enable) {
                if (mPostEmptyView.getVisibility() == View.GONE
                        || mPostEmptyView.getVisibility() == View.INVISIBLE) {
                    mPostEmptyView.setVisibility(View.VISIBLE);
                }
            } else {
                if (mPostEmptyView.getVisibility() == View.VISIBLE) {
                    mPostEmptyView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Patches the progress bar of the on-screen row for postId without an adapter refresh.
     * Progress is capped at 99 so the bar never reaches 100 from progress messages; the finished
     * state arrives through the "MSG.EVENT.UPLOAD" status instead.
     */
    protected void changeUploadProgress(int progress, long postId) {
        if (mItems == null || mListView == null)
            return;
        if (progress >= 100) {
            progress = 99;
        }
        int headerCount = mListView.getHeaderViewsCount();
        int listStartIndex = mListView.getFirstVisiblePosition();
        int childIndexStart = listStartIndex - headerCount;
        int listCount =  mListView.getChildCount();
        int listEndIndex = childIndexStart + listCount;
        BaseItem item;
        // The search ends at the first post with a matching pid, whether or not its row is
        // visible.
        for (int i = 0; i < mItems.size(); i++) {
            item = mItems.get(i);
            if (item != null && item.itemType == EventPostListBaseActivity.TYPE_POST) {
                if (((EventPostListItem) item).pid != postId) {
                    continue;
                }
                if (i >= childIndexStart && i < listEndIndex) {
                    int childIndex = i - listStartIndex + headerCount;
                    View child = mListView.getChildAt(childIndex);
                    if (child != null && child instanceof EventPostListItemView) {
                        try {
                            EventPostListItemView postItem = (EventPostListItemView) child;
                            postItem.setUploadProgress(progress);
                        } catch (ClassCastException e) {
                            e.printStackTrace();
                            return;
                        }
                    }
                }
                break;
            }
        }
    }

    /**
     * Stores audio progress on the item so a rebound row shows it, then pushes it to the matching
     * child view. Values above 100 are capped. This method has no check that the item lies in the
     * visible range, unlike the upload version.
     */
    protected void changeAudioProgress(int progress, long postId) {
        if (mItems == null || mListView == null)
            return;
        if (progress > 100) {
            progress = 100;
        }
        int headerCount = mListView.getHeaderViewsCount();
        int listStartIndex = mListView.getFirstVisiblePosition();
        BaseItem item;
        for (int i = 0; i < mItems.size(); i++) {
            item = mItems.get(i);
            if (item != null && item.itemType == EventPostListBaseActivity.TYPE_POST) {
                EventPostListItem postItem = (EventPostListItem) item;
                if (postItem.pid != postId) {
                    continue;
                }
                postItem.audioProgress = progress;
                int childIndex = i - listStartIndex + headerCount;
                View child = mListView.getChildAt(childIndex);
                if (child != null && child instanceof EventPostListItemView) {
                    try {
                        ((EventPostListItemView) child).setAudioProgress(progress);
                    } catch (ClassCastException e) {
                        e.printStackTrace();
                        return;
                    }
                }
                break;
            }
        }
    }

    /**
     * Index of the first scope header, or -1. Each post row receives it through setInfo.
     */
    private int getScopeItemIndex() {
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem tmpItem = mItems.get(i);
                if (tmpItem != null && tmpItem.itemType == TYPE_SCOPE) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * True only for topic types 1 or 2 when the list holds exactly one post row. For other topic
     * types the count stays 0, so the result is false.
     */
    private boolean hasSinglePostItem() {
        boolean needShowSeparatorLine = false;
        int count = 0;
        if (getTopicType(null) == 1
                || getTopicType(null) == 2) {
            if (mItems != null) {
                for (int i = 0; i < mItems.size(); i++) {
                    BaseItem item = mItems.get(i);
                    if (item != null && item.itemType == TYPE_POST) {
                        count++;
                    }
                }
            }
        }
        if (count == 1) {
            needShowSeparatorLine = true;
        }
        return needShowSeparatorLine;
    }

    /**
     * For topic types 1 or 2, it checks whether position is the last post row with no More row
     * after it. Example: [scope, post, post] gives true for position 2, while [scope, post, more]
     * gives false for every position.
     */
    private boolean isLastPostWithoutMore(int position) {
        int startIndex = -1;
        if (getTopicType(null) == 1
                || getTopicType(null) == 2) {
            if (mItems != null) {
                for (int i = mItems.size() - 1; i >= 0; i--) {
                    BaseItem item = mItems.get(i);
                    if (item != null && item.itemType == TYPE_POST) {
                        startIndex = i;
                        break;
                    } else if (item != null && item.itemType == TYPE_MORE) {
                        return false;
                    }
                }
            }
        }
        return startIndex == position;
    }

    /**
     * Tells a post row whether to draw its separator line: there is a single post, this is the
     * last post with nothing more to load, or the page is a single-post page.
     */
    private boolean shouldShowSeparator(int position) {
        return (hasSinglePostItem() || isLastPostWithoutMore(position) || isSinglePost());
    }



    @Override
    public int getBTItemMoreType() {
        return TYPE_MORE;
    }

    /**
     * Adapter over the activity's mItems. It reads the list live, so callers must call
     * notifyDataSetChanged after changing mItems.
     */
    public class EventPostAdapter extends BaseAdapter {
        private Context mContext;
        EventPostAdapter(Context context) {
            mContext = context;
        }
        @Override
        public int getCount() {
            return mItems == null ? 0 : mItems.size();
        }

        @Override
        public Object getItem(int i) {
            if (mItems == null || i < 0 || i >= mItems.size())
                return null;
            return mItems.get(i);
        }

        /**
         * Number of TYPE_POST rows. The scope header uses it when the topic's own post count is 0
         * or less.
         */
        public int getPostCount() {
            int postItemCount = 0;
            if (mItems != null) {
                BaseItem item;
                for (int i = 0; i < mItems.size(); i++) {
                    item = mItems.get(i);
                    if (item != null && item.itemType == TYPE_POST) {
                        postItemCount++;
                    }
                }
            }
            return postItemCount;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * getItem returns null for an out-of-range position, so this relies on the ListView asking
         * only for positions below getCount().
         */
        @Override
        public int getItemViewType(int position) {
            BaseItem item = (BaseItem) getItem(position);
            return item.itemType;
        }

        @Override
        public int getViewTypeCount() {
            // Must stay at least one more than the largest item type (TYPE_TOPIC = 3), because the
            // view type is the raw itemType.
            return 4;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BaseItem item = (BaseItem) getItem(position);
            if (item == null)
                return null;
            View view = convertView;
            // A new view is built only when there is nothing to recycle. Any type other than post,
            // scope or topic gets the load-more layout with a MoreItemHolder tag.
            if (view == null) {
                if (item.itemType == TYPE_POST) {
                    view = new EventPostListItemView(EventPostListBaseActivity.this);
                } else if (item.itemType == TYPE_SCOPE) {
                    view = new EventPostScopeItemView(EventPostListBaseActivity.this);
                }else if (item.itemType == TYPE_TOPIC){
                    view = LayoutInflater.from(mContext).inflate(R.layout.event_topic_title_list_item, parent, false);
                } else {
                    view = LayoutInflater.from(mContext).inflate(R.layout.list_more, parent, false);
                    MoreItemHolder holder = new MoreItemHolder();
                    holder.progressBar = view.findViewById(R.id.more_item_progress);
                    view.setTag(holder);
                }

            }

            if (item.itemType == TYPE_POST) {
                EventPostListItem postItem = (EventPostListItem) item;

                // Listeners are set again on each bind because recycled views may have last shown
                // a different post.
                if (view instanceof EventPostListItemView) {
                    ((EventPostListItemView) view).setAudioPlayListener(EventPostListBaseActivity.this);
                    ((EventPostListItemView) view).setOnReuploadListener(EventPostListBaseActivity.this);
                    ((EventPostListItemView) view).setOnBottombarClickListener(EventPostListBaseActivity.this);
                    ((EventPostListItemView) view).setOnTopicTitltClickListener(EventPostListBaseActivity.this);
                    ((EventPostListItemView) view).setOnPostContentClickListener(EventPostListBaseActivity.this);
                    ((EventPostListItemView) view).setOnEllipsizListener(EventPostListBaseActivity.this);
                    ((EventPostListItemView) view).setInfo(postItem, getPostScope(), mScreenWidth, position, getScopeItemIndex(),
                            shouldShowSeparator(position), hasTopicResult(), isOwnPage());
                    // The audio zone shows the player's state only if the player is loaded with
                    // this row's pid; otherwise it is reset to state 0. This keeps the play state
                    // from following a recycled view onto another post.
                    EventAudioHolder holder = (EventAudioHolder) mAudioPlayer.getTag();
                    ActivityAudioZone audioZone = ((EventPostListItemView) view).getAudioPlayerView();
                    if (holder != null && holder.audioId == postItem.pid) {
                        audioZone.stateChanged(mAudioPlayer.getPlayState());
                        if (mAudioPlayer.getPlayState() == 2) {
                            audioZone.setPosition(0);
                        }
                    } else {
                        audioZone.stateChanged(0);
                    }

                    boolean isMale = false;
                    if (postItem.userData != null) {
                        String gender = postItem.userData.getGender();
                        isMale = ConfigUtils.isMan(gender);
                    }
                    // The avatar and thumbnail images are cleared before each async load, so a
                    // recycled row does not briefly show the previous post's picture.
                    if (postItem.avatarItem != null) {
                        postItem.avatarItem.isAvatar = true;
                        postItem.avatarItem.displayWidth = mAvatarWidth;
                        postItem.avatarItem.displayHeight = mAvatarHeight;
                    }
                    ((EventPostListItemView) view).setHeadIcon(null, isMale);
                    ImageLoaderUtil.loadImage(EventPostListBaseActivity.this, postItem.avatarItem, ((EventPostListItemView) view).getHeadIcon());

                    // The thumbnail is the video when there is one, otherwise the first file item.
                    // The chosen item is marked as index 0 with the matching video flag before it
                    // is loaded.
                    FileItem fileItem = null;
                    if (postItem.video != null) {
                        postItem.video.index = 0;
                        postItem.video.isVideo = true;
                        fileItem = postItem.video;
                    } else {
                        if (postItem.fileItemList != null && postItem.fileItemList.size() > 0) {
                            fileItem = postItem.fileItemList.get(0);
                        }
                        if (fileItem != null) {
                            fileItem.index = 0;
                            fileItem.isVideo = false;
                        }
                    }

                    ((EventPostListItemView) view).setThumb(null);
                    ImageLoaderUtil.loadImage(EventPostListBaseActivity.this, fileItem, ((EventPostListItemView) view).getThumb());
                }

            } else if(item.itemType == TYPE_TOPIC){
                TextView tvTitle = view.findViewById(R.id.tv_title);
                long prePid = 0;
                // Links the title to the topic from getTopic(0). A missing topic or tid gives
                // topic id 0 and an empty title, and a tap opens the topic's post list with scope
                // "all".
                EventTopic topic = getTopic(0);
                if (topic != null && topic.getTid() != null) {
                    prePid = topic.getTid();
                }
                final long clickTopicId = prePid;
                if (topic != null && !TextUtils.isEmpty(topic.getTitle())) {
                    tvTitle.setText(topic.getTitle());
                } else {
                    tvTitle.setText("");
                }
                tvTitle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(EventPostListBaseActivity.this, EventPostListActivity.class);
                        intent.putExtra("event_topic_id", clickTopicId);
                        intent.putExtra("scope", "all");
                        startActivity(intent);
                    }
                });

            } else if (item.itemType == TYPE_SCOPE) {
                try {
                    EventPostScopeItemView scopeItemView = (EventPostScopeItemView) view;
                    scopeItemView.setOnScopeChangeListener(EventPostListBaseActivity.this);
                    // The header shows the topic's post count, falling back to the number of post
                    // rows. The scope selector is hidden only for topic type 1 outside the "owned"
                    // scope.
                    int postNum = getTopicPostNum();
                    if (postNum <= 0) {
                        postNum = getPostCount();
                    }
                    scopeItemView.setPostNum(postNum, getTopicType(null), getPostScope(), hasTopicResult());
                    if (getTopicType(null) == 1
                            && !"owned".equals(getPostScope())) {
                        scopeItemView.setScopeVisible(false);
                    } else {
                        scopeItemView.setScopeVisible(true);
                    }
                } catch (ClassCastException e) {
                    e.printStackTrace();
                }
            } else {
                // The load-more spinner follows mIsGetMore, which the inherited list base keeps.
                MoreItemHolder holder = (MoreItemHolder)view.getTag();
                if (holder != null) {
                    if (mIsGetMore) {
                        holder.progressBar.setVisibility(View.VISIBLE);
                    } else {
                        holder.progressBar.setVisibility(View.GONE);
                    }
                }
            }
            // Each bound row, whatever its type, is registered for exposure tracking with its
            // item's log info and ad-tracking list.
            String logTrakInfo = BaseItem.getLogTrackInfo(item);
            List<AdTrackApi> monitor = BaseItem.getAdTrackApiList(item);
            AliAnalytics.instance.monitorEventView(view, getPageNameWithId(),
                    logTrakInfo, monitor);
            return view;
        }
    }

    /**
     * Tag type stored in the shared AudioPlayer. Its audioId holds the pid of the post being
     * played, and every getTag() cast in this class expects this type.
     */
    public static class EventAudioHolder extends AudioHolder {

    }

    private void stopAudio(boolean stop) {
        if (mAudioPlayer != null) {
            mAudioPlayer.stopPlay(stop);
        }
    }

    /**
     * Tapping the post that is loaded in the player pauses it if it is playing or resumes it if it
     * is paused. Any other case stops the current audio and, when a URL is given, starts this post
     * with a new holder and records a visit.
     */
    private void toggleAudioPlay(long audioId, String audioUrl, String audioPath) {
        if (mAudioPlayer != null) {
            EventAudioHolder holder = (EventAudioHolder) mAudioPlayer.getTag();
            if (holder != null) {
                if (holder.audioId == audioId) {
                    if (mAudioPlayer.isPlaying()) {
                        mAudioPlayer.pausePlay();
                        return;
                    } else if (mAudioPlayer.isPaused()) {
                        mAudioPlayer.startFromPaused();
                        return;
                    }
                }
                stopAudio(true);
            }

            if (audioUrl == null) {
                return;
            }

            holder = new EventAudioHolder();
            holder.audioId = audioId;
            mAudioPlayer.startPlay(audioUrl, audioPath, holder);
            EventMgr.getInstance().requestAddVisit(audioId);
        }
    }

    private void updateAudioState(EventAudioHolder holder, int state) {
        ActivityAudioZone zone = getAudioZone(holder);
        if (zone != null) {
            zone.stateChanged(state);
        }
    }

    /**
     * Finds the audio zone of the on-screen row for the holder's pid. It returns null when the
     * post is not in mItems or its row is outside the visible range.
     */
    private ActivityAudioZone getAudioZone(EventAudioHolder holder) {
        ActivityAudioZone zone = null;
        if (mItems == null) {
            return zone;
        }
        BaseItem item;
        int position = -1;
        for (int i = 0; i < mItems.size(); i++) {
            item = mItems.get(i);
            if (item != null && item.itemType == EventPostListBaseActivity.TYPE_POST) {
                if (((EventPostListItem)item).pid == holder.audioId) {
                    position = i;
                    break;
                }
            }
        }
        if (position == -1) {
            return zone;
        }
        int headerCount = mListView.getHeaderViewsCount();
        int listStartIndex = mListView.getFirstVisiblePosition();
        int childIndexStart = listStartIndex - headerCount;
        int listCount =  mListView.getChildCount();
        int listEndIndex = childIndexStart + listCount;
        if (position >= childIndexStart && position < listEndIndex) {
            int childIndex = position - listStartIndex + headerCount;
            EventPostListItemView postItemView = (EventPostListItemView) mListView.getChildAt(childIndex);
            zone = postItemView.getAudioPlayerView();
        }
        return zone;
    }

    @Override
    public void onAudioPlay(long audioId, String audioUrl, String audioPath) {
        toggleAudioPlay(audioId, audioUrl, audioPath);
    }

    /**
     * The seek position is cached for the pid even when another post is playing; the player itself
     * seeks only when it is loaded with that pid.
     */
    @Override
    public void onSeekTo(int position, long pid) {
        if (mAudioPlayer != null) {
            mAudioPlayer.updateSeekCache(position, pid);
            EventAudioHolder holder = (EventAudioHolder) mAudioPlayer.getTag();
            if (holder != null && holder.audioId == pid) {
                mAudioPlayer.seekTo(position);
            }
            updateAudioProgress(position, pid);
        }
    }

    /**
     * Converts a seek position into a percent stored on the item, using the duration shown by the
     * visible row. Example: position 30000 with duration 120000 stores 25. Nothing is stored when
     * the row is off screen or the duration is 0.
     */
    private void updateAudioProgress(int position, long postId) {
        if (mItems == null) {
            return;
        }
        BaseItem item;
        int position2 = -1;
        EventPostListItem postItem = null;
        for (int i = 0; i < mItems.size(); i++) {
            item = mItems.get(i);
            if (item != null && item.itemType == EventPostListBaseActivity.TYPE_POST) {
                postItem = (EventPostListItem)item;
                if (postItem.pid == postId) {
                    position2 = i;
                    break;
                }
            }
        }
        if (position2 == -1) {
            return;
        }
        int headerCount = mListView.getHeaderViewsCount();
        int listStartIndex = mListView.getFirstVisiblePosition();
        int childIndexStart = listStartIndex - headerCount;
        int listCount =  mListView.getChildCount();
        int listEndIndex = childIndexStart + listCount;
        ActivityAudioZone zone = null;
        if (position2 >= childIndexStart && position2 < listEndIndex) {
            int childIndex = position2 - listStartIndex + headerCount;
            EventPostListItemView postItemView = (EventPostListItemView) mListView.getChildAt(childIndex);
            if (postItemView != null) {
                zone = postItemView.getAudioPlayerView();
            }
        }
        int percent;
        if (zone != null && zone.getDuration() > 0 && postItem != null) {
            percent = position * 100 / zone.getDuration();
            postItem.audioProgress = percent;
        }
    }

    @Override
    public void onStateChanged(int state, boolean isAudioStateChanged) {
        if (mAudioPlayer != null) {
            EventAudioHolder holder = (EventAudioHolder) mAudioPlayer.getTag();
            // Only changes flagged as audio-state changes are shown. State 0 also resets the
            // stored and shown progress to 0.
            if (holder != null && isAudioStateChanged) {
                updateAudioState(holder, state);
                if (state == 0) {
                    changeAudioProgress(0, holder.audioId);
                }
            }
        }
    }

    /**
     * Position tick from the player. Positive positions are cached for resuming, and the progress
     * bar is moved only while the row is visible and the percent is above 0. Example: 45000 of a
     * 90000 duration gives 50.
     */
    @Override
    public void onPosition(int position) {
        if (mAudioPlayer != null) {
            EventAudioHolder holder = (EventAudioHolder) mAudioPlayer.getTag();
            if (holder != null) {
                ActivityAudioZone zone = getAudioZone(holder);
                if (zone != null) {
                    if (position > 0 && mAudioPlayer != null) {
                        mAudioPlayer.updateSeekCache(position, holder.audioId);
                    }
                    long duration = zone.getDuration();
                    if (duration > 0) {
                        int percent = (int) (position * 100 / duration);
                        if (percent > 0) {
                            changeAudioProgress(percent, holder.audioId);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onError(int resId) {
        ConfigCommonUtils.showError(this, resId);
    }

    /**
     * Returns the cached own post, or finds the first post by the current user and caches it. When
     * none is found it returns null and searches again on the next call.
     */
    protected EventPostListItem getOwnEventPost() {
        if (mOwnPost == null && mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == EventPostListBaseActivity.TYPE_POST) {
                    EventPostListItem postItem = (EventPostListItem) item;
                    if (postItem.uid == UserDataMgr.getInstance().getUID()) {
                        mOwnPost = postItem;
                        break;
                    }
                }
            }
        }
        return mOwnPost;
    }

    /**
     * Retries a failed upload. It needs a network connection and a cached post in the current
     * scope. The row is switched to state 1 and redrawn before EventMgr restarts the upload.
     */
    @Override
    public void onReupload(long topicId, long eventPostId) {
        if (!NetWorkUtils.networkIsAvailable(this)) {
            ConfigCommonUtils.showTipInfo(this, R.string.err_server_exception);
            return;
        }
        EventMgr eventMgr = EventMgr.getInstance();
        EventPost eventPost = eventMgr.getEventPost(getPostScope(), topicId, eventPostId);
        // 3: local post whose upload failed
        if (eventPost == null || eventPost.getLocal() == null || eventPost.getLocal() != 3) {
            return;
        }
        boolean isFind = false;
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                if (mItems.get(i) != null && mItems.get(i).itemType == EventPostListBaseActivity.TYPE_POST) {
                    EventPostListItem postItem = (EventPostListItem) mItems.get(i);
                    if (postItem.pid == eventPostId) {
                        isFind = true;
                        postItem.postState = 1;
                        break;
                    }
                }
            }
        }
        if (isFind) {
            notifyChangedIfNeed(true);
        }

        eventMgr.reuploadEventPost(eventPost);
    }

    @Override
    public void onLike(long topicId, long eventPostId, String log) {
        addLike(topicId, eventPostId, log);
    }

    @Override
    public void onShare(long topicId, long eventPostId) {
        shareEventPost(topicId, eventPostId);
    }

    /**
     * Logs the tap before sending the like request; the list changes only when the
     * "/event/post/like" reply arrives.
     */
    private void addLike(long tid, long pid, String log) {
        logTrackEvent("Like", log);
        EventMgr.getInstance().requestAddLike(getPostScope(), tid, pid);
    }

    /**
     * A post missing from the list is passed on as null, which makes showShareBar reset
     * mShareEventId to 0.
     */
    private void shareEventPost(long tid, long pid) {
        EventPostListItem postItem = findPostListItem(pid);
        showShareBar(TYPE_SHARE_POST, postItem);
    }

    @Override
    public void onPlayVideo(long topicId, long eventPostId) {
        EventPostListItem postItem = findPostListItem(eventPostId);
        if (postItem == null || postItem.video == null) {
            return;
        }

        // The video's file data is built lazily from its gson data, as local or remote depending
        // on the local flag. Playback is skipped if it still cannot be built.
        if (postItem.video.fileData == null) {
            if (postItem.video.local) {
                postItem.video.fileData = FileDataUtils.createLocalFileData(postItem.video.gsonData);
            } else {
                postItem.video.fileData = FileDataUtils.createFileData(postItem.video.gsonData);
            }
        }
        if (postItem.video.fileData == null) {
            return;
        }

        logTrackEvent("Click_Video", postItem.logTrackInfoV2);

        // Plays the video through the router's app provider, records a visit, then stops any audio
        // so the two do not play together.
        QbbRouter.with().build("qbb6url://app/provider/bt").forProvider()
                .callMethod(null, "playVideoFromVideoUtils", Void.class, this, postItem.video, true, true, null);

        EventMgr.getInstance().requestAddVisit(eventPostId);
        stopAudio(true);
    }

    @Override
    public void onPhoto(long topicId, long eventPostId) {
        // Opens the large-image viewer when the router can build its intent. The post is taken
        // from the "owned" cache, from getPost() on single-post pages, or from the current scope's
        // cache. A visit is recorded even when no post is found.
        Intent intent = QbbRouter.with(this).build("qbb6url://app/largeView/base").forIntent();
        if (intent == null)
            return;
        EventPost post = null;
        EventMgr eventMgr = EventMgr.getInstance();
        if ("owned".equals(getPostScope())) {
            post = eventMgr.getEventPost("owned", 0, eventPostId);
        } else if (isSinglePost()) {
            post = getPost();
        } else {
            post = eventMgr.getEventPost(getPostScope(), topicId, eventPostId);
        }
        if (post != null) {
            logTrackEvent("View_Image", post.getLogTrackInfo());
            List<EventPostItem> items = post.getItemList();
            if (items != null) {
                ArrayList<LargeViewParam> largeViewParams = new ArrayList<>(items.size());
                LargeViewParams largeViewParamsObj = new LargeViewParams(largeViewParams);
                intent.putExtra("extra_large_view_params", largeViewParamsObj);
                for (int i = 0; i < items.size(); i++) {
                    EventPostItem tmpItem = items.get(i);
                    // type 0: picture
                    if (tmpItem != null && tmpItem.getType() != null && tmpItem.getType() == 0) {
                        LargeViewParam largeViewParam = new LargeViewParam();
                        largeViewParam.gsonData = tmpItem.getData();
                        largeViewParamsObj.add(largeViewParam);
                    }
                }
                startActivity(intent);
            }
        }
        eventMgr.requestAddVisit(eventPostId);
    }

    @Override
    public void onAvatarClick(long uid) {
        try {
            // Opens the community user home page for the tapped author. Any exception while
            // building or following the route is swallowed.
            RouteUrl url = new RouteUrl.Builder("qbb6url://community/user/home")
                    .withLong("uid", uid)
                    .withInt("type", -1)
                    .withLong("community_category_id", 0)
                    .withBoolean("extra_show_remind_dialog", false)
                    .build();
            QbbRouter.with(this).build(url).go();
        } catch (Exception e) {

        }
    }
    @Override
    public void onTopicTitleClick(long topicId) {

    }

    @Override
    public void onChange() {
    }

    /**
     * Linear search for the first post row with this pid, or null; mItems may be null after
     * onDestroy.
     */
    protected EventPostListItem findPostListItem(long pid) {
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == EventPostListBaseActivity.TYPE_POST) {
                    EventPostListItem postItem = (EventPostListItem) item;
                    if (postItem.pid == pid) {
                        return postItem;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Remembers which post is being shared for onOperate, creates the share helper once, and opens
     * the bar with that post's topic.
     */
    protected void showShareBar(int shareType, EventPostListItem postItem) {
        if (postItem != null) {
            mShareEventId = postItem.pid;
        } else {
            mShareEventId = 0;
        }
        if (mShareHelper == null) {
            mShareHelper = new EventShareHelper(this, getPageNameWithId());
            mShareHelper.setOnShareOperateListener(this);
        }
        mShareHelper.showShareBar(getTopic(mShareEventId), postItem, mHeadPicPath, shareType);
    }

    /**
     * Handles a share-bar action. Types TYPE_SHARE_POST and 2 share the remembered post; every
     * other type shares its topic. The request type sent is 1 for a topic, 2 for the user's own
     * post and 3 for someone else's post, and it stays -1 when nothing was found.
     */
    @Override
    public void onOperate(int operateType) {
        long shareItemId = 0;
        String secret = null;
        String shareUrl = null;
        ArrayList<String> gsonList = null;
        ArrayList<String> fileNames = null;
        String shareLogInfo = null;
        int type =-1;
        if (operateType != TYPE_SHARE_POST && operateType != 2) {
            // share the topic
            EventTopic topic = getTopic(mShareEventId);
            if (topic != null) {
                if (topic.getTid() != null) {
                    shareItemId = topic.getTid();
                }
                secret = topic.getSecret();
                shareUrl = getTopicShareUrl(topic);
                shareLogInfo = topic.getLogTrackInfo();
                if (!TextUtils.isEmpty(topic.getPicture())) {
                    gsonList = new ArrayList<>();
                    gsonList.add(topic.getPicture());
                    fileNames = new ArrayList<>();
                    fileNames.add(mHeadPicPath);
                }
                type = 1;
            }
        } else {
            // share the post
            EventPostListItem postItem = findPostListItem(mShareEventId);
            if (postItem != null) {
                // A post that is still uploading cannot be shared yet, so a tip is shown and no
                // request is sent.
                if (EventMgr.isLocal(postItem.postState)) {
                    ConfigCommonUtils.showTipInfo(this, R.string.str_show_isuploading_toast);
                    return;
                }
                shareLogInfo = postItem.logTrackInfoV2;
                shareItemId = postItem.pid;
                secret = postItem.secret;
                shareUrl = getPostShareUrl(postItem);
                // A video post shares its video gson and cached file. Other posts share the gson
                // of every non-empty image, without file names.
                if (postItem.video != null) {
                    if (!TextUtils.isEmpty(postItem.video.gsonData)) {
                        gsonList = new ArrayList<>();
                        gsonList.add(postItem.video.gsonData);
                    }
                    if (!TextUtils.isEmpty(postItem.video.cachedFile)) {
                        fileNames = new ArrayList<>();
                        fileNames.add(postItem.video.cachedFile);
                    }
                } else if (postItem.fileItemList != null && !postItem.fileItemList.isEmpty()) {
                    FileItem fileItem;
                    for (int i = 0; i < postItem.fileItemList.size(); i++) {
                        fileItem = postItem.fileItemList.get(i);
                        if (fileItem == null || TextUtils.isEmpty(fileItem.gsonData))
                            continue;
                        if (gsonList == null) {
                            gsonList = new ArrayList<>();
                        }
                        gsonList.add(fileItem.gsonData);
                    }
                }
                if (postItem.uid == UserDataMgr.getInstance().getUID()) {
                    type = 2;
                } else {
                    type = 3;
                }
            }
        }
        // Stores the request id so that only this reply is handled by the "/share/tag/get"
        // receiver, which then carries out the actual community share.
        mShareTagRequestId = ConfigMgr.getInstance().refreshShareTag(shareItemId, secret, type, 1, true, shareUrl, gsonList, fileNames);
        logShareEvent(shareLogInfo, AliAnalytics.getLogExtInfo("Sns_Type_Community",
                null, null, null, null, null, null, null));
    }

    @Override
    public void onDoRefresh(RefreshableView view) {

    }

    /**
     * Records whether the post's text is collapsed on the first item with the pid; no adapter
     * refresh is made.
     */
    @Override
    public void onEllipsize(long pid, boolean isEllipsize) {
        if (mItems == null) {
            return;
        }
        BaseItem item;
        for (int i = 0; i < mItems.size(); i++) {
            item = mItems.get(i);
            if (item != null && item.itemType == EventPostListBaseActivity.TYPE_POST) {
                EventPostListItem postItem = (EventPostListItem) item;
                if (postItem.pid == pid) {
                    postItem.isEllipsized = isEllipsize;
                    return;
                }
            }
        }
    }

    /**
     * Uses the server's share URL when present. Otherwise the URL is built from a format string
     * with the test or production host, the post secret (empty if there is none) and the pid
     * encoded by Policy.long2_62. The app's track id is then appended.
     */
    private String getPostShareUrl(EventPostListItem postItem) {
        String shareUrl = "";
        if (postItem == null)
            return shareUrl;
        if (!TextUtils.isEmpty(postItem.shareUrl)) {
            shareUrl = postItem.shareUrl;
        } else {
            if (TextUtils.isEmpty(postItem.secret)) {
                shareUrl = !ConfigUtils.isTestServer() ? getResources().getString(R.string.str_article_share_url, "http://app.example/event/post/", "", Policy.long2_62(postItem.pid))
                        : getResources().getString(R.string.str_article_share_url, "http://test.app.example/event/post/", "", Policy.long2_62(postItem.pid));
            } else {
                shareUrl = !ConfigUtils.isTestServer() ? getResources().getString(R.string.str_article_share_url, "http://app.example/event/post/", postItem.secret, Policy.long2_62(postItem.pid))
                        : getResources().getString(R.string.str_article_share_url, "http://test.app.example/event/post/", postItem.secret, Policy.long2_62(postItem.pid));
            }
        }
        return ModuleUtils.addTrackIdToURL(this, shareUrl);
    }

    /**
     * Same rule for topics, except that a null topic returns "" directly, and a topic with neither
     * a share URL nor a tid passes null to addTrackIdToURL.
     */
    private String getTopicShareUrl(EventTopic topic) {
        String shareUrl = null;
        if (topic == null)
            return "";
        if (!TextUtils.isEmpty(topic.getShareUrl())) {
            shareUrl = topic.getShareUrl();
        } else {
            if (topic.getTid() != null) {
                if (TextUtils.isEmpty(topic.getSecret())) {
                    shareUrl = !ConfigUtils.isTestServer() ? getResources().getString(R.string.str_article_share_url, "http://app.example/event/topic/", "", Policy.long2_62(topic.getTid()))
                            : getResources().getString(R.string.str_article_share_url, "http://test.app.example/event/topic/", "", Policy.long2_62(topic.getTid()));
                } else {
                    shareUrl = !ConfigUtils.isTestServer() ? getResources().getString(R.string.str_article_share_url, "http://app.example/event/topic/", topic.getSecret(), Policy.long2_62(topic.getTid()))
                            : getResources().getString(R.string.str_article_share_url, "http://test.app.example/event/topic/", topic.getSecret(), Policy.long2_62(topic.getTid()));
                }
            }
        }
        return ModuleUtils.addTrackIdToURL(this, shareUrl);
    }

    /**
     * Hooks from here down return neutral defaults that subclasses override. With these defaults
     * the page is not the user's own, holds many posts and has no topic.
     */
    protected boolean isOwnPage() {
        return false;
    }

    protected boolean isSinglePost() {
        return false;
    }

    public EventPost getPost() {
        return null;
    }

    public int getTopicAction() {
        return -1;
    }

    protected void initSharebar() {

    }

    public boolean hasTopicResult() {
        return false;
    }

    public EventTopic getTopic(long pid) {
        return null;
    }

    /**
     * A null scope matches none of the "latest"/"owned"/"rank"/"hot" checks, so mLastId is never
     * updated and the "hot" filter never applies.
     */
    public String getPostScope() {
        return null;
    }

    /**
     * -1 matches neither topic type 1 nor 2, so separator logic and hiding the scope selector stay
     * off unless this is overridden.
     */
    public int getTopicType(EventPost eventPost) {
        return -1;
    }

    /**
     * 0 makes the scope header fall back to counting post rows, and makes the post-empty view
     * depend only on whether the page is empty.
     */
    public int getTopicPostNum() {
        return 0;
    }

    public void setTopicPostNum(int num) {

    }

    /**
     * Both log helpers tag events with this page's name and id for AliAnalytics.
     */
    private void logTrackEvent(String eventId, String logInfo) {
        AliAnalytics.logEventV3(getPageNameWithId(), eventId, logInfo, null);
    }

    private void logShareEvent(String logInfo, HashMap<String, String> logExt) {
        AliAnalytics.logEventV3(getPageNameWithId(), "Share", logInfo, logExt);
    }
}
