/*
 * Extends the platform WebView to implement IWebView. Two inner forwarding clients route WebView
 * and chrome callbacks to the IWebViewClient and IWebChromeClient held in fields, and the view
 * itself routes downloads to the IDownloadListener field, always passing this view in place of the
 * raw WebView. The forwarding clients and the download listener are installed only by
 * setupWebView, which also applies settings and cache paths. Touch handling claims gestures from
 * ancestors when BTWebView.isInViewPager reports true, and gives them back on release or
 * over-scroll. getWebviewInfo runs a page script and hands its decoded JSON result to a callback.
 */
package com.dw.btime.config.webview;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.dw.btime.base_library.utils.DWUtils;
import com.dw.btime.data.ConfigProvider;
import com.dw.btime.engine.net.CloudCommandUtils;
import com.dw.btime.module.tracklog.TrackLog;
import com.dw.jsbridge.BridgeWebViewClient;

import java.io.File;

import org.json.JSONObject;

public class WebViewEx extends WebView implements DownloadListener, IWebView {
    public static final String TAG = WebViewEx.class.getSimpleName();

    /**
     * The forwarding clients read these three fields on each callback. A null field means the
     * event gets only the superclass handling or a default return value.
     */
    private IWebViewClient webViewClient;
    private IWebChromeClient webChromeClient;
    private IDownloadListener downloadListener;
    /**
     * Holds the unwrapped context the caller passed in, which setCachePaths uses. The superclass
     * may hold a wrapped one instead.
     */
    private Context context;

    /**
     * Each constructor passes the wrapped context to the superclass but stores the original one in
     * the context field.
     */
    public WebViewEx(Context context) {
        // wrapContext must be static because it runs inside the super() argument, before this
        // object exists.
        super(wrapContext(context));
        this.context = context;
    }

    public WebViewEx(Context context, AttributeSet attrs) {
        super(wrapContext(context), attrs);
        this.context = context;
    }

    public WebViewEx(Context context, AttributeSet attrs, int defStyleAttr) {
        super(wrapContext(context), attrs, defStyleAttr);
        this.context = context;
    }

    public WebViewEx(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(wrapContext(context), attrs, defStyleAttr, defStyleRes);
        this.context = context;
    }

    public WebViewEx(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        super(wrapContext(context), attrs, defStyleAttr, privateBrowsing);
        this.context = context;
    }

    /**
     * On API 21 and 22, wraps the context in one created with an empty configuration.
     * @param context
     * @return
     */
    private static Context wrapContext(Context context) {
        // If creating the configuration context fails, the caller's context is returned, just as
        // it is on every other API level.
        try {
            if (Build.VERSION.SDK_INT >= 21 && Build.VERSION.SDK_INT < 23) {
                return context.createConfigurationContext(new Configuration());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return context;
    }

    /**
     * Subclass hook. Returning true makes onTouchEvent hand every event to overrideOnTouchEvent
     * and skip callOnTouchEvent entirely.
     */
    protected boolean shouldOverrideOnTouchEvent(){
        return false;
    }
    /**
     * Its return value becomes onTouchEvent's result when the hook above is on.
     */
    protected boolean overrideOnTouchEvent(MotionEvent event){
        return false;
    }

    @Override
    public void setTextZoom(int textZoom) {
        // The value is a percentage of the default text size, so 100 leaves text unscaled.
        getSettings().setTextZoom(textZoom);
    }

    @Override
    public void evaluateJavascript(String script) {
        // The script's result is discarded.
        evaluateJavascript(script, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                //ignore result.
            }
        });
    }

    @Override
    public void setIWebViewClient(IWebViewClient webViewClient) {
        this.webViewClient = webViewClient;
    }

    @Override
    public void setIWebChromeClient(IWebChromeClient webChromeClient) {
        this.webChromeClient = webChromeClient;
    }

    @Override
    public void setIDownloadListener(IDownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // An exception from the platform's intercept logic is treated as no interception.
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(shouldOverrideOnTouchEvent()) {
            return overrideOnTouchEvent(event);
        } else {
        return callOnTouchEvent(event);
        }
    }

    public boolean callOnTouchEvent(MotionEvent event) {
        // Inside a pager the WebView still handles the event. On DOWN it asks its ancestors not to
        // intercept, so the drag stays with the page; on UP or CANCEL it lets them intercept
        // again.
        if(BTWebView.isInViewPager(this)) {
            super.onTouchEvent(event);
            if ((event.getAction() == MotionEvent.ACTION_DOWN)) {
                requestDisallowInterceptTouchEvent(true);
            } else if ((event.getAction() == MotionEvent.ACTION_UP) || (event.getAction() == MotionEvent.ACTION_CANCEL)) {
                requestDisallowInterceptTouchEvent(false);
            }
            // This branch returns true whatever the superclass returned, so the rest of the
            // gesture keeps arriving here.
            return true;
        } else {
            return super.onTouchEvent(event);

        }
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        // When the content hits an edge, the ancestors are allowed to intercept again, so further
        // movement in the same gesture can reach the pager.
        if(BTWebView.isInViewPager(this)) {
            requestDisallowInterceptTouchEvent(false);
        }
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        // With no listener set, the download event is ignored.
        if (downloadListener != null) {
            downloadListener.onDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength);
        }
    }

    @Override
    public void onDestroy() {
        // The view is removed from its parent before destroy, because a WebView should be out of
        // the view hierarchy when destroyed. Any exception is swallowed, so teardown does not
        // throw.
        try {
            ViewParent parent = getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(this);
            }
            removeAllViews();
            destroy();
        } catch (Exception e) {
        }
    }

    @Override
    public void setupWebView() {
        // Every step sits inside one try, so an exception partway through skips the later steps,
        // including installing the forwarding clients.
        try {
            WebSettings webSettings = getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setGeolocationEnabled(true);
            webSettings.setSupportZoom(true);
            webSettings.setBuiltInZoomControls(true);
            webSettings.setAllowFileAccess(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setUseWideViewPort(true);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setAppCacheEnabled(true);
            webSettings.setSavePassword(false);
            webSettings.setDatabaseEnabled(true);
            webSettings.setDisplayZoomControls(false);

            // On API 21 and 22 only, this scans the stored user agent for its first Chrome/ token
            // and reads the major version. For example, Chrome/45.0.2454.95 gives the substring
            // 45.0.2454.95, which splits on dots to 45.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {
                String userAgent = ConfigProvider.getInstance().getLaunchSp().getUserAgent();
                if (!TextUtils.isEmpty(userAgent)) {
                    String[] infos = userAgent.split(" ");
                    for (String str : infos) {
                        if (str != null && str.startsWith("Chrome/")) {
                            String chromeVersion = str.substring(7);
                            String[] versions = chromeVersion.split("\\.");
                            if (versions.length >= 1) {
                                try {
                                    int majorVersion = Integer.parseInt(versions[0]);
                                    // Below 50, a listener that returns true consumes every long
                                    // press before any other long-click handling runs.
                                    if (majorVersion < 50) {
                                        //Chrome 版本小于50才禁用下WebView线程的长按
                                        setLongClickable(true);
                                        setOnLongClickListener(new OnLongClickListener() {
                                            @Override
                                            public boolean onLongClick(View v) {
                                                return true;
                                            }
                                        });
                                    }
                                } catch (Exception e) {
                                }
                            }
                            // Only the first Chrome/ token is examined, whether or not its version
                            // parsed.
                            break;
                        }
                    }
                }
            }
            // This relies on the context field, so it does nothing if that field is null.
            setCachePaths();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Compatibility mode lets an HTTPS page load some HTTP subresources.
                webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
                CookieManager cookieManager = CookieManager.getInstance();
                // From API 21, third-party cookies are a per-WebView setting, so they are enabled
                // on this instance.
                cookieManager.setAcceptThirdPartyCookies(this, true);
                // This makes drawing the view into a canvas cover the whole document, not only the
                // visible part.
                enableSlowWholeDocumentDraw();
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (DWUtils.DEBUG) {
                    // Remote debugging of page contents is turned on only when DWUtils.DEBUG is
                    // true.
                    setWebContentsDebuggingEnabled(true);
                }
            }

            // Removes any JavaScript objects registered under these two names, so page script
            // cannot call them.
            removeJavascriptInterface("accessibility");
            removeJavascriptInterface("accessibilityTraversal");
            // The clients are installed after all settings. Because they read the listener fields
            // at callback time, the setters may be called before or after setupWebView.
            setWebChromeClient(new ForwardingWebChromeClient());
            setWebViewClient(new ForwardingWebViewClient());
            // The view is its own DownloadListener and forwards each download to the
            // IDownloadListener field.
            setDownloadListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setSupportZoom(boolean support) {
        getSettings().setSupportZoom(support);
    }

    private void setCachePaths() {
        // Cache directory names get the process name as a suffix, so each process has its own. For
        // example, a process named p gives webAppCachep, and a null name gives webAppCache.
        if (context != null) {
            String processName = TrackLog.getProcessName(context);
            if (processName == null) {
                processName = "";
            }
            File cacheDir = context.getCacheDir();
            if (cacheDir != null) {
                // Each path is set in its own try that also catches Error, so a failure on one
                // path still lets the other be set.
                try {
                    File appCacheFile = new File(cacheDir, "webAppCache" + processName);
                    String appCachePath = appCacheFile.getAbsolutePath();
                    getSettings().setAppCachePath(appCachePath);
                } catch (Exception | Error e) {
                    e.printStackTrace();
                }

                try {
                    File geolocatFile = new File(cacheDir, "webGeoPath" + processName);
                    String geolocatePath = geolocatFile.getAbsolutePath();
                    getSettings().setGeolocationDatabasePath(geolocatePath);
                } catch (Exception | Error e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void getWebviewInfo(final OnWebViewInfoGetCallback callback) {
        // A null callback, or a call off the main thread, returns without ever invoking the
        // callback.
        if (callback == null) {
            return;
        }

        if (Looper.myLooper() != Looper.getMainLooper()) {
            return;
        }

        try {
            // Calls the page's global getWebViewInfo function. The result arrives later through
            // the ValueCallback.
            evaluateJavascript("getWebViewInfo()", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    parseWebViewInfo(value);
                }
                public void parseWebViewInfo(String value) {
                    try {
                        // evaluateJavascript delivers a JS string as a quoted JSON literal. Only a
                        // value with at least one character between the quotes is unwrapped; for
                        // example, "abc" (five characters) gives abc, which is then passed through
                        // paramURIDecode and parsed as JSON.
                        if (!TextUtils.isEmpty(value) && value.length() > 2 && value.startsWith("\"") && value.endsWith("\"")) {
                            String result = value.substring(1, value.length() - 1);
                            result = CloudCommandUtils.paramURIDecode(result);
                            JSONObject result2 = new JSONObject(result);
                            callback.onInfoGet(result2);
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Any other shape, or a decode or parse failure, reports null.
                    callback.onInfoGet(null);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // Also reports null if evaluateJavascript itself throws.
            callback.onInfoGet(null);
        }
    }

    /**
     * An inner class, so it reads the outer listener fields. Every callback passes WebViewEx.this
     * rather than the view argument, and only setupWebView creates an instance.
     */
    class ForwardingWebViewClient extends BridgeWebViewClient {
        private ForwardingWebViewClient() {
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (webViewClient != null) {
                return webViewClient.shouldOverrideUrlLoading(WebViewEx.this, url);
            }
            // Without a client, false lets the WebView load the URL itself.
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The BridgeWebViewClient superclass runs before the listener, both on page start and
            // on page finish.
            super.onPageStarted(view, url, favicon);
            if (webViewClient != null) {
                webViewClient.onPageStarted(WebViewEx.this, url, favicon);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (webViewClient != null) {
                webViewClient.onPageFinished(WebViewEx.this, url);
            }
        }

        @Override
        public boolean shouldInjectJsBridge(String url) {
            if (webViewClient != null) {
                return webViewClient.shouldInjectJsBridge(url);
            }
            // Returns false when no client is set.
            return false;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // A set client replaces the superclass handling entirely, so that client must itself
            // proceed or cancel the SslErrorHandler.
            if (webViewClient != null) {
                webViewClient.onReceivedSslError(WebViewEx.this, handler, error);
            } else {
                super.onReceivedSslError(view, handler, error);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Same rule here: the client's handling replaces the superclass handling, which runs
            // only when no client is set.
            if (webViewClient != null) {
                webViewClient.onReceivedError(WebViewEx.this, errorCode, description, failingUrl);
            } else {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        }
    }

    /**
     * An inner class like the one above. It forwards chrome events to the webChromeClient field
     * with WebViewEx.this as the view.
     */
    class ForwardingWebChromeClient extends WebChromeClient {
        private ForwardingWebChromeClient() {
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            if (webChromeClient != null) {
                webChromeClient.onProgressChanged(WebViewEx.this, newProgress);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (webChromeClient != null) {
                webChromeClient.onReceivedTitle(WebViewEx.this, title);
            }
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // The client's own boolean is ignored, and true is returned whenever a client exists,
            // telling WebView that filePathCallback will be answered. With no client, false gives
            // WebView's default handling.
            if (webChromeClient != null) {
                webChromeClient.onShowFileChooser(WebViewEx.this, filePathCallback, fileChooserParams);
            } else {
                return false;
            }
            return true;
        }

        @Override
        public Bitmap getDefaultVideoPoster() {
            // Substitutes a 1x1 ARGB_8888 bitmap when the platform has no poster, so a non-null
            // Bitmap is always returned.
            Bitmap defaultVideo = super.getDefaultVideoPoster();
            return defaultVideo == null ? Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888): defaultVideo;
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            // The superclass runs first, then the client, which receives the callback used to
            // grant or deny the origin.
            super.onGeolocationPermissionsShowPrompt(origin, callback);
         if (webChromeClient != null) {
          webChromeClient.onGeolocationPermissionsShowPrompt(origin, callback);
         }
        }
    }
}
