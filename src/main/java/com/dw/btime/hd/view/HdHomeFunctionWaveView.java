/*
 * Draws two wave-shaped, gradient-filled bands that scroll sideways inside a fixed card-size clip,
 * driven by an endlessly repeating ValueAnimator. The animator writes waveOffset and schedules a
 * redraw. onDraw then rebuilds both paths from segmentWidth and centerY, which onLayout sets,
 * shifts them by waveOffset and fills them under clipPath. Callers drive the motion through start,
 * stop, resume and release, which share animState and the delayed resumeRunnable posted on
 * LifeApplication.mHandler.
 */
package com.dw.btime.hd.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.core.content.ContextCompat;

import com.dw.btime.base_library.base.life.LifeApplication;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.hd.R;

public class HdHomeFunctionWaveView extends View {
    private Paint frontPaint, backPaint;
    private Path frontPath, backPath;
    private int startColor, endColor;
    private LinearGradient gradient;
    /**
     * segmentWidth is a third of the laid-out width and centerY is half the height; both stay zero
     * until the first onLayout.
     */
    private int segmentWidth, centerY;
    /**
     * Horizontal shift in pixels applied to both paths on each draw; only the animator's update
     * listener writes it.
     */
    private float waveOffset;
    private ValueAnimator waveAnimator;
    private Path clipPath;

    private final int STATE_RUNNING = 0;
    private final int STATE_PAUSED = 1;
    private final int STATE_IDLE = 2;
    /**
     * Starts at STATE_IDLE; stop() moves it to STATE_PAUSED rather than back to idle, so the next
     * start() resumes the animator instead of restarting it.
     */
    private int animState;

    public HdHomeFunctionWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
        initView();
    }

    public HdHomeFunctionWaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
        initView();
    }

    /**
     * Removes any queued delayed resume first, so none fires after this call; a paused animator
     * continues from its current offset, and an idle one starts from the beginning.
     */
    public void start() {
        if (waveAnimator != null) {
            LifeApplication.mHandler.removeCallbacks(resumeRunnable);
            if (animState == STATE_RUNNING) {
                return;
            }

            if (animState == STATE_PAUSED) {
                animState = STATE_RUNNING;
                waveAnimator.resume();
            } else {
                animState = STATE_RUNNING;
                waveAnimator.start();
            }
        }
    }

    /**
     * Acts only when paused, posting resumeRunnable to run 200 ms later; start() or stop() inside
     * that window removes it. From idle it does nothing, so the first run must come from start().
     */
    public void resume() {
        if (waveAnimator != null) {
            if (animState == STATE_RUNNING) {
                return;
            }
            if (animState == STATE_PAUSED) {
                LifeApplication.mHandler.postDelayed(resumeRunnable, 200);
            }
        }
    }

    /**
     * Removes any queued resume so it cannot undo this pause; an idle view is left alone,
     * otherwise the state becomes STATE_PAUSED.
     */
    public void stop() {
        if (waveAnimator != null) {
            LifeApplication.mHandler.removeCallbacks(resumeRunnable);
            if (animState == STATE_IDLE) {
                return;
            }
            animState = STATE_PAUSED;
            waveAnimator.pause();
        }
    }

    public boolean isAnimStart() {
        return animState == STATE_RUNNING;
    }

    /**
     * Cancels the animator, returns to idle, then removes and nulls resumeRunnable.
     */
    public void release() {
        if (waveAnimator != null) {
            waveAnimator.cancel();
            animState = STATE_IDLE;
        }
        if (resumeRunnable != null && LifeApplication.mHandler != null) {
            LifeApplication.mHandler.removeCallbacks(resumeRunnable);
            resumeRunnable = null;
        }
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.HdHomeFunctionWaveView);
        startColor = ta.getColor(R.styleable.HdHomeFunctionWaveView_startColor, ContextCompat.getColor(context, R.color.color_hd_normal));
        endColor = ta.getColor(R.styleable.HdHomeFunctionWaveView_endColor, ContextCompat.getColor(context, R.color.color_hd_normal));
        ta.recycle();
    }

    private void initView() {
        frontPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        frontPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        frontPath = new Path();
        backPath = new Path();
        clipPath = new Path();

        // Card width is the screen width minus 45 dp, halved, taken from the screen rather than
        // from this view's size; it sizes both the clip and the animation distance. Example: a
        // 1080 px screen at density 3 gives (1080 - 135) / 2 = 472 px.
        int cardWidth = (BTScreenUtils.getScreenWidth(getContext()) - BTScreenUtils.dp2px(getContext(), 45)) / 2;
        RectF rectF = new RectF(0, 0, cardWidth, BTScreenUtils.dp2px(getContext(), 38));
        int r = BTScreenUtils.dp2px(getContext(), 8);
        // The rounded rectangle is card width by 38 dp with 8 dp corners; the plain rectangle
        // added next covers the top 8 dp, squaring the top corners so only the bottom ones stay
        // rounded.
        clipPath.addRoundRect(rectF, r, r, Path.Direction.CCW);
        RectF rectFTop = new RectF(0, 0, cardWidth, r);
        clipPath.addRect(rectFTop, Path.Direction.CCW);

        // Both shapes wind counter-clockwise, so WINDING counts their overlap as inside and the
        // clip is their union.
        clipPath.setFillType(Path.FillType.WINDING);

        // A single value is the end value. Integer division comes first: 472 / 3 = 157, and 157 *
        // 4 = 628, which is four segments, one full wavelength when the view is card-wide, so each
        // repeat begins on an identical-looking wave.
        waveAnimator = ValueAnimator.ofFloat(cardWidth / 3 * 4);
        waveAnimator.setInterpolator(new LinearInterpolator());
        waveAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                waveOffset = (float) animation.getAnimatedValue();
                // The redraw is posted 32 ms after each update rather than at once.
                postInvalidateDelayed(32);
            }
        });
        waveAnimator.setDuration(2000);
        waveAnimator.setRepeatCount(ValueAnimator.INFINITE);

        animState = STATE_IDLE;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Integer division: a view 472 px wide and 114 px tall gives segmentWidth 157 and centerY
        // 57.
        segmentWidth = getWidth() / 3;
        centerY = getHeight() / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        updatePaths();

        // updatePaths has just rebuilt both paths at their base position, so the offset is applied
        // once per frame and does not accumulate.
        frontPath.offset(waveOffset, 0);
        backPath.offset(waveOffset, 0);

        canvas.save();

        // The clip comes from the fixed card-size path, not from the view bounds; the front wave
        // is filled first and the back wave is drawn over it.
        canvas.clipPath(clipPath);
        canvas.drawPath(frontPath, frontPaint);
        canvas.drawPath(backPath, backPaint);
        canvas.restore();
    }

    /**
     * Rebuilds both closed shapes from scratch on every draw. The top-to-bottom gradient is
     * created at the first draw from the height at that moment, then reused by both paints.
     */
    private void updatePaths() {
        if (gradient == null) {
            gradient = new LinearGradient(0, 0, 0, getHeight(), startColor, endColor, Shader.TileMode.CLAMP);
        }
        frontPaint.setShader(gradient);
        backPaint.setShader(gradient);

        backPath.reset();
        // The back wave spans -4 to +4 segments, so at any offset from 0 up to four segments it
        // still covers the visible 0 to 3 segment range.
        backPath.moveTo(-4 * segmentWidth, centerY);
        frontPath.reset();
        // The front wave is the back wave moved one segment left, spanning -5 to +3 segments,
        // which puts it a quarter wavelength out of phase.
        frontPath.moveTo(-4 * segmentWidth - segmentWidth, centerY);

        int waveHeight = BTScreenUtils.dp2px(getContext(), 8);

        for (int i = 0; i < 4; i++) {
            int startX = -3 + i * 2;
            // i = 0..3 gives startX -3, -1, 1, 3, and each curve ends one segment later at
            // centerY, two segments after the previous end. Even i bends the curve toward the
            // bottom edge and odd i toward the top edge, so troughs and crests alternate.
            int controlY = i % 2 == 0 ? centerY * 2 - waveHeight : waveHeight;

            backPath.quadTo(
                    startX * segmentWidth, controlY,
                    (startX + 1) * segmentWidth, centerY
            );
            frontPath.quadTo(
                    startX * segmentWidth - segmentWidth, controlY,
                    (startX + 1) * segmentWidth - segmentWidth, centerY
            );
        }

        // Drops to the bottom edge (centerY * 2) at both ends and closes, so the whole area below
        // the wave line is filled.
        backPath.lineTo(4 * segmentWidth, centerY * 2);
        backPath.lineTo(-4 * segmentWidth, centerY * 2);
        backPath.close();
        frontPath.lineTo(4 * segmentWidth - segmentWidth, centerY * 2);
        frontPath.lineTo(-4 * segmentWidth - segmentWidth, centerY * 2);
        frontPath.close();

    }

    /**
     * Posted by resume() with a 200 ms delay; when it runs, it marks the state as running and
     * resumes the paused animator.
     */
    private Runnable resumeRunnable = new Runnable() {
        @Override
        public void run() {
            if (waveAnimator != null) {
                animState = STATE_RUNNING;
                waveAnimator.resume();
            }
        }
    };
}
