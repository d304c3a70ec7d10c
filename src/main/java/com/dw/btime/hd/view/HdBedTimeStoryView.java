/*
 * Draws two scrolling wave lines, an opaque white one over a translucent one of opposite phase,
 * built from quadratic curves. A repeating linear animator moves scrollOffset across one screen
 * width per second, and each update redraws. onDraw rebuilds both paths from that offset. play and
 * pause move the animator between the idle, playing and paused states. Detaching cancels the
 * animator and remembers whether it was running, so attaching again restarts it.
 */
package com.dw.btime.hd.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.hd.R;

public class HdBedTimeStoryView extends View {

    private Paint primaryPaint, translucentPaint;
    private Path frontPath, backPath;
    private int screenWidth;
    private int waveHeight;
    private float waveMidY;
    private ValueAnimator scrollAnimator;
    /**
     * Horizontal shift in pixels, from 0 up to the screen width, added to every x in getPath.
     */
    private float scrollOffset;
    private float halfWaveWidth;

    /**
     * Play-state constants; only play, pause and the attach and detach callbacks change playState.
     */
    private final int statePlaying = 0;
    private final int statePaused = 1;
    private final int stateIdle = 2;
    private int playState;
    /**
     * Set on detach when the animator was running and not paused, so the next attach restarts it.
     */
    private boolean resumeOnAttach;

    public HdBedTimeStoryView(Context context) {
        this(context, null);
    }

    public HdBedTimeStoryView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HdBedTimeStoryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    public void play() {
        // Does nothing while playing; from paused it resumes where it stopped, and from idle it
        // starts from offset 0 and marks the state as playing.
        if (scrollAnimator == null || playState == statePlaying) return;
        if (playState == statePaused) {
            scrollAnimator.resume();
        } else {
            playState = statePlaying;
            scrollAnimator.start();
        }
    }

    public void pause() {
        // Ignored while idle, since nothing has been started that could be paused.
        if (scrollAnimator == null || playState == stateIdle) return;
        playState = statePaused;
        scrollAnimator.pause();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (resumeOnAttach && scrollAnimator != null) {
            resumeOnAttach = false;
            playState = statePlaying;
            // Uses start rather than resume because detaching cancelled the animator, so the wave
            // begins again from offset 0.
            scrollAnimator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (scrollAnimator != null && playState != stateIdle) {
            // Counts as running only if started and not paused, so a paused wave stays stopped
            // after it is reattached.
            resumeOnAttach = scrollAnimator.isStarted() && !scrollAnimator.isPaused();
            scrollAnimator.cancel();
            playState = stateIdle;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Sizes are recomputed on every layout; before the first layout they are 0 and both paths
        // collapse to a point.
        screenWidth = BTScreenUtils.getScreenWidth(getContext());
        waveHeight = BTScreenUtils.dp2px(getContext(), 40);
        waveMidY = waveHeight / 2f;
        // Half a wavelength is half the screen, so one full wave spans exactly the screen width.
        halfWaveWidth = screenWidth / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Both paths are rebuilt from scrollOffset on every frame.
        getPath();
        // The translucent line is drawn first, so the white line covers it where they cross.
        canvas.drawPath(backPath, translucentPaint);
        canvas.drawPath(frontPath, primaryPaint);
    }

    private void initPaints() {
        primaryPaint = new Paint();
        primaryPaint.setStrokeCap(Paint.Cap.BUTT);
        primaryPaint.setStyle(Paint.Style.STROKE);
        primaryPaint.setAntiAlias(true);
        primaryPaint.setColor(getResources().getColor(R.color.text_white));
        primaryPaint.setStrokeWidth(BTScreenUtils.dp2px(getContext(), 2));

        translucentPaint = new Paint();
        translucentPaint.setStrokeCap(Paint.Cap.BUTT);
        translucentPaint.setStyle(Paint.Style.STROKE);
        translucentPaint.setAntiAlias(true);
        translucentPaint.setColor(Color.parseColor("#33ffffff"));
        translucentPaint.setStrokeWidth(BTScreenUtils.dp2px(getContext(), 2));

        frontPath = new Path();
        backPath = new Path();
        setupAnimator();
    }

    private void setupAnimator() {
        // Scrolling by exactly one screen width per cycle, which is one wavelength, makes each
        // repeat start on the same shape the previous frame showed.
        scrollAnimator = ValueAnimator.ofFloat(0, BTScreenUtils.getScreenWidth(getContext()));
        scrollAnimator.setInterpolator(new LinearInterpolator());
        scrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollOffset = (float) animation.getAnimatedValue();
                postInvalidate();
            }
        });
        scrollAnimator.setDuration(1000);
        scrollAnimator.setRepeatCount(ValueAnimator.INFINITE);
        playState = stateIdle;
    }

    private void getPath() {
        frontPath.reset();
        backPath.reset();
        // Paths start one screen width left of the view, so at any offset from 0 to screenWidth
        // the four segments cover the visible width.
        frontPath.moveTo(-screenWidth + scrollOffset, waveMidY);
        backPath.moveTo(-screenWidth + scrollOffset, waveMidY);
        // Segments i = -1..2 end at x = halfWaveWidth * i + offset, spanning two screen widths.
        // Control points alternate between y 0 and waveHeight, and Java gives -1 % 2 == -1, so i =
        // -1 counts as odd. Each curve peaks half-way between the mid line and its control, so
        // with waveHeight 40dp the lines swing between 10dp and 30dp.
        for (int i = -1; i < 3; i++) {
            // 前后两条波形相位相反
            frontPath.quadTo(halfWaveWidth * (i - 0.5f) + scrollOffset, (i % 2 == 0) ? waveHeight : 0,
                    halfWaveWidth * i + scrollOffset, waveMidY);
            backPath.quadTo(halfWaveWidth * (i - 0.5f) + scrollOffset, (i % 2 != 0) ? waveHeight : 0,
                    halfWaveWidth * i + scrollOffset, waveMidY);
        }
    }

}
