package com.dw.btime.autoplay;

/**
 * Integer codes for the auto-play setting: Wi-Fi only, Wi-Fi plus mobile traffic, or off.
 */
public class VideoMode {
    public static final int TYPE_WIFI = 0;
    public static final int TYPE_WIFI_TRAFFIC = 1;
    public static final int TYPE_CLOSE = 2;
}
