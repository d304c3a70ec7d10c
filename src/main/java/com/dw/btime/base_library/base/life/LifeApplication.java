/*
 * Application subclass that stores itself in a static field during onCreate and listens to its own
 * activity lifecycle callbacks: each created activity is pushed onto ActivityStack and each
 * destroyed one is popped, while the other callbacks do nothing. It also holds a shared static
 * Handler, its construction time, and a static check of whether the app's process is in the
 * foreground or visible.
 */
package com.dw.btime.base_library.base.life;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.dw.btime.base_library.mgr.ActivityStack;

import java.util.List;

public class LifeApplication extends Application implements Application.ActivityLifecycleCallbacks {

    public static LifeApplication instance;

    /**
     * Created when the class is initialised, so it binds to the Looper of the thread that loads
     * this class.
     */
    public static Handler mHandler = new Handler();

    /**
     * Taken when the Application object is constructed, which is before onCreate runs.
     */
    private long startTime = System.currentTimeMillis();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        ActivityStack.push(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        ActivityStack.pop(activity);
    }

    /**
     * Scans the running processes for one named like the package and reports whether its
     * importance is foreground or visible. A missing ActivityManager gives true, while an
     * exception, a null list or no match gives false.
     */
    public static boolean isAppResume(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Activity.ACTIVITY_SERVICE);
        if (am == null) return true;
        boolean isAppRunning = false;
        try {
            List<ActivityManager.RunningAppProcessInfo> infoList = am.getRunningAppProcesses();
            if (infoList != null) {
                // the last matching process decides the result
                for (ActivityManager.RunningAppProcessInfo info : infoList) {
                    if (info != null && info.processName.equals(context.getPackageName())) {
                        isAppRunning = info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                                || info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
                    }
                }
            }
        } catch (Exception e) {
            return false;
        }
        return isAppRunning;
    }

    public long getStartTime() {
        return startTime;
    }
}
