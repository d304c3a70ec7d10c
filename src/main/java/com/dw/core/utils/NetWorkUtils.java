/*
 * Answers connectivity questions from the active NetworkInfo: whether it is connected, its
 * ConnectivityManager type, and, for mobile links, a rough 2G, 3G or 4G class from its subtype.
 * Each query fetches fresh state. A null context, a missing service, a thrown exception or a
 * disconnected network all count as no network.
 */
package com.dw.core.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * 网络状态。类型值同 ConnectivityManager：1 是 WIFI，0 是移动网络，无网络为 -1。
 */
public class NetWorkUtils {

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        if (context == null) {
            return null;
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // getActiveNetworkInfo returns null when no network is active, and every caller tests
            // for that before reading it.
            return cm == null ? null : cm.getActiveNetworkInfo();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static boolean networkIsAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * 当前连接的网络是否是 type（ConnectivityManager.TYPE_WIFI 等）且可用
     */
    public static boolean networkIsAvailable(Context context, int type) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // Example: on a connected WIFI link, TYPE_WIFI gives true and TYPE_MOBILE gives false.
        return info != null && info.isConnected() && info.getType() == type;
    }

    /**
     * @return ConnectivityManager 的网络类型，无网络时 -1
     */
    public static int getNetworkType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        if (info == null || !info.isConnected()) {
            return -1;
        }
        return info.getType();
    }

    public static boolean isMobileNetwork(Context context) {
        return getNetworkType(context) == ConnectivityManager.TYPE_MOBILE;
    }

    private static int getMobileSubtype(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // -1 matches none of the TelephonyManager cases below, so WIFI or no network makes every
        // generation check false.
        if (info == null || !info.isConnected() || info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return -1;
        }
        return info.getSubtype();
    }

    public static boolean is2GNetwork(Context context) {
        switch (getMobileSubtype(context)) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return true;
            default:
                return false;
        }
    }

    public static boolean is3GNetwork(Context context) {
        switch (getMobileSubtype(context)) {
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return true;
            default:
                return false;
        }
    }

    /**
     * Only LTE counts here; a mobile subtype missing from all three lists makes is2G, is3G and
     * is4G all false.
     */
    public static boolean is4GNetwork(Context context) {
        return getMobileSubtype(context) == TelephonyManager.NETWORK_TYPE_LTE;
    }
}
