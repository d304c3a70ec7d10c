/*
 * Helpers shared by the bridge. It loads the WebViewJavascriptBridge.js asset once on a background
 * thread and evaluates it in a WebView. It also builds the javascript: strings for native→page
 * handler calls and for replies to page requests. Payloads are passed URL-encoded, with %20 for
 * spaces, and wrapped in single quotes. Callback ids join a process-wide counter and the elapsed
 * time.
 */
package com.dw.jsbridge;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.SystemClock;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class JsBridgeUtil {

    /**
     * Stays null until loadBridgeJs finishes; evaluateBridgeJs skips injection while it is empty.
     */
    private static String bridgeJs;
    /**
     * Released once after loading ends, whether it succeeded or hit an IOException, so
     * evaluateBridgeJs can wait for the script.
     */
    private static CountDownLatch bridgeLoadedLatch = new CountDownLatch(1);
    /**
     * Flips to true once, so only the first prepare call per process starts the loader thread.
     */
    private static AtomicBoolean preparing = new AtomicBoolean(false);
    private static AtomicInteger callbackCounter = new AtomicInteger(0);

    public static final String KEY_HANDLER_NAME = "handlerName";
    public static final String KEY_CALLBACKID = "callbackId";
    public static final String KEY_DATA = "data";

    /**
     * 搭建H5 <===> 栈原生桥接准备工作
     */
    public static synchronized void prepare(final Context context) {
        // compareAndSet lets only the first caller through; later calls return at once without
        // waiting for the load.
        if (preparing.compareAndSet(false, true)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // loadBridgeJs catches IOException itself, so countDown still runs when the
                    // asset is missing.
                    loadBridgeJs(context);
                    try {
                        bridgeLoadedLatch.countDown();
                    } catch (Exception ignored) {
                        bridgeLoadedLatch = null;
                    }
                }
            }).start();
        }
    }

    /**
     * 生成JavaScript以便Native <- H5执行回调
     *
     * @param callbackId 回调id
     * @param responseData 回调Json数据
     * @return 生成的JavaScript回调代码片段
     */
    public static String generateCallbackJs(String callbackId, String responseData) {
        if (TextUtils.isEmpty(callbackId)) {
            return null;
        }
        // Empty response data is sent as an empty quoted string.
        String encodedStr = "";
        if (!TextUtils.isEmpty(responseData)) {
            try {
                encodedStr = URLEncoder.encode(responseData, "utf-8");
                // URLEncoder writes spaces as '+'; replacing them with %20 matches
                // percent-decoding in JavaScript. For example, "a b" becomes "a+b" and then
                // "a%20b".
                encodedStr = encodedStr.replaceAll("\\+", "%20");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // For example, data {"ok":1} encodes to %7B%22ok%22%3A1%7D and is passed as the second
        // quoted argument after the quoted callback id.
        String javascriptCode = String.format(
                "javascript:WebViewJavascriptBridge.fromNativeCallback(%s, %s)",
                quote(callbackId), quote(encodedStr));
        return javascriptCode;
    }

    /**
     * 生成 Java原生 ==> JavaScript 回调代码
     *
     * @param handlerName 事件名称
     * @param data 传递的数据，可以是JSON对象
     * @param callbackId 回调id
     * @return 完整的回调代码
     */
    public static String generateCallHandlerJs(String handlerName, Object data, String callbackId) {
        if (TextUtils.isEmpty(handlerName)) {
            return null;
        }
        String tempParam = null;
        // Integer types and string builders pass through as their text; anything else, including
        // null, maps, objects, Double and Boolean, goes through Gson as JSON. null becomes "null".
        if (data instanceof Long || data instanceof Integer || data instanceof Short || data instanceof Byte) {
            tempParam = data.toString();
        } else if (data instanceof String) {
            // Strings are sent as-is rather than JSON-quoted, so "abc" arrives as abc.
            tempParam = (String) data;
        } else if (data instanceof StringBuilder || data instanceof StringBuffer) {
            tempParam = data.toString();
        } else {
            Gson gson = new Gson();
            try {
                tempParam = gson.toJson(data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        String encodedStr = null;
        if (!TextUtils.isEmpty(tempParam)) {
            try {
                encodedStr = URLEncoder.encode(tempParam, "utf-8");
                encodedStr = encodedStr.replaceAll("\\+", "%20");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            encodedStr = "";
        }
        // Without a callback id, the third argument is an empty string, so the page call keeps its
        // three-argument shape.
        if (TextUtils.isEmpty(callbackId)) {
            return String.format(
                    "javascript:WebViewJavascriptBridge._handleMessageFromNative(%s, %s, %s)",
                    quote(handlerName), quote(encodedStr), quote(""));
        }
        return String.format(
                "javascript:WebViewJavascriptBridge._handleMessageFromNative(%s, %s, %s)",
                quote(handlerName), quote(encodedStr), quote(callbackId));
    }

    static void evaluateBridgeJs(final WebView webView) {
        try {
            if (bridgeLoadedLatch != null) {
                // Waits at most 200 ms for the loader. After a timeout it goes on and injects only
                // if the script is already set. It is called from onPageFinished on the main
                // thread, so the wait blocks that thread briefly.
                bridgeLoadedLatch.await(200, TimeUnit.MILLISECONDS);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(bridgeJs)) {
            try {
                webView.evaluateJavascript("javascript:" + bridgeJs, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        handleResult(s);
                    }

                    public void handleResult(String result) {
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static void loadBridgeJs(Context context) {
        InputStream inputStream = null;
        AssetManager assetManager = context.getAssets();
        try {
            // The asset name must match the file bundled in the app's assets.
            inputStream = assetManager.open("WebViewJavascriptBridge.js");
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder jsBuilder = new StringBuilder();
            String line;
            // 逐行读取，跳过以 // 开头的注释行
            do {
                line = bufferedReader.readLine();
                if (line == null) {
                    break;
                }
                // Skips whole lines whose first non-blank text is //; a comment after code on the
                // same line is kept. Kept lines are joined with no separator.
                if (!line.matches("^\\s*\\/\\/.*")) {
                    jsBuilder.append(line);
                }
            } while (line != null);
            bufferedReader.close();
            bridgeJs = jsBuilder.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public static String generateJsCallbackId() {
        // The counter and the milliseconds are concatenated directly: counter 12 at 345678 ms
        // gives jsCallBack_12345678.
        return "jsCallBack_" + callbackCounter.addAndGet(1) + SystemClock.elapsedRealtime();
    }

    private static String quote(String msg) {
        // Wraps the value in single quotes to form a JavaScript string argument.
        return "'" + msg + "'";
    }
}
