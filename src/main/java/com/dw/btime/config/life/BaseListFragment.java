/*
 * Keeps the list items, empty view, progress view and pull-to-refresh bar of a list screen, and
 * turns an integer load state into their visibility and refresh behaviour. setState stores the
 * state and updates the views; getState and isStateFinished read it back. The get-more flag is set
 * or cleared by some branches of setState, and can also be set directly.
 */
package com.dw.btime.config.life;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.RefreshableView;

import java.util.List;

public class BaseListFragment extends BaseFragment implements RefreshableView.RefreshListener {
    public List<BaseItem> mItems;
    /**
     * Only 0 counts as finished in isStateFinished; setState gives 1, 2 and 3 their own branches,
     * and every other value takes the same path as 0.
     */
    protected int mState;
    private boolean getMore;
    protected View mEmpty;
    protected View mProgress;
    protected ListView mListView;
    protected RefreshableView mUpdateBar;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDoRefresh(RefreshableView refreshableView) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public boolean isStateFinished() {
        return getState() == 0;
    }

    public void setEmptyVisible(boolean visible, boolean showWaittingDlg, String title) {
        DWViewUtils.setEmptyViewVisible(mEmpty, this.getContext(), visible, showWaittingDlg, title);
    }

    /**
     * trickMode only matters for state 2, where true skips starting the refresh animation;
     * triggerByKey is inverted before it goes to startRefresh; options only matters in the default
     * branch, where it turns pull-to-refresh on or off. Each view is null-checked, so this can run
     * before the views are bound.
     */
    public void setState(int state, boolean trickMode, boolean triggerByKey, boolean options) {
        mState = state;
        if (state == 1) {
            if (null != mUpdateBar) {
                mUpdateBar.setVisibility(View.GONE);
            }
            if (null != mProgress) {
                mProgress.setVisibility(View.VISIBLE);
            }
        } else if (state == 3) {
            if (null != mUpdateBar) {
                mUpdateBar.setRefreshEnabled(false);
            }
            setIsGetMore(true);
            if (null != mProgress) {
                mProgress.setVisibility(View.GONE);
            }
        } else if (state == 2) {
            if (!trickMode) {
                if (null != mUpdateBar) {
                    mUpdateBar.startRefresh(!triggerByKey);
                }
            }
            if (null != mProgress) {
                mProgress.setVisibility(View.GONE);
            }
        } else {
            if (null != mUpdateBar) {
                mUpdateBar.setVisibility(View.VISIBLE);
                mUpdateBar.setRefreshEnabled(options);
                mUpdateBar.finishRefresh();
            }
            setIsGetMore(false);
            if (null != mProgress) {
                mProgress.setVisibility(View.GONE);
            }
        }
    }

    public int getState() {
        return mState;
    }

    public void setIsGetMore(boolean isGetMore) {
        this.getMore = isGetMore;
    }

    public boolean isGetMore() {
        return getMore;
    }
}
