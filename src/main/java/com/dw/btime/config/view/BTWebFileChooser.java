/*
 * Holds at most one waiting page callback, single-file or multi-file, since each new request first
 * answers any older one with null. openPicker launches ACTION_GET_CONTENT through the fragment or
 * the activity. OnResult or unInitBTWebFileChooser then answers the waiting callback and clears
 * it. Each constructor registers this object as the web view's chooser listener, and
 * unInitBTWebFileChooser removes it again.
 */
package com.dw.btime.config.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import androidx.fragment.app.Fragment;

import com.dw.btime.config.webview.BTWebView;
import com.dw.btime.config.webview.OnFileChoosedListener;

/**
 * Picks files for the upload fields of a web page: the page's chooser request opens the system
 * picker from the hosting activity or fragment, and OnResult hands the picked file back to the
 * page (or nothing when cancelled, so the page can ask again).
 */
public class BTWebFileChooser implements OnFileChoosedListener {
    /**
     * OnResult acts only on this code, so results of the host's other requests pass through
     * untouched.
     */
    private static final int REQUEST_CODE_FILE_CHOOSER = 0x1F01;

    private Activity activity;
    private Fragment fragment;
    private BTWebView webView;
    /**
     * Callback of an old-style request for a single file; null while no such request is waiting.
     */
    private ValueCallback<Uri> singleCallback;
    /**
     * Callback of a FileChooserParams request; it is answered with an array of at most one Uri.
     */
    private ValueCallback<Uri[]> multiCallback;

    public BTWebFileChooser(Activity activity, BTWebView webView) {
        this.activity = activity;
        init(webView);
    }

    public BTWebFileChooser(Fragment fragment, BTWebView webView) {
        this.fragment = fragment;
        init(webView);
    }

    private void init(BTWebView webView) {
        this.webView = webView;
        if (webView != null) {
            webView.setOnFileChoosedListener(this);
        }
    }

    @Override
    public void onFileChoose(ValueCallback<Uri> uploadFile) {
        onFileChoose(uploadFile, null, null);
    }

    @Override
    public void onFileChoose(ValueCallback<Uri> uploadFile, String acceptType) {
        onFileChoose(uploadFile, acceptType, null);
    }

    /**
     * capture is not used; a null or empty acceptType opens the picker for any type.
     */
    @Override
    public void onFileChoose(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
        // Answers any earlier request with null first, so a new request never leaves an older
        // callback waiting.
        cancelPending();
        singleCallback = uploadFile;
        openPicker(acceptType);
    }

    @Override
    public void onFileChoose(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams params) {
        cancelPending();
        multiCallback = filePathCallback;
        String type = null;
        if (params != null && params.getAcceptTypes() != null && params.getAcceptTypes().length > 0) {
            type = params.getAcceptTypes()[0];
        }
        openPicker(type);
    }

    private void openPicker(String acceptType) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(TextUtils.isEmpty(acceptType) ? "*/*" : acceptType);
        try {
            // With no host left, the request is answered with null at once instead of waiting.
            if (fragment != null) {
                fragment.startActivityForResult(intent, REQUEST_CODE_FILE_CHOOSER);
            } else if (activity != null) {
                activity.startActivityForResult(intent, REQUEST_CODE_FILE_CHOOSER);
            } else {
                cancelPending();
            }
        } catch (Exception e) {
            // A failed launch, such as no app handling the intent, also answers the page with
            // null.
            e.printStackTrace();
            cancelPending();
        }
    }

    // a chooser request must always be answered, or the page cannot open it again
    private void cancelPending() {
        if (singleCallback != null) {
            singleCallback.onReceiveValue(null);
            singleCallback = null;
        }
        if (multiCallback != null) {
            multiCallback.onReceiveValue(null);
            multiCallback = null;
        }
    }

    /** The activity or fragment result; other request codes are ignored. */
    public void OnResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_FILE_CHOOSER) {
            return;
        }
        // A cancelled pick or a result without data gives a null Uri, which each callback kind
        // then passes on as null.
        Uri uri = resultCode == Activity.RESULT_OK && data != null ? data.getData() : null;
        if (singleCallback != null) {
            singleCallback.onReceiveValue(uri);
            singleCallback = null;
        }
        if (multiCallback != null) {
            // The multi-file callback gets a one-element array; no selection sends null rather
            // than an empty array.
            multiCallback.onReceiveValue(uri == null ? null : new Uri[]{uri});
            multiCallback = null;
        }
    }

    /**
     * Answers any waiting request, detaches from the web view and drops the host references; later
     * requests no longer reach this object.
     */
    public void unInitBTWebFileChooser() {
        cancelPending();
        if (webView != null) {
            webView.setOnFileChoosedListener(null);
            webView = null;
        }
        activity = null;
        fragment = null;
    }
}
