/*
 * Reads Wi-Fi state from Android system services: whether the Wi-Fi network is connected, and the
 * SSID of the current connection. Both methods catch every exception and return a default instead,
 * false or "".
 */
package com.dw.btime.hd.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

public class BTWifiUtils {
    /**
     * 判断是否是Wifi网络
     */
    public static boolean isWifiAlive(Context context) {
        // A missing service or a null NetworkInfo for TYPE_WIFI throws inside the try, and that is
        // caught and reported as not connected.
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            assert connectivityManager != null;
            return connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
        } catch (Exception ignore) {
        }
        return false;
    }

    public static String getWifiSSID(Context context) {
        // "" is what callers get when the context is null or any lookup throws.
        String hotspotName = "";
        if (context == null)
            return hotspotName;
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            assert wifiManager != null;
            WifiInfo info = wifiManager.getConnectionInfo();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                hotspotName = info.getSSID();
            } else {
                // On KitKat and later the double quotes around the SSID are removed, so a quoted
                // "Home" comes back as Home.
                hotspotName = info.getSSID().replace("\"", "");
            }
            // fall back to the extra info of the active network
            if (hotspotName == null) {
                ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                assert cm != null;
                NetworkInfo ni = cm.getActiveNetworkInfo();
                if (ni.isConnected() && ni.getExtraInfo() != null) {
                    hotspotName = ni.getExtraInfo().replace("\"", "");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return hotspotName;
    }
}
