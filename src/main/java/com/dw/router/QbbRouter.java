/*
 * Static entry point for URL routing. The with(...) and go(...) overloads build a fresh
 * RouteRequest bound to a Context, Activity or fragment, then configure or launch it. forIntent
 * and forFragment resolve a URL without launching anything. The class also holds process-wide
 * static state: the default scheme and host, the string-parameter flag, and two SparseArrays keyed
 * by an int route key that hold parameter maps and result callbacks. A page finds its key in its
 * Intent or arguments under EXTRA_ROUTE_KEY.
 */
package com.dw.router;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;

import com.dw.router.callback.Callback;
import com.dw.router.obj.RouteRequest;

import java.util.Map;

public class QbbRouter {

    public final static String EXTRA_ROUTE_URL = "QbbRoute_Url";
    /**
     * Extra name under which a page reads its integer route key; getRouteKey reads it as a
     * Serializable Integer.
     */
    public final static String EXTRA_ROUTE_KEY = "Route_key";

    //强制要求Bundle string中传递
    private static boolean FORCE_PARAM_STRING = true;

    private static String DEFAULT_SCHEME;//统一App scheme定义
    private static String DEFAULT_HOST;//统一App host定义

    //存放参数key
    private static SparseArray<Map<String, Object>> mMemoryParams = new SparseArray<>();
    //中转结果
    private static SparseArray<Callback> mCallbacks = new SparseArray<>();

    public static void setForceParamString(boolean forceParamString) {
        FORCE_PARAM_STRING = forceParamString;
    }

    public static boolean isForceParamString() {
        return FORCE_PARAM_STRING;
    }

    public static String getDefaultScheme() {
        return DEFAULT_SCHEME;
    }

    public static void setDefaultScheme(String defaultScheme) {
        QbbRouter.DEFAULT_SCHEME = defaultScheme;
        if (defaultScheme != null && defaultScheme.endsWith("://")) {
            DEFAULT_SCHEME = DEFAULT_SCHEME.substring(0, DEFAULT_SCHEME.indexOf("://"));
        }
    }

    public static String getDefaultHost() {
        return DEFAULT_HOST;
    }

    public static void setDefaultHost(String defaultHost) {
        QbbRouter.DEFAULT_HOST = defaultHost;
        // Removes only one trailing slash: "host/" becomes "host", and "host//" becomes "host/".
        if (defaultHost != null && defaultHost.endsWith("/")) {
            DEFAULT_HOST = DEFAULT_HOST.substring(0, DEFAULT_HOST.length() - 1);
        }
    }

    /**
     * Turns Logger output on or off for the whole process.
     */
    public static void log(boolean enable) {
        Logger.ENABLE = enable;
    }

    /**
     * 保存Route Map params参数
     */
    public static void saveRouteMemoryParams(int CallBackKey, Map<String, Object> params) {
        // A later put with the same key replaces the earlier map. An entry stays until it is
        // removed or taken.
        try {
            mMemoryParams.put(CallBackKey, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 取保存的Map<String, Object>类型参数，取出后移除
     */
    public static Map<String, Object> getRouteMemoryParamsAndRemove(int CallBackKey) {
        // Returns null if no map is stored for the key. A found map is removed, so a second call
        // with the same key returns null.
        Map<String, Object> list = mMemoryParams.get(CallBackKey);
        if (list != null) {
            removeRouteMemoryParams(CallBackKey);
        }
        return list;
    }

    /**
     * 移除Route Map params参数
     */
    public static void removeRouteMemoryParams(int CallBackKey) {
        try {
            mMemoryParams.remove(CallBackKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存回调
     */
    public static void saveCallback(int CallBackKey, Callback callback) {
        try {
            mCallbacks.put(CallBackKey, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 取回结果
     */
    public static Callback getCallback(int CallBackKey) {
        // Unlike the parameter getter, this leaves the entry in place; it stays until
        // removeCallback is called.
        return mCallbacks.get(CallBackKey);
    }

    /**
     * 移除保存结果
     */
    public static void removeCallback(int CallBackKey) {
        try {
            mCallbacks.remove(CallBackKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     *  从Intent获取Callback
     */
    public static Callback getCallback(Intent intent) {
        // A missing extra (null) or a key of zero or less is treated as having no callback, and
        // null is returned.
        Integer callbackKey = getRouteKey(intent);
        if (callbackKey != null && callbackKey > 0)
            return getCallback(callbackKey);
        return null;
    }

    /**
     * 从Bundle中取路由key
     */
    public static Integer getRouteKey(Bundle arguments) {
        // With a Bundle present, the stored Serializable is cast to Integer, which gives null when
        // the key is absent. Without a Bundle the result is 0.
        if (arguments != null)
            return (Integer) arguments.getSerializable(QbbRouter.EXTRA_ROUTE_KEY);
        return 0;
    }

    public static Integer getRouteKey(Intent intent) {
        // Same rule as the Bundle form: a missing extra gives null, and a null Intent gives 0.
        if (intent != null)
            return (Integer) intent.getSerializableExtra(QbbRouter.EXTRA_ROUTE_KEY);
        return 0;
    }

    /**
     * Each with(...) overload returns a new RouteRequest. This form sets no context, activity or
     * fragment.
     */
    public static RouteRequest with() {
        return new RouteRequest();
    }

    public static RouteRequest with(Context context) {
        RouteRequest request = new RouteRequest();
        request.setContext(context);
        return request;
    }

    public static RouteRequest with(Activity activity) {
        RouteRequest request = new RouteRequest();
        request.setActivity(activity);
        return request;
    }

    public static RouteRequest with(android.app.Fragment fragment) {
        RouteRequest request = new RouteRequest();
        request.setFragment(fragment);
        return request;
    }

    public static RouteRequest with(androidx.fragment.app.Fragment fragment) {
        RouteRequest request = new RouteRequest();
        request.setFragment(fragment);
        return request;
    }

    public static Intent forIntent(String url) {
        // Builds a request for the URL with no context and returns its Intent without starting
        // anything.
        return new RouteRequest().build(url).forIntent();
    }

    public static android.app.Fragment forFragment(String url) {
        return new RouteRequest().build(url).forFragment();
    }

    public static androidx.fragment.app.Fragment forFragmentV4(String url) {
        return new RouteRequest().build(url).forFragmentV4();
    }

    /**
     * The go overloads set the source and URL and return the result of RouteRequest.go. The
     * requestCode forms also set the request code first.
     */
    public static boolean go(android.app.Fragment fragment, String url) {
        RouteRequest request = new RouteRequest();
        request.setFragment(fragment);
        request.setUrl(url);
        return request.go();
    }

    public static boolean go(android.app.Fragment fragment, String url, int requestCode) {
        RouteRequest request = new RouteRequest();
        request.setFragment(fragment);
        request.setUrl(url);
        request.setRequestCode(requestCode);
        return request.go();
    }

    public static boolean go(androidx.fragment.app.Fragment fragment, String url) {
        RouteRequest request = new RouteRequest();
        request.setFragment(fragment);
        request.setUrl(url);
        return request.go();
    }

    public static boolean go(androidx.fragment.app.Fragment fragment, String url, int requestCode) {
        RouteRequest request = new RouteRequest();
        request.setFragment(fragment);
        request.setUrl(url);
        request.setRequestCode(requestCode);
        return request.go();
    }

    public static boolean go(Context context, String url) {
        RouteRequest request = new RouteRequest();
        request.setContext(context);
        request.setUrl(url);
        return request.go();
    }

    public static boolean go(Activity activity, String url) {
        RouteRequest request = new RouteRequest();
        request.setActivity(activity);
        request.setUrl(url);
        return request.go();
    }

    public static boolean go(Activity activity, String url, int requestCode) {
        RouteRequest request = new RouteRequest();
        request.setActivity(activity);
        request.setUrl(url);
        request.setRequestCode(requestCode);
        return request.go();
    }
}
