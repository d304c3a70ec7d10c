// Stand-in for the Weibo SDK (com.sina.weibo.sdk), which no registry serves: only the members the app calls; nothing is sent.
package com.sina.weibo.sdk;

import android.content.Context;
import android.content.pm.PackageManager;

import com.sina.weibo.sdk.auth.AuthInfo;

public class WbSdk {
    private static AuthInfo sAuthInfo;

    public static void install(Context context, AuthInfo authInfo) {
        sAuthInfo = authInfo;
    }

    public static AuthInfo getAuthInfo() {
        if (sAuthInfo == null) {
            throw new RuntimeException("please install WbSdk first");
        }
        return sAuthInfo;
    }

    public static void checkInit() {
        if (sAuthInfo == null) {
            throw new RuntimeException("please init sdk before use it");
        }
    }

    /**
     * Whether the Weibo app is installed on the device.
     */
    public static boolean isWbInstall(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.sina.weibo", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        } catch (Exception e) {
            return false;
        }
    }
}
