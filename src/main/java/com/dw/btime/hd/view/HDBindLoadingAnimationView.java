/*
 * Draws a bind-loading animation: a large ring with a smaller inner ring, two filled dots riding
 * the outer ring, and five icons orbiting the inner ring, all turned by one rotation angle.
 * Attaching the view starts a slow endless rotation, and each update recomputes the icon points.
 * loadSuccess swaps that rotation for a short finishing turn while the icons move to the centre
 * and the rings shrink. When that gathering ends, a separate bitmap slides in from the left and
 * fades in. The animator callbacks and onDraw share the angle, the icon points and two progress
 * values, and showMini decides which of the two scenes onDraw paints.
 */
package com.dw.btime.hd.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.hd.R;
import com.dw.core.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class HDBindLoadingAnimationView extends View {

    /**
     * Duration in milliseconds of the fade-in run by startFadeIn.
     */
    public static final int BIND_TIME = 400;
    /**
     * Duration in milliseconds shared by the finishing rotation and the gathering, so both end
     * together.
     */
    public static final int CLOSE_TIME = 800;

    private Paint trackPaint;
    private Paint imagePaint;
    /**
     * A separate paint, so the alpha set during the fade-in does not reach the icons drawn with
     * imagePaint.
     */
    private Paint miniPaint;

    private ValueAnimator rotateAnimator;

    private float bitmapHalfWidth;
    /**
     * Current centres of the five icons, kept as mutable PointF objects: rotation updates rewrite
     * them on the orbit, and gathering updates overwrite them with points moving to the centre.
     */
    private List<PointF> dotPositions = new ArrayList<>(5);
    private List<Bitmap> dotBitmaps = new ArrayList<>(5);
    private Bitmap miniBitmap;

    private float ringRadius;
    private float orbitRadius;
    private int viewSize;
    private float dotRadius;
    private float center;
    private float slideDistance;
    /**
     * Fraction 0..1 of the gathering; the ring and dots are scaled by 1 - gatherProgress, so they
     * shrink to nothing at 1.
     */
    private float gatherProgress;
    /**
     * Fraction 0..1 of the fade-in, driving both the slide offset and the alpha of the final
     * bitmap.
     */
    private float fadeProgress;

    /**
     * Degrees; the finishing turn adds 130 to it, so it can pass 360 and is wrapped modulo 360
     * only in updateDotPositions.
     */
    private float rotationAngle = 0;
    private boolean gathering = false;
    /**
     * Nothing in this class clears it once startFadeIn sets it, so onDraw keeps drawing only the
     * final bitmap from then on.
     */
    private boolean showMini = false;

    public HDBindLoadingAnimationView(Context context) {
        this(context, null);
    }

    public HDBindLoadingAnimationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HDBindLoadingAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        dotBitmaps.add(BitmapFactory.decodeResource(getResources(), R.drawable.ic_hd_bind_loading_1));
        dotBitmaps.add(BitmapFactory.decodeResource(getResources(), R.drawable.ic_hd_bind_loading_2));
        dotBitmaps.add(BitmapFactory.decodeResource(getResources(), R.drawable.ic_hd_bind_loading_3));
        dotBitmaps.add(BitmapFactory.decodeResource(getResources(), R.drawable.ic_hd_bind_loading_4));
        dotBitmaps.add(BitmapFactory.decodeResource(getResources(), R.drawable.ic_hd_bind_loading_5));
        miniBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_hd_bind_mini);
        // Icons are offset by the first icon's half width on both axes, so all five are placed as
        // if square and as wide as the first.
        bitmapHalfWidth = dotBitmaps.get(0).getWidth() / 2f;

        int screenWidth = ScreenUtils.getScreenWidth(context);
        int size = BTScreenUtils.dp2px(context, 60);
        float trackWidth = BTScreenUtils.dp2px(context, 2);
        dotRadius = BTScreenUtils.dp2px(context, 8);
        // Makes the view 120dp wider than the screen: viewSize = 2 * (screenWidth/2 + 60dp - 8dp +
        // 8dp). Example: a 1080px screen at density 3 gives size 180, dotRadius 24, ringRadius
        // 696, orbitRadius 348 and viewSize 1440.
        ringRadius = screenWidth / 2f + size - dotRadius;
        orbitRadius = ringRadius / 2;
        viewSize = (int) (2 * (ringRadius + dotRadius));
        slideDistance = BTScreenUtils.dp2px(context, 80);

        imagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        miniPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(trackWidth);
        trackPaint.setColor(getResources().getColor(R.color.color_hd_bind_track));

        // Five reusable points, one per icon bitmap, which updateDotPositions and the gathering
        // fill in place.
        for (int i = 0; i < 5; i++) {
            dotPositions.add(new PointF());
        }
    }

    /**
     * 开始结束动效
     */
    public void loadSuccess() {
        // The first call cancels the endless rotation through startRotation(true), then runs a
        // 130-degree turn and the gathering together. A later call only clears gathering, which
        // removes the scaling in drawRing and drawDots and leaves running animators untouched.
        if (!gathering) {
            gathering = true;
            startRotation(true);
            startGathering();
        } else {
            gathering = false;
        }
    }

    /**
     * mini和bind的宽高是不一样的 这里返回两个bitmap半宽的差值
     */
    public float getBindOffsetX() {
        if (miniBitmap != null) {
            // Positive when the final bitmap is wider than an icon; for example, widths 120 and 80
            // give 60 - 40 = 20.
            return (miniBitmap.getWidth() / 2f) - bitmapHalfWidth;
        } else {
            return bitmapHalfWidth;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Starts the endless 20-second rotation each time the view is attached; detaching cancels
        // it.
        startRotation(false);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopRotation();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Ignores the parent's constraints, so the view is always a viewSize square; center is
        // only known once this has run.
        setMeasuredDimension(MeasureSpec.makeMeasureSpec(viewSize, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(viewSize, MeasureSpec.EXACTLY));
        center = viewSize / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Once the fade-in has begun, the ring, dots and icons are no longer drawn at all.
        if (showMini) {
            drawMini(canvas);
        } else {
            drawRing(canvas);
            drawDots(canvas);
            drawIcons(canvas);
        }
    }

    /** 绘制外环和内环 */
    private void drawRing(Canvas canvas) {
        // drawDots leaves the shared paint set to FILL, so the stroke style must be restored here
        // every frame or the rings would be painted as filled discs.
        trackPaint.setStyle(Paint.Style.STROKE);
        if (gathering) {
            canvas.save();
            // Scaling about the centre shrinks both rings toward it in step with the gathering;
            // save and restore keep the scale from reaching later drawing.
            canvas.scale(1 - gatherProgress, 1 - gatherProgress, center, center);
        }
        // Insetting by dotRadius keeps the dots drawn on this ring inside the view: the rectangle
        // runs from dotRadius to viewSize - dotRadius on both axes, a circle of radius ringRadius
        // about center.
        RectF rectF = new RectF(dotRadius, dotRadius, (ringRadius * 2) + dotRadius,
                viewSize - dotRadius);
        canvas.drawArc(rectF, 0, 360, false, trackPaint);
        // This inner circle is the path the icons follow in updateDotPositions.
        RectF miniRectF = new RectF(center - orbitRadius, center - orbitRadius, center + orbitRadius,
                center + orbitRadius);
        canvas.drawArc(miniRectF, 0, 360, false, trackPaint);
        if (gathering) {
            canvas.restore();
        }
    }

    /** 绘制旋转点 */
    private void drawDots(Canvas canvas) {
        trackPaint.setStyle(Paint.Style.FILL);
        // The save is needed because the rotate and scale here must not carry into drawIcons,
        // which works in unrotated coordinates.
        canvas.save();
        // 从顶部开始旋转
        canvas.rotate(-90 + rotationAngle, center, center);
        // 坐标系缩小 点会向中心移动
        if (gathering) {
            // Scaling after the rotation shrinks the frame about the centre, so at gatherProgress
            // 0.5 the two opposite dots sit half-way between the centre and the ring.
            canvas.scale(1 - gatherProgress, 1 - gatherProgress, center, center);
        }
        // 顶部圆点
        canvas.drawCircle(center, dotRadius, dotRadius, trackPaint);
        // 底部圆点
        canvas.drawCircle(center, viewSize - dotRadius, dotRadius, trackPaint);
        canvas.restore();
    }

    /** 绘制点中心的图 */
    private void drawIcons(Canvas canvas) {
        // 绘制动画的icon
        for (int i = 0; i < 5; i++) {
            PointF point = dotPositions.get(i);
            // Offsetting the top-left corner by half an icon width centres each icon on its point.
            canvas.drawBitmap(dotBitmaps.get(i), point.x - bitmapHalfWidth, point.y - bitmapHalfWidth,
                    imagePaint);
        }
    }

    /** 绘制绑定点 */
    private void drawMini(Canvas canvas) {
        int w = miniBitmap.getWidth();
        int h = miniBitmap.getHeight();
        // 从左侧滑入并逐渐显示
        float miniX = center - (slideDistance * (1 - fadeProgress));

        // Example: fadeProgress 0.5 with slideDistance 240px puts the bitmap centre 120px left of
        // center at alpha 127.
        miniPaint.setAlpha((int) (fadeProgress * 255));
        // Places the bitmap's bottom edge at center + bitmapHalfWidth, level with the bottom of an
        // icon centred on center.
        float miniY = center - h + bitmapHalfWidth;
        canvas.drawBitmap(miniBitmap, miniX - w / 2f, miniY, miniPaint);
    }

    /** 开始圆环旋转动效 */
    private void startRotation(boolean end) {
        // The finishing turn cancels the running rotation first, so the two animators do not both
        // write rotationAngle.
        if (end)
            stopRotation();
        // Endless mode always starts from 0; finishing mode continues from the current angle, for
        // example 250 to 380 degrees.
        rotateAnimator = ValueAnimator.ofFloat(end ? rotationAngle : 0, end ? rotationAngle + 130 : 360);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.setRepeatCount(end ? 0 : ValueAnimator.INFINITE);
        rotateAnimator.setRepeatMode(ValueAnimator.RESTART);
        // In endless mode one full turn takes 20000 ms, which is 18 degrees per second.
        long duration = 20000;
        if (end) {
            duration = CLOSE_TIME;
        }
        rotateAnimator.setDuration(duration);
        rotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                rotationAngle = (float) animation.getAnimatedValue();
                // Recomputing the icon points here keeps them on the orbit at the new angle.
                updateDotPositions(rotationAngle);
                postInvalidate();
            }
        });
        rotateAnimator.addListener(new AnimatorListenerAdapter() {
            // Records a cancel, so the end callback that follows it skips the redraw and resets
            // the flag for any later run.
            private boolean cancelled = false;

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (!cancelled) {
                    postInvalidate();
                } else {
                    cancelled = false;
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                cancelled = true;
            }
        });
        rotateAnimator.start();
    }

    /** 停止动画 */
    private void stopRotation() {
        // cancel is only issued to an animator that is running; a null or idle one is left as it
        // is.
        if (rotateAnimator != null && rotateAnimator.isRunning()) {
            rotateAnimator.cancel();
        }
    }

    private void startGathering() {
        // Each icon gets its own animator from its current point to the centre, and the set plays
        // them all together.
        AnimatorSet animatorSet = new AnimatorSet();
        List<Animator> animatorList = new ArrayList<>(dotPositions.size());
        // This local point shadows the field and is the shared end value of every icon animator.
        PointF center = new PointF(this.center, this.center);
        for (int i = 0; i < dotPositions.size(); i++) {
            PointF startPoint = dotPositions.get(i);
            // ofObject relies on the evaluator to interpolate PointF values between the start
            // point and the centre.
            ValueAnimator animator = ValueAnimator.ofObject(new PointEvaluator(), startPoint, center);
            animator.setInterpolator(new LinearInterpolator());
            final int index = i;
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // All children share one duration and a linear interpolator, so each writes
                    // the same fraction here.
                    gatherProgress = animation.getAnimatedFraction();
                    PointF currentPoint = (PointF) animation.getAnimatedValue();
                    dotPositions.get(index).set(currentPoint);
                    postInvalidate();
                }
            });
            animatorList.add(animator);
        }
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The fade-in starts only after the set has ended, that is, when every icon has
                // reached the centre.
                startFadeIn();
            }
        });
        // A duration set on the set applies to each child, matching the finishing turn's
        // CLOSE_TIME.
        animatorSet.setDuration(CLOSE_TIME);
        animatorSet.playTogether(animatorList);
        animatorSet.start();
    }

    private void startFadeIn() {
        // Switched before the first fade frame, so onDraw drops the ring scene at once and draws
        // the bitmap at whatever fadeProgress holds.
        showMini = true;
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setDuration(BIND_TIME);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                fadeProgress = (float) animation.getAnimatedValue();
                postInvalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled = false;

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (!cancelled) {
                    postInvalidate();
                } else {
                    cancelled = false;
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                cancelled = true;
            }
        });
        animator.start();
    }

    /** 更新点的位置 */
    private void updateDotPositions(float angle) {
        for (int i = 0; i < 5; i++) {
            PointF point = dotPositions.get(i);
            // Icons sit 72 degrees apart; the degrees are wrapped to 0..360 and converted to
            // radians. Example: i = 2 with angle 30 gives 174 degrees, left of the centre and
            // slightly below it.
            double rotatedAngle = ((72 * i + angle) % 360) / 360 * 2 * Math.PI;
            point.x = (float) (center + orbitRadius * Math.cos(rotatedAngle));
            point.y = (float) (center + orbitRadius * Math.sin(rotatedAngle));
        }
    }
}
