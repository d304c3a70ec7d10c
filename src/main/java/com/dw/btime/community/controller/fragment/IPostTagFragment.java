/*
 * Declares the refresh, loading-view, emptiness, category-id and visibility calls that tag page
 * fragments implement.
 */
package com.dw.btime.community.controller.fragment;

public interface IPostTagFragment {
    boolean isContentEmpty();
    boolean onRefresh();
    void showLoadingView();
    long getCid();
    void onVisible();
}
