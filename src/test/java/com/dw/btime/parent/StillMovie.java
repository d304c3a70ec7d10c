/*
 * Decodes GIF bytes into a single bitmap through BitmapFactory, keeps it on the Movie's shadow,
 * and answers size and drawing from that bitmap; the movie reports one second of play, and setting
 * any time within it draws the same frame.
 */
package com.dw.btime.parent;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.Paint;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * android.graphics.Movie as a still picture: Robolectric gives Movie no decoder (decodeByteArray
 * answers null), so a GIF the app loads as a GifDrawable shows its first frame for a second.
 */
@Implements(Movie.class)
public class StillMovie {
    /**
     * Set only by decodeByteArray; width, height and draw read it, so they expect a movie made
     * there.
     */
    private Bitmap frame;

    @Implementation
    protected static Movie decodeByteArray(byte[] data, int offset, int length) {
        Bitmap frame = BitmapFactory.decodeByteArray(data, offset, length);
        if (frame == null) {
            return null;
        }
        // The Movie is built through its non-public long constructor, then its shadow receives the
        // decoded frame.
        Movie movie = ReflectionHelpers.callConstructor(Movie.class, ClassParameter.from(long.class, 1L));
        ((StillMovie) Shadow.extract(movie)).frame = frame;
        return movie;
    }

    @Implementation
    protected int width() {
        return frame.getWidth();
    }

    @Implementation
    protected int height() {
        return frame.getHeight();
    }

    @Implementation
    protected int duration() {
        // One second; every frame in it is the same bitmap.
        return 1000;
    }

    @Implementation
    protected boolean setTime(int relativeMilliseconds) {
        return true;
    }

    @Implementation
    protected void draw(Canvas canvas, float x, float y, Paint paint) {
        canvas.drawBitmap(frame, x, y, paint);
    }

    @Implementation
    protected void draw(Canvas canvas, float x, float y) {
        // A null paint draws the bitmap with default settings.
        draw(canvas, x, y, null);
    }
}
