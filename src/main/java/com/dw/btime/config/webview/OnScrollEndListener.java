/*
 * Receives the final scroll position, new coordinates first, then old ones.
 */
package com.dw.btime.config.webview;

public interface OnScrollEndListener {

    public void onScrollEnd(int left, int top, int oldLeft, int oldTop);
}
