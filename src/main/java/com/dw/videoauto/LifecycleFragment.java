/*
 * Adapts a Fragment to ILifecycle using the fragment's own view, which is null before the view is
 * created or after it is destroyed. onRemove drops the fragment; after that, getView gives null
 * and getHash gives Long.MAX_VALUE.
 */
package com.dw.videoauto;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public class LifecycleFragment implements ILifecycle {
    private Fragment fragment;
    private int pageType;
    
    public LifecycleFragment(Fragment f, int pageType) {
        this.fragment = f;
        this.pageType = pageType;
    }

    @Override
    public void onAdd() {
    }

    @Override
    public void onRemove() {
        fragment = null;
    }

    @Nullable
    @Override
    public View getView() {
        if (fragment != null) {
            return fragment.getView();
        }
        return null;
    }

    @Override
    public long getHash() {
        return fragment != null ? fragment.hashCode() : Long.MAX_VALUE;
    }

    @Override
    public int getPageType() {
        return pageType;
    }
}
