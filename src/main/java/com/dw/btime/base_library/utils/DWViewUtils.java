/*
 * Static view helpers built on ViewUtils: they fill in and toggle empty-state panels, style
 * title-bar buttons, measure and clamp text, build short slide and fade animations, jump lists to
 * the top, and wire double-tap and throttled item-click listeners. The empty-state methods share
 * one pattern: find the prompt TextView with id tv_empty_prompt inside the panel, pick a
 * no-network or no-data string and icon, then show the panel; without that TextView they only show
 * it. The throttled click path wraps an OnItemClickListener in a dynamic Proxy whose
 * ThrottledClickHandler drops repeat calls inside a time window. That handler is the only place
 * state is kept.
 */
package com.dw.btime.base_library.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.SystemClock;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dw.btime.base_library.R;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.recyclerview.OnItemClickListener;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.core.utils.ViewUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Extends ViewUtils so callers also reach its helpers, such as setViewVisible and setViewGone used
 * by displayLoading, through this class.
 */
public class DWViewUtils extends ViewUtils {

    /**
     * Shows or hides an empty-state panel with an optional custom icon. On error the no-network
     * text and icon always win over prompt and res; otherwise prompt is shown when non-empty and
     * res is used when positive. Example: error false, prompt empty, res 0 gives the no-data text
     * with ic_empty_no_data. A null view or context makes it a no-op.
     */
    public static void setEmptyViewVisibleV2(View view, Context context, boolean visible, boolean error, String prompt, int res) {
        if (view == null || context == null) return;
        if (visible) {
            TextView textView = view.findViewById(R.id.tv_empty_prompt);
            // A panel without the prompt TextView is still shown, just left unchanged.
            if (textView == null) {
                view.setVisibility(View.VISIBLE);
                return;
            }
            String text;
            if (error) {
                text = context.getString(R.string.str_net_not_avaliable);
                res = R.drawable.ic_empty_no_net;
            } else {
                text = context.getString(R.string.empty_prompt_no_data);
                // Resource ids are positive, so zero or below means the caller gave no icon.
                if (res <= 0) {
                    res = R.drawable.ic_empty_no_data;
                }
            }
            textView.setText(TextUtils.isEmpty(prompt) || error ? text : prompt);
            // The icon sits above the text, sized to its intrinsic bounds.
            textView.setCompoundDrawablesWithIntrinsicBounds(0, res, 0, 0);
            view.setVisibility(View.VISIBLE);
        }else {
            // GONE rather than INVISIBLE, so the hidden panel takes no layout space.
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Shows v when display is true and removes it from layout otherwise, through the inherited
     * ViewUtils helpers.
     */
    public static void displayLoading(View v, boolean display) {
        if (display) {
            setViewVisible(v);
        } else {
            setViewGone(v);
        }
    }

    /**
     * Only recolors the text with text_assist; a null view is ignored.
     */
    public static void setTitleBarLeftBg(TextView v){
        if(v == null){
            return;
        }
        v.setTextColor(v.getResources().getColor(R.color.text_assist));
    }

    /**
     * A software layer turns off hardware rendering for this one view; any failure, including a
     * null v, is printed and ignored.
     */
    protected static void closeHDWI(View v){
        try {
            v.setLayerType(View.LAYER_TYPE_SOFTWARE,null);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    //如果是8.1，那么禁用硬件渲染
    public static void closeHDWIInO_MR1(View v){
        // Matches API level 27 exactly, so every other release keeps hardware rendering.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1) {
            closeHDWI(v);
        }
    }

    /**
     * Folds long text: if it would take 5 or more lines it is clamped to 3, else all lines are
     * allowed. Example: 4 lines gives Integer.MAX_VALUE, 5 lines gives 3. A null tv is ignored.
     */
    public static void adjustTextViewLines(TextView tv) {
        if (tv == null) return;
        int textViewWidth = tv.getMeasuredWidth();
        // Before the first measure pass the width is 0, so it falls back to the screen width less
        // 12dp on each side.
        if (textViewWidth == 0) {
            textViewWidth = BTScreenUtils.getScreenWidth(tv.getContext()) - 2 * BTScreenUtils.dp2px(tv.getContext(), 12);
        }
        // StaticLayout wraps the text with the view's own paint and no extra spacing, to count the
        // lines it needs at that width.
        StaticLayout staticLayout = new StaticLayout(tv.getText(), tv.getPaint(),
                textViewWidth, Layout.Alignment.ALIGN_NORMAL, 0, 0, true);
        if (staticLayout.getLineCount() >= 5) {
            tv.setMaxLines(3);
        } else {
            tv.setMaxLines(Integer.MAX_VALUE);
        }
    }

    /**
     * Same styling without changing the right margin.
     */
    public static void setTitleBarRightBg(TextView v) {
        setTitleBarRightBg(v, 0);
    }

    /**
     * Styles a title-bar text button: 15sp white text, 12dp side padding, the bg_title_bar_right
     * background and a 28dp height.
     */
    public static void setTitleBarRightBg(TextView v, int rightMargin) {
        if (v == null) {
            return;
        }
        v.setTextSize(15);
        v.setTextColor(Color.WHITE);
        int padding = BTScreenUtils.dp2px(v.getContext(), 12);
        v.setPadding(padding, 0, padding, 0);
        v.setBackgroundResource(R.drawable.bg_title_bar_right);
        ViewGroup.LayoutParams params = v.getLayoutParams();
        // When the view has no layout params yet, height and margin are left unchanged.
        if (params != null) {
            params.height = BTScreenUtils.dp2px(v.getContext(), 28);
            //如果需要设置View的外边距，那么需要考虑到其父容器的类型
            if (rightMargin != 0 && params instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) params).rightMargin = rightMargin;
            }
            // Setting the params back makes the view request a layout so the new height and margin
            // take effect.
            v.setLayoutParams(params);
        }
    }

    /**
     * Like setEmptyViewVisible, but also drives reload_btn: it is shown with the listener only on
     * error with a non-null listener, and hidden in every other case.
     */
    public static void setClickableEmptyViewVisible(View v, Context context, boolean visible,
                                                    boolean error, String prompt, View.OnClickListener onClickListener) {
        if (v == null || context == null) {
            return;
        }
        if (visible) {
            TextView textView = v.findViewById(R.id.tv_empty_prompt);
            if (textView == null) {
                v.setVisibility(View.VISIBLE);
                return;
            }
            // A panel with no reload_btn still gets its text and icon.
            TextView btn = v.findViewById(R.id.reload_btn);
            //重新加载按钮
            if (btn != null) {
                if (error) {
                    if (onClickListener == null) {
                        btn.setVisibility(View.GONE);
                    } else {
                        btn.setVisibility(View.VISIBLE);
                        btn.setOnClickListener(onClickListener);
                    }
                } else {
                    btn.setVisibility(View.GONE);
                }
            }
            String promptStr;
            int res;
            if (error) {
                promptStr = context.getString(R.string.str_net_not_avaliable);
                res = R.drawable.ic_empty_no_net;
            } else {
                promptStr = context.getString(R.string.empty_prompt_no_data);
                res = R.drawable.ic_empty_no_data;
            }
            // The caller's prompt is used only in the no-data case; on error the fixed network
            // text replaces it.
            textView.setText(TextUtils.isEmpty(prompt) || error ? promptStr : prompt);
            textView.setCompoundDrawablesWithIntrinsicBounds(0, res, 0, 0);
            v.setVisibility(View.VISIBLE);
        } else {
            v.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a filler view that draws nothing: background and image are both fully transparent
     * ColorDrawables stretched by FIT_XY; its size comes from layout params set later, such as by
     * setRecyclerDivImageHeight.
     */
    public static ImageView makeDivImage(Context context) {
        ImageView divImage = new ImageView(context);
        divImage.setBackground(new ColorDrawable(0));
        divImage.setImageDrawable(new ColorDrawable(0));
        divImage.setScaleType(ImageView.ScaleType.FIT_XY);
        return divImage;
    }

    //填充项设置高度
    public static void setRecyclerDivImageHeight(View divImage, int height) {
        // RecyclerView.LayoutParams, so divImage must be used as a RecyclerView item view; width
        // fills the list and height is in pixels.
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        divImage.setLayoutParams(lp);
    }

    /**
     * Any exception from setTextColor is swallowed, leaving the old color.
     */
    public static void setTitleBarRightTextColor(TextView v, int color) {
        if (v == null) {
            return;
        }
        try {
            v.setTextColor(color);
        } catch (Exception e) {
            //do nothing
        }
    }

    //设置空视图
    public static void setClickableEmptyViewVisibleV2(View view, Context context, boolean visible, boolean error,
                                                      String prompt, View.OnClickListener onClickListener, int res) {
        // Combines the reload button of setClickableEmptyViewVisible with the custom icon of
        // setEmptyViewVisibleV2: res applies only when error is false and res is positive.
        // Example: error true with res set still shows ic_empty_no_net.
        if (view == null || context == null) {
            return;
        }
        if (visible) {
            TextView textView = view.findViewById(R.id.tv_empty_prompt);
            if (textView == null) {
                view.setVisibility(View.VISIBLE);
                return;
            }
            TextView btn = view.findViewById(R.id.reload_btn);
            if (btn != null) {
                if (error) {
                    if (onClickListener == null) {
                        btn.setVisibility(View.GONE);
                    } else {
                        btn.setVisibility(View.VISIBLE);
                        btn.setOnClickListener(onClickListener);
                    }
                } else {
                    btn.setVisibility(View.GONE);
                }
            }
            String promptStr;
            if (error) {
                promptStr = context.getString(R.string.str_net_not_avaliable);
                res = R.drawable.ic_empty_no_net;
            } else {
                promptStr = context.getString(R.string.empty_prompt_no_data);
                if (res <= 0) {
                    res = R.drawable.ic_empty_no_data;
                }
            }
            textView.setText(TextUtils.isEmpty(prompt) || error ? promptStr : prompt);
            textView.setCompoundDrawablesWithIntrinsicBounds(0, res, 0, 0);
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * False for null as well as for INVISIBLE or GONE.
     */
    public static boolean isViewVisible(View view) {
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    /**
     * Width is an upper bound (AT_MOST) and height is UNSPECIFIED, so the measured height is what
     * the wrapped text needs within viewWidth pixels. textView must be non-null.
     */
    public static int measureTextViewHeight(TextView textView, int viewWidth) {
        textView.measure(View.MeasureSpec.makeMeasureSpec(viewWidth, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return textView.getMeasuredHeight();
    }

    public static int measureTextViewHeight(Context context, CharSequence charSequence, float textSize, int width) {
        // charSequence must be non-null; toString drops any span styling before measuring.
        return measureTextViewHeight(context, charSequence.toString(), textSize, width);
    }

    /**
     * Reads the x of the pointer at index id through MotionEventCompat; an exception, such as from
     * a bad index, is printed and 0 is returned.
     */
    public static float getX(MotionEvent motionEvent, int id) {
        float x = 0;
        try {
            x = MotionEventCompat.getX(motionEvent, id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return x;
    }

    /**
     * Same as getX for the y coordinate, also 0 on failure.
     */
    public static float getY(MotionEvent motionEvent, int id) {
        float y = 0;
        try {
            y = MotionEventCompat.getY(motionEvent, id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return y;
    }

    /**
     * Slide out and fade: over 200ms the view moves down by its own height (RELATIVE_TO_SELF 1)
     * while alpha goes from 1 to 0.1. AnimationSet(false) lets each child keep its own
     * interpolator.
     */
    public static AnimationSet alphaTransOutAnimSetBottom() {
        AnimationSet as = new AnimationSet(false);
        //TranslateAnimation
        TranslateAnimation translateAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 1);
        translateAnimation.setDuration(200);
        as.addAnimation(translateAnimation);
        //AlphaAnimation
        AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0.1f);
        alphaAnimation.setDuration(200);
        as.addAnimation(alphaAnimation);
        return as;
    }

    /**
     * Reverse of alphaTransOutAnimSetBottom: starts one own height below at 0.1 alpha and ends in
     * place and opaque, over 200ms.
     */
    public static AnimationSet alphaTransInAnimSetBottom() {
        AnimationSet as = new AnimationSet(false);
        //TranslateAnimation
        TranslateAnimation translateAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 1,
                TranslateAnimation.RELATIVE_TO_SELF, 0);
        translateAnimation.setDuration(200);
        as.addAnimation(translateAnimation);
        //AlphaAnimation
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.1f, 1f);
        alphaAnimation.setDuration(200);
        as.addAnimation(alphaAnimation);
        return as;
    }

    /**
     * Slides down by the view's own height over 200ms, with no fade.
     */
    public static AnimationSet transOutAnimSetBottom() {
        AnimationSet as = new AnimationSet(false);
        //TranslateAnimation
        TranslateAnimation translateAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 1);
        translateAnimation.setDuration(200);
        as.addAnimation(translateAnimation);
        return as;
    }

    /**
     * Slides up from one own height below into place over 200ms, with no fade.
     */
    public static AnimationSet transInAnimSetBottom() {
        AnimationSet as = new AnimationSet(false);
        //TranslateAnimation
        TranslateAnimation translateAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 1,
                TranslateAnimation.RELATIVE_TO_SELF, 0);
        translateAnimation.setDuration(200);
        as.addAnimation(translateAnimation);
        return as;
    }

    /**
     * Fades from full alpha to 0.1, not to 0, over duration milliseconds.
     */
    public static AlphaAnimation alphaOut(long duration) {
        AlphaAnimation aa = new AlphaAnimation(1f, 0.1f);
        aa.setDuration(duration);
        return aa;
    }

    public static AlphaAnimation alphaOut() {
        return alphaOut(200);
    }

    /**
     * 200ms default, matching alphaOut().
     */
    public static AlphaAnimation alphaIn() {
        return alphaIn(200);
    }

    /**
     * Fades in from 0.1 to full alpha over duration milliseconds.
     */
    public static AlphaAnimation alphaIn(long duration) {
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.1f, 1f);
        alphaAnimation.setDuration(duration);
        return alphaAnimation;
    }

    /**
     * Callback for setDoubleClickListener, given the view that was double-tapped.
     */
    public interface OnDoubleClickListener {
        public void onDoubleClick(View view);
    }

    /**
     * Uses a 400ms throttle window.
     */
    public static OnItemClickListener createInternalRecycleClickListener(OnItemClickListener listener) {
        return createInternalRecycleClickListener(listener, 400);
    }

    /**
     * Returns a proxy that forwards every call to listener but drops onItemClick calls closer than
     * intervalMillis to the last forwarded one. The proxy implements only the interfaces the
     * listener's own class declares, so the cast needs that class to list OnItemClickListener
     * directly; listener must be non-null.
     */
    public static OnItemClickListener createInternalRecycleClickListener(OnItemClickListener listener,
                                                                         long intervalMillis) {
        ThrottledClickHandler handler = new ThrottledClickHandler(listener, intervalMillis);
        return (OnItemClickListener) Proxy.newProxyInstance(listener.getClass().getClassLoader(),
                listener.getClass().getInterfaces(), handler);
    }

    public static void setDoubleClickListener(final View target,
                                              final OnDoubleClickListener doubleClickListener) {
        // SimpleOnGestureListener turns the raw touch stream into single-tap-confirmed and
        // double-tap callbacks.
        final GestureDetector gestureDetector = new GestureDetector(target.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // A single tap is confirmed only after the double-tap timeout passes without a
                // second tap, so the ordinary click fires late but never together with a double
                // tap.
                return target.performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (doubleClickListener != null) {
                    doubleClickListener.onDoubleClick(target);
                }
                return true;
            }

            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true from onDown keeps the detector receiving the rest of the gesture;
                // otherwise no tap would be reported.
                return true;
            }
        });

        // Replaces any touch listener already on target; since the detector takes the touches,
        // clicks reach the view only through performClick above.
        target.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });
    }

    /**
     * Base empty-state helper: error selects the no-network text and ic_empty_no_net, otherwise
     * prompt if non-empty, else the no-data text, with ic_empty_no_data.
     */
    public static void setEmptyViewVisible(View v, Context context, boolean visible, boolean error, String prompt) {
        if (v == null || context == null) {
            return;
        }
        if (visible) {
            TextView textView = v.findViewById(R.id.tv_empty_prompt);
            if (textView == null) {
                v.setVisibility(View.VISIBLE);
                return;
            }
            String promptStr;
            int res;
            if (error) {
                promptStr = context.getString(R.string.str_net_not_avaliable);
                res = R.drawable.ic_empty_no_net;
            } else {
                promptStr = context.getString(R.string.empty_prompt_no_data);
                res = R.drawable.ic_empty_no_data;
            }
            textView.setText(TextUtils.isEmpty(prompt) || error ? promptStr : prompt);
            textView.setCompoundDrawablesWithIntrinsicBounds(0, res, 0, 0);
            v.setVisibility(View.VISIBLE);
        } else {
            v.setVisibility(View.GONE);
        }
    }

    //先取消当前的触摸事件，再滚动到顶部
    public static void moveListViewToTop(ListView listView) {
        if (listView != null) {
            try {
                long uptimeMillis = SystemClock.uptimeMillis();
                // A synthetic ACTION_CANCEL at (0,0) ends any drag in progress before the jump, so
                // it cannot keep moving the list afterwards.
                MotionEvent event = MotionEvent.obtain(uptimeMillis, uptimeMillis, MotionEvent.ACTION_CANCEL, 0, 0, 0);
                listView.dispatchTouchEvent(event);
                // setSelection(0) jumps without smooth scrolling; any failure is only printed.
                listView.setSelection(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same cancel-then-jump as moveListViewToTop, using scrollToPosition(0) on the
     * RecyclerListView.
     */
    public static void moveRecyclerListViewToTop(RecyclerListView listView) {
        if (listView != null) {
            try {
                long uptimeMillis = SystemClock.uptimeMillis();
                MotionEvent event = MotionEvent.obtain(uptimeMillis, uptimeMillis, MotionEvent.ACTION_CANCEL, 0, 0, 0);
                listView.dispatchTouchEvent(event);
                listView.scrollToPosition(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Passes the default text as prompt, which the callee shows in both cases, so the result
     * matches an empty prompt. Only a null context is checked here; a null v is handled by the
     * callee.
     */
    public static void setEmptyViewVisible(View v, Context context, boolean visible, boolean error) {
        if (context == null) {
            return;
        }
        String msg = error ? context.getString(R.string.str_net_not_avaliable) : context.getString(R.string.empty_prompt_no_data);
        setEmptyViewVisible(v, context, visible, error, msg);
    }

    /**
     * Like setEmptyViewVisible but shows the caller's icon res in both the error and the no-data
     * case; res must be a valid drawable id, since getDrawable is called on it directly.
     */
    public static void setEmptyViewVisibleWithIcon(View v, Context context, boolean visible, boolean error, int res, String prompt) {
        if (v == null || context == null) return;
        if (visible) {
            TextView textView = v.findViewById(R.id.tv_empty_prompt);
            if (textView == null) {
                v.setVisibility(View.VISIBLE);
                return;
            }

            String msg = error ? context.getString(R.string.str_net_not_avaliable) : context.getString(R.string.empty_prompt_no_data);
            Drawable drawable = context.getResources().getDrawable(res);
            if (drawable != null) {
                // 这一步必须要做,否则不会显示图片
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            }

            textView.setText(TextUtils.isEmpty(prompt) || error ? msg : prompt);
            textView.setCompoundDrawables(null, drawable, null, null);
            v.setVisibility(View.VISIBLE);
        } else {
            v.setVisibility(View.GONE);
        }
    }

    public static void setViewEnable(View view, boolean enabled) {
        if (view != null) {
            view.setEnabled(enabled);
        }
    }

    /**
     * Null or empty txt clears the text to ""; a null view is ignored.
     */
    public static void setTextView(TextView textView, CharSequence txt) {
        if (textView != null) {
            if (TextUtils.isEmpty(txt)) {
                textView.setText("");
            } else {
                textView.setText(txt);
            }
        }
    }

    public static void setImageResToView(ImageView imageView, int res) {
        if (imageView != null) {
            imageView.setImageResource(res);
        }
    }

    /**
     * InvocationHandler behind the throttled proxy. lastClickTime belongs to each handler, so each
     * proxy throttles on its own, while clickMethodName is static and found once for all handlers.
     */
    static class ThrottledClickHandler implements InvocationHandler {
        /**
         * Name of the throttled method, taken by reflection in the first constructor call and
         * reused afterwards.
         */
        private static String clickMethodName;
        /**
         * elapsedRealtime of the last forwarded click, 0 until the first one.
         */
        private long lastClickTime = 0;
        private long intervalMillis = 400;
        private Object target;

        public ThrottledClickHandler(Object target, long intervalMillis) {
            this.target = target;
            this.intervalMillis = intervalMillis;
            if (TextUtils.isEmpty(clickMethodName)) {
                // The anonymous class's source declares just onItemClick, so its first declared
                // method supplies that name; "onItemClick" is the fallback when none is reported.
                Method[] methods = new OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseRecyclerHolder holder, int position) {
                    }
                }.getClass().getDeclaredMethods();
                if (methods == null || methods.length == 0) {
                    clickMethodName = "onItemClick";
                } else {
                    clickMethodName = methods[0].getName();
                }
            }
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            // Only the click method is throttled; every other call, such as toString or equals,
            // goes straight to target.
            if (method.getName().equals(clickMethodName)) {
                long elapsedRealTIme = SystemClock.elapsedRealtime();
                // Example with a 400ms window: a click at 1000 is forwarded and recorded, one at
                // 1300 (300 later) is dropped and returns null, one at 1450 (450 after 1000) is
                // forwarded.
                if (elapsedRealTIme - lastClickTime < intervalMillis) {
                    return null;
                }
                Object ret = method.invoke(target, args);
                // The time is recorded only after the target returns, so a call that throws does
                // not start a new window.
                lastClickTime = elapsedRealTIme;
                return ret;
            }
            return method.invoke(target, args);
        }
    }

}
