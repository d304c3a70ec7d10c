/*
 * Route table that registers BBStoryProvider as a provider at priority 0 under one URL. It fills
 * the inherited map when constructed.
 */
package com.dw.router.bbstroy;

import com.dw.router.obj.BaseRouteMap;
import com.dw.router.obj.RouteDef;
import com.dranoria.bbstory.provider.BBStoryProvider;

/**
 * 本代码为annotation route自动代码生成，请不要修改。
 */
public final class Route_bbstroy extends BaseRouteMap {
    public Route_bbstroy() {
        register();
    }

    @Override
    public void register() {
        super.register();

        RouteDef def;

        def = new RouteDef("qbb6url://app/provider/bbstroy2");
        def.setClazz(BBStoryProvider.class);
        def.setPriority(0);
        map.put("qbb6url://app/provider/bbstroy2", def);
        // The definition is already in the map, so marking it as a provider here still changes the
        // stored object.
        def.setProvider(true);

    }
}
