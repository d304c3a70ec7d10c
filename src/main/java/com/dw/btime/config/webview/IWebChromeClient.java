/*
 * Receives progress, title, file-chooser and geolocation-prompt callbacks with the IWebView in
 * place of the platform view. In WebViewEx the file chooser's own return value is ignored.
 */
package com.dw.btime.config.webview;

import android.net.Uri;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

public interface IWebChromeClient {
    void onProgressChanged(IWebView view, int newProgress);

    void onReceivedTitle(IWebView view, String title);

    boolean onShowFileChooser(IWebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams);

    void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback);
}
