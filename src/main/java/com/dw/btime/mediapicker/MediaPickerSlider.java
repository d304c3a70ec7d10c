/*
 * Drives a draggable scroll thumb beside a photo grid. The thumb slides in when the grid's maximum
 * scroll is at least 2000 and follows grid scrolling by mapping the scroll offset to its top
 * margin. A drag maps the margin back to a grid offset and reports it through SliderCallBack,
 * while a title label widens in during the touch. After release the thumb hides after a 1200 ms
 * delay, unless the user or the grid (through the callback) is still touching or flinging.
 * setGridViewHeight and setMaxGridScrollY feed the range and threshold, so they must be called
 * before showSlider and updateSliderWithScrollY.
 */
package com.dw.btime.mediapicker;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.MyApplication;
import com.dw.btime.R;
import com.dw.btime.util.BTViewUtils;

public class MediaPickerSlider implements Animator.AnimatorListener,
        ValueAnimator.AnimatorUpdateListener, View.OnTouchListener,
        Animation.AnimationListener {

    private View sliderView;
    private SliderCallBack callBack;
    private TextView titleView;
    /**
     * Both are created on first use and then reused; only the hide animation has a listener, which
     * makes the thumb gone when it ends.
     */
    private Animation showAnimation, hideAnimation;
    /**
     * Created on first use and reused; this object is their update and lifecycle listener.
     */
    private ValueAnimator titleShowAnimator, titleHideAnimator;

    /**
     * 正在进行手动触摸
     */
    private boolean touching = false;

    /**
     * Thumb height in pixels, read from a dimension resource; it is subtracted from the grid
     * height to get scrollRange.
     */
    private int sliderHeight;
    /**
     * Largest allowed top margin for the thumb (grid height minus thumb height), so the thumb
     * stays inside the grid.
     */
    private int scrollRange;
    /**
     * Full title width from resources; the title animators clamp the label width to 0..titleWidth.
     */
    private int titleWidth;
    /**
     * Grid scroll extent that maps onto scrollRange; it is also the length threshold for showing
     * the thumb.
     */
    private int maxGridScrollY;
    private float touchDownY; // 触摸按下点Y坐标
    /**
     * System touch slop; a drag must move farther than this from the down point before the thumb
     * moves.
     */
    private int touchSlop;


    /**
     * Starts with the thumb gone and installs itself as the touch listener, so the thumb receives
     * all of its own touch events.
     */
    public MediaPickerSlider(View slider) {
        sliderView = slider;
        titleView = (TextView) slider.findViewById(R.id.slider_title_tv);
        Context context=slider.getContext();
        sliderHeight = context.getResources()
                .getDimensionPixelSize(R.dimen.media_picker_slider_height);
        titleWidth = context.getResources()
                .getDimensionPixelSize(R.dimen.media_picker_slider_title_width);
        BTViewUtils.setViewGone(slider);
        slider.setOnTouchListener(this);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
    }

    /**
     * 列表照片内容高度足够显示滑块需求
     */
    private boolean isGridLongEnough() {
        // Fails until setMaxGridScrollY is given at least 2000, so a short grid never shows the
        // thumb.
        return maxGridScrollY >= 2000;
    }

    public void setMaxGridScrollY(int scrollY) {
        maxGridScrollY = scrollY;
    }

    /**
     * For example, a 1200 grid with a 100 thumb gives scrollRange 1100.
     */
    public void setGridViewHeight(int height) {
        scrollRange = height - sliderHeight;
    }

    public void setCallBack(SliderCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Resets the thumb to the top and makes it gone immediately, with no animation.
     */
    public void recoverSlider() {
        if (null == sliderView) {
            return;
        }
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) sliderView
                .getLayoutParams();
        if (null != params) {
            params.topMargin = 0;
            sliderView.setLayoutParams(params);
        }
        BTViewUtils.setViewGone(sliderView);
    }

    private void notifySliding(int sliding) {
        if (null != callBack) {
            callBack.sliding(sliding);
        }
    }

    /**
     * A hidden thumb on a long grid slides in from one own-width to the right. An already visible
     * thumb only has a pending or running hide cancelled, which keeps it on screen.
     */
    public void showSlider() {
        if (isGridLongEnough() && !isSliderVisible()) {
            Animation animation = getShowAnimation();
            BTViewUtils.setViewVisible(sliderView);
            // Cancelling and clearing first restarts the reused animation from its beginning.
            animation.cancel();
            sliderView.clearAnimation();
            sliderView.startAnimation(animation);
        } else if (isSliderVisible()) {//如果已经显示滑块(存在显示隐藏动画)，取消之前的隐藏动画
            cancelPendingHide();
        }
    }

    private void hideSlider() {
        if (isSliderVisible()) {
            Animation animation = getHideAnimation();
            animation.cancel();
            sliderView.clearAnimation();
            sliderView.startAnimation(animation);
        }
    }

    /**
     * Cancels any earlier pending hide first, so repeated calls only push the hide back to 1200 ms
     * after the last call.
     */
    public void postHideSlider() {
        cancelPendingHide();
        MyApplication.mHandler.postDelayed(hideRunnable, 1200);
    }

    /**
     * Removes the delayed task and also stops a hide animation that has already started.
     */
    private void cancelPendingHide() {
        MyApplication.mHandler.removeCallbacks(hideRunnable);
        //避免延迟隐藏滑块任务已执行但隐藏滑块动画未执行时的延迟性
        if (hideAnimation != null) {
            hideAnimation.cancel();
        }
    }

    /**
     * 延迟隐藏滑块
     */
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            // While the user holds the thumb or grid, or the grid is flinging, the hide is
            // skipped; a later postHideSlider call schedules it again.
            if (isUserTouching() || isFlinging()) {
                return;
            }
            hideSlider();
        }
    };

    /**
     * 手动触摸
     */
    private boolean isUserTouching() {
        // True for a touch on the thumb itself or, through the callback, on the grid.
        return touching || (null != callBack && callBack.touching());
    }

    /**
     * 惯性滑动（非手动触摸）
     */
    private boolean isFlinging() {
        return null != callBack && callBack.fling();
    }

    public void updateSliderWithScrollY(int scrollY) {
        if (isGridLongEnough() && isSliderVisible()) {
            // Scales grid scroll to thumb margin, with the product taken as a long to avoid int
            // overflow. For example, scrollY 2000 with scrollRange 1000 and maxGridScrollY 4000
            // gives 500. Division is safe here because isGridLongEnough requires at least 2000.
            scrollY = (int) ((long) scrollY * scrollRange / maxGridScrollY);
            if (scrollY < 0) {
                scrollY = 0;
            }
            if (scrollY > scrollRange) {
                scrollY = scrollRange;
            }
            // The margin change is posted to the view's queue rather than applied inline.
            sliderView.post(new TopMarginRunnable(scrollY));
        }
    }

    /**
     * Applies one top margin to the thumb's FrameLayout params when it runs.
     */
    class TopMarginRunnable implements Runnable {
        int topMargin;

        TopMarginRunnable(int margin) {
            topMargin = margin;
        }

        @Override
        public void run() {
            if (null == sliderView) {
                return;
            }
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) sliderView
                    .getLayoutParams();
            if (null != params) {
                params.topMargin = topMargin;
                sliderView.setLayoutParams(params);
            }
        }
    }

    /**
     * Null or empty titles are ignored, so the last non-empty title stays; the text is only set
     * when it differs.
     */
    public void updateTitle(String title) {
        if (TextUtils.isEmpty(title)) {
            return;
        }
        if (null == titleView) {
            return;
        }
        if (!TextUtils.equals(title, titleView.getText())) {
            titleView.setText(title);
        }
    }

    private void setTitleVisible(boolean visible) {
        if (visible) {
            BTViewUtils.setViewVisible(titleView);
        } else {
            BTViewUtils.setViewGone(titleView);
        }
    }

    private boolean isSliderVisible() {
        return sliderView != null && sliderView.getVisibility() == View.VISIBLE;
    }

    private boolean isTitleVisible() {
        return titleView != null && titleView.getVisibility() == View.VISIBLE;
    }

    private boolean isTitleTextEmpty() {
        return null != titleView && TextUtils.isEmpty(titleView.getText());
    }

    /**
     * Moves from one own-width to the right (1.0) back to place (0.0) over 200 ms.
     */
    private Animation getShowAnimation() {
        if (showAnimation == null) {
            showAnimation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
            showAnimation.setDuration(200);
        }
        return showAnimation;
    }

    /**
     * Reverse of the show animation; its end callback makes the thumb gone.
     */
    private Animation getHideAnimation() {
        if (hideAnimation == null) {
            hideAnimation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
            hideAnimation.setAnimationListener(this);
            hideAnimation.setDuration(200);
        }
        return hideAnimation;
    }

    private Animator getTitleShowAnimator() {
        if (titleShowAnimator == null) {
            // Positive values are applied by onAnimationUpdate to widen the title label.
            titleShowAnimator = ValueAnimator.ofInt(titleWidth);
            titleShowAnimator.addUpdateListener(this);
            titleShowAnimator.addListener(this);
            titleShowAnimator.setDuration(100);
        }
        return titleShowAnimator;
    }

    private Animator getTitleHideAnimator() {
        if (titleHideAnimator == null) {
            // Negative values are applied by onAnimationUpdate to narrow the title label.
            titleHideAnimator = ValueAnimator.ofInt(-titleWidth);
            titleHideAnimator.addUpdateListener(this);
            titleHideAnimator.addListener(this);
            titleHideAnimator.setDuration(100);
        }
        return titleHideAnimator;
    }

    private void showTitle() {
        // Skipped when the label is already visible or has no text, so an empty label is never
        // shown.
        if (isTitleVisible() || isTitleTextEmpty()) {
            return;
        }
        Animator showAnimator = getTitleShowAnimator();
        // Cancelling before start restarts the shared animator from the beginning.
        showAnimator.cancel();
        showAnimator.start();
    }

    private void hideTitle() {
        if (!isTitleVisible()) {
            return;
        }
        Animator showHide = getTitleHideAnimator();
        showHide.cancel();
        showHide.start();
    }

    /**
     * Makes the label visible as soon as the show animator starts, so the widening is seen.
     */
    @Override
    public void onAnimationStart(Animator animation) {
        if (titleShowAnimator == animation) {
            setTitleVisible(true);
        }
    }

    /**
     * The label is made gone only when the hide animator ends.
     */
    @Override
    public void onAnimationEnd(Animator animation) {
        if (animation == titleHideAnimator) {
            setTitleVisible(false);
        }
    }

    /**
     * A cancelled hide still makes the label gone, and a cancelled show still leaves it visible.
     */
    @Override
    public void onAnimationCancel(Animator animation) {
        if (animation == titleHideAnimator) {
            setTitleVisible(false);
        } else if (titleShowAnimator == animation) {
            setTitleVisible(true);
        }
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // A hide running while the user touches or the grid flings is cancelled; onAnimationCancel
        // then makes the label gone.
        if ((animation == titleHideAnimator) && (isUserTouching() || isFlinging())) {
            animation.cancel();
            return;
        }
        int width = (Integer) animation.getAnimatedValue();
        if (null != titleView) {
            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) titleView.getLayoutParams();
            if (null != param) {
                // Each frame adds the current animated value to the label width, then clamps the
                // width to 0..titleWidth.
                param.width += width;
                if (param.width < 0) {
                    param.width = 0;
                }
                if (param.width > titleWidth) {
                    param.width = titleWidth;
                }
                titleView.setLayoutParams(param);
            }
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    /**
     * Only hideAnimation has this listener attached, so this makes the thumb gone when its
     * slide-out ends.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        if (animation == hideAnimation) {
            BTViewUtils.setViewGone(sliderView);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        float y = event.getY();
        switch (action) {
            // Marks the touch, records the down point, stops any pending hide and shows the title.
            case MotionEvent.ACTION_DOWN:
                touching = true;
                touchDownY = y;
                cancelPendingHide();
                showTitle();
                break;
            case MotionEvent.ACTION_MOVE:
                // Measured from the down point, which is not updated during the move.
                float distance = y - touchDownY;
                // 触摸移动超过一定距离才能算是拖动滑块的操作
                if (Math.abs(distance) > touchSlop) {
                    // Damped to 60 percent. For example, a move 20 below the down point with slop
                    // 8 passes the check and shifts the margin by 12.
                    distance *= 0.6f;
                    moveSlider((int) distance);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                // Ends the touch: the title shrinks away and the thumb is scheduled to hide 1200
                // ms later.
                touching = false;
                hideTitle();
                postHideSlider();
                touchDownY = 0;
                break;
            default:
                break;
        }
        // Returning true consumes every event, so move and up events keep coming to the thumb.
        return true;
    }

    /**
     * Adds the delta to the current top margin and clamps it to 0..scrollRange. It then reports
     * the matching grid offset, the inverse of updateSliderWithScrollY. For example, margin 500
     * with scrollRange 1000 and maxGridScrollY 4000 reports 2000.
     */
    private void moveSlider(int distanceY) {
        if (null == sliderView || !isSliderVisible()) {
            return;
        }
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) sliderView
                .getLayoutParams();
        if (null != params) {
            params.topMargin += distanceY;
            if (params.topMargin < 0) {
                params.topMargin = 0;
            }
            if (params.topMargin > scrollRange) {
                params.topMargin = scrollRange;
            }
            notifySliding((int) ((long) maxGridScrollY * params.topMargin / scrollRange));
            sliderView.setLayoutParams(params);
        }
    }

    /**
     * The grid side's hooks: sliding receives the grid offset chosen by a drag, and fling and
     * touching report grid state that delays hiding.
     */
    public interface SliderCallBack {
        void sliding(int y);

        boolean fling();

        boolean touching();
    }
}
