/*
 * Maps one route URL to PhotoEffectActivity at priority 0 and adds it to the inherited map after
 * the base registration, which the constructor runs at once.
 */
package com.dw.router.pe;

import com.dw.btime.module.baopai.photoeffect.PhotoEffectActivity;
import com.dw.router.obj.BaseRouteMap;
import com.dw.router.obj.RouteDef;

public final class Route_pe extends BaseRouteMap {

    public Route_pe() { register(); }

    @Override
    public void register() {
        super.register();
        RouteDef routeDef = new RouteDef("qbb6url://bp/main");
        routeDef.setClazz(PhotoEffectActivity.class);
        routeDef.setPriority(0);
        map.put("qbb6url://bp/main", routeDef);
    }
}
