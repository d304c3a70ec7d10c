/*
 * Records request timestamps and reports whether more than 24 hours (86400000 ms) have passed
 * since them, so callers can avoid repeating a request within a day. The push and update-version
 * stamps live on the engine config. The data-ask stamp is kept per city and user through the
 * engine's shared-preference manager.
 */
package com.dw.btime.util;

import com.dw.btime.config.helper.DWApiCacheConfig;
import com.dw.btime.engine.BTEngine;

public class ApiCacheConfig extends DWApiCacheConfig {

    public static void saveLastPushApiRequestStamp(){
        BTEngine.singleton().getConfig().setUserConfigGetTime(System.currentTimeMillis());
    }

    public static boolean isPushDataExpired() {
        long userConfigTime = BTEngine.singleton().getConfig().getUserConfigTime();
        if ((System.currentTimeMillis() - userConfigTime) > 86400000L) {
            return true;
        }
        return false;
    }

    public static void saveLastUpdateVersionRequestStamp(){
        BTEngine.singleton().getConfig().setUpdateVersionTime(System.currentTimeMillis());
    }

    public static boolean isUpdateVersionExpired() {
        long updateVersionTime = BTEngine.singleton().getConfig().getUpdateVersionTime();
        if ((System.currentTimeMillis() - updateVersionTime) > 86400000L) {
            return true;
        }
        return false;
    }

    /**
     * The key joins the city id and the current user id (city 10 and uid 5 give "10_5"), so each
     * user has a separate stamp per city. isDataAskExpired builds the same key to read it back.
     */
    public static void saveLastDataAskRequestStamp(long cityId){
        String key = cityId + "_" + BTEngine.singleton().getUserMgr().getUID();
        BTEngine.singleton().getSpMgr().setDataAskRequestTime(key);
    }

    public static boolean isDataAskExpired(long cityId) {
        String key = cityId + "_" + BTEngine.singleton().getUserMgr().getUID();
        long updateVersionTime = BTEngine.singleton().getSpMgr().getDataAskRequestTime(key);
        if ((System.currentTimeMillis() - updateVersionTime) > 86400000L) {
            return true;
        }
        return false;
    }
}
