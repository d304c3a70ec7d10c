/*
 * Draws five star paths, filling the first round(star) of them, and lets touch set whole-star
 * ratings. The star field is shared by setStar, onDraw and onTouchEvent; setStar clamps it and
 * redraws. Sizes are fixed in dp at construction, and onMeasure asks for exactly one row of stars
 * plus padding.
 */
package com.dw.btime.litclass.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * A row of five stars showing a remark rating in whole stars. While it is clickable, touching or
 * dragging over it sets the rating (at least one star) and tells the listener.
 */
public class BTRatingBar extends View {
    private static final int NUM_STARS = 5;

    public interface OnRatingChangeListener {
        void onRatingChange(float ratingCount);
    }

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint emptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path starPath = new Path();
    /**
     * Kept within 0 to 5 by setStar, but it may be fractional; drawing and touch both compare with
     * its rounded value.
     */
    private float star;
    private float starSize;
    private float starSpacing;
    private OnRatingChangeListener listener;

    public BTRatingBar(Context context) {
        this(context, null);
    }

    public BTRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A 24 dp star and an 8 dp gap; at density 2.0 that is 48 px and 16 px.
        starSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
        starSpacing = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        fillPaint.setColor(0xFFFFB400);
        fillPaint.setStyle(Paint.Style.FILL);
        emptyPaint.setColor(0xFFDDDDDD);
        emptyPaint.setStyle(Paint.Style.FILL);
    }

    public void setStar(float star) {
        // setStar(7) stores 5 and setStar(-1) stores 0.
        this.star = Math.max(0, Math.min(NUM_STARS, star));
        invalidate();
    }

    public float getStar() {
        return star;
    }

    public void setOnRatingChangeListener(OnRatingChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is 5*24 + 4*8 = 152 dp plus padding; resolveSize lets the parent's spec cap it.
        int width = (int) (NUM_STARS * starSize + (NUM_STARS - 1) * starSpacing) + getPaddingLeft() + getPaddingRight();
        int height = (int) starSize + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float top = getPaddingTop();
        for (int i = 0; i < NUM_STARS; i++) {
            buildStar(left + i * (starSize + starSpacing), top, starSize);
            // A value of 2.5 fills three stars and 2.4 fills two.
            canvas.drawPath(starPath, i < Math.round(star) ? fillPaint : emptyPaint);
        }
    }

    /**
     * Ten points are laid 36 degrees apart, starting straight up at -90 degrees, alternating
     * between the outer radius and an inner one at 40% of it.
     */
    private void buildStar(float left, float top, float size) {
        starPath.reset();
        float cx = left + size / 2f;
        float cy = top + size / 2f;
        float outer = size / 2f;
        float inner = outer * 0.4f;
        for (int i = 0; i < 10; i++) {
            double angle = Math.PI / 5 * i - Math.PI / 2;
            float r = (i % 2 == 0) ? outer : inner;
            float x = (float) (cx + r * Math.cos(angle));
            float y = (float) (cy + r * Math.sin(angle));
            if (i == 0) {
                starPath.moveTo(x, y);
            } else {
                starPath.lineTo(x, y);
            }
        }
        starPath.close();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A bar that is not clickable or is disabled only displays; returning false passes the
        // touch on.
        if (!isClickable() || !isEnabled()) {
            return false;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
            float x = event.getX() - getPaddingLeft();
            // Each slot is a star plus the gap after it. With a 64 px slot, x=10 gives 1, x=50 (in
            // the gap) still gives 1, and x=70 gives 2. Touches left of the stars clamp to 1 and
            // those past the end clamp to 5.
            int stars = Math.max(1, Math.min(NUM_STARS, (int) Math.ceil(x / (starSize + starSpacing))));
            // The listener fires only when the count changes, so dragging within one star does not
            // repeat calls.
            if (stars != Math.round(star)) {
                setStar(stars);
                if (listener != null) {
                    listener.onRatingChange(stars);
                }
            }
            // Stops a scrolling parent from taking over the drag once it has started on the bar.
            if (action == MotionEvent.ACTION_DOWN && getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            return true;
        }
        // Other actions, such as cancel, are not consumed.
        return false;
    }
}
