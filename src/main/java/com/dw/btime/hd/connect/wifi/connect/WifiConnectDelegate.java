/*
 * Operations that each version-specific Wi-Fi connection strategy provides, so that
 * WifiAutoConnectManager can use either strategy interchangeably.
 */
package com.dw.btime.hd.connect.wifi.connect;

import java.net.Socket;

public interface WifiConnectDelegate {
    void requestWifiConnect(String ssid, String password);
    void requestWifiDisconnect();
    Socket getSocket(int port);
    boolean openWifi();
    boolean closeWifi();
    boolean isOpenWifi();
    boolean isWifiConnected();
    void setWifiConnectListener(WifiAutoConnectManager.OnWifiConnectListener listener);
}
