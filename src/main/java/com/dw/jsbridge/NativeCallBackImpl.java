/*
 * Reply channel handed to a registered handler for one page request. onCallBack turns the response
 * into a fromNativeCallback script for the stored callbackId. It runs that script on the main
 * thread, whichever thread the handler answers from. The WebView is held weakly, so a reply that
 * arrives after the WebView is gone is dropped.
 */
package com.dw.jsbridge;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import java.lang.ref.WeakReference;

public class NativeCallBackImpl implements NativeCallBack {

    /**
     * The main-looper handler shared from DwJsBridgeCore.
     */
    private final Handler handler;
    private WeakReference<WebView> webViewRef;
    private String callbackId;

    NativeCallBackImpl(Handler handler, WebView webView, String callbackId) {
        this.handler = handler;
        webViewRef = new WeakReference<>(webView);
        this.callbackId = callbackId;
    }

    @Override
    public void onCallBack(final String responseData) {
        // On the main thread the script is evaluated directly; otherwise it is posted, since
        // evaluateJavascript must run on the UI thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            evaluateCallback(responseData);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    evaluateCallback(responseData);
                }
            });
        }
    }

    private void evaluateCallback(String responseData) {
        WebView webView = webViewRef != null ? webViewRef.get() : null;
        if (webView != null) {
            String javascriptCode = JsBridgeUtil.generateCallbackJs(callbackId, responseData);
            // The script is null when callbackId is empty, so a request without an id gets no
            // reply script.
            if (!TextUtils.isEmpty(javascriptCode)) {
                webView.evaluateJavascript(javascriptCode, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        handleResult(s);
                    }

                    public void handleResult(String result) {
                    }
                });
            }
        }
    }
}
