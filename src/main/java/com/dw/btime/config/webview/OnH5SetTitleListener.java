/*
 * Receives title text, a title-bar color string and title-bar visibility changes.
 */
package com.dw.btime.config.webview;

public interface OnH5SetTitleListener {
    void onSetTitle(String title);
    void onTitleStatusBarColor(String color);
    void onTitleBarVisibleChange(boolean visible);
}
