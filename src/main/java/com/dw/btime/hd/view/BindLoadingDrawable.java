/*
 * Draws a faint full ring with a quarter arc over it. While started, it reschedules itself every
 * 16 ms through the drawable callback. The arc angle comes from elapsed time rather than a frame
 * count, so a late frame still draws where the clock says. scheduleSelf and invalidateSelf only
 * take effect while a Callback, such as the host view, is set.
 */
package com.dw.btime.hd.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

/**
 * The spinner of the device binding page: an arc of the given stroke width turning round the
 * drawable's bounds while started.
 */
public class BindLoadingDrawable extends Drawable implements Animatable, Runnable {
    private static final long FRAME_DELAY = 16L;
    private static final long TURN_DURATION = 1000L;

    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    private final float strokeWidth;
    private boolean running;
    private long startTime;
    private float angle;

    public BindLoadingDrawable(Context context, int strokeWidth) {
        this.strokeWidth = strokeWidth;
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setStrokeWidth(strokeWidth);
        arcPaint.setColor(0xFF4BB4F0);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(strokeWidth);
        trackPaint.setColor(0x334BB4F0);
    }

    @Override
    public void draw(Canvas canvas) {
        // A stroke is centred on its path, so insetting by half its width keeps the whole ring
        // inside the bounds; a 4 px stroke insets by 2 px.
        float half = strokeWidth / 2f;
        arcRect.set(getBounds());
        arcRect.inset(half, half);
        canvas.drawOval(arcRect, trackPaint);
        // Starting at angle - 90 puts angle 0 at twelve o'clock. The sweep of 90 draws a quarter
        // circle.
        canvas.drawArc(arcRect, angle - 90, 90, false, arcPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        arcPaint.setAlpha(alpha);
        // Keeps the track at its 0x33 share of the arc's alpha; alpha 128 gives 51 * 128 / 255 =
        // 25.
        trackPaint.setAlpha(0x33 * alpha / 255);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        arcPaint.setColorFilter(colorFilter);
        trackPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void start() {
        if (running) {
            return;
        }
        running = true;
        // Elapsed time is measured from here, so after a restart the arc's position is counted
        // from zero again.
        startTime = SystemClock.uptimeMillis();
        scheduleSelf(this, startTime + FRAME_DELAY);
    }

    @Override
    public void stop() {
        running = false;
        unscheduleSelf(this);
        invalidateSelf();
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void run() {
        // Drops a tick that was already queued when stop ran.
        if (!running) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        // One turn per second: 1250 ms elapsed gives 250 % 1000 = 250, that is 90 degrees.
        angle = ((now - startTime) % TURN_DURATION) * 360f / TURN_DURATION;
        invalidateSelf();
        scheduleSelf(this, now + FRAME_DELAY);
    }
}
