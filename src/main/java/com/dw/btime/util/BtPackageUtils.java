/*
 * Checks whether three fixed packages are installed; the public methods differ only in the package
 * name they pass to isInstalled.
 */
package com.dw.btime.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Whether the apps used for sign-in and sharing are installed.
 */
public class BtPackageUtils {

    public static boolean isWechatInstall(Context context) {
        return isInstalled(context, "com.tencent.mm");
    }

    public static boolean isQQInstall(Context context) {
        return isInstalled(context, "com.tencent.mobileqq");
    }

    public static boolean isSinaInstall(Context context) {
        return isInstalled(context, "com.sina.weibo");
    }

    private static boolean isInstalled(Context context, String packageName) {
        // A null context counts as not installed rather than failing.
        if (context == null) {
            return false;
        }
        try {
            // getPackageInfo throws NameNotFoundException for an absent package, so reaching the
            // next line means it is installed; flags 0 asks for no extra details.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
