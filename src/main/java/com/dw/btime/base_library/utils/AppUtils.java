/*
 * Answers questions about installed and running apps, opens other apps, and installs APK files.
 * installApk checks on Android O and later whether this app may install unknown-source packages.
 * If it may not, it parks the APK path in the static pendingApkPath and opens the unknown-sources
 * settings screen with REQUEST_CODE_INSTALL_PERM. The caller's onActivityResult must then call
 * installApk(context, authority) to resume. Otherwise it goes straight to install, which sends an
 * ACTION_VIEW intent that carries a FileProvider content URI on N and later, or a file URI before
 * N.
 */
package com.dw.btime.base_library.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.dw.btime.base_library.mgr.ActivityStack;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AppUtils {

    /**
     * An empty name gives false without any lookup, and getPackageInfo throwing
     * (NameNotFoundException for an unknown package) also gives false.
     */
    public static boolean checkApkExist(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName))
            return false;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            return packageInfo != null;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns the app's user-facing label, or null when the package is not installed.
     */
    public static String getAppName(Context context, String packageName) {
        PackageManager pm = null;
        ApplicationInfo applicationInfo = null;
        try {
            pm = context.getPackageManager();
            applicationInfo = pm.getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException ignored) {
            return null;
        }
        return (String) pm.getApplicationLabel(applicationInfo);
    }

    /**
     * Any exception from resolving the launch intent or starting it is swallowed and reported as
     * false, so true only means startActivity returned.
     */
    public static boolean launchApp(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        try {
            Intent intent = packageManager.getLaunchIntentForPackage(packageName);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 获取运行中的进程
     */
    public static List<String> getRunningProcess(Context context) {
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<String> processList = new ArrayList<>();
        // A failure while querying or iterating keeps whatever was added so far, possibly nothing;
        // null entries are skipped.
        try {
            List<ActivityManager.RunningAppProcessInfo> appList = am.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo appProcess : appList) {
                if (appProcess != null)
                    processList.add(appProcess.processName);
            }
        } catch (Exception e) {
        }
        return processList;
    }

    /**
     * 判断应用是否已经启动
     *
     * @param context     一个context
     * @return boolean 应用是否启动
     */
    public static boolean isAppResume(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        try {
            List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
            // 以最后一个匹配的进程为准
            boolean resumed = false;
            // Only processes named exactly as this package count; FOREGROUND or VISIBLE importance
            // means resumed, any other importance means not.
            for (ActivityManager.RunningAppProcessInfo info : list) {
                if (info != null && info.processName.equals(context.getPackageName())) {
                    resumed = info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND || info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
                }
            }
            return resumed;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 0xFFF1 is 65521, within the 16 bits that androidx FragmentActivity accepts for request
     * codes.
     */
    public static final int REQUEST_CODE_INSTALL_PERM = 0xFFF1;

    /**
     * Single slot for the APK waiting on the unknown-sources grant; a second parked request
     * overwrites the first.
     */
    private static String pendingApkPath;

    public static void installApk(Context context, File apkFile, String authority) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // 请求安装未知应用来源的权限
                boolean canInstall = context.getPackageManager().canRequestPackageInstalls();
                if (!canInstall) {
                    pendingApkPath = apkFile.getAbsolutePath();
                    Uri packageURI = Uri.parse("package:" + context.getPackageName());
                    Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                    if (context instanceof Activity) {
                        ((Activity)context).startActivityForResult(intent, REQUEST_CODE_INSTALL_PERM);
                    } else {
                        // Without an Activity context the top activity receives the result; if
                        // there is none, no settings screen opens but the path stays parked.
                        Activity activity = ActivityStack.getTopActivity();
                        if (activity != null)
                            activity.startActivityForResult(intent, REQUEST_CODE_INSTALL_PERM);
                    }
                } else {
                    install(context, apkFile, authority);
                }
            } else {
                install(context, apkFile, authority);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void install(Context context, File apkFile, String authority) {
        try {
            Intent installApkIntent = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK lets this start from a non-Activity context such as the application
            // context.
            installApkIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri apkFileUri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // From Android N a file URI handed to another app throws FileUriExposedException,
                // so a content URI is used; authority must match a declared provider whose paths
                // cover apkFile, and the read grant lets the installer open it.
                apkFileUri = FileProvider.getUriForFile(context, authority, apkFile);
                installApkIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                apkFileUri = Uri.fromFile(apkFile);
            }
            installApkIntent.setDataAndType(apkFileUri, "application/vnd.android.package-archive");
            context.startActivity(installApkIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resumes a parked install, typically after the settings screen returns, and clears the parked
     * path first, so it is parked again if the grant is still missing. Does nothing when no install is waiting.
     */
    public static void installApk(Context context, String authority) {
        if (!TextUtils.isEmpty(pendingApkPath)) {
            String path = pendingApkPath;
            pendingApkPath = null;
            installApk(context, new File(path), authority);
        }
    }

}
