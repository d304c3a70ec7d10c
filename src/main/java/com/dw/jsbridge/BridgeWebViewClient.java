/*
 * WebViewClient that clears a URL's injected mark when a page starts loading and injects the
 * bridge script when it finishes, so each fresh load of a URL gets the bridge again.
 */
package com.dw.jsbridge;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class BridgeWebViewClient extends WebViewClient {
    @Override
    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
        // Clearing the mark first lets injectJs run again for the same URL on reload; otherwise
        // the per-URL mark would block reinjection.
        DwJsBridgeInject.revertUrl(webView, url);
        super.onPageStarted(webView, url, favicon);
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        if (shouldInjectJsBridge(url)) {
            DwJsBridgeInject.injectJs(webView, url);
        }
        super.onPageFinished(webView, url);
    }

    /**
     * 在页面加载完成时，是否注入H5 <===> Java原生桥接代码
     *
     * @param url 页面URL
     */
    public boolean shouldInjectJsBridge(String url) {
        // Injects on every page by default; subclasses can override this to limit injection by
        // URL.
        return true;
    }
}
