/*
 * Static helpers for the host process and installed packages. They resolve the current process
 * name through up to three fallbacks; check, name and launch a package; judge whether the app is
 * in the foreground; and start an APK install through a view intent.
 */
package com.dw.core.utils;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Method;
import java.util.List;

public class AppUtils {

    /**
     * 获取当前的进程名
     * @return
     */
    public static String getCurrentProcessName() {
        String processName = null;

        // Application.getProcessName exists only from Android P, so older devices go straight to
        // the fallbacks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            processName = Application.getProcessName();
        }
        if (TextUtils.isEmpty(processName)) {
            // Each fallback runs only while the name is still null or empty.
            processName = getActivityThreadProcessName();
        }

        if (TextUtils.isEmpty(processName)) {
            try {
                // trim also strips trailing NUL padding, since it removes every character up to
                // U+0020.
                File file = new File("/proc/" + android.os.Process.myPid() + "/cmdline");
                BufferedReader bufferedReader = new BufferedReader(new FileReader(file));
                // For an empty file, readLine returns null; the exception from trim is caught and
                // processName is left unchanged.
                String line = bufferedReader.readLine().trim();
                processName = line;
                bufferedReader.close();
            } catch (Exception e) {
                // ignore
                e.printStackTrace();
            }
        }

        return processName;
    }

    private static String getActivityThreadProcessName() {
        try {
            // Loads the framework class without initialising it and calls its static
            // currentProcessName by reflection; any Throwable, including a missing method, yields
            // null.
            Class<?> clazz = Class.forName("android.app.ActivityThread", false, Application.class.getClassLoader());
            Method method = clazz.getDeclaredMethod("currentProcessName", new Class<?>[] {});
            method.setAccessible(true);
            Object result = method.invoke(null);
            if (result instanceof String) {
                return (String) result;
            }
        } catch (Throwable e) {
            // ignore
        }
        return null;
    }

    public static boolean checkApkExist(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }

        PackageInfo packageInfo;
        try {
            // Flags of 0 request no extra package details, since only existence matters here.
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            packageInfo = null;
        }

        return packageInfo != null;
    }

    public static String getAppName(Context context, String packageName) {
        PackageManager pm = null;
        ApplicationInfo ai = null;
        try {
            pm = context.getPackageManager();
            // A missing package leaves ai null, which is returned as null below.
            ai = pm.getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {

        }
        // package not installed
        if (ai == null) {
            return null;
        }
        return (String) pm.getApplicationLabel(ai);
    }

    public static boolean launchApp(Context context, String packageName) {
        final PackageManager pm = context.getPackageManager();
        try {
            // Any exception from starting the launch intent is reported as false rather than
            // thrown.
            context.startActivity(pm.getLaunchIntentForPackage(packageName));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 判断当前应用程序是否在前台
     *
     * @param context
     * @return
     */
    @Deprecated
    public static boolean isAppResume(Context context) {
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // From API 14 the code reads the importance of running processes; older versions compare
        // the package of the top task instead.
        if (Build.VERSION.SDK_INT >= 14) {
            try {
                List<ActivityManager.RunningAppProcessInfo> appProcesses = mActivityManager.getRunningAppProcesses();
                // the last matching process decides the result
                boolean resumed = false;
                for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                    if (appProcess == null) continue;

                    if (appProcess.processName.equals(context.getPackageName())) {
                        int status = appProcess.importance;
                        // Both foreground and visible importance count as resumed.
                        resumed = status == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND || status == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
                    }
                }
                return resumed;
            } catch (Exception e) {
                // ignore
            }

        } else {
            try {
                // Only the first, most recent task out of up to 100 is inspected.
                List<ActivityManager.RunningTaskInfo> runningTaskInfos = mActivityManager.getRunningTasks(100);
                if (runningTaskInfos != null && runningTaskInfos.size() > 0) {
                    ActivityManager.RunningTaskInfo info = runningTaskInfos.get(0);
                    if (info != null && info.topActivity.getPackageName().equals(context.getPackageName())) {
                        return true;
                    }
                }
            } catch (Exception e) {
                // ignore
            }
        }
        // Reached when an exception was swallowed, or before API 14 when the top task belongs to
        // another package.
        return false;
    }



    public static void installApk(Context context, File apkFile,String authority){
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK lets the activity start from a context that is not an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri uri = null;
            // From Android N a file URI cannot be exposed to another app, so a FileProvider
            // content URI with a read grant is used. The authority must match a FileProvider that
            // the app declares.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                uri = FileProvider.getUriForFile(context, authority, apkFile);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }else{
                uri = Uri.fromFile(apkFile);
            }
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            context.startActivity(intent);
        } catch (Exception e) {
            // Failures, such as a file outside the provider's configured paths, are printed and
            // not reported to the caller.
            e.printStackTrace();
        }

    }
}
