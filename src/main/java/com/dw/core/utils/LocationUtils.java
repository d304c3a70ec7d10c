package com.dw.core.utils;

import android.content.Context;
import android.location.LocationManager;

/**
 * 位置工具的基类，坐标换算由各模块的子类提供
 */
public class LocationUtils {

    /**
     * True when the GPS provider is switched on. A missing service or a failed lookup counts as off.
     */
    public static boolean isGpsOpened(Context context) {
        try {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            return locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
