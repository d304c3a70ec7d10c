/*
 * Configures the Android status bar of an activity or window: its background color and
 * transparency, whether its icons are dark, whether content lays out behind it, and the padding or
 * margins that keep views clear of it. Most entry points branch on API level. From M (23) they set
 * a color and choose dark or light icons; on Lollipop (21–22) they fall back to a semi-opaque
 * black bar; only setColor also handles KitKat, by adding a fake bar view. Icon switching shares
 * the static mode: the first call probes setMiuiDarkIcon, then setFlymeDarkIcon, then the standard
 * light-status-bar flag, stores which one worked, and later calls reapply that mechanism directly.
 * setSystemUiVisibility replaces the whole flag set, so the last such call in a sequence decides
 * the final flags.
 */
package com.dw.btime.base_library.utils;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dw.btime.base_library.R;
import com.dw.core.utils.DeviceInfoUtils;
import com.dw.core.utils.ScreenUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class DWStatusBarUtils {

    /**
     * Used as the alpha argument to withAlpha: 112 gives a = 1 - 112/255 ≈ 0.56, so the bar's
     * alpha byte becomes about 143 of 255, and black turns into a mostly opaque dark bar. The
     * three-argument setColor overload passes this value.
     */
    protected static final int DEFAULT_STATUS_BAR_ALPHA = 112;
    protected static final int TAG_KEY_HAVE_SET_OFFSET = -123;

    //添加到contentview里的假状态栏和透光层的id
    public static final int FAKE_STATUS_BAR_VIEW_ID = R.id.statusbarutil_fake_status_bar_view;
    public static final int FAKE_TRANSLUCENT_VIEW_ID = R.id.statusbarutil_translucent_view;

    protected static boolean specialModel = false;
    protected static boolean specialModelGet = false;
    /**
     * Records which icon-color mechanism worked for this process: -1 not probed yet, 1
     * setMiuiDarkIcon, 2 setFlymeDarkIcon, 3 the standard SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, 0 none.
     * Entry points probe only while it is negative and otherwise reapply the stored type. A stored
     * 0 is not negative, so probing is not repeated, and the reapply methods change nothing for
     * it. It is static state shared by all activities and windows.
     */
    public static int mode = -1;

    /**
     * Delegates with the default alpha of 112, so a non-zero color is drawn partly see-through
     * rather than exactly as given.
     */
    public static void setColor(Activity activity, int statusColor,boolean isDarkFont) {
        setColor(activity, statusColor, DEFAULT_STATUS_BAR_ALPHA, isDarkFont);
    }

    // Keeps the RGB channels and replaces the alpha channel with (1 - alpha / 255) * 255
    private static int withAlpha(int originColor, int alpha) {
        // Zero alpha means no change, so the color keeps its own alpha byte. createStatusBarView
        // and the callers that pass alpha 0 to setColor rely on this to show a color exactly as
        // passed.
        if (alpha == 0) {
            return originColor;
        }
        // For example, alpha 255 gives a = 0, a fully transparent result, while alpha 112 gives
        // about 0.56, an alpha byte near 143.
        float a = 1 - alpha / 255f;
        // Shifting and then masking with 0xff pulls out each 8-bit channel and drops the original
        // alpha byte.
        int red = originColor >> 16 & 0xff;
        int green = originColor >> 8 & 0xff;
        int blue = originColor & 0xff;
        return ((int) (a * 255f) << 24) | (red << 16) | (green << 8) | blue;
    }

    /**
     * Turns an ImageView into a status-bar-sized strip pinned to the top of a RelativeLayout
     * parent, but only from Lollipop. On older versions the view's size and visibility are left
     * untouched. The existing layout params must be RelativeLayout params or null.
     */
    public static void layoutLollipopImg(ImageView imageView) {
        if (imageView == null) {
            return;
        }
        RelativeLayout.LayoutParams frameParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int statusBarHeight = BTScreenUtils.getStatusBarHeight(imageView.getContext());
            // A view with no params yet gets new full-width params with the status bar height as
            // their height.
            if (null == frameParams) {
                frameParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, statusBarHeight);
            } else {
                frameParams.height = statusBarHeight;
            }
            frameParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            imageView.setLayoutParams(frameParams);
            imageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Pushes a title bar below the status bar by setting its top margin to the bar height, for
     * layouts where content draws behind the bar from Lollipop on. The view's params must be
     * RelativeLayout params. This variant reads the height from ScreenUtils, while the other
     * layout helpers use BTScreenUtils.
     */
    public static void layoutTitleBarRelativeParams(View titleBar) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        if (titleBar != null && titleBar.getContext() != null) {
            int statusBarHeight = ScreenUtils.getStatusBarHeight(titleBar.getContext());
            RelativeLayout.LayoutParams titleBarParams = (RelativeLayout.LayoutParams) titleBar.getLayoutParams();
            titleBarParams.topMargin = statusBarHeight;
            titleBar.setLayoutParams(titleBarParams);
        }
    }

    /**
     * Probes the icon mechanisms in order and returns the one that worked, using the codes stored
     * in mode: 1 if setMiuiDarkIcon succeeds, 2 if setFlymeDarkIcon does, otherwise 3 after
     * setting the standard flag on M and above, or 0. Each probe also applies dark icons as it
     * runs, so callers use this both to detect and to apply. Here dark only decides whether the
     * layout-fullscreen flags are added.
     */
    public static int StatusBarLightMode(Window window, boolean dark) {
        int result = 0;
        if (Build.VERSION.SDK_INT >= 19) {
            // The order matters: once an earlier probe reports success, the later ones are skipped
            // and their code is never stored.
            if (setMiuiDarkIcon(window, true, dark)) {
                result = 1;
            } else if (setFlymeDarkIcon(window, true, dark)) {
                result = 2;
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // setSystemUiVisibility replaces the whole flag set, so this also drops any
                    // flags the failed probes set. With dark true, the window keeps laying out
                    // behind the bar.
                    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | (dark ? View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE : 0));
                    result = 3;
                }
            }
        }
        return result;
    }

    /**
     * Uses the system dark-mode check rather than forcing the font choice.
     */
    public static void setStatusBarFullScreenV1(Activity activity, boolean isDarkFont) {
        setStatusBarFullScreenV1(activity, isDarkFont, false);
    }

    /**
     * Makes content draw under a see-through status bar. From M the icon color comes from
     * isDarkFont, or from DarkCompat.checkDarkMode when not forced, and the layout-fullscreen
     * flags are always requested by passing true. On Lollipop the bar becomes semi-opaque black
     * instead, with no icon change. Below Lollipop nothing happens.
     */
    public static void setStatusBarFullScreenV1(Activity activity, boolean isDarkFont, boolean isForceDarkFont) {
        boolean detectDarkFont = isDarkFont;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean darkMode = isForceDarkFont ? detectDarkFont : DarkCompat.checkDarkMode(activity, detectDarkFont);
            // The window must draw the bar background itself and the translucent flag must be
            // cleared before setStatusBarColor shows the transparent color.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // Dark mode selects dark icons through StatusBarLightMode; otherwise detectLightMode
            // or applyLightModeByType clear them. Either way, the first call stores the mechanism
            // it found and later calls reuse it.
            if (darkMode) {
                if (mode < 0) {
                    mode = StatusBarLightMode(activity, true);
                } else {
                    StatusBarLightMode(activity, mode, true);
                }
            } else {
                if (mode < 0) {
                    mode = detectLightMode(activity, true);
                } else {
                    applyLightModeByType(activity, mode, true);
                }
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//5.0及以上
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            int alpha = DEFAULT_STATUS_BAR_ALPHA;
            // withAlpha(BLACK, 112) yields black with an alpha byte around 143, so white icons
            // stay readable over light content.
            activity.getWindow().setStatusBarColor(withAlpha(Color.BLACK, alpha));
            View decorView = activity.getWindow().getDecorView();
            // Lays content out behind the bar while keeping insets stable, matching the M branch.
            int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            decorView.setSystemUiVisibility(option);
        }
    }

    public static void setStatusBarScreenV1(Activity activity) {
        setStatusBarScreenV1(activity, Color.WHITE, true);
    }

    /**
     * Gives the bar a solid color with content laid out below it; passing false means no
     * layout-fullscreen flags are added. isDarkFont is used as given, with no system dark-mode
     * check. On Lollipop the color argument is ignored and the bar becomes black at the default
     * alpha.
     */
    public static void setStatusBarScreenV1(final Activity activity, int color, boolean isDarkFont) {
        boolean detectDarkFont = isDarkFont;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().setStatusBarColor(color);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (detectDarkFont) {
                if (mode < 0) {
                    mode = StatusBarLightMode(activity, false);
                } else {
                    StatusBarLightMode(activity, mode, false);
                }
            } else {
                if (mode < 0) {
                    mode = detectLightMode(activity, false);
                } else {
                    applyLightModeByType(activity, mode, false);
                }
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//5.0及以上
            // The three-argument setColor applies alpha 112. SYSTEM_UI_FLAG_VISIBLE then clears
            // any layout-fullscreen flags left by earlier calls.
            setColor(activity, Color.BLACK, true);
            View decorView = activity.getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_VISIBLE;
            decorView.setSystemUiVisibility(option);
        }
    }

    /**
     * Picks the background per API level: the white resource from M, where the icon color can
     * change, and the black resource on Lollipop. Below Lollipop neither branch runs.
     */
    public static void setSwitchFullScreen(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setSwitchFullScreen(activity, activity.getResources().getColor(R.color.status_bar_white));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//5.0及以上
            setSwitchFullScreen(activity, activity.getResources().getColor(R.color.status_bar_black));
        }
    }

    /**
     * Makes the window lay out fullscreen while padding android.R.id.content by the status bar
     * height, so the bar shows a solid background and the page starts just below it. Any
     * exception, including a failed cast, is printed and swallowed, which can leave only some of
     * the changes applied.
     */
    public static void setSwitchFullScreen(Activity activity, int bg) {
        try {
            boolean isChanged = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The true argument is the default passed to DarkCompat.checkDarkMode. Every
                // branch passes true as dark, so the layout-fullscreen flags stay set.
                if (DarkCompat.checkDarkMode(activity, true)) {
                    if (mode < 0) {
                        mode = StatusBarLightMode(activity, true);
                    } else {
                        StatusBarLightMode(activity, mode, true);
                    }
                } else {
                    if (mode < 0) {
                        mode = detectLightMode(activity, true);
                    } else {
                        applyLightModeByType(activity, mode, true);
                    }
                }
                // Alpha 0 makes withAlpha return bg unchanged, so the bar shows exactly the given
                // color.
                setColor(activity, bg, 0, false);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//5.0及以上
                setColor(activity, activity.getResources().getColor(R.color.status_bar_black), false);
                View decorView = activity.getWindow().getDecorView();
                int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                decorView.setSystemUiVisibility(option);
            } else {
                // Below Lollipop no window change is made, so the padding step is skipped as well.
                isChanged = false;
            }
            if (isChanged) {
                final ViewGroup decorContent = (ViewGroup) activity.findViewById(android.R.id.content);
                // The content background fills the padded strip under the bar. A first child with
                // no background would let that white show across the whole page, so it gets
                // bg_page; a child with its own background is left alone.
                decorContent.setBackgroundColor(activity.getResources().getColor(R.color.status_bar_white));
                if (decorContent.getChildCount() > 0) {
                    View root = decorContent.getChildAt(0);
                    if (root != null) {
                        if (root.getBackground() == null) {
                            root.setBackgroundResource(R.color.bg_page);
                        }
                    }
                }
                // Because the window lays out fullscreen, this top padding is what keeps the page
                // below the bar.
                decorContent.setPadding(0, BTScreenUtils.getStatusBarHeight(activity), 0, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds a global layout listener that resets the content's top padding on every layout. The
     * padding is the status bar height when the visible frame reaches the bottom of the root view,
     * and 0 when it does not, such as when an on-screen keyboard covers the bottom. Nothing is
     * registered when content has no child. The listener is not removed here, so it stays for the
     * life of that view tree.
     */
    public static void setSwitchFullScreenForKit(Activity activity) {
        final FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        final int statusHeight = BTScreenUtils.getStatusBarHeight(activity);
        final View root = content.getChildAt(0);
        if (root != null) {
            root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    try {
                        int rootViewHeight = root.getRootView().getHeight();
                        Rect r = new Rect();
                        root.getWindowVisibleDisplayFrame(r);

                        int visibleRootViewHeight = r.bottom;
                        // For example, a root height of 2340 and a visible frame bottom of 1500
                        // gives 1500 < 2340, so the padding is removed; with the frame bottom at
                        // 2340 the padding is the status bar height.
                        if (visibleRootViewHeight < rootViewHeight) {
                            content.setPadding(0, 0, 0, 0);
                        } else {
                            content.setPadding(0, statusHeight, 0, 0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Acts only on Android P and above, with a notch, and when DeviceInfoUtils.isXiaomiSdk9 holds.
     * It opens the display cutout, makes the bar transparent with light icons, lays content out
     * fullscreen, and pads the view with id R.id.root to clear the notch. Returns true whenever
     * those checks pass, even if a later step throws.
     */
    public static boolean fitXiaomiSdk9NotchScreen(Activity activity) {
        boolean isFit = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (BTScreenUtils.hasNotchInScreen(activity) && DeviceInfoUtils.isXiaomiSdk9()) {
                isFit = true;
                BTScreenUtils.openDisplayCutOut(activity);
                try {
                    Window window = activity.getWindow();
                    if (window != null) {
                        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        window.setStatusBarColor(Color.TRANSPARENT);
                        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

                        Class clazz = window.getClass();
                        try {
                            // Loads the vendor LayoutParams class and its dark-mode flag by
                            // reflection. On a system without them, the exception is printed and
                            // the remaining steps still run.
                            Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                            int darkModeFlag = field.getInt(layoutParams);
                            Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                            // A value of 0 with the flag as the second argument is the same call
                            // setMiuiDarkIcon makes to clear dark icons.
                            extraFlagField.invoke(window, 0, darkModeFlag);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

                        final FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
                        View root = content.findViewById(R.id.root);
                        if (root != null) {
                            int statusBarHeight = BTScreenUtils.getStatusBarHeight(activity, true);
                            int notchHeight = BTScreenUtils.getNotchHeight(activity);
                            // Takes the larger of the notch and status bar heights. For example, a
                            // notch of 89 and a bar of 80 give 89 px of top padding, so the root
                            // clears whichever is taller.
                            root.setPadding(0, notchHeight >= statusBarHeight ? notchHeight : statusBarHeight, 0, 0);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return isFit;
    }

    /**
     * Same as layoutTitleBarRelativeParams for a view inside a LinearLayout; its params must be
     * LinearLayout params.
     */
    public static void layoutTitleBarLinearParams(View view) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        if (view != null && view.getContext() != null) {
            int statusBarHeight = BTScreenUtils.getStatusBarHeight(view.getContext());
            LinearLayout.LayoutParams frameParams = (LinearLayout.LayoutParams) view.getLayoutParams();
            frameParams.topMargin = statusBarHeight;
            view.setLayoutParams(frameParams);
        }
    }

    /**
     * Same again for a FrameLayout child; the cast requires FrameLayout params.
     */
    public static void layoutTitleBarFrameParams(View view) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        if (view != null && view.getContext() != null) {
            int statusBarHeight = BTScreenUtils.getStatusBarHeight(view.getContext());
            FrameLayout.LayoutParams frameParams = (FrameLayout.LayoutParams) view.getLayoutParams();
            frameParams.topMargin = statusBarHeight;
            view.setLayoutParams(frameParams);
        }
    }

    /**
     * Window variant of the fullscreen setup, for callers without an Activity. Unlike the Activity
     * version, it uses isDarkFont directly with no DarkCompat check, and it shares the same static
     * mode.
     */
    public static void setStatusBarFullScreenV1(Window window, boolean isDarkFont) {
        boolean detectDarkFont = isDarkFont;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (detectDarkFont) {
                if (mode < 0) {
                    mode = StatusBarLightMode(window, true);
                } else {
                    StatusBarLightMode(window, mode, true);
                }
            } else {
                if (mode < 0) {
                    mode = detectLightMode(window, true);
                } else {
                    applyLightModeByType(window, mode, true);
                }
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//5.0及以上
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            int alpha = DEFAULT_STATUS_BAR_ALPHA;
            window.setStatusBarColor(withAlpha(Color.BLACK, alpha));
            View decorView = window.getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            decorView.setSystemUiVisibility(option);
        }
    }


    /**
     * Reapplies dark icons with a mechanism already stored in mode, without probing. For 0 or any
     * unknown value nothing changes. The mode parameter shadows the static field.
     */
    public static void StatusBarLightMode(Activity activity, int mode, boolean dark) {
        if (mode == 1) {
            setMiuiDarkIcon(activity, true, dark);
        } else if (mode == 2) {
            setFlymeDarkIcon(activity, true, dark);
        } else if (mode == 3) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | (dark ? View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE : 0));
            }
        }
    }

    /**
     * Window form of the reapply step, with the same codes.
     */
    public static void StatusBarLightMode(Window window,int mode, boolean dark) {
        if (mode == 1) {
            setMiuiDarkIcon(window, true, dark);
        } else if (mode == 2) {
            setFlymeDarkIcon(window, true, dark);
        } else if (mode == 3) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | (dark ? View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE : 0));
            }
        }
    }

    /**
     * Undoes dark icons with the stored mechanism. Types 1 and 2 call the helpers with result
     * false. Type 3 sets flags without SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, which clears it because
     * the whole flag set is replaced. dark only keeps or drops the layout-fullscreen flags.
     */
    private static void applyLightModeByType(Activity activity, int type, boolean dark) {
        if (type == 1) {
            setMiuiDarkIcon(activity, false, dark);
        } else if (type == 2) {
            setFlymeDarkIcon(activity, false, dark);
        } else if (type == 3) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                activity.getWindow().getDecorView().setSystemUiVisibility(dark ? View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE : 0);
            }
        }
    }

    /**
     * Window form of applyLightModeByType, with the same codes and rules.
     */
    private static void applyLightModeByType(Window window, int type, boolean dark) {
        if (type == 1) {
            setMiuiDarkIcon(window, false, dark);
        } else if (type == 2) {
            setFlymeDarkIcon(window, false, dark);
        } else if (type == 3) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                window.getDecorView().setSystemUiVisibility(dark ? View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE : 0);
            }
        }
    }

    /**
     * Probes in the same order as StatusBarLightMode and returns the same codes, but each probe
     * clears dark icons instead of setting them. Success of the setMiuiDarkIcon probe depends only
     * on the reflection working, not on the result argument.
     */
    private static int detectLightMode(Activity activity, boolean dark) {
        int result = 0;
        if (Build.VERSION.SDK_INT >= 19) {
            if (setMiuiDarkIcon(activity, false, dark)) {
                result = 1;
            } else if (setFlymeDarkIcon(activity, false, dark)) {
                result = 2;
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    activity.getWindow().getDecorView().setSystemUiVisibility(dark ? View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE : 0);
                    result = 3;
                }
            }
        }
        return result;
    }

    /**
     * Window form of detectLightMode.
     */
    private static int detectLightMode(Window window, boolean dark) {
        int result = 0;
        if (Build.VERSION.SDK_INT >= 19) {
            if (setMiuiDarkIcon(window, false, dark)) {
                result = 1;
            } else if (setFlymeDarkIcon(window, false, dark)) {
                result = 2;
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    window.getDecorView().setSystemUiVisibility(dark ? View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE : 0);
                    result = 3;
                }
            }
        }
        return result;
    }

    /**
     * Activity form of the probing StatusBarLightMode. The activity must not be null, since
     * setMiuiDarkIcon reads its window straight away.
     */
    public static int StatusBarLightMode(Activity activity, boolean dark) {
        int result = 0;
        if (Build.VERSION.SDK_INT >= 19) {
            if (setMiuiDarkIcon(activity, true, dark)) {
                result = 1;
            } else if (setFlymeDarkIcon(activity, true, dark)) {
                result = 2;
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | (dark ? View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE : 0));
                    result = 3;
                }
            }
        }
        return result;
    }

    /**
     * Defaults to dark icons, subject to the system dark-mode check.
     */
    public static void setLargeViewStatusBar(Activity activity) {
        setLargeViewStatusBar(activity, true);
    }

    /**
     * From M, sets up a transparent bar over content laid out fullscreen, with the icon color
     * chosen by DarkCompat.checkDarkMode. On Lollipop the bar is black at the default alpha. When
     * mode is already known and dark icons are not wanted, detectLightMode runs its probes again,
     * and its return value is not stored.
     */
    public static void setLargeViewStatusBar(Activity activity, boolean isDarkFont) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean darkMode = DarkCompat.checkDarkMode(activity, isDarkFont);
            if (mode < 0) {
                if (darkMode) {
                    mode = StatusBarLightMode(activity, true);
                } else {
                    mode = detectLightMode(activity, true);
                }
            } else {
                if (darkMode) {
                    StatusBarLightMode(activity, mode, true);
                } else {
                    detectLightMode(activity, true);
                }
            }

            // Color 0 takes setColor's direct path, giving a fully transparent bar.
            setColor(activity, 0, 0, true);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//5.0及以上
            setColor(activity, activity.getResources().getColor(R.color.status_bar_black), true);
            View decorView = activity.getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            decorView.setSystemUiVisibility(option);
        }
    }

    /**
     * On M and above, uses DarkCompat.checkDarkMode with false as the default font choice; on
     * Lollipop, uses the black fullscreen setup.
     */
    public static void setSystemFullScreenSpecial(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            applyStatusBarDarkMode(activity, false);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//5.0及以上
            setSystemUiFullScreen(activity);
        }
    }

    public static void setSystemFullScreenSpecial(Activity activity, boolean isDarkFont) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            applyStatusBarDarkMode(activity, isDarkFont);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//5.0及以上
            setSystemUiFullScreen(activity);
        }
    }

    /**
     * Shortcut that requests dark icons.
     */
    public static void setDefaultStatusBarColor(Activity activity, int color) {
        setDefaultScreenStatusBarColor(activity, color, true);
    }

    /**
     * On M, gives the bar the white resource color with content below the bar, and the icon color
     * comes from DarkCompat.checkDarkMode defaulting to dark. On Lollipop the bar is black at the
     * default alpha and the layout flags are cleared.
     */
    public static void setDefaultStatusBarColor(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (DarkCompat.checkDarkMode(activity, true)) {
                if (mode < 0) {
                    mode = StatusBarLightMode(activity, false);
                } else {
                    StatusBarLightMode(activity, mode, false);
                }
            } else {
                if (mode < 0) {
                    mode = detectLightMode(activity, false);
                } else {
                    applyLightModeByType(activity, mode, false);
                }
            }
            // Alpha 0 keeps the resource color as is. Context.getColor(int) needs API 23, which
            // this branch guarantees.
            setColor(activity, activity.getColor(R.color.status_bar_white), 0, false);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//5.0及以上
            setColor(activity, activity.getResources().getColor(R.color.status_bar_black), false);
            View decorView = activity.getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_VISIBLE;
            decorView.setSystemUiVisibility(option);
        }
    }

    /**
     * Applies the given color with alpha 0, so it is shown exactly as passed. The icon direction
     * comes from DarkCompat.checkDarkMode with true as the default. isDarkFont is forwarded as the
     * dark argument, so on the standard-flag path it adds the layout-fullscreen flags; on Lollipop
     * it likewise picks fullscreen layout or plain visible flags.
     */
    public static void setDefaultScreenStatusBarColor(Activity activity, int color, boolean isDarkFont) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (DarkCompat.checkDarkMode(activity, true)) {
                if (mode < 0) {
                    mode = StatusBarLightMode(activity, isDarkFont);
                } else {
                    StatusBarLightMode(activity, mode, isDarkFont);
                }
            } else {
                if (mode < 0) {
                    mode = detectLightMode(activity, isDarkFont);
                } else {
                    applyLightModeByType(activity, mode, isDarkFont);
                }
            }
            setColor(activity, color, 0, false);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//5.0及以上
            setColor(activity, activity.getResources().getColor(R.color.status_bar_black), false);
            View decorView = activity.getWindow().getDecorView();
            int option = isDarkFont ? View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE : View.SYSTEM_UI_FLAG_VISIBLE;
            decorView.setSystemUiVisibility(option);
        }
    }


    /**
     * Acts only from M; on older versions the call does nothing.
     */
    public static void setStatusFontColor(Activity activity, boolean isDarkFont) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            applyStatusBarDarkMode(activity, isDarkFont);
        }
    }

    /**
     * On Lollipop and above, sets the bar color through the window. On KitKat, makes the real bar
     * translucent and paints a fake bar view into the decor view instead. Color 0 is set directly,
     * so the bar is fully transparent whatever alpha is given; other colors go through withAlpha.
     * Below KitKat nothing changes.
     */
    public static void setColor(Activity activity, int statusColor, int alpha, boolean isDarkFont) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//5.0及以上
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (statusColor == 0) {
                activity.getWindow().setStatusBarColor(0);
            } else {
                activity.getWindow().setStatusBarColor(withAlpha(statusColor, alpha));
            }

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //虚拟的status bar
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
            // Looks the fake bar up by id, so repeated calls recolor one view instead of stacking
            // new ones; a hidden bar is shown again.
            View fakeStatusBarView = decorView.findViewById(FAKE_STATUS_BAR_VIEW_ID);
            if (fakeStatusBarView != null) {
                if (fakeStatusBarView.getVisibility() == View.GONE) {
                    fakeStatusBarView.setVisibility(View.VISIBLE);
                }
                fakeStatusBarView.setBackgroundColor(withAlpha(statusColor, alpha));
            } else {
                decorView.addView(buildStatusBarView(activity, statusColor, alpha));
            }
            // Content children must fit system windows so they are inset below the translucent bar
            // instead of sitting under the fake view.
            setRootView(activity);
        }
    }

    /**
     * Marks every ViewGroup child of android.R.id.content to fit system windows and clip to
     * padding; other views are skipped. setRootViewFalse reverses both settings.
     */
    public static void setRootView(Activity activity) {
        ViewGroup contentView = (ViewGroup) activity.findViewById(android.R.id.content);
        int count = contentView.getChildCount();
        for (int i = 0; i < count; i++) {
            View childView = contentView.getChildAt(i);
            if (childView instanceof ViewGroup) {
                // clipToPadding true keeps children from drawing into the inset padding area.
                childView.setFitsSystemWindows(true);
                ((ViewGroup) childView).setClipToPadding(true);
            }
        }
    }

    /**
     * Reverses setRootView for the same children, letting them draw under the bar again.
     */
    public static void setRootViewFalse(Activity activity) {
        ViewGroup contentView = (ViewGroup) activity.findViewById(android.R.id.content);
        int count = contentView.getChildCount();
        for (int i = 0; i < count; i++) {
            View childView = contentView.getChildAt(i);
            if (childView instanceof ViewGroup) {
                childView.setFitsSystemWindows(false);
                ((ViewGroup) childView).setClipToPadding(false);
            }
        }
    }

    /**
     * Builds a full-width view as tall as the status bar and tags it with FAKE_STATUS_BAR_VIEW_ID,
     * so setColor can find and recolor it later.
     */
    private static View buildStatusBarView(Activity activity, int statusColor, int alpha) {
        View fakeStatusBarView = new View(activity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                BTScreenUtils.getStatusBarHeight(activity));
        fakeStatusBarView.setLayoutParams(params);
        fakeStatusBarView.setBackgroundColor(withAlpha(statusColor, alpha));
        fakeStatusBarView.setId(FAKE_STATUS_BAR_VIEW_ID);
        return fakeStatusBarView;
    }

    /**
     * Alpha 0 leaves statusColor unchanged, so the view shows the color exactly; the caller
     * decides where to add it.
     */
    public static View createStatusBarView(Activity activity, int statusColor) {
        return buildStatusBarView(activity, statusColor, 0);
    }

    /**
     * From M, makes the bar transparent and sets the icon color chosen by
     * DarkCompat.checkDarkMode. It always passes true, so content lays out behind the bar.
     */
    private static void applyStatusBarDarkMode(Activity activity, boolean isDarkFont) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean darkMode = DarkCompat.checkDarkMode(activity, isDarkFont);
            activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (darkMode) {
                if (mode < 0) {
                    mode = StatusBarLightMode(activity, true);
                } else {
                    StatusBarLightMode(activity, mode, true);
                }
            } else {
                if (mode < 0) {
                    mode = detectLightMode(activity, true);
                } else {
                    applyLightModeByType(activity, mode, true);
                }
            }
        }
    }

    /**
     * Both branches do the same thing: content lays out behind the bar, then the bar turns black
     * at the default alpha. Setting these flags clears SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, giving
     * light icons. setColor does not touch the system UI flags on Lollipop and above, so the flags
     * set first stay.
     */
    public static void setSystemUiFullScreen(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = activity.getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            setColor(activity, Color.BLACK, true);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//5.0及以上
            View decorView = activity.getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            setColor(activity, Color.BLACK, true);
        }
    }

    /**
     * Like setSystemUiFullScreen, except that from M the bar is fully transparent:
     * Color.TRANSPARENT is 0, which setColor sets without alpha.
     */
    public static void setSystemUiFullScreenForNormal(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = activity.getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            setColor(activity, Color.TRANSPARENT, true);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//5.0及以上
            View decorView = activity.getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            setColor(activity, Color.BLACK, true);
        }
    }

    /**
     * Sets the system UI flags first, which drops SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, then asks
     * FlymeStatusBarUtils for the icon color, with result choosing dark icons. Success only means
     * that call did not throw; the flag change above stays even on failure. A null activity
     * returns false.
     */
    private static boolean setFlymeDarkIcon(Activity activity, boolean result, boolean isDarkFont) {
        boolean isSucceed = false;
        if (activity != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                activity.getWindow().getDecorView().setSystemUiVisibility(isDarkFont ? View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN : 0);
            }
            try {
                FlymeStatusBarUtils.setStatusBarDarkIcon(activity, result);
                isSucceed = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isSucceed;
    }

    /**
     * Window form of setFlymeDarkIcon, with the same rules.
     */
    private static boolean setFlymeDarkIcon(Window window, boolean result, boolean isDarkFont) {
        boolean isSucceed = false;
        if (window != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                window.getDecorView().setSystemUiVisibility(isDarkFont ? View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN : 0);
            }
            try {
                FlymeStatusBarUtils.setStatusBarDarkIcon(window, result);
                isSucceed = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isSucceed;
    }

    /**
     * Needs a non-null activity, since its window is read before the null check in the Window
     * overload.
     */
    private static boolean setMiuiDarkIcon(Activity activity, boolean result, boolean isDarkFont) {
        return setMiuiDarkIcon(activity.getWindow(), result, isDarkFont);
    }

    /**
     * Sets or clears the vendor dark-icon flag through a setExtraFlags method found by reflection.
     * It returns false when the window is null or any reflective step fails, such as the class
     * being absent. After the reflection succeeds, it also sets or clears
     * SYSTEM_UI_FLAG_LIGHT_STATUS_BAR from M, so the icons match on both paths. isDarkFont only
     * adds layout-fullscreen.
     */
    private static boolean setMiuiDarkIcon(Window window, boolean result, boolean isDarkFont) {
        boolean bRet = true;
        if (window != null) {
            Class clazz = window.getClass();
            try {
                Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                int darkModeFlag = field.getInt(layoutParams);
                Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                if (result) {
                    extraFlagField.invoke(window, darkModeFlag, darkModeFlag);//状态栏黑色字体
                } else {
                    extraFlagField.invoke(window, 0, darkModeFlag);//清除黑色字体
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            // The MIUI flag is already applied; a failure here does not change the result
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (result) {
                        window.getDecorView().setSystemUiVisibility(isDarkFont ? View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                    } else {
                        //清除黑色字体
                        window.getDecorView().setSystemUiVisibility(isDarkFont ? View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN : 0);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            bRet = false;
        }
        return bRet;
    }

    /**
     * Same as layoutLollipopImg: a full-width strip the height of the status bar, pinned to the
     * parent's top from Lollipop, requiring RelativeLayout params or none.
     */
    public static void layoutLollipopImgRelative(ImageView imageView) {
        if (imageView == null) {
            return;
        }
        RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int statusBarHeight = BTScreenUtils.getStatusBarHeight(imageView.getContext());
            if (null == relativeParams) {
                relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, statusBarHeight);
            } else {
                relativeParams.height = statusBarHeight;
            }
            relativeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            imageView.setLayoutParams(relativeParams);
            imageView.setVisibility(View.VISIBLE);
        }
    }
    
}
