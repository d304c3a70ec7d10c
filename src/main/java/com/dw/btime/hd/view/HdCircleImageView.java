/*
 * Clips the normal image drawing to a circle centred in the padded content area, and draws without
 * clipping while the view has no usable size.
 */
package com.dw.btime.hd.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view that shows its image inside the largest circle its content area holds.
 */
public class HdCircleImageView extends AppCompatImageView {
    private final Path clipPath = new Path();

    public HdCircleImageView(Context context) {
        super(context);
    }

    public HdCircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HdCircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Padding is taken out, so the circle fits inside the content area.
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            super.onDraw(canvas);
            return;
        }
        clipPath.reset();
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        // The radius is half the shorter side: 200x100 content gives radius 50, and the area
        // outside the circle is not drawn.
        clipPath.addCircle(cx, cy, Math.min(width, height) / 2f, Path.Direction.CW);
        // Saving and restoring limits the clip to this draw, so it does not affect whatever is
        // drawn afterwards.
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
