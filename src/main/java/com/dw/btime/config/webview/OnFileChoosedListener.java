/*
 * Receives file-picker requests. Three overloads take a single-Uri callback with an optional
 * accept type and capture; one takes a Uri-array callback with chooser params.
 */
package com.dw.btime.config.webview;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

public interface OnFileChoosedListener {
    void onFileChoose(ValueCallback<Uri> uploadFile);

    void onFileChoose(ValueCallback<Uri> uploadFile, String acceptType);

    void onFileChoose(ValueCallback<Uri> uploadFile, String acceptType, String capture);

    void onFileChoose(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams);
}
