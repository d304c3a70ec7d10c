/*
 * Contract for views that a refreshable container can host, scroll and scroll back to the top.
 */
package com.dw.btime.base_library.view;

public interface IRefreshable {
    public boolean canBeInRefreshableView();
    public boolean canScroll();
    public void scrollToTop();
}
