/*
 * Watches an activity's content view for layout changes to detect the soft keyboard, and resizes
 * that view to fit above it. The constructor registers a global layout listener on the first child
 * of android.R.id.content. On each layout pass, the window's visible frame height is compared with
 * the last one; when it changes, the view's height is set and a show or hide is reported to the
 * listener passed to attach. Static helpers add or remove a shared overlay window at given
 * coordinates and measure the keyboard height, which they store through ConfigSp.
 */
package com.dw.btime.config.helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.core.utils.DeviceInfoUtils;

public class SoftKeyInputHelper {

    /**
     * the top view
     */
    private View contentView;

    /**
     * Shared by all instances, and kept until hideAssistSendView clears it.
     */
    private static View overlayView;

    private int initialHeight;
    private int statusBarHeight;
    private int navBarHeight;

    /**
     * the params
     */
    private FrameLayout.LayoutParams contentLayoutParams;

    /**
     * Ensures that only the first layout callback captures initialHeight.
     */
    private boolean firstLayout = true;
    /**
     * Set by attach only when fullScreen is requested on Lollipop or later. When set, the status
     * bar height is added back when sizing the content.
     */
    private boolean immersive = false;

    /**
     * listener
     */
    private SoftKeyInputListener listener;

    /**
     * Visible frame height at the last handled pass. It starts at 0, so the first pass with a
     * nonzero visible height always runs the resize logic.
     */
    private int lastVisibleHeight;
    /**
     * Content height reported at the last show. A hide does not change it, so
     * getLastHeightForComment keeps the previous value after the keyboard closes.
     */
    private int lastSoftInputHeight;

    public SoftKeyInputHelper(Activity activity) {
        statusBarHeight = BTScreenUtils.getStatusBarHeight(activity);
        navBarHeight = BTScreenUtils.hasNavigationBar(activity) ? BTScreenUtils.getNavBarHeight(activity) : 0;
        // If the content frame has no child, the constructor returns before registering the
        // listener, and contentLayoutParams stays null, so updateContentHeight returns early.
        contentView = ((FrameLayout) activity.findViewById(android.R.id.content)).getChildAt(0);

        if (null == contentView)
            return;

        contentView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
        contentLayoutParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
    }

    /**
     * Removing before adding keeps the listener registered only once, even when this is called
     * repeatedly.
     */
    public void addOnGlobalLayoutListener() {
        ViewTreeObserver observer = contentView.getViewTreeObserver();
        observer.removeOnGlobalLayoutListener(globalLayoutListener);
        observer.addOnGlobalLayoutListener(globalLayoutListener);
    }

    public void removeOnGlobalLayoutListener() {
        if (contentView != null) {
            contentView.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
        }
    }

    /**
     * On versions before Lollipop, fullScreen is ignored. immersive is never reset here, so a
     * later call with fullScreen false keeps an earlier true.
     */
    public void attach(boolean fullScreen, SoftKeyInputListener listener) {
        if (fullScreen && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.immersive = true;
        }
        this.listener = listener;
    }

    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if (firstLayout) {
                initialHeight = contentView.getHeight();
                firstLayout = false;
            }
            updateContentHeight();
        }
    };

    /**
     * 重新计算content的真实高度
     */
    private void updateContentHeight() {
        if (contentLayoutParams == null || contentView == null) {
            return;
        }

        int visibleHeight = getVisibleFrameHeight();

        if (visibleHeight != lastVisibleHeight) {

            // Re-read on each change, so the threshold below uses the current navigation bar
            // height rather than the one found at construction.
            refreshNavBarHeight();

            int visibleOffset = getVisibleHeightOffset();
            // Works out to root height minus the frame bottom, which is the space below the
            // visible frame. Example: root 2000, frame top 60 and bottom 1200 give offset 1940,
            // visible 1140 and inputHeight 800; with a 100 navigation bar, 700 is more than 100,
            // so the keyboard counts as shown.
            int inputHeight = visibleOffset - visibleHeight;

            boolean show = false;

            //软键盘的高度大于100，当做软键盘显示了
            if (inputHeight - navBarHeight > 100) {
                // When not immersive, the new height is visibleOffset - inputHeight, which equals
                // the visible frame height (1140 in the example). Immersive adds statusBarHeight
                // (1140 + 60 = 1200) unless both the device check and the hidden-notch check pass.
                if (immersive) {
                    if (DeviceInfoUtils.isHuawei() && BTScreenUtils.hWIsHideNotchStatus(contentView.getContext())) {
                        contentLayoutParams.height = visibleOffset - inputHeight;
                    } else {
                        contentLayoutParams.height = visibleOffset - inputHeight + statusBarHeight;
                    }
                } else {
                    contentLayoutParams.height = visibleOffset - inputHeight;
                }
                show = true;
            } else {
                //软键盘隐藏了
                contentLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            }

            // Needed for the new height to take effect. On hide, the height was reset to
            // MATCH_PARENT, which restores full size.
            contentView.requestLayout();

            //更新控件可见高度
            lastVisibleHeight = visibleHeight;

            // The listener receives the new content height, not inputHeight. A hide is reported on
            // the first change pass even if the keyboard never showed.
            if (listener != null) {
                if (show) {
                    listener.onSoftKeyInputShow(contentLayoutParams.height);
                    lastSoftInputHeight = contentLayoutParams.height;
                } else {
                    listener.onSoftKeyInputHide();
                }
            }
        }
    }

    /**
     * 获取控件的可见高度，包括状态栏
     *
     * @return 返回当前界面的可见高度
     */
    private int getVisibleHeightOffset() {
        if (contentView != null) {
            Rect r = new Rect();
            contentView.getWindowVisibleDisplayFrame(r);
            // Root view height minus the frame top, which is the visible height plus anything
            // below the frame, such as the keyboard.
            return contentView.getRootView().getHeight() - r.top;
        }
        return 0;
    }

    /**
     * 获取软键盘显示时，控件的可见高度
     *
     * @return 返回当前界面的可见高度
     */
    private int getVisibleFrameHeight() {
        if (contentView != null) {
            Rect r = new Rect();
            contentView.getWindowVisibleDisplayFrame(r);
            return r.bottom - r.top;
        }
        return 0;
    }

    private void refreshNavBarHeight() {
        //重新刷新一次navBarHeight
        if (contentView != null && contentView.getContext() != null) {
            Context context = contentView.getContext().getApplicationContext();
            navBarHeight = BTScreenUtils.hasNavigationBar(context) ? BTScreenUtils.getNavBarHeight(context) : 0;
        }
    }

    /**
     * Only drops the listener. The layout listener stays registered and keeps resizing the view
     * until removeOnGlobalLayoutListener is called.
     */
    public void detach() {
        this.listener = null;
    }

    public int getLastHeightForComment() {
        return lastSoftInputHeight;
    }

    /**
     * the call back
     */
    public interface SoftKeyInputListener {

        void onSoftKeyInputShow(int softKeyInputHeight);

        void onSoftKeyInputHide();

    }

    public static void showSoftFullScreenPop(Activity activity, int[] location) {
        addOverlayView(activity, location);
    }

    /**
     * Removal errors are caught and printed. The static reference is cleared either way, so the
     * next show builds a new view.
     */
    public static void hideAssistSendView(Activity activity) {
        WindowManager windowManager = (WindowManager)activity.getSystemService(Context.WINDOW_SERVICE);
        try {
            windowManager.removeView(overlayView);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        overlayView = null;
    }

    /**
     * location must hold x, y, width and height in that order; a null array adds nothing.
     */
    private static void addOverlayView(Activity activity, int[] location) {
        if (location == null) {
            return;
        }
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // Top-left gravity makes x and y offsets from the top-left corner.
        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.x = location[0];
        params.y = location[1];
        params.width = location[2];
        params.height = location[3];

        // The window takes no focus and lets touches outside its bounds reach the windows behind
        // it; it also keeps the screen on while shown.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        params.format = PixelFormat.TRANSLUCENT;
        params.windowAnimations = 0;

        // The overlay view is static and reused until it is hidden, and it keeps the context of
        // the activity that created it.
        if (overlayView == null) {
            overlayView = new SoftFullLayout(activity);
        }
        // An opaque black background is applied on every show, including when the view is reused.
        overlayView.setBackground(new ColorDrawable(0xFF000000));

        WindowManager windowManager = (WindowManager)activity.getSystemService(Context.WINDOW_SERVICE);
        try {
            // Any failure to add the window is caught and printed, so the caller gets no signal of
            // it.
            windowManager.addView(overlayView, params);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    static class SoftFullLayout extends FrameLayout {

        public SoftFullLayout(Context context) {
            super(context);
        }

        public SoftFullLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public SoftFullLayout(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            BTLog.e("SoftFullLayout", "onTouchEvent: " + event);
            return false;
        }
    }

    /**
     * Falls back to the real display height when initHeight is not positive. The keyboard height
     * is that height minus the visible frame bottom; for example, 2000 - 1200 = 800 is passed to
     * ConfigSp, and its return value is returned. Zero or negative results are returned as they
     * are, without saving.
     */
    public int getSupportSoftInputHeight(Activity activity, int initHeight) {

        int contentViewHeight = initHeight;
        if (contentViewHeight <= 0) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
            contentViewHeight = displayMetrics.heightPixels;
        }

        Rect r = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);

        int softInputHeight = contentViewHeight - r.bottom;

        if (softInputHeight <= 0) {
            return softInputHeight;
        }
        return ConfigSp.getInstance().setSoftInputHeight(softInputHeight, activity);
    }

    /**
     * 获取软件盘的高度
     */
    public static int getSupportSoftInputHeight(Activity activity) {

        // Starts from the height of the decor view's first child. Any failure while reading it
        // leaves 0, which triggers the real display height fallback; the rest matches the instance
        // overload.
        int contentViewHeight = 0;
        try {
            contentViewHeight = ((ViewGroup)activity.getWindow().getDecorView()).getChildAt(0).getHeight();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (contentViewHeight <= 0) {
            //取到的值不对再重新取一次
            DisplayMetrics displayMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
            contentViewHeight = displayMetrics.heightPixels;
        }

        Rect r = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);

        int softInputHeight = contentViewHeight - r.bottom;

        if (softInputHeight <= 0) {
            return softInputHeight;
        }
        return ConfigSp.getInstance().setSoftInputHeight(softInputHeight, activity);
    }

}
