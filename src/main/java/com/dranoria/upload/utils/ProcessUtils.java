package com.dranoria.upload.utils;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.util.List;

/**
 * Name of the process this code runs in; the upload library runs in the main process and in its
 * ":file" and ":upload" service processes.
 */
public class ProcessUtils {

    /**
     * The current process name, or null when it cannot be found.
     */
    public static String getCurrentProcessName() {
        String name = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            name = Application.getProcessName();
        }
        if (!TextUtils.isEmpty(name)) {
            return name;
        }
        try {
            ActivityManager am = (ActivityManager) Utils.getApp().getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
            if (processes != null) {
                int pid = android.os.Process.myPid();
                for (ActivityManager.RunningAppProcessInfo process : processes) {
                    if (process.pid == pid) {
                        return process.processName;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * True in the process named after the package (the app's main process).
     */
    public static boolean isMainProcess() {
        String name = getCurrentProcessName();
        return name != null && name.equals(Utils.getApp().getPackageName());
    }
}
