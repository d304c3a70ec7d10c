/*
 * Entry point for joining the device's Wi-Fi network, picking a connection strategy by Android
 * version. A lazily created singleton fetches WifiManager and ConnectivityManager from the
 * application. It hands connect, disconnect, Wi-Fi toggling, socket creation and listener
 * registration to a WifiConnectDelegate: WifiConnectBeforeQ below Android Q, WifiConnectAfterQ
 * from Q on. Connecting runs on a new thread, and the result comes back through
 * OnWifiConnectListener.
 */
package com.dw.btime.hd.connect.wifi.connect;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import com.dw.btime.base_library.base.life.LifeApplication;

import java.net.Socket;

public class WifiAutoConnectManager {
    public static final String TAG = WifiAutoConnectManager.class.getSimpleName();
    private static WifiAutoConnectManager instance;
    private WifiConnectDelegate connectDelegate;
    private WifiManager wifiManager;
    private ConnectivityManager connectivityManager;

    /**
     * Receives the outcome of a connect attempt. The Q-and-later delegate also calls it with false
     * when the network is later lost or unavailable.
     */
    public interface OnWifiConnectListener {
        void onConnectBack(boolean success);
    }

    public void setWifiConnectListener(OnWifiConnectListener listener) {
        connectDelegate.setWifiConnectListener(listener);
    }

    /**
     * LifeApplication.instance must be set before the first getInstance call, because both system
     * services are fetched from it here.
     */
    private WifiAutoConnectManager() {
        wifiManager = (WifiManager) LifeApplication.instance.getSystemService(Context.WIFI_SERVICE);
        connectivityManager = (ConnectivityManager) LifeApplication.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
            connectDelegate = new WifiConnectBeforeQ(wifiManager);
        else
            connectDelegate = new WifiConnectAfterQ(connectivityManager);
    }

    /**
     * Created on the first call and reused afterward, with no locking.
     */
    public static WifiAutoConnectManager getInstance() {
        if (instance == null) {
            instance = new WifiAutoConnectManager();
        }
        return instance;
    }

    /**
     * Each call starts a fresh thread, because the below-Q delegate can block for up to five
     * seconds while Wi-Fi finishes enabling.
     */
    public void connect(String ssid, String passWord) {
        new Thread(new ConnectTask(ssid, passWord)).start();
    }

    public void disconnect() {
        connectDelegate.requestWifiDisconnect();
    }

    public boolean isOpenWifi() {
        if (wifiManager != null)
            return wifiManager.isWifiEnabled();
        return false;
    }

    public boolean openWifi() {
        return connectDelegate.openWifi();
    }

    public boolean closeWifi() {
        return connectDelegate.closeWifi();
    }

    public Socket getSocket() {
        // Sockets target the device's port 8265, unless the setting btime.hd.ap.port names another.
        return connectDelegate.getSocket(Integer.getInteger("btime.hd.ap.port", 8265));
    }

    private WifiInfo getWifiInfo() {
        if (wifiManager != null)
            return wifiManager.getConnectionInfo();
        return null;
    }

    /**
     * The system reports the SSID wrapped in double quotes, which are stripped here, so "\"MyAp\""
     * becomes MyAp. Returns null when no connection info is available.
     */
    public String getCurrentWifiName() {
        String ssid = null;
        WifiInfo wifiInfo = getWifiInfo();
        if (wifiInfo != null) {
            ssid = wifiInfo.getSSID();
        }
        if (!TextUtils.isEmpty(ssid))
            ssid = ssid.replace("\"", "");
        return ssid;
    }

    public boolean isWifiConnected() {
        // Below Q the answer comes from the legacy TYPE_WIFI NetworkInfo, because the below-Q
        // delegate always answers false. From Q on, the delegate's callback-driven flag is used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (connectivityManager != null) {
                NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (networkInfo != null) {
                    return networkInfo.isConnected();
                }
            }
            return false;
        }
        return connectDelegate.isWifiConnected();
    }

    class ConnectTask implements Runnable {
        private String ssid;
        private String password;

        ConnectTask(String ssid, String password) {
            this.ssid = ssid;
            this.password = password;
        }

        @Override
        public void run() {
            connectDelegate.requestWifiConnect(ssid, password);
        }
    }
}
