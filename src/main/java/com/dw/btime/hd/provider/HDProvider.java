/*
 * Exposes HD screens to the router as service calls: each method annotated with a @Service key
 * turns its arguments into long or int extras on a qbb6url route and hands that route to QbbRouter
 * to navigate from the given context. A single instance is created lazily by init() and then
 * reused on later calls. Failures while building or following a route are printed and swallowed,
 * so callers get no error back.
 */
package com.dw.btime.hd.provider;

import android.content.Context;
import android.text.TextUtils;

import com.dw.btime.hd.mgr.HdMgr;
import com.dw.router.QbbRouter;
import com.dw.router.annotation.Service;
import com.dw.router.obj.RouteUrl;
import com.dw.router.provider.IBaseProvider;

public class HDProvider implements IBaseProvider {
    private static HDProvider instance;

    public static HDProvider init() {
        if (instance == null) {
            instance = new HDProvider();
        }
        return instance;
    }

    private HDProvider() {
    }

    /**
     * go is left empty, so this provider does nothing on plain route dispatch; only the keyed
     * service methods act.
     */
    @Override
    public void go(RouteUrl routeUrl) {

    }

    @Service(key = "openHDAlarmClock")
    public void openHDAlarmClock(Context context) {
        // The alarm clock page is opened for whatever HD uid HdMgr currently holds.
        long uid = HdMgr.getInstance().getHdUid();
        try {
            RouteUrl routeUrl = new RouteUrl.Builder("qbb6url://hd/alarm/clock")
                    .withLong("hdUid", uid)
                    .build();
            QbbRouter.with(context).build(routeUrl).go();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Service(key = "openHDThemeDetail")
    public void openHDThemeDetail(Context context, String id) {
        // -1 stays as the theme id when the id is null, empty or not a valid long; for example
        // "12a" fails parsing and the route still opens with -1.
        long result = -1;
        if (!TextUtils.isEmpty(id)) {
            try {
                result = Long.valueOf(id);
            } catch (NumberFormatException exception) {
                exception.printStackTrace();
            }
        }
        try {
            RouteUrl routeUrl = new RouteUrl.Builder("qbb6url://hd/theme/detail")
                    .withLong("hd_detail_theme_id", result)
                    .build();
            QbbRouter.with(context).build(routeUrl).go();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Service(key = "openHDSetting")
    public void openHDSetting(Context context, String tid) {
        // Same parsing rule as the theme id: "" or "x" leaves -1 in extra_remind_tid, while "42"
        // sends 42.
        long result = -1;
        if (!TextUtils.isEmpty(tid)) {
            try {
                result = Long.valueOf(tid);
            } catch (NumberFormatException exception) {
                exception.printStackTrace();
            }
        }
        try {
            RouteUrl routeUrl = new RouteUrl.Builder("qbb6url://hd/setting")
                    .withLong("extra_remind_tid", result)
                    .build();
            QbbRouter.with(context).build(routeUrl).go();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Service(key = "openHDBind")
    public void openHDBind(Context context) {
        try {
            RouteUrl routeUrl = new RouteUrl.Builder("qbb6url://hd/bind/device")
                    .withInt("from", 6)
                    .build();
            QbbRouter.with(context).build(routeUrl).go();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
