/*
 * Fills the inherited route map with ten entries keyed by qbb6url URL strings, each pointing to a
 * class. The constructor calls register, which first runs the base registration and then adds nine
 * plain class routes followed by one provider route. All ten entries use priority 0. The provider
 * route is flagged as a provider, names init as its init method, and lists five services, each
 * registered with the same string as both arguments.
 */
package com.dw.router.hd;

import com.dw.btime.hd.controller.activity.HdAlarmActivity;
import com.dw.btime.hd.controller.activity.HdBindTypeActivity;
import com.dw.btime.hd.controller.activity.HdFavAudioListActivity;
import com.dw.btime.hd.controller.activity.HdHabitActivity;
import com.dw.btime.hd.controller.activity.HdNightLightActivity;
import com.dw.btime.hd.controller.activity.HdSettingActivity;
import com.dw.btime.hd.controller.activity.HdSleepActivity;
import com.dw.btime.hd.controller.activity.HdSleepStorySettingActivity;
import com.dw.btime.hd.controller.activity.HdThemeDetailActivity;
import com.dw.btime.hd.provider.HDProvider;
import com.dw.router.obj.BaseRouteMap;
import com.dw.router.obj.RouteDef;

public final class Route_hd extends BaseRouteMap {
    public Route_hd() {
        // Because the map is populated in the constructor, callers get a filled route table from
        // new Route_hd() with no further call.
        register();
    }

    @Override
    public void register() {
        // The base registration runs first, so this file's entries are added after it.
        super.register();

        RouteDef hdHdNightLightActivity = new RouteDef("qbb6url://hd/night/light");
        hdHdNightLightActivity.setClazz(HdNightLightActivity.class);
        hdHdNightLightActivity.setPriority(0);
        map.put("qbb6url://hd/night/light",  hdHdNightLightActivity);

        RouteDef hdHdFavAudioListActivity = new RouteDef("qbb6url://hd/fav/audio/list");
        hdHdFavAudioListActivity.setClazz(HdFavAudioListActivity.class);
        hdHdFavAudioListActivity.setPriority(0);
        map.put("qbb6url://hd/fav/audio/list",  hdHdFavAudioListActivity);

        RouteDef hdHdHabitActivity = new RouteDef("qbb6url://hd/habit");
        hdHdHabitActivity.setClazz(HdHabitActivity.class);
        hdHdHabitActivity.setPriority(0);
        map.put("qbb6url://hd/habit",  hdHdHabitActivity);

        RouteDef hdHdSettingActivity = new RouteDef("qbb6url://hd/setting");
        hdHdSettingActivity.setClazz(HdSettingActivity.class);
        hdHdSettingActivity.setPriority(0);
        map.put("qbb6url://hd/setting",  hdHdSettingActivity);

        RouteDef hdHdSleepStorySettingActivity = new RouteDef("qbb6url://hd/sleep/story");
        hdHdSleepStorySettingActivity.setClazz(HdSleepStorySettingActivity.class);
        hdHdSleepStorySettingActivity.setPriority(0);
        map.put("qbb6url://hd/sleep/story",  hdHdSleepStorySettingActivity);

        RouteDef hdHdAlarmActivity = new RouteDef("qbb6url://hd/alarm/clock");
        hdHdAlarmActivity.setClazz(HdAlarmActivity.class);
        hdHdAlarmActivity.setPriority(0);
        map.put("qbb6url://hd/alarm/clock",  hdHdAlarmActivity);

        RouteDef hdHdBindTypeActivity = new RouteDef("qbb6url://hd/bind/device");
        hdHdBindTypeActivity.setClazz(HdBindTypeActivity.class);
        hdHdBindTypeActivity.setPriority(0);
        map.put("qbb6url://hd/bind/device",  hdHdBindTypeActivity);

        RouteDef hdHdSleepActivity = new RouteDef("qbb6url://hd/sleep");
        hdHdSleepActivity.setClazz(HdSleepActivity.class);
        hdHdSleepActivity.setPriority(0);
        map.put("qbb6url://hd/sleep",  hdHdSleepActivity);

        RouteDef hdHdThemeDetailActivity = new RouteDef("qbb6url://hd/theme/detail");
        hdHdThemeDetailActivity.setClazz(HdThemeDetailActivity.class);
        hdHdThemeDetailActivity.setPriority(0);
        map.put("qbb6url://hd/theme/detail",  hdHdThemeDetailActivity);

        RouteDef hdHDProvider = new RouteDef("qbb6url://hd/provider");
        hdHDProvider.setClazz(HDProvider.class);
        hdHDProvider.setPriority(0);
        map.put("qbb6url://hd/provider",  hdHDProvider);
        // These provider settings follow the put and are applied to the same RouteDef instance
        // that was stored.
        hdHDProvider.setProvider(true);
        hdHDProvider.setProviderInitMtd("init");
        hdHDProvider.addService("openHDAlarmClock", "openHDAlarmClock");
        hdHDProvider.addService("openHDThemeDetail", "openHDThemeDetail");
        hdHDProvider.addService("openHDSetting", "openHDSetting");
        hdHDProvider.addService("openHDBind", "openHDBind");
        // The data and event providers also register go, so every provider route in these files
        // exposes a service under that name.
        hdHDProvider.addService("go", "go");
    }
}
