/*
 * Callback for scroll deltas with the last visible position, plus a no-argument onIdea hook.
 */
package com.dw.btime.base_library.view.recyclerview;

public interface OnScrolledListener {
    void onIdea();
    void onScrolled(int dx, int dy, int lastVisiblePosition);
}
