/*
 * Two-way message bridge between a WebView page and native code. The page calls request() through
 * the JavaScript interface with a JSON string naming a handler added via registerHandler. That
 * handler receives the data and a NativeCallBackImpl that can answer the page's callbackId. In the
 * other direction, callWebHandler stores an optional JsCallBack under a fresh callbackId and runs
 * the page's handler through evaluateJavascript on the main thread. response() later removes and
 * invokes that callback when the page answers.
 */
package com.dw.jsbridge;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import androidx.collection.ArrayMap;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DwJsBridgeCore implements IBridge {

    /**
     * Held weakly so a closed WebView can be collected; each use reads it again and returns early
     * once it is gone.
     */
    private final WeakReference<WebView> webViewRef;
    private Handler handler;
    private Map<String, IJSRequest> jsRequests;
    /**
     * Touched from both the JavaScript-interface thread and the main thread, so reads and writes
     * below lock on this.
     */
    private Map<String, JsCallBack> jsCallbacks;

    public DwJsBridgeCore(WebView webView) {
        this.webViewRef = new WeakReference<>(webView);
        // Main-looper handler, because WebView calls must run on the UI thread while
        // JavascriptInterface methods are invoked on a separate WebView thread.
        this.handler = new Handler(Looper.getMainLooper());
        this.jsRequests = new ArrayMap<>();
        this.jsCallbacks = new ArrayMap<>();
    }

    /**
     * Expects JSON with handlerName, data and callbackId keys; a missing key leaves that value
     * null. getString coerces values, so an object in data reaches the handler as its JSON text.
     */
    @JavascriptInterface
    public void request(String request) {
        WebView webView = webViewRef != null ? webViewRef.get() : null;
        if (webView == null) {
            return;
        }
        JSONObject json = null;
        try {
            // Malformed JSON is only logged; json stays null, so no handler is looked up.
            json = new JSONObject(request);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String handlerName = null, data = null, callbackId = null;
        if (json != null) {
            if (json.has(JsBridgeUtil.KEY_HANDLER_NAME)) {
                try {
                    handlerName = json.getString(JsBridgeUtil.KEY_HANDLER_NAME);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (json.has(JsBridgeUtil.KEY_DATA)) {
                try {
                    data = json.getString(JsBridgeUtil.KEY_DATA);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (json.has(JsBridgeUtil.KEY_CALLBACKID)) {
                try {
                    callbackId = json.getString(JsBridgeUtil.KEY_CALLBACKID);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Requests with an empty handler name are dropped silently; unknown names only log a
        // warning, and the page gets no reply.
        if (!TextUtils.isEmpty(handlerName) && jsRequests != null) {
            IJSRequest jsRequest = jsRequests.get(handlerName);
            // callbackId may be null when the page expects no reply; NativeCallBackImpl then
            // builds no script, because generateCallbackJs returns null for an empty id.
            NativeCallBackImpl nativeCallBack = new NativeCallBackImpl(handler, webView, callbackId);
            if (jsRequest != null) {
                // doAction runs on the JavaScript-interface thread; the callback moves to the main
                // thread itself when needed.
                jsRequest.doAction(data, nativeCallBack);
            } else {
                Log.w("DwJsBridgeCore", "request: can't find the jsRequest with handlerName(" + handlerName + ")");
            }
        }
    }

    @JavascriptInterface
    public void response(String responseData, String callbackId) {
        // Using remove rather than get makes each callback fire at most once; a repeated or
        // unknown id finds nothing.
        if (!TextUtils.isEmpty(callbackId)) {
            JsCallBack jsCallBack;
            synchronized (this) {
                jsCallBack = jsCallbacks.remove(callbackId);
            }
            if (jsCallBack != null) {
                // Invoked outside the lock, on the JavaScript-interface thread rather than the
                // main thread.
                jsCallBack.onCallBack(responseData);
            }
        }
    }

    @Override
    public void registerHandler(String handlerName, IJSRequest jsRequest) {
        ensureMapsInitialized();
        // Registering a name again replaces the earlier handler.
        this.jsRequests.put(handlerName, jsRequest);
    }

    @Override
    public void callWebHandler(final String handlerName, final Object data, final JsCallBack callBack) {
        Looper currentLooper = Looper.myLooper();
        Looper mainLooper = Looper.getMainLooper();
        // On the main thread the handler is called directly; otherwise the call is posted, since
        // evaluateJavascript must run on the UI thread.
        if (currentLooper == mainLooper) {
            final WebView webView = webViewRef != null ? webViewRef.get() : null;
            if (webView == null) {
                return;
            }
            callJsHandler(webView, handlerName, data, callBack);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The WebView is looked up again when the post runs, because it may have been
                    // collected in the meantime.
                    final WebView webView = webViewRef != null ? webViewRef.get() : null;
                    if (webView == null) {
                        return;
                    }
                    callJsHandler(webView, handlerName, data, callBack);
                }
            });
        }
    }

    private void callJsHandler(WebView webView, String handlerName, Object data, JsCallBack jsCallBack) {
        if (webView != null) {
            ensureMapsInitialized();
            // An id is generated even when no callback is given, and the page still receives it.
            String callbackId = JsBridgeUtil.generateJsCallbackId();
            if (!TextUtils.isEmpty(handlerName)) {
                if (jsCallBack != null) {
                    synchronized (this) {
                        // Stored before the script runs, so a quick response() from the page can
                        // find it.
                        jsCallbacks.put(callbackId, jsCallBack);
                    }
                }
                String javascriptCode = JsBridgeUtil.generateCallHandlerJs(handlerName, data, callbackId);
                try {
                    webView.evaluateJavascript(javascriptCode, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            handleResult(s);
                        }

                        // The evaluation result is ignored.
                        public void handleResult(String result) {
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Log.w("DwJsBridge", "callWebHandler: HandlerName is null");
            }
        }
    }

    private void ensureMapsInitialized() {
        if (jsRequests == null) {
            jsRequests = new ArrayMap<>();
        }
        if (jsCallbacks == null) {
            jsCallbacks = new ArrayMap<>();
        }
    }
}
