/*
 * Keeps a float rating clamped between minRating and 5 and draws it as five star paths. Every
 * change goes through setRatingInternal, which redraws and notifies the listener with a fromUser
 * flag. Touches map the x position to a star count, but only when the bar is not an indicator and
 * is enabled. Measurement sizes the view to fit exactly five stars, their gaps and the padding.
 */
package com.dw.btime.mall.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * A row of five stars showing a rating from the minimum rating to 5 in whole stars. Unless it is
 * an indicator, touching or dragging over it sets the rating and tells the listener.
 */
public class SimpleRatingBar extends View {
    private static final int NUM_STARS = 5;

    public interface OnRatingBarChangeListener {
        void onRatingChanged(SimpleRatingBar ratingBar, float rating, boolean fromUser);
    }

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint emptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path starPath = new Path();
    private float rating;
    private float minRating;
    /**
     * Starts as true, so a newly built bar ignores touches until setIndicator(false) is called.
     */
    private boolean indicator = true;
    private float starSize;
    private float starSpacing;
    private OnRatingBarChangeListener listener;

    public SimpleRatingBar(Context context) {
        this(context, null);
    }

    public SimpleRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A 20 dp star and a 6 dp gap are converted to pixels once here; onMeasure, onDraw and
        // onTouchEvent all use them, so changing them moves the layout and the touch areas
        // together.
        starSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
        starSpacing = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
        fillPaint.setColor(0xFFFF6A6A);
        fillPaint.setStyle(Paint.Style.FILL);
        emptyPaint.setColor(0xFFDDDDDD);
        emptyPaint.setStyle(Paint.Style.FILL);
    }

    public void setIndicator(boolean indicator) {
        this.indicator = indicator;
    }

    public void setMinRating(float minRating) {
        // Clamped to [0, 5], e.g. setMinRating(7) stores 5 and then lifts the rating to 5, telling
        // the listener with fromUser false.
        this.minRating = Math.max(0, Math.min(NUM_STARS, minRating));
        if (rating < this.minRating) {
            setRatingInternal(this.minRating, false);
        }
    }

    public void setRating(float rating) {
        setRatingInternal(rating, false);
    }

    public float getRating() {
        return rating;
    }

    public void setOnRatingBarChangeListener(OnRatingBarChangeListener listener) {
        this.listener = listener;
    }

    private void setRatingInternal(float value, boolean fromUser) {
        // For example, with minRating 1 a value of 0 becomes 1, and 8 becomes 5.
        float newRating = Math.max(minRating, Math.min(NUM_STARS, value));
        // An unchanged value returns early with no redraw or callback, so repeated MOVE events
        // over the same star notify the listener only once.
        if (newRating == rating) {
            return;
        }
        rating = newRating;
        invalidate();
        if (listener != null) {
            listener.onRatingChanged(this, rating, fromUser);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // At density 1 this is 5*20 + 4*6 = 124 px plus horizontal padding; resolveSize then
        // honours any limit set by the parent.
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
            // The rating is rounded, so 3.5 fills four stars and 3.4 fills three.
            canvas.drawPath(starPath, i < Math.round(rating) ? fillPaint : emptyPaint);
        }
    }

    /**
     * Writes into the shared starPath, which is reset on each call, so each star must be drawn
     * before the next one is built.
     */
    private void buildStar(float left, float top, float size) {
        starPath.reset();
        float cx = left + size / 2f;
        float cy = top + size / 2f;
        float outer = size / 2f;
        float inner = outer * 0.4f;
        for (int i = 0; i < 10; i++) {
            // Ten points are placed 36° apart, starting straight up at -90°. Even indices sit on
            // the outer radius (the tips) and odd indices on the inner radius (the notches).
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
        if (indicator || !isEnabled()) {
            return super.onTouchEvent(event);
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
            float x = event.getX() - getPaddingLeft();
            // Divides x by the slot width and rounds up. With 26 px slots, x = 30 gives ceil(1.15)
            // = 2 stars. A touch in a gap counts toward the next star. Touches in the left padding
            // give 0 or less and clamp to minRating, and touches past the last star clamp to 5.
            int stars = (int) Math.ceil(x / (starSize + starSpacing));
            setRatingInternal(stars, true);
            if (action == MotionEvent.ACTION_DOWN && getParent() != null) {
                // On down, this stops ancestors from intercepting, so a sideways drag across the
                // stars is not taken over as a scroll.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            // Returning true for DOWN is what keeps the MOVE and UP events coming to this view.
            return true;
        }
        return super.onTouchEvent(event);
    }
}
