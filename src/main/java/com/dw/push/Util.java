/*
 * Reports the device maker and, by trying to load one SDK class each, which push SDKs are packaged
 * in the app. DEBUG starts from the build's debug flag but stays writable.
 */
package com.dw.push;

import android.os.Build;

/**
 * 机型判断，以及各推送SDK是否打包进了应用
 */
public class Util {
    public static boolean DEBUG = BuildConfig.DEBUG;

    public static boolean isHuawei() {
        // Either of two maker names matches, ignoring case.
        return "huawei".equalsIgnoreCase(Build.MANUFACTURER) || "honor".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isXiaomi() {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean supportHMS() {
        return classExists("com.huawei.hms.push.HmsMessaging");
    }

    public static boolean supportMiPush() {
        return classExists("com.xiaomi.mipush.sdk.MiPushClient");
    }

    public static boolean supportGetui() {
        return classExists("com.igexin.sdk.PushManager");
    }

    public static boolean supportXG() {
        return classExists("com.tencent.android.tpush.XGPushManager");
    }

    private static boolean classExists(String name) {
        try {
            Class.forName(name);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
}
