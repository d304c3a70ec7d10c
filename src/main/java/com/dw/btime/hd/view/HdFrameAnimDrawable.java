/*
 * Loads all frames up front. While started, each tick scheduled through the drawable callback
 * moves current on by one, wrapping at the frame count. draw shows the frame at current with the
 * stored alpha. A frame that fails to load stays null and draws nothing in its turn. With one
 * frame or none the drawable never starts, so it acts as a still image.
 */
package com.dw.btime.hd.view;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import androidx.core.content.res.ResourcesCompat;

/**
 * Frame animation over drawable resources (the playing-sound bars): shows the frames in turn at
 * the given rate while started, and the first frame when stopped. Its minimum size is the first
 * frame's size.
 */
public class HdFrameAnimDrawable extends Drawable implements Animatable, Runnable {
    private final Drawable[] frames;
    private final long frameDuration;
    private int current;
    private boolean running;
    private int alpha = 255;

    /**
     * @param fps      frames shown per second
     * @param frameIds drawable resources of the frames, in order
     */
    public HdFrameAnimDrawable(int fps, int[] frameIds, Resources res) {
        // A null array gives no frames, so draw does nothing and the intrinsic size is -1.
        int count = frameIds == null ? 0 : frameIds.length;
        frames = new Drawable[count];
        for (int i = 0; i < count; i++) {
            try {
                frames[i] = ResourcesCompat.getDrawable(res, frameIds[i], null);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }
        // 8 fps gives 125 ms per frame. 0 or a negative rate counts as 1 fps, that is 1000 ms per
        // frame.
        frameDuration = 1000L / Math.max(1, fps);
    }

    private Drawable currentFrame() {
        if (frames.length == 0) {
            return null;
        }
        // The modulo keeps the index inside the array whatever current holds.
        return frames[current % frames.length];
    }

    @Override
    public void draw(Canvas canvas) {
        Drawable frame = currentFrame();
        if (frame != null) {
            // Bounds are set on each draw as well as in onBoundsChange, so the shown frame always
            // fills this drawable.
            frame.setBounds(getBounds());
            // Alpha is stored here and applied to whichever frame is drawn, so every frame shows
            // the same value.
            frame.setAlpha(alpha);
            frame.draw(canvas);
        }
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        for (Drawable frame : frames) {
            if (frame != null) {
                frame.setBounds(bounds);
            }
        }
    }

    @Override
    public int getIntrinsicWidth() {
        Drawable frame = frames.length > 0 ? frames[0] : null;
        // -1 is Drawable's value for having no intrinsic size.
        return frame == null ? -1 : frame.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        Drawable frame = frames.length > 0 ? frames[0] : null;
        return frame == null ? -1 : frame.getIntrinsicHeight();
    }

    @Override
    public int getMinimumWidth() {
        // Turns the -1 of "no size" into a minimum of 0.
        return Math.max(0, getIntrinsicWidth());
    }

    @Override
    public int getMinimumHeight() {
        return Math.max(0, getIntrinsicHeight());
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        for (Drawable frame : frames) {
            if (frame != null) {
                frame.setColorFilter(colorFilter);
            }
        }
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void start() {
        // With one frame or none there is nothing to cycle, so running stays false.
        if (running || frames.length <= 1) {
            return;
        }
        running = true;
        scheduleSelf(this, SystemClock.uptimeMillis() + frameDuration);
    }

    @Override
    public void stop() {
        running = false;
        unscheduleSelf(this);
        // Going back to index 0 makes a stopped drawable show the first frame.
        current = 0;
        invalidateSelf();
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void run() {
        if (!running) {
            return;
        }
        // The index wraps to 0 after the last frame, e.g. with 3 frames: 0, 1, 2, 0.
        current = (current + 1) % frames.length;
        invalidateSelf();
        scheduleSelf(this, SystemClock.uptimeMillis() + frameDuration);
    }
}
