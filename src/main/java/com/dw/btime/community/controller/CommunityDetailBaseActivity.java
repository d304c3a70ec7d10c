/*
 * Turns pages of server item data into community post rows, keeps those rows in step with like,
 * collect, follow, delete and report results, and routes taps to detail, gallery, video, profile
 * and tag screens. updatePostList rebuilds mItems from scratch and reuses rows whose post id is
 * already shown, while onMorePostList appends a page and notifies only the changed range. Handlers
 * registered in onRegisterMessageReceiver patch matching rows in place and show tips or errors
 * only while mPause, kept by onPause and onResume, is false. Empty hooks let subclasses add rows
 * and react to follow, collect and delete changes.
 */
package com.dw.btime.community.controller;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.utils.DWNetWorkUtils;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.base_library.view.RefreshableView;
import com.dw.btime.base_library.view.recyclerview.OnLoadMoreListener;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.bridge.utils.CommunityUtils;
import com.dw.btime.community.R;
import com.dw.btime.community.adapter.CommunityDetailBaseAdapter;
import com.dw.btime.community.item.CommunityPostForceBannerItem;
import com.dw.btime.community.item.CommunityPostItem;
import com.dw.btime.community.item.CommunityShareTagItem;
import com.dw.btime.community.mgr.CommunityMgr;
import com.dw.btime.community.mgr.CommunityShareHelper;
import com.dw.btime.community.mgr.CommunityUserCacheHelper;
import com.dw.btime.community.view.CommunityPostArticleItemView;
import com.dw.btime.community.view.CommunityPostItemView;
import com.dw.btime.community.view.CommunityPostVideoItemView;
import com.dw.btime.community.view.CommunityPostWindowView;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BTListBaseActivity;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.dto.audit.Complain;
import com.dw.btime.dto.commons.cell.MItemData;
import com.dw.btime.dto.community.Post;
import com.dw.btime.dto.community.User;
import com.dw.btime.dto.community.UserRelationRes;
import com.dw.btime.mediapicker.LargeViewParam;
import com.dw.btime.mediapicker.LargeViewParams;
import com.dw.btime.provider.utils.PlayVideoUtils;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.V;
import com.dw.router.QbbRouter;
import com.dw.uc.mgr.UserDataMgr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements the item-view listener interfaces itself and passes itself to the adapter, so taps on
 * like, comment, more, avatar, images, articles and videos arrive at the methods below.
 */
public class CommunityDetailBaseActivity extends BTListBaseActivity
        implements OnLoadMoreListener, CommunityPostArticleItemView.OnItemArticleClickListener,
        CommunityPostItemView.OnOperListener, CommunityPostVideoItemView.OnItemVideoClickListener,
        PlayVideoUtils.OnPlayVideoCustomIntent {
    /**
     * Page-level user id; reportPost sends it as the uid of the complaint.
     */
    protected long mUid;
    /**
     * Paging cursor; the value -1000 stops updatePostList from adding a load-more footer even when
     * a page is full.
     */
    protected long mStartId;
    protected RecyclerListView mRecyclerView;
    protected View mParent;
    /**
     * Built by whichever of updatePostList or onMorePostList runs first; later calls keep it and
     * only swap its items.
     */
    protected CommunityDetailBaseAdapter mAdapter;
    protected CommunityShareHelper mCommunityShareHelper;
    protected boolean mIsLiked;
    /**
     * Post id most recently passed to showOperDlg.
     */
    protected long mCurrentSharePid;
    /**
     * Post id that toComment and doCommentLike send, whatever ids are passed to those methods.
     */
    protected long mPid;
    /**
     * Set by updateProgressAndUpdateBar; onDoRefresh and onBTMore touch the refresh bar only while
     * it is true.
     */
    protected boolean isGetFinish = false;
    protected long mCurrentShareCid;
    /**
     * Track info sent with the Complain log in reportPost.
     */
    protected String mLogTrackInfo;
    protected int mScreenWidth;//屏幕宽度
    protected int mContentTvSingleHeight = 0; //贴子文本内容单行的高度
    protected int mScreenHeight = 0;    //屏幕高度

    protected int mMoreRequestId;
    /**
     * True between onPause and onResume; the handlers skip tips and error dialogs while it is set,
     * and the like handler also leaves counts alone on failure.
     */
    protected boolean mPause;
    /**
     * User cache handed to every row built or updated here; the follow handler writes new
     * relations into it.
     */
    protected CommunityUserCacheHelper userCacheHelper = new CommunityUserCacheHelper();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Screen size and single-line text height are measured once, before any list is built,
        // because buildPostItem copies mContentTvSingleHeight into every row it returns.
        DisplayMetrics dm = this.getResources().getDisplayMetrics();
        mScreenWidth = dm.widthPixels;
        mScreenHeight = dm.heightPixels;
        mContentTvSingleHeight = CommunityMgr.getInstance().getContentTvSingleHeight(this);
        // Resets the inherited flags so the page starts neither destroyed nor paused.
        mDestroy = false;
        mPause = false;
    }

    protected void initShareBar() {
        // The helper is bound to this page's name; showOperDlg calls this lazily whenever the
        // helper is null, for instance after onDestroy cleared it.
        mCommunityShareHelper = new CommunityShareHelper(this, getPageNameWithId());
    }

    protected void initRecyclerView() {
        if (mRecyclerView != null) {
            // Vertical linear list; setting the item animator to null means notifyItemChanged
            // after a like or collect redraws the row without the default change animation.
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
            mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            mRecyclerView.setLayoutManager(mLayoutManager);
            mRecyclerView.setLoadMoreListener(this);
            mRecyclerView.setItemAnimator(null);
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // On success the row's collected flag changes first, then onUserCollect and
        // deleteByUnCollect run, so subclass hooks see the updated row; the tip shows only while
        // the page is not paused.
        registerMessageReceiver("/community/post/collect", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                hideBTWaittingView();
                if (isMessageOK(message)) {
                    Bundle bundle = message.getData();
                    if (bundle != null) {
                        long pid = bundle.getLong("community_post_id", 0);
                        boolean isCollect = bundle.getBoolean("community_post_collect", false);
                        updatePostAfterCollect(pid, isCollect);
                        onUserCollect(isCollect);
                        deleteByUnCollect(pid);
                        if (!mPause) {
                            if (isCollect) {
                                ConfigCommonUtils.showTipInfo(CommunityDetailBaseActivity.this, R.string.str_community_collect_success);
                            } else {
                                ConfigCommonUtils.showTipInfo(CommunityDetailBaseActivity.this, R.string.str_community_uncollect_success);
                            }
                        }
                    }
                } else {
                    if (!mPause) {
                        // Network failures are reported from the numeric code in arg1, other
                        // failures from the message's error info; the same split is used by every
                        // handler here.
                        if (DWNetWorkUtils.isNetworkError(message.arg1)) {
                            ConfigCommonUtils.showError(CommunityDetailBaseActivity.this, message.arg1);
                        } else {
                            ConfigCommonUtils.showError(CommunityDetailBaseActivity.this, BaseActivity.getErrorInfo(message));
                        }
                    }
                }
            }
        });
        // Acts on success only when the bundle carries need_refresh; relation stays 0 when the
        // response has none, which leads to the unfollow tip.
        registerMessageReceiver("/community/user/follow", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                hideBTWaittingView();
                if (isMessageOK(message)) {
                    Bundle bundle = message.getData();
                    boolean isRefresh = bundle.getBoolean("need_refresh", false);
                    if (isRefresh) {
                        UserRelationRes res = (UserRelationRes) message.obj;
                        long uid = bundle.getLong("uid", 0);
                        int relation = 0;
                        if (res != null && res.getRelation() != null) {
                            relation = res.getRelation();
                            // The cached user for this uid gets the new relation as well, so the
                            // cache and the rows agree.
                            User userInCache = userCacheHelper.getUserInCache(uid);
                            if(userInCache != null) {
                                userInCache.setRelation(relation);
                            }
                        }
                        onUserFollow(relation, uid);
                        updatePostAfterFollow(uid, relation);
                        if (!mPause) {
                            // Relation 1 or 2 gives the follow tip; any other value, including the
                            // default 0, gives the unfollow tip.
                            if (relation == 1 || relation == 2) {
                                ConfigCommonUtils.showTipInfo(CommunityDetailBaseActivity.this, R.string.str_community_follow_success);
                            } else {
                                ConfigCommonUtils.showTipInfo(CommunityDetailBaseActivity.this, R.string.str_community_detail_unfollow_success);
                            }
                        }
                    }
                } else {
                    if (!mPause) {
                        if (DWNetWorkUtils.isNetworkError(message.arg1)) {
                            ConfigCommonUtils.showError(CommunityDetailBaseActivity.this, message.arg1);
                        } else {
                            ConfigCommonUtils.showError(CommunityDetailBaseActivity.this, BaseActivity.getErrorInfo(message));
                        }
                    }
                }
            }
        });
        // Report result only produces a tip or an error; no row changes.
        registerMessageReceiver("/audit/complain/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                hideBTWaittingView();
                if (isMessageOK(message)) {
                    if (!mPause) {
                        ConfigCommonUtils.showTipInfo(CommunityDetailBaseActivity.this, R.string.str_community_report_success);
                    }
                } else {
                    if (!mPause) {
                        if (DWNetWorkUtils.isNetworkError(message.arg1)) {
                            ConfigCommonUtils.showError(CommunityDetailBaseActivity.this, message.arg1);
                        } else {
                            ConfigCommonUtils.showError(CommunityDetailBaseActivity.this, BaseActivity.getErrorInfo(message));
                        }
                    }
                }
            }
        });
        // The pid is read before checking the result so that both the success path and its lookups
        // can use it.
        registerMessageReceiver("POST_STATE_DELETE", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                hideBTWaittingView();
                long pid = 0;
                Bundle bundle = message.getData();
                if (bundle != null) {
                    pid = bundle.getLong("community_post_id", 0);
                }
                if (isMessageOK(message)) {
                    if (!mPause) {
                        ConfigCommonUtils.showTipInfo(CommunityDetailBaseActivity.this, R.string.str_community_delete_success);
                    }
                    // Both lookups must run before updateAfterDelete, which removes the row they
                    // search for; afterwards they would find nothing and neither hook would fire.
                    if (isPostCollected(pid)) {
                        //帖子被收藏了，自己的收藏页面需要移除此帖子
                        onUserCollect(false);
                    }
                    if (containPid(pid)) {//帖子来自自己的列表
                        onUserDelete();
                    }
                    updateAfterDelete(pid);
                } else {
                    if (!mPause) {
                        if (DWNetWorkUtils.isNetworkError(message.arg1)) {
                            ConfigCommonUtils.showError(CommunityDetailBaseActivity.this, message.arg1);
                        } else {
                            ConfigCommonUtils.showError(CommunityDetailBaseActivity.this, BaseActivity.getErrorInfo(message));
                        }
                    }
                }
            }
        });

        // Unlike the other handlers, this one does not hide the waiting view. It works out the
        // final liked state zan and whether the like count moves, then patches the row.
        registerMessageReceiver("/community/post/like", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                Bundle bundle = message.getData();
                long pid = 0;
                boolean like = false;
                if (bundle != null) {
                    pid = bundle.getLong("community_post_id", 0);
                    like = bundle.getBoolean("community_post_like", false);
                }
                boolean updateNum = true;
                boolean zan;
                if (isMessageOK(message)) {
                    zan = like;
                } else {
                    // Failure reverts the requested state by default. Example: a like (like=true)
                    // failing with a network error while visible gives zan=false and
                    // updateNum=false, so the row shows unliked with its old count.
                    zan = !like;
                    if (!mPause) {
                        if (DWNetWorkUtils.isNetworkError(message.arg1)) {
                            updateNum = false;
                            ConfigCommonUtils.showError(CommunityDetailBaseActivity.this, message.arg1);
                        } else {
                            // Code 16005 forces zan true and 16006 forces it false, both with
                            // updateNum still true so the count moves; any other code shows an
                            // error and keeps the count.
                            if (16005 == message.arg1) {//已经点赞
                                zan = true;
                            } else if (16006 != message.arg1) {
                                updateNum = false;
                                ConfigCommonUtils.showError(CommunityDetailBaseActivity.this, BaseActivity.getErrorInfo(message));
                            } else {//未曾点赞
                                zan = false;
                            }
                        }
                    } else {
                        // While paused, any failure reverts the state without showing an error or
                        // changing the count.
                        updateNum = false;
                    }
                }

                updatePostAfterLike(pid, zan, updateNum);
            }
        });
    }

    /**
     * Rebuilds the whole list from one page. Only entries of type 1 with non-empty JSON become
     * rows, each followed by a 1001 divider. Final order: 1001, top rows, post, 1001, post, 1001,
     * optional 1002 footer, local topic rows.
     */
    protected void updatePostList(List<MItemData> items) {
        List<BaseItem> list = new ArrayList<>();
        addListTop(list);
        if (items != null) {
            boolean hasMore = false;
            // Example: 20 entries with mStartId 0 add the 1002 footer; 19 entries, or mStartId
            // -1000, add none.
            if (items.size() >= 20 && mStartId != -1000) {
                hasMore = true;
            }
            for (int i = 0; i < items.size(); i++) {
                MItemData itemData = items.get(i);
                if (itemData != null && itemData.getType() != null && itemData.getType() == 1 && !TextUtils.isEmpty(itemData.getData())) {
                    Post post = GsonUtil.convertJsonToObj(itemData.getData(), Post.class);
                    if (post != null) {
                        long pid = V.tl(post.getId(), -1L);
                        BaseItem baseItem;
                        CommunityPostItem updater = null;
                        CommunityPostForceBannerItem forceBannerItem = null;
                        // Searches the old list for a row already showing this post id; a match is
                        // updated in place and removed from the old list so buildPostItem can
                        // reuse the object. Because it is removed, a second entry with the same id
                        // in this page gets a fresh row.
                        if (mItems != null) {
                            for (int j = 0; j < mItems.size(); j++) {
                                baseItem = mItems.get(j);
                                if (baseItem != null) {
                                    if (baseItem.itemType == 1) {
                                        CommunityPostItem item = (CommunityPostItem) baseItem;
                                        if (item.pid == pid) {
                                            item.update(post, this, userCacheHelper);
                                            mItems.remove(j);
                                            updater = item;
                                            break;
                                        }
                                    } else if (ArrayUtils.isAny(baseItem.itemType, 3, 2)) {
                                        CommunityPostForceBannerItem bannerItem = (CommunityPostForceBannerItem) baseItem;
                                        if (bannerItem.pid == pid) {
                                            bannerItem.update(post, this, userCacheHelper);
                                            mItems.remove(j);
                                            forceBannerItem = bannerItem;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        // When buildPostItem returns null the post is dropped together with its
                        // divider.
                        baseItem = buildPostItem(post, updater, forceBannerItem);
                        if (baseItem != null) {
                            list.add(baseItem);
                            list.add(new BaseItem(1001));
                        }
                    }
                }
            }
            if (hasMore) {
                list.add(new BaseItem(1002));
            }
        }
        // Local topics go after the footer; the leading divider is inserted at index 0 only after
        // the top rows were added, so it sits above them.
        addLocalTopic(list);
        list.add(0, new BaseItem(1001));
        mItems = list;
        // Both checks run after mItems is replaced, so subclass overrides see the new list.
        checkEmpty();
        checkUploadStatus();
        // The first call creates the adapter, wires this activity as every listener and attaches
        // it; later calls replace the items and redraw everything.
        if (mAdapter == null) {
            mAdapter = new CommunityDetailBaseAdapter(mRecyclerView, this, getPageNameWithId());
            this.mAdapter.setNeedFollowBtn(needFollowBtn());
            mAdapter.setOnOperateListener(this);
            mAdapter.setArticleClickListener(this);
            mAdapter.setVideoClickListener(this);
            mAdapter.setOnPostWindowClickCallback(onPostWindowClickCallback);
            mAdapter.setItems(mItems);
            mRecyclerView.setAdapter(mAdapter);
        } else {
            mAdapter.setItems(mItems);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Chooses the row from the post's force-banner type: 8 gives a type 3 banner, 6 or 7 a type 2
     * banner, 0 or below a type 1 post row. A reused banner is returned for any positive type, and
     * a reused post row only when the type is not positive. Another positive type with no reused
     * banner returns null. Each returned row gets mContentTvSingleHeight.
     */
    private BaseItem buildPostItem(Post post, CommunityPostItem updater, CommunityPostForceBannerItem bannerItem){
        int forceBannerType = post.getForceBannerType();
        if(forceBannerType > 0){
            if(bannerItem == null){
                if(forceBannerType == 8){
                    bannerItem = new CommunityPostForceBannerItem(3, post, this, userCacheHelper);
                } else if(ArrayUtils.isAny(forceBannerType, 7, 6)){
                    bannerItem = new CommunityPostForceBannerItem(2, post, this, userCacheHelper);
                }
            }
            if(bannerItem != null){
                bannerItem.singleLineHeight = mContentTvSingleHeight;
                return bannerItem;
            }
        }else {
            if (updater == null) {
                updater = new CommunityPostItem(1, post, this, userCacheHelper);
            }
            updater.singleLineHeight = mContentTvSingleHeight;
            return updater;
        }
        return null;
    }

    /**
     * Appends one page to the current list. The last 1002 or 1003 footer, searched from the end,
     * is removed first, and a new footer goes at the end: 1003 when isSelf, otherwise 1002 only
     * when hasMore. Rows are never reused, and no leading divider, top rows or local topics are
     * added.
     */
    protected void onMorePostList(List<MItemData> items, boolean hasMore, boolean isSelf) {
        int insertCount = 0;
        int start = 0;
        int removedFooter = -1;
        if (mItems == null) {
            mItems = new ArrayList<>();
        } else {
            if (mItems.size() > 0) {
                for (int i = mItems.size() - 1; i >= 0; i--) {
                    BaseItem baseItem = mItems.get(i);
                    if (BaseItem.isAnyType(baseItem, 1002, 1003)) {
                        mItems.remove(i);
                        removedFooter = i;
                        break;
                    }
                }
                // start is taken after the old footer is removed, so the inserted range begins
                // right after the remaining items.
                start = mItems.size();
            }
        }
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                MItemData itemData = items.get(i);
                if (itemData != null && itemData.getType() != null && itemData.getType() == 1 && !TextUtils.isEmpty(itemData.getData())) {
                    Post post = GsonUtil.convertJsonToObj(itemData.getData(), Post.class);
                    if (post != null) {
                        BaseItem baseItem = buildPostItem(post, null, null);
                        if(baseItem != null) {
                            mItems.add(baseItem);
                            mItems.add(new BaseItem(1001));
                        }
                    }
                }
            }
        }
        if (isSelf) {
            mItems.add(new BaseItem(1003));
        } else {
            if (hasMore) {
                mItems.add(new BaseItem(1002));
            }
        }
        // Adapter creation mirrors updatePostList; with an existing adapter only the removed
        // footer and the appended range are notified, so earlier rows keep their positions.
        if (mAdapter == null) {
            mAdapter = new CommunityDetailBaseAdapter(mRecyclerView, this, getPageNameWithId());
            this.mAdapter.setItems(mItems);
            this.mAdapter.setNeedFollowBtn(needFollowBtn());
            mAdapter.setOnOperateListener(this);
            mAdapter.setArticleClickListener(this);
            mAdapter.setVideoClickListener(this);
            mAdapter.setOnPostWindowClickCallback(onPostWindowClickCallback);
            mRecyclerView.setAdapter(mAdapter);
        } else {
            mAdapter.setItems(mItems);
            // For example, with 10 old items the footer at 9 is removed and the range starts at 9.
            // After two posts plus a footer are added, the list holds 14 items, so insertCount is 5.
            if (removedFooter >= 0) {
                mAdapter.notifyItemRemoved(removedFooter);
            }
            insertCount = mItems.size() - start;
            mAdapter.notifyItemRangeInserted(start, insertCount);
        }
    }

    //点击收藏跟新帖子列表
    protected void updatePostAfterCollect(long pid, boolean collect) {
        // Sets the collected flag on the first row of type 1, 2 or 3 with this post id and redraws
        // only that row.
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem baseItem = mItems.get(i);
                if (baseItem != null && (baseItem.itemType == 1
                        || baseItem.itemType == 3 || baseItem.itemType == 2)) {
                    CommunityPostItem item = (CommunityPostItem) baseItem;
                    if (item.pid == pid) {
                        item.isCollected = collect;
                        if (mAdapter != null) {
                            mAdapter.notifyItemChanged(i);
                        }
                        break;
                    }
                }
            }
        }
    }

    //关注用户后更新帖子列表的映射关系的状态
    protected void updatePostAfterFollow(long uid, int relation) {
        // Unlike the collect and like updates, this visits every row, since several posts can
        // share an author. Each post row by uid that has a user item gets the new relation and
        // isRefresh cleared. Other rows go to updateRecommendUserHorizontal only while nothing has
        // matched yet; any match triggers a full redraw.
        if (mItems != null) {
            boolean isUpate = false;
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem baseItem = mItems.get(i);
                if (baseItem != null) {
                    if (baseItem.itemType == 1
                            || baseItem.itemType == 3 || baseItem.itemType == 2) {
                        CommunityPostItem item = (CommunityPostItem) baseItem;
                        if (item.uid == uid) {
                            isUpate = true;
                            if (item.userItem != null) {
                                item.isRefresh = false;
                                item.userItem.relation = relation;
                            }
                        }
                    } else {
                        if (!isUpate) {
                            isUpate = updateRecommendUserHorizontal(baseItem, uid, relation);
                        }
                    }
                }
            }
            if (isUpate && null != mAdapter) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Hook for rows holding recommended users; returning true marks the list changed so the full
     * redraw runs. The base returns false.
     */
    protected boolean updateRecommendUserHorizontal(BaseItem item, long uid, int relation) {//子类去实现，留着子类用
        return false;
    }

    /**
     * Removes the post row, then the divider that slides into its index. Example: in [1001, A,
     * 1001, B, 1001], deleting B at index 3 removes it, the divider moves to 3 and is removed,
     * leaving [1001, A, 1001]. With no match start stays -1 and no divider is removed.
     */
    protected void updateAfterDelete(long pid) {
        int start = -1;
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem baseItem = mItems.get(i);
                if (baseItem != null
                        && (baseItem.itemType == 1
                        || baseItem.itemType == 3 || baseItem.itemType == 2)) {
                    long tPid = ((CommunityPostItem) baseItem).pid;
                    if (tPid == pid) {
                        mItems.remove(i);
                        start = i;
                        if (mAdapter != null) {
                            mAdapter.notifyItemRemoved(start);
                            int count = mItems.size() - start;
                            mAdapter.notifyItemRangeChanged(start, count);
                        }
                        break;
                    }
                }
            }
            //删除帖子后面的分隔项
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem baseItem = mItems.get(i);
                if (baseItem != null && baseItem.itemType == 1001) {
                    if (start == i) {
                        mItems.remove(i);
                        if (mAdapter != null) {
                            mAdapter.notifyItemRemoved(i);
                            int count = mItems.size() - i;
                            mAdapter.notifyItemRangeChanged(i, count);
                        }
                        break;
                    }
                }
            }
        }
        // checkEmpty runs whether or not a row was removed.
        checkEmpty();
    }

    /**
     * Hook run by the collect handler after every successful collect or uncollect; the base does
     * nothing.
     */
    protected void deleteByUnCollect(long pid) {

    }

    //点赞跟新帖子列表
    protected void updatePostAfterLike(long pid, boolean like, boolean addNum) {
        // Sets the liked state on the first matching row, clears its zaning flag and, when addNum
        // is true, moves likeNum by one toward the new state; only that row is redrawn.
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem baseItem = mItems.get(i);
                if (baseItem.itemType == 1
                        || baseItem.itemType == 3 || baseItem.itemType == 2) {
                    CommunityPostItem changeItem = (CommunityPostItem) baseItem;
                    if (changeItem.pid == pid) {
                        changeItem.isLiked = like;
                        changeItem.zaning = false;
                        if (addNum) {
                            if (like) {
                                changeItem.likeNum += 1;
                            } else {
                                changeItem.likeNum -= 1;

                            }
                        }
                        if (mAdapter != null) {
                            mAdapter.notifyItemChanged(i);
                        }
                        break;
                    }
                }
            }
        }
    }

    //跟新评论数
    protected void updateCommentNum(long pid, int replyNum, boolean isAdd) {
        // Adding raises commentNum by one only. Removing lowers commentNum by one and replyNum by
        // the replies removed with it, both floored at 0. Example: commentNum 3 and replyNum 5,
        // removing a comment with 2 replies leaves 2 and 3.
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem baseItem = mItems.get(i);
                if (baseItem != null && (baseItem.itemType == 1
                        || baseItem.itemType == 3 || baseItem.itemType == 2)) {
                    CommunityPostItem item = (CommunityPostItem) baseItem;
                    if (item.pid == pid) {
                        if (isAdd) {
                            item.commentNum += 1;
                        } else {
                            item.commentNum -= 1;
                            if (item.commentNum < 0) {
                                item.commentNum = 0;
                            }
                            item.replyNum = item.replyNum - replyNum;
                            if (item.replyNum < 0) {
                                item.replyNum = 0;
                            }
                        }
                        if (mAdapter != null) {
                            mAdapter.notifyItemChanged(i);
                        }
                        break;
                    }
                }
            }
        }
    }

    //跟新回复数
    protected void updateReplyNum(long pid, boolean isAdd) {
        // Moves replyNum by one on the first matching row; decrements stop at 0.
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem baseItem = mItems.get(i);
                if (baseItem != null && (baseItem.itemType == 1
                        || baseItem.itemType == 3 || baseItem.itemType == 2)) {
                    CommunityPostItem item = (CommunityPostItem) baseItem;
                    if (item.pid == pid) {
                        if (isAdd) {
                            item.replyNum += 1;
                        } else {
                            item.replyNum -= 1;
                            if (item.replyNum < 0) {
                                item.replyNum = 0;
                            }
                        }
                        if (mAdapter != null) {
                            mAdapter.notifyItemChanged(i);
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Read only when the adapter is created, so an override must give its final answer by the
     * first list build.
     */
    protected boolean needFollowBtn() {
        return false;
    }

    /**
     * Hook for rows that updatePostList places just below the leading divider and above the posts.
     */
    protected void addListTop(List<BaseItem> list) {

    }

    /**
     * Hook for rows that updatePostList places after the posts and the footer.
     */
    protected void addLocalTopic(List<BaseItem> list) {

    }

    /**
     * Removes every row of the given type; i steps back after each removal so the row that shifts
     * into place is checked. The adapter is not notified, so callers must refresh it.
     */
    protected void deleteItemByType(int type) {
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem baseItem = mItems.get(i);
                if (baseItem != null && baseItem.itemType == type) {
                    mItems.remove(i);
                    i--;
                }
            }
        }
    }

    /**
     * Nothing is sent until the user confirms; the positive button shows the waiting view and
     * requests deletion with cid and pid.
     */
    protected void delete(final long cid, final long pid) {
        DWDialog.showCommonDialog(this, R.string.str_prompt, R.string.str_community_sure_to_delete_this_topic,
                R.layout.bt_custom_hdialog, true, R.string.str_confirm, R.string.str_cancel, new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        showBTWaittingView();
                        CommunityMgr.getInstance().requestDeletePost(cid, pid);
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    /**
     * Logs a Follow event with State 1 and the uid, then shows the waiting view and requests the
     * follow, passing followUid before uid; unfollow differs only in State 0 and the false flag.
     */
    protected void follow(long uid, long followUid, String logTrackId) {
        HashMap<String, String> logExt = new HashMap<>();
        logExt.put("State", "1");
        logExt.put("uid", String.valueOf(uid));
        addLog("Follow", logTrackId, logExt);
        showBTWaittingView();
        CommunityMgr.getInstance().requestUserFollow(followUid, uid, true);
    }

    protected void unfollow(long uid, long followUid, String logTrackId) {
        HashMap<String, String> logExt = new HashMap<>();
        logExt.put("State", "0");
        logExt.put("uid", String.valueOf(uid));
        addLog("Follow", logTrackId, logExt);
        showBTWaittingView();
        CommunityMgr.getInstance().requestUserFollow(followUid, uid, false);
    }

    /**
     * collect and uncollect differ only in the flag sent with the request.
     */
    protected void collect(long pid, long uid) {
        showBTWaittingView();
        CommunityMgr.getInstance().requestPostCollect(pid, uid, true);
    }

    protected void uncollect(long pid, long uid) {
        showBTWaittingView();
        CommunityMgr.getInstance().requestPostCollect(pid, uid, false);
    }

    /**
     * After confirmation, logs a Complain event and submits a Complain whose uid is mUid, reporter
     * is the signed-in user and source is 21; the complain handler reports the outcome.
     */
    protected void reportPost(final long pid) {
        DWDialog.showCommonDialog(this, R.string.str_prompt, R.string.str_community_sure_to_report_this_topic,
                R.layout.bt_custom_hdialog, true, R.string.str_confirm, R.string.str_cancel, new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        addLog(null, null, "Complain", mLogTrackInfo);
                        showBTWaittingView();
                        Complain complain = new Complain();
                        complain.setUid(mUid);
                        complain.setReporter(UserDataMgr.getInstance().getUID());
                        complain.setSource(21);
                        CommunityMgr.getInstance().submitReport(complain);
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    /**
     * The Click log is written only when the post is in the list, but the detail page opens in
     * every case.
     */
    protected void toPostDetail(long pid) {
        CommunityPostItem postItem = getPostItem(pid);
        if (postItem != null) {
            addLog(null, null, "Click", postItem.logTrackInfoV2);
        }
        Intent intent = new Intent(this, CommunityTopicDetailActivity.class);
        intent.putExtra("community_post_id", pid);
        startActivity(intent);
    }

    /**
     * Acts only when type is 1, so banner rows of type 2 or 3 open nothing here. For the matching
     * post, a video plays only when localState is 0, otherwise a wait tip shows; images open the
     * gallery at position. The loop stops at the first match.
     */
    protected void toPhotoGallery(int position, long pid, int type) {
        if (mItems == null) return;
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem baseItem = mItems.get(i);
            if (baseItem != null && baseItem.itemType == type && type == 1) {
                CommunityPostItem item = (CommunityPostItem) baseItem;
                if (pid == item.pid) {
                    if (item.isVideo) {
                        if (item.localState == 0) {
                            AliAnalytics.logCommunityV3(getPageNameWithId(), "Click_Video", item.logTrackInfoV2);
                            FileItem itemFile = CommunityUtils.getVideoFileItem(item.fileItemList);
                            if (itemFile != null) {
                                // Passes this as the OnPlayVideoCustomIntent, whose
                                // putCustomExtras is defined below.
                                PlayVideoUtils.playVideo(this, 0L, 0L, itemFile.local, itemFile.fileData, false, false, false, this);
                            }
                        } else {
                            ConfigCommonUtils.showTipInfo(this, R.string.uploading_to_wait);
                        }
                    } else {
                        addLog(null, null, "View_Image", item.logTrackInfoV2);
                        toPhotoGallery(position, item.fileItemList);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Returns without navigating when there are no files or makeParams yields no entries;
     * otherwise opens the large-view route at position with saving allowed.
     */
    protected void toPhotoGallery(int position, List<FileItem> fileItems) {
        if (fileItems == null || fileItems.isEmpty()) {
            return;
        }
        LargeViewParams largeViewParams = LargeViewParam.makeParams(fileItems);
        if (ArrayUtils.isEmpty(largeViewParams.mLargeViewParams)) {
            return;
        }
        Intent intent = QbbRouter.with(this).build("qbb6url://app/largeView/base").forIntent();
        intent.putExtra("extra_large_view_params", largeViewParams);
        intent.putExtra("can_save", true);
        intent.putExtra("position", position);
        startActivity(intent);
    }

    /**
     * Hook with no behaviour in this class.
     */
    protected void back() {

    }

    /**
     * Hook run after the list changes in updatePostList and updateAfterDelete; empty here.
     */
    protected void checkEmpty() {

    }

    /**
     * Hook run after updatePostList replaces the list; empty here.
     */
    protected void checkUploadStatus() {

    }

    @Override
    public void onAvatarClick(long userId, String logTrackInfo) {
        // Opens the profile screen built by MyCommunityActivity for userId.
        Intent intent = MyCommunityActivity.buildIntent(this, userId);
        startActivity(intent);
    }

    /**
     * Opens the composer in reply mode; the post id comes from mPid, while cid and replyUid go in
     * as the comment and reply targets.
     */
    protected void toComment(String replyNick, long cid, long replyUid, long uid, boolean isReply) {
        Intent intent = new Intent(this, CommunityNewTopicActivity.class);
        intent.putExtra("community_from_reply", true);
        intent.putExtra("community_reply_tip", replyNick);
        intent.putExtra("community_comment_id", cid);
        intent.putExtra("community_reply_id", replyUid);
        intent.putExtra("community_post_id", mPid);
        intent.putExtra("community_need_reply_add", isReply);
        intent.putExtra("uid", uid);
        startActivity(intent);
    }

    protected void toOwn(long uid) {
        // A uid of 0 is ignored.
        if (uid == 0) return;
        Intent intent = MyCommunityActivity.buildIntent(this, uid);
        startActivity(intent);
    }

    /**
     * Logging hook with no behaviour in this class.
     */
    protected void addViewBannerLog() {

    }

    /**
     * Per-row logging hook with no behaviour in this class.
     */
    protected void addViewItemLog(BaseItem baseItem) {

    }

    /**
     * Logs at once with value 1 or 0, then sends the request 200 ms later through
     * sendMessageOnBase; does nothing while mStaticHandler is null.
     */
    protected void requestCommentLike(long cid, boolean isLike, String logTrackInfo) {
        if (mStaticHandler != null) {
            addLog(null, isLike ? "1" : "0", "Like", logTrackInfo);
            sendMessageOnBase(() -> doCommentLike(cid, isLike), 200L);
        }
    }

    private void doCommentLike(long cid, boolean isLike) {
        CommunityMgr.getInstance().requestCommentLike(cid, mPid, isLike);
    }

    /**
     * Stores isResult in isGetFinish. With isProgress the spinner shows and the refresh bar is
     * hidden and disabled; otherwise, only when isResult is true, the spinner hides and the bar is
     * shown, enabled and told the refresh finished. Both false only updates the flag.
     */
    protected void updateProgressAndUpdateBar(boolean isResult, boolean isProgress) {
        isGetFinish = isResult;
        if (isProgress) {
            if (mProgress != null) {
                mProgress.setVisibility(View.VISIBLE);
            }
            if (mUpdateBar != null) {
                mUpdateBar.setVisibility(View.GONE);
                mUpdateBar.setRefreshListener(this);
                mUpdateBar.setRefreshEnabled(false);
            }
        } else {
            if (isResult) {
                if (mProgress != null) {
                    mProgress.setVisibility(View.GONE);
                }
                if (mUpdateBar != null) {
                    mUpdateBar.setVisibility(View.VISIBLE);
                    mUpdateBar.setRefreshEnabled(true);
                    mUpdateBar.finishRefresh();
                }
            }
        }
    }

    /**
     * No action in this class.
     */
    @Override
    public void onItemArticleClick(String logTrackInfo, String qbb6Url) {

    }

    /**
     * No action in this class.
     */
    @Override
    public void onItemVideoClick(FileItem fileItem, String logTrackInfo) {

    }

    /**
     * No action in this class.
     */
    @Override
    public void onUpMore() {

    }

    /**
     * A post missing from the list shows nothing; mCurrentSharePid is set before the share bar
     * opens.
     */
    public void showOperDlg(long pid, CommunityPostItem postItem) {
        if (postItem == null) return;
        if (mCommunityShareHelper == null) {
            initShareBar();
        }
        mCurrentSharePid = pid;
        mCommunityShareHelper.showShareBar(postItem);
    }

    /**
     * Hook run by the follow handler with the new relation before rows are updated; empty here.
     */
    protected void onUserFollow(int relation, long uid) {

    }

    /**
     * Hook run after collect changes and when a collected post is deleted; empty here.
     */
    protected void onUserCollect(boolean isCollected) {

    }

    /**
     * Hook run when a deleted post was in this list, before its row is removed; empty here.
     */
    protected void onUserDelete() {

    }

    /**
     * True when no row other than a 1001 divider exists, null rows counting as dividers; also true
     * for a null or empty list.
     */
    protected boolean isOnlyTitleDivItem() {
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType != 1001) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Compares uid with the signed-in user's id.
     */
    public static boolean isSelf(long uid) {
        long curuid = UserDataMgr.getInstance().getUID();
        return uid == curuid;
    }

    /**
     * Same 200 ms delay as comment likes; doPostLike is static, so the delayed lambda captures
     * only the three values.
     */
    @Override
    public void onLike(long pid, long uid, boolean isLike, String logTrackInfo) {
        if (mStaticHandler != null) {
            addLog(null, isLike ? "1" : "0", "Like", logTrackInfo);
            sendMessageOnBase(() -> doPostLike(pid, uid, isLike), 200L);
        }
    }

    private static void doPostLike(long pid, long uid, boolean isLike) {
        CommunityMgr.getInstance().requestPostLike(pid, uid, isLike);
    }

    @Override
    public void onComment(long pid, boolean isEdit, String logTrackInfo) {
        if (isEdit) {
            // Users without a name get the fix-name dialog with type 1 and the post id instead of
            // the composer.
            if (ConfigUtils.isEmptyUserName()) {
                ConfigCommonUtils.showFixNameErrorDlg(this, 1, pid);
            } else {
                Intent intent = new Intent(this, CommunityNewTopicActivity.class);
                intent.putExtra("community_from_comment", true);
                intent.putExtra("community_post_id", pid);
                startActivity(intent);
            }
        } else {
            // Without isEdit, opens the post detail page flagged as coming from a comment.
            Intent intent = new Intent(this, CommunityTopicDetailActivity.class);
            intent.putExtra("community_post_id", pid);
            intent.putExtra("community_from_comment", true);
            startActivity(intent);
        }
    }

    /**
     * The row is looked up by pid; showOperDlg ignores a post not in the list.
     */
    @Override
    public void onMoreClick(long uid, long pid) {
        CommunityPostItem postItem = getPostItem(pid);
        showOperDlg(pid, postItem);
    }

    @Override
    public void onFollow(long uid, long followUid, String logTrackInfo) {
        follow(uid, followUid, logTrackInfo);
    }

    @Override
    public void onAllTopicClick(long pid, String logTrackInfo) {
        toPostDetail(pid);
    }

    /**
     * A single image or video tap opens at position 0; a thumbnail tap opens at its pos.
     */
    @Override
    public void onSingleClick(int itemType, long pid) {
        toPhotoGallery(0, pid, itemType);
    }

    @Override
    public void onThumbClick(int itemType, long pid, int pos) {
        toPhotoGallery(pos, pid, itemType);
    }

    /**
     * Opens the tag's link when present, and logs the click with itemId 0 and the tag's postfix as
     * title even when there is no link.
     */
    @Override
    public void onShareTagClick(CommunityShareTagItem shareTagItem, String logTrackInfo) {
        if (null != shareTagItem) {
            String qbb6Url = shareTagItem.qbb6Url;
            if (!TextUtils.isEmpty(qbb6Url)) {
                onQbb6Click(qbb6Url);
            }
            HashMap<String, String> params = new HashMap<>(3);
            params.put("itemType", "compostLink");
            params.put("itemId", "0");
            params.put("title", shareTagItem.postfix);
            addLog("Click", logTrackInfo, params);
        }
    }

    @Override
    public void onContentClick(long pid, String logTrackInfo) {
        toPostDetail(pid);
    }

    /**
     * Without a link, postType 1 opens the video tag page and any other value, including null, the
     * tag host page; with a link the link is followed.
     */
    @Override
    public void onPostTagClick(String qbb6url, long tagId, String tagName, Integer postType) {
        if (TextUtils.isEmpty(qbb6url)) {
            if (postType != null && postType == 1) {
                Intent intent = VideoPostTagActivity.buildIntent(this, tagId, tagName);
                startActivity(intent);
            } else {
                Intent intent = PostTagHostActivity.buildIntent(this, tagId, tagName);
                startActivity(intent);
            }
        } else {
            onQbb6Click(qbb6url);
        }
    }

    /**
     * True when any row of type 1, 2 or 3 has this post id.
     */
    protected boolean containPid(long pid) {
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && (item.itemType == 1
                        || item.itemType == 3 || item.itemType == 2)) {
                    CommunityPostItem postItem = (CommunityPostItem) item;
                    if (postItem.pid == pid) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * False both when the post is missing and when no matching row is collected; scanning
     * continues past a non-collected match.
     */
    private boolean isPostCollected(long pid) {
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && (item.itemType == 1
                        || item.itemType == 3 || item.itemType == 2)) {
                    CommunityPostItem postItem = (CommunityPostItem) item;
                    if (postItem.pid == pid) {
                        if (postItem.isCollected) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns the first row of type 1, 2 or 3 with this post id, or null.
     */
    protected CommunityPostItem getPostItem(long pid) {
        CommunityPostItem postItem = null;
        BaseItem updater = null;
        if (mItems != null) {
            for (int j = 0; j < mItems.size(); j++) {
                updater = mItems.get(j);
                if (updater != null) {
                    if (updater.itemType == 1 || updater.itemType == 2 || updater.itemType == 3) {
                        CommunityPostItem item = (CommunityPostItem) updater;
                        if (item.pid == pid) {
                            postItem = item;
                            break;
                        }
                    }
                }
            }
        }
        return postItem;
    }

    /**
     * Wraps key and value into the log extra info and sends it with this page's name.
     */
    protected void addLog(String key, String value, String action, String logTrackInfo) {
        AliAnalytics.logCommunityV3(getPageNameWithId(), action, logTrackInfo, AliAnalytics.getLogExtInfo(key, value, null, null, null, null, null, null));
    }

    /**
     * Follows the window's link when it has one and logs the click with itemId 1, where share tags
     * use 0.
     */
    protected CommunityPostWindowView.OnPostWindowClickCallback onPostWindowClickCallback = new CommunityPostWindowView.OnPostWindowClickCallback() {
        @Override
        public void OnPostWindowClick(CommunityPostItem item) {
            if (null != item) {
                if (null != item.communityPostWindowItem) {
                    onQbb6Click(item.communityPostWindowItem.getQbb6Url());
                }
                HashMap<String, String> params = new HashMap<>();
                params.put("itemType", "compostLink");
                params.put("itemId", "1");
                addLog("Click", item.logTrackInfoV2, params);
            }
        }
    };

    /**
     * Sends the given extra map as is, with key used as the action.
     */
    public void addLog(String key, String logTrackInfo, HashMap<String, String> logExt) {
        AliAnalytics.logCommunityV3(getPageNameWithId(), key, logTrackInfo, logExt);
    }

    @Override
    public void onDoRefresh(RefreshableView view) {
        // Starts the refresh only after a result has arrived, as recorded in isGetFinish.
        if (mUpdateBar != null && isGetFinish) {
            mUpdateBar.startRefresh(true);
        }
    }

    @Override
    public void onBTMore() {
        // Disables pull-to-refresh while more data loads, again only once isGetFinish is true.
        if (mUpdateBar != null && isGetFinish) {
            mUpdateBar.setRefreshEnabled(false);
        }
    }

    @Override
    public void putCustomExtras(Intent intent) {
        intent.putExtra("from_community", true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Lets the handlers show tips and errors again.
        mPause = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        mPause = true;
    }

    @Override
    public void onDestroy() {
        // The share helper is released and nulled; showOperDlg would recreate it if called later.
        super.onDestroy();
        mDestroy = true;

        if (mCommunityShareHelper != null) {
            mCommunityShareHelper.destroy();
            mCommunityShareHelper = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request 142 triggers refreshOwn.
        if (resultCode != RESULT_OK) return;
        switch (requestCode) {
            case 142:
                refreshOwn();
                break;
        }
    }

    /**
     * Hook for reloading the page's own data; empty here.
     */
    protected void refreshOwn() {

    }
}
