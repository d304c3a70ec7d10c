/*
 * Receives page-load, error and SSL callbacks with the IWebView in place of the platform view. It
 * also answers shouldInjectJsBridge, a per-URL boolean that WebViewEx returns to its bridge
 * client.
 */
package com.dw.btime.config.webview;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;

public interface IWebViewClient {
    boolean shouldOverrideUrlLoading(IWebView view, String url);

    void onPageStarted(IWebView view, String url, Bitmap favicon);

    void onPageFinished(IWebView view, String url);

    void onReceivedError(IWebView view, int errorCode, String description, String failingUrl);

    boolean shouldInjectJsBridge(String url);

    void onReceivedSslError(WebViewEx view, SslErrorHandler handler, SslError error);
}
