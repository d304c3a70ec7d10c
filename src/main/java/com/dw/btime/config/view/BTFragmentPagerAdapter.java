package com.dw.btime.config.view;

import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

/**
 * Implementation of {@link PagerAdapter} that
 * uses a {@link Fragment} to manage each page. Pages are attached and
 * detached rather than removed, and existing fragments are found again
 * by the tag from {@link #getFragmentTag(int)}.
 *
 * <p>The host ViewPager must have a valid ID set.</p>
 */
public abstract class BTFragmentPagerAdapter extends PagerAdapter {
    private final FragmentManager fragmentManager;
    /**
     * Collects every add, attach and detach between startUpdate and finishUpdate into one
     * transaction.
     */
    private FragmentTransaction currentTransaction = null;
    private Fragment currentPrimaryItem = null;

    public BTFragmentPagerAdapter(FragmentManager fm) {
        fragmentManager = fm;
    }

    @Override
    public void startUpdate(@NonNull ViewGroup container) {
        // Fragments are added to the container by its id, so a container without one cannot host
        // pages.
        if (container.getId() == View.NO_ID) {
            throw new IllegalStateException("ViewPager with adapter " + this
                    + " requires a view id");
        }
    }

    /**
     * Return the Fragment associated with a specified position.
     */
    public abstract Fragment getItem(int position);

    /**
     * 覆写此方法，让每个page都有一个唯一的tag
     */
    protected abstract String getFragmentTag(int position);

    @Override
    @NonNull
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction();
        }

        // Do we already have this fragment?
        String name = getFragmentTag(position);
        // Lookup by tag means a tag must name a single page for the adapter's lifetime. A matching
        // fragment is reattached, and getItem is not called.
        Fragment fragment = fragmentManager.findFragmentByTag(name);
        if (fragment != null) {
            currentTransaction.attach(fragment);
        } else {
            fragment = getItem(position);
            currentTransaction.add(container.getId(), fragment,
                    name);
        }
        // New or reattached pages start hidden until setPrimaryItem selects them.
        if (fragment != currentPrimaryItem) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }

        return fragment;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction();
        }
        // Detach keeps the fragment in the manager and destroys only its view, so instantiateItem
        // finds it again by tag.
        currentTransaction.detach((Fragment) object);
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != currentPrimaryItem) {
            if (currentPrimaryItem != null) {
                currentPrimaryItem.setMenuVisibility(false);
                currentPrimaryItem.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            currentPrimaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(@NonNull ViewGroup container) {
        if (currentTransaction != null) {
            // Runs the batch synchronously. Allowing state loss lets it run even after the host
            // saved its state, in which case these changes may not be restored.
            currentTransaction.commitNowAllowingStateLoss();
            currentTransaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return ((Fragment) object).getView() == view;
    }

    @Nullable
    @Override
    public Parcelable saveState() {
        // No adapter state is saved; pages are matched again only through their tags.
        return null;
    }

    @Override
    public void restoreState(@Nullable Parcelable state, @Nullable ClassLoader loader) {
    }

    /**
     * Return a unique identifier for the item at the given position.
     *
     * <p>The default implementation returns the given position.
     * Subclasses should override this method if the positions of items can change.</p>
     *
     * @param position Position within this adapter
     * @return Unique identifier for the item at position
     */
    public long getItemId(int position) {
        return position;
    }
}
