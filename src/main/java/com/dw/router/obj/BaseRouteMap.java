/*
 * Holds one module's url-to-RouteDef table; subclasses fill map in register, and getRouteMap hands
 * out that same live map.
 */
package com.dw.router.obj;

import java.util.HashMap;
import java.util.Map;

/**
 * 模块路由表的基类：子类在register()中把url与RouteDef放入map。
 */
public class BaseRouteMap {
    protected Map<String, RouteDef> map = new HashMap<>();

    public void register() {
    }

    public Map<String, RouteDef> getRouteMap() {
        return map;
    }
}
