/*
 * Lets code ask its holder whether it is currently resumed.
 */
package com.dw.btime.config.webview;

public interface OnWebViewStateCallBack {
    boolean isResumed();
}
