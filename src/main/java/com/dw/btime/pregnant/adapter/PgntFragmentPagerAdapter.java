/*
 * Supplies fragments to a ViewPager by adding one to the container for each page instantiated and
 * removing it when the page is destroyed. Adds and removes made between startUpdate and
 * finishUpdate go into one transaction, which finishUpdate commits at once. On the first update
 * the adapter clears fragments already sitting in the container. Because saveState returns null
 * and restoreState does nothing, no page state survives. setPrimaryItem tracks the shown fragment
 * and moves menu visibility and the user-visible hint to it.
 */
package com.dw.btime.pregnant.adapter;

import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

/**
 * Fragment pager adapter that adds and removes fragments on every update,
 * creating a new fragment when the given one is missing or already added,
 * and keeps no saved state.
 */
public abstract class PgntFragmentPagerAdapter extends PagerAdapter {

    private final FragmentManager mFragmentManager;
    private FragmentTransaction mCurTransaction = null;
    private Fragment mCurrentPrimaryItem = null;
    /**
     * Set on the first startUpdate so restored pages are cleared only once per adapter instance.
     */
    private boolean mRestoredPagesCleared = false;

    public PgntFragmentPagerAdapter(FragmentManager fm) {
        mFragmentManager = fm;
    }

    /**
     * Return the Fragment associated with a specified position.
     */
    public abstract Fragment getItem(int position);

    /**
     * Called when getItem returns null or returns a fragment that is already added. It must return
     * a fragment that is not yet added.
     */
    protected abstract Fragment newItem(int position);

    @Override
    public void startUpdate(@NonNull ViewGroup container) {
        // Fragments are added by container id, so a container without an id is rejected.
        if (container.getId() == View.NO_ID) {
            throw new IllegalStateException("ViewPager with adapter " + this
                    + " requires a view id");
        }
        if (!mRestoredPagesCleared) {
            mRestoredPagesCleared = true;
            removeRestoredPages(container.getId());
        }
    }

    /**
     * Removes pages the fragment manager put back into the container after recreation,
     * since this adapter rebuilds every page itself.
     */
    private void removeRestoredPages(int containerId) {
        FragmentTransaction transaction = null;
        for (Fragment f : mFragmentManager.getFragments()) {
            if (f != null && f.getId() == containerId) {
                if (transaction == null) {
                    transaction = mFragmentManager.beginTransaction();
                }
                transaction.remove(f);
            }
        }
        if (transaction != null) {
            // Committed immediately so the old pages are gone before this update adds new ones.
            transaction.commitNowAllowingStateLoss();
        }
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        Fragment f = getItem(position);
        // A fragment cannot be added twice, so an already added one is swapped for a new instance.
        if (f == null || f.isAdded()) {
            f = newItem(position);
        }

        mCurTransaction.add(container.getId(), f);
        // Pages other than the current primary start hidden from menus and with a false visibility
        // hint. setPrimaryItem turns these on.
        if (f != mCurrentPrimaryItem) {
            f.setMenuVisibility(false);
            f.setUserVisibleHint(false);
        }

        return f;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        // The fragment is removed rather than detached, so its view and state are thrown away with
        // the page.
        mCurTransaction.remove((Fragment) object);
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != mCurrentPrimaryItem) {
            if (mCurrentPrimaryItem != null) {
                mCurrentPrimaryItem.setMenuVisibility(false);
                mCurrentPrimaryItem.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            mCurrentPrimaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(@NonNull ViewGroup container) {
        if (mCurTransaction != null) {
            // Cleared so the next update opens a new transaction. The synchronous commit also runs
            // after the host's state has been saved.
            mCurTransaction.commitNowAllowingStateLoss();
            mCurTransaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return ((Fragment) object).getView() == view;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        // No state is saved, because the pages are rebuilt instead.
        return null;
    }
}
