/*
 * Base list fragment that switches a baby list between three states: loading, empty and
 * text-empty. displayLoading and displayEmpty each set all three indicators in one call, so only
 * the intended one stays showing. setEmptyVisible inflates the empty view lazily through
 * initEmptyViewStub, a hook that does nothing here. onDestroy clears and drops the two refresh id
 * lists.
 */
package com.dw.btime.fragment;

import android.view.View;

import com.dw.btime.R;
import com.dw.btime.config.life.MainTabBaseListFragment;
import com.dw.btime.fragment.adapter.BabyListAdapter;
import com.dw.btime.util.BTViewUtils;

import java.util.ArrayList;

/**
 * 宝宝信息列表基类。
 */
public class BabyListBaseFragment extends MainTabBaseListFragment {
    protected BabyListAdapter mAdapter;

    protected View mTextEmpty;

    /**
     * Cleared and set to null in onDestroy, so code using them later must allow for null.
     */
    protected ArrayList<String> mRefreshNewBids;
    protected ArrayList<String> mRefreshNewCids;

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mRefreshNewBids != null) {
            mRefreshNewBids.clear();
            mRefreshNewBids = null;
        }

        if (mRefreshNewCids != null) {
            mRefreshNewCids.clear();
            mRefreshNewCids = null;
        }
    }

    @Override
    public void hideWaitDialog() {
        hideBTWaittingDialog();
    }

    @Override
    public void showWaitDialog() {
        showBTWaittingDialog(true);
    }

    /**
     * A null progress view is ignored. Both GONE and INVISIBLE count as hidden, and hiding always
     * uses GONE, so the view gives up its layout space.
     */
    protected void setLoadingVisible(boolean isVisible) {
        if (mProgress != null) {
            if (isVisible) {
                if (mProgress.getVisibility() == View.GONE || mProgress.getVisibility() == View.INVISIBLE) {
                    mProgress.setVisibility(View.VISIBLE);
                }
            } else {
                if (mProgress.getVisibility() == View.VISIBLE) {
                    mProgress.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Shows the empty view in non-fullscreen form, hiding the progress view and the text-empty
     * view.
     */
    protected void displayEmpty(boolean isRelativeEmpty) {
        setLoadingVisible(false);
        setEmptyVisible(true, false, isRelativeEmpty);
        setTextEmptyVisible(false);
    }

    protected void displayLoading() {
        setLoadingVisible(true);
        setTextEmptyVisible(false);
        setEmptyVisible(false, false, false);
    }

    /**
     * initEmptyViewStub runs only when showing, so hiding before any show passes a possibly null
     * mEmpty straight to BTViewUtils. isRelativeEmpty picks the variant that adds the
     * str_babylist_empty_1 message.
     */
    protected void setEmptyVisible(boolean visible, boolean fullScreen, boolean isRelativeEmpty) {
        if (visible) {
            initEmptyViewStub();
        }
        if (isRelativeEmpty) {
            BTViewUtils.setEmptyViewVisible(mEmpty, getContext(), visible, fullScreen, getResources().getString(R.string.str_babylist_empty_1));
        } else {
            BTViewUtils.setEmptyViewVisible(mEmpty, getContext(), visible, fullScreen);
        }
    }

    /**
     * No-op here; subclasses that inflate mEmpty on demand override it.
     */
    protected void initEmptyViewStub() {

    }

    /**
     * Same show/hide pattern as setLoadingVisible, applied to mTextEmpty.
     */
    protected void setTextEmptyVisible(boolean isVisible) {
        if (mTextEmpty != null) {
            if (isVisible) {
                if (mTextEmpty.getVisibility() == View.GONE || mTextEmpty.getVisibility() == View.INVISIBLE) {
                    mTextEmpty.setVisibility(View.VISIBLE);
                }
            } else {
                if (mTextEmpty.getVisibility() == View.VISIBLE) {
                    mTextEmpty.setVisibility(View.GONE);
                }
            }
        }
    }

}
