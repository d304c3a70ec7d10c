/*
 * Shows one community post with its likes, an optional banner ad, a capped list of featured
 * comments and a paged list of all comments, all in one RecyclerView. From there the user can
 * like, collect, share, comment, reply, report and delete. Buttons and dialogs call CommunityMgr,
 * and the results come back as messages on the paths registered in onRegisterMessageReceiver;
 * those handlers patch the shared mItems list and notify the adapter. updatePostDetail rebuilds
 * the whole list from a detail feed and reuses item objects by id, while appendCommentFeedList
 * adds later pages using the startId/startIndex cursor. The counters commentNum, replyTotal and
 * likeNum are adjusted locally on each change, so titles and the like row stay current without a
 * reload.
 */
package com.dw.btime.community.controller;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dw.ad.dto.ad.AdFlow;
import com.dw.ad.utils.AdCloseHelper;
import com.dw.ad.utils.AdMonitor;
import com.dw.ad.view.AdBannerItem;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.dialog.IListDialogConst;
import com.dw.btime.base_library.dialog.ListDialogConfig;
import com.dw.btime.base_library.utils.DWNetWorkUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.base_library.view.RefreshableView;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.recyclerview.OnItemClickListener;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.bridge.utils.CommunityUtils;
import com.dw.btime.community.R;
import com.dw.btime.community.adapter.CommunityTopicDetailAdapter;
import com.dw.btime.community.adapter.holder.CommunityDetailCommentAdHolder;
import com.dw.btime.community.item.CommunityAdItem;
import com.dw.btime.community.item.CommunityCommentItem;
import com.dw.btime.community.item.CommunityPostForceBannerItem;
import com.dw.btime.community.item.CommunityPostItem;
import com.dw.btime.community.item.CommunityReplyItem;
import com.dw.btime.community.item.CommunityShareTagItem;
import com.dw.btime.community.item.CommunityTitleItem;
import com.dw.btime.community.item.CommunityUserItem;
import com.dw.btime.community.item.CommunityZanItem;
import com.dw.btime.community.mgr.CommunityMgr;
import com.dw.btime.community.view.CommunityCommentItemView;
import com.dw.btime.community.view.CommunityDetailZanView;
import com.dw.btime.community.view.CommunityPostItemView;
import com.dw.btime.community.view.CommunityPostWindowView;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.config.video.VideoConfig;
import com.dw.btime.dto.ad.AdBanner;
import com.dw.btime.dto.audit.Complain;
import com.dw.btime.dto.commons.cell.MItemData;
import com.dw.btime.dto.community.Comment;
import com.dw.btime.dto.community.CommentFeedList;
import com.dw.btime.dto.community.CommentFeedListRes;
import com.dw.btime.dto.community.CommentRes;
import com.dw.btime.dto.community.Post;
import com.dw.btime.dto.community.PostDetailFeed;
import com.dw.btime.dto.community.PostDetailFeedRes;
import com.dw.btime.dto.community.Reply;
import com.dw.btime.dto.community.ReplyListRes;
import com.dw.btime.dto.community.User;
import com.dw.btime.dto.community.UserRelationRes;
import com.dw.btime.provider.utils.PlayVideoUtils;
import com.dw.btime.share.ShareMgr;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.ClipboardUtils;
import com.dw.core.utils.V;
import com.dw.core.utils.ViewUtils;
import com.dw.uc.mgr.UserDataMgr;
import com.dw.videoauto.VideoMonitor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Detail screen for a single post identified by mPid. mItems is the one list the adapter renders,
 * and every handler below edits it in place. The list is rebuilt on each full detail load and only
 * extended when a later comment page arrives.
 */
public class CommunityTopicDetailActivity extends CommunityDetailBaseActivity {
    /**
     * Last post received from the detail feed. Until the first response it is null, and every
     * click handler checks for that before sending monitor logs through it.
     */
    private Post post;
    /**
     * Author returned with the detail feed. Only its relation value is read, to choose between
     * follow and unfollow in the share-bar action menu.
     */
    private User host;
    private CommunityTopicDetailAdapter adapter;
    /**
     * Paging cursor for the all-comments list, taken from the most recent CommentFeedList and
     * passed back to requestCommentFeedsList in onBTMore.
     */
    private Long startId;
    /**
     * Second half of the paging cursor, stored and passed along together with startId.
     */
    private Integer startIndex;
    private TextView zanTv;
    private ImageView zanIv;
    private ImageView moreImage;
    /**
     * Comment the user tried to reply to while their user name was empty. onActivityResult reads
     * it once the name dialog returns with action 2.
     */
    private CommunityCommentItem pendingComment;
    private TitleBarV1 titleBar;
    /**
     * Group id of the post, copied from Post.getCid, and sent with the like, collect and delete
     * requests.
     */
    private long cid;
    /**
     * Local count of top-level comments. Together with replyTotal it forms the number shown in the
     * all-comments title, and it is adjusted on each add or delete so the title updates without a
     * reload.
     */
    private int commentNum = 0;
    /**
     * Local count of replies, added to commentNum for the title. It is clamped at zero whenever it
     * is decremented.
     */
    private int replyTotal = 0;
    /**
     * Local like count written into the like item. updateZanList changes it by one on each
     * successful toggle and never lets it go below zero.
     */
    private int likeNum = 0;
    /**
     * Blocks a second tap on the like button while a like request is in flight. startZanAnim sets
     * it, and the like-result handler clears it.
     */
    private boolean zanPending = false;
    /**
     * Set when the screen was opened from a comment entry point. Together with scrollPending it
     * makes the first loaded list jump to the comment section.
     */
    private boolean fromComment = false;
    private boolean collected = false;
    /**
     * Passed to Post.setShowTime on each detail load. It comes from the launching intent and
     * defaults to true.
     */
    private boolean showTime;
    /**
     * Lets the comment-section scroll happen only once. scrollToComments clears it, so a
     * pull-to-refresh does not jump again.
     */
    private boolean scrollPending = true;
    /**
     * Whether the last detail load contained featured comments. The like, reply and reply-delete
     * loops keep scanning past the first match only when it is true, because the same comment id
     * can then appear twice: once as a featured item (subType 0) and once in the full list
     * (subType 1).
     */
    private boolean hasHotComments;
    private Animation zanAnim;

    /**
     * Handles taps on in-list ad cards (CommunityAdItem). Both callbacks log with the card's own
     * track info before they navigate.
     */
    private CommunityDetailCommentAdHolder.OnAdClickListener adClickListener = new CommunityDetailCommentAdHolder.OnAdClickListener() {
        @Override
        public void onVideoOrPicClick(CommunityAdItem item) {
            if (item == null) {
                return;
            }
            // Type 2008 cards (flow type 202 in addAdFlowItem) play their attached video in place.
            // Other ad cards open their url through onQbb6Click.
            if (item.itemType == 2008) {
                addLog("Click_Video", item.logTrackInfoV2, null);
                AdMonitor.addMonitorLog(CommunityTopicDetailActivity.this, item.adTrackApiListV2, 2);
                FileItem videoItem = item.videoItem;
                if (videoItem != null) {
                    PlayVideoUtils.playVideo(CommunityTopicDetailActivity.this, videoItem);
                }
            } else {
                addLog("Click", item.logTrackInfoV2, null);
                AdMonitor.addMonitorLog(CommunityTopicDetailActivity.this, item.adTrackApiListV2, 2);
                onQbb6Click(item.url);
            }
        }

        @Override
        public void onAdAvatarClick(CommunityAdItem item) {
            if (item == null) {
                return;
            }
            long uid = item.uid;
            HashMap<String, String> map = new HashMap<>();
            map.put("uid", String.valueOf(uid));
            addLog("Click_Avatar", item.logTrackInfoV2, map);
            // Opens the community profile of the uid that is attached to the ad card.
            Intent intent = MyCommunityActivity.buildIntent(CommunityTopicDetailActivity.this, uid);
            startActivity(intent);
        }
    };

    /**
     * Removes an ad card when its close button is tapped, and records the ad so later loads skip
     * it: addAdFlowItem and updatePostDetail both check AdCloseHelper's close list.
     */
    private CommunityDetailCommentAdHolder.OnCloseClickCallback closeClickCallback = new CommunityDetailCommentAdHolder.OnCloseClickCallback() {
        @Override
        public void onCloseClick(CommunityAdItem item) {
            if (item == null || mItems == null) {
                return;
            }
            addLog("Close_Ad", BaseItem.getLogTrackInfo(item), null);
            // Scans from the end and stops at the first card whose pid matches. Because of the
            // backward order, the removal index is still valid when notifyItemRemoved is called
            // with it.
            for (int i = mItems.size() - 1; i >= 0; i--) {
                BaseItem baseItem = mItems.get(i);
                if (baseItem instanceof CommunityAdItem) {
                    CommunityAdItem adItem = (CommunityAdItem) baseItem;
                    if (adItem.pid == item.pid) {
                        // The ad is registered as closed before the item is dropped, so a refresh
                        // arriving right after this will not bring it back.
                        AdCloseHelper.getInstance().addAdToCloseList(adItem.adBaseItem);
                        mItems.remove(i);
                        if (adapter != null) {
                            adapter.notifyItemRemoved(i);
                        }
                        //更新广告上一条评论的bottom
                        int prevIndex = i - 1;
                        if (ArrayUtils.inRange(mItems, prevIndex)) {
                            BaseItem prevItem = mItems.get(prevIndex);
                            // A comment that sat just above the removed ad may now be the last row
                            // of the list. Its isBottom flag is recomputed: for example, with 10
                            // items left and the comment at index 9, it becomes the bottom and is
                            // redrawn.
                            if (prevItem.itemType == 2003) {
                                ((CommunityCommentItem) prevItem).isBottom = prevIndex == mItems.size() - 1;
                                refreshItem(prevIndex);
                            }
                        }
                        return;
                    }
                }
            }
        }
    };

    /**
     * Reads the launch extras before building views and starting the detail request, because
     * initViews and loadPostDetail both depend on mPid and on the flags read here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStatusBarFlag(16711680);

        zanAnim = AnimationUtils.loadAnimation(this, R.anim.community_zan_anim);
        // Read from the intent so the first populated list can scroll straight to the comments. A
        // missing extra means false.
        fromComment = getIntent().getBooleanExtra("community_from_comment", false);
        // The post id. If the extra is missing it is 0, and the detail request is then sent for
        // pid 0.
        mPid = getIntent().getLongExtra("community_post_id", 0);
        showTime = getIntent().getBooleanExtra("community_post_showtime", true);
        setContentView(R.layout.community_post_detail);
        initViews();
        // The detail request goes out only after initViews, so the message handler that receives
        // the result finds mRecyclerView and the title bar in place.
        loadPostDetail();
        VideoMonitor.getInstance().bind(this, 2);
    }

    /**
     * Binds the title bar, empty view, refresh bar, list and bottom bar. Each view is
     * null-checked, so a layout without one of them only loses that feature.
     */
    private void initViews() {
        mParent = findViewById(R.id.root);
        titleBar = findViewById(R.id.title_bar);
        if(titleBar != null){
            titleBar.setTitleText(R.string.str_community_detail_title);
            // Double-tapping the title scrolls the list back to its top.
            titleBar.setOnDoubleClickTitleListener(new TitleBarV1.OnDoubleClickTitleListener() {
                @Override
                public void onDoubleClickTitle(View view) {
                    DWViewUtils.moveRecyclerListViewToTop(mRecyclerView);
                }
            });
            titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
                @Override
                public void onLeftItemClick(View v) {
                    back();
                }
            });
            // The "more" button stays hidden until updatePostDetail shows it, so no menu can be
            // opened before post data exists.
            moreImage = titleBar.addRightImage(R.drawable.ic_titlebarv1_more_b);
            titleBar.setOnRightItemClickListener(new TitleBarV1.OnRightItemClickListener() {
                @Override
                public void onRightItemClick(View v) {
                    showMoreDialog();
                }
            });
            moreImage.setVisibility(View.GONE);
        }
        mEmpty = findViewById(R.id.empty);
        // The empty view consumes every touch so that taps do not reach the list underneath while
        // it is visible.
        DWViewUtils.setOnTouchListenerReturnTrue(mEmpty);
        mUpdateBar = findViewById(R.id.update_bar);
        if (mUpdateBar != null) {
            mUpdateBar.setRefreshListener(this);
        }
        mProgress = findViewById(R.id.progress);
        mRecyclerView = findViewById(R.id.recycler_list);
        if (mRecyclerView != null) {
            initRecyclerView();
            // Row taps go through onListItemClick, which decides what to do from the item's type.
            mRecyclerView.setItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(BaseRecyclerHolder holder, int position) {
                    onListItemClick(position);
                }
            });
        }
        initBottomBar();
    }

    /**
     * Starts the full detail load. Its result arrives on "/community/post/detail/feed/get", and
     * that handler ignores any other pid.
     */
    private void loadPostDetail() {
        updateProgressAndUpdateBar(false, true);
        CommunityMgr.getInstance().requestsPostDetail(mPid);
    }

    /**
     * Dispatches a row tap by item type. Type 2002 is the like row, 2005 is the featured-comments
     * "more" entry, 5 is the banner ad, 2003 is a comment, and 2007/2008 are in-list ad cards.
     * Rows of any other type ignore the tap.
     */
    private void onListItemClick(int position) {
        if(adapter == null || mRecyclerView == null) {
            return;
        }
        BaseItem item = adapter.getItem(position);
        // The like row opens the full list of users who liked the post.
        if(item != null && item.itemType == 2002) {
            //赞的人列表页面
            toLikedUserList();
        }else if(item != null && item.itemType == 2005) {
            //精选评论列表页面
            Intent intent = new Intent(this, CommunityHotCommentListActivity.class);
            // The featured-comment list screen gets the post id and the post owner's uid.
            intent.putExtra("community_post_id", mPid);
            intent.putExtra("uid", mUid);
            startActivity(intent);
        } else if(item != null && item.itemType == 5) {
            //帖子间的横幅广告，直接跳转到广告的链接
            AdBannerItem adItem = (AdBannerItem) item;
            // Banner ads open their link directly, then log the click and send the ad's monitor
            // list.
            onQbb6Click(adItem.qbb6url);
            AliAnalytics.logCommunityV3(getPageNameWithId(), "Click", adItem.logTrackInfoV2);
            AdMonitor.addMonitorLog(this, adItem.adTrackApiListV2, 2);
        } else if(item != null && item.itemType == 2003) {
            // A comment tap also reports the post's own tracking list, provided the post has
            // loaded.
            if(post != null){
                AdMonitor.addMonitorLog(this, post.getTrackApiList(), 2);
            }
            //评论点击
            CommunityCommentItem ci = (CommunityCommentItem)item;
            // Operators get the moderation menu, which includes blacklist and sensitive marking.
            // Everyone else gets the ownership-based menu from showCommentDialog.
            if(ConfigUtils.isOperator()){
                //运营
                showOperatorCommentDialog(ci);
            } else {
                showCommentDialog(ci);
            }
        } else if(item != null && (item.itemType == 2008 || item.itemType == 2007)
                && item instanceof CommunityAdItem) {
            // The instanceof check in the condition keeps the cast safe even if another item class
            // reuses type 2007 or 2008.
            CommunityAdItem adItem = (CommunityAdItem) item;
            addLog("Click", adItem.logTrackInfoV2, null);
            ConfigUtils.addMonitorLog(this, adItem.adTrackApiListV2, 2);
            // Ad cards with no url are logged but do not navigate.
            if (!TextUtils.isEmpty(adItem.url))
                onQbb6Click(adItem.url);
        }
    }

    /**
     * Registers one handler per result path. Most of them hide the waiting view, show a tip only
     * while the screen is not paused, and pick a network-error message or the server text with
     * getErrorInfo on failure. Handlers that carry a post id return early when it is not mPid,
     * because other screens can send the same message.
     */
    @Override
    public void onRegisterMessageReceiver() {
        // Result of an operator post update (recommend, forbid, sensitive). Only a tip is shown;
        // the list is not changed.
        registerMessageReceiver("/community/opt/post/list/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingView();
                if (isMessageOK(msg)) {
                    if(!mPause) {
                        ConfigCommonUtils.showTipInfo(CommunityTopicDetailActivity.this, R.string.str_oper_succeed);
                    }
                } else {
                    if(!mPause) {
                        if (DWNetWorkUtils.isNetworkError(msg.arg1)) {
                            ConfigCommonUtils.showTipInfo(CommunityTopicDetailActivity.this, msg.arg1);
                        } else {
                            String error = getErrorInfo(msg);
                            ConfigCommonUtils.showTipInfo(CommunityTopicDetailActivity.this, error);
                        }
                    }
                }
            }
        });
        // Result of the full detail load. On success it fills the user cache first and then
        // rebuilds the list, because the items built in updatePostDetail look users up in that
        // cache.
        registerMessageReceiver("/community/post/detail/feed/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                long pid = bundle != null ? bundle.getLong("community_post_id", 0) : 0;
                // A missing bundle gives pid 0. That also fails the check unless mPid is itself 0.
                if(pid != mPid){
                    return;
                }
                updateProgressAndUpdateBar(true, false);
                if (isMessageOK(msg)) {
                    PostDetailFeedRes res = (PostDetailFeedRes)msg.obj;
                    if(res != null) {
                        PostDetailFeed postDetailFeed = res.getPostDetailFeed();
                        // Users from the like list, both comment lists, the host and the current
                        // user are cached before any item is built.
                        if(postDetailFeed != null && userCacheHelper != null ) {
                            userCacheHelper.addUserCache(postDetailFeed.getLikedUserList());
                            if(postDetailFeed.getCommentFeedList() != null){
                                userCacheHelper.addUserCache(postDetailFeed.getCommentFeedList().getUserInfos());
                            }
                            if(postDetailFeed.getHotCommentFeedList() != null){
                                userCacheHelper.addUserCache(postDetailFeed.getHotCommentFeedList().getUserInfos());
                            }
                            userCacheHelper.addSingleUserCache(postDetailFeed.getHost());
                            userCacheHelper.addSingleUserCache(postDetailFeed.getUserSelf());
                        }
                        // The ad banner is passed separately, because it comes on the response
                        // rather than inside the feed.
                        updatePostDetail(postDetailFeed, res.getAdBanner());
                    }
                } else {
                    // Error 16001 shows a fixed "post does not exist" message and removes the
                    // title bar's right-side action. Other errors show the network-error empty
                    // state, but only if nothing is on screen yet, so a failed refresh keeps the
                    // old content.
                    if(msg.arg1 == 16001){
                        setEmptyVisible(true, false, getResources().getString(R.string.str_community_post_not_exsit));
                        if(titleBar != null){
                            titleBar.removeRight();
                        }
                    } else if(mItems == null || mItems.isEmpty()){
                        setEmptyVisible(true, true, null);
                    }
                }
            }
        });
        // Result of a post like or unlike. The liked state is first taken from the request's
        // bundle, then handled by outcome, and finally the icon is redrawn and the next tap is
        // allowed.
        registerMessageReceiver("/community/post/like", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                long pid = bundle != null ? bundle.getLong("community_post_id", 0) : 0;
                if(pid != mPid){
                    return;
                }
                if (bundle != null) {
                    // The bundle carries the state that was requested, not the state before the
                    // tap.
                    mIsLiked = bundle.getBoolean("community_post_like", false);
                }
                if (isMessageOK(msg)) {
                    // Only a successful toggle changes the like count and the avatar row.
                    updateZanList();
                } else {
                    // On failure the requested state is flipped back. While the screen is not
                    // paused, error 16005 instead forces liked and 16006 forces not liked. For
                    // example, a like request (true) failing with 16005 ends as liked, and one
                    // failing with 16006 ends as not liked.
                    mIsLiked = !mIsLiked;
                    if(!mPause) {
                        if (DWNetWorkUtils.isNetworkError(msg.arg1)) {
                            ConfigCommonUtils.showError(CommunityTopicDetailActivity.this, msg.arg1);
                        } else if (16005 == msg.arg1) {
                            mIsLiked = true;
                        } else if (16006 == msg.arg1) {
                            mIsLiked = false;
                        } else {
                            String error = getErrorInfo(msg);
                            ConfigCommonUtils.showError(CommunityTopicDetailActivity.this, error);
                        }
                    }
                }
                // The icon is always resynced here, because startZanAnim already showed the
                // predicted state before the request went out.
                updateZanIcon();
                // Cleared in every branch, so the like button accepts taps again whatever the
                // outcome.
                zanPending = false;
            }
        });
        // Result of collect or uncollect. On success, the collected state from the bundle is
        // stored here and on the post item, where the share bar reads it.
        registerMessageReceiver("/community/post/collect", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                long pid = bundle != null ? bundle.getLong("community_post_id", 0) : 0;
                if(pid != mPid){
                    return;
                }
                hideBTWaittingView();
                if (isMessageOK(msg)) {
                    if (bundle != null) {
                        collected = bundle.getBoolean("community_post_collect", false);
                        // getPostItem comes from the base class and is called twice. The flag is
                        // written only when an item exists for mPid.
                        if(getPostItem(mPid) != null){
                            getPostItem(mPid).isCollected = collected;
                        }
                        if(!mPause) {
                            if (collected) {
                                ConfigCommonUtils.showTipInfo(CommunityTopicDetailActivity.this, R.string.str_community_collect_success);
                            } else {
                                ConfigCommonUtils.showTipInfo(CommunityTopicDetailActivity.this, R.string.str_community_uncollect_success);
                            }
                        }
                    }
                } else {
                    if(!mPause) {
                        if (DWNetWorkUtils.isNetworkError(msg.arg1)) {
                            ConfigCommonUtils.showError(CommunityTopicDetailActivity.this, msg.arg1);
                        } else {
                            String error = getErrorInfo(msg);
                            ConfigCommonUtils.showError(CommunityTopicDetailActivity.this, error);
                        }
                    }
                }
            }
        });
        // Result of follow or unfollow. The relation from the response is written into the cached
        // user and into the post header's user item.
        registerMessageReceiver("/community/user/follow", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingView();
                if (isMessageOK(msg)) {
                    Bundle bundle = msg.getData();
                    UserRelationRes userRelation = (UserRelationRes)msg.obj;
                    long uid = bundle.getLong("uid", 0);
                    int relation = 0;
                    // If the response carries no relation, relation stays 0, so the "unfollowed"
                    // tip is shown.
                    if(userRelation != null && userRelation.getRelation() != null){
                        relation = userRelation.getRelation();
                        User user = userCacheHelper.getUserInCache(uid);
                        if(user != null) {
                            user.setRelation(relation);
                        }
                    }
                    // Relations 1 and 2 both count as following for the tip. Every other value
                    // shows the unfollow message.
                    if(relation == 1 || relation == 2){
                        ConfigCommonUtils.showTipInfo(CommunityTopicDetailActivity.this, R.string.str_community_follow_success);
                    } else {
                        ConfigCommonUtils.showTipInfo(CommunityTopicDetailActivity.this, R.string.str_community_detail_unfollow_success);
                    }
                    // Only the matching post header is refreshed, using the follow payload.
                    updatePostAfterFollow(uid, relation);
                } else {
                    if(!mPause) {
                        if (DWNetWorkUtils.isNetworkError(msg.arg1)) {
                            ConfigCommonUtils.showError(CommunityTopicDetailActivity.this, msg.arg1);
                        } else {
                            String error = getErrorInfo(msg);
                            ConfigCommonUtils.showError(CommunityTopicDetailActivity.this, error);
                        }
                    }
                }
            }
        });
        // Result of liking a comment. The comment id and the requested state come from the bundle.
        registerMessageReceiver("/community/comment/like", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                long commentId = 0;
                boolean isLike = false;
                boolean likeSuc = false;
                Bundle bundle = msg.getData();
                if (bundle != null) {
                    commentId = bundle.getLong("community_comment_id", 0);
                    isLike = bundle.getBoolean("community_comment_like", false);
                }
                if (isMessageOK(msg)) {
                    if(post != null){
                        AdMonitor.addMonitorLog(CommunityTopicDetailActivity.this, post.getTrackApiList(), 2);
                    }
                    likeSuc = true;
                } else {
                    // On failure the requested state is flipped back, and success stays false, so
                    // updateCommentLike restores the old icon without changing the count.
                    isLike = !isLike;
                    if(!mPause) {
                        if (DWNetWorkUtils.isNetworkError(msg.arg1)) {
                            ConfigCommonUtils.showError(CommunityTopicDetailActivity.this, msg.arg1);
                        } else {
                            String error = getErrorInfo(msg);
                            ConfigCommonUtils.showError(CommunityTopicDetailActivity.this, error);
                        }
                    }
                }
                // Runs on both outcomes, so the comment's in-progress flag is always cleared.
                updateCommentLike(commentId, isLike, likeSuc);
            }
        });
        // A new top-level comment on this post. It is inserted locally instead of reloading the
        // feed.
        registerMessageReceiver("/community/comment/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                long pid = bundle != null ? bundle.getLong("community_post_id", 0) : 0;
                if(pid != mPid){
                    return;
                }
                hideBTWaittingView();
                if (isMessageOK(msg)) {
                    CommentRes res = (CommentRes) msg.obj;
                    if(res != null){
                        onCommentAdded(res.getComment());
                    }
                }
            }
        });
        // Result of adding a reply. The result is skipped when the bundle asks for
        // "community_need_reply_add", or when there is no bundle at all, because the default is
        // then true.
        registerMessageReceiver("/community/reply/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingView();
                Bundle bundle = msg.getData();
                // A null bundle yields true here, so the handler returns without handling the
                // result.
                boolean needResult = bundle != null ? bundle.getBoolean("community_need_reply_add", false) : true;
                if(needResult){
                    return;
                }
                if (isMessageOK(msg)) {
                    ReplyListRes res = (ReplyListRes)msg.obj;
                    if(res != null) {
                        if (userCacheHelper != null) {
                            userCacheHelper.addUserCache(res.getUserList());
                        }
                        if(mStaticHandler != null){
                            // With a handler available, applying the replies runs through
                            // sendMessageOnBase with 450 as its second argument. Without one, it
                            // runs at once.
                            sendMessageOnBase(() -> handleReplyRes(res), 450);
                        }else {
                            onReplyAdded(res.getList());
                        }
                    }
                }
            }

            private void handleReplyRes(ReplyListRes res) {
                onReplyAdded(res.getList());
            }
        });
        // Result of a complaint (report) submission. Only a tip is shown.
        registerMessageReceiver("/audit/complain/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingView();
                if (isMessageOK(msg)) {
                    if(!mPause) {
                        ConfigCommonUtils.showTipInfo(CommunityTopicDetailActivity.this, R.string.str_community_report_success);
                    }
                } else {
                    if(!mPause) {
                        if (DWNetWorkUtils.isNetworkError(msg.arg1)) {
                            ConfigCommonUtils.showError(CommunityTopicDetailActivity.this, msg.arg1);
                        } else {
                            String error = getErrorInfo(msg);
                            ConfigCommonUtils.showError(CommunityTopicDetailActivity.this, error);
                        }
                    }
                }
            }
        });
        // Result of deleting a user's own comment. The comment and its replies are removed
        // locally, and the totals are lowered.
        registerMessageReceiver("/community/comment/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingView();
                if (isMessageOK(msg)) {
                    Bundle bundle = msg.getData();
                    if(bundle != null) {
                        // This local cid shadows the field of the same name. It is the comment id,
                        // not the post's group id.
                        long cid = bundle.getLong("community_comment_id", 0);
                        onCommentDeleted(cid);
                        ConfigCommonUtils.showTipInfo(CommunityTopicDetailActivity.this, R.string.str_community_delete_success);
                    }
                } else {
                    if(!mPause) {
                        if (DWNetWorkUtils.isNetworkError(msg.arg1)) {
                            ConfigCommonUtils.showError(CommunityTopicDetailActivity.this, msg.arg1);
                        } else {
                            String error = getErrorInfo(msg);
                            ConfigCommonUtils.showError(CommunityTopicDetailActivity.this, error);
                        }
                    }
                }
            }
        });
        // Result of deleting a reply. The server returns the comment's remaining replies, which
        // replace the ones shown under that comment.
        registerMessageReceiver("/community/reply/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingView();
                if (isMessageOK(msg)) {
                    Bundle bundle = msg.getData();
                    long cid = 0;
                    List<Reply> replyList = null;
                    if(bundle != null){
                        cid = bundle.getLong("community_comment_id", 0);
                    }
                    ReplyListRes listRes = (ReplyListRes) msg.obj;
                    if(listRes != null){
                        if (userCacheHelper != null) {
                            userCacheHelper.addUserCache(listRes.getUserList());
                        }
                        if(listRes.getList() != null){
                            replyList = listRes.getList();
                        }
                    }
                    // Runs even if the response has no list; replyList is then null.
                    onReplyDeleted(cid, replyList);
                    if(!mPause) {
                        ConfigCommonUtils.showTipInfo(CommunityTopicDetailActivity.this, R.string.str_community_delete_success);
                    }
                } else {
                    if(!mPause) {
                        if (DWNetWorkUtils.isNetworkError(msg.arg1)) {
                            ConfigCommonUtils.showError(CommunityTopicDetailActivity.this, msg.arg1);
                        } else {
                            String error = getErrorInfo(msg);
                            ConfigCommonUtils.showError(CommunityTopicDetailActivity.this, error);
                        }
                    }
                }
            }
        });
        // A later page of all comments, requested by onBTMore. It is appended, not rebuilt.
        registerMessageReceiver("/community/comment/feed/list/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                long pid = bundle != null ? bundle.getLong("community_post_id", 0) : 0;
                if(pid != mPid){
                    return;
                }
                updateProgressAndUpdateBar(true, false);
                if (isMessageOK(msg)) {
                    CommentFeedListRes res = (CommentFeedListRes)msg.obj;
                    if(res != null && res.getCommentFeedList() != null) {
                        if(userCacheHelper != null){
                            userCacheHelper.addUserCache(res.getCommentFeedList().getUserInfos());
                        }
                        // The users are cached before appending, so new comment items can resolve
                        // their authors.
                        appendCommentFeedList(res.getCommentFeedList());
                    }
                }
            }
        });
        // Result of deleting this post. On success the screen closes, but only while not paused.
        registerMessageReceiver("POST_STATE_DELETE", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                long pid = bundle != null ? bundle.getLong("community_post_id", 0) : 0;
                if(pid != mPid){
                    return;
                }
                hideBTWaittingView();
                if (isMessageOK(msg)) {
                    if(!mPause) {
                        ConfigCommonUtils.showTipInfo(CommunityTopicDetailActivity.this, R.string.str_community_delete_success);
                        // The screen closes only when visible; a paused screen stays open after a
                        // successful delete.
                        finish();
                    }
                } else {
                    if(!mPause) {
                        if (DWNetWorkUtils.isNetworkError(msg.arg1)) {
                            ConfigCommonUtils.showError(CommunityTopicDetailActivity.this, msg.arg1);
                        } else {
                            String error = getErrorInfo(msg);
                            ConfigCommonUtils.showError(CommunityTopicDetailActivity.this, error);
                        }
                    }
                }
            }
        });
        // Result of blacklisting a user from a comment or reply menu. Only a tip is shown.
        registerMessageReceiver("/lib/opt/black/user/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingView();
                if (isMessageOK(msg)) {
                    if(!mPause) {
                        ConfigCommonUtils.showTipInfo(CommunityTopicDetailActivity.this, R.string.str_oper_succeed);
                    }
                } else {
                    if(!mPause) {
                        if (DWNetWorkUtils.isNetworkError(msg.arg1)) {
                            ConfigCommonUtils.showError(CommunityTopicDetailActivity.this, msg.arg1);
                        } else {
                            String error = getErrorInfo(msg);
                            ConfigCommonUtils.showError(CommunityTopicDetailActivity.this, error);
                        }
                    }
                }
            }
        });
        // Result of an operator deleting a comment. It is removed locally with the same code as an
        // owner delete.
        registerMessageReceiver("/community/opt/comment/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingView();
                if (isMessageOK(msg)) {
                    if(!mPause) {
                        ConfigCommonUtils.showTipInfo(CommunityTopicDetailActivity.this, R.string.str_oper_succeed);
                    }
                    Bundle bundle = msg.getData();
                    long cid = bundle != null ? bundle.getLong("community_comment_id", 0) : 0;
                    // If the bundle is missing, id 0 is used. No comment will then match, but
                    // commentNum is still decremented.
                    onCommentDeleted(cid);
                } else {
                    if(!mPause) {
                        if (DWNetWorkUtils.isNetworkError(msg.arg1)) {
                            ConfigCommonUtils.showError(CommunityTopicDetailActivity.this, msg.arg1);
                        } else {
                            String error = getErrorInfo(msg);
                            ConfigCommonUtils.showError(CommunityTopicDetailActivity.this, error);
                        }
                    }
                }
            }
        });
        // Result of an operator deleting a reply. Only a tip is shown here, and the reply list is
        // not changed.
        registerMessageReceiver("/community/opt/reply/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingView();
                if (isMessageOK(msg)) {
                    if(!mPause) {
                        ConfigCommonUtils.showTipInfo(CommunityTopicDetailActivity.this, R.string.str_oper_succeed);
                    }
                } else {
                    if(!mPause) {
                        if (DWNetWorkUtils.isNetworkError(msg.arg1)) {
                            ConfigCommonUtils.showError(CommunityTopicDetailActivity.this, msg.arg1);
                        } else {
                            String error = getErrorInfo(msg);
                            ConfigCommonUtils.showError(CommunityTopicDetailActivity.this, error);
                        }
                    }
                }
            }
        });
        // Result of an operator deleting the post. It closes the screen when visible, like
        // POST_STATE_DELETE.
        registerMessageReceiver("/community/opt/post/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (isMessageOK(msg)) {
                    if(!mPause) {
                        ConfigCommonUtils.showTipInfo(CommunityTopicDetailActivity.this, R.string.str_community_delete_success);
                        finish();
                    }
                } else {
                    if(!mPause) {
                        if (DWNetWorkUtils.isNetworkError(msg.arg1)) {
                            ConfigCommonUtils.showError(CommunityTopicDetailActivity.this, msg.arg1);
                        } else {
                            String error = getErrorInfo(msg);
                            ConfigCommonUtils.showError(CommunityTopicDetailActivity.this, error);
                        }
                    }
                }
            }
        });

        // Result of marking a comment as sensitive. On success the comment is removed from the
        // list, like a delete.
        registerMessageReceiver("/community/opt/comment/sensitive", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingView();
                if (isMessageOK(msg)) {
                    if (!mPause) {
                        ConfigCommonUtils.showTipInfo(CommunityTopicDetailActivity.this, R.string.str_oper_succeed);
                    }
                    Bundle bundle = msg.getData();
                    long cid = bundle != null ? bundle.getLong("community_comment_id", 0) : 0;
                    onCommentDeleted(cid);
                } else {
                    if (!mPause) {
                        if (DWNetWorkUtils.isNetworkError(msg.arg1)) {
                            ConfigCommonUtils.showError(CommunityTopicDetailActivity.this, msg.arg1);
                        } else {
                            String error = getErrorInfo(msg);
                            ConfigCommonUtils.showError(CommunityTopicDetailActivity.this, error);
                        }
                    }
                }
            }
        });

    }

    /**
     * Rebuilds mItems from a detail feed in this order: spacer and post, like row, banner ad,
     * featured comments, then all comments. Each add* helper first takes an existing item with the
     * same id out of the old mItems and updates it, so views keep their objects, and only then is
     * mItems replaced.
     */
    private void updatePostDetail(PostDetailFeed postDetailFeed, AdBanner adBanner) {
        CommentFeedList hotCommentFeedList = null;
        CommentFeedList commentFeedList = null;
        List<User> likedUserList = null;
        // Post data has arrived, so the more button becomes usable.
        ViewUtils.setViewVisible(moreImage);
        int hotCount = 0;
        if(postDetailFeed != null){
            //单篇帖子详情
            post = postDetailFeed.getPost();
            host = postDetailFeed.getHost();
            if(post != null) {
                mLogTrack = post.getLogTrackInfo();
                post.setShowTime(showTime);
            }
            hotCommentFeedList = postDetailFeed.getHotCommentFeedList();
            commentFeedList = postDetailFeed.getCommentFeedList();
            likedUserList = postDetailFeed.getLikedUserList();
            // The featured-comment total is kept apart from the list size; addHotComments compares
            // it with 5 to decide on the "more" entry.
            hotCount = V.ti(postDetailFeed.getHotCommentCount());
            AdCloseHelper adCloseHelper = AdCloseHelper.getInstance();
            //已关闭的广告不再显示
            if (adBanner != null && adCloseHelper.isInAdCloseList(adBanner)) {
                // A banner the user already closed is dropped before anything is built.
                adBanner = null;
            }
        }
        // A new list is built, and mItems stays the old list until the end. The helpers match
        // reusable items against it by id.
        List<BaseItem> items = new ArrayList<>();

        if(post != null){
            // Counters and flags are refreshed from the post. The current value is passed as the
            // second argument of each call.
            mIsLiked = V.tb(post.getLiked(), mIsLiked);
            commentNum = V.ti(post.getCommentNum(), commentNum);
            replyTotal = V.ti(post.getReplyNum(), replyTotal);
            updateZanIcon();
            cid = V.tl(post.getCid(), cid);
            mUid = V.tl(post.getUid(), mUid);
            collected = V.tb(post.getCollected(), collected);
            likeNum = V.ti(post.getLikeNum(), likeNum);
            updateOperatorTitle();
            // Type-1001 items are spacer rows placed before each section. The post row follows
            // this one, which puts the post at index 1 and a new like row at index 2 (see
            // insertZanItem).
            items.add(new BaseItem(1001));
            addPostItem(items);
        }

        // The helpers run in list order, so section order on screen follows these calls.
        addZanItem(likedUserList, items);
        addAdBanner(adBanner, items);
        addHotComments(hotCommentFeedList, hotCount, items);
        addAllComments(commentFeedList, items);
        // From here on mItems is the new list, and the items the helpers removed from the old list
        // live on only inside it.
        mItems = items;
        checkEmpty();
        // The first load creates the adapter and attaches the click callbacks. Later loads swap
        // the items and redraw everything.
        if(adapter == null) {
            adapter = new DetailPageAdapter(mRecyclerView, this, getPageNameWithId());
            adapter.setItems(mItems);
            adapter.setOnAdClickListener(adClickListener);
            adapter.setOnCloseClickCallback(closeClickCallback);
            mRecyclerView.setAdapter(adapter);
        }else {
            adapter.setItems(mItems);
            adapter.notifyDataSetChanged();
        }
        // The scroll happens once, on the first load that arrives while scrollPending is still
        // set.
        if(fromComment && scrollPending){
            scrollToComments();
        }
        if(post != null && post.getId() != null){
            // Records the post id in the page's analytics extras under "pageitemId".
            pageExtInfo.put("pageitemId", String.valueOf(post.getId()));
        }
    }

    /**
     * Appends the all-comments section: a spacer, a title with the combined comment+reply count,
     * then the comments, or a 2006 "no comments" row. A 1002 load-more row comes last when the
     * server reports more pages. It also stores the paging cursor for onBTMore.
     */
    private void addAllComments(CommentFeedList commentFeedList, List<BaseItem> items){
        if (commentFeedList != null) {
            // The cursor is stored even when this page has no comments.
            startId = commentFeedList.getStartId();
            startIndex = commentFeedList.getStartIndex();
            List<MItemData> itemDataList = commentFeedList.getItemDataList();
            boolean hasMore = false;
            items.add(new BaseItem(1001));
            //全部评论标题
            String title = commentFeedList.getTitle();
            // The count shown is comments plus replies. For example, 12 comments and 30 replies
            // give 42, formatted by getCommunityFormatNum.
            String format = ConfigUtils.getCommunityFormatNum(CommunityTopicDetailActivity.this, commentNum + replyTotal);
            if(!TextUtils.isEmpty(title)){
                // A server-provided title gets the count appended after two spaces. Otherwise the
                // string resource is filled with the formatted count. titleType 1 marks this as
                // the all-comments title, which later code finds and rewrites.
                CommunityTitleItem titleItem = new CommunityTitleItem(2004, title + "  " + format, 1);
                items.add(titleItem);
            } else {
                CommunityTitleItem titleItem = new CommunityTitleItem(2004, getResources().getString(R.string.str_community_all_comments, format), 1);
                items.add(titleItem);
            }
            // A null or empty list adds the "no comments" placeholder (2006) right under the
            // title.
            if(ArrayUtils.isEmpty(itemDataList)){
                //暂无评论
                BaseItem item = new BaseItem(2006);
                items.add(item);
            }
            if(itemDataList != null){
                // hasMore is read only when the list is non-null.
                hasMore = V.tb(commentFeedList.getLoadMore());
                for (int i = 0; i < itemDataList.size(); i++) {
                    MItemData itemData = itemDataList.get(i);
                    // Entries without a type or data are skipped. Type 31 is a comment, type 5 is
                    // an ad flow, and any other type is ignored.
                    if (itemData == null || itemData.getType() == null || TextUtils.isEmpty(itemData.getData())) {
                        continue;
                    }
                    int type = itemData.getType();
                    if (type == 31) {
                        Comment comment = GsonUtil.convertJsonToObj(itemData.getData(), Comment.class);
                        if (comment != null) {
                            long commentId = V.tl(comment.getId());
                            CommunityCommentItem commentItem = null;
                            // An existing full-list item (subType 1) with the same id is reused
                            // and updated. It is taken out of the old list, so a later duplicate
                            // in the feed creates a fresh item instead.
                            if(mItems != null){
                                for (int j = 0; j < mItems.size(); j++) {
                                    BaseItem baseItem = mItems.get(j);
                                    if(BaseItem.isType(baseItem, 2003)){
                                        CommunityCommentItem temp = (CommunityCommentItem)baseItem;
                                        if(temp.subType == 1 && temp.commentId == commentId){
                                            temp.update(comment, userCacheHelper);
                                            commentItem = temp;
                                            mItems.remove(j);
                                            break;
                                        }
                                    }
                                }
                            }
                            if(commentItem == null){
                                commentItem = new CommunityCommentItem(2003, comment, userCacheHelper);
                            }
                            // subType 1 marks the item as part of the full list, which separates
                            // it from a featured copy of the same comment.
                            commentItem.subType = 1;
                            // isBottom follows the position in the feed list, so the last feed
                            // entry is flagged even when earlier entries were skipped.
                            commentItem.isBottom = i == itemDataList.size() - 1;
                            items.add(commentItem);
                        }
                    } else if(type == 5){
                        // Ad flows are placed between comments at the position they have in the
                        // feed.
                        addAdFlowItem(items, itemDataList, hasMore, itemData, i);
                    }
                }
            }

            // The 1002 row is the load-more item that getBTItemMoreType reports to the base class.
            if(hasMore){
                BaseItem item = new BaseItem(1002);
                items.add(item);
            }
        } else {
            //没有评论时显示暂无评论
            long allCommentNum = commentNum + replyTotal;
            // With no feed at all, the title still shows the local comment+reply count, followed
            // by the "no comments" row.
            CommunityTitleItem titleItem = new CommunityTitleItem(2004,
                    getResources().getString(R.string.str_community_all_comments, ConfigUtils.getCommunityFormatNum(CommunityTopicDetailActivity.this, allCommentNum)), 1);
            items.add(titleItem);
            BaseItem item = new BaseItem(2006);
            items.add(item);
        }
    }

    /**
     * Appends the featured-comments section, shows at most 5 comments, and adds a 2005 "more"
     * entry when the server's total is above 5. It also sets hasHotComments, which decides whether
     * later loops look for a second copy of a comment.
     */
    private void addHotComments(CommentFeedList commentFeedList, int hotCount, List<BaseItem> items){
        if(commentFeedList == null){
            hasHotComments = false;
            return;
        }
        List<MItemData> itemDataList = commentFeedList.getItemDataList();
        if(ArrayUtils.isNotEmpty(itemDataList)){
            hasHotComments = true;
            // The "more" entry depends on the server's count, not the list size. For example,
            // hotCount 8 with 6 entries shows 5 comments plus the entry, while hotCount 5 shows no
            // entry.
            boolean hasHotCommentMore = hotCount > 5;
            // Caps the loop at 5 even if the server sends more.
            int size = Math.min(itemDataList.size(), 5);
            // 添加'精选评论'标题
            items.add(new BaseItem(1001));
            String title = commentFeedList.getTitle();
            if(!TextUtils.isEmpty(title)){
                CommunityTitleItem titleItem = new CommunityTitleItem(2004, title, 0);
                items.add(titleItem);
            } else {
                CommunityTitleItem titleItem = new CommunityTitleItem(2004, getResources().getString(R.string.str_community_hot_comments), 0);
                items.add(titleItem);
            }
            // 添加精选评论
            for (int i = 0; i < size; i++) {
                MItemData itemData = itemDataList.get(i);
                // Only type-31 entries with data are used here; ad flows are not shown in the
                // featured section.
                if (itemData == null || itemData.getType() == null || TextUtils.isEmpty(itemData.getData()) || itemData.getType() != 31) {
                    continue;
                }

                Comment hotComment = GsonUtil.convertJsonToObj(itemData.getData(), Comment.class);
                if (hotComment != null) {
                    long commentId = V.tl(hotComment.getId());
                    CommunityCommentItem commentItem = null;
                    if(mItems != null){
                        for (int j = 0; j < mItems.size(); j++) {
                            BaseItem baseItem = mItems.get(j);
                            if(BaseItem.isType(baseItem, 2003)){
                                CommunityCommentItem temp = (CommunityCommentItem)baseItem;
                                // Only featured items (subType 0) are reused here, so a comment
                                // that is also in the full list keeps two separate item objects.
                                if(temp.subType == 0 && temp.commentId == commentId){
                                    temp.update(hotComment, userCacheHelper);
                                    commentItem = temp;
                                    mItems.remove(j);
                                    break;
                                }
                            }
                        }
                    }
                    if(commentItem == null){
                        commentItem = new CommunityCommentItem(2003, hotComment, userCacheHelper);
                    }
                    commentItem.subType = 0;
                    // isBottom is set by index within the capped range. If the final entry was
                    // skipped, no featured item gets the flag.
                    if(i == size - 1) {
                        commentItem.isBottom = true;
                    } else {
                        commentItem.isBottom = false;
                    }
                    items.add(commentItem);
                }
            }
            if (hasHotCommentMore) {
                BaseItem item = new BaseItem(2005);
                items.add(item);
            }
        } else {
            hasHotComments = false;
        }
    }

    /**
     * Adds a spacer and the banner only when the banner has at least one picture.
     */
    private void addAdBanner(AdBanner adBanner, List<BaseItem> items) {
        if(adBanner != null && ArrayUtils.isNotEmpty(adBanner.getPictureList())){
            items.add(new BaseItem(1001));
            AdBannerItem bannerItem = new AdBannerItem(5, adBanner, false);
            items.add(bannerItem);
        }
    }

    /**
     * Adds the like row when at least one liker is known. An existing like item is updated with
     * the new users and likeNum and reused.
     */
    private void addZanItem(List<User> likedUserList, List<BaseItem> items){
        if(ArrayUtils.isNotEmpty(likedUserList)){
            CommunityZanItem zanItem = null;
            if(mItems != null){
                for (int i = 0; i < mItems.size(); i++) {
                    BaseItem baseItem = mItems.get(i);
                    if(BaseItem.isType(baseItem, 2002)){
                        zanItem = (CommunityZanItem) baseItem;
                        // likeNum has already been refreshed from the post, because
                        // updatePostDetail calls this after the counters.
                        zanItem.update(likedUserList, likeNum);
                        mItems.remove(i);
                        break;
                    }
                }
            }
            if(zanItem == null){
                zanItem = new CommunityZanItem(2002, likedUserList, likeNum);
            }
            items.add(zanItem);
        }
    }

    /**
     * Adds the post header. A type-1 item shows a regular post, and types 2 and 3 show a
     * forced-banner post. An existing item of either kind is taken from the old list and updated
     * with the new post.
     */
    private void addPostItem(List<BaseItem> items){
        CommunityPostItem postItem = null;
        CommunityPostForceBannerItem forceBannerItem = null;
        if(mItems != null){
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem baseItem = mItems.get(i);
                // The first header item found is reused, whether plain or banner. Its kind may
                // then differ from what the post now needs.
                if(BaseItem.isType(baseItem, 1)){
                    postItem = (CommunityPostItem) baseItem;
                    postItem.update(post, this, true, userCacheHelper);
                    mItems.remove(i);
                    break;
                } else if(BaseItem.isAnyType(baseItem, 2, 3)){
                    forceBannerItem = (CommunityPostForceBannerItem) baseItem;
                    forceBannerItem.update(post, this, true, userCacheHelper);
                    mItems.remove(i);
                    break;
                }
            }
        }

        // A positive banner type selects the banner layout: 6 or 7 give item type 2, and 8 gives
        // type 3. Any other positive value adds a header only if a reused banner item exists.
        int bannerType = post.getForceBannerType();
        if(bannerType > 0){
            if(forceBannerItem == null){
                if(ArrayUtils.isAny(Integer.valueOf(bannerType), 7, 6)){
                    forceBannerItem = new CommunityPostForceBannerItem(2, post, this, true, userCacheHelper);
                } else if(bannerType == 8){
                    forceBannerItem = new CommunityPostForceBannerItem(3, post, this, true, userCacheHelper);
                }
            }
            // singleLineHeight comes from the base class and is passed to the view for measuring
            // text.
            if(forceBannerItem != null){
                forceBannerItem.singleLineHeight = mContentTvSingleHeight;
                items.add(forceBannerItem);
            }
        } else {
            // A banner type of 0 or below uses the regular post layout, reusing a type-1 item when
            // there was one.
            if(postItem == null){
                postItem = new CommunityPostItem(1, post, this, true, userCacheHelper);
            }
            postItem.singleLineHeight = mContentTvSingleHeight;
            items.add(postItem);
        }
    }

    /**
     * Turns a type-5 feed entry into an ad card. Flow type 201 becomes item 2007 and 202 becomes
     * 2008, which the ad click code plays as video; other flow types and ads the user has closed
     * are dropped.
     */
    private void addAdFlowItem(List<BaseItem> items, List<MItemData> itemDataList, boolean hasMore, MItemData itemData, int i) {
        AdFlow comment = GsonUtil.convertJsonToObj(itemData.getData(), AdFlow.class);
        if(comment == null || comment.getFlowType() == null){
            return;
        }
        int adType = comment.getFlowType();
        AdCloseHelper adCloseHelper = AdCloseHelper.getInstance();
        // Ads in the close list are filtered here, so a closed card does not return on refresh or
        // on a new page.
        if (adCloseHelper.isInAdCloseList(comment)) {
            return;
        }
        CommunityAdItem commentItem = null;
        if (adType == 201) {
            commentItem = new CommunityAdItem(2007, comment, userCacheHelper);
        } else if (adType == 202) {
            commentItem = new CommunityAdItem(2008, comment, userCacheHelper);
        }
        if(commentItem != null) {
            // An ad is the bottom row only when it is the last entry of this page and no more
            // pages follow.
            commentItem.isBottom = (i == itemDataList.size() - 1) && !hasMore;
            items.add(commentItem);
        }
    }

    /**
     * Adds the next page of all comments to the end of mItems. The old load-more row is removed
     * first, the previous last comment loses its bottom flag, and the new items plus a fresh
     * load-more row are announced as a range insert.
     */
    private void appendCommentFeedList(final CommentFeedList commentFeedList) {
        if (mItems == null) {
            mItems = new ArrayList<>();
        } else if (mItems.size() > 0) {
            //移除上次的加载更多
            removeMoreItem();
        }
        // lastSize is taken after the old load-more row is removed; that removal was already
        // announced by removeMoreItem, so the insert range starts exactly at the first new item.
        int lastSize = mItems.size();
        boolean hasMore = false;
        if (commentFeedList != null) {
            startId = commentFeedList.getStartId();
            startIndex = commentFeedList.getStartIndex();
            List<MItemData> itemDataList = commentFeedList.getItemDataList();
            hasMore = V.tb(commentFeedList.getLoadMore());
            if(ArrayUtils.isNotEmpty(itemDataList)){
                // The row above the new page stops being the bottom only if it is a comment; an ad
                // card in that slot keeps its flag.
                if (ArrayUtils.isNotEmpty(mItems)) {
                    //把最后一条评论的bottom置false
                    CommunityCommentItem commentItem = null;
                    BaseItem baseItem = mItems.get(mItems.size() - 1);
                    if (BaseItem.isType(baseItem, 2003)){
                        commentItem = (CommunityCommentItem) baseItem;
                        commentItem.isBottom = false;
                        refreshItem(mItems.size() - 1);
                    }
                }
                for (int i = 0; i < itemDataList.size(); i++) {
                    MItemData itemData = itemDataList.get(i);
                    if (itemData == null || itemData.getType() == null || TextUtils.isEmpty(itemData.getData())) {
                        continue;
                    }
                    int type = itemData.getType();
                    if (type == 31) {
                        Comment comment = GsonUtil.convertJsonToObj(itemData.getData(), Comment.class);
                        if (comment != null) {
                            CommunityCommentItem commentItem = new CommunityCommentItem(2003, comment, userCacheHelper);
                            // Appended comments are always new objects, with no reuse; a comment
                            // already shown in this section would appear twice.
                            commentItem.isBottom = i == itemDataList.size() - 1;
                            mItems.add(commentItem);
                        }
                    } else if(type == 5){
                        addAdFlowItem(mItems, itemDataList, hasMore, itemData, i);
                    }
                }
            }
        }
        // A new load-more row is added only if the server reports another page.
        if(hasMore && mItems != null){
            BaseItem item = new BaseItem(1002);
            mItems.add(item);
        }
        checkEmpty();
        if(adapter == null) {
            adapter = new DetailPageAdapter(mRecyclerView, this, getPageNameWithId());
            adapter.setItems(mItems);
            adapter.setOnAdClickListener(adClickListener);
            adapter.setOnCloseClickCallback(closeClickCallback);
            mRecyclerView.setAdapter(adapter);
        } else if(mItems.size() > lastSize){
            // For example, 20 rows before, with 10 comments and a load-more row added, gives an
            // insert of 11 rows starting at 20.
            adapter.notifyItemRangeInserted(lastSize, mItems.size() - lastSize);
        } else {
            adapter.setItems(mItems);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Removes the last load-more row (1002) from the end and notifies at the same index before the
     * list shifts.
     */
    private void removeMoreItem() {
        for (int i = mItems.size() - 1; i >= 0; i--) {
            BaseItem baseItem = mItems.get(i);
            if(BaseItem.isType(baseItem, 1002)){
                mItems.remove(i);
                if(adapter != null) {
                    adapter.notifyItemRemoved(i);
                }
                break;
            }
        }
    }

    /**
     * Updates the like row after a successful like or unlike. likeNum moves by one, the current
     * user is added at the front or removed, the row is dropped when no likers remain, and one is
     * inserted when the first like arrives.
     */
    private void updateZanList() {
        if(mItems == null){
            return;
        }
        boolean hasZan = hasZanItem();
        boolean hasPostDetail = hasPostItem();
        // Nothing changes unless the current user is in the cache, because that user's avatar is
        // what gets added; likeNum is not touched in that case either.
        long currUid = UserDataMgr.getInstance().getUID();
        User user = null;
        if(userCacheHelper != null){
            user = userCacheHelper.getUserInCache(currUid);
        }
        if(user == null){
            return;
        }
        if(mIsLiked){
            likeNum++;
        } else {
            likeNum--;
        }
        // Clamps at zero. For example, an unlike while likeNum is already 0 leaves 0.
        likeNum = Math.max(0, likeNum);
        boolean removeZanItem = false;
        if(hasZan) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem baseItem = mItems.get(i);
                if(baseItem.itemType == 2002){
                    CommunityZanItem zanItem = (CommunityZanItem) baseItem;
                    zanItem.likeNum = likeNum;
                    if(zanItem.userList != null) {
                        // On unlike, the current user's avatar is removed. An emptied row is not
                        // refreshed, because it is deleted below.
                        if (!mIsLiked) {
                            for (int j = 0; j < zanItem.userList.size(); j++) {
                                CommunityUserItem u = zanItem.userList.get(j);
                                if (u.uid == currUid) {
                                    zanItem.userList.remove(j);
                                    break;
                                }
                            }
                            removeZanItem = zanItem.userList.isEmpty();
                            if (!removeZanItem) {
                                refreshItem(i);
                            }
                        } else {
                            // On like, the user's avatar goes first in the row, under the item's
                            // key.
                            CommunityUserItem userItem = new CommunityUserItem(2002, user, zanItem.key);
                            zanItem.userList.add(0, userItem);
                            refreshItem(i);
                        }
                    }
                    break;
                }
            }
        } else if(hasPostDetail){
            // No like row yet: one is created only for a like, and only when the post header is
            // present, because insertZanItem puts it right after the header.
            if(mIsLiked){
                try {
                    insertZanItem(user);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        // The removal runs after the scan finishes, so the scan loop never sees a list that
        // changed under it.
        if(removeZanItem){
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if(BaseItem.isType(item, 2002)){
                    mItems.remove(i);
                    if(adapter != null) {
                        adapter.notifyItemRemoved(i);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Redraws one row, if the adapter exists yet.
     */
    private void refreshItem(int position){
        if(adapter != null){
            adapter.notifyItemChanged(position);
        }
    }

    /**
     * Creates the like row for the first liker and puts it at index 2, directly below the header.
     * mItems starts with a spacer at 0 and the post at 1 (see updatePostDetail).
     */
    private void insertZanItem(User u){
        List<User> userList = new ArrayList<>();
        userList.add(u);
        CommunityZanItem item = new CommunityZanItem(2002, userList, likeNum);
        mItems.add(2, item);
        if(adapter != null) {
            adapter.notifyItemInserted(2);
        }
    }

    /**
     * Applies a new follow relation to the post header whose author is target, then redraws it
     * with followPayload instead of a full rebind.
     */
    @Override
    protected void updatePostAfterFollow(long target, int relation){
        if(mItems == null){
            return;
        }
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem baseItem = mItems.get(i);
            if(isPostItem(baseItem)){
                CommunityPostItem postItem = (CommunityPostItem) baseItem;
                if(postItem.uid == target){
                    if(postItem.userItem != null) {
                        // isRefresh is set to false before the partial update; the adapter and
                        // view read this flag.
                        postItem.isRefresh = false;
                        postItem.userItem.relation = relation;
                    }
                    if(adapter != null) {
                        adapter.notifyItemChanged(i, CommunityTopicDetailAdapter.followPayload);
                    }
                    return;
                }
            }
        }
    }

    @Override
    protected void updatePostAfterCollect(long pid, boolean collect){

    }

    /**
     * Writes a comment like result into every matching comment item and clears its in-progress
     * flag. The count moves only on success, and the scan continues past the first match only when
     * a featured copy may also exist.
     */
    private void updateCommentLike(long commentId, boolean isZan, boolean success) {
        if(mItems != null){
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem baseItem = mItems.get(i);
                if(BaseItem.isType(baseItem, 2003)){
                    CommunityCommentItem item = (CommunityCommentItem) baseItem;
                    if(item.commentId == commentId){
                        item.isLiked = isZan;
                        item.zaning = false;
                        // On failure, isZan already holds the reverted state, so the icon returns
                        // while likeNum stays the same.
                        if(success) {
                            if (isZan) {
                                item.likeNum++;
                            } else {
                                item.likeNum--;
                            }
                        }
                        refreshItem(i);
                        // Without featured comments an id can occur only once, so the first match
                        // ends the scan.
                        if(!hasHotComments){
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Inserts a newly posted comment at the top of the all-comments section and updates the title
     * count. If there was no such section, it creates the spacer, title and comment at the end of
     * the list.
     */
    private void onCommentAdded(Comment comment) {
        if(comment == null || mItems == null){
            return;
        }
        // The "no comments" placeholder goes first; deleteItemByType removes only the last 2006
        // row.
        deleteItemByType(2006);
        commentNum++;
        // index is the position of the all-comments title (titleType 1), or 0 when none exists. A
        // real title is never at 0, because a spacer and the post come before it.
        int index = 0;
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem baseItem = mItems.get(i);
            if(BaseItem.isType(baseItem, 2004)){
                CommunityTitleItem titleItem = (CommunityTitleItem) baseItem;
                if(titleItem.titleType == 1){
                    index = i;
                    long allCommentNum = commentNum + replyTotal;
                    titleItem.title = getResources().getString(R.string.str_community_all_comments, ConfigUtils.getCommunityFormatNum(CommunityTopicDetailActivity.this, allCommentNum));
                    break;
                }
            }
        }

        try {
            // The new comment goes right under the title, so it appears newest first.
            if(index > 0){
                CommunityCommentItem commentItem = new CommunityCommentItem(2003, comment, userCacheHelper);
                mItems.add(index + 1, commentItem);
                // It is the bottom row only if it is now the only comment in the whole list.
                if(hasSingleComment()){
                    commentItem.isBottom = true;
                }else {
                    commentItem.isBottom = false;
                }
            } else {
                //之前没有评论，添加标题
                long allCommentNum = commentNum + replyTotal;
                // Builds the section from scratch with the same layout addAllComments uses, and
                // the comment is the bottom row.
                BaseItem divItem = new BaseItem(1001);
                mItems.add(divItem);
                CommunityTitleItem titleItem = new CommunityTitleItem(2004, getResources().getString(R.string.str_community_all_comments, ConfigUtils.getCommunityFormatNum(CommunityTopicDetailActivity.this, allCommentNum)), 1);
                mItems.add(titleItem);
                CommunityCommentItem commentItem = new CommunityCommentItem(2003, comment, userCacheHelper);
                commentItem.isBottom = true;
                mItems.add(commentItem);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        if(adapter != null) {
            // Rebinds from the title down, so the updated count and the shifted rows are redrawn.
            adapter.notifyItemRangeChanged(index, adapter.getItemCount());
        }
    }

    /**
     * Applies a reply result: replyTotal goes up by one, each matching comment gets the returned
     * reply list, and the all-comments title is rewritten. When the list holds more than 2 replies
     * and the screen is visible, the comment's detail screen is also opened.
     */
    private void onReplyAdded(List<Reply> replyList){
        if(replyList == null){
            return;
        }
        long commentId = 0;
        // The comment id comes from the first reply. An empty list leaves commentId 0, so no
        // comment will match.
        Reply reply = replyList.isEmpty() ? null : replyList.get(0);
        if(reply != null && reply.getCommentId() != null){
            commentId = reply.getCommentId();
        }
        replyTotal++;
        // More than 2 replies, for example 3, opens the comment detail screen, but only if the
        // screen is not paused.
        if(replyList.size() > 2 && !mPause){
            toCommentDetail(commentId);
        }

        if(mItems != null){
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem baseItem = mItems.get(i);
                if(baseItem != null && baseItem.itemType == 2003){
                    CommunityCommentItem commentItem = (CommunityCommentItem) baseItem;
                    if(commentItem.commentId == commentId){
                        commentItem.update(replyList, userCacheHelper);
                        refreshItem(i);
                        // Keeps scanning only when featured comments exist, so both copies of the
                        // comment get the new replies.
                        if(!hasHotComments){
                            break;
                        }
                    }
                }
            }
        }
        // The title is recomputed from commentNum + replyTotal after the increment.
        updateAllCommentTitle();
    }

    /**
     * Rewrites and redraws the all-comments title (titleType 1) with the current comment+reply
     * count.
     */
    private void updateAllCommentTitle(){
        if(mItems != null){
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem baseItem = mItems.get(i);
                if(baseItem != null && baseItem.itemType == 2004){
                    CommunityTitleItem titleItem = (CommunityTitleItem) baseItem;
                    if(titleItem.titleType == 1){
                        long allCommentNum = commentNum + replyTotal;
                        titleItem.title = getResources().getString(R.string.str_community_all_comments, ConfigUtils.getCommunityFormatNum(CommunityTopicDetailActivity.this, allCommentNum));
                        refreshItem(i);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Applies a reply deletion: each matching comment item lowers replyTotal by one, takes the
     * server's remaining replies and is redrawn.
     */
    private void onReplyDeleted(long commentId, List<Reply> replyList){
        if(mItems != null){
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem baseItem = mItems.get(i);
                if(BaseItem.isType(baseItem, 2003)){
                    CommunityCommentItem commentItem = (CommunityCommentItem) baseItem;
                    if(commentItem.commentId == commentId){
                        // replyTotal drops once per matching item, so a comment shown in both
                        // sections lowers it twice.
                        replyTotal--;
                        if(replyTotal < 0){
                            replyTotal = 0;
                        }
                        commentItem.update(replyList, userCacheHelper);
                        refreshItem(i);
                        // Keeps scanning only when a featured copy may exist.
                        if(!hasHotComments){
                            break;
                        }
                    }
                }
            }
        }
        updateAllCommentTitle();
    }

    /**
     * Removes a deleted comment and tidies the sections around it. If no comments remain, the
     * featured title goes and a "no comments" row is added. If only featured copies are gone, the
     * featured title, the item after it when it is a spacer, and the "more" entry are removed.
     * Finally the counts and bottom flag are fixed and every row is rebound.
     */
    private void onCommentDeleted(long commentId) {
        commentNum--;
        commentNum = Math.max(commentNum, 0);
        if(mItems != null){
            removeCommentItems(commentId);
            // When the last comment is gone, both the featured title and a placeholder row are
            // handled here instead of in the branch below.
            if(!hasCommentItem()){
                //删除了最后一条评论
                removeHotCommentTitle();
                addEmptyCommentItem();
            } else {
                int titleIndex = -1;
                // Comments remain, but none is featured (subType 0), so the featured title is
                // removed.
                if(!hasHotComment()){
                    //没有精选评论时移除精选评论标题
                    for (int i = 0; i < mItems.size(); i++) {
                        BaseItem baseItem = mItems.get(i);
                        if(BaseItem.isType(baseItem, 2004)){
                            CommunityTitleItem titleItem = (CommunityTitleItem) baseItem;
                            if(titleItem.titleType == 0){
                                mItems.remove(i);
                                titleIndex = i;
                                break;
                            }
                        }
                    }
                    // After the title is removed, the row that slid into its index is removed too
                    // if it is a spacer.
                    if(ArrayUtils.inRange(mItems, titleIndex)){
                        BaseItem item = mItems.get(titleIndex);
                        if(BaseItem.isType(item, 1001)){
                            mItems.remove(titleIndex);
                        }
                    }
                    // Removes the featured "more" entry (2005), which is no longer needed.
                    for (int i = 0; i < mItems.size(); i++) {
                        BaseItem baseItem = mItems.get(i);
                        if(BaseItem.isType(baseItem, 2005)){
                            mItems.remove(i);
                            break;
                        }
                    }
                }
                // Every all-comments title gets the new count. There is no break, so duplicates
                // would all be updated.
                for (int i = 0; i < mItems.size(); i++) {
                    BaseItem baseItem = mItems.get(i);
                    if(BaseItem.isType(baseItem, 2004)){
                        CommunityTitleItem titleItem = (CommunityTitleItem) baseItem;
                        if(titleItem.titleType == 1){
                            long allCommentNum = commentNum + replyTotal;
                            titleItem.title = getResources().getString(R.string.str_community_all_comments, ConfigUtils.getCommunityFormatNum(CommunityTopicDetailActivity.this, allCommentNum));
                        }
                    }
                }
                // If the list now ends with a spacer, the comment right before it becomes the
                // bottom row.
                if(!mItems.isEmpty() && BaseItem.isType(mItems.get(mItems.size() - 1), 1001)){
                    int index = mItems.size() - 2;
                    if(index >= 0){
                        BaseItem temp = mItems.get(index);
                        if(BaseItem.isType(temp, 2003)){
                            CommunityCommentItem commentItem = (CommunityCommentItem) temp;
                            commentItem.isBottom = true;
                        }
                    }
                }
            }
        }
        if(adapter != null) {
            // The removals above were not announced one by one, so the whole range is rebound with
            // the addAndRemove payload.
            adapter.notifyItemRangeChanged(0, adapter.getItemCount(), CommunityTopicDetailAdapter.addAndRemove);
        }
    }

    /**
     * Puts the "no comments" row right after the last all-comments title and refreshes that
     * title's count. With no such title, the row is inserted at index 1.
     */
    private void addEmptyCommentItem() {
        int insertIndex = 0;
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem baseItem = mItems.get(i);
            if(BaseItem.isType(baseItem, 2004)){
                CommunityTitleItem titleItem = (CommunityTitleItem) baseItem;
                if(titleItem.titleType == 1){
                    long allCommentNum = commentNum + replyTotal;
                    titleItem.title = getResources().getString(R.string.str_community_all_comments, ConfigUtils.getCommunityFormatNum(CommunityTopicDetailActivity.this, allCommentNum));
                    insertIndex = i;
                }
            }
        }
        BaseItem emptyItem = new BaseItem(2006);
        mItems.add(insertIndex + 1, emptyItem);
    }

    /**
     * Removes every item of this comment, featured and full-list alike, and subtracts each removed
     * item's replyNum from replyTotal. Scanning from the end keeps the indexes valid while
     * removing.
     */
    private void removeCommentItems(long commentId) {
        for (int i = mItems.size() - 1; i >= 0; i--) {
            BaseItem baseItem = mItems.get(i);
            if(BaseItem.isType(baseItem, 2003)){
                CommunityCommentItem commentItem = (CommunityCommentItem) baseItem;
                if(commentItem.commentId == commentId){
                    // For example, replyTotal 10 minus a comment with 4 replies gives 6; it is
                    // clamped at zero.
                    replyTotal = replyTotal - commentItem.replyNum;
                    replyTotal = Math.max(0, replyTotal);
                    mItems.remove(i);
                }
            }
        }
    }

    /**
     * Removes the first featured title (titleType 0), if any. The spacer before it is left in
     * place.
     */
    private void removeHotCommentTitle() {
        //移除精选评论标题
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem baseItem = mItems.get(i);
            if(BaseItem.isType(baseItem, 2004)){
                CommunityTitleItem titleItem = (CommunityTitleItem) baseItem;
                if(titleItem.titleType == 0){
                    mItems.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * True if any comment row (2003) remains, featured or full-list.
     */
    private boolean hasCommentItem() {
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem baseItem = mItems.get(i);
            if(BaseItem.isType(baseItem, 2003)){
                return true;
            }
        }
        return false;
    }

    /**
     * Confirms before deleting the user's own post. The waiting view shows until POST_STATE_DELETE
     * arrives.
     */
    private void showDeletePostDialog(final long pid){
        DWDialog.showCommonDialog(this, R.string.str_prompt,
                R.string.str_community_sure_to_delete_this_topic,
                R.layout.bt_custom_hdialog, true, R.string.str_confirm, R.string.str_cancel,
                new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        CommunityTopicDetailActivity.this.showBTWaittingView();
                        // Sends both the group id (cid field) and the post id.
                        CommunityMgr.getInstance().requestDeletePost(cid, pid);
                    }
                    @Override
                    public void onNegativeClick() {
                    }
                });
    }

    /**
     * Confirms a comment deletion. Operator deletes and owner deletes use different requests and
     * report on different paths (opt/comment/delete or comment/delete).
     */
    private void showDeleteCommentDialog(final long commentId, final boolean byOperator){
        DWDialog.showCommonDialog(this, R.string.str_prompt,
                R.string.str_community_sure_to_delete_this_comment,
                R.layout.bt_custom_hdialog, true, R.string.str_confirm, R.string.str_cancel,
                new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        CommunityTopicDetailActivity.this.showBTWaittingView();
                        // The operator path passes false as the blacklist flag. The
                        // blacklist-and-delete menu entry passes true instead.
                        if(byOperator){
                            CommunityMgr.getInstance().requestOptCommentDelete(commentId, false);
                        } else {
                            // The owner request also carries the comment's current reply count,
                            // looked up from the list.
                            CommunityMgr.getInstance().requestCommentDelete(getReplyNum(commentId), commentId, mPid);
                        }
                    }
                    @Override
                    public void onNegativeClick() {
                    }
                });
    }

    /**
     * Removes items of the given type. For the placeholder type 2006 only the last occurrence is
     * removed, while other types are cleared from the whole list.
     */
    @Override
    protected void deleteItemByType(int type) {
        if(mItems != null){
            // Scanning from the end makes "only the first" the last placeholder in the list.
            boolean onlyFirst = type == 2006;
            for (int i = mItems.size() - 1; i >= 0; i--) {
                BaseItem baseItem = mItems.get(i);
                if(baseItem != null && baseItem.itemType == type){
                    mItems.remove(i);
                    if(onlyFirst){
                        return;
                    }
                }
            }
        }
    }

    /**
     * Binds the share, comment and like buttons of the bottom bar. Each click first reports the
     * post's tracking list when the post has loaded.
     */
    private void initBottomBar() {
        View bottomBar = findViewById(R.id.bottom_bar);
        View shareBtn = bottomBar != null ? bottomBar.findViewById(R.id.btn_share) : null;
        View commentBtn = bottomBar != null ? bottomBar.findViewById(R.id.btn_comment) : null;
        View zanBtn = bottomBar != null ? bottomBar.findViewById(R.id.btn_zan) : null;
        zanTv = bottomBar != null ? bottomBar.findViewById(R.id.zan_tv) : null;
        zanIv = bottomBar != null ? bottomBar.findViewById(R.id.zan_iv) : null;

        if(shareBtn != null){
            shareBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(post != null){
                        AdMonitor.addMonitorLog(CommunityTopicDetailActivity.this, post.getTrackApiList(), 2);
                    }
                    // The share target is fixed to this post before the share bar opens, so the
                    // shared-post handling in the base class uses mPid and cid.
                    mCurrentSharePid = mPid;
                    mCurrentShareCid = cid;
                    showPostShareBar(mCurrentSharePid);
                }
            });
        }
        if(commentBtn != null){
            commentBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(post != null){
                        logClick("Click_Comment", post.getLogTrackInfo());
                        AdMonitor.addMonitorLog(CommunityTopicDetailActivity.this, post.getTrackApiList(), 2);
                    }
                    // A user without a name gets the name dialog with action 1; onActivityResult
                    // then opens the comment editor.
                    if(ConfigUtils.isEmptyUserName()){
                        ConfigCommonUtils.showFixNameErrorDlg(CommunityTopicDetailActivity.this, 1, 0);
                    } else {
                        toNewComment();
                    }
                }
            });
        }
        if(zanBtn != null){
            zanBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(post != null){
                        AdMonitor.addMonitorLog(CommunityTopicDetailActivity.this, post.getTrackApiList(), 2);
                    }
                    // While a like request is in flight, extra taps do nothing.
                    if(!zanPending){
                        startZanAnim();
                        requestPostLike();
                    }
                }
            });
        }
    }

    /**
     * Operators see "pid = <id>" as the title in place of the normal heading.
     */
    private void updateOperatorTitle() {
        if(titleBar == null){
            return;
        }
        if (ConfigUtils.isOperator()) {
            String pidText = "pid = " + mPid;
            titleBar.setTitleText(pidText);
        }

    }

    /**
     * Scrolls to the featured title when there is one, otherwise to the all-comments title. It
     * clears scrollPending first, so it runs at most once per screen.
     */
    private void scrollToComments() {
        scrollPending = false;
        if(mItems != null){
            int index = -1;
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if(item != null && item.itemType == 2004){
                    CommunityTitleItem titleItem = (CommunityTitleItem) item;
                    if(titleItem.titleType == 0){
                        index = i;
                        break;
                    }
                }
            }

            // Falls back to the all-comments title when no featured title exists.
            if(index == -1){
                for (int i = 0; i < mItems.size(); i++) {
                    BaseItem item = mItems.get(i);
                    if(item != null && item.itemType == 2004){
                        CommunityTitleItem titleItem = (CommunityTitleItem) item;
                        if(titleItem.titleType == 1){
                            index = i;
                            break;
                        }
                    }
                }
            }
            if(mRecyclerView != null) {
                mRecyclerView.scrollToPosition(index);
            }
        }
    }

    /**
     * Offers to copy the post's text and tags. When there is no header item or nothing to copy, no
     * dialog is shown.
     */
    private void showCopyPostDialog() {
        CommunityPostItem postItem = findPostItem();
        if (postItem == null) {
            return;
        }

        String copyText = buildPostCopyText(postItem.contents, postItem.shareTags);
        if(TextUtils.isEmpty(copyText)){
            return;
        }
        String[] items = {getResources().getString(R.string.str_community_copy1),
                getResources().getString(R.string.str_community_cancel)};

        ListDialogConfig config = new ListDialogConfig.Builder()
                .withTitle(getString(R.string.str_operation))
                .withCanCancel(true)
                .withTypes(IListDialogConst.S_TYPE_COPY, IListDialogConst.S_TYPE_CANCEL)
                .withValues(items)
                .build();
        DWDialog.showListDialogV2(this, config, new DWDialog.OnDlgListItemClickListenerV2() {
            @Override
            public void onListItemClickWithType(int type) {
                if (type == IListDialogConst.S_TYPE_COPY) {
                    // The copy text is built again at click time from the same item.
                    copyToClipboard(buildPostCopyText(postItem.contents, postItem.shareTags));
                }
            }
        });
    }

    /**
     * Opens the menu of the more button. Operators get a list with share, delete,
     * blacklist-and-delete and more moderation. Other users go straight to the share bar, which
     * carries the collect, delete, report and follow actions.
     */
    private void showMoreDialog() {
        if (host != null && host.getRelation() != null) {
            host.getRelation().intValue();
        }

        String share = getResources().getString(R.string.str_community_share);
        String deletePost = getResources().getString(R.string.str_community_delete_post);
        String deletePostBlack = getResources().getString(R.string.str_community_delete_post_black);
        String moreAction = getResources().getString(R.string.str_community_topic_opt_more_action);
        String cancel = getResources().getString(R.string.str_community_cancel);

        // Whether the current user wrote this post, judged by the post's uid.
        final boolean selfPost = isSelf(mUid);

        final boolean isOperator = ConfigUtils.isOperator();
        if (isOperator) {
            final String[] items =
                    new String[]{share, deletePost, deletePostBlack, moreAction, cancel};

            ListDialogConfig config = new ListDialogConfig.Builder()
                    .withTitle(getString(R.string.str_operation))
                    .withCanCancel(true)
                    .withTypes(IListDialogConst.S_TYPE_SHARE, IListDialogConst.S_TYPE_DELETE_FOR_OPERATION, IListDialogConst.S_TYPE_ADD_INTO_BLACKLIST_AND_DELETE, IListDialogConst.S_TYPE_MORE_OPT, IListDialogConst.S_TYPE_CANCEL)
                    .withValues(items)
                    .build();

            DWDialog.showListDialogV2(this, config, new DWDialog.OnDlgListItemClickListenerV2() {
                @Override
                public void onListItemClickWithType(int type) {
                    switch (type) {
                        case IListDialogConst.S_TYPE_SHARE:
                            showShareWithActions(selfPost);
                            break;
                        case IListDialogConst.S_TYPE_DELETE_FOR_OPERATION:
                            // The operator delete actions run only when the post is someone else's
                            // and the user is still an operator; tapping them on one's own post
                            // does nothing.
                            if(!selfPost && ConfigUtils.isOperator()){
                                CommunityMgr.getInstance().requestOptPostDelete(mPid, false);
                            }
                            break;
                        case IListDialogConst.S_TYPE_ADD_INTO_BLACKLIST_AND_DELETE:
                            if(!selfPost && ConfigUtils.isOperator()){
                                CommunityMgr.getInstance().requestOptPostDelete(mPid, true);
                            }
                            break;
                        case IListDialogConst.S_TYPE_MORE_OPT:
                            if(!selfPost && ConfigUtils.isOperator()){
                                showOperatorPostDialog();
                            }
                            break;
                        default:
                            break;

                    }
                }
            });
        } else {
            // For regular users the share bar is the whole menu; its actions are handled in
            // showShareWithActions.
            showShareWithActions(selfPost);
        }
    }

    /**
     * Shows the share bar with extra post actions. Returning true tells ShareMgr the action was
     * handled here; other actions return false and go to the bar's default handling.
     */
    private void showShareWithActions(final boolean selfPost) {
        mCurrentSharePid = mPid;
        showPostShareBar(mCurrentSharePid, new ShareMgr.OnActionClickListener() {
            @Override
            public boolean onClickAction(int action) {
                switch (action) {
                    // Action 101 toggles collection based on the last known collected state.
                    case 101: {
                        if(collected){
                            uncollectPost();
                        }else {
                            collectPost();
                        }
                        return true;
                    }
                    // Action 103 asks for deletion only on one's own post, but counts as handled
                    // either way.
                    case 103: {
                        if(selfPost) {
                            showDeletePostDialog(mPid);
                        }
                    }
                    return true;
                    // Action 108 reports this post through the base class.
                    case 108: {
                        reportPost(mPid);
                    }
                    return true;
                    // Action 109 follows when the host's relation is 0 or unknown, and unfollows
                    // otherwise.
                    case 109: {
                        int relation = host != null && host.getRelation() != null ? host.getRelation() : 0;
                        if (relation == 0) {
                            follow(mUid, mPid, mLogTrack);
                        } else {
                            unfollow(mUid, mPid, mLogTrack);
                        }
                    }
                    return true;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Opens the share bar for a post without extra actions.
     */
    private void showPostShareBar(long pid) {
        showPostShareBar(pid, null);
    }

    private void showPostShareBar(long pid, ShareMgr.OnActionClickListener listener) {
        // The share helper is created on first use; initShareBar is in the base class.
        if(mCommunityShareHelper == null){
            initShareBar();
        }
        mCurrentSharePid = pid;
        if(listener == null) {
            // The item is looked up by pid in the current list, so the share bar reflects the
            // latest collected flag.
            mCommunityShareHelper.showShareBar(getPostItem(mCurrentSharePid));
        }else {
            mCommunityShareHelper.showShareBar(getPostItem(mCurrentSharePid), listener);
        }
    }

    /**
     * Operator moderation menu for the post: three recommend levels, not recommended, sensitive,
     * or cancel. Each choice opens a confirmation dialog.
     */
    private void showOperatorPostDialog() {
        String[] items = getResources().getStringArray(R.array.community_oper_list);

        ListDialogConfig config = new ListDialogConfig.Builder()
                .withTitle(getString(R.string.str_prompt))
                .withCanCancel(true)
                .withTypes(IListDialogConst.S_TYPE_RECOMMEND_TO_LEVEL_TWO, IListDialogConst.S_TYPE_RECOMMEND_TO_LEVEL_ONE, IListDialogConst.S_TYPE_RECOMMEND_TO_LEVEL_ZERO, IListDialogConst.S_TYPE_NOT_RECOMMEND, IListDialogConst.S_TYPE_SENSITIVE_TOPICS, IListDialogConst.S_TYPE_CANCEL)
                .withValues(items)
                .build();

        DWDialog.showListDialogV2(this, config, new DWDialog.OnDlgListItemClickListenerV2() {
            @Override
            public void onListItemClickWithType(int type) {
                switch (type) {
                    case IListDialogConst.S_TYPE_RECOMMEND_TO_LEVEL_ONE:
                    case IListDialogConst.S_TYPE_RECOMMEND_TO_LEVEL_TWO:
                    case IListDialogConst.S_TYPE_RECOMMEND_TO_LEVEL_ZERO:
                        showRecommendDialog(mPid, mUid, type);
                        break;
                    case IListDialogConst.S_TYPE_NOT_RECOMMEND:
                        showForbidPostDialog(mPid, mUid);
                        break;
                    case IListDialogConst.S_TYPE_SENSITIVE_TOPICS:
                        showSensitivePostDialog(mPid, mUid);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Confirms marking the post "not recommended". A minimal Post carrying only id, uid and status
     * 2 is sent in a one-item list.
     */
    private void showForbidPostDialog(final long pid, final long uid) {
        DWDialog.showCommonDialog(this, R.string.str_prompt,
                R.string.str_community_oper_unallow,
                R.layout.bt_custom_hdialog, true, R.string.str_confirm, R.string.str_cancel,
                new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        Post p = new Post();
                        p.setId(pid);
                        p.setUid(uid);
                        // The status and the third argument (1) are what tell this update apart
                        // from the recommend and sensitive updates.
                        p.setStatus(2);
                        List<Post> postList = new ArrayList<>();
                        postList.add(p);
                        showBTWaittingView();
                        CommunityMgr.getInstance().requestOptUpdatePost(postList, pid, 1, 0);
                    }
                    @Override
                    public void onNegativeClick() {
                    }
                });
    }

    /**
     * Confirms setting the post's content level: LEVEL_TWO maps to 2, ONE to 1 and ZERO to 0, with
     * status 0. The dialog text follows the same mapping, with level 0 as its default.
     */
    private void showRecommendDialog(final long pid, final long uid, final int which){
        int tipText = R.string.community_oper_recommend_level_0;
        if (which == IListDialogConst.S_TYPE_RECOMMEND_TO_LEVEL_TWO) {
            tipText = R.string.community_oper_recommend_level_2;
        } else if (which == IListDialogConst.S_TYPE_RECOMMEND_TO_LEVEL_ONE) {
            tipText = R.string.community_oper_recommend_level_1;
        }
        DWDialog.showCommonDialog(this, R.string.str_prompt, tipText, R.layout.bt_custom_hdialog, true,
                R.string.str_confirm, R.string.str_cancel,
                new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        Post p = new Post();
                        p.setStatus(0);
                        p.setId(pid);
                        p.setUid(uid);
                        // level stays -1 only if which matches none of the three types, which the
                        // menu in showOperatorPostDialog never passes.
                        int level = -1;
                        if(which == IListDialogConst.S_TYPE_RECOMMEND_TO_LEVEL_TWO){
                            level = 2;
                        } else if(which == IListDialogConst.S_TYPE_RECOMMEND_TO_LEVEL_ONE){
                            level = 1;
                        } else if(which == IListDialogConst.S_TYPE_RECOMMEND_TO_LEVEL_ZERO){
                            level = 0;
                        }
                        p.setContentLevel(level);

                        List<Post> postList = new ArrayList<>();
                        postList.add(p);
                        CommunityMgr.getInstance().requestOptUpdatePost(postList, pid, 0, 0);
                    }
                    @Override
                    public void onNegativeClick() {
                    }
                });
    }

    /**
     * Confirms marking the post sensitive: status 6, sent with 3 as the third request argument.
     */
    private void showSensitivePostDialog(final long pid, final long uid) {
        DWDialog.showCommonDialog(this, R.string.str_prompt,
                R.string.str_community_oper_sensitive,
                R.layout.bt_custom_hdialog, true, R.string.str_confirm, R.string.str_cancel,
                new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        Post p = new Post();
                        p.setId(pid);
                        p.setUid(uid);
                        p.setStatus(6);
                        List<Post> postList = new ArrayList<>();
                        postList.add(p);
                        showBTWaittingView();
                        CommunityMgr.getInstance().requestOptUpdatePost(postList, pid, 3, 0);
                    }
                    @Override
                    public void onNegativeClick() {
                    }
                });
    }

    /**
     * Operator menu for a comment. Copy, report, operator delete, sensitive and the blacklist
     * actions apply to anyone's comment. Reply is refused on one's own comment, and the plain
     * delete is limited to one's own.
     */
    private void showOperatorCommentDialog(final CommunityCommentItem commentItem){
        if(commentItem == null){
            return;
        }
        long currUid = UserDataMgr.getInstance().getUID();
        // Ownership is judged by comparing the comment author's uid with the logged-in uid.
        final boolean selfComment = commentItem.uid == currUid;
        String[] items = getResources().getStringArray(R.array.community_detail_other_opt_oper_list);
        ListDialogConfig config = new ListDialogConfig.Builder()
                .withTitle(getString(R.string.str_operation))
                .withCanCancel(true)
                .withTypes(IListDialogConst.S_TYPE_REPLY_COMMENT, IListDialogConst.S_TYPE_REPORT_COMMENT, IListDialogConst.S_TYPE_COPY_COMMENT, IListDialogConst.S_TYPE_SENSITIVE, IListDialogConst.S_TYPE_DELETE_COMMENT, IListDialogConst.S_TYPE_DELETE_FOR_OPERATION, IListDialogConst.S_TYPE_ADD_INTO_BLACKLIST, IListDialogConst.S_TYPE_ADD_INTO_BLACKLIST_AND_DELETE, IListDialogConst.S_TYPE_CANCEL)
                .withValues(items)
                .build();
        DWDialog.showListDialogV2(this, config, new DWDialog.OnDlgListItemClickListenerV2() {
            @Override
            public void onListItemClickWithType(int type) {
                switch (type) {
                    case IListDialogConst.S_TYPE_COPY_COMMENT:
                        copyToClipboard(buildCommentCopyText(commentItem.contents, commentItem.shareTag));
                        break;
                    case IListDialogConst.S_TYPE_REPLY_COMMENT:
                        // Replying to one's own comment shows a tip. A user without a name is
                        // asked to set one first, and the comment is kept in pendingComment for
                        // when they return.
                        if(selfComment){
                            ConfigCommonUtils.showTipInfo(CommunityTopicDetailActivity.this, R.string.str_community_not_mine_reply_tip);
                        } else {
                            if(ConfigUtils.isEmptyUserName()){
                                pendingComment = commentItem;
                                ConfigCommonUtils.showFixNameErrorDlg(CommunityTopicDetailActivity.this, 2, 0);
                            } else {
                                toReply(commentItem);
                            }
                        }
                        break;
                    case IListDialogConst.S_TYPE_REPORT_COMMENT:
                        showReportCommentDialog(commentItem.uid, commentItem.logTrackInfoV2);
                        break;
                    case IListDialogConst.S_TYPE_DELETE_COMMENT:
                        // The plain delete uses the owner request. For other people's comments, an
                        // operator has to pick the operator delete.
                        if(selfComment){
                            showDeleteCommentDialog(commentItem.commentId, false);
                        } else {
                            ConfigCommonUtils.showTipInfo(CommunityTopicDetailActivity.this, R.string.str_opt_not_mine_tip);
                        }
                        break;
                    case IListDialogConst.S_TYPE_DELETE_FOR_OPERATION:
                        // The operator delete still goes through a confirmation dialog, while
                        // sensitive and blacklist-and-delete are sent at once.
                        showDeleteCommentDialog(commentItem.commentId, true);
                        break;
                    case IListDialogConst.S_TYPE_ADD_INTO_BLACKLIST:
                        showBTWaittingView();
                        CommunityMgr.getInstance().requestBlackUser(commentItem.uid);
                        break;
                    case IListDialogConst.S_TYPE_SENSITIVE:
                        showBTWaittingView();
                        CommunityMgr.getInstance().requesOptCommenSensitive(commentItem.commentId);
                        break;
                    case IListDialogConst.S_TYPE_ADD_INTO_BLACKLIST_AND_DELETE:
                        showBTWaittingView();
                        CommunityMgr.getInstance().requestOptCommentDelete(commentItem.commentId, true);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Regular comment menu, built from two questions: is there text to copy, and whose comment or
     * post is this? Authors can delete their own, post owners can also reply to, report and delete
     * others' comments, and everyone else can reply and report. Copy is offered only when the
     * comment has text or a tag.
     */
    private void showCommentDialog(final CommunityCommentItem commentItem){
        if(commentItem == null){
            return;
        }
        long currUid = UserDataMgr.getInstance().getUID();
        final boolean selfComment = commentItem.uid == currUid;
        final boolean selfPost = currUid == mUid;
        String[] items;
        int[] types;
        // For example, another user's text comment on the current user's own post gives reply,
        // report, copy, delete and cancel.
        if(!TextUtils.isEmpty(buildCommentCopyText(commentItem.contents, commentItem.shareTag))){
            if(selfComment){
                items = getResources().getStringArray(R.array.community_detail_own_oper_list1);
                types = new int[]{IListDialogConst.S_TYPE_COPY_COMMENT, IListDialogConst.S_TYPE_DELETE_COMMENT, IListDialogConst.S_TYPE_CANCEL};
            } else if(selfPost){
                items = getResources().getStringArray(R.array.community_detail_other_oper_list1);
                types = new int[]{IListDialogConst.S_TYPE_REPLY_COMMENT, IListDialogConst.S_TYPE_REPORT_COMMENT, IListDialogConst.S_TYPE_COPY_COMMENT, IListDialogConst.S_TYPE_DELETE_COMMENT, IListDialogConst.S_TYPE_CANCEL};
            } else {
                items = getResources().getStringArray(R.array.community_detail_other_oper_list);
                types = new int[]{IListDialogConst.S_TYPE_REPLY_COMMENT, IListDialogConst.S_TYPE_COPY_COMMENT, IListDialogConst.S_TYPE_REPORT_COMMENT, IListDialogConst.S_TYPE_CANCEL};
            }
        } else {
            if(selfComment){
                items = getResources().getStringArray(R.array.community_detail_own_oper_list);
                types = new int[]{IListDialogConst.S_TYPE_DELETE_COMMENT, IListDialogConst.S_TYPE_CANCEL};
            } else if(selfPost){
                items = getResources().getStringArray(R.array.community_detail_other_oper_list2);
                types = new int[]{IListDialogConst.S_TYPE_REPLY_COMMENT, IListDialogConst.S_TYPE_REPORT_COMMENT, IListDialogConst.S_TYPE_DELETE_COMMENT, IListDialogConst.S_TYPE_CANCEL};
            } else {
                items = getResources().getStringArray(R.array.community_detail_other_oper_list3);
                types = new int[]{IListDialogConst.S_TYPE_REPLY_COMMENT, IListDialogConst.S_TYPE_REPORT_COMMENT, IListDialogConst.S_TYPE_CANCEL};
            }
        }
        ListDialogConfig config = new ListDialogConfig.Builder()
                .withTitle(getString(R.string.str_operation))
                .withCanCancel(true)
                .withTypes(types)
                .withValues(items)
                .build();
        DWDialog.showListDialogV2(this, config, new DWDialog.OnDlgListItemClickListenerV2() {
            @Override
            public void onListItemClickWithType(int type) {
                switch (type) {
                    case IListDialogConst.S_TYPE_REPLY_COMMENT:
                        if(ConfigUtils.isEmptyUserName()){
                            pendingComment = commentItem;
                            ConfigCommonUtils.showFixNameErrorDlg(CommunityTopicDetailActivity.this, 2, 0);
                        } else {
                            toReply(commentItem);
                        }
                        break;
                    case IListDialogConst.S_TYPE_REPORT_COMMENT:
                        showReportCommentDialog(commentItem.uid, commentItem.logTrackInfoV2);
                        break;
                    case IListDialogConst.S_TYPE_DELETE_COMMENT:
                        showDeleteCommentDialog(commentItem.commentId, false);
                        break;
                    case IListDialogConst.S_TYPE_COPY_COMMENT:
                        copyToClipboard(buildCommentCopyText(commentItem.contents, commentItem.shareTag));
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Operator menu for a reply. Copy, blacklisting the reply's author, and blacklist-and-delete
     * are always offered. The plain delete needs the current user to own the post or the parent
     * comment.
     */
    private void showOperatorReplyDialog(final long commentId, final long replyId){
        long currUid = UserDataMgr.getInstance().getUID();
        long commentUid = getCommentUid(commentId);
        // canEdit is judged by the post and the parent comment, not by who wrote the reply.
        final boolean canEdit = mUid == currUid || commentUid == currUid;

        String[] items = getResources().getStringArray(R.array.community_oper_long_reply_list1);

        ListDialogConfig config = new ListDialogConfig.Builder()
                .withTitle(getString(R.string.str_operation))
                .withCanCancel(true)
                .withTypes(IListDialogConst.S_TYPE_COPY_COMMENT, IListDialogConst.S_TYPE_DELETE_COMMENT, IListDialogConst.S_TYPE_ADD_INTO_BLACKLIST, IListDialogConst.S_TYPE_ADD_INTO_BLACKLIST_AND_DELETE, IListDialogConst.S_TYPE_CANCEL)
                .withValues(items)
                .build();

        DWDialog.showListDialogV2(this, config, new DWDialog.OnDlgListItemClickListenerV2() {
            @Override
            public void onListItemClickWithType(int type) {
                switch (type) {
                    case IListDialogConst.S_TYPE_COPY_COMMENT: {
                        CommunityCommentItem commentItem = findCommentItem(commentId);
                        if(commentItem != null){
                            CommunityReplyItem replyItem = findReplyItem(commentItem, replyId);
                            if(replyItem != null){
                                copyToClipboard(replyItem.data);
                            }
                        }
                    }
                    break;
                    case IListDialogConst.S_TYPE_DELETE_COMMENT:
                        // The plain delete result arrives on "/community/reply/delete", which
                        // replaces that comment's replies.
                        if(canEdit){
                            showBTWaittingView();
                            CommunityMgr.getInstance().requestReplyDelete(mPid, commentId, replyId, false);
                        } else {
                            ConfigCommonUtils.showTipInfo(CommunityTopicDetailActivity.this, R.string.str_opt_not_mine_tip);
                        }
                        break;
                    case IListDialogConst.S_TYPE_ADD_INTO_BLACKLIST: {
                        CommunityCommentItem commentItem = findCommentItem(commentId);
                        if (commentItem != null) {
                            CommunityReplyItem replyItem = findReplyItem(commentItem, replyId);
                            if (replyItem != null) {
                                showBTWaittingView();
                                CommunityMgr.getInstance().requestBlackUser(replyItem.uid);
                            }
                        }
                    }
                    break;
                    case IListDialogConst.S_TYPE_ADD_INTO_BLACKLIST_AND_DELETE:
                        showBTWaittingView();
                        CommunityMgr.getInstance().requestOptReplyDelete(replyId, true);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Reply menu for users who own the post or the parent comment, and for a tap on one's own
     * reply. Delete is offered in every case, and report is added when the reply is someone
     * else's.
     */
    private void showReplyManageDialog(final long commentId, final long replyId){
        CommunityReplyItem replyItem = null;
        CommunityCommentItem commentItem = findCommentItem(commentId);
        long replyUid = 0;
        if(commentItem != null){
            replyItem = findReplyItem(commentItem, replyId);
            if(replyItem != null){
                replyUid = replyItem.uid;
            }
        }
        final CommunityReplyItem replyRef = replyItem;
        long currUid = UserDataMgr.getInstance().getUID();
        // A reply that cannot be found leaves replyUid 0, so canEdit is false unless the current
        // uid is also 0.
        final boolean canEdit = replyUid == currUid;

        final String copy = getResources().getString(R.string.str_community_copy);
        final String delete = getResources().getString(R.string.str_community_delete);
        final String cancel = getResources().getString(R.string.str_community_cancel);
        final String report = getResources().getString(R.string.str_community_report);

        String[] items;
        int[] types;
        // The labels are built here instead of coming from a resource array, so each types entry
        // matches the label at the same index.
        if(canEdit) {
            items = new String[]{copy, delete, cancel};
            types = new int[]{IListDialogConst.S_TYPE_COPY_COMMENT, IListDialogConst.S_TYPE_DELETE_COMMENT, IListDialogConst.S_TYPE_CANCEL};
        } else {
            items = new String[]{copy, delete, report, cancel};
            types = new int[]{IListDialogConst.S_TYPE_COPY_COMMENT, IListDialogConst.S_TYPE_DELETE_COMMENT, IListDialogConst.S_TYPE_REPORT_COMMENT, IListDialogConst.S_TYPE_CANCEL};
        }
        ListDialogConfig config = new ListDialogConfig.Builder()
                .withTitle(getString(R.string.str_operation))
                .withCanCancel(true)
                .withTypes(types)
                .withValues(items)
                .build();
        DWDialog.showListDialogV2(this, config, new DWDialog.OnDlgListItemClickListenerV2() {
            @Override
            public void onListItemClickWithType(int type) {
                switch (type) {
                    case IListDialogConst.S_TYPE_COPY_COMMENT:
                        if(replyRef != null){
                            copyToClipboard(replyRef.data);
                        }
                        break;
                    case IListDialogConst.S_TYPE_DELETE_COMMENT:
                        showBTWaittingView();
                        CommunityMgr.getInstance().requestReplyDelete(mPid, commentId, replyId, false);
                        break;
                    case IListDialogConst.S_TYPE_REPORT_COMMENT:
                        if(!canEdit && replyRef != null){
                            showReportReplyDialog(replyRef.uid);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Reply menu for users with no management rights: copy, then delete for their own reply or
     * report for someone else's, then cancel.
     */
    private void showReplyDialog(final long commentId, final long replyId){
        CommunityReplyItem replyItem = null;
        CommunityCommentItem commentItem = findCommentItem(commentId);
        long replyUid = 0;
        if(commentItem != null){
            replyItem = findReplyItem(commentItem, replyId);
            if(replyItem != null){
                replyUid = replyItem.uid;
            }
        }
        final CommunityReplyItem replyRef = replyItem;
        long currUid = UserDataMgr.getInstance().getUID();
        final boolean canEdit = replyUid == currUid;

        final String copy = getResources().getString(R.string.str_community_copy);
        final String delete = getResources().getString(R.string.str_community_delete);
        final String cancel = getResources().getString(R.string.str_community_cancel);
        final String report = getResources().getString(R.string.str_community_report);

        String[] items;
        // The types array has exactly three entries, matching the three labels; the middle entry
        // follows canEdit.
        int[] types = new int[3];
        if(canEdit) {
            items = new String[]{copy, delete, cancel};
        } else {
            items = new String[]{copy, report, cancel};
        }
        types[0] = IListDialogConst.S_TYPE_COPY_COMMENT;
        types[1] = canEdit ? IListDialogConst.S_TYPE_DELETE_COMMENT : IListDialogConst.S_TYPE_REPORT_COMMENT;
        types[2] = IListDialogConst.S_TYPE_CANCEL;

        ListDialogConfig config = new ListDialogConfig.Builder()
                .withTitle(getString(R.string.str_operation))
                .withCanCancel(true)
                .withTypes(types)
                .withValues(items)
                .build();
        DWDialog.showListDialogV2(this, config, new DWDialog.OnDlgListItemClickListenerV2() {
            @Override
            public void onListItemClickWithType(int type) {
                switch (type) {
                    case IListDialogConst.S_TYPE_COPY_COMMENT:
                        if(replyRef != null) {
                            copyToClipboard(replyRef.data);
                        }
                        break;
                    case IListDialogConst.S_TYPE_DELETE_COMMENT:
                        showBTWaittingView();
                        CommunityMgr.getInstance().requestReplyDelete(mPid, commentId, replyId, false);
                        break;
                    case IListDialogConst.S_TYPE_REPORT_COMMENT:
                        if(replyRef != null) {
                            showReportReplyDialog(replyRef.uid);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Logs the collect action with value "1" and asks to collect; the result arrives on
     * "/community/post/collect".
     */
    private void collectPost(){
        addLog(null, "1", "Collect", mLogTrack);
        showBTWaittingView();
        CommunityMgr.getInstance().requestPostCollect(cid, mPid, true);
    }

    /**
     * The same request with false, logged with "0".
     */
    private void uncollectPost(){
        addLog(null, "0", "Collect", mLogTrack);
        showBTWaittingView();
        CommunityMgr.getInstance().requestPostCollect(cid, mPid, false);
    }

    /**
     * The "copied" tip appears only when the clipboard write reports success.
     */
    private void copyToClipboard(String text){
        if(ClipboardUtils.setText(this, text)){
            ConfigCommonUtils.showTipInfo(this, R.string.str_article_copy);
        }
    }

    /**
     * Opens the editor in comment mode for this post. The new comment comes back through
     * "/community/comment/add".
     */
    private void toNewComment() {
        Intent intent = new Intent(this, CommunityNewTopicActivity.class);
        intent.putExtra("community_from_comment", true);
        intent.putExtra("community_post_id", mPid);
        startActivity(intent);
    }

    /**
     * Logs the like (1) or unlike (0) and then, only when a handler exists, sends the request
     * through sendMessageOnBase with 200 as its second argument. The desired state is always the
     * opposite of mIsLiked.
     */
    private void requestPostLike() {
        if (mStaticHandler != null) {
            addLog(null, !mIsLiked ? "1" : "0", "Like", mLogTrack);
            sendMessageOnBase(() -> sendPostLikeRequest(), 200);
        }
    }

    /**
     * mIsLiked is read when this runs, so the request asks for the opposite of the state at that
     * moment.
     */
    private void sendPostLikeRequest() {
        CommunityMgr.getInstance().requestPostLike(cid, mPid, !mIsLiked);
    }

    /**
     * Confirms and submits a complaint against a comment's author, with source 22. The result
     * arrives on "/audit/complain/add".
     */
    private void showReportCommentDialog(final long uid, final String logTrackInfo){
        DWDialog.showCommonDialog(this, R.string.str_prompt,
                R.string.str_community_sure_to_report_this_comment,
                R.layout.bt_custom_hdialog, true, R.string.str_confirm, R.string.str_cancel,
                new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        addLog(null, null, "Complain", logTrackInfo);
                        showBTWaittingView();
                        Complain complain = new Complain();
                        complain.setUid(uid);
                        complain.setReporter(UserDataMgr.getInstance().getUID());
                        // The source value is what separates a comment report (22) from a reply
                        // report (5).
                        complain.setSource(22);
                        CommunityMgr.getInstance().submitReport(complain);
                    }
                    @Override
                    public void onNegativeClick() {
                    }
                });
    }

    /**
     * Confirms and submits a complaint against a reply's author, with source 5.
     */
    private void showReportReplyDialog(final long uid){
        DWDialog.showCommonDialog(this, R.string.str_prompt,
                R.string.str_community_sure_to_report_this_reply,
                R.layout.bt_custom_hdialog, true, R.string.str_confirm, R.string.str_cancel,
                new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        showBTWaittingView();
                        Complain complain = new Complain();
                        complain.setUid(uid);
                        complain.setReporter(UserDataMgr.getInstance().getUID());
                        complain.setSource(5);
                        CommunityMgr.getInstance().submitReport(complain);
                    }
                    @Override
                    public void onNegativeClick() {
                    }
                });
    }

    /**
     * Removes the banner at the given position and then the row that moves into that slot, if that
     * row is a spacer. Each removal is announced separately.
     */
    private void removeAdBanner(int position){
        if(position < 0){
            return;
        }
        if(mItems != null && mItems.size() > position){
            BaseItem baseItem = mItems.get(position);
            if(baseItem != null && baseItem.itemType == 5){
                mItems.remove(position);
                if(adapter != null){
                    adapter.notifyItemRemoved(position);
                }
            }
            // After the banner is removed, position points at the row that followed it.
            if(position < mItems.size()){
                baseItem = mItems.get(position);
                if(baseItem != null && baseItem.itemType == 1001){
                    mItems.remove(position);
                    if(adapter != null){
                        adapter.notifyItemRemoved(position);
                    }
                }
            }
        }
    }

    /**
     * Shows the predicted like state before the request is sent: the liked icon if currently not
     * liked, and the reverse. It then replays the animation and marks a like as pending; the
     * pending flag is set only when both the icon view and the animation exist.
     */
    private void startZanAnim(){
        if(zanIv != null && zanAnim != null){
            if(mIsLiked){
                zanIv.setImageResource(R.drawable.ic_community_item_like);
            } else {
                zanIv.setImageResource(R.drawable.ic_community_item_liked);
            }
            // The running animation is cancelled and cleared first, so a new tap restarts it from
            // the beginning.
            zanAnim.cancel();
            zanIv.clearAnimation();
            zanIv.startAnimation(zanAnim);
            zanPending = true;
        }
    }

    /**
     * Sets the bottom-bar icon from mIsLiked.
     */
    private void updateZanIcon(){
        if(zanTv == null){
            return;
        }
        if(mIsLiked){
            zanIv.setImageResource(R.drawable.ic_community_item_liked);
        } else {
            zanIv.setImageResource(R.drawable.ic_community_item_like);
        }
    }

    /**
     * Opens the full list of users who liked this post.
     */
    private void toLikedUserList() {
        Intent intent = new Intent(this, CommunityUserLikedListActivity.class);
        intent.putExtra("community_post_id", mPid);
        startActivity(intent);
    }

    /**
     * Opens the editor in reply mode. The hint text and target uid come from the comment author;
     * without a user item, uid is 0 and no hint is set.
     */
    private void toReply(final CommunityCommentItem commentItem) {
        if (commentItem == null) {
            return;
        }
        long uid = 0;
        String replyTip = null;
        if (commentItem.userItem != null) {
            uid = commentItem.userItem.uid;
            replyTip = getResources().getString(R.string.str_reply_format, commentItem.userItem.displayName);
        }
        Intent intent = new Intent(this, CommunityNewTopicActivity.class);
        intent.putExtra("community_from_reply", true);
        intent.putExtra("community_reply_tip", replyTip);
        intent.putExtra("uid", uid);
        intent.putExtra("community_comment_id", commentItem.commentId);
        // The post id comes from the comment item, not from mPid.
        intent.putExtra("community_post_id", commentItem.pid);
        startActivity(intent);
    }

    /**
     * Opens the detail screen of one comment with its full reply thread.
     */
    private void toCommentDetail(final long commentId){
        Intent intent = new Intent(this, CommunityCommentDetailActivity.class);
        intent.putExtra("community_comment_id", commentId);
        startActivity(intent);
    }

    /**
     * Handles a tap on the header's media: a video post plays its video, and an image post opens
     * the gallery at the tapped index. Only type-1 headers are checked, so banner headers do
     * nothing here.
     */
    private void onPostMediaClick(final int position, final long pid) {
        if(mItems == null){
            return;
        }
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem baseItem = mItems.get(i);
            if(baseItem != null && baseItem.itemType == 1){
                CommunityPostItem postItem = (CommunityPostItem) baseItem;
                if(pid == postItem.pid) {
                    AdMonitor.addMonitorLog(this, postItem.adTrackApiListV2, 2);
                    // For video posts the index is ignored, and the first video file found by
                    // getVideoFileItem is played.
                    if(postItem.isVideo){
                        FileItem videoItem = CommunityUtils.getVideoFileItem(postItem.fileItemList);
                        if (videoItem != null) {
                            PlayVideoUtils.playVideo(this, 0, 0, videoItem.local,
                                    videoItem.fileData, false, false, false, this);
                        }
                    } else {
                        addLog(null, null, "View_Image", postItem.logTrackInfoV2);
                        toPhotoGallery(position, postItem.fileItemList);
                    }
                    break;
                }
            }
        }
    }

    /**
     * True when a like row (2002) is present.
     */
    private boolean hasZanItem() {
        if(mItems != null){
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if(item != null && item.itemType == 2002){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True when any header type (1, 2 or 3) is present; updateZanList uses this to decide whether
     * a like row can be inserted.
     */
    private boolean hasPostItem() {
        if(mItems != null){
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem baseItem = mItems.get(i);
                if(isPostItem(baseItem)){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True when at least one featured comment (subType 0) remains.
     */
    private boolean hasHotComment() {
        if(mItems != null){
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem baseItem = mItems.get(i);
                if(baseItem != null && baseItem.itemType == 2003
                        && ((CommunityCommentItem) baseItem).subType == 0){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Counts comment rows and stops as soon as there are two, so the result is true only for
     * exactly one.
     */
    private boolean hasSingleComment() {
        boolean result = false;
        int count = 0;
        if(mItems != null){
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem baseItem = mItems.get(i);
                if(baseItem != null && baseItem.itemType == 2003){
                    count++;
                    if(count > 1){
                        break;
                    }
                }
            }
        }
        if(count == 1){
            result = true;
        }
        return result;
    }

    /**
     * Header item types: 1 is a regular post, 2 and 3 are the forced-banner layouts.
     */
    private boolean isPostItem(BaseItem item){
        if(item == null){
            return false;
        }
        if(item.itemType == 1
                || item.itemType == 3
                || item.itemType == 2){
            return true;
        }
        return false;
    }

    /**
     * Author uid of a comment on screen, or 0 if it is not found.
     */
    private long getCommentUid(long cid) {
        CommunityCommentItem commentItem = findCommentItem(cid);
        if(commentItem != null){
            return commentItem.uid;
        }
        return 0;
    }

    /**
     * Reply count stored on the first matching comment item, or 0 if it is not found. It is sent
     * with the delete request.
     */
    private int getReplyNum(long cid) {
        if(mItems != null){
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem baseItem = mItems.get(i);
                if(baseItem != null && baseItem.itemType == 2003){
                    CommunityCommentItem commentItem = (CommunityCommentItem) baseItem;
                    if(cid == commentItem.commentId){
                        return commentItem.replyNum;
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Joins non-empty content parts with no separator, then adds each non-empty tag, with the
     * community_space_1 string in front of a tag whenever text already exists. Returns null when
     * there are no contents and no tags.
     */
    private String buildPostCopyText(List<String> contents, List<String> shareTag) {
        if(contents == null && (shareTag == null || shareTag.isEmpty())){
            return null;
        }
        StringBuilder builder = new StringBuilder();
        if(contents != null) {
            for (String content : contents) {
                if (TextUtils.isEmpty(content)) {
                    continue;
                }
                builder.append(content);
            }
        }
        for (int i = 0, size = shareTag.size(); i < size; i++) {
            String tag = shareTag.get(i);
            if (TextUtils.isEmpty(tag)) {
                continue;
            }
            // For example, contents "Hi" plus tags "a" and "b" give "Hi", a separator, "a", a
            // separator, "b".
            if (!TextUtils.isEmpty(builder.toString())) {
                builder.append(getResources().getString(R.string.community_space_1));
            }
            builder.append(tag);
        }
        return builder.toString();
    }

    /**
     * Same joining rule as for posts, with a single tag. A comment without text or tag returns
     * null, which hides copy in showCommentDialog.
     */
    private String buildCommentCopyText(List<String> contents, String shareTag) {
        if(contents == null && TextUtils.isEmpty(shareTag)){
            return null;
        }
        StringBuilder builder = new StringBuilder();
        if(contents != null) {
            for (String content : contents) {
                if (TextUtils.isEmpty(content)) {
                    continue;
                }
                builder.append(content);
            }
        }
        if (!TextUtils.isEmpty(shareTag)) {
            if (!TextUtils.isEmpty(builder.toString())) {
                builder.append(getResources().getString(R.string.community_space_1));
            }
            builder.append(shareTag);
        }
        return builder.toString();
    }

    /**
     * Finds a reply by id inside one comment's reply list; returns null if the comment or list is
     * missing.
     */
    private CommunityReplyItem findReplyItem(CommunityCommentItem commentItem, long rid) {
        if(commentItem != null && commentItem.replyList != null){
            for (CommunityReplyItem replyItem : commentItem.replyList) {
                if(replyItem != null && replyItem.replyId == rid){
                    return replyItem;
                }
            }
        }
        return null;
    }

    /**
     * First comment item with this id. When both copies exist, the one earlier in the list is
     * returned, which is the featured copy.
     */
    private CommunityCommentItem findCommentItem(long cid) {
        if(mItems != null){
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem baseItem = mItems.get(i);
                if(baseItem != null && baseItem.itemType == 2003){
                    CommunityCommentItem commentItem = (CommunityCommentItem) baseItem;
                    if(cid == commentItem.commentId){
                        return commentItem;
                    }
                }
            }
        }
        return null;
    }

    /**
     * First header item, cast to CommunityPostItem. The banner header types 2 and 3 are included
     * too, so the cast assumes they share that class.
     */
    private CommunityPostItem findPostItem() {
        if(mItems != null){
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem baseItem = mItems.get(i);
                if(baseItem != null && isPostItem(baseItem)){
                    return (CommunityPostItem) baseItem;
                }
            }
        }
        return null;
    }

    @Override
    public void onContentClick(long pid, String logTrackInfo) {

    }

    /**
     * A tag tap opens its link if there is one, and is logged with item id 0 and the tag text as
     * the title in either case.
     */
    @Override
    public void onShareTagClick(CommunityShareTagItem shareTagItem, String logTrackInfo) {
        if(shareTagItem != null){
            String qbb6Url = shareTagItem.qbb6Url;
            if(!TextUtils.isEmpty(qbb6Url)) {
                onQbb6Click(qbb6Url);
            }
            HashMap<String,String> map = new HashMap<>(3);
            map.put("itemType", "compostLink");
            //标签
            map.put("itemId", "0");
            map.put("title", shareTagItem.postfix);
            addLog("Click", logTrackInfo, map);
        }
    }

    /**
     * Sends a click event through logLoginV3 under this page's name.
     */
    private void logClick(String name, String logTrack){
        AliAnalytics.logLoginV3(getPageNameWithId(), name, logTrack, null);
    }

    /**
     * Article links in the post open through onQbb6Click and are logged with item id 2. An empty
     * link does nothing.
     */
    @Override
    public void onItemArticleClick(String link, String logTrackInfo) {
        if(!TextUtils.isEmpty(link)) {
            onQbb6Click(link);
            HashMap<String, String> map = new HashMap<>();
            map.put("itemType", "compostLink");
            //文章链接
            map.put("itemId", "2");
            addLog("Click", logTrackInfo, map);
        }
    }

    /**
     * Plays the post's inline video with its file data when that is present, otherwise from the
     * FileItem alone, and logs it with item id 3.
     */
    @Override
    public void onItemVideoClick(FileItem videoItem, String logTrackInfo) {
        if(videoItem != null){
            if (videoItem.fileData != null) {
                PlayVideoUtils.playVideo(this, 0, 0, videoItem.local,
                        videoItem.fileData, false, false, false, this);
            } else {
                PlayVideoUtils.playVideo(this, videoItem);
            }
            HashMap<String, String> map = new HashMap<>();
            map.put("itemType", "compostLink");
            //视频
            map.put("itemId", "3");
            addLog("Click_Video", logTrackInfo, map);
        }
    }

    /**
     * A single media tap always opens at index 0.
     */
    @Override
    public void onSingleClick(int position, long pid) {
        onPostMediaClick(0, pid);
    }

    /**
     * A grid thumbnail tap opens the gallery at the tapped index.
     */
    @Override
    public void onThumbClick(int position, long pid, int index) {
        onPostMediaClick(index, pid);
    }

    @Override
    public void onLike(long cid, long pid, boolean isLike, String logTrackInfo) {

    }

    /**
     * Pull-to-refresh reloads the whole detail feed. isGetFinish blocks overlapping requests, and
     * the result handler resets it.
     */
    @Override
    public void onDoRefresh(RefreshableView view) {
        super.onDoRefresh(view);
        if (isGetFinish) {
            isGetFinish = false;
            CommunityMgr.getInstance().requestsPostDetail(mPid);
        }
    }

    /**
     * Loads the next comment page with the stored cursor; the result is appended by
     * appendCommentFeedList.
     */
    @Override
    public void onBTMore() {
        super.onBTMore();
        if(isGetFinish){
            isGetFinish = false;
            // startId and startIndex are the values from the last page received, and may be null
            // before any page arrives.
            CommunityMgr.getInstance().requestCommentFeedsList(mPid, startId, startIndex);
        }
    }

    /**
     * Tells the base class which item type is the load-more row, matching the 1002 rows added to
     * mItems.
     */
    @Override
    public int getBTItemMoreType() {
        return 1002;
    }

    /**
     * Shows the empty view when the list holds only titles and spacers, as decided by
     * isOnlyTitleDivItem in the base class.
     */
    @Override
    protected void checkEmpty() {
        if (isOnlyTitleDivItem()) {
            setEmptyVisible(true, false, null);
        } else {
            setEmptyVisible(false, false, null);
        }
    }

    /**
     * Routes all empty-state changes to the clickable empty view, with this screen as its click
     * handler.
     */
    @Override
    public void setEmptyVisible(boolean isShow, boolean isNetworkError,
                                String msg) {
        DWViewUtils.setClickableEmptyViewVisible(mEmpty,
                this,
                isShow,
                isNetworkError,
                msg,
                null);
    }

    /**
     * Resumes what the user was doing after the name dialog returns OK: action 2 replies to
     * pendingComment, and action 1 opens a new comment. Any other result is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == ConfigCommonUtils.REQUEST_CODE_TO_NAME_FIXED) {
            int fromCommunity = -1;
            if (data != null) {
                fromCommunity = data.getIntExtra("from_community_fix_action", -1);
            }
            // pendingComment was stored when the name dialog opened; toReply returns at once if it
            // is null.
            if (fromCommunity == 2) {
                toReply(pendingComment);
            } else if(fromCommunity == 1){
                toNewComment();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        CommunityUtils.checkNotification(this, getPageNameWithId(), 1);
    }

    /**
     * Sets the global VideoConfig.autoSync flag to true when leaving the screen.
     */
    @Override
    public void onPause() {
        super.onPause();
        VideoConfig.autoSync = true;
    }

    /**
     * Detaches the adapter and clears the list, so late messages find null and stop at their null
     * checks; VideoMonitor is unbound to match the bind in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mRecyclerView != null) {
            mRecyclerView.setAdapter(null);
            adapter = null;
        }
        if (mItems != null) {
            mItems.clear();
            mItems = null;
        }
        AliAnalytics.removePageExtInfo(getPageNameWithId());
        VideoMonitor.getInstance().unbind(this);
    }

    /**
     * Back from the title bar just closes the screen.
     */
    @Override
    public void back() {
        finish();
    }

    /**
     * Page name used by getPageNameWithId for analytics and notification checks.
     */
    @Override
    public String getPageName() {
        return "Community_Post_Detail";
    }


    /**
     * Adapter subclass that joins the shared detail adapter to this screen. Its constructor
     * registers the screen itself and the listener fields below, so row events call back into the
     * screen's methods.
     */
    class DetailPageAdapter extends CommunityTopicDetailAdapter{

        /**
         * Closing a banner removes it and its following spacer, then records it as closed so later
         * loads skip it.
         */
        private OnAdCloseListener adCloseListener = new OnAdCloseListener() {
            @Override
            public void onAdCloseClick(int position, AdBannerItem item) {
                CommunityTopicDetailActivity.this.removeAdBanner(position);
                //保存关闭的广告
                AdCloseHelper adCloseHelper = AdCloseHelper.getInstance();
                adCloseHelper.addAdToCloseList(item.adBaseItem);
            }
        };

        /**
         * Tapping any liker avatar opens the full liker list instead of that user's profile.
         */
        private CommunityDetailZanView.OnZanAvatarClickListener zanAvatarListener = new CommunityDetailZanView.OnZanAvatarClickListener() {
            @Override
            public void onZanAvatarClick(long uid) {
                CommunityTopicDetailActivity.this.toLikedUserList();
            }
        };

        /**
         * Routes actions inside a comment row: likes, reply taps, avatars, images, "more replies",
         * long presses on replies and tag links.
         */
        private CommunityCommentItemView.OnCommentOperListener commentOperListener2 = new CommunityCommentItemView.OnCommentOperListener() {
            @Override
            public void onCommentLiked(long cid, boolean isLiked, String logTrackInfo) {
                CommunityTopicDetailActivity.this.requestCommentLike(cid, isLiked, logTrackInfo);
            }

            // Tapping one's own reply opens its management menu. Tapping someone else's opens the
            // reply editor through the base class's toComment.
            @Override
            public void onReply(long uid, long replyId, String logTrackInfo, long commentId) {
                if(CommunityTopicDetailActivity.this.post != null){
                    AdMonitor.addMonitorLog(CommunityTopicDetailActivity.this, CommunityTopicDetailActivity.this.post.getTrackApiList(), 2);
                }
                long currUid = UserDataMgr.getInstance().getUID();
                // Ownership is decided by the reply author's uid passed in by the view.
                boolean selfReply = uid == currUid;
                if(selfReply){
                    CommunityTopicDetailActivity.this.showReplyManageDialog(commentId, replyId);
                } else {
                    CommunityTopicDetailActivity.this.toComment(logTrackInfo, commentId, replyId, uid, false);
                }
            }

            @Override
            public void onAvatar(long uid) {
                CommunityTopicDetailActivity.this.toOwn(uid);
            }

            // An image in a comment opens the gallery with just that one file.
            @Override
            public void onCommentThumbClick(FileItem fileItem, long cid, String logTrackInfo) {
                if(fileItem == null){
                    return;
                }
                DetailPageAdapter.this.addLog(null, null, "View_Image", logTrackInfo);
                if (CommunityTopicDetailActivity.this.post != null) {
                    AdMonitor.addMonitorLog(CommunityTopicDetailActivity.this, CommunityTopicDetailActivity.this.post.getTrackApiList(), 2);
                }
                List<FileItem> list = new ArrayList<>();
                list.add(fileItem);
                CommunityTopicDetailActivity.this.toPhotoGallery(0, list);
            }

            @Override
            public void onReplyMoreClick(long cid) {
                if (CommunityTopicDetailActivity.this.post != null) {
                    AdMonitor.addMonitorLog(CommunityTopicDetailActivity.this, CommunityTopicDetailActivity.this.post.getTrackApiList(), 2);
                }
                CommunityTopicDetailActivity.this.toCommentDetail(cid);
            }

            // A long press on a reply opens the operator menu for operators. Otherwise the post
            // owner or the comment author gets the management menu, and everyone else gets the
            // basic menu.
            @Override
            public void onLongReplyClick(long commentId, long replyId) {
                if (CommunityTopicDetailActivity.this.post != null) {
                    AdMonitor.addMonitorLog(CommunityTopicDetailActivity.this, CommunityTopicDetailActivity.this.post.getTrackApiList(), 2);
                }
                if(ConfigUtils.isOperator()){
                    CommunityTopicDetailActivity.this.showOperatorReplyDialog(commentId, replyId);
                } else {
                    long currUid = UserDataMgr.getInstance().getUID();
                    long commentUid = CommunityTopicDetailActivity.this.getCommentUid(commentId);
                    // Management rights come from owning the post or the parent comment. The
                    // reply's own author is checked later, inside showReplyManageDialog.
                    boolean canManage = CommunityTopicDetailActivity.this.mUid == currUid || commentUid == currUid;
                    if (canManage) {
                        CommunityTopicDetailActivity.this.showReplyManageDialog(commentId, replyId);
                    } else {
                        CommunityTopicDetailActivity.this.showReplyDialog(commentId, replyId);
                    }
                }
            }

            @Override
            public void onShareTagClick(String qbb6Url, String logTrackInfo) {
                CommunityTopicDetailActivity.this.onQbb6Click(qbb6Url);
                CommunityTopicDetailActivity.this.logClick("Click_Link", logTrackInfo);
            }
        };

        /**
         * A long press on the post text opens the copy dialog.
         */
        private CommunityPostItemView.OnContentLongClickListener contentLongClickListener = new CommunityPostItemView.OnContentLongClickListener() {
            @Override
            public void onLongClick() {
                CommunityTopicDetailActivity.this.showCopyPostDialog();
            }
        };

        /**
         * Taps on a post's embedded window open its link when present, and are logged with item id
         * 1 in every case.
         */
        private CommunityPostWindowView.OnPostWindowClickCallback postWindowClickCallback = new CommunityPostWindowView.OnPostWindowClickCallback() {
            @Override
            public void OnPostWindowClick(CommunityPostItem commnityPostItem) {
                if(commnityPostItem != null) {
                    if(commnityPostItem.communityPostWindowItem != null) {
                        CommunityTopicDetailActivity.this.onQbb6Click(commnityPostItem.communityPostWindowItem.getQbb6Url());
                    }
                    HashMap<String,String> map = new HashMap<>();
                    map.put("itemType", "compostLink");
                    //帖子窗口
                    map.put("itemId", "1");
                    DetailPageAdapter.this.addLog("Click", commnityPostItem.logTrackInfoV2, map);
                }
            }
        };

        /**
         * Registers every listener once at construction. The follow button is turned on so that
         * the header can follow or unfollow the author.
         */
        private DetailPageAdapter(RecyclerView recyclerView, Context context, String pageName) {
            super(recyclerView, context, pageName);
            setNeedFollowBtn(true);
            setVideoClickListener(CommunityTopicDetailActivity.this);
            setArticleClickListener(CommunityTopicDetailActivity.this);
            setOnOperateListener(CommunityTopicDetailActivity.this);
            setOnCommentOperListener(commentOperListener2);
            setOnZanAvatarClickListener(zanAvatarListener);
            setOnAdCloseListener(adCloseListener);
            setOnContentLongClickListener(contentLongClickListener);
            setOnPostWindowClickCallback(postWindowClickCallback);
        }
    }

}
