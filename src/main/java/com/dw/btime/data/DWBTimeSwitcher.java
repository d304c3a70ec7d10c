package com.dw.btime.data;

import com.dw.btime.btswitch.AIFSwitch;

/**
 * Static readers for the remote switches the network and invite code needs. BtimeSwitcher extends
 * it with the module switches.
 */
public class DWBTimeSwitcher {

    /**
     * Cached QR code invite switch; null means not read yet. UserMgr clears it (and preTime) on
     * logout so the next user reads it again.
     */
    public static Boolean isQrCodeInviteOpen = null;
    /** When the cached invite switch was read, in ms; 0 when nothing is cached. */
    public static long preTime = 0L;

    private static final long QR_CODE_CACHE_TIME = 10 * 60 * 1000L;

    /**
     * Read at most every 10 minutes; between reads the cached value answers.
     */
    public static boolean isQRCodeInviteOpen() {
        long now = System.currentTimeMillis();
        if (isQrCodeInviteOpen == null || now - preTime > QR_CODE_CACHE_TIME || now < preTime) {
            isQrCodeInviteOpen = AIFSwitch.getInstance().getBoolean("qrcode_invite_switch");
            preTime = now;
        }
        return isQrCodeInviteOpen;
    }

    /** Requests go through OkHttp (the newer client) when the switch is on. */
    public static boolean isHttpUrlConnection() {
        return AIFSwitch.getInstance().getBoolean("android_okhttp_switch");
    }

    public static boolean isHttpDNSOpen() {
        return AIFSwitch.getInstance().getBoolean("android_httpdns_switch");
    }

    public static boolean isBackMonitorOpen() {
        return AIFSwitch.getInstance().getBoolean("android_back_monitor_switch");
    }
}
