package com.dw.btime.util;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWStatusBarUtils;

/**
 * The app's status bar helpers: those of DWStatusBarUtils plus full-screen modes and the notch
 * and status bar padding of the video and large view screens.
 */
public class BTStatusBarUtil extends DWStatusBarUtils {

    /** Content drawn under the status bar gets top padding of statusHeight. */
    public static void addPaddingToContentView(Activity activity, int statusHeight) {
        View content = contentView(activity);
        if (content != null) {
            content.setPadding(content.getPaddingLeft(), statusHeight, content.getPaddingRight(), content.getPaddingBottom());
        }
    }

    public static void removePaddingFromContentView(Activity activity) {
        View content = contentView(activity);
        if (content != null) {
            content.setPadding(content.getPaddingLeft(), 0, content.getPaddingRight(), content.getPaddingBottom());
        }
    }

    private static View contentView(Activity activity) {
        if (activity == null) {
            return null;
        }
        ViewGroup root = activity.findViewById(android.R.id.content);
        return root != null && root.getChildCount() > 0 ? root.getChildAt(0) : null;
    }

    /**
     * Lets the window draw into the notch area (API 28+). true when the screen has a notch and
     * the window now uses it; pad also puts the notch height as top padding on the content.
     */
    public static boolean fitNotchScreen(Activity activity, boolean pad) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return false;
        }
        Window window = activity.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        window.setAttributes(lp);
        WindowInsets insets = window.getDecorView().getRootWindowInsets();
        DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
        if (cutout == null) {
            return false;
        }
        if (pad) {
            addPaddingToContentView(activity, cutout.getSafeInsetTop());
        }
        return true;
    }

    /** Sizes the image to the status bar height at the top of a FrameLayout and shows it. */
    public static void layoutLollipopImgFrame(ImageView imageView) {
        if (imageView == null) {
            return;
        }
        int statusBarHeight = BTScreenUtils.getStatusBarHeight(imageView.getContext());
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) imageView.getLayoutParams();
        if (lp == null) {
            lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, statusBarHeight);
        } else {
            lp.height = statusBarHeight;
        }
        imageView.setLayoutParams(lp);
        imageView.setVisibility(View.VISIBLE);
    }

    /**
     * Moves the top bar below the status bar where the window draws under it (full screen layout
     * on OPPO devices); returns the offset applied, 0 when none.
     */
    public static int layoutTopbarForOppo(Activity activity, View topBar) {
        if (activity == null || topBar == null || !"OPPO".equalsIgnoreCase(Build.MANUFACTURER)) {
            return 0;
        }
        int offset = BTScreenUtils.getStatusBarHeight(activity);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) topBar.getLayoutParams();
        if (lp != null) {
            lp.topMargin = offset;
            topBar.setLayoutParams(lp);
        }
        return offset;
    }

    /** Hides the status bar; full also lays the content out over the whole screen. */
    public static void setNoStatusBarAndFullScreen(Activity activity, boolean full) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (full) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    /** Hides (noStatusBar) or shows the status bar again. */
    public static void setNoStatusBarScreen(Activity activity, boolean noStatusBar) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        if (noStatusBar) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /** Top padding of the status bar height on a view drawn under it (or none when up is false). */
    public static void setUpLollipopTop(View view, boolean up) {
        if (view == null) {
            return;
        }
        int top = up ? 0 : BTScreenUtils.getStatusBarHeight(view.getContext());
        view.setPadding(view.getPaddingLeft(), top, view.getPaddingRight(), view.getPaddingBottom());
    }

    /** Lets the window extend beyond the screen decorations (under status and navigation bars). */
    public static void setWindowNoLimit(Activity activity) {
        if (activity != null) {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }
}
