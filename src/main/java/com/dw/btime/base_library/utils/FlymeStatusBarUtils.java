/*
 * Toggles Flyme's dark status bar icon bit through reflection. It reads the bit from the static
 * MEIZU_FLAG_DARK_STATUS_BAR_ICON field, sets or clears it in the window's meizuFlags, then writes
 * the attributes back to the window.
 */
package com.dw.btime.base_library.utils;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;

/**
 * 魅族 Flyme 的状态栏深色图标：窗口参数里的 meizuFlags 加减 MEIZU_FLAG_DARK_STATUS_BAR_ICON。
 * 不是 Flyme（没有这两个字段）时抛 IllegalStateException，调用方据此换别的方式。
 */
public class FlymeStatusBarUtils {

    public static void setStatusBarDarkIcon(Activity activity, boolean dark) {
        if (activity == null) {
            throw new IllegalStateException("activity is null");
        }
        setStatusBarDarkIcon(activity.getWindow(), dark);
    }

    public static void setStatusBarDarkIcon(Window window, boolean dark) {
        if (window == null) {
            throw new IllegalStateException("window is null");
        }
        WindowManager.LayoutParams lp = window.getAttributes();
        try {
            Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
            Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
            darkFlag.setAccessible(true);
            meizuFlags.setAccessible(true);
            // The flag field is static, so it is read with a null instance. The bit is ORed in for
            // dark and masked out otherwise, and other meizuFlags bits keep their values.
            int bit = darkFlag.getInt(null);
            int value = meizuFlags.getInt(lp);
            value = dark ? (value | bit) : (value & ~bit);
            meizuFlags.setInt(lp, value);
            // Writing the params back through setAttributes is what makes the window apply the
            // changed flags.
            window.setAttributes(lp);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            throw new IllegalStateException("not flyme", e);
        }
    }
}
