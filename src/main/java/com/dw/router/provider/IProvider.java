package com.dw.router.provider;

import android.content.Context;

import com.dw.router.obj.RouteUrl;

/**
 * go receives an already parsed RouteUrl, while callMethod receives the raw URL string.
 */
public interface IProvider {
    /**
     * 跳转操作
     *
     * @param context 参数
     * @param routeUrl URL
     */
    void go(Context context, RouteUrl routeUrl);

    <T> T callMethod(Context context, String url, Class<T> tclass, Object... params);
}
