/*
 * Base activity for list screens that shares list views, the item list, a pull-to-refresh bar and
 * a progress view with its subclasses. setState turns a numeric state into the visibility of those
 * views and into the spinner on the list's load-more item. onScroll calls subclass hooks to load
 * more when that item is reached at the bottom, or at the top if enabled, and only in state 0.
 * onDestroy detaches adapters, drops the items and releases the file chooser and the URL-result
 * listener, and messages and activity results are forwarded to those helpers.
 */
package com.dw.btime.config.life;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.dw.btime.base_library.R;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.mgr.ActivityStack;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.RefreshableView;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.config.qbb6util.WebUrlResultAdapter;
import com.dw.btime.config.view.BTWebFileChooser;
import com.dw.btime.qbburl.OnHelperUrlResultListener;

import java.util.List;

public class BTListBaseActivity extends BaseActivity implements AbsListView.OnScrollListener,
        RefreshableView.RefreshListener {
    public static final String SHOW_AUDIO_STOP_DLG_ACTION = "show_audio_stop_dlg_action";
    protected BTWebFileChooser mBTWebFileChooser;
    public View mEmpty;
    public RecyclerListView mRecyclerView;
    public ListView mListView;
    public View mProgress;
    public List<BaseItem> mItems;
    public boolean mIsScroll;
    /**
     * False from onCreate and true once onDestroy has run.
     */
    public boolean mDestroy;
    /**
     * Last value passed to setState; onScroll only fires the load-more hooks while it is 0.
     */
    public int mState;
    public RefreshableView mUpdateBar;
    public boolean mIsGetMore;
    /**
     * Left at -1, needFontChange returns false; only 1008, 0, 8, 2 and 16 make it true.
     */
    public int mBaseType = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mDestroy = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopFileLoad();
        mDestroy = true;
        // Adapters are detached before the items are cleared and nulled. With mItems null,
        // setIsGetMore returns early and onScroll no longer calls the load hooks.
        if (mListView != null) {
            mListView.setAdapter(null);
        }
        if (mRecyclerView != null) {
            mRecyclerView.setAdapter(null);
        }
        if (mItems != null) {
            mItems.clear();
            mItems = null;
        }
        if (mBTWebFileChooser != null) {
            mBTWebFileChooser.unInitBTWebFileChooser();
            mBTWebFileChooser = null;
        }
        // destroy is called only when the listener is a WebUrlResultAdapter, such as the one
        // generateUrlHelpResultListener creates.
        if (mOnHelperUrlResultListener instanceof WebUrlResultAdapter) {
            ((WebUrlResultAdapter) mOnHelperUrlResultListener).destroy();
        }
        mOnHelperUrlResultListener = null;
    }

    public void setEmptyVisible(boolean visible, boolean setText, String content) {
        DWViewUtils.setEmptyViewVisible(mEmpty, this, visible, setText, content);
    }

    /**
     * State 1 hides the refresh bar and shows progress; 3 disables pull refresh and shows the
     * load-more spinner; 2 starts the refresh animation unless isUpdate, passing the inverse of
     * updateAnim; any other value, such as 0, shows the bar, applies enable, finishes refreshing
     * and hides the spinner.
     */
    public void setState(int state, boolean isUpdate, boolean updateAnim, boolean enable) {
        mState = state;
        if (state == 1) {
            DWViewUtils.setViewGone(mUpdateBar);
            DWViewUtils.setViewVisible(mProgress);
        } else if (state == 3) {
            if (mUpdateBar != null) {
                mUpdateBar.setRefreshEnabled(false);
            }
            setIsGetMore(true);
            DWViewUtils.setViewGone(mProgress);
        } else if (state == 2) {
            if (!isUpdate && mUpdateBar != null) {
                mUpdateBar.startRefresh(!updateAnim);
            }
            DWViewUtils.setViewGone(mProgress);
        } else {
            if (mUpdateBar != null) {
                mUpdateBar.setVisibility(View.VISIBLE);
                mUpdateBar.setRefreshEnabled(enable);
                mUpdateBar.finishRefresh();
            }
            setIsGetMore(false);
            DWViewUtils.setViewGone(mProgress);
        }
    }

    /**
     * Returns before storing the flag when there are no items or no ListView. Only the first
     * load-more item is considered, and its spinner changes only if it is on screen.
     */
    public void setIsGetMore(boolean isGetMore) {
        if (mItems == null || mListView == null) {
            return;
        }
        mIsGetMore = isGetMore;
        int firstPosition = mListView.getHeaderViewsCount();
        int firstVisiblePosition = mListView.getFirstVisiblePosition();
        int countVisible = mListView.getChildCount();
        int itemCount = mItems.size();
        for (int index = 0; index < itemCount; index++) {
            BaseItem item = mItems.get(index);
            if (item == null || item.itemType != getBTItemMoreType()) {
                continue;
            }
            // Item indexes exclude headers. Example: 1 header, first visible position 5 and 4
            // children give visible items 4 to 7, and item 6 is child 6 - (5 - 1) = 2.
            if (index < firstVisiblePosition - firstPosition
                    || index >= firstVisiblePosition - firstPosition + countVisible) {
                break;
            }
            View view = mListView.getChildAt(index -
                    (firstVisiblePosition - firstPosition));
            if (view != null) {
                View itemView = view.findViewById(R.id.more_item_progress);
                if (mIsGetMore) {
                    DWViewUtils.setViewVisible(itemView);
                } else {
                    DWViewUtils.setViewGone(itemView);
                }
            }
            break;
        }
    }

    protected void onListScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    /**
     * Default false, so the top load check in onScroll stays off unless a subclass enables it.
     */
    protected boolean isUpLoadMore() {
        return false;
    }

    protected void onBTUpMore() {
    }

    protected void onBTMore() {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case OnScrollListener.SCROLL_STATE_IDLE:
                mIsScroll = false;
                break;
            case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                mIsScroll = true;
                break;
            case OnScrollListener.SCROLL_STATE_FLING:
                mIsScroll = true;
                break;
            default:
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // firstVisibleItem counts header views, so this needs the list scrolled fully to its start
        // and the first item to be the load-more item.
        if (isUpLoadMore() && firstVisibleItem == 0
                && mState == 0) {
            if (mItems != null && mItems.size() > 0) {
                BaseItem item = mItems.get(0);
                if (item != null && item.itemType == getBTItemMoreType()) {
                    onBTUpMore();
                }
            }
        }
        // True when the last visible row is the last row, e.g. first 10 plus 5 visible out of 15;
        // it repeats on each scroll callback until mState leaves 0.
        if (firstVisibleItem + visibleItemCount == totalItemCount
                && mState == 0) {
            if (mItems != null && mItems.size() > 0) {
                BaseItem item = mItems.get(mItems.size() - 1);
                if (item != null && item.itemType == getBTItemMoreType()) {
                    onBTMore();
                }
            }
        }
        onListScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }

    /**
     * Default -1, which both load checks and setIsGetMore compare with item.itemType.
     */
    protected int getBTItemMoreType() {
        return -1;
    }

    @Deprecated
    public void startFileLoad() {
    }

    @Deprecated
    public void stopFileLoad() {
    }

    @Override
    public void onDoRefresh(RefreshableView view) {
    }

    /**
     * True only when this activity is the top entry of ActivityStack.
     */
    public boolean canShowPayBar() {
        return ActivityStack.getTopActivity() == this;
    }

    protected boolean needFontChange() {
        if (mBaseType == 1008 || mBaseType == 0 ||
                mBaseType == 8 ||
                mBaseType == 2 ||
                mBaseType == 16) {
            return true;
        }
        return false;
    }

    public void handlePayMessage(Message msg) {
        handleMsg(msg);
    }

    protected long currentPayCourseId;

    public int requestId  = 0;

    /**
     * Runs the base handling first, then offers the message to the URL-result adapter when the
     * listener is one.
     */
    @Override
    protected void handleMsg(Message msg) {
        super.handleMsg(msg);
        if (mOnHelperUrlResultListener instanceof WebUrlResultAdapter) {
            if (((WebUrlResultAdapter) mOnHelperUrlResultListener).handleMsg(msg)) {
                return;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Null after onDestroy, so late results are not forwarded.
        if (mBTWebFileChooser != null)
            mBTWebFileChooser.OnResult(requestCode, resultCode, data);
    }

    /**
     * Each call creates a new adapter bound to this activity; the instanceof checks in onDestroy
     * and handleMsg match adapters of this type.
     */
    @Override
    protected OnHelperUrlResultListener generateUrlHelpResultListener() {
        return new WebUrlResultAdapter(this);
    }
}
