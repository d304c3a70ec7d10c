/*
 * Static registry that turns on JavaScript for a WebView and attaches a DwJsBridgeCore under the
 * name "dwbridge". It also tracks, per WebView, which URLs have already received the bridge
 * script. injectJs evaluates the script at most once per URL until revertUrl or revert clears the
 * mark. WebViews are keyed by hashCode() plus their view id.
 */
package com.dw.jsbridge;

import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.webkit.WebView;

import androidx.collection.ArrayMap;

public class DwJsBridgeInject {

    /**
     * The outer key comes from viewKey; each inner map records URL → injected.
     */
    private static SparseArray<ArrayMap<String, Boolean>> injectedJsMap = new SparseArray<>();

    /**
     * 在创建WebView时，通过该方法全局搭建Native <===> H5的桥梁
     *
     * @param webView WebView 实例
     * @return 原生IBridge，建立双向通信
     */
    public static IBridge inject(WebView webView) {
        webView.getSettings().setJavaScriptEnabled(true);
        DwJsBridgeCore bridgeCore = new DwJsBridgeCore(webView);
        // Exposes the core to page JavaScript as window.dwbridge; only its @JavascriptInterface
        // methods, request and response, are callable from the page.
        webView.addJavascriptInterface(bridgeCore, "dwbridge");
        if (injectedJsMap != null) {
            // Clears any marks left under this key, so the new bridge on this WebView gets the
            // script again.
            injectedJsMap.remove(viewKey(webView));
        }
        // Starts loading the bridge script in the background, once per process; injectJs later
        // waits briefly for it.
        JsBridgeUtil.prepare(webView.getContext().getApplicationContext());
        return bridgeCore;
    }

    /**
     * 回退注入的链接
     *
     * @param view 容器View
     * @param url  链接
     */
    public static void revertUrl(View view, String url) {
        if (injectedJsMap != null && view != null && !TextUtils.isEmpty(url)) {
            ArrayMap<String, Boolean> urlMap = injectedJsMap.get(viewKey(view));
            if (urlMap != null) {
                urlMap.remove(url);
            }
        }
    }

    /**
     * 将一个容器下所有注入的链接回退
     *
     * @param view 容器View
     */
    public static void revert(View view) {
        if (injectedJsMap != null) {
            injectedJsMap.remove(viewKey(view));
        }
    }

    /**
     * 将 H5 <=== 原生桥接代码动态注入
     *
     * @param webView WebView 实例
     * @param url     页面链接
     */
    public static void injectJs(WebView webView, String url) {
        if (injectedJsMap != null && !TextUtils.isEmpty(url)) {
            int viewKey = viewKey(webView);
            ArrayMap<String, Boolean> urlMap = injectedJsMap.get(viewKey);
            if (urlMap == null) {
                urlMap = new ArrayMap<>();
                injectedJsMap.put(viewKey, urlMap);
            }
            // A URL not yet seen defaults to false.
            boolean isInjectd = urlMap.getOrDefault(url, false);
            if (!isInjectd) {
                // The URL is marked before evaluating, so a second onPageFinished for the same URL
                // does not inject again.
                urlMap.put(url, true);
                JsBridgeUtil.evaluateBridgeJs(webView);
            }
        }
    }

    private static int viewKey(View view) {
        // A null view maps to -1.
        return view != null ? view.hashCode() + view.getId() : -1;
    }
}
