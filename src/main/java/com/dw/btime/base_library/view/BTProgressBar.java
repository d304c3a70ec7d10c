/*
 * Draws a horizontal bar from the background and progress layers of a LayerDrawable, with an
 * optional thumb centered on the progress point and placed over, above or below the bar by a
 * gravity flag. Measurement sizes the view to the bar width plus padding and thumb width, and
 * makes the height fit the bar and the thumb. Progress set without animation is applied at once.
 * Animated updates go into a queue that a posted runnable drains one step at a time, each finished
 * animation posting the next run until the queue is empty. Detaching cancels the animator and
 * clears the queue.
 */
package com.dw.btime.base_library.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.dw.btime.base_library.R;

import java.util.ArrayList;
import java.util.List;

public class BTProgressBar extends View {
    private int mProgressWidth;
    private int mProgressHeight;
    private Drawable[] mProgressDrawables;
    private Drawable mThumbDrawable;
    private int mMaxProgress;
    private int mProgress;
    private List<RefreshData> mRefreshData;
    private ValueAnimator animator;
    /**
     * Gravity values for the thumb, each tested by equality, so only one applies at a time; any
     * other value gives the bar zero height at the top and puts the thumb at the top.
     */
    public static final int TOP    = 0x00000001;
    public static final int CENTER = 0x00000010;
    public static final int BOTTOM = 0x00000100;
    private int mThumbGravity = CENTER;
    private int mThumbMargin;
    /**
     * Set on attach and cleared on detach; a queued step only animates while this is true.
     */
    private boolean isAttached;
    /**
     * True while a RefreshRunnable chain is posted or animating, so setProgress does not start a
     * second chain; cleared when a run finds the queue empty, on detach, or on a direct set.
     */
    private boolean mRefreshIsPosted;
    /**
     * True when no progressWidth attribute was given; onMeasure then recomputes the bar width from
     * the parent on each pass.
     */
    private boolean mMatchWidth;

    public BTProgressBar(Context context) {
        this(context, null);
    }

    public BTProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BTProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BTProgressBar);
        mProgressWidth = a.getDimensionPixelOffset(R.styleable.BTProgressBar_progressWidth, 0);
        mMatchWidth = mProgressWidth == 0;
        mProgressHeight = a.getDimensionPixelOffset(R.styleable.BTProgressBar_progressHeight, 0);
        mThumbMargin = a.getDimensionPixelOffset(R.styleable.BTProgressBar_thumbMargin, 0);
        mThumbGravity = a.getInt(R.styleable.BTProgressBar_thumbGravity, CENTER);
        Drawable progressDrawable = a.getDrawable(R.styleable.BTProgressBar_progressDrawable);
        if(progressDrawable instanceof LayerDrawable) {
            LayerDrawable layerDrawable = (LayerDrawable) progressDrawable;
            int layerCount = layerDrawable.getNumberOfLayers();
            // Slot 0 holds the background layer and slot 1 the progress layer; layers with other
            // ids are ignored, and a missing id leaves its slot null. When the drawable is not a
            // LayerDrawable the array stays null and onDraw draws nothing.
            mProgressDrawables = new Drawable[2];

            for(int i=0; i<layerCount; i++) {
                if(layerDrawable.getId(i) == android.R.id.background) {
                    mProgressDrawables[0] = layerDrawable.getDrawable(i);
                } else if (layerDrawable.getId(i) == android.R.id.progress) {
                    mProgressDrawables[1] = layerDrawable.getDrawable(i);
                }
            }
        }

        mThumbDrawable = a.getDrawable(R.styleable.BTProgressBar_thumb);
        mMaxProgress = a.getInt(R.styleable.BTProgressBar_maxProgress, 100);
        mProgress = a.getInt(R.styleable.BTProgressBar_progress, 0);

        a.recycle();

        mRefreshData = new ArrayList<>();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        isAttached = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        isAttached = false;
        if(animator != null) {
            animator.cancel();
        }
        if(mRefreshData != null) {
            mRefreshData.clear();
        }
        mRefreshIsPosted = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(heightMeasureSpec);
        int width;
        if(mMatchWidth) {
            // Derived from the offered width on every pass, leaving room for the padding and the
            // thumb added below.
            mProgressWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight()
                    - (mThumbDrawable != null ? mThumbDrawable.getIntrinsicWidth() : 0);
        }
        // Example: an offered width of 400, padding of 10 on each side and a 20 px thumb give a
        // bar of 360, and the total comes back to 360 + 20 + 20 = 400.
        width = mProgressWidth + getPaddingLeft() + getPaddingRight();
        if(mThumbDrawable != null) {
            width += mThumbDrawable.getIntrinsicWidth();
        }
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        // When the height spec is AT_MOST, super measures with an exact height of 0, so the height
        // comes only from the padding, bar and thumb checks below.
        if(widthMode == MeasureSpec.AT_MOST) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

        int height = getMeasuredHeight();
        int paddingTopBottom = getPaddingTop() + getPaddingBottom();
        // The bar height plus vertical padding is a floor on the measured height.
        if(height < paddingTopBottom + mProgressHeight) {
            height = paddingTopBottom + mProgressHeight;
        }

        if(mThumbDrawable != null) {
            if(mThumbGravity == CENTER) {
                if(height < paddingTopBottom + mThumbDrawable.getIntrinsicHeight()) {
                    height = paddingTopBottom + mThumbDrawable.getIntrinsicHeight();
                }
            } else if(mThumbGravity == TOP || mThumbGravity == BOTTOM) {
                // thumb sits above or below the bar, so it needs its own room plus the margin
                height = height + mThumbDrawable.getIntrinsicHeight() + mThumbMargin;
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if(mProgressDrawables == null) {
            return ;
        }
        int barWidth = mProgressWidth;
        // The bar is centered, so the thumb width added in onMeasure leaves half a thumb of room
        // at each end for the thumb at 0 and at max.
        int left = getMeasuredWidth() / 2 - mProgressWidth / 2;
        int top = 0, bottom = 0;
        // The bar goes on the side away from the thumb: with TOP the bar sits on the bottom
        // padding and the thumb on the top padding, and BOTTOM is the reverse.
        if (mThumbGravity == CENTER) {
            top = (getMeasuredHeight() - mProgressHeight) / 2;
            bottom = top + mProgressHeight;
        } else if(mThumbGravity == TOP) {
            bottom = getMeasuredHeight() - getPaddingBottom();
            top = bottom - mProgressHeight;
        } else if (mThumbGravity == BOTTOM) {
            top = getPaddingTop();
            bottom = top + mProgressHeight;
        }

        //background
        Drawable progress = mProgressDrawables[0];
        progress.setBounds(left, top, left + barWidth, bottom);
        progress.draw(canvas);

        //progress
        progress = mProgressDrawables[1];
        // Fraction of the max, turned into a Drawable level from 0 to 10000; for example 30 of 100
        // gives level 3000.
        float rate = mProgress / (1.0f * mMaxProgress);
        progress.setLevel((int)(10000 * rate));
        progress.setBounds(left, top, left + barWidth, bottom);
        progress.draw(canvas);

        //thumb
        if(mThumbDrawable != null) {
            // Thumb center on the progress point: at 30 of 100 on a 360 px bar starting at x 20,
            // the center is 20 + 108 = 128.
            float thumbX = left + barWidth * rate;
            int thumbWidth = mThumbDrawable.getIntrinsicWidth();
            int thumbHeight = mThumbDrawable.getIntrinsicHeight();
            int thumbTop = 0, thumbBottom = 0;
            if(mThumbGravity == CENTER) {
                thumbTop = (getMeasuredHeight() - thumbHeight) / 2;
                thumbBottom = thumbTop + thumbHeight;
            } else if (mThumbGravity == TOP){
                thumbTop = getPaddingTop();
                thumbBottom = thumbTop + thumbHeight;
            } else if (mThumbGravity == BOTTOM) {
                thumbBottom = getMeasuredHeight() - getPaddingBottom();
                thumbTop = thumbBottom - thumbHeight;
            }
            mThumbDrawable.setBounds((int)thumbX - thumbWidth / 2, thumbTop, (int)thumbX + thumbWidth / 2, thumbBottom);
            mThumbDrawable.draw(canvas);
        }
    }

    public void setThumbDrawable(Drawable thumbDrawable) {
        mThumbDrawable = thumbDrawable;
        // The thumb size enters both the measured width and height, so a new layout is needed.
        requestLayout();
    }

    public int getMaxProgress() {
        return mMaxProgress;
    }

    public void setMaxProgress(int maxProgress) {
        // Does not clamp the current progress or redraw; the new max takes effect on the next
        // setProgress or draw.
        mMaxProgress = maxProgress;
    }

    public void setProgress(int progress) {
        setProgress(progress, false);
    }

    public void setProgress(int progress, boolean playAnimator) {
        // Input is clamped to 0..max, and a value equal to the progress shown now is dropped, even
        // while other animated targets are still queued.
        if(progress > mMaxProgress) {
            progress = mMaxProgress;
        } else if (progress < 0) {
            progress = 0;
        }
        if(progress == mProgress) {
            return ;
        }
        // A direct set, and any set to 0 even when animation is asked, drops the queued steps and
        // stops a running animation first, so older animated targets cannot overtake it; the
        // cancel sets mProgress to the old target, which the assignment below then overwrites.
        if(!playAnimator || progress == 0) {
            synchronized (BTProgressBar.class) {
                mRefreshData.clear();
                mRefreshIsPosted = false;
            }
            if (animator != null && animator.isRunning()) {
                animator.cancel();
            }
            mProgress = progress;
            invalidate();
        } else {
            // Animated targets are queued in call order; only the call that starts a chain posts
            // the runnable.
            RefreshData refreshData = new RefreshData(progress, true);
            mRefreshData.add(refreshData);
            if(!mRefreshIsPosted) {
                postRefreshRunnable();
                mRefreshIsPosted = true;
            }
        }
    }

    private void postRefreshRunnable() {
        post(new RefreshRunnable());
    }

    /**
     * Takes the next target off the queue and either animates to it or applies it at once and
     * posts itself again; a run that finds the queue empty ends the chain.
     */
    class RefreshRunnable implements Runnable {
        private RefreshData data;

        private RefreshRunnable() {}

        @Override
        public void run() {
            synchronized (BTProgressBar.class) {
                if(mRefreshData != null && !mRefreshData.isEmpty()) {
                    // Example: with progress 50 and queue [55, 58, 80], 55 is taken, 5 is under 10
                    // so 58 is taken, 8 is under 10 so 80 is taken; the last entry is kept however
                    // small its step.
                    data = mRefreshData.remove(0);
                    // skip queued steps that are too small to be worth animating
                    while (!mRefreshData.isEmpty() && data != null && (data.progress - mProgress) < 10) {
                        data = mRefreshData.remove(0);
                    }
                }
            }

            if(data != null) {
                // Animating needs the view attached and visible and a target not below the current
                // value; otherwise, such as for a lower target, the value jumps and the chain goes
                // on.
                if(isAttached && getVisibility() == View.VISIBLE && data.progress >= mProgress) {
                    animator = ValueAnimator.ofInt(mProgress, data.progress);
                    animator.setInterpolator(new LinearInterpolator());
                    // 6 ms per unit, so a step from 20 to 70 runs 300 ms.
                    animator.setDuration((data.progress - mProgress) * 6);
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            mProgress = (int)animation.getAnimatedValue();
                            invalidate();
                        }
                    });
                    animator.addListener(new AnimatorListenerAdapter() {
                        private boolean cancelled;

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            super.onAnimationCancel(animation);
                            cancelled = true;
                            if(data != null) {
                                mProgress = data.progress;
                            }
                            // Each finished step posts the next run, which keeps the chain going
                            // until the queue is empty. A cancelled step ends the chain.
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            if(data != null) {
                                mProgress = data.progress;
                            }
                            // onAnimationEnd also fires after a cancel, so this flag keeps a
                            // cancelled animation from restarting the chain.
                            if(!cancelled) {
                                postRefreshRunnable();
                            }
                        }
                    });
                    animator.start();
                } else {
                    mProgress = data.progress;
                    invalidate();
                    postRefreshRunnable();
                }
            } else {
                // Clearing the flag lets the next animated setProgress post a new chain.
                mRefreshIsPosted = false;
            }
        }
    }

    /**
     * One queued target value for RefreshRunnable.
     */
    static class RefreshData {
        int progress;
        boolean animate;
        RefreshData(int progress, boolean animate) {
            this.progress = progress;
            this.animate = animate;
        }
    }
}
