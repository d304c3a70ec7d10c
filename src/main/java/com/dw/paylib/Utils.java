/*
 * Static helpers for the payment code: read a manifest meta-data value, tell whether a package is
 * installed, and tell whether the Alipay or WeChat SDK classes are in the build by loading one
 * known class of each by name.
 */
package com.dw.paylib;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public class Utils {

    /**
     * 读取manifest中application的meta-data，没有该项时返回defVal
     */
    public static String getMetaData(Context context, String keyStr, String defVal) {
        try {
            // Without GET_META_DATA the metaData bundle is not filled in.
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo.metaData == null) {
                return defVal;
            }
            Object value = appInfo.metaData.get(keyStr);
            // Values may be numbers, so toString is used: an integer 10 gives "10".
            return value == null ? defVal : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return defVal;
    }

    /**
     * 查询手机中是否安装了对应的APK
     */
    public static boolean checkApkExist(Context context, String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            return false;
        }
        PackageInfo packageInfo = null;
        try {
            // An uninstalled package throws, which leaves packageInfo null.
            packageInfo = context.getPackageManager().getPackageInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            // 未安装
        }
        return packageInfo != null;
    }

    /**
     * 是否打包了支付宝SDK
     */
    public static boolean supportAliPay() {
        return classExists("com.alipay.sdk.app.PayTask");
    }

    /**
     * 是否打包了微信SDK
     */
    public static boolean supportWx() {
        return classExists("com.tencent.mm.opensdk.openapi.WXAPIFactory");
    }

    /**
     * Catches Throwable, not Exception, so that errors such as NoClassDefFoundError also give
     * false.
     */
    private static boolean classExists(String name) {
        try {
            Class.forName(name);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
}
