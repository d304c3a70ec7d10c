/*
 * Wraps one view as an ILifecycle for VideoService, exposing it and its page type until onRemove
 * drops the view.
 */
package com.dw.videoauto;

import android.view.View;

public class ViewLifecycle implements ILifecycle {

    private View view;
    private int pageType;

    public ViewLifecycle(View v, int pageType) {
        view = v;
        this.pageType = pageType;
    }

    @Override
    public void onAdd() {

    }

    @Override
    public void onRemove() {
        view = null;
    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    public long getHash() {
        // Long.MAX_VALUE after onRemove; the checker treats that value as idle.
        return null != view ? view.hashCode() : Long.MAX_VALUE;
    }

    @Override
    public int getPageType() {
        return pageType;
    }
}
