/*
 * Merges the per-module route tables into one process-wide lookup. A lazily created singleton
 * builds each module's BaseRouteMap once, in a fixed order, and filterUrl asks each of them for an
 * exact-URL match, returning the hits in that order. RouteHub.matchRoute then sorts those hits by
 * priority; the sort is stable, so this registration order decides between routes with equal
 * priority.
 */
package com.dw.router.core;

import android.text.TextUtils;

import com.dw.router.bbstroy.Route_bbstroy;
import com.dw.router.community.Route_community;
import com.dw.router.data.Route_data;
import com.dw.router.event.Route_event;
import com.dw.router.hd.Route_hd;
import com.dw.router.mainApp.Route_mainApp;
import com.dw.router.mall.Route_mall;
import com.dw.router.obj.BaseRouteMap;
import com.dw.router.obj.RouteDef;
import com.dw.router.parent.Route_parent;
import com.dw.router.pe.Route_pe;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RealRouteMap {
    /**
     * volatile so that the double-checked creation in getInstance publishes a fully built instance
     * to other threads.
     */
    private static volatile RealRouteMap instance;
    /**
     * Filled only by register() during construction; filterUrl reads it afterwards.
     */
    private List<BaseRouteMap> subMaps = new ArrayList<>();

    private RealRouteMap() {
        register();
    }

    static RealRouteMap getInstance() {
        if (instance == null) {
            synchronized (RealRouteMap.class) {
                if (instance == null) {
                    instance = new RealRouteMap();
                }
            }
        }
        return instance;
    }

    /**
     * Returns at most one RouteDef per sub-map and never null; a null or empty url, or a url no
     * module knows, gives an empty list.
     */
    List<RouteDef> filterUrl(String url) {
        List<RouteDef> result = new ArrayList<>();
        if (TextUtils.isEmpty(url)) {
            return result;
        }
        List<BaseRouteMap> maps = this.subMaps;
        if (maps != null) {
            for (BaseRouteMap m : maps) {
                if (m == null) {
                    continue;
                }
                Map<String, RouteDef> map = m.getRouteMap();
                if (map != null && !map.isEmpty()) {
                    RouteDef def = map.get(url);
                    if (def != null) {
                        result.add(def);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Order matters for ties: if the community and mall maps both held the same URL at priority 0,
     * the community route (added fourth) would sort before the mall route (added sixth) and be the
     * one used.
     */
    private void register() {
        subMaps.add(new Route_bbstroy());
        subMaps.add(new Route_pe());
        subMaps.add(new Route_event());
        subMaps.add(new Route_community());
        subMaps.add(new Route_hd());
        subMaps.add(new Route_mall());
        subMaps.add(new Route_parent());
        subMaps.add(new Route_data());
        subMaps.add(new Route_mainApp());
    }
}
