/*
 * Animated drawable built on android.graphics.Movie. draw lazily allocates one ARGB_8888 bitmap at
 * the movie's native size, clears it, sets the movie time and scales the frame into the bounds.
 * start records a start time and schedules a runnable that invalidates and reschedules itself
 * every 16 ms while running. stop saves the elapsed position so that a later start resumes there.
 * recycle stops, frees the bitmap and drops the movie, after which draw and start do nothing.
 */
package com.dw.core.imageloader.gif;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

/**
 * GIF 动图：用 android.graphics.Movie 解码后的帧，按时间把当前帧画到 bounds 里。
 * start 后不断 invalidateSelf 推动动画，stop 停在当前帧。
 */
public class GifDrawable extends Drawable implements Animatable {

    private static final long FRAME_DELAY = 16L;

    private Movie movie;
    private final int width;
    private final int height;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Bitmap frame;
    private Canvas frameCanvas;
    private boolean running;
    private long startTime;
    private int stoppedTime;
    private boolean recycled;

    /**
     * Self-rescheduling tick. It checks running first, so a tick already queued when stop runs
     * does not restart the loop.
     */
    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            if (running) {
                invalidateSelf();
                scheduleSelf(this, SystemClock.uptimeMillis() + FRAME_DELAY);
            }
        }
    };

    /**
     * @param width  显示宽度，小于等于 0 时用 GIF 原宽
     * @param height 显示高度，小于等于 0 时用 GIF 原高
     */
    public GifDrawable(Movie movie, int width, int height) {
        this.movie = movie;
        this.width = width > 0 ? width : movie.width();
        this.height = height > 0 ? height : movie.height();
    }

    /**
     * 一轮动画的毫秒数
     */
    public int getDuration() {
        return movie == null ? 0 : movie.duration();
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    /**
     * Returns the position within one loop in ms. While running it is the time since startTime
     * modulo the duration; when stopped it is the saved stoppedTime; for a movie with no duration
     * it is 0. Example: with duration 1000, 2500 ms after the start gives 500.
     */
    private int currentTime() {
        int duration = getDuration();
        if (duration <= 0) {
            return 0;
        }
        if (!running) {
            return stoppedTime;
        }
        return (int) ((SystemClock.uptimeMillis() - startTime) % duration);
    }

    @Override
    public void draw(Canvas canvas) {
        if (recycled || movie == null || movie.width() <= 0 || movie.height() <= 0) {
            return;
        }
        if (frame == null) {
            // Allocated once at the movie's own size; the display size only affects the scaling
            // into bounds.
            frame = Bitmap.createBitmap(movie.width(), movie.height(), Bitmap.Config.ARGB_8888);
            frameCanvas = new Canvas(frame);
        }
        // Cleared each time so that transparent GIF pixels do not keep the previous frame.
        frame.eraseColor(0);
        movie.setTime(currentTime());
        movie.draw(frameCanvas, 0, 0);
        Rect bounds = getBounds();
        canvas.drawBitmap(frame, null, bounds, paint);
    }

    @Override
    public void start() {
        if (running || recycled) {
            return;
        }
        running = true;
        // Moving startTime back by stoppedTime makes currentTime resume where stop left it; a
        // drawable stopped at 300 ms restarts at 300.
        startTime = SystemClock.uptimeMillis() - stoppedTime;
        scheduleSelf(nextFrame, SystemClock.uptimeMillis() + FRAME_DELAY);
        invalidateSelf();
    }

    @Override
    public void stop() {
        if (!running) {
            return;
        }
        // Must be read before running is cleared, since currentTime returns stoppedTime once not
        // running.
        stoppedTime = currentTime();
        running = false;
        unscheduleSelf(nextFrame);
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    public boolean isStarted() {
        return running;
    }

    /**
     * 停止并释放帧缓存，之后不再绘制
     */
    public void recycle() {
        stop();
        recycled = true;
        if (frame != null) {
            frame.recycle();
            frame = null;
            frameCanvas = null;
        }
        movie = null;
    }

    public boolean isRecycled() {
        return recycled;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public String toString() {
        return "GifDrawable{" + width + "x" + height + ", duration=" + getDuration() + ", running=" + running
                + ", recycled=" + recycled + "}";
    }
}
