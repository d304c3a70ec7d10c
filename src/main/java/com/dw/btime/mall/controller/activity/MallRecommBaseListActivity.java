/*
 * Base screen for a paged recommendation list. It holds the list, empty view, progress view,
 * pull-to-refresh bar and back-to-top layout, which a subclass binds, and it keeps the load state
 * in mState. setState maps each state onto those views and onto the footer spinner. setIsGetMore
 * shows or hides that spinner on the TYPE_MORE row when the row is on screen. Subclasses fill
 * mItems through updateList and onMoreRecomm, which are empty here, and onScroll shows the
 * back-to-top layout once the list is scrolled far enough down. onDestroy detaches the adapter and
 * drops the item list and handler.
 */
package com.dw.btime.mall.controller.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.RefreshableView;
import com.dw.btime.config.life.BTListBaseActivity;
import com.dw.btime.dto.mall.MallItemRecommend;
import com.dw.btime.mall.R;

import java.util.List;

public class MallRecommBaseListActivity extends BTListBaseActivity implements
        AbsListView.OnScrollListener {
    /**
     * TYPE_RECOMM and TYPE_MORE are 0 and 1, and the subclass adapter returns them directly as
     * view types with a view-type count of two.
     */
    public static final int TYPE_RECOMM = 0;
    public static final int TYPE_MORE = 1;
    public static final int TYPE_COUPON = 2;
    public static final int TYPE_DIV = 3;
    protected View mEmpty;
    protected View mProgress;
    protected ListView mListView;
    protected RefreshableView mUpdateBar;
    protected RelativeLayout mGotoTopLayout;
    protected int mState;
    /**
     * One shared footer object is appended and removed as pages arrive, and its position in mItems
     * is found by itemType.
     */
    protected BaseItem mMoreItem = new BaseItem(TYPE_MORE);
    protected List<BaseItem> mItems = null;
    protected boolean mIsGetMore;
    /**
     * Request id of the pending load-more call, where 0 means none; responses are matched against
     * it to tell a next page from a full reload.
     */
    protected long mMoreRequestId = 0;
    protected Handler mHandler = new Handler();
    protected int mScreenWidth;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Screen width is cached here for subclasses to size rows and images.
        mScreenWidth = BTScreenUtils.getScreenWidth(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mListView != null) {
            mListView.setAdapter(null);
            mListView = null;
        }
        if (mItems != null) {
            mItems.clear();
            mItems = null;
        }
        if (mHandler != null) {
            mHandler.removeCallbacks(null);
            mHandler = null;
        }
    }

    protected void setEmptyVisible(boolean isVisible, boolean animat) {
        DWViewUtils.setEmptyViewVisible(mEmpty, this, isVisible, animat);
    }

    /**
     * State 3 marks a running load-more: it turns the footer spinner on and disables
     * pull-to-refresh so a refresh cannot start meanwhile. State 2 hides the centre progress and
     * calls startRefresh only when updateFromService is false, passing the inverse of firstGet.
     * Any other state, 0 included, shows the bar, hides progress, stops the footer spinner,
     * re-enables refresh and ends the refresh animation.
     */
    protected void setState(int state, boolean updateFromService, boolean firstGet) {
        mState = state;
        if (mState == 1) {//state: 1. loading 0. normal 2. refresh
            if (mProgress != null) {
                mProgress.setVisibility(View.VISIBLE);
            }
            if (mUpdateBar != null) {
                mUpdateBar.setVisibility(View.GONE);
            }
        } else if (mState == 3) {
            setIsGetMore(true);
            if (mUpdateBar != null) {
                mUpdateBar.setRefreshEnabled(false);
            }
        } else if (mState == 2) {
            if (mProgress != null) {
                mProgress.setVisibility(View.GONE);
            }
            if (!updateFromService) {
                if (mUpdateBar != null) {
                    mUpdateBar.startRefresh(!firstGet);
                }
            }
        } else {
            if (mUpdateBar != null) {
                mUpdateBar.setVisibility(View.VISIBLE);
            }
            if (mProgress != null) {
                mProgress.setVisibility(View.GONE);
            }
            setIsGetMore(false);
            if (mUpdateBar != null) {
                mUpdateBar.setRefreshEnabled(true);
                mUpdateBar.finishRefresh();
            }
        }
    }

    @Override
    public void setIsGetMore(boolean isGetMore) {
        // Without items or a list there is no footer row to update, and mIsGetMore is left
        // unchanged.
        if (mItems == null || mListView == null)
            return;
        mIsGetMore = isGetMore;
        // Adapter index i is on screen when i - (firstVisiblePos - headCnt) is in [0, childCount).
        // Example: with one header, first visible position 5 and 6 children, items 4 to 9 are
        // shown, and item 7 is child 7 - 5 + 1 = 3.
        int headCnt = mListView.getHeaderViewsCount();
        int firstVisiblePos = mListView.getFirstVisiblePosition();
        int itemCnt = mListView.getChildCount();
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem baseItem = mItems.get(i);
            if (baseItem != null && baseItem.itemType == TYPE_MORE) {
                if (i >= (firstVisiblePos - headCnt)
                        && i < (firstVisiblePos - headCnt + itemCnt)) {
                    View v = mListView.getChildAt(i - firstVisiblePos + headCnt);
                    if (v != null) {
                        View progressBar = v.findViewById(R.id.more_item_progress);
                        if (mIsGetMore) {
                            if (progressBar != null) {
                                progressBar.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (progressBar != null) {
                                progressBar.setVisibility(View.GONE);
                            }
                        }
                    }
                }
                // Only the first TYPE_MORE row is considered, and the loop stops there whether or
                // not it is visible; off-screen footers take mIsGetMore when the adapter binds
                // them.
                break;
            }
        }
    }

    protected void updateList() {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // The threshold of 16 counts header views too, since AbsListView positions include them.
        if (firstVisibleItem >= 16) {
            setGotoTopLayoutVisible(true);
        } else {
            setGotoTopLayoutVisible(false);
        }
    }

    protected void onMoreRecomm(List<MallItemRecommend> recommends, boolean hasMore) {

    }

    protected void setGotoTopLayoutVisible(boolean isVisible) {
        if (mGotoTopLayout != null) {
            if (isVisible) {
                // Visibility is written only when it actually changes, because onScroll calls this
                // on every scroll event.
                if (mGotoTopLayout.getVisibility() == View.INVISIBLE
                        || mGotoTopLayout.getVisibility() == View.GONE) {
                    mGotoTopLayout.setVisibility(View.VISIBLE);
                }
            } else {
                if (mGotoTopLayout.getVisibility() == View.VISIBLE) {
                    mGotoTopLayout.setVisibility(View.GONE);
                }
            }
        }
    }
}
