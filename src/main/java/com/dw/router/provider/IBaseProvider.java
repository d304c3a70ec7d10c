/*
 * Entry point every module provider implements to handle a routed RouteUrl.
 */
package com.dw.router.provider;

import com.dw.router.obj.RouteUrl;

/**
 * 各模块Provider的基础接口，路由到Provider时调用go。
 */
public interface IBaseProvider {
    void go(RouteUrl routeUrl);
}
