/*
 * Bundles page-load, progress, title, error and download callbacks into one listener typed on
 * BTWebView. The two boolean methods let the listener decide whether a URL load is overridden and,
 * through shouldLoadingBTUrl, answer a second per-URL check.
 */
package com.dw.btime.config.webview;

import android.graphics.Bitmap;

public interface BTWebViewListener {
    void onProgressChanged(BTWebView view, int newProgress);

    void onPageStarted(BTWebView view, String url, Bitmap favicon);

    void onPageFinished(BTWebView view, String url);

    boolean shouldOverrideUrlLoading(BTWebView view, String url);

    void onReceivedError(BTWebView view, int errorCode, String description, String failingUrl);

    void onReceivedTitle(BTWebView view, String title);

    void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                         long contentLength);

    boolean shouldLoadingBTUrl(BTWebView view, String url);
}
