/*
 * Converts dp and sp to pixels and reads display facts: window and physical sizes, bar heights,
 * cutout insets, orientation, size class and aspect ratio. Size lookups go through getMetrics,
 * which prefers the WindowManager display and falls back to resource metrics. Width, height and
 * status bar height can be kept in static fields shared by all callers. The translucency helpers
 * call non-public Activity methods by reflection and print any failure instead of throwing.
 */
package com.dw.core.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import java.lang.reflect.Method;

/**
 * 屏幕相关：尺寸、密度、状态栏、导航栏、刘海。
 */
public class ScreenUtils {

    /**
     * Zero means not yet read, so a reading of 0 is never served from the cache.
     */
    private static int sScreenWidth;
    private static int sScreenHeight;
    private static int sStatusBarHeight;

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds non-negative values to nearest: 10dp at density
        // 2.75 is 27.5 + 0.5, giving 28.
        return (int) (dp * getScreenDensity(context) + 0.5f);
    }

    /**
     * 同 dp2px，但向下取整
     */
    public static int floorDp2px(Context context, float dp) {
        // For 10dp at density 2.75 this gives 27 where dp2px gives 28.
        return (int) Math.floor(dp * getScreenDensity(context));
    }

    public static int sp2px(Context context, float sp) {
        if (context == null) {
            // Without a context the sp value is returned unscaled, one sp per pixel.
            return (int) sp;
        }
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics()) + 0.5f);
    }

    public static float getScreenDensity(Context context) {
        if (context == null) {
            return Resources.getSystem().getDisplayMetrics().density;
        }
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * real picks getRealMetrics, which includes the system bars, over getMetrics, which gives the
     * area available to the app.
     */
    private static DisplayMetrics getMetrics(Context context, boolean real) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = context == null ? null : (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            Display display = wm.getDefaultDisplay();
            if (real) {
                display.getRealMetrics(dm);
            } else {
                display.getMetrics(dm);
            }
        } else if (context != null) {
            dm.setTo(context.getResources().getDisplayMetrics());
        } else {
            dm.setTo(Resources.getSystem().getDisplayMetrics());
        }
        return dm;
    }

    /**
     * 当前方向下窗口可用区域的宽度
     */
    public static int getScreenWidth(Context context) {
        return getScreenWidth(context, false);
    }

    /**
     * @param cache true 时使用第一次读到的值（不随横竖屏变化），false 时每次重新读
     */
    public static int getScreenWidth(Context context, boolean cache) {
        if (cache && sScreenWidth > 0) {
            return sScreenWidth;
        }
        int width = getMetrics(context, false).widthPixels;
        if (cache) {
            sScreenWidth = width;
        }
        return width;
    }

    public static int getScreenHeight(Context context) {
        return getScreenHeight(context, false);
    }

    public static int getScreenHeight(Context context, boolean cache) {
        if (cache && sScreenHeight > 0) {
            return sScreenHeight;
        }
        int height = getMetrics(context, false).heightPixels;
        if (cache) {
            sScreenHeight = height;
        }
        return height;
    }

    /**
     * 屏幕物理高度（含状态栏和导航栏）
     */
    public static int getRealScreenHeight(Context context) {
        return getMetrics(context, true).heightPixels;
    }

    public static Point getDisplaySize(Context context) {
        DisplayMetrics dm = getMetrics(context, false);
        return new Point(dm.widthPixels, dm.heightPixels);
    }

    public static int getStatusBarHeight(Context context) {
        // Defaults to a cached read, unlike the width and height getters, which default to a fresh
        // read.
        return getStatusBarHeight(context, true);
    }

    /**
     * @param cache true 时用已读到的值，false 时重新从资源读
     */
    public static int getStatusBarHeight(Context context, boolean cache) {
        if (cache && sStatusBarHeight > 0) {
            return sStatusBarHeight;
        }
        int height = 0;
        if (context != null) {
            Resources res = context.getResources();
            // Looks up the framework dimension status_bar_height by name; an id of 0 means it was
            // not found.
            int id = res.getIdentifier("status_bar_height", "dimen", "android");
            if (id > 0) {
                height = res.getDimensionPixelSize(id);
            }
        }
        if (height <= 0) {
            // Used when there is no context, no resource or a non-positive size: 24dp at density
            // 2.625 is 63 + 0.5, giving 63px.
            height = dp2px(context, 24);
        }
        // Stored even when cache is false, so a fresh read also updates what later cached calls
        // return.
        sStatusBarHeight = height;
        return height;
    }

    public static boolean hasNavigationBar(Context context) {
        if (context == null) {
            return false;
        }
        Resources res = context.getResources();
        int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
        // The framework flag is read first; if it is absent or false, the size comparison decides.
        boolean has = id > 0 && res.getBoolean(id);
        if (!has) {
            // 物理高度比可用高度大出来的部分即导航栏
            DisplayMetrics real = getMetrics(context, true);
            DisplayMetrics usable = getMetrics(context, false);
            // Either dimension counts, so a bar on the side in landscape is detected too.
            has = real.heightPixels > usable.heightPixels || real.widthPixels > usable.widthPixels;
        }
        return has;
    }

    public static int getNavBarHeight(Context context) {
        if (context == null) {
            return 0;
        }
        Resources res = context.getResources();
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /**
     * 是否是刘海屏（Android P 起看窗口的 DisplayCutout）
     */
    public static boolean hasNotchInScreen(Context context) {
        return getNotchHeight(context) > 0;
    }

    /**
     * 刘海高度，没有刘海时为 0
     */
    public static int getNotchHeight(Context context) {
        // Only an Activity on API 28 or higher is checked; any other context gives 0.
        if (!(context instanceof Activity) || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return 0;
        }
        Window window = ((Activity) context).getWindow();
        if (window == null) {
            return 0;
        }
        View decor = window.getDecorView();
        // Root insets are null until the decor view is attached, so a call before attachment
        // returns 0.
        WindowInsets insets = decor.getRootWindowInsets();
        if (insets == null) {
            return 0;
        }
        DisplayCutout cutout = insets.getDisplayCutout();
        // Only the top safe inset is read, so a cutout on another edge yields 0 here.
        return cutout == null ? 0 : cutout.getSafeInsetTop();
    }

    /**
     * 华为"隐藏刘海"设置是否打开
     */
    public static boolean hWIsHideNotchStatus(Context context) {
        if (context == null) {
            return false;
        }
        try {
            // Only the secure setting display_notch_status equal to 1 counts; a missing setting
            // reads as 0, and an exception gives false.
            return android.provider.Settings.Secure.getInt(context.getContentResolver(), "display_notch_status", 0) == 1;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 允许内容延伸到刘海区域
     */
    public static void openDisplayCutOut(Activity activity) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        Window window = activity.getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams lp = window.getAttributes();
        // SHORT_EDGES lets the window draw into cutout areas on the short edges of the screen.
        lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        window.setAttributes(lp);
    }

    public static boolean isPortrait(Context context) {
        if (context == null) {
            return true;
        }
        // Any orientation other than landscape, including undefined, counts as portrait, as does a
        // null context.
        return context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isTablet(Context context) {
        if (context == null) {
            return false;
        }
        // Masks screenLayout to its size bits, so LARGE and XLARGE count as tablets.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * 宽度不超过 480px 的屏幕
     */
    public static boolean is480P(Context context) {
        DisplayMetrics dm = getMetrics(context, true);
        // Uses the shorter physical side, so a 480x854 screen qualifies in either orientation.
        return Math.min(dm.widthPixels, dm.heightPixels) <= 480;
    }

    private static float getAspectRatio(Context context) {
        DisplayMetrics dm = getMetrics(context, true);
        int shortSide = Math.min(dm.widthPixels, dm.heightPixels);
        int longSide = Math.max(dm.widthPixels, dm.heightPixels);
        // Long side over short side regardless of orientation, so 1080x2340 gives about 2.17;
        // empty metrics give 0 rather than dividing by zero.
        return shortSide == 0 ? 0 : (float) longSide / shortSide;
    }

    /**
     * 长宽比不超过 4:3（平板一类）
     */
    public static boolean isScreen4To3(Context context) {
        float ratio = getAspectRatio(context);
        // The 0.01 slack absorbs float rounding: 1536x2048 gives 1.333 and qualifies, while 0 from
        // empty metrics is excluded.
        return ratio > 0 && ratio <= 4f / 3f + 0.01f;
    }

    /**
     * 长宽比不超过 5:3
     */
    public static boolean isScreen5To3(Context context) {
        float ratio = getAspectRatio(context);
        // 1080x1800 gives 1.667 and qualifies; 1080x1920, at 1.778, does not.
        return ratio > 0 && ratio <= 5f / 3f + 0.01f;
    }

    /**
     * 长宽比大于 18:9 的全面屏
     */
    public static boolean isScreenBig18To9(Context context) {
        // Strictly above 2.0, so an exact 18:9 screen such as 1080x2160 does not qualify while
        // 1080x2340 does.
        return getAspectRatio(context) > 2.0f;
    }

    /**
     * 把窗口从半透明转回不透明（Activity#convertFromTranslucent 是隐藏接口）
     */
    public static void convertFromTranslucent(Activity activity) {
        if (activity == null) {
            return;
        }
        try {
            // setAccessible opens the non-public method; any Throwable from lookup or call is
            // printed and the window is left as it was.
            Method method = Activity.class.getDeclaredMethod("convertFromTranslucent");
            method.setAccessible(true);
            method.invoke(activity);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 把窗口转为半透明，让下层 Activity 可见
     */
    public static void convertToTranslucent(Activity activity) {
        if (activity == null) {
            return;
        }
        try {
            Class<?> optionsClass = Class.forName("android.app.ActivityOptions");
            Class<?> callbackClass = null;
            // Scans Activity's nested classes and keeps the last name match; if none matches,
            // callbackClass stays null.
            for (Class<?> c : Activity.class.getDeclaredClasses()) {
                if (c.getSimpleName().contains("TranslucentConversionListener")) {
                    callbackClass = c;
                }
            }
            Method method = Activity.class.getDeclaredMethod("convertToTranslucent", callbackClass, optionsClass);
            method.setAccessible(true);
            method.invoke(activity, null, null);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
