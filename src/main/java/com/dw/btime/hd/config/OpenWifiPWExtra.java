/*
 * A plain holder for a Wi-Fi name, device and origin values, with public mutable fields.
 */
package com.dw.btime.hd.config;

public class OpenWifiPWExtra {
    public String wifiName;
    public String deviceId;
    public int deviceType;
    public boolean fromWifiList;
    public int from;
    public long bid;
}
