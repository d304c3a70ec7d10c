/*
 * Receives scroll positions, old coordinates first, then new ones.
 */
package com.dw.btime.config.webview;

public interface OnScrollChangedListener {
    void OnScrollChanged(int oldLeft, int oldTop, int newLeft, int newTop);
}
