/*
 * Receives the page info object, which WebViewEx passes as null on failure.
 */
package com.dw.btime.config.webview;

import org.json.JSONObject;

public interface OnWebViewInfoGetCallback {
    void onInfoGet(JSONObject jo);
}
