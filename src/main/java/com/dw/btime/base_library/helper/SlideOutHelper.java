/*
 * Lets a view shrink and fly toward the point where the user last touched the screen.
 * addSlideHelper lays a transparent, full-size TouchView over an activity's content, so
 * touch-downs reaching it write their raw screen position into the static touchX and touchY.
 * animSlideOut later stores the view's size and margins in static fields. It then animates a point
 * from the view's center to that touch over 200 ms, while applySlideFrame resizes and shifts the
 * view each frame and an alpha animation fades it. All this state is static, so it reflects only
 * the latest touch and the latest animSlideOut call across activities.
 */
package com.dw.btime.base_library.helper;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.view.PointEvaluator;

public class SlideOutHelper {
    public static void addSlideHelper(Activity activity){
        FrameLayout frameLayout = activity.findViewById(android.R.id.content);
        TouchView touchView = new TouchView(activity);
        touchView.setBackgroundColor(0x00000000);
        // Added as the last child so it sits above the existing content and sees touches first; -1
        // is MATCH_PARENT for both sizes.
        frameLayout.addView(touchView, new FrameLayout.LayoutParams(-1, -1));
    }

    /**
     * Raw screen coordinates of the last touch-down; they stay -1 until one is seen, and in that
     * case animSlideOut heads toward (-1, -1).
     */
    public static float touchX = -1f;
    public static float touchY = -1f;
    private static int viewWidth, viewHeight;
    private static int viewLeftMargin, viewTopMargin;

    public static void animSlideOut(final View view, Animator.AnimatorListener onAnimEnd) {
        if(view == null){
            return;
        }
        final FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
        if(lp == null){
            return;
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        viewWidth = view.getWidth();
        viewHeight = view.getHeight();
        viewLeftMargin = lp.leftMargin;
        viewTopMargin = lp.topMargin;
        final int centerX = location[0] + viewWidth / 2;
        final int centerY = location[1] + viewHeight / 2;
        ValueAnimator valueAnimator = ValueAnimator.ofObject(
                new PointEvaluator(), new Point(centerX, centerY), new Point((int) touchX, (int) touchY));
        valueAnimator.setDuration(200);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Point point = (Point) animation.getAnimatedValue();
                applySlideFrame(view, point.x, point.y, centerX, centerY);
            }
        });
        valueAnimator.addListener(onAnimEnd);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
        alphaAnimation.setDuration(200);
        view.clearAnimation();
        view.startAnimation(alphaAnimation);
        valueAnimator.start();
    }

    static class TouchView extends View{

        public TouchView(Context context) {
            super(context);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            BTLog.d("THView", "onTouchEvent: " + event);
            try {
                touchX = event.getRawX();
                touchY = event.getRawY();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returning false leaves the touch unconsumed, so it passes on to the views below and
            // this view gets no further events of that gesture; touchX and touchY therefore hold
            // the down position.
            return false;
        }
    }

    /**
     * Size factor = 1 - |centerY - y| / |centerY - touchY|, or the same along x when the touch lies
     * on the center row. Example: centerY 1000, touchY 400, y
     * 700 gives 1 - 300/600 = 0.5, so a 600 px wide view becomes 300 px.
     */
    private static void applySlideFrame(View view, int x, int y, int centerX, int centerY){
        if(view == null){
            return;
        }
        int minWidth = BTScreenUtils.dp2px(view.getContext(), 20);
        // If the touch coincides with the center on both axes, the factor stays 1 and the view
        // keeps its full size.
        int distance = (int) Math.abs(centerY - touchY);
        float alpha;
        if(distance > 0){
            alpha = 1f - Math.abs((float)(centerY - y)) / distance;
        } else {
            int distanceX = (int) Math.abs(centerX - touchX);
            alpha = distanceX > 0 ? 1f - Math.abs((float)(centerX - x)) / distanceX : 1f;
        }
        // A frame whose position lies farther from the center than the truncated int distance
        // gives a negative factor, which is clamped to 0.
        if(alpha <= 0f){
            alpha = 0f;
        }
        int targetWidth = (int) (viewWidth * alpha);
        int targetHeight = (int) (viewHeight * alpha);
        // At least 1 px, which also keeps the division by targetWidth below from dividing by zero.
        targetWidth = Math.max(1, targetWidth);
        targetHeight = Math.max(1, targetHeight);
        int clampedWidth;
        if(targetWidth < minWidth){
            clampedWidth = minWidth;
        } else {
            clampedWidth = targetWidth;
        }
        // Example: with minWidth 60 px and a 600x400 view shrunk to 30x20, the width becomes 60
        // and the height 20*60/30 = 40.
        if(clampedWidth == minWidth){
            // keep the aspect ratio when the width is clamped to the minimum
            targetHeight = targetHeight * minWidth / targetWidth;
            targetWidth = clampedWidth;
        }

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
        if(lp == null){
            lp = new FrameLayout.LayoutParams(targetWidth, targetHeight);
        }
        // Gravity is forced to CENTER, so these margins move the view off its centered spot by the
        // animated point's offset from the start center, x - centerX and y - centerY.
        lp.gravity = Gravity.CENTER;
        lp.width = targetWidth;
        lp.height = targetHeight;
        lp.leftMargin = viewLeftMargin + x - centerX;
        lp.topMargin = viewTopMargin + y - centerY;
        view.setLayoutParams(lp);
    }
}
