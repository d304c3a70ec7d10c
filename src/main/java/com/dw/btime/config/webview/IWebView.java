/*
 * Declares a web view surface that WebViewEx implements on top of the platform WebView. Most
 * methods share the names and signatures of WebView methods. The rest add listener setters for the
 * I-prefixed interfaces, setupWebView, onDestroy and getWebviewInfo.
 */
package com.dw.btime.config.webview;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Picture;

import java.util.Map;

public interface IWebView {

    /**
     * WebViewEx delivers a parsed JSONObject or null. It does nothing when called off the main
     * thread or with a null callback.
     */
    void getWebviewInfo(final OnWebViewInfoGetCallback callback);

    void setTextZoom(int textZoom);

    void evaluateJavascript(String script);

    /**
     * Listeners registered here receive the IWebView itself in their callbacks. In WebViewEx they
     * only start getting events after setupWebView.
     */
    void setIWebViewClient(IWebViewClient webViewClient);

    void setIWebChromeClient(IWebChromeClient webChromeClient);

    void setIDownloadListener(IDownloadListener downloadListener);

    /**
     * In WebViewEx this detaches the view from its parent before calling destroy.
     */
    void onDestroy();

    void freeMemory();

    void setupWebView();

    boolean canGoBack();

    void goBack();

    boolean canGoForward();

    void goForward();

    boolean canGoBackOrForward(int steps);

    void goBackOrForward(int steps);

    boolean isPrivateBrowsingEnabled();

    boolean pageUp(boolean top);

    boolean pageDown(boolean bottom);

    void loadUrl(String url, Map<String, String> additionalHttpHeaders);

    void loadUrl(String url);

    void postUrl(String url, byte[] postData);

    void loadData(String data, String mimeType, String encoding);

    void loadDataWithBaseURL(String baseUrl, String data,
                             String mimeType, String encoding, String historyUrl);

    void stopLoading();

    void reload();

    void clearHistory();

    void clearCache(boolean includeDiskFiles);

    void clearView();

    Picture capturePicture();

    float getScale();

    void setSupportZoom(boolean support);

    boolean canZoomIn();

    boolean canZoomOut();

    boolean zoomIn();

    boolean zoomOut();

    int getContentHeight();

    void pauseTimers();

    void resumeTimers();

    void onPause();

    void onResume();

    void destroy();

    void setLayerType(int layerType, Paint paint);

    void setNetworkAvailable(boolean networkUp);

    void setBackgroundColor(int color);

    void setInitialScale(int scaleInPercent);

    void flingScroll(int vx, int vy);

    int getProgress();

    Bitmap getFavicon();

    String getTitle();

    String getUrl();
}
