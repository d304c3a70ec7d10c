/*
 * Helpers for visibility, touch handling, click debouncing and measuring views and text. The
 * visibility setters call setVisibility only when the state differs, and the toggles route to
 * them. Debouncing wraps a listener in a new object that keeps its own last-click time.
 */
package com.dw.core.utils;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.SystemClock;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * View 工具：可见性、测量、点击防抖。所有方法都接受 null 的 view 并直接返回。
 */
public class ViewUtils {

    /**
     * 默认的点击间隔（毫秒）
     */
    public static final long DEFAULT_CLICK_INTERVAL = 400L;

    public static void setViewVisible(View view) {
        if (view != null && view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
        }
    }

    public static void setViewGone(View view) {
        if (view != null && view.getVisibility() != View.GONE) {
            view.setVisibility(View.GONE);
        }
    }

    public static void setViewInVisible(View view) {
        if (view != null && view.getVisibility() != View.INVISIBLE) {
            view.setVisibility(View.INVISIBLE);
        }
    }

    public static void setViewVisibleOrGone(View view, boolean visible) {
        if (visible) {
            setViewVisible(view);
        } else {
            setViewGone(view);
        }
    }

    public static void setViewVisibleOrInVisible(View view, boolean visible) {
        if (visible) {
            setViewVisible(view);
        } else {
            setViewInVisible(view);
        }
    }

    /**
     * 让 view 吃掉所有触摸事件（例如空视图盖在列表上时）
     */
    public static void setOnTouchListenerReturnTrue(View view) {
        if (view != null) {
            // Returning true consumes every touch, so this view's own click handling does not run
            // and views underneath do not receive it.
            view.setOnTouchListener((v, event) -> true);
        }
    }

    public static void setOnTouchListenerReturnFalse(View view) {
        if (view != null) {
            // Returning false lets the view's onTouchEvent handle the event as usual, replacing
            // any listener set before.
            view.setOnTouchListener((v, event) -> false);
        }
    }

    public static View.OnClickListener createInternalClickListener(View.OnClickListener listener) {
        return createInternalClickListener(listener, DEFAULT_CLICK_INTERVAL);
    }

    /**
     * 包一层防抖：距上次被接受的点击不足 intervalMillis 的点击被丢弃。
     */
    public static View.OnClickListener createInternalClickListener(final View.OnClickListener listener, final long intervalMillis) {
        // Passing the null result to setOnClickListener clears the view's listener.
        if (listener == null) {
            return null;
        }
        return new View.OnClickListener() {
            // State lives in this wrapper, so views sharing one wrapper share one interval.
            private long lastClickTime = 0;

            @Override
            public void onClick(View v) {
                // elapsedRealtime is monotonic, so changes to the wall clock do not affect the
                // interval.
                long now = SystemClock.elapsedRealtime();
                // Zero means no click yet, so the first click always passes; with 400 ms, a click
                // 300 ms after an accepted one is dropped, and one at 500 ms is delivered because
                // dropped clicks do not reset the time.
                if (lastClickTime != 0 && now - lastClickTime < intervalMillis) {
                    return;
                }
                lastClickTime = now;
                listener.onClick(v);
            }
        };
    }

    /**
     * 触摸点（屏幕坐标）是否落在 view 内
     */
    public static boolean isTouchInView(MotionEvent ev, View view) {
        if (ev == null) {
            return false;
        }
        // Raw coordinates are screen-based, matching getLocationOnScreen; the float values are
        // truncated to int.
        return isTouchInView((int) ev.getRawX(), (int) ev.getRawY(), view);
    }

    public static boolean isTouchInView(int rawX, int rawY, View view) {
        // A GONE or INVISIBLE view never counts as hit.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return false;
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // Rect.contains includes the left and top edges but excludes the right and bottom.
        Rect rect = new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
        return rect.contains(rawX, rawY);
    }

    /**
     * 测量未布局的 view，返回 {宽, 高}
     */
    public static int[] measureView(View view) {
        int[] size = new int[2];
        if (view == null) {
            return size;
        }
        // UNSPECIFIED in both directions lets the view report its natural size without any parent
        // limit.
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
        size[0] = view.getMeasuredWidth();
        size[1] = view.getMeasuredHeight();
        return size;
    }

    /**
     * TextView 当前文字在其画笔下的宽度（含左右内边距）
     */
    public static int measureTextViewWidth(TextView textView) {
        if (textView == null) {
            return 0;
        }
        CharSequence text = textView.getText();
        Paint paint = textView.getPaint();
        // Measures the whole text as one line, without wrapping, using the view's current paint.
        float width = text == null ? 0 : paint.measureText(text, 0, text.length());
        // Rounded up, then padding added: 101.2px of text with 8px padding on each side gives 118.
        return (int) Math.ceil(width) + textView.getPaddingLeft() + textView.getPaddingRight();
    }

    /**
     * 文字以 textSize（sp）绘制时的宽度
     */
    public static int measureTextViewWidth(Context context, String text, float textSize) {
        if (context == null || text == null) {
            return 0;
        }
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        // Converts sp to px with the context's metrics; the paint uses the default typeface and no
        // other styling.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, context.getResources().getDisplayMetrics()));
        return (int) Math.ceil(paint.measureText(text));
    }

    /**
     * 文字以 textSize（sp）在 width 宽度内折行后的高度
     */
    public static int measureTextViewHeight(Context context, String text, float textSize, int width) {
        if (context == null || text == null || width <= 0) {
            return 0;
        }
        // A new TextView, with its default padding and typeface, makes wrapping follow TextView
        // layout rules.
        TextView textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        textView.setText(text);
        // AT_MOST lets the text wrap within width, and the unbounded height lets every line count
        // toward the result.
        textView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return textView.getMeasuredHeight();
    }
}
