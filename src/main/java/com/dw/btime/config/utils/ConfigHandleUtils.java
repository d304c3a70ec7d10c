/*
 * Forwards ad monitor logging to a provider reached through QbbRouter, so this module has no
 * compile-time dependency on the implementing class.
 */
package com.dw.btime.config.utils;

import android.content.Context;

import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.router.QbbRouter;

import java.util.List;

public class ConfigHandleUtils {
    public static void addMonitorLog(Context context, List<AdTrackApi> data, int act) {
        // The method is looked up by the name "addMonitorLog" and the arguments are passed in
        // order, so renaming the provider method or changing its parameters breaks this call only
        // at run time.
        QbbRouter.with()
                .build("qbb6url://app/provider/bt").forProvider()
                .callMethod(null, "addMonitorLog", Void.class, context, data, act);
    }
}
