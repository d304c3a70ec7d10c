/*
 * Static Android view helpers built on DWViewUtils. They toggle empty-state and badge views, fit
 * text line limits and font scales, measure or snapshot views, and wrap list item listeners in a
 * proxy that drops rapid repeat clicks. listenViewLayout and LayoutListenView work as a pair: a
 * zero-size probe view is attached to the activity's content root, reports layout passes to its
 * listener, and detaches itself once it draws. createInternalListClickListener and
 * ClickThrottleHandler also work as a pair, with the handler keeping the last accepted click time
 * for one proxy.
 */
package com.dw.btime.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.core.utils.ScreenUtils;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class BTViewUtils extends DWViewUtils {
    /**
     * Scale that getDefaultFontScale snaps to when the system font scale lies nearest 1.3.
     */
    public static final float LARGE_FONT_SCALE = 1.3F;

    /**
     * 设置空页面的显示状态及提示语
     *
     * @param emptyView   空页面view
     * @param context     上下文context
     * @param flag        是否显示
     * @param notAviable  是否无网络，无网络时显示图标
     * @param emptyPrompt 提示语，仅在非网络错误时使用
     */
    public static void setEmptyViewVisibleWithoutIcon(View emptyView, Context context, boolean flag, boolean notAviable, String emptyPrompt) {
        // The icon is attached only in the no-network case. A caller prompt replaces the default
        // text only when notAviable is false and the prompt is non-empty. If there is no
        // tv_empty_prompt child, the view is simply shown unchanged.
        if (emptyView == null || context == null) return;
        if (!flag) {
            emptyView.setVisibility(View.GONE);
        } else {
            TextView tvContent = (TextView) emptyView.findViewById(R.id.tv_empty_prompt);
            if (tvContent == null) {
                emptyView.setVisibility(View.VISIBLE);
                return;
            }

            String defaultText;
            Drawable icon;
            if (notAviable) {
                defaultText = context.getString(R.string.str_net_not_avaliable);
                icon = context.getResources().getDrawable(R.drawable.ic_empty_no_net);
            } else {
                defaultText = context.getString(R.string.empty_prompt_no_data);
                icon = context.getResources().getDrawable(R.drawable.ic_empty_no_data);
            }

            // setCompoundDrawables draws with the drawable's current bounds as they stand, so the
            // bounds are set to the minimum size first; otherwise the icon would draw with empty
            // bounds.
            if (icon != null) {
                //noinspection ConstantConditions
                icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
            }

            tvContent.setText(!TextUtils.isEmpty(emptyPrompt) && !notAviable ? emptyPrompt : defaultText);
            tvContent.setCompoundDrawables(notAviable ? icon : null, null, null, null);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Picks the badge background by digit count: 0 to 9 gets the one-digit shape, below 100 the
     * two-digit shape, and 100 and up the widest. A negative count fails the first test and gets
     * the two-digit shape.
     */
    public static void setLittleRedCountBg(TextView tv, int count) {
        if (tv != null) {
            if (count >= 0 && count < 10) {
                tv.setBackgroundResource(R.drawable.little_red_count_1);
            } else if (count < 100) {
                tv.setBackgroundResource(R.drawable.little_red_count_2);
            } else {
                tv.setBackgroundResource(R.drawable.little_red_count_3);
            }
        }
    }

    /**
     * Makes the same choice keyed by string length, so "9" gives the one-digit shape, "99" the
     * two-digit shape, and "99+" or anything longer the widest. Null or empty input leaves the
     * background unchanged.
     */
    public static void setLittleRedCountBg(TextView tv, String count) {
        if (tv == null || TextUtils.isEmpty(count)) {
            return;
        }

        if (count.length() == 1) {
            tv.setBackgroundResource(R.drawable.little_red_count_1);
        } else if (count.length() == 2) {
            tv.setBackgroundResource(R.drawable.little_red_count_2);
        } else {
            tv.setBackgroundResource(R.drawable.little_red_count_3);
        }
    }

    /**
     * Single digits get no padding. Any other count, negatives included, gets 3dp on the left and
     * right so wider text fits.
     */
    public static void setMainTabLittleRedCountBg(TextView tv, int count) {
        if (tv != null) {
            if (count >= 0 && count < 10) {
                tv.setPadding(0, 0, 0, 0);
            } else {
                int paddingLeftRight = BTScreenUtils.dp2px(tv.getContext(), 3);
                tv.setPadding(paddingLeftRight, 0, paddingLeftRight, 0);
            }
        }
    }

    /**
     * Checks only regular files directly inside path, comparing each file name with fontName
     * case-insensitively. A missing path or a path that is not a directory returns false.
     */
    public static boolean isFontDownloaded(String path, String fontName) {
        boolean isDownload = false;
        File dir = new File(path);
        if (dir.exists() && dir.isDirectory()) {
            String[] fileList = dir.list();
            if (fileList != null) {
                for (String tmpFile : fileList) {
                    // list() only returns names, resolve them against the directory
                    File file = new File(dir, tmpFile);
                    if (file.isFile()) {
                        String name = file.getName();
                        if (name != null) {
                            name = name.toLowerCase();
                            String compareFontName = fontName.toLowerCase();
                            if (name.equals(compareFontName)) {
                                isDownload = true;
                                break;
                            }
                        }
                    }
                }
            }
        }

        return isDownload;
    }

    /**
     * Lays the text out offscreen with a StaticLayout at the view's width. If that takes at least
     * adjustLine lines, the view is capped at maxLines; otherwise the cap is removed. For
     * adjustLine 4 and maxLines 3, five lines show as three, while three lines show in full.
     */
    public static void adjustTextViewLines(TextView textView, int adjustLine, int maxLines) {
        if (textView == null) {
            return;
        }
        int width = textView.getMeasuredWidth();
        // Before the first measure pass the width is 0, so the screen width minus 12dp on each
        // side is used in its place.
        if (width == 0) {
            width = BTScreenUtils.getScreenWidth(textView.getContext()) - BTScreenUtils.dp2px(textView.getContext(), 12) * 2;
        }
        StaticLayout staticLayout = new StaticLayout(textView.getText(),
                textView.getPaint(), width, Layout.Alignment.ALIGN_NORMAL,
                0, 0, true);
        if (staticLayout.getLineCount() >= adjustLine) {
            textView.setMaxLines(maxLines);
        } else {
            textView.setMaxLines(Integer.MAX_VALUE);
        }
    }

    /**
     * Applies the same rule as the overload above but wraps at the caller's measureWidth, so it
     * works before the view has been measured.
     */
    public static void adjustTextViewLines(TextView textView, int measureWidth, int adjustLine, int maxLines) {
        if (textView == null) {
            return;
        }
        StaticLayout staticLayout = new StaticLayout(textView.getText(),
                textView.getPaint(), measureWidth, Layout.Alignment.ALIGN_NORMAL,
                0, 0, true);
        if (staticLayout.getLineCount() >= adjustLine) {
            textView.setMaxLines(maxLines);
        } else {
            textView.setMaxLines(Integer.MAX_VALUE);
        }
    }

    public static void setViewClickListener(View view, View.OnClickListener listener) {
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    public static void setTitleBarRightTextColor(Button btn, int color) {
        if (btn == null) {
            return;
        }
        // Any exception from setting the color is swallowed, leaving the button unchanged.
        try {
            btn.setTextColor(color);
        } catch (Exception e) {

        }
    }

    /**
     * 获取最接近系统字体缩放的默认字体缩放比例
     */
    public static float getDefaultFontScale(Context context) {
        // Snaps fontScale to the nearest of 1.0, 1.3 and 1.5. For example, 1.1 gives deltas 0.1,
        // 0.2 and 0.4 and returns 1.0, while 1.45 returns 1.5. When deltas are equal the larger
        // scale wins, because biggestDelta is compared first. A null configuration returns -1.
        Configuration configuration = context.getResources().getConfiguration();
        if (configuration != null) {
            float originalFontScale = configuration.fontScale;
            float defaultDelta = Math.abs(originalFontScale - 1f);
            float largeDelta = Math.abs(originalFontScale - LARGE_FONT_SCALE);
            float biggestDelta = Math.abs(originalFontScale - 1.5F);

            float measure = Math.min(defaultDelta, Math.min(largeDelta, biggestDelta));
            if (measure == biggestDelta) {
                return 1.5F;
            } else if (measure == largeDelta) {
                return LARGE_FONT_SCALE;
            } else {
                return 1F;
            }
        }
        return -1F;
    }

    /**
     * 获得宽度受限时TextView的高度
     *
     * @param maxWidth
     * @param tv
     * @return
     */
    public static int measureTextViewHeight(int maxWidth, TextView tv) {
        // AT_MOST lets wrapped text use up to maxWidth, and the UNSPECIFIED height lets it grow to
        // its full line count. This call overwrites tv's measured size, and tv must not be null.
        int atmostSpec = View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.AT_MOST);
        int unspecifiedSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        tv.measure(atmostSpec, unspecifiedSpec);
        return tv.getMeasuredHeight();
    }

    /**
     * Zero-size probe view used by listenViewLayout to learn when the view hierarchy has been laid
     * out.
     */
    public static class LayoutListenView extends View {

        private onLayoutListener layoutListener;

        public LayoutListenView(Context context) {
            super(context);
        }

        public LayoutListenView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public LayoutListenView(Context context, AttributeSet attrs,
                                int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }


        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Always measures 0x0, so the probe takes no space in its parent.
            setMeasuredDimension(0, 0);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            // Fires on each layout pass that reaches the probe until onDraw clears the listener.
            if (layoutListener != null) {
                layoutListener.onLayoutComplete();
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Clearing the listener stops further callbacks. Removal is posted rather than done
            // here so the parent is not changed while it is still drawing.
            layoutListener = null;
            post(new Runnable() {
                @Override
                public void run() {
                    if (LayoutListenView.this.getParent() != null) {
                        ((ViewGroup) LayoutListenView.this.getParent()).
                                removeView(LayoutListenView.this);
                    }
                }
            });
        }

        public void setOnLayoutListener(onLayoutListener listener) {
            this.layoutListener = listener;
        }

        public interface onLayoutListener {
            /**
             * Layout 计算完毕
             */
            void onLayoutComplete();
        }
    }

    /**
     * Attaches a fresh probe to android.R.id.content so the listener fires once the activity's
     * content is laid out. If the content root is missing, nothing is added and the listener is
     * never called.
     */
    public static void listenViewLayout(Activity activity,
                                        LayoutListenView.onLayoutListener listener) {
        if (activity == null || listener == null) return;
        LayoutListenView layoutListenView = new LayoutListenView(activity);
        layoutListenView.setOnLayoutListener(listener);
        ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
        if (root != null) {
            root.addView(layoutListenView);
        }
    }

    /**
     * 更新章节编辑模式，选中文本部分的宽度、最小宽度和内边距
     *
     * @param context
     * @param text     需要调整的文本控件
     * @param titleNum 章节号
     */
    public static void updateSelectedTextParams(Context context, TextView text, int titleNum) {
        if (text == null) {
            return;
        }
        // The cast requires text to sit in a RelativeLayout; a null or different LayoutParams type
        // throws here.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) text.getLayoutParams();
        layoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
        text.setLayoutParams(layoutParams);

        int horPadding = ScreenUtils.dp2px(context, 12);
        // A positive titleNum gets a 76dp minimum width with 12dp horizontal padding; otherwise
        // the view gets 68dp with no horizontal padding. Top padding becomes 0 in both cases, and
        // bottom padding is kept.
        if (titleNum > 0) {
            text.setMinWidth(ScreenUtils.dp2px(context, 76));
            text.setPadding(horPadding, 0, horPadding, text.getPaddingBottom());
        } else {
            text.setMinWidth(ScreenUtils.dp2px(context, 68));
            text.setPadding(0, 0, 0, text.getPaddingBottom());
        }
    }

    public static AdapterView.OnItemClickListener createInternalListClickListener(AdapterView.OnItemClickListener listener) {
        // Uses a default throttle window of 400 ms.
        return createInternalListClickListener(listener, 400);
    }

    public static AdapterView.OnItemClickListener createInternalListClickListener(AdapterView.OnItemClickListener listener, long timeLimit) {
        InvocationHandler handler = new ClickThrottleHandler(listener, timeLimit);
        // The proxy implements the interfaces declared directly by the listener's class, and the
        // cast needs OnItemClickListener to be among them. Each proxy gets its own handler and
        // therefore its own click timer.
        return (AdapterView.OnItemClickListener) Proxy.newProxyInstance(
                listener.getClass().getClassLoader(),
                listener.getClass().getInterfaces(),
                handler);
    }

    /**
     * Forwards every call to target, except calls to the item-click method, which pass only if
     * intervalMillis has elapsed since the last accepted click.
     */
    static class ClickThrottleHandler implements InvocationHandler {
        private Object target;

        private long lastClickTime = 0;
        private long intervalMillis = 400;
        /**
         * Shared by all handlers and resolved by the first constructor call.
         */
        private static String itemClickMethodName;

        public ClickThrottleHandler(Object obj, long timeLimit) {
            target = obj;
            intervalMillis = timeLimit;
            // Finds the item-click method name by reflecting on an empty anonymous listener and
            // taking its first declared method. It falls back to "onItemClick" when no methods are
            // found.
            if (TextUtils.isEmpty(itemClickMethodName)) {
                AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    }
                };
                Method[] methods = listener.getClass().getDeclaredMethods();
                if (methods == null || methods.length == 0) {
                    itemClickMethodName = "onItemClick";
                } else {
                    itemClickMethodName = methods[0].getName();
                }
            }
        }

        @Override
        public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
            Object result = null;
            if (m.getName().equals(itemClickMethodName)) {
                // elapsedRealtime is monotonic, so wall-clock changes cannot reopen or block the
                // window. With 400 ms and clicks at 1000, 1300 and 1450 ms, the first and third
                // pass, while the second is dropped and returns null. lastClickTime moves only on
                // accepted clicks.
                long currentTime = SystemClock.elapsedRealtime();
                if ((currentTime - lastClickTime) >= intervalMillis) {
                    result = m.invoke(target, args);
                    lastClickTime = currentTime;
                }
            } else {
                // equals, hashCode, toString and any other methods go straight to target without
                // throttling.
                result = m.invoke(target, args);
            }
            return result;
        }
    }

    /**
     * 设置父控件的可见性
     *
     * @param view
     * @param isVisible
     */
    public static void setParentVisible(View view, boolean isVisible) {

        // A null view, or a parent that is not a ViewGroup, throws inside the try. The exception
        // is printed and visibility is left unchanged.
        ViewGroup parent = null;
        try {
            parent = (ViewGroup) view.getParent();
            if (isVisible)
                BTViewUtils.setViewVisible(parent);
            else
                BTViewUtils.setViewGone(parent);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 根据宽高获取VIEW的IMAGE
     *
     * @param view
     * @param width
     * @param height
     * @return
     */
    public static Bitmap getViewScreenBitmap(View view, int width, int height) {
        if (view == null) return null;
        // Bitmap.createBitmap rejects zero sizes, so these cases return null first.
        if (width == 0 || height == 0) return null;
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        // Measuring and laying out at exactly width by height makes the view render at that size,
        // replacing its previous layout. The caller owns the returned ARGB_8888 bitmap.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        view.setDrawingCacheEnabled(false);
        view.destroyDrawingCache();
        return bitmap;
    }
}
