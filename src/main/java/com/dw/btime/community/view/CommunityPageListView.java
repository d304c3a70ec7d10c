/*
 * Shows one community category's feed (or, for category 1, a list of recommended users) in a
 * RecyclerView and keeps it in step with replies delivered through BTMessageLooper. Requests go
 * out through the CommunityMgr singleton. Their ids are kept in mRequestId and mMoreRequestId so
 * that each listener can drop replies meant for another tab or an older request. Feed replies
 * arrive as MItemData lists, which convertItemData turns into typed BaseItem rows separated by
 * 1001 divider rows. applyListUpdate then replaces or appends mItems and picks one of two
 * adapters. Like, comment, reply, follow and delete messages patch the matching rows in place and
 * notify the adapter, often with a payload so only part of the row rebinds.
 */
package com.dw.btime.community.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dw.ad.dto.ad.AdFlow;
import com.dw.ad.utils.AdCloseHelper;
import com.dw.ad.utils.AdMonitor;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.base.life.LifeApplication;
import com.dw.btime.base_library.helper.BTExecutorService;
import com.dw.btime.base_library.utils.DWNetWorkUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.base_library.view.RefreshProgressView;
import com.dw.btime.base_library.view.RefreshableView;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.recyclerview.OnItemClickListener;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.bridge.utils.CommunityUtils;
import com.dw.btime.community.R;
import com.dw.btime.community.adapter.CommunityPageListAdapter;
import com.dw.btime.community.adapter.holder.RecommendHolder;
import com.dw.btime.community.controller.CommunityNewTopicActivity;
import com.dw.btime.community.controller.CommunityTopicDetailActivity;
import com.dw.btime.community.controller.FeedsVideoActivity;
import com.dw.btime.community.controller.MyCommunityActivity;
import com.dw.btime.community.controller.PostTagHostActivity;
import com.dw.btime.community.controller.VideoPostTagActivity;
import com.dw.btime.community.item.CommunityAdItem;
import com.dw.btime.community.item.CommunityHotQuestionItem;
import com.dw.btime.community.item.CommunityPostForceBannerItem;
import com.dw.btime.community.item.CommunityPostItem;
import com.dw.btime.community.item.CommunityPostTagsItem;
import com.dw.btime.community.item.CommunityPromItem;
import com.dw.btime.community.item.CommunityQuestionItem;
import com.dw.btime.community.item.CommunityRecUserItem;
import com.dw.btime.community.item.CommunityShareTagItem;
import com.dw.btime.community.item.CommunityUserItem;
import com.dw.btime.community.mgr.CommunityMgr;
import com.dw.btime.community.mgr.CommunityShareHelper;
import com.dw.btime.community.mgr.CommunitySp;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.dto.ad.AdBaseItem;
import com.dw.btime.dto.commons.cell.MItemData;
import com.dw.btime.dto.community.CategoryFeedsListRes;
import com.dw.btime.dto.community.CategorySimple;
import com.dw.btime.dto.community.CommunityQuestionReco;
import com.dw.btime.dto.community.FeedsItemDataList;
import com.dw.btime.dto.community.Post;
import com.dw.btime.dto.community.PostTagFeedItem;
import com.dw.btime.dto.community.PostTagFeedItemList;
import com.dw.btime.dto.community.RecommendUserSimple;
import com.dw.btime.dto.community.User;
import com.dw.btime.dto.community.UserListRes;
import com.dw.btime.dto.community.UserRelationRes;
import com.dw.btime.mediapicker.LargeViewParam;
import com.dw.btime.mediapicker.LargeViewParams;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.ToastUtils;
import com.dw.router.QbbRouter;
import com.dw.router.obj.RouteUrl;
import com.dw.videoauto.VideoMonitor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Extends CommunityBaseListView, whose fields (mItems, mCid, mRequestId, mMoreRequestId, mState,
 * mActivity and others) hold the state that every method and listener below reads and writes. Only
 * the checkFull pass in showItemDataList is handed to BTExecutorService.
 */
public class CommunityPageListView extends CommunityBaseListView {
    /**
     * Bundle key for the long[] of uids in a batch-follow reply; batchFollowListener marks those
     * uids as followed.
     */
    public static final String KEY_FOLLOW_RECOMMEND_USER = "key_follow_recomm_user";
    /**
     * Bundle key for a boolean in the batch-follow reply; when it is true, the category feed is
     * requested again after a 1500 ms delay.
     */
    public static final String KEY_NEED_REFRESH_FOLLOW_TAB = "key_need_refresh_follow_tab";
    /**
     * Analytics sink passed to each adapter; the two-argument constructor replaces this default
     * only when it receives a non-null instance.
     */
    private AliAnalytics analytics = AliAnalytics.instance;
    private CommunityPageListAdapter adapter;
    /**
     * Created on the first share tap, then reused until onDestroy destroys it.
     */
    private CommunityShareHelper shareHelper;
    /**
     * Start time of the latest showItemDataList call. setItemsIfLatest compares against it so that
     * a background pass finishing late cannot overwrite a newer list.
     */
    private long lastUpdateTime;

    /**
     * Each listener below is created once in onRegisterMessageReceiver, registered for one route
     * and removed in unRegisterMessageReceiver.
     */
    private BTMessageLooper.OnMessageListener feedListListener;
    private BTMessageLooper.OnMessageListener followListener;
    private BTMessageLooper.OnMessageListener postLikeListener;
    private BTMessageLooper.OnMessageListener commentAddListener;
    private BTMessageLooper.OnMessageListener commentDeleteListener;
    private BTMessageLooper.OnMessageListener replyAddListener;
    private BTMessageLooper.OnMessageListener replyDeleteListener;
    private BTMessageLooper.OnMessageListener postDeleteListener;
    private BTMessageLooper.OnMessageListener postAddListener;
    private BTMessageLooper.OnMessageListener recommendUserListener;
    private BTMessageLooper.OnMessageListener batchFollowListener;

    /**
     * Kept here so that an adapter built later in applyListUpdate still receives it.
     */
    private OnCanLogListener canLogListener;

    /**
     * Delegates with a null analytics argument, so the default AliAnalytics.instance stays in use.
     */
    public CommunityPageListView(Context context) {
        this(context, null);
    }

    public CommunityPageListView(Context context, AliAnalytics analytics) {
        super(context);
        if (analytics != null) {
            this.analytics = analytics;
        }
        // Inflates with attachToRoot true, so the layout becomes this view's child. The views
        // found in it are stored in fields declared by the base class.
        View view = LayoutInflater.from(context).inflate(R.layout.community_page_list, this, true);
        mEmpty = view.findViewById(R.id.empty);
        mProgress = view.findViewById(R.id.progress);
        mRefreshProgressView = (RefreshProgressView) view.findViewById(R.id.progress_view);
        mUpdateBar = (RefreshableView) view.findViewById(R.id.update_bar);
        mRecyclerView = (RecyclerListView) view.findViewById(R.id.recycler_list);
    }

    @Override
    public void onListItemClick(int position) {
        // Rejects positions outside the adapter range, such as -1, and does nothing before an
        // adapter exists.
        if (adapter == null || mRecyclerView == null || position < 0 || position >= adapter.getItemCount()) {
            return;
        }

        BaseItem baseItem = adapter.getItem(position);
        // Post rows (types 1, 2 and 3) log a Click with State 1 when highlighted and 0 otherwise.
        // They then send monitor log type 2 for the post's ad tracking list and open the topic
        // detail screen for the post id.
        if (isPostItem(baseItem)) {
            CommunityPostItem postItem = (CommunityPostItem) baseItem;
            HashMap<String, String> prop = new HashMap<>();
            prop.put("State", postItem.isHighlight ? "1" : "0");
            addLog("Click", postItem.logTrackInfoV2, prop);
            AdMonitor.addMonitorLog(mActivity, postItem.adTrackApiListV2, 2);
            openTopicDetail(postItem.pid);
        } else if (BaseItem.isAnyType(baseItem, 7, 8)) {
            CommunityAdItem adItem = (CommunityAdItem) baseItem;
            addAdLog("Click", adItem.logTrackInfoV2, null);
            AdMonitor.addMonitorLog(mActivity, adItem.adTrackApiListV2, 2);
            if (mOnQbb6UrlListener != null) {
                mOnQbb6UrlListener.onQbb6Click(adItem.url);
            }
        } else if (BaseItem.isType(baseItem, 13)) {
            if (baseItem instanceof CommunityUserItem) {
                Intent intent = MyCommunityActivity.buildIntent(mActivity, ((CommunityUserItem) baseItem).uid);
                mActivity.startActivity(intent);
            }
        } else if (BaseItem.isType(baseItem, 1003)) {
            if (DWNetWorkUtils.networkIsAvailable(getContext())) {
                onBTMore();
            } else {
                ToastUtils.show(getContext(),R.string.err_network_unvaliable);
            }
        }
    }

    /**
     * The single-line height must be stored before the three-argument onCreate runs. That call
     * reaches isEmptyVisible, which can convert cached posts and copy mContentTvSingleHeight into
     * each post row.
     */
    public void onCreate(BaseActivity activity, CategorySimple categorySimple, int cid, int contentHeight) {
        mContentTvSingleHeight = contentHeight;
        onCreate(activity, categorySimple, cid);
    }

    @Override
    protected void onCreate(BaseActivity activity, CategorySimple c, int cid) {
        // mShowRecommend has to be computed before isEmptyVisible, which branches on it to choose
        // between the recommend-user request and the cached feed.
        super.onCreate(activity, c, cid);
        // Binds this view to VideoMonitor with mode 1; onDestroy unbinds it.
        VideoMonitor.getInstance().bind(this, 1);
        mShowRecommend = showRecommend();
        isEmptyVisible();
    }

    @Override
    protected void initRecyclerView(BaseActivity activity) {
        // Without an activity no layout manager is set, and the list stays unconfigured.
        if (activity == null) {
            return;
        }

        if (mRecyclerView != null) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            mRecyclerView.setLayoutManager(layoutManager);
            // Registers this view for load-more events from RecyclerListView.
            mRecyclerView.setLoadMoreListener(this);
            // A null item animator turns off RecyclerView's item animations, so notify calls
            // update rows without animated transitions.
            mRecyclerView.setItemAnimator(null);
            mRecyclerView.setItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(BaseRecyclerHolder holder, int position) {
                    onListItemClick(position);
                }
            });
        }
    }

    /**
     * Draws the first content. In category 1 with recommend mode on, it enters state 1 and asks
     * for recommended users; otherwise it draws the CommunityMgr cache for mCid. When the
     * follow-tab flag is set, it returns before drawing anything. An empty cache only sets state 1
     * here and sends no request.
     */
    private void isEmptyVisible() {
        final CommunityMgr mgr = CommunityMgr.getInstance();
        if (mCid == 1L && mShowRecommend) {
            setState(1);
            mRequestId = mgr.requestRecommUsers(0, false, mCid);
        } else {
            List<MItemData> itemDataList = mgr.getItemDataList(mCid);
            if (isRefreshFollowTab()) {
                return;
            }
            if (ArrayUtils.isEmpty(itemDataList)) {
                setState(1);
            } else {
                setState(0);
                getCommunityIds();
                showItemDataList(itemDataList, false, false);
            }
        }
    }

    @Override
    protected void updateListFromCache(boolean isCurrentTab) {
        super.updateListFromCache(isCurrentTab);

        final CommunityMgr mgr = CommunityMgr.getInstance();
        List<MItemData> itemDataList = mgr.getItemDataList(mCid);
        if (ArrayUtils.isNotEmpty(itemDataList)) {
            getCommunityIds();
            showItemDataList(itemDataList, false, false);
        }
    }

    @Override
    protected void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        if (mActivity == null) {
            return;
        }

        if (feedListListener == null) {
            feedListListener = new BTMessageLooper.OnMessageListener() {
                @Override
                public void onMessage(Message msg) {
                    // Recommend mode is re-read on every feed reply, so later branches on
                    // mShowRecommend see the current setting.
                    mShowRecommend = showRecommend();
                    Bundle bundle = msg.getData();
                    long cid = 0;
                    int reqId = 0;
                    if (bundle != null) {
                        cid = bundle.getLong("community_cid", 0);
                        reqId = bundle.getInt("requestId", 0);
                    }
                    // A reply for another category is ignored. If it carries this view's pending
                    // request id, that id is cleared; otherwise selfRefresh and
                    // refreshFollowTabIfNeed, which return while mRequestId is non-zero, would
                    // stay blocked.
                    if (cid != mCid) {
                        if (reqId == mRequestId && reqId != 0) {
                            mRequestId = 0;
                        }
                        return;
                    }

                    boolean showMore = false;
                    // A reply whose id equals mMoreRequestId is a load-more page and is appended;
                    // anything else must match the pending refresh id, which is then cleared. For
                    // example, with mRequestId 12 and mMoreRequestId 15: id 15 appends, id 12
                    // replaces the list and resets mRequestId to 0, and id 9 is dropped.
                    if (mMoreRequestId != 0 && mMoreRequestId == reqId) {
                        showMore = true;
                    }
                    if (!showMore) {
                        if (reqId != mRequestId || mRequestId == 0) {
                            return;
                        }
                        mRequestId = 0;
                    }

                    // State returns to 0 before drawing; onDoRefresh and onBTMore need state 0
                    // before they send another request.
                    setState(0);
                    hideWaitDlg();
                    List<MItemData> itemDataList = null;
                    if (BaseActivity.isMessageOK(msg)) {
                        CategoryFeedsListRes res = (CategoryFeedsListRes) msg.obj;
                        if (res != null) {
                            FeedsItemDataList dataList = res.getItemDataList();
                            if (dataList != null) {
                                // User records bundled with the page are added to the cache, so
                                // rows built with getUserCacheHelper() can find them.
                                if (userCacheHelper != null) {
                                    userCacheHelper.addUserCache(dataList.getUserInfos());
                                }
                                // The paging cursor (list id, start index, start id and loadMore
                                // flag) is saved for the next onBTMore call. A reply without a
                                // data list only turns loadMore off.
                                mLastId = dataList.getListId();
                                mStartIndex = dataList.getStartIndex();
                                mStartId = dataList.getStartId();
                                mLoadMore = dataList.getLoadMore();
                                itemDataList = dataList.getList();
                            } else {
                                mLoadMore = false;
                            }
                        }

                        // A load-more draws only the new page. A refresh stores the cursor through
                        // setCommunityIds and then redraws from the CommunityMgr cache for mCid
                        // rather than from this reply object.
                        if (showMore) {
                            showItemDataList(itemDataList, true, false);
                        } else {
                            setCommunityIds(mStartIndex, mLastId, mStartId, mLoadMore);
                            CommunityMgr mgr = CommunityMgr.getInstance();
                            showItemDataList(mgr.getItemDataList(mCid), false, false);
                        }
                    } else {
                        // On failure with no rows yet, the clickable empty view is shown with its
                        // retry callback. A failed load-more with rows present appends the 1003
                        // retry footer instead. A failed refresh with rows present leaves the list
                        // as it was.
                        if (ArrayUtils.isEmpty(mItems)) {
                            setEmptyVisible(true, true, null);
                        } else {
                            if (showMore) {
                                showItemDataList(null, true, true);
                            }
                        }
                    }

                }
            };
            mActivity.registerMessageReceiver("/community/category/item/list/get", feedListListener);
        }

        if (followListener == null) {
            followListener = new BTMessageLooper.OnMessageListener() {
                @Override
                public void onMessage(Message msg) {
                    // The wait dialog is hidden on every reply, since followUser showed it before
                    // sending.
                    hideWaitDlg();
                    if (BaseActivity.isMessageOK(msg)) {
                        Bundle dataBundle = msg.getData();
                        // need_refresh decides whether rows are patched. The relation from the
                        // reply defaults to 0 when absent and is also written into the cached
                        // User.
                        boolean follow = dataBundle.getBoolean("need_refresh", false);
                        long uid = dataBundle.getLong("uid", 0);
                        if (follow) {
                            int relation = 0;
                            UserRelationRes res = (UserRelationRes) msg.obj;
                            if (res != null && res.getRelation() != null) {
                                relation = res.getRelation();
                                if (getUserCacheHelper() != null) {
                                    User user = getUserCacheHelper().getUserInCache(uid);
                                    if (user != null) {
                                        user.setRelation(relation);
                                    }
                                }
                            }
                            // Post and ad rows by the same author are updated. The CommunityMgr
                            // cache for this category is patched too, so a later redraw from cache
                            // agrees.
                            updatePostAfterFollow(uid, relation);
                            CommunityMgr.getInstance().updateMItemDataAfterFollow(mCid, uid);
                        }
                        // In category 1 a follow can switch recommend mode on or off.
                        // checkRecommFollow reports that change, and refreshFollowListIfNeed
                        // reloads the content for the new mode.
                        if (mCid == 1L && checkRecommFollow()) {
                            refreshFollowListIfNeed();
                        }
                    } else {
                        // Errors are shown only while this tab is current and not paused. Network
                        // errors use the code in arg1; other failures use getErrorInfo.
                        if (mIsCurrentTab && !mPause) {
                            if (DWNetWorkUtils.isNetworkError(msg.arg1)) {
                                ConfigCommonUtils.showError(mActivity, msg.arg1);
                            } else {
                                ConfigCommonUtils.showError(mActivity, getErrorInfo(msg));
                            }
                        }
                    }
                }
            };
            mActivity.registerMessageReceiver("/community/user/follow", followListener);
        }

        if (postLikeListener == null) {
            postLikeListener = new BTMessageLooper.OnMessageListener() {
                @Override
                public void onMessage(Message msg) {
                    long pid = 0;
                    boolean like = false;
                    Bundle data = msg.getData();
                    if (data != null) {
                        pid = data.getLong("community_post_id", 0);
                        like = data.getBoolean("community_post_like", false);
                    }

                    // needRef says whether updatePostLike moves likeNum by one. Success keeps the
                    // requested state and moves the count. A network error or any other failure
                    // reverts to the opposite state without moving the count. Code 16005 forces
                    // liked and 16006 forces not liked, and both still move the count. While
                    // paused, any failure reverts silently.
                    boolean needRef = true;
                    if (!BaseActivity.isMessageOK(msg)) {
                        boolean reverted = !like;
                        if (!mPause) {
                            if (DWNetWorkUtils.isNetworkError(msg.arg1)) {
                                ConfigCommonUtils.showError(getContext(), msg.arg1);
                                like = reverted;
                                needRef = false;
                            } else if (16005 == msg.arg1) {
                                like = true;
                            } else if (16006 == msg.arg1) {
                                like = false;
                            } else {
                                ConfigCommonUtils.showError(getContext(), getErrorInfo(msg));
                                like = reverted;
                                needRef = false;
                            }
                        } else {
                            like = reverted;
                            needRef = false;
                        }
                    }
                    updatePostLike(pid, like, needRef);
                }
            };
            mActivity.registerMessageReceiver("/community/post/like", postLikeListener);
        }

        if (commentAddListener == null) {
            commentAddListener = new BTMessageLooper.OnMessageListener() {
                @Override
                public void onMessage(Message msg) {
                    // Only a successful add raises the comment count of the matching post.
                    long pid = msg.getData().getLong("community_post_id", 0);
                    if (BaseActivity.isMessageOK(msg)) {
                        updatePostComment(pid, 0, true);
                    }
                }
            };
            mActivity.registerMessageReceiver("/community/comment/add", commentAddListener);
        }

        if (commentDeleteListener == null) {
            commentDeleteListener = new BTMessageLooper.OnMessageListener() {
                @Override
                public void onMessage(Message msg) {
                    long pid = msg.getData().getLong("community_post_id", 0);
                    // reply_num from the message is subtracted from the post's reply count, along
                    // with one comment.
                    int replyNum = msg.getData().getInt("reply_num", 0);
                    if (BaseActivity.isMessageOK(msg)) {
                        updatePostComment(pid, replyNum, false);
                    }
                }
            };
            mActivity.registerMessageReceiver("/community/comment/delete", commentDeleteListener);
        }

        if (replyAddListener == null) {
            replyAddListener = new BTMessageLooper.OnMessageListener() {
                @Override
                public void onMessage(Message msg) {
                    long pid = msg.getData().getLong("community_post_id", 0);
                    if (BaseActivity.isMessageOK(msg)) {
                        // Adds one to replyNum on each row with this pid and rebinds that row
                        // fully.
                        updatePostReply(pid, true);
                    }
                }
            };
            mActivity.registerMessageReceiver("/community/reply/add", replyAddListener);
        }

        if (replyDeleteListener == null) {
            replyDeleteListener = new BTMessageLooper.OnMessageListener() {
                @Override
                public void onMessage(Message msg) {
                    long pid = msg.getData().getLong("community_post_id", 0);
                    if (BaseActivity.isMessageOK(msg)) {
                        updatePostReply(pid, false);
                    }
                }
            };
            mActivity.registerMessageReceiver("/community/reply/delete", replyDeleteListener);
        }

        if (postDeleteListener == null) {
            postDeleteListener = new BTMessageLooper.OnMessageListener() {
                @Override
                public void onMessage(Message msg) {
                    // A delete reply always hides the wait dialog; the success tip shows only
                    // while this tab is current and not paused.
                    hideWaitDlg();
                    long pid = 0;
                    Bundle data = msg.getData();
                    if (data != null) {
                        pid = data.getLong("community_post_id", 0);
                    }

                    if (BaseActivity.isMessageOK(msg)) {
                        if (mIsCurrentTab && !mPause) {
                            ConfigCommonUtils.showTipInfo(mActivity, R.string.str_community_delete_success);
                        }
                        // In category 1, if deleting changed recommend mode, the whole list
                        // reloads; otherwise only the post row and the divider after it are
                        // removed.
                        if (mCid == 1L && checkRecommFollow()) {
                            refreshFollowListIfNeed();
                        } else {
                            updateAfterDelete(pid);
                        }
                    } else {
                        if (mIsCurrentTab && !mPause) {
                            if (DWNetWorkUtils.isNetworkError(msg.arg1)) {
                                ConfigCommonUtils.showError(mActivity, msg.arg1);
                            } else {
                                ConfigCommonUtils.showError(mActivity, getErrorInfo(msg));
                            }
                        }
                    }
                }
            };
            mActivity.registerMessageReceiver("POST_STATE_DELETE", postDeleteListener);
        }

        if (postAddListener == null) {
            postAddListener = new BTMessageLooper.OnMessageListener() {
                @Override
                public void onMessage(Message msg) {
                    // Only a successful post submission triggers the delayed reload.
                    if (BaseActivity.isMessageOK(msg)) {
                        refreshAfterPostAdd();
                    }
                }
            };
            mActivity.registerMessageReceiver("/community/post/add", postAddListener);
        }

        if (recommendUserListener == null) {
            recommendUserListener = new BTMessageLooper.OnMessageListener() {
                @Override
                public void onMessage(Message msg) {
                    // State and wait dialog are reset before the request id check, so even a reply
                    // meant for another request returns the view to state 0.
                    setState(0);
                    hideWaitDlg();
                    int requestId = msg.getData().getInt("requestId", 0);

                    // Accepts only the reply to the pending request and clears its id; an id of 0
                    // means nothing is pending.
                    if (requestId != mRequestId || mRequestId == 0) {
                        return;
                    }
                    mRequestId = 0;

                    // On success, pull-to-refresh is switched off while the recommend list is
                    // shown; batchFollowListener switches it back on. A good reply outside
                    // category 1 takes the else branch and only shows the empty view when there
                    // are no rows.
                    if (BaseActivity.isMessageOK(msg) && mCid == 1L) {
                        UserListRes res = (UserListRes) msg.obj;
                        if (res != null) {
                            setRecommendUsers(res.getUserList());
                            if (mUpdateBar != null) {
                                mUpdateBar.setRefreshEnabled(false);
                            }
                        }
                    } else {
                        if (mItems == null || mItems.isEmpty()) {
                            setEmptyVisible(true, true, null);
                        }
                    }
                }
            };
            mActivity.registerMessageReceiver("/community/recommend/user/get", recommendUserListener);
        }

        if (batchFollowListener == null) {
            batchFollowListener = new BTMessageLooper.OnMessageListener() {
                @Override
                public void onMessage(Message msg) {
                    hideWaitDlg();
                    // Batch follow is handled only in category 1; uids from the reply are marked
                    // as followed in place.
                    if (BaseActivity.isMessageOK(msg) && mCid == 1L) {
                        Bundle data = msg.getData();
                        long[] uids = data.getLongArray(KEY_FOLLOW_RECOMMEND_USER);
                        if (uids != null && mCid == 1L) {
                            markUsersFollowed(uids);
                        }
                        if (mUpdateBar != null) {
                            //可以刷新
                            mUpdateBar.setRefreshEnabled(true);
                        }
                        // Recommend mode is re-read after following. The follow-tab reload waits
                        // 1500 ms, and its id is assigned only when the Runnable runs, so
                        // mRequestId keeps its old value until then.
                        mShowRecommend = showRecommend();
                        final CommunityMgr mgr = CommunityMgr.getInstance();
                        if (data.getBoolean(KEY_NEED_REFRESH_FOLLOW_TAB, false)) {
                            setState(1);
                            LifeApplication.mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mRequestId = mgr.requestItemListByCid(mCid, null, null, null, true, false);
                                }
                            }, 1500);
                        }
                    } else {
                        // Failures are shown only while this tab is current and not paused.
                        if (!mPause && mIsCurrentTab) {
                            if (DWNetWorkUtils.isNetworkError(msg.arg1)) {
                                ConfigCommonUtils.showError(mActivity, msg.arg1);
                            } else {
                                ConfigCommonUtils.showError(mActivity, getErrorInfo(msg));
                            }
                        }
                    }
                }
            };
            mActivity.registerMessageReceiver("/community/user/batch/follow", batchFollowListener);
        }

    }

    @Override
    public void unRegisterMessageReceiver() {
        if (mActivity == null) {
            return;
        }
        mActivity.unregisterMessageReceiver(replyAddListener);
        mActivity.unregisterMessageReceiver(followListener);
        mActivity.unregisterMessageReceiver(feedListListener);
        mActivity.unregisterMessageReceiver(commentDeleteListener);
        mActivity.unregisterMessageReceiver(postLikeListener);
        mActivity.unregisterMessageReceiver(commentAddListener);
        mActivity.unregisterMessageReceiver(replyDeleteListener);
        mActivity.unregisterMessageReceiver(postDeleteListener);
        mActivity.unregisterMessageReceiver(postAddListener);
        mActivity.unregisterMessageReceiver(recommendUserListener);
        mActivity.unregisterMessageReceiver(batchFollowListener);
    }

    @Override
    public void onDoRefresh(RefreshableView refreshableView) {
        if (mState == 0) {
            final CommunityMgr mgr = CommunityMgr.getInstance();
            if (mCid == 1L && mShowRecommend) {
                mRequestId = mgr.requestRecommUsers(0, false, mCid);
            } else if (mCid == 1L && hasRecommendUserItem()) {
                LifeApplication.mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mRequestId = mgr.requestItemListByCid(mCid, null, null, null, true, false);
                    }
                }, 1000);
            } else if (mCid == 2L) {
                mRequestId = mgr.requestItemListByCid(mCid, null, null, null, true, false, true);
            } else {
                mRequestId = mgr.requestItemListByCid(mCid, null, null, null, true, false);
            }
            setState(2);
        }
    }

    @Override
    public void onBTMore() {
        if (mState == 0) {
            setState(3);
            CommunityMgr mgr = CommunityMgr.getInstance();
            mMoreRequestId = mgr.requestItemListByCid(mCid, mStartIndex, mLastId, mStartId, false, false);
        }
    }

    /**
     * Reloads category 1's feed when the CommunitySp follow-tab flag is set and recommend mode is
     * off. It does nothing while a request is pending. It uses state 2 when cached rows exist and
     * state 1 when the cache is empty.
     */
    public void refreshFollowTabIfNeed() {
        if (mRequestId != 0) {
            return;
        }
        mShowRecommend = showRecommend();
        if (mCid == 1L && !mShowRecommend && isRefreshFollowTab()) {
            CommunityMgr mgr = CommunityMgr.getInstance();
            List<MItemData> items = mgr.getItemDataList(mCid);
            if (ArrayUtils.isNotEmpty(items)) {
                setState(2);
            } else {
                setState(1);
            }
            mRequestId = mgr.requestItemListByCid(mCid, null, null, null, true, false);
        }
    }

    /**
     * True only for category 1 with the CommunitySp new-flag set; isEmptyVisible skips drawing the
     * cache in that case.
     */
    public boolean isRefreshFollowTab() {
        return mCid == 1L && CommunitySp.isCommunityNewFlagUpdate();
    }

    @Override
    protected boolean checkRecommFollow() {
        if (mCid == 1L) {
            boolean showRecommend = showRecommend();
            if (showRecommend != mShowRecommend) {
                mShowRecommend = showRecommend;
                return true;
            }
        }
        return false;
    }

    @Override
    protected void refreshFollowListIfNeed() {
        if (mCid == 1L) {
            CommunityMgr mgr = CommunityMgr.getInstance();
            setState(1);
            if (mShowRecommend) {
                mRequestId = mgr.requestRecommUsers(0, false, mCid);
            } else {
                mRequestId = mgr.requestItemListByCid(mCid, null, null, null, true, false);
            }
        }
    }

    @Override
    public void selfRefresh() {
        CommunityMgr mgr = CommunityMgr.getInstance();
        mShowRecommend = showRecommend();
        if (mRequestId != 0) {
            return;
        }
        if (mCid == 1L && mShowRecommend) {
            if (ArrayUtils.isNotEmpty(mgr.getRecommUsers())) {
                setState(2);
            } else {
                setState(1);
            }
            mRequestId = mgr.requestRecommUsers(0, false, mCid);
        } else {
            List<MItemData> itemDataList = mgr.getItemDataList(mCid);
            mRequestId = mgr.requestItemListByCid(mCid, null, null, null, true, false);
            if (ArrayUtils.isNotEmpty(itemDataList)) {
                setState(2);
            } else {
                setState(1);
            }
        }
    }

    /**
     * The topic view is hidden only in category 1 while recommend mode is on.
     */
    public boolean isShowTopicView() {
        if (mCid == 1L) {
            return !showRecommend();
        }
        return true;
    }

    @Override
    public void addLogIfNeed() {
        if (adapter != null) {
            adapter.resume();
        }
    }

    @Override
    protected void setEmptyVisible(boolean visible, boolean callback, String text) {
        DWViewUtils.setClickableEmptyViewVisible(mEmpty, mActivity, visible, callback, text, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final CommunityMgr mgr = CommunityMgr.getInstance();
                mShowRecommend = showRecommend();
                setState(1);
                if (mCid == 1L && mShowRecommend) {
                    mRequestId = mgr.requestRecommUsers(0, false, mCid);
                } else {
                    mRequestId = mgr.requestItemListByCid(mCid, null, null, null, true, false);
                }
            }
        });
    }

    /**
     * Converts feed data and passes it to applyListUpdate. On refresh the rows show at once; a
     * copy is then checked with checkFull on BTExecutorService and posted back through
     * LifeApplication.mHandler to replace mItems. A refresh with null or empty data returns early
     * and keeps the current rows. A refresh whose entries all convert to nothing still clears the
     * list.
     */
    private void showItemDataList(final List<MItemData> itemDataList, boolean isLoadMore, boolean showBottomTip) {
        // This timestamp tags the call. lastUpdateTime is set to it at the end for both refresh
        // and load-more, so any later call makes an earlier pending checkFull result stale.
        long startTime = System.currentTimeMillis();
        if (isLoadMore) {
            List<BaseItem> appendItems = convertItemData(itemDataList, false);
            applyListUpdate(new ListUpdate(appendItems, true, showBottomTip));
        } else {
            final List<BaseItem> refreshItems = convertItemData(itemDataList, true);
            if (refreshItems == null) {
                return;
            }
            applyListUpdate(new ListUpdate(refreshItems, false, showBottomTip));

            // The background pass works on a separate list, so later edits to mItems do not change
            // which rows it walks.
            final List<BaseItem> itemsCopy = new ArrayList<>(refreshItems);
            BTExecutorService.execute(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < itemsCopy.size(); i++) {
                        BaseItem baseItem = itemsCopy.get(i);
                        if (baseItem instanceof CommunityPostItem) {
                            ((CommunityPostItem) baseItem).checkFull(getContext());
                        }
                    }
                    LifeApplication.mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            setItemsIfLatest(itemsCopy, startTime);
                        }
                    });
                }
            });
        }
        lastUpdateTime = startTime;
    }

    /**
     * Replaces the rows with the checked copy only when no newer showItemDataList call has
     * started. For example, a refresh at 100 ms followed by a load-more at 150 ms sets
     * lastUpdateTime to 150, so the copy tagged 100 is discarded when it arrives.
     */
    private void setItemsIfLatest(List<BaseItem> itemsCopy, long startTime) {
        if (ArrayUtils.isEmpty(itemsCopy)) {
            return;
        }

        if (startTime < lastUpdateTime) {
            //already update
            return;
        }

        if (mItems == null) {
            return;
        }
        // The list object is kept and its contents are swapped, followed by a full rebind.
        mItems.clear();
        mItems.addAll(itemsCopy);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Applies one ListUpdate to mItems and the adapter. Load-more first removes the last 1002 or
     * 1003 footer found from the end; refresh clears everything. Non-empty results get a leading
     * 1001 divider on refresh and a trailing footer: 1003 when hasFooter is set, otherwise 1002
     * when mLoadMore is true and the list holds more than dividers.
     */
    private void applyListUpdate(ListUpdate update) {
        if (mRecyclerView == null) {
            return;
        }
        DWViewUtils.setViewVisible(mRecyclerView);
        if (mItems == null) {
            mItems = new ArrayList<>();
        }
        if (update.append) {
            if (mItems.size() > 0) {
                for (int i = mItems.size() - 1; i >= 0; i--) {
                    if (BaseItem.isAnyType(mItems.get(i), 1002, 1003)) {
                        mItems.remove(i);
                        if (adapter != null) {
                            adapter.notifyItemRemoved(i);
                        }
                        break;
                    }
                }
            }
        } else {
            mItems.clear();
        }
        // oldSize is taken after the footer removal, so the inserted range covers the new rows and
        // any new footer. For example, 21 rows with a footer become 20; ten new rows and a 1002
        // footer give 31, and notifyItemRangeInserted(20, 11) follows.
        int oldSize = mItems.size();
        if (ArrayUtils.isNotEmpty(update.items)) {
            mItems.addAll(update.items);
        }
        boolean noMore = false;
        if (mItems.isEmpty()) {
            setEmptyVisible(true, false, null);
        } else {
            if (!update.append) {
                if (mItems.get(0).itemType != 1001) {
                    mItems.add(0, new BaseItem(1001));
                }
            }
            setEmptyVisible(false, false, null);
            // noMore copies mLoadMore and stays false when mLoadMore is null.
            if (mLoadMore != null) {
                noMore = mLoadMore;
            }
            if (update.hasFooter) {
                mItems.add(new BaseItem(1003));
            } else if (noMore && !isAllDiv(mItems)) {
                mItems.add(new BaseItem(1002));
            }
        }

        // The post adapter is built when no adapter exists or the recommend-user adapter is
        // active. Leaving recommend mode therefore always gets a fresh adapter carrying the stored
        // canLogListener.
        if (adapter == null || adapter instanceof CommunityRecommendUserAdapterImpl) {
            adapter = new CommunityPostAdapterImpl(mRecyclerView, mActivity, mCid, getPageNameWithId(), analytics);
            adapter.setCurrentView(this);
            adapter.setItems(mItems);
            mRecyclerView.setAdapter(adapter);
            if (canLogListener != null) {
                adapter.setOnCanLogListener(canLogListener);
            }
        } else {
            // An existing post adapter is told about the appended range, or rebinds everything on
            // refresh.
            if (update.append) {
                adapter.notifyItemRangeInserted(oldSize, mItems.size() - oldSize);
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Maps server entries to rows: type 1 posts, 5 ads, 21 recommended users, 6 post tags and 22
     * hot questions. Other types, null entries and empty data strings are skipped. Each row added
     * is followed by a 1001 divider. Returns null for a null or empty input, which
     * showItemDataList treats as nothing to show on refresh.
     */
    private List<BaseItem> convertItemData(List<MItemData> itemDataList, boolean refresh) {
        if (ArrayUtils.isEmpty(itemDataList)) {
            return null;
        }
        List<BaseItem> baseItemList = new ArrayList<>();
        for (int i = 0; i < itemDataList.size(); i++) {
            MItemData mItemData = itemDataList.get(i);
            if (mItemData == null || mItemData.getType() == null || TextUtils.isEmpty(mItemData.getData())) {
                continue;
            }
            int itemDataType = mItemData.getType();
            switch (itemDataType) {
                case 1:
                    Post post = GsonUtil.convertJsonToObj(mItemData.getData(), Post.class);
                    if (post != null && post.getId() != null) {
                        // i is the position in the server list, not in the output; addPostItem
                        // uses it.
                        addPostItem(refresh, baseItemList, i, post);
                    }
                    break;
                case 5:
                    AdFlow flow = GsonUtil.convertJsonToObj(mItemData.getData(), AdFlow.class);
                    // Ads that fail isInvalidAdFlow, or that the user closed earlier through
                    // AdCloseHelper, are dropped.
                    if (!isInvalidAdFlow(flow) && !AdCloseHelper.getInstance().isInAdCloseList(flow)) {
                        addAdItem(baseItemList, flow);
                    }
                    break;
                case 21:
                    RecommendUserSimple user = GsonUtil.convertJsonToObj(mItemData.getData(), RecommendUserSimple.class);
                    if (user != null) {
                        addRecommendUserItem(baseItemList, user);
                    }
                    break;
                case 6:
                    PostTagFeedItemList postTagList = GsonUtil.convertJsonToObj(mItemData.getData(), PostTagFeedItemList.class);
                    if (postTagList != null) {
                        // Post tags become a type-5 row.
                        baseItemList.add(new CommunityPostTagsItem(postTagList.getList(), 5));
                        baseItemList.add(new BaseItem(1001));
                    }
                    break;
                case 22:
                    CommunityQuestionReco reco = GsonUtil.convertJsonToObj(mItemData.getData(), CommunityQuestionReco.class);
                    // Hot questions need a non-empty list and become a type-6 row.
                    if (reco != null && !ArrayUtils.isEmpty(reco.getList())) {
                        baseItemList.add(new CommunityHotQuestionItem(6, reco, getUserCacheHelper()));
                        baseItemList.add(new BaseItem(1001));
                    }
                    break;
                default:
                    break;
            }
        }
        return baseItemList;
    }

    /**
     * Builds a type-4 row with isUpdateList set. When every recommended user is already followed,
     * neither the row nor its divider is added.
     */
    private void addRecommendUserItem(List<BaseItem> baseItemList, RecommendUserSimple user) {
        CommunityRecUserItem userItem = new CommunityRecUserItem(4, user);
        boolean allFollowed = userItem.isAllFollowed();
        userItem.isUpdateList = true;
        if (!allFollowed) {
            baseItemList.add(userItem);
            baseItemList.add(new BaseItem(1001));
        }
    }

    private void addAdItem(List<BaseItem> baseItemList, AdFlow adFlow) {
        // Flow type 201 gives type 7, which is handled as a link click; every other flow type
        // gives type 8, which is handled as a video click. getFlowType is non-null here because
        // isInvalidAdFlow checked it.
        int itemType;
        if (adFlow.getFlowType().intValue() == 201) {
            itemType = 7;
        } else {
            itemType = 8;
        }
        CommunityAdItem item = new CommunityAdItem(itemType, adFlow, getUserCacheHelper());
        item.isRefresh = true;
        baseItemList.add(item);
        baseItemList.add(new BaseItem(1001));
    }

    /**
     * Chooses the row type from the post's force-banner type. 8 gives a type-3 banner row, 7 and 6
     * give type-2 banner rows, any other positive value adds nothing, and zero or less gives a
     * normal type-1 row. Outside category 1 the community time is hidden, and each row gets the
     * single-line height.
     */
    private void addPostItem(boolean refresh, List<BaseItem> baseItemList, int position, Post post) {
        int bannerType = post.getForceBannerType();
        CommunityPostItem item;
        if (bannerType > 0) {
            CommunityPostForceBannerItem topicForceBannerItem = null;
            if (bannerType == 8) {
                topicForceBannerItem = new CommunityPostForceBannerItem(3, post, mActivity, getUserCacheHelper());
            } else if (bannerType == 7) {
                topicForceBannerItem = new CommunityPostForceBannerItem(2, post, mActivity, getUserCacheHelper());
            } else if (bannerType == 6) {
                topicForceBannerItem = new CommunityPostForceBannerItem(2, post, mActivity, getUserCacheHelper());
            }
            if (topicForceBannerItem != null) {
                if (mCid != 1L) {
                    topicForceBannerItem.hideCommunityTime();
                }
                topicForceBannerItem.singleLineHeight = mContentTvSingleHeight;
                baseItemList.add(topicForceBannerItem);
                baseItemList.add(new BaseItem(1001));
            }
        } else {
            // The fifth argument is true only for a refresh with a source position above 3. For
            // example, the entry at position 4 of a refreshed list passes true, while the same
            // entry on load-more passes false.
            item = new CommunityPostItem(1, post,
                    mActivity, false, refresh && position > 3, getUserCacheHelper());
            if (mCid != 1L) {
                item.hideCommunityTime();
            }
            item.singleLineHeight = mContentTvSingleHeight;
            baseItemList.add(item);
            baseItemList.add(new BaseItem(1001));
        }
    }

    /**
     * An ad is valid only with a non-null aid and flow type and a type equal to 1326.
     */
    private boolean isInvalidAdFlow(AdFlow adFlow) {
        return adFlow == null
                || adFlow.getAid() == null
                || adFlow.getType() == null
                || adFlow.getType().intValue() != 1326
                || adFlow.getFlowType() == null;
    }

    /**
     * Builds the recommend layout: a 1001 divider, a type-10 row, one type-13 row per non-null
     * user and a type-14 row. The divider and the type-14 row are added only when at least one
     * user row exists. A null list gives no rows and shows the empty view. The recommend adapter
     * replaces a missing or post adapter.
     */
    private void setRecommendUsers(List<User> users) {
        List<BaseItem> items = new ArrayList<>();
        if (users != null) {
            if (!users.isEmpty()) {
                items.add(new BaseItem(10));
            }
            for (int i = 0; i < users.size(); i++) {
                User user = users.get(i);
                if (user == null) {
                    continue;
                }
                items.add(new CommunityUserItem(13, user, "", true));
            }
            if (items.size() > 1) {
                items.add(0, new BaseItem(1001));
                items.add(new BaseItem(14));
            }
        }
        // mItems is replaced by a new list object rather than cleared, so the adapter always
        // receives it again through setItems.
        mItems = items;
        setEmptyVisible(mItems.isEmpty(), false, null);
        if (adapter == null || adapter instanceof CommunityPostAdapterImpl) {
            adapter = new CommunityRecommendUserAdapterImpl(mRecyclerView, mActivity,
                    mCid, getPageNameWithId(), analytics);
            adapter.setItems(mItems);
            mRecyclerView.setAdapter(adapter);
        } else {
            adapter.setItems(mItems);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Marks each uid that is shown as followed. Every matched row is redrawn.
     */
    private void markUsersFollowed(long[] users) {
        if (users != null && !ArrayUtils.isEmpty(mItems)) {
            for (int i = 0; i < users.length; i++) {
                long uid = users[i];
                for (int j = 0; j < mItems.size(); j++) {
                    BaseItem baseItem = mItems.get(j);
                    if (baseItem instanceof CommunityUserItem) {
                        CommunityUserItem userItem = (CommunityUserItem) baseItem;
                        if (userItem.uid == uid) {
                            userItem.isFollowed = true;
                            if (adapter != null) {
                                adapter.notifyItemChanged(j);
                            }
                            // The inner loop stops at the first row matching each uid, so at most
                            // one row per uid changes.
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Writes the new relation into each post row and ad row whose author uid matches, and rebinds
     * each with the follow payload. For each match while visible, a follow tip shows for relation
     * 1 or 2, and an unfollow tip for any other value, including the default 0.
     */
    protected void updatePostAfterFollow(long followUserId, int relation) {
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem baseItem = mItems.get(i);
                if (baseItem == null) {
                    continue;
                }
                int index = -1;
                if (isPostItem(baseItem)) {
                    CommunityPostItem postItem = (CommunityPostItem) baseItem;
                    if (postItem.uid == followUserId) {
                        if (postItem.userItem != null) {
                            postItem.userItem.relation = relation;
                            // isRefresh is cleared only when the post has a user item to update.
                            postItem.isRefresh = false;
                        }
                        index = i;
                    }
                } else if (BaseItem.isAnyType(baseItem, 7, 8)) {
                    CommunityAdItem adItem = (CommunityAdItem) baseItem;
                    if (adItem.uid == followUserId) {
                        adItem.relation = relation;
                        adItem.isRefresh = false;
                        index = i;
                    }
                }
                if (index >= 0 && adapter != null) {
                    if (mIsCurrentTab && !mPause) {
                        if (relation == 1 || relation == 2) {
                            ConfigCommonUtils.showTipInfo(mActivity, R.string.str_community_follow_success);
                        } else {
                            ConfigCommonUtils.showTipInfo(mActivity, R.string.str_community_unfollow_success);
                        }
                    }
                    adapter.notifyItemChanged(index, CommunityPageListAdapter.followPayload);
                }
            }
        }
    }

    /**
     * Removes the post with this pid and the divider right after it. For example, with rows
     * [divider, post A, divider, post B, divider], deleting A removes index 1; the divider shifts
     * into index 1 and is removed too, and notifyItemRangeRemoved(1, 2) follows. If only dividers
     * remain, the list is emptied and the empty view shows.
     */
    protected void updateAfterDelete(long pid) {
        // Computed before removal, because the post is gone from mItems afterwards.
        boolean needPostAdCheck = hasPostWithPid(pid);
        boolean remove = false;
        boolean dividerRemoved = false;
        int index = -1;
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem baseItem = mItems.get(i);
                if (isPostItem(baseItem)) {
                    CommunityPostItem postItem = (CommunityPostItem) baseItem;
                    if (postItem.pid == pid) {
                        index = i;
                        break;
                    }
                }
            }
            if (index > -1) {
                remove = true;
                mItems.remove(index);
            }
            if (remove) {
                for (int i = 0; i < mItems.size(); i++) {
                    BaseItem baseItem = mItems.get(i);
                    // Only the row now at the removed post's index can match, which is the row
                    // that followed the post.
                    if (BaseItem.isType(baseItem, 1001)
                            && index == i) {
                        mItems.remove(i);
                        dividerRemoved = true;
                        break;
                    }
                }
            }
        }

        if (remove) {
            if (isAllDiv(mItems) && mItems != null) {
                mItems.clear();
            }

            if (ArrayUtils.isEmpty(mItems)) {
                setEmptyVisible(true, false, null);
            } else {
                setEmptyVisible(false, false, null);
            }

            if (needPostAdCheck) {
                checkAdItems();
            }

            if (adapter != null) {
                // The removed count is 2 when the divider went too, otherwise 1.
                adapter.notifyItemRangeRemoved(index, dividerRemoved ? 2 : 1);
            }
        }
    }

    /**
     * Sets the liked state on each row with this pid and clears zaning. likeNum changes by one
     * only when needRef is true. The Post object is kept in step, and the row rebinds with the
     * like payload.
     */
    private void updatePostLike(long pid, boolean like, boolean needRef) {
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem baseItem = mItems.get(i);
                if (isPostItem(baseItem)) {
                    CommunityPostItem postItem = (CommunityPostItem) baseItem;
                    if (postItem.pid == pid) {
                        postItem.isLiked = like;
                        postItem.zaning = false;
                        if (needRef) {
                            if (like) {
                                postItem.likeNum++;
                            } else {
                                postItem.likeNum--;
                            }
                        }
                        if (postItem.mPost != null) {
                            postItem.mPost.setLiked(like);
                            postItem.mPost.setLikeNum(postItem.likeNum);
                        }
                        if (adapter != null) {
                            adapter.notifyItemChanged(i, CommunityPageListAdapter.likePayload);
                        }
                    }
                }
            }
        }
    }

    /**
     * Add raises commentNum by one. Delete lowers commentNum by one and replyNum by the given
     * count, each clamped at 0: 3 comments and 5 replies, less a comment carrying 2, become 2 and
     * 3. The Post object is updated, and the row rebinds with the like payload.
     */
    private void updatePostComment(long pid, int replyNum, boolean add) {
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem baseItem = mItems.get(i);
                if (isPostItem(baseItem)) {
                    CommunityPostItem postItem = (CommunityPostItem) baseItem;
                    if (postItem.pid == pid) {
                        if (add) {
                            postItem.commentNum++;
                        } else {
                            postItem.commentNum--;
                            postItem.commentNum = Math.max(0, postItem.commentNum);
                            postItem.replyNum = postItem.replyNum - replyNum;
                            postItem.replyNum = Math.max(0, postItem.replyNum);
                        }
                        if (postItem.mPost != null) {
                            postItem.mPost.setCommentNum(postItem.commentNum);
                            postItem.mPost.setReplyNum(postItem.replyNum);
                        }
                        if (adapter != null) {
                            adapter.notifyItemChanged(i, CommunityPageListAdapter.likePayload);
                        }
                    }
                }
            }
        }
    }

    /**
     * Changes replyNum by one, never below 0, mirrors it into the Post and fully rebinds the row.
     */
    private void updatePostReply(long pid, boolean add) {
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem baseItem = mItems.get(i);
                if (isPostItem(baseItem)) {
                    CommunityPostItem postItem = (CommunityPostItem) baseItem;
                    if (postItem.pid == pid) {
                        if (add) {
                            postItem.replyNum++;
                        } else {
                            postItem.replyNum--;
                            if (postItem.replyNum < 0) {
                                postItem.replyNum = 0;
                            }
                        }
                        if (postItem.mPost != null) {
                            postItem.mPost.setReplyNum(postItem.replyNum);
                        }
                        if (adapter != null) {
                            adapter.notifyItemChanged(i);
                        }
                    }
                }
            }
        }
    }

    /**
     * True when any post row carries this pid.
     */
    private boolean hasPostWithPid(long pid) {
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem baseItem = mItems.get(i);
                if (isPostItem(baseItem)) {
                    CommunityPostItem postItem = (CommunityPostItem) baseItem;
                    if (postItem.pid == pid) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private void checkAdItems() {
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem baseItem = mItems.get(i);
                if (baseItem != null
                        && (baseItem.itemType == 7
                        || baseItem.itemType == 8)) {
                    CommunityAdItem adItem = (CommunityAdItem) baseItem;
                }
            }
        }
    }

    /**
     * Only category 1 outside recommend mode reloads after a new post. If the delayed run finds
     * recommend mode flipped, it reloads the content for the new mode; otherwise it asks for the
     * feed.
     */
    private void refreshAfterPostAdd() {
        if (mCid == 1L && !showRecommend()
                && LifeApplication.mHandler != null) {
            //发帖后延时1秒请求话题列表
            LifeApplication.mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (checkRecommFollow()) {
                        refreshFollowListIfNeed();
                    } else {
                        CommunityMgr mgr = CommunityMgr.getInstance();
                        mRequestId = mgr.requestItemListByCid(mCid, null, null, null, true, false);
                    }
                }
            }, 1000);
        }
    }

    @Override
    public void setCurrentTab(boolean isCurrent) {
        super.setCurrentTab(isCurrent);
    }

    /**
     * Types 1, 2 and 3 are the rows addPostItem creates; callers cast such rows to
     * CommunityPostItem after this check.
     */
    private boolean isPostItem(BaseItem baseItem) {
        if (baseItem == null) {
            return false;
        }
        return baseItem.itemType == 1
                || baseItem.itemType == 2
                || baseItem.itemType == 3
                ;
    }

    /**
     * True when any type-13 recommended-user row is present; onDoRefresh uses it to delay the feed
     * request.
     */
    private boolean hasRecommendUserItem() {
        if (mItems == null || mItems.isEmpty()) {
            return false;
        }
        for (BaseItem baseItem : mItems) {
            if (baseItem != null && baseItem.itemType == 13) {
                return true;
            }
        }
        return false;
    }

    /**
     * Finds the post row for a pid; the share action uses it to fill the share bar.
     */
    public CommunityPostItem getPostItem(long pid) {
        CommunityPostItem postItem = null;
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem baseItem = mItems.get(i);
                if (isPostItem(baseItem)) {
                    postItem = (CommunityPostItem) baseItem;
                    if (postItem.pid == pid) {
                        return postItem;
                    }
                }
            }
        }
        return postItem;
    }

    /**
     * Logs Click_Avatar with the uid before opening that user's community page.
     */
    private void openUserCommunity(long uid, String logTrackInfo) {
        HashMap<String, String> prop = new HashMap<>();
        prop.put("uid", uid + "");
        addLog("Click_Avatar", logTrackInfo, prop);
        Intent intent = MyCommunityActivity.buildIntent(mActivity, uid);
        mActivity.startActivity(intent);
    }

    /**
     * Logs a Follow with State 1, shows the wait dialog that followListener hides, and asks
     * CommunityMgr to follow the user. The list changes only when that reply arrives.
     */
    private void followUser(long uid, long pid, String logTrackInfo) {
        HashMap<String, String> properties = new HashMap<>();
        properties.put("State", "1");
        properties.put("uid", uid + "");
        addLog("Follow", logTrackInfo, properties);
        showWaitDlg();
        CommunityMgr.getInstance().requestUserFollow(pid, uid, true);
    }

    /**
     * Opens the detail screen with the post id under community_post_id.
     */
    private void openTopicDetail(long pid) {
        Intent intent = new Intent(mActivity, CommunityTopicDetailActivity.class);
        intent.putExtra("community_post_id", pid);
        mActivity.startActivity(intent);
    }

    /**
     * Opens the same screen as openUserCommunity, without writing a log.
     */
    private void openMyCommunity(long uid) {
        Intent intent = MyCommunityActivity.buildIntent(mActivity, uid);
        mActivity.startActivity(intent);
    }

    /**
     * Finds the row with the given type and pid and opens its media. Only type-1 rows lead to an
     * action; rows of other types match by type but are passed over.
     */
    private void openPostMedia(int index, long pid, int itemType) {
        if (mItems == null) {
            return;
        }

        for (int i = 0; i < mItems.size(); i++) {
            BaseItem baseItem = mItems.get(i);
            if (baseItem == null || baseItem.itemType != itemType) {
                continue;
            }
            if (baseItem.itemType == 1) {
                CommunityPostItem postItem = (CommunityPostItem) baseItem;
                if (pid != postItem.pid) {
                    continue;
                }
                AdMonitor.addMonitorLog(mActivity, postItem.adTrackApiListV2, 2);

                // Videos with play type 1 open the feed video screen, which needs the author;
                // without a user item nothing opens. Other videos play the file that
                // CommunityUtils picks, through the host's play listener.
                if (postItem.isVideo) {
                    addLog("Click_Video", postItem.logTrackInfoV2, null);
                    if (postItem.videoPlayType != null && postItem.videoPlayType.intValue() == 1) {
                        CommunityUserItem userItem = postItem.userItem;
                        if (userItem == null || userItem.user == null) {
                            return;
                        }
                        FeedsVideoActivity.start(getContext(), postItem.mPost, true, userItem.user);
                    } else {
                        FileItem item = CommunityUtils.getVideoFileItem(postItem.fileItemList);
                        if (item != null && mOnPlayVideoListener != null) {
                            mOnPlayVideoListener.onPlayVideo(item.local, item.fileData);
                        }
                    }
                } else {
                    // Images open the large viewer, starting at the tapped thumbnail.
                    addLog("View_Image", postItem.logTrackInfoV2, null);
                    if (postItem.fileItemList != null) {
                        openLargeView(index, LargeViewParam.makeParams(postItem.fileItemList));
                    }
                }
                break;
            }
        }
    }

    /**
     * Starts the large-image screen through the router with the params, saving enabled and the
     * start index; missing or empty params do nothing.
     */
    private void openLargeView(int index, LargeViewParams params) {
        if (mActivity == null ||
                params == null ||
                params.mLargeViewParams == null ||
                params.mLargeViewParams.isEmpty()) {
            return;
        }
        Intent intent = QbbRouter.with(mActivity).build("qbb6url://app/largeView/base").forIntent();
        intent.putExtra("extra_large_view_params", params);
        intent.putExtra("can_save", true);
        intent.putExtra("position", index);
        mActivity.startActivity(intent);
    }

    public void setOnCanLogListener(OnCanLogListener canLogListener) {
        this.canLogListener = canLogListener;
        if (adapter != null) {
            adapter.setOnCanLogListener(canLogListener);
        }
    }

    /**
     * Post-mode adapter: its constructor wires each row callback to this view's logging,
     * navigation and CommunityMgr requests.
     */
    public class CommunityPostAdapterImpl extends CommunityPageListAdapter {

        public CommunityPostAdapterImpl(RecyclerView recyclerView, Context context,
                                        long currCid, String categoryPageName, AliAnalytics analytics) {
            super(recyclerView, context, currCid, categoryPageName, analytics);

            setOperListener(new CommunityPostItemView.OnOperListener() {
                @Override
                public void onLike(long uid, final long pid, final boolean like, String logTrackInfo) {
                    // The log entry is written at once, and the like request is sent 200 ms after
                    // the tap; nothing happens without the shared handler.
                    if (LifeApplication.mHandler != null) {
                        addLog("Like", logTrackInfo, AliAnalytics.getLogExtInfo(null, like ? "1" : "0", null, null, null, null, null, null));
                        LifeApplication.mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                CommunityMgr.getInstance().requestPostLike(mCid, pid, like);
                            }
                        }, 200);
                    }
                }

                @Override
                public void onComment(long pid, boolean newTopic, String logTrackInfo) {
                    addLog("Click_Comment", logTrackInfo, null);
                    // For a new topic, an empty user name opens the name dialog first; otherwise
                    // the new-topic editor opens in comment mode. Other posts open the detail
                    // screen in comment mode.
                    if (newTopic) {
                        if (ConfigUtils.isEmptyUserName()) {
                            ConfigCommonUtils.showFixNameErrorDlg(mActivity, 1, pid);
                        } else {
                            Intent intent = new Intent(mActivity, CommunityNewTopicActivity.class);
                            intent.putExtra("community_from_comment", true);
                            intent.putExtra("community_post_id", pid);
                            mActivity.startActivity(intent);
                        }
                    } else {
                        Intent detailIntent = new Intent(mActivity, CommunityTopicDetailActivity.class);
                        detailIntent.putExtra("community_post_id", pid);
                        detailIntent.putExtra("community_from_comment", true);
                        mActivity.startActivity(detailIntent);
                    }
                }

                /**
                 * 分享
                 */
                @Override
                public void onMoreClick(long uid, long pid) {
                    // The helper is made once and reused; the share bar is filled from getPostItem
                    // for this pid.
                    if (shareHelper == null) {
                        shareHelper = new CommunityShareHelper(mActivity, getPageNameWithId());
                    }
                    shareHelper.showShareBar(getPostItem(pid));
                }

                @Override
                public void onFollow(long uid, long pid, String logTrackInfo) {
                    followUser(uid, pid, logTrackInfo);
                }

                @Override
                public void onAllTopicClick(long pid, String logTrackInfo) {
                    // Both the all-topic tap and the content tap log Click and open the detail
                    // screen.
                    addLog("Click", logTrackInfo, null);
                    openTopicDetail(pid);
                }

                @Override
                public void onSingleClick(int itemType, long pid) {
                    openPostMedia(0, pid, itemType);
                }

                @Override
                public void onThumbClick(int itemType, long pid, int thumbIndex) {
                    openPostMedia(thumbIndex, pid, itemType);
                }

                @Override
                public void onAvatarClick(long uid, String logTrackInfo) {
                    openUserCommunity(uid, logTrackInfo);
                }

                @Override
                public void onShareTagClick(CommunityShareTagItem shareTag, String logTrackInfo) {
                    // A share tag opens its url when present and is logged as compostLink item 0,
                    // with its postfix as the title.
                    if (shareTag != null) {
                        String qbb6Url = shareTag.qbb6Url;
                        if (!TextUtils.isEmpty(qbb6Url)) {
                            mOnQbb6UrlListener.onQbb6Click(qbb6Url);
                        }
                        HashMap<String, String> prop = new HashMap<>(3);
                        prop.put("itemType", "compostLink");
                        prop.put("itemId", "0");
                        prop.put("title", shareTag.postfix);
                        addLog("Click", logTrackInfo, prop);
                    }
                }

                @Override
                public void onContentClick(long pid, String logTrackInfo) {
                    addLog("Click", logTrackInfo, null);
                    openTopicDetail(pid);
                }

                @Override
                public void onPostTagClick(String url, long tid, String tmd, Integer type) {
                    // Without a url, tag type 1 opens the video tag screen and any other type
                    // opens the tag host screen; a url goes to the host listener.
                    if (TextUtils.isEmpty(url)) {
                        if (type != null && type.intValue() == 1) {
                            Intent intent = VideoPostTagActivity.buildIntent(mActivity, tid, tmd);
                            mActivity.startActivity(intent);
                        } else {
                            Intent intent = PostTagHostActivity.buildIntent(mActivity, tid, tmd);
                            mActivity.startActivity(intent);
                        }
                    } else {
                        if (mOnQbb6UrlListener != null) {
                            mOnQbb6UrlListener.onQbb6Click(url);
                        }
                    }
                }
            });

            setOnVideoClickListener(new CommunityPostVideoItemView.OnItemVideoClickListener() {
                @Override
                public void onItemVideoClick(FileItem fileItem, String logTrackInfo) {
                    // A file with data plays directly; a file without data is treated as an ad
                    // video. Both are logged as compostLink item 3.
                    if (fileItem != null && mOnPlayVideoListener != null) {
                        if (fileItem.fileData != null) {
                            mOnPlayVideoListener.onPlayVideo(fileItem.local, fileItem.fileData);
                        } else {
                            mOnPlayVideoListener.onAdVideoClick(fileItem);
                        }
                        HashMap<String, String> prop = new HashMap<>();
                        prop.put("itemType", "compostLink");
                        prop.put("itemId", "3");
                        addLog("Click_Video", logTrackInfo, prop);
                    }
                }
            });

            setOnArticleClickListener(new CommunityPostArticleItemView.OnItemArticleClickListener() {
                @Override
                public void onItemArticleClick(String url, String logTrackInfo) {
                    // Article links are logged only when they are handed to the host listener.
                    if (!TextUtils.isEmpty(url)) {
                        if (mOnQbb6UrlListener != null) {
                            mOnQbb6UrlListener.onQbb6Click(url);
                            HashMap<String, String> prop = new HashMap<>();
                            prop.put("itemType", "compostLink");
                            prop.put("itemId", "2");
                            addLog("Click", logTrackInfo, prop);
                        }
                    }
                }
            });

            setOnRecommendUserClickListener(new RecommendHolder.OnRecommendUserClickListener() {
                @Override
                public void onRecFollowClick(CommunityUserItem item) {
                    // Only logs the follow; no request is sent from here.
                    HashMap<String, String> prop = new HashMap<>();
                    prop.put("State", "1");
                    prop.put("uid", item.uid + "");
                    addLog("Follow", item.logTrackInfoV2, prop);
                }

                @Override
                public void onRecAvatarClick(long uid, String logTrackInfo) {
                    addLog("Click", logTrackInfo, null);
                    openMyCommunity(uid);
                }
            });

            setOnHotQuestionClickListener(new CommunityHotQuestionCardView.OnHotQuestionClickListener() {
                @Override
                public void onMoreClick(String url) {
                    HashMap<String, String> prop = new HashMap<>();
                    prop.put("itemType", "Button");
                    prop.put("itemId", "Answer");
                    addLog("Click_More", null, prop);

                    // The more button is logged even when no url is handed on.
                    if (mOnQbb6UrlListener != null && !TextUtils.isEmpty(url)) {
                        mOnQbb6UrlListener.onQbb6Click(url);
                    }
                }

                @Override
                public void onQuestionItemClick(CommunityQuestionItem item) {
                    if (item != null) {
                        addLog("Click", item.logTrackInfoV2, null);
                        // A question with a url opens it. Otherwise a positive answer id routes to
                        // the top-answer page with the question and answer ids, and any router
                        // exception is printed rather than thrown.
                        if (!TextUtils.isEmpty(item.qbb6Url) && mOnQbb6UrlListener != null) {
                            mOnQbb6UrlListener.onQbb6Click(item.qbb6Url);
                        } else if (item.aid > 0) {
                            try {
                                QbbRouter.with(mActivity).build(new RouteUrl.Builder("qbb6url://parent/idea/question/answer/top")
                                        .withInt("router", 3)
                                        .withLong("key_qid", item.qid)
                                        .withLong("key_aid", item.aid)
                                        .withBoolean("key_show_local", false)
                                        .withBoolean("key_is_need_answer_top", true)
                                        .build()).go();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });

            setOnPostTagClickListener(new PostTagsRecommendView.OnPostTagClickListener() {
                @Override
                public void onTagClick(int position, CommunityPostTagsItem item) {
                    // The position is checked against the tag list before lookup.
                    if (item.mTagItems != null && position >= 0 && position < item.mTagItems.size()) {
                        PostTagFeedItem tagItem = item.mTagItems.get(position);
                        if (tagItem != null && mOnQbb6UrlListener != null) {
                            addLog("Click", tagItem.getLogTrackInfo(), null);
                            mOnQbb6UrlListener.onQbb6Click(tagItem.getUrl());
                        }
                    }
                }
            });

            setOnAdClickListener(new CommunityAdCommonView.OnAdClickListener() {
                @Override
                public void onFollow(CommunityAdItem adItem) {
                    // Follows the ad's author through followUser, then records a monitor click.
                    if (adItem == null) {
                        return;
                    }
                    followUser(adItem.uid, adItem.pid, adItem.logTrackInfoV2);
                    AdMonitor.addMonitorLog(mActivity, adItem.adTrackApiListV2, 2);
                }

                @Override
                public void onVideoOrPicClick(CommunityAdItem adItem) {
                    // Type 7 ads open their url and type 8 ads play their video item; each records
                    // an ad log and a monitor click.
                    if (adItem.itemType == 7) {
                        addAdLog("Click", adItem.logTrackInfoV2, null);
                        AdMonitor.addMonitorLog(mActivity, adItem.adTrackApiListV2, 2);
                        if (mOnQbb6UrlListener != null) {
                            mOnQbb6UrlListener.onQbb6Click(adItem.url);
                        }
                    } else if (adItem.itemType == 8) {
                        addAdLog("Click_Video", adItem.logTrackInfoV2, null);
                        AdMonitor.addMonitorLog(mActivity, adItem.adTrackApiListV2, 2);
                        if (mOnPlayVideoListener != null) {
                            mOnPlayVideoListener.onAdVideoClick(adItem.videoItem);
                        }
                    }
                }

                @Override
                public void onAdAvatarClick(CommunityAdItem adItem) {
                    openUserCommunity(adItem.uid, adItem.logTrackInfoV2);
                    AdMonitor.addMonitorLog(mActivity, adItem.adTrackApiListV2, 2);
                }
            });

            setOnAdCloseClickListener(new OnAdCloseClickListener() {
                @Override
                public void onAdCloseClick(CommunityPromItem promItem) {
                    // Removes each ad row whose AdBaseItem pid equals the closed one, together
                    // with the 1001 divider after it, then notifies the adapter against a snapshot
                    // taken before removal. The ad is also added to AdCloseHelper's close list,
                    // which convertItemData checks, so it stays out of later loads. When the
                    // closed item has no pid, -1 is used.
                    if (promItem != null) {
                        long pid = -1L;
                        if (promItem.adBaseItem != null && promItem.adBaseItem.getPid() != null) {
                            pid = promItem.adBaseItem.getPid();
                        }
                        boolean change = false;
                        if (mItems != null && !mItems.isEmpty()) {
                            ArrayList<BaseItem> originItem = new ArrayList<>(mItems);
                            try {
                                for (Iterator<BaseItem> iterator = mItems.iterator(); iterator.hasNext(); ) {
                                    BaseItem baseItem = iterator.next();
                                    if (baseItem.itemType == 7 ||
                                            baseItem.itemType == 8) {
                                        if (baseItem instanceof CommunityAdItem) {
                                            AdBaseItem adBaseItem = ((CommunityAdItem) baseItem).adBaseItem;
                                            if (adBaseItem != null && adBaseItem.getPid() != null && adBaseItem.getPid().longValue() == pid) {
                                                iterator.remove();
                                                change = true;
                                                // next() here moves past the row after the ad and
                                                // removes it only when it is a divider.
                                                if (iterator.hasNext() && iterator.next().itemType == 1001) {
                                                    iterator.remove();
                                                    change = true;
                                                }
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            if (adapter != null && change) {
                                notifyDateAfterAdClose(originItem, adapter);
                            }
                        }
                        // Recorded even when no row was removed.
                        AdCloseHelper.getInstance().addAdToCloseList(promItem.adBaseItem);
                    }
                }
            });


            setOnPostWindowClickCallback(new CommunityPostWindowView.OnPostWindowClickCallback() {
                @Override
                public void OnPostWindowClick(CommunityPostItem item) {
                    // Opens the post window's url when the item has one, and logs compostLink item
                    // 1.
                    if (item != null) {
                        if (item.communityPostWindowItem != null) {
                            mOnQbb6UrlListener.onQbb6Click(item.communityPostWindowItem.getQbb6Url());
                        }
                        HashMap<String, String> prop = new HashMap<>();
                        prop.put("itemType", "compostLink");
                        prop.put("itemId", "1");
                        addLog("Click", item.logTrackInfoV2, prop);
                    }
                }
            });
        }
    }

    /**
     * Recommend-mode adapter: single and follow-all taps send follow requests through
     * CommunityMgr, with the wait dialog shown.
     */
    public class CommunityRecommendUserAdapterImpl extends CommunityPageListAdapter {

        CommunityRecommendUserAdapterImpl(RecyclerView recyclerView, Context context,
                                          long currCid, String categoryPageName, AliAnalytics analytics) {
            super(recyclerView, context, currCid, categoryPageName, analytics);

            setOnRecommUserClickListener(new CommunityFollowRecommUserItemView.OnRecommUserClickListener() {
                @Override
                public void onFollowRecommUser(long uid, String logTrackInfoV2) {
                    // A single follow is sent as a one-element list.
                    ArrayList<Long> users = new ArrayList<>(1);
                    users.add(uid);
                    showWaitDlg();
                    CommunityMgr.getInstance().requestUsersFollow(users);
                }

                @Override
                public void onFollowAllRecommUser() {
                    addLog("Click_All", null, null);
                    // Collects the uid of each type-13 user row; nothing is sent when there are
                    // none.
                    ArrayList<Long> users = new ArrayList<>();
                    if (mItems != null) {
                        for (int i = 0; i < mItems.size(); i++) {
                            BaseItem baseItem = mItems.get(i);
                            if (baseItem == null || baseItem.itemType != 13 ||
                                    !(baseItem instanceof CommunityUserItem)) {
                                continue;
                            }
                            CommunityUserItem userItem = (CommunityUserItem) baseItem;
                            users.add(userItem.uid);
                        }
                    }
                    if (!users.isEmpty()) {
                        showWaitDlg();
                        CommunityMgr.getInstance().requestUsersFollow(users, true, true);
                    }
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (shareHelper != null) {
            shareHelper.destroy();
            shareHelper = null;
        }
        adapter = null;
        if (mRequestId != 0) {
            CommunityMgr mgr = CommunityMgr.getInstance();
            mgr.cancelRequest(mRequestId);
            mRequestId = 0;
        }
        if (mMoreRequestId != 0) {
            CommunityMgr mgr = CommunityMgr.getInstance();
            mgr.cancelRequest(mMoreRequestId);
            mMoreRequestId = 0;
        }
        VideoMonitor.getInstance().unbind(this);
    }

    /**
     * One batch of rows for applyListUpdate: items are the converted rows, possibly null; append
     * is true for load-more; hasFooter asks for the 1003 retry footer.
     */
    static class ListUpdate {
        private List<BaseItem> items;
        private boolean append;
        private boolean hasFooter;

        ListUpdate(List<BaseItem> items, boolean append, boolean hasFooter) {
            this.items = items;
            this.append = append;
            this.hasFooter = hasFooter;
        }
    }
}
