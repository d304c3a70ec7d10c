/*
 * Base FrameLayout for one community category's paged list. It holds the state that subclasses
 * share: category id, item list, request ids, refresh state and paging cursor. It also declares
 * empty hooks that subclasses fill in, such as initRecyclerView, selfRefresh and the
 * message-receiver pair. onCreate must run first: it records the page id, builds a user cache from
 * the stored user list for the category, wires the pull-to-refresh bar and registers back-log
 * monitoring. setState drives the update bar and progress view, and autoRefresh chooses between
 * replaying cached data, calling selfRefresh or just returning to idle.
 */
package com.dw.btime.community.view;

import android.content.Context;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.DiffUtil;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.helper.RefreshHelper;
import com.dw.btime.base_library.view.RefreshProgressView;
import com.dw.btime.base_library.view.RefreshableView;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.base_library.view.recyclerview.OnLoadMoreListener;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.community.ICategoryRefresh;
import com.dw.btime.community.R;
import com.dw.btime.community.item.CommunityPromItem;
import com.dw.btime.community.mgr.CommunityMgr;
import com.dw.btime.community.mgr.CommunitySp;
import com.dw.btime.community.mgr.CommunityUserCacheHelper;
import com.dw.btime.community.utils.CommunityPageListDiffCallBack;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.helper.DWApiCacheConfig;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.dto.community.CategorySimple;
import com.dw.btime.dto.community.User;
import com.dw.log.back.OnLogInfo;

import java.util.HashMap;
import java.util.List;

public class CommunityBaseListView extends FrameLayout implements RefreshableView.RefreshListener, OnLoadMoreListener, OnLogInfo {
    protected BaseActivity mActivity;
    protected int mContentTvSingleHeight;
    protected RecyclerListView mRecyclerView;
    protected View mProgress;
    protected boolean mPause = false;
    /**
     * Holds the values handled by setState: 1 initial loading, 2 pull refresh, 3 refresh locked;
     * any other value is treated as idle.
     */
    protected int mState;
    protected boolean mDestroy;
    protected boolean mIsCurrentTab = false;
    protected RefreshableView mUpdateBar;
    protected RefreshProgressView mRefreshProgressView;
    /**
     * Category id, left at 0 unless onCreate receives an item with an id. It keys the cursor
     * store, the page names and the API cache check; 1 together with mShowRecommend selects the
     * recommend-user endpoint.
     */
    protected long mCid;
    protected List<BaseItem> mItems;
    protected boolean mShowRecommend = false;
    /**
     * autoRefresh returns to idle only while both this and mMoreRequestId are 0.
     */
    protected int mRequestId;
    protected int mMoreRequestId;
    protected View mEmpty;
    protected CommunityUserCacheHelper userCacheHelper;
    protected OnQbb6UrlListener mOnQbb6UrlListener;
    protected OnPlayVideoListener mOnPlayVideoListener;
    protected OnCanLogListener mOnCanListener;
    protected OnAdCloseClickListener onAdCloseClickListener;
    protected OnUserCacheGetListener userCacheGetListener;
    private ICategoryRefresh categoryRefresh;
    /**
     * Paging cursor filled by getCommunityIds. The fields are boxed, so they stay null until a
     * stored cursor is found for mCid.
     */
    protected Integer mStartIndex;
    protected Long mLastId;
    protected Long mStartId;
    protected Boolean mLoadMore;

    /**
     * Read once here and applied to both the refresh view and the progress view heights in
     * initUpdateBar.
     */
    private int updateBarHeight;
    /**
     * Appended after "##" in getPageNameWithId.
     */
    private int pageId;

    public CommunityBaseListView(Context context) {
        super(context);
        updateBarHeight = getResources().getDimensionPixelSize(R.dimen.update_bar_height_commnutity);
    }

    public void setICategoryRefresh(ICategoryRefresh categoryRefresh) {
        this.categoryRefresh = categoryRefresh;
    }

    public void setUserCacheGetListener(OnUserCacheGetListener userCacheGetListener) {
        this.userCacheGetListener = userCacheGetListener;
    }

    public void setOnQbb6UrlListener(OnQbb6UrlListener onQbb6UrlListener) {
        mOnQbb6UrlListener = onQbb6UrlListener;
    }

    public void setOnPlayVideoListener(OnPlayVideoListener onPlayVideoListener) {
        this.mOnPlayVideoListener = onPlayVideoListener;
    }

    public void setOnAdCloseClickListener(OnAdCloseClickListener onAdCloseClickListener) {
        this.onAdCloseClickListener = onAdCloseClickListener;
    }

    /**
     * Does nothing after onDestroy or with a null activity. mActivity is assigned before
     * initUpdateBar and initRecyclerView, so subclass overrides can use it. Without an item id,
     * the helper is still created but starts with no stored users.
     */
    protected void onCreate(BaseActivity activity, CategorySimple item, int pageId) {
        if (mDestroy) return;
        if (activity == null) return;
        this.pageId = pageId;
        userCacheHelper = new CommunityUserCacheHelper();
        if (item != null && item.getId() != null) {
            mCid = item.getId();
            userCacheHelper.initUserCache(CommunityMgr.getInstance().getUserListInSp(mCid));
        }
        mActivity = activity;
        initUpdateBar();
        initRecyclerView(mActivity);
        AliAnalytics.monitorBackLog(this, this);

    }

    protected void initRecyclerView(BaseActivity activity) {
    }

    /**
     * Returns early unless both the progress view and the update bar are already set, so a
     * subclass must assign them before onCreate reaches this call.
     */
    protected void initUpdateBar() {
        if (mRefreshProgressView == null || mUpdateBar == null) {
            return;
        }
        mRefreshProgressView.setVisibility(VISIBLE);
        mUpdateBar.setRefreshProgressView(mRefreshProgressView);
        mUpdateBar.setRefreshViewHeight(updateBarHeight);
        mUpdateBar.setRefreshProViewHeight(updateBarHeight);
        mUpdateBar.setNeedRefreshTop(false);
        mUpdateBar.setRefreshListener(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        onRegisterMessageReceiver();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Only these four listeners are dropped; categoryRefresh and userCacheGetListener survive
        // detach. setState(0) leaves the bar visible, enabled and finished.
        onAdCloseClickListener = null;
        mOnQbb6UrlListener = null;
        mOnPlayVideoListener = null;
        mOnCanListener = null;
        setState(0);
    }

    protected void onRegisterMessageReceiver() {

    }

    protected void onResume() {
        mPause = false;
    }

    /**
     * Setting mDestroy makes any later onCreate return at once. mItems becomes null, so
     * notifyDateAfterAdClose then does nothing.
     */
    protected void onDestroy() {
        mDestroy = true;

        if (mRecyclerView != null) {
            mRecyclerView.setAdapter(null);
        }
        if (mItems != null) {
            mItems.clear();
            mItems = null;
        }

        unRegisterMessageReceiver();
    }

    protected void unRegisterMessageReceiver() {

    }

    protected void showWaitDlg() {
        if (mActivity != null) {
            mActivity.showBTWaittingView();
        }
    }

    protected void hideWaitDlg() {
        if (mActivity != null) {
            mActivity.hideBTWaittingView();
        }
    }

    protected void refreshFollowListIfNeed() {
    }

    protected void onListItemClick(int i) {

    }

    /*
     *   mState    0 空闲，1 初始化loading，2 拉动update bar，主动刷新
     * */
    public void setState(int mState) {
        this.mState = mState;
        // State 1 hides the bar but leaves its refresh-enabled flag as it was.
        if (mState == 1) {
            if (mUpdateBar != null) {
                mUpdateBar.setVisibility(GONE);
            }
            if (mProgress != null) {
                mProgress.setVisibility(View.VISIBLE);
            }
        } else if (mState == 3) {
            if (mUpdateBar != null) {
                mUpdateBar.setRefreshEnabled(false);
            }
            if (mProgress != null) {
                mProgress.setVisibility(View.GONE);
            }
        } else if (mState == 2) {
            if (mUpdateBar != null) {
                mUpdateBar.setVisibility(VISIBLE);
                mUpdateBar.setRefreshEnabled(true);
                mUpdateBar.startRefresh(true, true);
            }
            if (mProgress != null) {
                mProgress.setVisibility(View.GONE);
            }
            if (mRecyclerView != null) {
                // The list jumps to position 0 as the refresh animation starts.
                mRecyclerView.scrollToPosition(0);
            }
        } else {
            if (mUpdateBar != null) {
                mUpdateBar.setVisibility(VISIBLE);
                mUpdateBar.setRefreshEnabled(true);
                mUpdateBar.finishRefresh();
            }
            if (mProgress != null) {
                mProgress.setVisibility(View.GONE);
            }
        }
    }

    protected void setEmptyVisible(boolean visible, boolean isHeightFull, String content) {

    }

    /**
     * Writes the cursor under the current mCid, so it must be called after onCreate has set the
     * category id.
     */
    protected void setCommunityIds(Integer startIndex, Long lastId,
                                   Long startId, Boolean loadMore) {
        CommunityMgr.setCommunityIds(mCid, startIndex, lastId,
                startId, loadMore);
    }

    protected void getCommunityIds() {
        // When nothing is stored for mCid, the four cursor fields keep their previous values.
        CommunityIds communityIds = CommunitySp.getInstance().getCommunityIds(mCid);
        if (communityIds != null) {
            mStartIndex = communityIds.startIndex;
            mLastId = communityIds.lastId;
            mStartId = communityIds.startId;
            mLoadMore = communityIds.loadMore;
        }
    }

    protected boolean checkRecommFollow() {

        return false;
    }

    public void setCurrentTab(boolean isCurrentTab) {
        // Repeated calls with the same value are ignored, so addLogIfNeed runs once per switch to
        // the current tab, not once per call.
        if (mIsCurrentTab == isCurrentTab) {
            return;
        }
        mIsCurrentTab = isCurrentTab;
        if (mIsCurrentTab) {
            addLogIfNeed();
        }

    }


    protected void addLogIfNeed() {

    }

    private boolean isEmptyVisible() {
        return mEmpty != null && mEmpty.getVisibility() == VISIBLE;
    }

    /**
     * Returns true only when the empty view is showing and a categoryRefresh is set that is not
     * itself refreshing. In that case selfRefresh is triggered; otherwise nothing happens.
     */
    public boolean refreshEmptyIfNeed() {
        if (isEmptyVisible()) {
            if (categoryRefresh != null && !categoryRefresh.isRefreshCategory()) {
                selfRefresh();
                return true;
            }
        }
        return false;
    }

    public void autoRefresh(boolean isRefreshCacheData) {
        autoRefresh(isRefreshCacheData, false);
    }

    public void autoRefresh(boolean isRefreshCacheData, boolean fromTemplate) {
        if (isRefreshCacheData) {
            updateListFromCache(fromTemplate);
        } else {
            // The cache key is the recommend-user path only for category 1 with recommendations
            // shown; every other case checks the category item list path.
            boolean needRefreshCategory = DWApiCacheConfig.isCacheExpired(
                    mCid == 1L && mShowRecommend
                            ? "/community/recommend/user/get" : "/community/category/item/list/get", mCid, 3);
            // A refresh needs both an expired cache and RefreshHelper's consent, and is delegated
            // to selfRefresh only when the category bar is not refreshing.
            if (needRefreshCategory && RefreshHelper.needRefresh(mActivity)) {
                if (categoryRefresh != null && !categoryRefresh.isRefreshCategory()) {
                    selfRefresh();
                    return;
                }
            }
            // For example, with mCid 1, mShowRecommend true, fresh cache and no pending request,
            // the state becomes 0 and pulling is then disabled again. The disabling is needed
            // because setState(0) just re-enabled it.
            if (mRequestId == 0 && mMoreRequestId == 0) {
                setState(0);
                if (mShowRecommend && mCid == 1L) {
                    if (mUpdateBar != null) {
                        mUpdateBar.setRefreshEnabled(false);
                    }
                }
            }
        }
    }

    public void selfRefresh() {

    }

    protected void updateListFromCache() {
        updateListFromCache(false);
    }

    /**
     * With fromTemplate true nothing happens here. Otherwise the refresh animation is shown and
     * the state is put back to idle 500 ms later.
     */
    protected void updateListFromCache(boolean fromTemplate) {
        if (!fromTemplate) {
            setState(2);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    setState(0);
                }
            }, 500);
        }
    }

    protected boolean showRecommend() {
        // Nulls count as 0, so a user with null follow and post counts gets recommendations; with
        // no self user the result is false.
        User user = CommunityMgr.getInstance().getSelfUser();
        if (user != null) {
            int focusNum = user.getFollowNum() != null ? user.getFollowNum() : 0;
            int postNum = user.getPostNum() != null ? user.getPostNum() : 0;
            return focusNum <= 0 && postNum <= 0;
        }

        return false;
    }

    public long getCid() {
        return mCid;
    }

    /**
     * A null or empty list counts as all dividers; one item with an itemType other than 1001 makes
     * the result false.
     */
    protected boolean isAllDiv(List<BaseItem> list) {
        if (list == null || list.isEmpty()) {
            return true;
        }
        for (BaseItem item : list) {
            if (item.itemType != 1001) {
                return false;
            }
        }
        return true;
    }

    protected String getErrorInfo(Message msg) {
        String error = null;
        try {
            if (msg != null) {
                // If msg.obj is not a CommonRes, the cast throws, the catch swallows it and null
                // is returned; a null message or obj also gives null.
                CommonRes res = (CommonRes) msg.obj;
                if (res != null) {
                    error = res.getErrorInfo();
                }
            }
        } catch (Exception e) {

        }
        return error;
    }

    @Override
    public void onUpMore() {

    }

    @Override
    public void onBTMore() {

    }

    @Override
    public void onDoRefresh(RefreshableView refreshableView) {

    }

    public interface OnQbb6UrlListener {
        //社区的跳转链接
        void onQbb6Click(String url);
    }

    public interface OnAdCloseClickListener {
        //社区推广的点击关闭
        void onAdCloseClick(CommunityPromItem item);
    }

    public interface OnPlayVideoListener {
        //正在播放
        void onPlayVideo(boolean isPlay, Object object);

        //广告视频的点击事件
        void onAdVideoClick(FileItem fileItem);
    }

    public interface OnCanLogListener {
        boolean onCanLog();
    }

    public interface OnUserCacheGetListener {
        CommunityUserCacheHelper getUserCacheHelper();
    }

    protected void addAdLog(String event, String value, HashMap<String, String> map) {
        // Events are dropped while another tab is current.
        if (!mIsCurrentTab) {
            return;
        }
        AliAnalytics.logAdV3(getPageNameWithId(), event, value, map);
    }

    protected void addLog(String event, String value, HashMap<String, String> map) {
        if (!mIsCurrentTab) {
            return;
        }
        AliAnalytics.logCommunityV3(getPageNameWithId(), event, value, map);
    }

    public String getPageName() {
        return "Community_" + mCid;
    }

    /**
     * For example, mCid 5 and pageId 3 give "Community_5##3".
     */
    public String getPageNameWithId() {
        return getPageName() + "##" + pageId;
    }

    @Override
    public String getBackLogTrackInfo() {
        return null;
    }

    @Override
    public String getBackPageNameWithId() {
        return getPageNameWithId();
    }

    @Override
    public HashMap<String, String> getBackExtInfo() {
        // A new map is built on every call, holding the category id under "Cid".
        HashMap<String, String> ext = new HashMap<>();
        ext.put("Cid", String.valueOf(mCid));
        return ext;
    }

    /**
     * Bails out when the empty view is showing. The refresh after jumping to the top follows the
     * same categoryRefresh guard as refreshEmptyIfNeed.
     */
    public void smoothMoveToTop() {
        if (mRecyclerView == null || mEmpty.getVisibility() == View.VISIBLE)
            return;
        if (categoryRefresh != null && !categoryRefresh.isRefreshCategory()) {
            mRecyclerView.scrollToPosition(0);
            selfRefresh();
        }
    }

    protected CommunityUserCacheHelper getUserCacheHelper() {
        // Whatever the listener supplies, possibly null, is merged into this view's own helper on
        // every call. The return value is null before onCreate has created that helper.
        CommunityUserCacheHelper cacheHelper = null;
        if (userCacheGetListener != null) {
            cacheHelper = userCacheGetListener.getUserCacheHelper();
        }
        if (userCacheHelper != null) {
            userCacheHelper.merge(cacheHelper);
            return userCacheHelper;
        } else {
            return null;
        }
    }

    public void notifyDateAfterAdClose(List<BaseItem> oldList, BaseRecyclerAdapter adapter) {
        // mItems must already hold the list after the ad was removed, and oldList must be a
        // separate snapshot of the list before, or the diff finds nothing.
        if (mItems != null && oldList != null) {
            //记录广告关闭后有变化的position
            CommunityPageListDiffCallBack callBack = new CommunityPageListDiffCallBack(oldList, mItems);
            DiffUtil.DiffResult result = DiffUtil.calculateDiff(callBack);
            if (adapter != null) {
                // The adapter gets the new list before the diff is dispatched, so the dispatched
                // positions match its contents. With no adapter, the computed diff is simply
                // discarded.
                adapter.setItems(mItems);
                result.dispatchUpdatesTo(adapter);
            }
        }
    }
}
