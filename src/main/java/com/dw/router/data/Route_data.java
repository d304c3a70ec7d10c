/*
 * Builds a one-entry route map: the config URL points to ConfigProvider, which is marked as a
 * provider with init method init and one service, go.
 */
package com.dw.router.data;

import com.dw.btime.data.ConfigProvider;
import com.dw.router.obj.BaseRouteMap;
import com.dw.router.obj.RouteDef;

public final class Route_data extends BaseRouteMap {
    public Route_data() {
        register();
    }

    @Override
    public void register() {
        super.register();

        RouteDef dataConfigProvider = new RouteDef("qbb6url://app/provider/config");
        dataConfigProvider.setClazz(ConfigProvider.class);
        dataConfigProvider.setPriority(0);
        map.put("qbb6url://app/provider/config",  dataConfigProvider);
        // The provider settings are applied after the put, to the same RouteDef instance.
        dataConfigProvider.setProvider(true);
        dataConfigProvider.setProviderInitMtd("init");
        dataConfigProvider.addService("go", "go");
    }
}
