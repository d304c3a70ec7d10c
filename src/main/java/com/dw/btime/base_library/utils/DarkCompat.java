/*
 * Tracks and changes the app's day/night mode on top of AppCompatDelegate. The cached flag
 * currentDarkMode is set by switchDarkMode and refreshed by checkDarkConfiguration.
 * getDarkModeStatus lets an explicit MODE_NIGHT_YES or MODE_NIGHT_NO win and otherwise reads the
 * night bits of the configuration. recreateAllActivity rebuilds live activities so they pick up a
 * new mode.
 */
package com.dw.btime.base_library.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;

import androidx.appcompat.app.AppCompatDelegate;

import com.dw.btime.base_library.base.life.LifeApplication;
import com.dw.btime.base_library.mgr.ActivityStack;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class DarkCompat {
    //用户标记是否开启夜间模式的配置 DARK_MODE_OPEN_STATUS
    //用户标记是否可以切换夜间模式的配置 DARK_MODE_SWITCH
    public static final String DARK_MODE_OPEN_STATUS = "DARK_MODE_OPEN_STATUS";
    public static final String DARK_MODE_SWITCH = "DARK_MODE_SWITCH";

    /**
     * Cached value, not read back from the system; false until switchDarkMode or
     * checkDarkConfiguration sets it.
     */
    private static boolean currentDarkMode;//当前的类型

    public static boolean isCurrentDarkMode() {
        return currentDarkMode;
    }

    public static void setCurrentDarkMode(boolean currentDarkMode) {
        DarkCompat.currentDarkMode = currentDarkMode;
    }

    //首先通过系统接口获取当前系统的显示模式
    public static boolean getDarkModeStatus(Context context) {
        if (context == null) return false;
        Configuration configuration = context.getResources().getConfiguration();
        return getDarkModeStatus(configuration);
    }

    //首先通过系统接口获取当前系统的显示模式
    public static boolean getDarkModeStatus(Configuration configuration) {
        if (configuration == null) return false;
        //这个是用来设置当前的显示模式，属于主动模式
        if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
            return true;
        }
        if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_NO) {
            return false;
        }
        //这个是用来当前的显示模式，属于被动模式
        if ((configuration.uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
            return true;
        }
        return false;
    }

    //设置当前App的显示模式
    public static void switchDarkMode(int mode) {
        // Any other mode value is ignored, leaving both the delegate and the cache unchanged.
        if (mode == AppCompatDelegate.MODE_NIGHT_NO
                || mode == AppCompatDelegate.MODE_NIGHT_YES
                || mode == AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM) {
            AppCompatDelegate.setDefaultNightMode(mode);
            if (mode == AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM) {
                // Follow-system reads the application context's configuration, and
                // getDarkModeStatus returns false if that instance is null.
                setCurrentDarkMode(getDarkModeStatus(LifeApplication.instance));
            } else if (mode == AppCompatDelegate.MODE_NIGHT_YES) {
                setCurrentDarkMode(true);
            } else {
                setCurrentDarkMode(false);
            }
        }
    }

    //检查当前的模式配置是否发生变化，如果发生变化就设置为最新的状态
    public static boolean checkDarkConfiguration(Configuration configuration) {
        // Returns true only when the night state differs from the cache, and stores the new state.
        // Example: cache false, default follow-system and a night configuration give true and set
        // the cache; a second call gives false.
        boolean sysMode = getDarkModeStatus(configuration);
        if (isCurrentDarkMode() != sysMode) {
            setCurrentDarkMode(sysMode);
            return true;
        }
        return false;
    }


    /********************* 黑色样式调整与处理 *****************************/

    public static boolean checkDarkMode(Activity activity, boolean isDark) {
        // Flips isDark when the app is showing night mode, either set explicitly or following a
        // dark system; otherwise returns it unchanged. Example: isDark true in night mode returns
        // false.
        if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES
                || (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM && DarkCompat.getDarkModeStatus(activity))) {
            return !isDark;
        }
        return isDark;
    }

    //重建所有未结束的Activity
    public static void recreateAllActivity() {
        ArrayList<WeakReference<Activity>> list = ActivityStack.getAllActivity();
        if (list == null || list.isEmpty()) return;
        // Walks from the last entry to the first, skipping cleared references and activities
        // already finishing or destroyed.
        for (int i = list.size() - 1; i >= 0; i--) {
            WeakReference<Activity> activity = list.get(i);
            if (activity == null || activity.get() == null) continue;
            if (!activity.get().isFinishing() && !activity.get().isDestroyed()) {
                activity.get().recreate();
            }
        }
    }

}
