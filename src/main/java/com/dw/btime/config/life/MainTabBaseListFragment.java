/*
 * List tab fragment that keeps a load state in mState and uses setState to drive the progress
 * view, the pull-refresh bar and the get-more flag from it. Each view is optional and
 * null-checked.
 */
package com.dw.btime.config.life;

import android.view.View;
import android.widget.ListView;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.RefreshableView;

import java.util.List;

public class MainTabBaseListFragment extends MainTabBaseFragment implements RefreshableView.RefreshListener {
    protected int mState;
    protected View mProgress;
    protected View mEmpty;
    protected ListView mListView;
    protected RefreshableView mUpdateBar;
    public List<BaseItem> mItems;
    private boolean getMore;

    public boolean isStateFinished() {
        // Only state 0 counts as finished; states 1, 2 and 3 do not.
        return getState() == 0;
    }

    public void setEmptyVisible(boolean visible, boolean doRefresh, String desc) {
        DWViewUtils.setEmptyViewVisible(mEmpty, getContext(), visible, doRefresh, desc);
    }

    /**
     * State 1 hides the refresh bar and shows progress. State 3 disables pull refresh and sets
     * get-more. State 2 starts the refresh animation unless setInvisible is set, passing the
     * inverse of setUdaptePosition. Any other value shows and finishes the bar, applies
     * enableRefreshableView and clears get-more. Only this last branch shows the bar again or
     * re-enables refresh after states 1 and 3.
     */
    public void setState(int state, boolean setInvisible, boolean setUdaptePosition, boolean enableRefreshableView) {
        mState = state;
        if (state == 1) {
            if (mUpdateBar != null) {
                mUpdateBar.setVisibility(View.GONE);
            }
            if (mProgress != null)
                mProgress.setVisibility(View.VISIBLE);
        } else if (state == 3) {
            if (mUpdateBar != null) {
                mUpdateBar.setRefreshEnabled(false);
            }
            setIsGetMore(true);
            if (mProgress != null)
                mProgress.setVisibility(View.GONE);
        } else if (state == 2) {
            if (!setInvisible && mUpdateBar != null) {
                mUpdateBar.startRefresh(!setUdaptePosition);
            }
            if (mProgress != null)
                mProgress.setVisibility(View.GONE);
        } else {
            if (mUpdateBar != null) {
                mUpdateBar.setVisibility(View.VISIBLE);
                mUpdateBar.setRefreshEnabled(enableRefreshableView);
                mUpdateBar.finishRefresh();
            }
            setIsGetMore(false);
            if (mProgress != null)
                mProgress.setVisibility(View.GONE);
        }
    }

    public int getState() {
        return mState;
    }

    public void setIsGetMore(boolean getMore) {
        this.getMore = getMore;
    }

    public boolean isGetMore() {
        return this.getMore;
    }

    @Override
    public void onDoRefresh(RefreshableView view) {

    }
}
