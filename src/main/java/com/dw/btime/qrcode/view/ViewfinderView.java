/*
 * Draws the scanner overlay: a white square outline, centred, two thirds of the view's shorter
 * side, plus a yellow dot for each of the most recent candidate points. Points can be added from
 * any thread: addPossibleResultPoint redraws through postInvalidate, and it and onDraw both lock
 * the same list.
 */
package com.dw.btime.qrcode.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Overlay on the camera preview: a frame in the middle and the candidate points the decoder found.
 */
public final class ViewfinderView extends View {

    /**
     * Cap on the kept points; once it is passed the oldest is dropped, so at most 20 are drawn.
     */
    private static final int MAX_RESULT_POINTS = 20;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Also the lock object shared by the writer and onDraw.
     */
    private final List<ResultPoint> possibleResultPoints = new ArrayList<ResultPoint>(5);

    public ViewfinderView(Context context) {
        this(context, null);
    }

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only schedules a redraw; invalidate has to be called on the UI thread.
     */
    public void drawViewfinder() {
        invalidate();
    }

    public void addPossibleResultPoint(ResultPoint point) {
        synchronized (possibleResultPoints) {
            possibleResultPoints.add(point);
            if (possibleResultPoints.size() > MAX_RESULT_POINTS) {
                // Index 0 is always the oldest, since points are only appended.
                possibleResultPoints.remove(0);
            }
        }
        // Outside the lock, and safe off the UI thread, unlike drawViewfinder.
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // Example: a 1080x1920 view gives size 720, left 180, top 600.
        int size = Math.min(width, height) * 2 / 3;
        int left = (width - size) / 2;
        int top = (height - size) / 2;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        paint.setColor(Color.WHITE);
        canvas.drawRect(left, top, left + size, top + size, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.YELLOW);
        // Held while iterating so a concurrent add cannot change the list mid-loop.
        synchronized (possibleResultPoints) {
            for (ResultPoint point : possibleResultPoints) {
                // Coordinates are used as given, with a fixed 6 px radius.
                canvas.drawCircle(point.getX(), point.getY(), 6, paint);
            }
        }
    }
}
