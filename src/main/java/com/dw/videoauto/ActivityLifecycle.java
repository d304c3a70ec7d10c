/*
 * Adapts an AppCompatActivity to ILifecycle, using its window decor view as the tracked view.
 * onRemove drops the activity reference; after that, getView returns null and getHash returns
 * Long.MAX_VALUE.
 */
package com.dw.videoauto;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

public class ActivityLifecycle implements ILifecycle {
    private AppCompatActivity activity;
    private int pageType;

    public ActivityLifecycle(AppCompatActivity activity, int type) {
        this.activity = activity;
        this.pageType = type;
    }

    @Override
    public void onAdd() {
    }

    @Override
    public void onRemove() {
        activity = null;
    }

    @Override
    @Nullable
    public View getView() {
        if (activity != null) {
            return activity.getWindow().getDecorView();
        }
        return null;
    }

    @Override
    public long getHash() {
        // An int hash never reaches Long.MAX_VALUE, so that value marks a removed activity.
        return activity != null ? activity.hashCode() : Long.MAX_VALUE;
    }

    @Override
    public int getPageType() {
        return pageType;
    }
}
