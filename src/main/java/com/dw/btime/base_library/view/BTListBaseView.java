/*
 * Base FrameLayout for a paged list screen that holds the item list, the ListView, a
 * pull-to-refresh bar and a progress view, and acts as the list's scroll listener. setState shows
 * or hides those views for the current loading state, and setIsGetMore switches the spinner inside
 * the "more" row. When the list is scrolled to its end in state 0 and the last item is of the
 * subclass's "more" type, onScroll asks the subclass for the next page through onBTMore.
 * removeMoreItem drops that row, smoothMoveToTop scrolls back to the head of the list, and
 * onDestroy detaches the adapter and releases the items.
 */
package com.dw.btime.base_library.view;

import android.content.Context;
import android.os.Build;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.dw.btime.base_library.R;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.utils.DWViewUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class BTListBaseView extends FrameLayout implements AbsListView.OnScrollListener,
        RefreshableView.RefreshListener{
    /**
     * Milliseconds used both as the smooth-scroll length and as the delay before the final snap to
     * row 0, so the snap happens once the animation should be done.
     */
    private final static int FAST_SCROLL_DURATION = 300;
    /**
     * The smooth scroll starts from at most this row, so it never has to animate through more than
     * ten rows.
     */
    private static final int FAST_SCROLL_START_POSITION = 10;
    public List<BaseItem> mItems;
    public ListView mListView;
    public boolean mIsGetMore;
    protected boolean mDestroy;
    protected View mProgress;
    protected View mEmpty;
    protected RefreshableView mUpdateBar;
    protected boolean mIsScroll;
    /**
     * Current loading state. Only 0, the value in the idle branch of setState, lets onScroll
     * request another page, so a load cannot start while one is running.
     */
    protected int mState;

    public BTListBaseView(Context context) {
        super(context);
    }

    public BTListBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BTListBaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Subclass loads the next page. It is called from onScroll, which can fire on every scroll
     * callback while the end of the list stays in view in state 0.
     */
    protected abstract void onBTMore();

    /**
     * Item type of the trailing "load more" row, which setIsGetMore, onScroll and removeMoreItem
     * look for.
     */
    protected abstract int getBTItemMoreType();

    public void setEmptyVisible(boolean visible, boolean clear, String hit){
        DWViewUtils.setEmptyViewVisible(mEmpty, getContext(), visible, clear, hit);
    }

    /**
     * isDataEmpty only matters in state 2, where the refresh animation is skipped for an empty
     * list. isCanRefresh only matters in the idle branch.
     */
    protected void setState(int state, boolean isDataEmpty, boolean isFristLoad, boolean isCanRefresh){
        mState = state;
        if (state == 1) {//首次加载
            if (mUpdateBar != null) {
                mUpdateBar.setVisibility(View.GONE);
            }
            if (mProgress != null) {
                mProgress.setVisibility(View.VISIBLE);
            }
        } else if (state == 3) {//加载更多
            if (mUpdateBar != null) {
                mUpdateBar.setRefreshEnabled(false);
            }
            setIsGetMore(true);
            if (mProgress != null) {
                mProgress.setVisibility(View.GONE);
            }
        } else if (state == 2) {//页面刷新
            if (!isDataEmpty && mUpdateBar != null) {
                mUpdateBar.startRefresh(!isFristLoad);
            }
            if (mProgress != null) {
                mProgress.setVisibility(View.GONE);
            }
        } else {
            // Idle branch for state 0 and any other unlisted value: the refresh bar is shown
            // again, its refresh finished, and the more-row spinner hidden.
            if (mUpdateBar != null) {
                mUpdateBar.setVisibility(View.VISIBLE);

                mUpdateBar.setRefreshEnabled(isCanRefresh);

                mUpdateBar.finishRefresh();
            }
            setIsGetMore(false);
            if (mProgress != null) {
                mProgress.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The flag is stored only when both the items and the ListView exist; otherwise the call does
     * nothing at all.
     */
    protected void setIsGetMore(boolean isGetMore) {
        if (mItems == null || mListView == null) {
            return;
        }
        mIsGetMore = isGetMore;
        int headerCount = mListView.getHeaderViewsCount();
        int fvi = mListView.getFirstVisiblePosition();
        int count = mListView.getChildCount();
        // Only the first "more" item is handled. If it is scrolled out of view, there is no child
        // view to update and the loop stops.
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem data = mItems.get(i);
            if (data != null && data.itemType == getBTItemMoreType()) {
                // Item indices are converted to child positions by allowing for header rows.
                // Example: 1 header, first visible position 5 and 8 children cover items 4 to 11,
                // so item 10 is child 10 - 5 + 1 = 6.
                if (i < fvi - headerCount || i >= fvi - headerCount + count) {
                    return;
                }
                View convertView = mListView.getChildAt(i - fvi + headerCount);
                if (convertView != null) {
                    // The spinner is looked up inside the row by the more_item_progress id, so the
                    // "more" row layout must contain it.
                    View progressBar = convertView.findViewById(R.id.more_item_progress);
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
                return;
            }
        }
    }

    /**
     * Sets mDestroy and nulls mItems, so the later item-based methods see no list. removeMoreItem
     * would create a new empty list.
     */
    public void onDestroy() {
        mDestroy = true;
        if (mListView != null) {
            mListView.setAdapter(null);
        }
        if (mItems != null) {
            mItems.clear();
            mItems = null;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                mIsScroll = false;
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                mIsScroll = true;
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                mIsScroll = true;
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The end is reached when the visible range touches the total count. Example: first 20,
        // visible 5, total 25.
        if (firstVisibleItem + visibleItemCount == totalItemCount && mState == 0) {
            if (mItems != null && mItems.size() > 0 && mItems.get(mItems.size() - 1).itemType == getBTItemMoreType()) {
                onBTMore();
            }
        }
    }

    @Override
    public void onDoRefresh(RefreshableView view) {

    }

    /**
     * A reply Message counts as successful only when arg1 is 0.
     */
    public boolean isMessageOk(Message msg) {
        return msg.arg1 == 0;
    }

    /**
     * The list is searched from the end, and only the last "more" item is removed. A null list is
     * replaced by an empty one, so callers can add to it right after.
     */
    protected void removeMoreItem() {
        if (mItems == null) {
            mItems = new ArrayList<>();
        } else if (mItems.size() > 0) {
            int count = mItems.size();
            for (int i = count - 1; i >= 0; i--) {
                BaseItem data = mItems.get(i);
                if (data != null && data.itemType == getBTItemMoreType()) {
                    mItems.remove(i);
                    return;
                }
            }
        }
    }

    protected void smoothMoveToTop() {
        if(mListView == null)
            return;
        // Below Lollipop the work is left to DWViewUtils.moveListViewToTop. Later versions use the
        // animated path below.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
            DWViewUtils.moveListViewToTop(mListView);
        }else{
            try {
                // A synthetic ACTION_CANCEL ends any touch gesture the list is still tracking
                // before it is moved.
                MotionEvent motionEvent = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock
                        .uptimeMillis(), MotionEvent.ACTION_CANCEL, 0, 0, 0);
                mListView.dispatchTouchEvent(motionEvent);
                // Far-down lists first jump to row 10. Example: from row 300, the list jumps to 10
                // and then animates ten rows in 300 ms.
                if(mListView.getFirstVisiblePosition() > FAST_SCROLL_START_POSITION){
                    mListView.setSelection(FAST_SCROLL_START_POSITION);
                }
                mListView.smoothScrollToPositionFromTop(0, 0, FAST_SCROLL_DURATION);
                // After the animation time, setSelection(0) pins the list exactly to the top in
                // case the smooth scroll stopped short.
                mListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(mListView != null){
                            mListView.setSelection(0);
                        }
                    }
                }, FAST_SCROLL_DURATION);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
