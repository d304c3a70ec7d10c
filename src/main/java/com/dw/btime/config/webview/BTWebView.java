/*
 * Wraps a WebViewEx inside a FrameLayout and forwards most IWebView calls to it, adding page
 * hooks, JavaScript bridge handlers and native callbacks of its own. The constructor builds the
 * inner view and installs this class's view client, chrome client and download listener on it. It
 * also registers two permission message receivers and injects the bridge with handlers for network
 * status, title and nav bar, H5 token, system permission and request signing. Page events flow
 * from the inner view through those clients to the optional BTWebViewListener, while timing, error
 * state and pending image saves sit in fields shared by clients and listeners. Scroll offsets per
 * page name can be saved to and restored from a cache table. onDestroy reverts the bridge, cancels
 * any token request and unregisters the receivers added during setup.
 */
package com.dw.btime.config.webview;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.Point;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import com.dw.btime.base_library.base.life.LifeApplication;
import com.dw.btime.base_library.config.FileConfig;
import com.dw.btime.base_library.mgr.ActivityStack;
import com.dw.btime.base_library.mgr.BTListenerMgr;
import com.dw.btime.base_library.mgr.SystemPermissionSettingMgr;
import com.dw.btime.base_library.permission.PermissionObj;
import com.dw.btime.base_library.permission.PermissionTool;
import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWCommonUtils;
import com.dw.btime.base_library.utils.DWUtils;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.base_library.view.IRefreshable;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.ConfigMgr;
import com.dw.btime.config.R;
import com.dw.btime.config.dao.WebViewScrollCacheDao;
import com.dw.btime.config.utils.SignUtils;
import com.dw.btime.config.utils.bturl.BTUrl;
import com.dw.btime.dto.commons.H5TokenRes;
import com.dw.btime.engine.BTEngine2;
import com.dw.btime.engine.CloudCommand;
import com.dw.btime.engine.net.CloudCommandUtils;
import com.dw.btime.module.qbb_fun.imageloader.MD5FileNameGenerator;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.FileUtils;
import com.dw.core.utils.NetWorkUtils;
import com.dw.core.utils.download.DownloadItem;
import com.dw.core.utils.download.DownloadUtils;
import com.dw.core.utils.download.OnDownloadListener;
import com.dw.jsbridge.DwJsBridgeInject;
import com.dw.jsbridge.IBridge;
import com.dw.jsbridge.IJSRequest;
import com.dw.jsbridge.JsCallBack;
import com.dw.jsbridge.NativeCallBack;
import com.dw.router.QbbRouter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts both as a drop-in IWebView, by delegating to the inner view held in webView, and as an
 * IRefreshable whose pull check is canScroll; each delegating method does nothing, or returns
 * false, 0, null or 1f, when webView is null.
 */
public class BTWebView extends FrameLayout implements IRefreshable, IWebView {
    /**
     * Context from the constructor; get() falls back to it to find an activity, and external links
     * are started through it.
     */
    private Context context;
    /**
     * Set once in the constructor; bridge injection, scroll reads and touch forwarding check its
     * type before casting.
     */
    private IWebView webView;
    /**
     * Optional host activity from setActivity; get() and BTUrl intents prefer it, and onDestroy
     * clears it.
     */
    private Activity activity;
    /**
     * Passed to analytics events and BTUrl intents; the scroll cache methods take their own page
     * name argument instead.
     */
    private String pageName;
    /**
     * Null when the inner view is not a WebView or injection returns nothing; every bridge call
     * checks it first.
     */
    private IBridge jsBridge;
    /**
     * Optional receiver of page events; when it is null, shouldOverrideUrlLoading intercepts no
     * links at all.
     */
    private BTWebViewListener webViewListener;
    /**
     * Optional listeners set by the setters below; each use checks for null, and onDestroy clears
     * them.
     */
    private OnWebViewStateCallBack webViewStateCallBack;
    private OnFileChoosedListener fileChoosedListener;
    private OnScrollChangedListener scrollChangedListener;
    private OnScrollEndListener scrollEndListener;
    private OnH5SetTitleListener h5TitleListener;
    /**
     * Origin and callback from the last geolocation prompt, kept until requestLocationPermission
     * or the location permission listener grants access.
     */
    private GeolocationPermissions.Callback geoCallback;
    /**
     * Most recent bridge callback waiting for an H5 token; each new token call overwrites it, so
     * only the latest caller gets the pending answer.
     */
    private NativeCallBack h5TokenCallBack;
    private String geoOrigin;
    /**
     * Image url and JS callback name stored when a save-image link is handled, so the storage
     * permission listener can run the save later; that listener clears both before saving.
     */
    private String pendingSaveUrl;

    private String pendingSaveCallback;
    /**
     * Urls with a download in flight; saveImage returns early for a url already listed, and the
     * download callback removes it again.
     */
    private List<String> savingUrls = new ArrayList<>();

    /**
     * Wall-clock ms stamped at page start and finish; their difference is the logged Duration, and
     * both go to the page info callback.
     */
    private long urlReqStart;
    private long urlReqEnd;

    public boolean isLoaded = false;
    /**
     * Refreshed on each parsed BTUrl link from the link's bind flags; public so the host can read
     * it.
     */
    public boolean hdBind = false;

    /**
     * Id of the H5 token request in flight, or 0 when none; a nonzero value blocks new requests
     * and is cancelled in onDestroy.
     */
    private int h5TokenRequestId = 0;

    /**
     * Delegates to the three-argument constructor with no attributes and default style 0.
     */
    public BTWebView(Context context) {
        this(context, null);
    }

    public BTWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Builds the inner view and adds it filling this layout, then installs clients and injects the
     * bridge; an exception in either step is only printed, so the view may still load pages but
     * lack bridge handlers.
     */
    public BTWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        webView = createWebView();
        if (webView instanceof View) {
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            addView((View) webView, params);
        }
        try{
            setupWebView();
            registerJsHandlers();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns a WebViewEx subclass whose scroll events feed dispatchScrollChanged and whose touch
     * hooks ask this wrapper's overridable methods, so a BTWebView subclass can change touch
     * handling without replacing the inner view.
     */
    private IWebView createWebView() {
        return new WebViewEx(context) {
            @Override
            protected void onScrollChanged(int l, int t, int oldl, int oldt) {
                super.onScrollChanged(l, t, oldl, oldt);
                try {
                    // Exceptions from the scroll listeners are swallowed here so they do not
                    // escape the inner view's scroll callback.
                    dispatchScrollChanged(l, t, oldl, oldt);
                }catch (Exception e){

                }
            }

            @Override
            protected boolean overrideOnTouchEvent(MotionEvent event){
                return BTWebView.this.overrideOnTouchEvent(event);
            }

            @Override
            protected boolean shouldOverrideOnTouchEvent(){
                return BTWebView.this.shouldOverrideOnTouchEvent();
            }
        };
    }

    /**
     * Detects the bottom by comparing scaled content height with visible height plus scroll
     * offset; within one pixel counts as the end, and only if the vertical offset changed.
     * Example: content 1000 at scale 2 gives 2000, and an 800-high view scrolled to 1200 also
     * gives 2000, so onScrollEnd fires, then OnScrollChanged fires as on every scroll.
     */
    private void dispatchScrollChanged(int l, int t, int oldl, int oldt) {
        float webVHeight = getContentHeight() * getScale();
        float viewHeight = getHeight() + getWebViewScrollY();
        if (t!= oldt && Math.abs(webVHeight - viewHeight) < 1) {
            if (scrollEndListener != null) {
                scrollEndListener.onScrollEnd(l, t, oldl, oldt);
            }
        }
        if (scrollChangedListener != null) {
            scrollChangedListener.OnScrollChanged(l, t, oldl, oldt);
        }
    }

    /**
     * Vertical offset of the inner view, or 0 when it is not a WebViewEx; canScroll and
     * saveScrollCache both read it.
     */
    public int getWebViewScrollY() {
        if (webView instanceof WebViewEx) {
            return ((WebViewEx) webView).getScrollY();
        }
        return 0;
    }

    /**
     * Installs this wrapper's client, chrome client and download listener on the inner view so all
     * page events pass through here first, then registers the storage and location permission
     * receivers; onDestroy unregisters the same two keys with the same listener objects.
     */
    @Override
    public void setupWebView() {
        if (webView != null) {
            webView.setIWebViewClient(webViewClient);
            webView.setIWebChromeClient(webChromeClient);
            webView.setIDownloadListener(downloadListener);
            BTListenerMgr.registerMessageReceiver("key_storage_permission_callback", storagePermissionListener);
            BTListenerMgr.registerMessageReceiver("key_location_permission_callback", locationPermissionListener);

            // The inner view's own setup runs after the clients are in place.
            webView.setupWebView();
        }
    }

    @Override
    public void setSupportZoom(boolean isSupportZoom) {
        if(webView != null) {
            webView.setSupportZoom(isSupportZoom);
        }
    }

    /**
     * Injects the bridge into the inner view and registers the built-in H5 handlers; replies are
     * JSON maps whose success field is "1" or "0". More handlers can be added later through
     * registerJsHandler.
     */
    private void registerJsHandlers() {
        if (webView instanceof WebView) {
            jsBridge = DwJsBridgeInject.inject((WebView) webView);
        }
        if (jsBridge == null) {
            return;
        }
        // Replies status 0 with no network, 1 when connected but not on mobile, 2 on mobile;
        // success is always "1", and nothing is sent without a callback.
        jsBridge.registerHandler("H5CallNativeTogetNetStatus", new IJSRequest() {
            @Override
            public void doAction(String param, NativeCallBack callBack) {
                if (callBack != null) {
                    Map<String, String> ret = new HashMap<>();
                    ret.put("success", "1");
                    Context context = getContext();
                    if (!NetWorkUtils.networkIsAvailable(context)) {
                        ret.put("status", "0");
                    } else if (!NetWorkUtils.isMobileNetwork(context)) {
                        ret.put("status", "1");
                    } else {
                        ret.put("status", "2");
                    }
                    callBack.onCallBack(GsonUtil.createSimpleGson().toJson(ret));
                }
            }
        });

        // A non-empty title goes to the title listener and is answered with success; a missing
        // title key or bad JSON is answered with failure, while an empty param or a present but
        // empty title gets no reply.
        jsBridge.registerHandler("H5CallNativeTosetTitleBar", new IJSRequest() {
            @Override
            public void doAction(String param, NativeCallBack callBack) {
                if (!TextUtils.isEmpty(param)) {
                    try {
                        JSONObject jsonObject = new JSONObject(param);
                        if (jsonObject.has("title")) {
                            String title = jsonObject.getString("title");
                            if (!TextUtils.isEmpty(title)) {
                                if (h5TitleListener != null) {
                                    h5TitleListener.onSetTitle(title);
                                }
                                callBackResult(callBack, true);
                            }
                        } else {
                            callBackResult(callBack, false);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callBackResult(callBack, false);
                    }
                }
            }
        });

        // Takes an optional h5Token from the JSON param and asks ConfigMgr for a token; while a
        // request is in flight further calls only replace the stored callback, so the last caller
        // receives the result.
        jsBridge.registerHandler("H5CallNativeTogetH5Token", new IJSRequest() {
            @Override
            public void doAction(String param, final NativeCallBack callBack) {
                h5TokenCallBack = callBack;
                String h5Token = null;
                if (!TextUtils.isEmpty(param)) {
                    try {
                        JSONObject jsonObject = new JSONObject(param);
                        if (jsonObject.has("h5Token")) {
                            h5Token = jsonObject.getString("h5Token");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (h5TokenRequestId == 0) {
                    ConfigMgr configMgr = ConfigMgr.getInstance();
                    h5TokenRequestId = configMgr.requestH5Token(h5Token, new CloudCommand.OnResponseListener() {
                        @Override
                        public void onResponse(int reqId, int retCode, Object data) {

                        }

                        @Override
                        public void afterResponse(int reqId, int retCode, Object data, Bundle extra) {
                            // Reset before replying, so a later H5 call can start a new request
                            // even if the reply throws.
                            h5TokenRequestId = 0;
                            if (h5TokenCallBack != null) {
                                // retCode 0 with a non-empty token replies success with the token
                                // under "token"; any other outcome replies failure and drops the
                                // stored callback.
                                if (retCode == 0) {
                                    String token = ((H5TokenRes) data).getH5Token();
                                    if (!TextUtils.isEmpty(token)) {
                                        Map<String, String> ret = new HashMap<>();
                                        ret.put("success", "1");
                                        ret.put("token", token);
                                        h5TokenCallBack.onCallBack(GsonUtil.createSimpleGson().toJson(ret));
                                    } else {
                                        callBackResult(h5TokenCallBack, false);
                                        h5TokenCallBack = null;
                                    }
                                } else {
                                    callBackResult(h5TokenCallBack, false);
                                    h5TokenCallBack = null;
                                }
                            }
                        }
                    });
                }
            }
        });
        // Parses requestPermissionId as an int and passes it with the top activity to
        // SystemPermissionSettingMgr; bad JSON or a non-numeric id is only printed, and no reply
        // is sent on any path.
        jsBridge.registerHandler("H5CallNativeSystemPermission", new IJSRequest() {
            @Override
            public void doAction(String param, NativeCallBack callBack) {
                if (!TextUtils.isEmpty(param)) {
                    try {
                        JSONObject obj = new JSONObject(param);
                        if (obj.has("requestPermissionId")) {
                            String permId = obj.getString("requestPermissionId");
                            if (!TextUtils.isEmpty(permId)) {
                                try {
                                    int codeInt = Integer.parseInt(permId);
                                    SystemPermissionSettingMgr.requestPermission(ActivityStack.getTopActivity(), codeInt);
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // isHidden "1" hides and "0" shows the title bar, surrounding spaces ignored, and other
        // values change nothing; a non-empty color string goes to onTitleStatusBarColor as is.
        // Success is sent after parsing even when neither key is present; an empty param gets no
        // reply.
        jsBridge.registerHandler("H5CallNativeTosetNavBar", new IJSRequest() {
            @Override
            public void doAction(String param, NativeCallBack callBack) {
                if (!TextUtils.isEmpty(param)) {
                    try {
                        JSONObject jsonObject = new JSONObject(param);
                        if (jsonObject.has("isHidden")) {
                            String isHidden = jsonObject.getString("isHidden");
                            if ("1".equalsIgnoreCase(isHidden.trim())) {
                                if (h5TitleListener != null) {
                                    h5TitleListener.onTitleBarVisibleChange(false);
                                }
                            } else if ("0".equalsIgnoreCase(isHidden.trim())) {
                                if (h5TitleListener != null) {
                                    h5TitleListener.onTitleBarVisibleChange(true);
                                }
                            }
                        }
                        if (jsonObject.has("color")) {
                            String statusBarColor = jsonObject.getString("color");
                            if (!TextUtils.isEmpty(statusBarColor)) {
                                if (h5TitleListener != null) {
                                    h5TitleListener.onTitleStatusBarColor(statusBarColor);
                                }
                            }
                        }
                        callBackResult(callBack, true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callBackResult(callBack, false);
                    }
                }
            }
        });

        // Builds request signatures for H5; an empty param or no callback ends at once, and with a
        // callback present that means a failure reply.
        jsBridge.registerHandler("H5CallNativeTogetSign", new IJSRequest() {
            @Override
            public void doAction(String param, NativeCallBack callBack) {
                if (TextUtils.isEmpty(param) || callBack == null) {
                    callBackResult(callBack, false);
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(param);
                    boolean isOnlineEnv = true;
                    // akType "0" selects the non-online key and signing environment; any other
                    // value, or no akType, selects the online one.
                    if (jsonObject.has("akType")) {
                        try {
                            String type = jsonObject.getString("akType");
                            isOnlineEnv = !"0".equalsIgnoreCase(type);
                        } catch (JSONException e) {
                        }
                    }
                    String appKey = BTEngine2.singleton().native_getH5Key(isOnlineEnv);
                    boolean gzip = false;
                    if (jsonObject.has("gzip")) {
                        try {
                            gzip = jsonObject.getBoolean("gzip");
                        } catch (JSONException e) {

                        }
                    }

                    // A non-empty postBody is signed with the gzip flag; the signature is added to
                    // the url parameters as bodySign and also returned as postBodySign.
                    String postBody = null;
                    String bodySign = null;
                    if (jsonObject.has("postBody")) {
                        try {
                            postBody = jsonObject.getString("postBody");
                        } catch (Exception e) {

                        }
                    }
                    if (!TextUtils.isEmpty(postBody)) {
                        bodySign = CloudCommandUtils.getBodySign(postBody, gzip);
                    }

                    // Every entry under params, token included, is copied into the map to sign,
                    // and token is also passed to generateWebSign on its own.
                    String token = null;
                    Map<String, Object> urlParams = new HashMap<>();
                    if (jsonObject.has("params")) {
                        JSONObject paramsObj = jsonObject.getJSONObject("params");
                        if (paramsObj.has("token")) {
                            token = paramsObj.getString("token");
                        }
                        Iterator<String> iterator = paramsObj.keys();
                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            Object value = paramsObj.get(key);
                            urlParams.put(key, value);
                        }
                    }
                    // bodySign and appKey are put after the H5 params, so they replace any H5
                    // entries with the same names.
                    if (!TextUtils.isEmpty(bodySign)) {
                        urlParams.put("bodySign", bodySign);
                    }
                    if (!TextUtils.isEmpty(appKey)) {
                        urlParams.put("appKey", appKey);
                    }
                    String urlSign = SignUtils.generateWebSign(urlParams, token, isOnlineEnv);

                    // The reply holds success "1" plus only the non-empty values among appKey,
                    // urlSign and postBodySign.
                    Map<String, String> ret = new HashMap<>();
                    ret.put("success", "1");
                    if (!TextUtils.isEmpty(appKey)) {
                        ret.put("appKey", appKey);
                    }
                    if (!TextUtils.isEmpty(urlSign)) {
                        ret.put("urlSign", urlSign);
                    }
                    if (!TextUtils.isEmpty(bodySign)) {
                        ret.put("postBodySign", bodySign);
                    }
                    try {
                        callBack.onCallBack(GsonUtil.createSimpleGson().toJson(ret));
                    } catch (Exception e) {
                    }
                } catch (Exception e) {
                    // Any parse failure, such as params not being a JSON object, ends in a failure
                    // reply.
                    e.printStackTrace();
                    callBackResult(callBack, false);
                }
            }
        });
    }

    private void setUrlReqStart(long urlReqStart) {
        this.urlReqStart = urlReqStart;
    }

    public void setUrlReqEnd(long urlReqEnd) {
        this.urlReqEnd = urlReqEnd;
    }

    /**
     * Calls the named JS function with the page start and finish times; start 1000 and finish 1350
     * give javascript:cb(1000, 1350); for a function named cb.
     */
    private void callJSFunctionWithTiming(String cbFun){
        callJSFunction(cbFun, String.valueOf(urlReqStart),
                String.valueOf(urlReqEnd));
    }

    /**
     * Runs the save stored by a save-image link once a storage permission message arrives; with
     * nothing stored the message is ignored, and arg1 0 is taken as granted.
     */
    private BTMessageLooper.OnMessageListener storagePermissionListener = new BTMessageLooper.OnMessageListener() {
        @Override
        public void onMessage(Message msg) {
            if (pendingSaveUrl == null) {
                return;
            }
            Activity activity = get();
            if (activity == null) {
                // Without an activity it reports failure and leaves the pending url and callback
                // in place.
                DWCommonUtils.showError(getContext(), getContext().getString(R.string.save_failed));
            } else {
                if (msg.arg1 == 0) {
                    String url = pendingSaveUrl;
                    String fun = pendingSaveCallback;
                    // Pending fields are cleared before saving, so a repeated message does not
                    // start the same save again.
                    pendingSaveUrl = null;
                    pendingSaveCallback = null;
                    saveImage(url, fun);
                }
            }
        }
    };

    /**
     * Grants the stored origin, with retain set, when a location permission message has arg1 0;
     * any other result leaves the geolocation prompt unanswered.
     */
    private BTMessageLooper.OnMessageListener locationPermissionListener = new BTMessageLooper.OnMessageListener() {
        @Override
        public void onMessage(Message msg) {
            try {
                if (msg.arg1 == 0) {
                    if (geoCallback != null){
                        geoCallback.invoke(geoOrigin, true, true);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };

    /**
     * True for a non-empty url that neither starts with http: or https: nor contains the app host
     * anywhere, for example a mailto: link; such urls are handed to the system instead of being
     * loaded.
     */
    private boolean isExternalUrl(String url){
        return !TextUtils.isEmpty(url) && !url.contains("app-host.example") &&
                !url.startsWith("http:") && !url.startsWith("https:");
    }

    /**
     * Receives page events from the inner view; errorInfo and hasError describe the current load
     * and feed the analytics event in onPageFinished.
     */
    private IWebViewClient webViewClient = new IWebViewClient() {
        private String errorInfo;
        private boolean hasError = false;

        @Override
        public boolean shouldOverrideUrlLoading(IWebView webView, String url) {
            BTUrl btUrl = BTUrl.parser(url);
            if (webViewListener != null) {
                if (btUrl != null) {
                    // Updated for every parsed link before any branch returns.
                    hdBind = btUrl.isHDBInd() || btUrl.isLogHubListHDBind();
                    if (btUrl.isIntentWithNoResult()) {
                        // Starts the intent from the host activity when set, else from the
                        // constructor context.
                        btUrl.startIntent(activity == null ? context : activity, "", pageName, null);
                        return true;
                    } else if (btUrl.isWebPageInfo()){
                        // Page info links carry the callback name under cbFun, while save-image
                        // links below use cbfun.
                        String cbFun = btUrl.mParams.get("cbFun");
                        callJSFunctionWithTiming(cbFun);
                        return true;
                    } else if (btUrl.isSaveImage()) {
                        if (btUrl.mParams != null) {
                            String imgUrl = btUrl.mParams.get("url");
                            String cbfun = btUrl.mParams.get("cbfun");
                            // Only a present, valid image url starts anything; otherwise the link
                            // is consumed silently.
                            if (!TextUtils.isEmpty(imgUrl) && URLUtil.isValidUrl(imgUrl)) {
                                Activity activity = get();
                                if (activity == null) {
                                    DWCommonUtils.showError(getContext(), getContext().getString(R.string.save_failed));
                                } else {
                                    // Stored so the storage permission listener can run this save
                                    // after a permission message.
                                    pendingSaveCallback = cbfun;
                                    pendingSaveUrl = imgUrl;
                                    Boolean granted = QbbRouter.with().build("qbb6url://app/provider/bt").forProvider().callMethod(
                                            null, "checkStoragePermission",
                                            Boolean.class, activity);
                                    if (granted == null || !granted) {
                                        saveImage(imgUrl, cbfun);
                                    }
                                }
                            }
                        }
                        // Save-image links are always consumed, whether or not a save started.
                        return true;
                    }
                    return webViewListener.shouldLoadingBTUrl(BTWebView.this, url);
                } else if (isExternalUrl(url)) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // NEW_TASK is needed because context may not be an activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setData(Uri.parse(url));
                        context.startActivity(intent);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    return true;
                } else {
                    return webViewListener.shouldOverrideUrlLoading(BTWebView.this, url);
                }
            }
            return false;
        }

        @Override
        public void onPageStarted(IWebView view, String url, Bitmap favicon) {
            setUrlReqStart(System.currentTimeMillis());
            hasError = false;
            errorInfo = null;
            if (webViewListener != null) {
                webViewListener.onPageStarted(BTWebView.this, url, favicon);
            }
        }


        @Override
        public void onPageFinished(IWebView view, String url) {
            setUrlReqEnd(System.currentTimeMillis());

            notifyWebViewState();
            notifyWifiState();

            // State is "1" on success, or "0" with Info holding the last error description;
            // Duration is finish minus start, so start 1000 and finish 1350 log "350".
            if (!TextUtils.isEmpty(url) && url.contains("app-host.example")) {
                HashMap<String, String> subMap = new HashMap<>();
                subMap.put("Url", url);
                subMap.put("State", !hasError ? "1":"0");
                if (hasError) {
                    subMap.put("errorAndRecover", "false");
                    subMap.put("Info", errorInfo);
                }
                subMap.put("Duration", String.valueOf((urlReqEnd - urlReqStart)));
                AliAnalytics.logEventV3(pageName, "web_url_load",
                        null, subMap);
            }

            if (webViewListener != null) {
                webViewListener.onPageFinished(BTWebView.this, url);
            }
        }

        @Override
        public boolean shouldInjectJsBridge(String url) {
            if (TextUtils.isEmpty(url)) {
                return false;
            }
            String host = Uri.parse(url).getHost();
            if (host == null || !(host.equalsIgnoreCase("app-host.example")
                    || host.toLowerCase().endsWith(".app-host.example"))) {
                return false;
            }
            return true;
        }

        @Override
        public void onReceivedSslError(WebViewEx view, SslErrorHandler handler, SslError error) {
            // Marks the load failed so onPageFinished logs State "0"; errorInfo is not set on this
            // path.
            hasError = true;
            // Never continue past a certificate error
            handler.cancel();
        }

        @Override
        public void onReceivedError(IWebView view, int errorCode, String description, String failingUrl) {
            hasError = true;
            errorInfo = description;
            if (webViewListener != null) {
                webViewListener.onReceivedError(BTWebView.this, errorCode, description, failingUrl);
            }
        }
    };

    /**
     * Forwards progress and titles to the listener and routes file chooser and geolocation
     * prompts.
     */
    private IWebChromeClient webChromeClient = new IWebChromeClient() {
        @Override
        public void onProgressChanged(IWebView view, int newProgress) {
            if (webViewListener != null) {
                webViewListener.onProgressChanged(BTWebView.this, newProgress);
            }
        }

        @Override
        public void onReceivedTitle(IWebView view, String title) {
            if (webViewListener != null) {
                webViewListener.onReceivedTitle(BTWebView.this, title);
            }
        }

        @Override
        public boolean onShowFileChooser(IWebView webView, ValueCallback<Uri[]> filePathCallback,
                                         WebChromeClient.FileChooserParams fileChooserParams) {
            if (fileChoosedListener != null){
                fileChoosedListener.onFileChoose(filePathCallback, fileChooserParams);
            } else {
                // The web view waits for the callback, so with no chooser it gets nothing chosen.
                filePathCallback.onReceiveValue(null);
            }
            return true;
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            geoCallback = callback;
            geoOrigin = origin;
            requestLocationPermission();
        }

        // Checks coarse and fine location with their descriptions; a null result or fewer than two
        // entries grants the origin at once, while two entries are requested from the resolved
        // activity with request code 8001. Without an activity nothing is requested and the prompt
        // stays open.
        private void requestLocationPermission() {
            try {
                List<PermissionObj> permList = new ArrayList<>();
                PermissionObj locationCoarse = new PermissionObj("android.permission.ACCESS_COARSE_LOCATION",
                        getResources().getString(R.string.location_coarse_des));
                PermissionObj locationFine = new PermissionObj("android.permission.ACCESS_FINE_LOCATION",
                        getResources().getString(R.string.location_fine_des));
                permList.add(locationCoarse);
                permList.add(locationFine);

                List<PermissionObj> resultList = PermissionTool.checkPermissions(getContext(), permList);
                if (resultList == null || resultList.size() < 2) {
                    if (geoCallback != null) {
                        geoCallback.invoke(geoOrigin, true, true);
                    }
                } else {
                    Activity activity = get();
                    if (activity != null) {
                        PermissionTool.requestPermissions(activity, 8001, resultList);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    };

    /**
     * Passes download starts to the listener; with none set, nothing is done.
     */
    private IDownloadListener downloadListener = new IDownloadListener() {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            if (webViewListener != null) {
                webViewListener.onDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength);
            }
        }
    };

    public void setOnFileChoosedListener(OnFileChoosedListener fileChoosedListener) {
        this.fileChoosedListener = fileChoosedListener;
    }

    public void setOnScrollChangedListener(OnScrollChangedListener scrollChangedListener) {
        this.scrollChangedListener = scrollChangedListener;
    }

    public void setOnScrollEndListener(OnScrollEndListener scrollEndListener) {
        this.scrollEndListener = scrollEndListener;
    }

    /**
     * Set this before loading pages whose links must be intercepted, since link handling depends
     * on it.
     */
    public void setBTWebViewListener(BTWebViewListener webViewListener) {
        this.webViewListener = webViewListener;
    }

    /**
     * Supplies the visibility used by notifyWebViewState(); without it the page is treated as
     * visible.
     */
    public void setOnWebViewStateCallBack(OnWebViewStateCallBack webViewStateCallBack) {
        this.webViewStateCallBack = webViewStateCallBack;
    }

    public void setOnH5TitleListener(OnH5SetTitleListener h5TitleListener) {
        this.h5TitleListener = h5TitleListener;
    }

    /**
     * Preferred over the context when saving images, asking for location and starting intents.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public IWebView getWebView() {
        return webView;
    }

    /**
     * Returns the activity from setActivity, else the context if it is one, else the base of a
     * ContextWrapper context, checked one level deep only; null otherwise.
     */
    private Activity get(){
        Activity activity = this.activity;
        if (activity == null) {
            if (context instanceof Activity) {
                activity = (Activity) context;
            } else if (context instanceof ContextWrapper) {
                Context baseContext = ((ContextWrapper) context).getBaseContext();
                if (baseContext instanceof Activity) {
                    activity = (Activity) baseContext;
                }
            }
        }
        return activity;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    /**
     * Builds a javascript: url and loads it; values are inserted unquoted, so they must be JS
     * literals such as numbers or true/false. Empty values are skipped except the last, so cb with
     * ("12", "", "34") gives javascript:cb(12, 34); and an empty function name does nothing.
     */
    public void callJSFunction(String fun, String... params){
        if (TextUtils.isEmpty(fun)) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("javascript:");
        sb.append(fun);
        sb.append("(");
        if (params != null) {
            int i = 0;
            for(; i <= params.length - 2; i++) {
                if (!TextUtils.isEmpty(params[i])) {
                    sb.append(params[i]);
                    sb.append(", ");
                }
            }
            sb.append(params[i]);
        }
        sb.append(");");
        loadUrl(sb.toString());
    }

    /**
     * Exceptions from the inner view are printed and dropped.
     */
    @Override
    public void setTextZoom(int textZoom) {
        try {
            if (webView != null) {
                webView.setTextZoom(textZoom);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Has no effect when the bridge was not injected.
     */
    public void registerJsHandler(String functionName, IJSRequest request) {
        if (jsBridge != null) {
            jsBridge.registerHandler(functionName, request);
        }
    }

    public void callJsHandler(String functionName, String data, JsCallBack callBack) {
        if (jsBridge != null) {
            jsBridge.callWebHandler(functionName, data, callBack);
        }
    }

    /**
     * Replies with a JSON map whose only field, success, is "1" or "0"; a null callback is
     * skipped.
     */
    private void callBackResult(NativeCallBack callBack, boolean success) {
        if (callBack != null) {
            Map<String, String> ret = new HashMap<>();
            ret.put("success", success ? "1" : "0");
            callBack.onCallBack(GsonUtil.createSimpleGson().toJson(ret));
        }
    }

    /**
     * true pauses the inner view and false resumes it.
     */
    public void toggleWebViewState(boolean invisible) {
        if (invisible) {
            onPause();
        } else {
            onResume();
        }
    }

    @Override
    public void getWebviewInfo(OnWebViewInfoGetCallback callback) {
        if (webView != null) {
            webView.getWebviewInfo(callback);
        }
    }

    /**
     * Asks the state callback whether the host is resumed, defaulting to true.
     */
    public void notifyWebViewState() {
        boolean isResumed = true;
        if (webViewStateCallBack != null) {
            isResumed = webViewStateCallBack.isResumed();
        }
        notifyWebViewState(isResumed);
    }

    /**
     * Tells the page its visibility two ways: the in-view or out-view bridge handler, and a global
     * webviewInView function called with true or false. Below API 21 the call goes through a
     * javascript: url, and from 21 on through evaluateJavascript.
     */
    public void notifyWebViewState(boolean isShow) {
        if (DWUtils.DEBUG) {
            BTLog.e("WebViewEx", "notifyWebViewState: " + isShow);
        }
        if (jsBridge != null) {
            if (isShow) {
                webViewInViewJsBridge();
            } else {
                webViewOutViewJsBridge();
            }
        }
        if (Build.VERSION.SDK_INT < 21){
            callJSFunction("webviewInView", String.valueOf(isShow));
        } else {
            evaluateJavascript("javascript:webviewInView(" + isShow + ")");
        }
    }

    public void notifyWifiState(){
        // Any network that isMobileNetwork does not report as mobile counts as wifi; the result
        // reaches getNetworkType the same two ways as webviewInView.
        boolean isWifi = !NetWorkUtils.isMobileNetwork(getContext());
        if (Build.VERSION.SDK_INT < 21){
            callJSFunction("getNetworkType", String.valueOf(isWifi));
        } else {
            evaluateJavascript("javascript:getNetworkType(" + isWifi + ")");
        }
    }

    public void webViewInViewJsBridge() {
        if (jsBridge != null) {
            // Empty payload, with no reply expected.
            jsBridge.callWebHandler("NativeCallH5TowebViewInview", "", null);
        }
    }

    public void webViewOutViewJsBridge() {
        if (jsBridge != null) {
            jsBridge.callWebHandler("NativeCallH5TowebViewOutview", "", null);
        }
    }

    /**
     * Walks up the parent chain and returns true at the first ViewPager; it returns false at a
     * parent that is not a View, such as the view root, or at the top of the chain.
     */
    public static boolean isInViewPager(View view) {
        View nowView = view;
        while (nowView.getParent() != null) {
            if (nowView.getParent() != null && nowView.getParent() instanceof ViewPager) {
                return true;
            }
            if (!(nowView.getParent() instanceof View)) {
                return false;
            }
            nowView = (View) nowView.getParent();
        }
        return false;
    }

    /**
     * Downloads the image into the image cache dir, then hands the file to the router provider's
     * saveImageToMediaStore; invalid urls and urls already downloading return at once.
     */
    private void saveImage(final String url, final String save_image_callback) {
        if (TextUtils.isEmpty(url) || !URLUtil.isValidUrl(url)) {
            return;
        }
        if (savingUrls != null && savingUrls.contains(url)) {
            return;
        }
        // The file name is the MD5 name of the url plus its file type, or .jpg when no type is
        // found; if the generator gives an empty name, the current time in ms is used instead.
        String ext = FileUtils.getFileType(url);
        MD5FileNameGenerator generator = new MD5FileNameGenerator();
        String fileName = generator.generator(url);
        if (!TextUtils.isEmpty(fileName)) {
            if (ext == null) {
                ext = ".jpg";
            }
            fileName += ext;
        } else {
            if (ext == null) {
                ext = ".jpg";
            }
            fileName = System.currentTimeMillis() + ext;
        }
        File target = new File(FileConfig.getImageCacheDir(), fileName);
        if (savingUrls == null) {
            savingUrls = new ArrayList<>();
        }
        // Added before the async download starts, so a second call with this url returns early.
        savingUrls.add(url);
        DownloadUtils.downloadAsync(new DownloadItem(url, target.getAbsolutePath(), false, new OnDownloadListener() {
            @Override
            public void onDownload(int ret, boolean isRefresh, Bitmap bmp, String filePath) {
                // ret 0 means success; any other code shows the save failed message.
                if (ret == 0) {
                    QbbRouter.with().build("qbb6url://app/provider/bt").forProvider().callMethod(
                            null, "saveImageToMediaStore", Void.class, filePath);
                    DWCommonUtils.showTipInfo(getContext(), getContext().getString(R.string.str_save_picture_to_qbb6));
                } else {
                    DWCommonUtils.showError(getContext(), getContext().getString(R.string.save_failed));
                }
                savingUrls.remove(url);

                if (!TextUtils.isEmpty(save_image_callback)) {
                    // The JS callback gets 0 on success or -1 otherwise, posted to
                    // LifeApplication.mHandler so the page call runs on that handler's thread
                    // rather than the download callback's.
                    final int status = ret == 0 ? 0 : -1;
                    LifeApplication.mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callJSFunction(save_image_callback, String.valueOf(status));
                        }
                    });
                }
            }
            @Override
            public void onProgress(String url, int current, int total) {
            }
            @Override
            public void onError(String url, String error) {
            }
        }));
    }

    /**
     * Restores the cached offset for pageName 50 ms after the call, only when it is positive; a
     * zero or missing entry leaves the position alone.
     */
    public void scrollToLastPosition(String pageName) {
        if (!TextUtils.isEmpty(pageName)) {
            WebViewScrollCacheDao.WebScroll webScroll = WebViewScrollCacheDao.Instance().query(pageName);
            if (webScroll != null && webScroll.scrollY > 0) {
                final int scrollY = webScroll.scrollY;
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (webView instanceof WebView) {
                            ((WebView) webView).scrollTo(0, scrollY);
                        }
                    }
                }, 50);
            }
        }
    }

    /**
     * Sets this layout's minimum height to the cached offset plus the display height, so the
     * restored offset fits; offset 1500 on a 1920-high display gives 3420.
     */
    public void changeWebMinHeight(String pageName) {
        if (!TextUtils.isEmpty(pageName)) {
            WebViewScrollCacheDao.WebScroll webScroll = WebViewScrollCacheDao.Instance().query(pageName);
            if (webScroll != null && webScroll.scrollY > 0) {
                Point point = BTScreenUtils.getDisplaySize(getContext());
                int height = webScroll.scrollY + point.y;
                if (webView instanceof WebView) {
                    setMinimumHeight(height);
                }
            }
        }
    }

    /**
     * Stores the current offset and time for pageName, inserting a row when the update changes
     * none; an offset of 0 is stored too, and later makes both restore methods skip the page.
     */
    public void saveScrollCache(String pageName) {
        if (!TextUtils.isEmpty(pageName)) {
            int scrollY = getWebViewScrollY();
            WebViewScrollCacheDao.WebScroll webScroll = new WebViewScrollCacheDao.WebScroll(pageName, scrollY, System.currentTimeMillis());
            //update失败插入数据
            if (WebViewScrollCacheDao.Instance().update(webScroll) <= 0) {
                WebViewScrollCacheDao.Instance().insert(webScroll);
            }
        }
    }


    @Override
    public void flingScroll(int vx, int vy) {
        if (webView != null) {
            webView.flingScroll(vx, vy);
        }
    }

    /**
     * Destroys only the inner view; onDestroy also reverts the bridge and clears listeners and
     * receivers.
     */
    @Override
    public void destroy() {
        if (webView != null) {
            webView.destroy();
        }
    }

    @Override
    public void setNetworkAvailable(boolean networkUp) {
        if (webView != null) {
            webView.setNetworkAvailable(networkUp);
        }
    }

    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        if (webView != null) {
            webView.loadUrl(url, additionalHttpHeaders);
        }
    }

    @Override
    public void loadUrl(String url) {
        if (webView != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void postUrl(String url, byte[] postData) {
        if (webView != null) {
            webView.postUrl(url, postData);
        }
    }

    @Override
    public void loadData(String data, String mimeType, String encoding) {
        if (webView != null) {
            webView.loadData(data, mimeType, encoding);
        }
    }

    @Override
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        if (webView != null) {
            webView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        }
    }

    @Override
    public void evaluateJavascript(String script) {
        if (webView != null) {
            webView.evaluateJavascript(script);
        }
    }

    @Override
    public void stopLoading() {
        if (webView != null) {
            webView.stopLoading();
        }
    }

    @Override
    public void reload() {
        if (webView != null) {
            webView.reload();
        }
    }

    @Override
    public boolean canGoBack() {
        if (webView != null) {
            return webView.canGoBack();
        }
        return false;
    }

    @Override
    public void goBack() {
        if (webView != null) {
            webView.goBack();
        }
    }

    @Override
    public boolean canGoForward() {
        if (webView != null) {
            return webView.canGoForward();
        }
        return false;
    }

    @Override
    public void goForward() {
        if (webView != null) {
            webView.goForward();
        }
    }

    @Override
    public boolean canGoBackOrForward(int steps) {
        if (webView != null) {
            return webView.canGoBackOrForward(steps);
        }
        return false;
    }

    @Override
    public void goBackOrForward(int steps) {
        if (webView != null) {
            webView.goBackOrForward(steps);
        }
    }

    @Override
    public boolean isPrivateBrowsingEnabled() {
        if (webView != null) {
            return webView.isPrivateBrowsingEnabled();
        }
        return false;
    }

    @Override
    public boolean pageUp(boolean top) {
        if (webView != null) {
            return webView.pageUp(top);
        }
        return false;
    }

    @Override
    public boolean pageDown(boolean bottom) {
        if (webView != null) {
            return webView.pageDown(bottom);
        }
        return false;
    }

    @Override
    public void clearView() {
        if (webView != null) {
            webView.clearView();
        }
    }

    @Override
    public Picture capturePicture() {
        if (webView != null) {
            return webView.capturePicture();
        }
        return null;
    }

    /**
     * 1f with no inner view, so the product in dispatchScrollChanged then equals the raw content
     * height.
     */
    @Override
    public float getScale() {
        if (webView != null) {
            return webView.getScale();
        }
        return 1f;
    }

    @Override
    public void setInitialScale(int scaleInPercent) {
        if (webView != null) {
            webView.setInitialScale(scaleInPercent);
        }
    }

    @Override
    public String getUrl() {
        if (webView != null) {
            return webView.getUrl();
        }
        return null;
    }

    @Override
    public String getTitle() {
        if (webView != null) {
            return webView.getTitle();
        }
        return null;
    }

    @Override
    public Bitmap getFavicon() {
        if (webView != null) {
            return webView.getFavicon();
        }
        return null;
    }

    @Override
    public int getProgress() {
        if (webView != null) {
            return webView.getProgress();
        }
        return 0;
    }

    @Override
    public int getContentHeight() {
        if (webView != null) {
            return webView.getContentHeight();
        }
        return 0;
    }

    @Override
    public void pauseTimers() {
        if (webView != null) {
            webView.pauseTimers();
        }
    }


    @Override
    public void resumeTimers() {
        if (webView != null) {
            webView.resumeTimers();
        }
    }

    @Override
    public void onPause() {
        if (webView != null) {
            webView.onPause();
        }
    }


    @Override
    public void onResume() {
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    public void freeMemory() {
        if (webView != null) {
            webView.freeMemory();
        }
    }

    @Override
    public void clearCache(boolean includeDiskFiles) {
        if (webView != null) {
            webView.clearCache(includeDiskFiles);
        }
    }

    @Override
    public void clearHistory() {
        if (webView != null) {
            webView.clearHistory();
        }
    }

    @Override
    public boolean canZoomIn() {
        if (webView != null) {
            return webView.canZoomIn();
        }
        return false;
    }

    @Override
    public boolean canZoomOut() {
        if (webView != null) {
            return webView.canZoomOut();
        }
        return false;
    }

    @Override
    public boolean zoomIn() {
        if (webView != null) {
            return webView.zoomIn();
        }
        return false;
    }

    @Override
    public boolean zoomOut() {
        if (webView != null) {
            return webView.zoomOut();
        }
        return false;
    }

    @Override
    public void setBackgroundColor(int color) {
        if (webView != null) {
            webView.setBackgroundColor(color);
        }
    }

    @Override
    public void setLayerType(int layerType, Paint paint) {
        if (webView != null) {
            webView.setLayerType(layerType, paint);
        }
    }

    /**
     * Tears down in order: revert the bridge, drop the activity, hide and pause, destroy the inner
     * view, clear listeners and callbacks, cancel any token request, then unregister the receivers
     * added in setupWebView.
     */
    @Override
    public void onDestroy() {
        if (webView instanceof WebView) {
            DwJsBridgeInject.revert((WebView) webView);
        }

        activity = null;
        setVisibility(GONE);
        // Pauses the inner view before it is destroyed.
        toggleWebViewState(true);

        if (webView != null) {
            webView.onDestroy();
        }
        scrollEndListener = null;
        scrollChangedListener = null;
        fileChoosedListener = null;
        h5TitleListener = null;
        webViewStateCallBack = null;
        h5TokenCallBack = null;
        geoCallback = null;

        // Cancels the in-flight token request through ConfigMgr using its stored id.
        if (h5TokenRequestId != 0) {
            ConfigMgr.getInstance().cancelRequest(h5TokenRequestId);
        }

        BTListenerMgr.unRegisterMessageReceiver("key_storage_permission_callback", storagePermissionListener);
        BTListenerMgr.unRegisterMessageReceiver("key_location_permission_callback", locationPermissionListener);
    }

    /**
     * A null listener is ignored, so an existing one is not cleared through here.
     */
    public void setOnWebTouchListener(OnTouchListener listener) {
        if (listener == null) {
            return;
        }
        if (webView instanceof WebViewEx) {
            ((WebViewEx) webView).setOnTouchListener(listener);
        }
    }

    /**
     * Feeds an event straight to the inner view's touch handling; false when it is not a
     * WebViewEx.
     */
    public boolean callWebViewOnTouchEvent(MotionEvent event) {
        if (webView instanceof WebViewEx) {
            return ((WebViewEx) webView).callOnTouchEvent(event);
        }
        return false;
    }

    /**
     * Used as the IRefreshable check: true only while the page is scrolled to the very top.
     */
    @Override
    public boolean canScroll() {
        return getWebViewScrollY() == 0;
    }

    @Override
    public void scrollToTop() {
        if (webView instanceof WebViewEx) {
            ((WebViewEx) webView).scrollTo(0, 0);
        }
    }

    @Override
    public boolean canBeInRefreshableView() {
        return true;
    }

    /**
     * Do nothing on this wrapper: the inner view's clients are fixed in setupWebView, and outside
     * code observes events through BTWebViewListener and the other setters instead.
     */
    @Override
    public void setIWebChromeClient(IWebChromeClient client) {

    }

    @Override
    public void setIWebViewClient(IWebViewClient client) {

    }

    @Override
    public void setIDownloadListener(IDownloadListener listener) {

    }


    /**
     * Called from the inner view's touch hook; a subclass can return its own handling, and false
     * is returned here.
     */
    protected boolean overrideOnTouchEvent(MotionEvent event) {
        return false;
    }


    /**
     * Called from the inner view to decide whether overrideOnTouchEvent takes part; false here.
     */
    protected boolean shouldOverrideOnTouchEvent() {
        return false;
    }
}
