/*
 * A do-nothing IProvider: go ignores its arguments and callMethod always returns null, with one
 * shared instance in DEFAULT_INSTANCE.
 */
package com.dw.router.provider;

import android.content.Context;

import com.dw.router.obj.RouteUrl;

public class DefaultProvider implements IProvider {
    public static IProvider DEFAULT_INSTANCE = new DefaultProvider();

    @Override
    public void go(Context context, RouteUrl routeUrl) {
    }

    @Override
    public <T> T callMethod(Context context, String url, Class<T> tclass, Object... params) {
        return null;
    }
}
