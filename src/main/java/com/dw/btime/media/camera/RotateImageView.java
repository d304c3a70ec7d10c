/*
 * Image view that draws its drawable rotated to a given angle, turning smoothly at 270 degrees per
 * second or jumping at once. setOrientation fixes a target angle and a time window, and onDraw
 * steps currentDegree toward the target on each frame, invalidating until the window ends.
 * setBitmap shows a 400 by 400 thumbnail, cross-fading from the previous one when animation was
 * last requested, and hides the view for a null bitmap.
 */
package com.dw.btime.media.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.ThumbnailUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

public class RotateImageView extends TwoStateImageView implements Rotatable {
    @SuppressWarnings("unused")
    private static final String TAG = RotateImageView.class.getSimpleName();
    /**
     * currentDegree is the angle onDraw uses, and targetDegree is where the turn ends.
     */
    private int startDegree = 0;
    private int targetDegree = 0;
    private int currentDegree = 0;

    /**
     * Direction of the running turn; true means the degree increases.
     */
    private boolean clockwise = false;

    /**
     * Last animation flag given to setOrientation; setBitmap reuses it to decide whether to
     * cross-fade.
     */
    private boolean animate = true;

    /**
     * Animation window in AnimationUtils milliseconds; onDraw snaps to targetDegree once the clock
     * passes endTime.
     */
    private long startTime = 0;
    private long endTime = 0;

    private TransitionDrawable transition;
    /**
     * Two layers for the cross-fade: slot 0 holds the old image and slot 1 the current one.
     */
    private Drawable[] drawables;
    private Bitmap thumbBitmap;

    public RotateImageView(Context context) {
        super(context);
    }

    public RotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns the target angle, not the angle currently drawn mid-animation.
     */
    protected int getDegree() {
        return targetDegree;
    }

    @Override
    public void setOrientation(int degree, boolean animation) {
        this.animate = animation;
        // Folds negative or large angles into range, e.g. -90 % 360 is -90, plus 360 gives 270,
        // and 450 gives 90.
        degree = degree >= 0 ? degree % 360 : degree % 360 + 360;
        // An unchanged target does not restart the turn, though the animate flag has already been
        // replaced.
        if (degree == targetDegree) return;
        targetDegree = degree;
        if (animate) {
            startDegree = currentDegree;
            startTime = AnimationUtils.currentAnimationTimeMillis();

            // Worked case: from 350 to 10, diff -340 becomes 20, so the turn is clockwise and
            // lasts 20 * 1000 / 270 = 74 ms instead of going 340 degrees the long way.
            int diff = targetDegree - currentDegree;
            diff = diff >= 0 ? diff : 360 + diff; // make it in range [0, 359]

            // Make it in range [-179, 180]. That's the shorted distance between the
            // two angles
            diff = diff > 180 ? diff - 360 : diff;

            clockwise = (diff >= 0);
            endTime = startTime
                    + (Math.abs(diff) * 1000 / 270);
        } else {
            // Without animation, the next draw shows the target angle straight away.
            currentDegree = targetDegree;
        }

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable d = getDrawable();
        if (d == null) return; // nothing to draw
        Rect bounds = d.getBounds();
        int w = bounds.right - bounds.left;
        int h = bounds.bottom - bounds.top;

        if (w == 0 || h == 0) return; // nothing to draw

        // Each frame moves 270 degrees per second of elapsed time away from startDegree; e.g. 200
        // ms counter-clockwise from 0 gives -54, stored as 306. invalidate requests the next frame
        // until endTime.
        if (currentDegree != targetDegree) {
            long time = AnimationUtils.currentAnimationTimeMillis();
            if (time < endTime) {
                int deltaTime = (int) (time - startTime);
                int degree = startDegree + (clockwise ? deltaTime : -deltaTime) * 270 / 1000;
                currentDegree = degree >= 0 ? degree % 360 : degree % 360 + 360;
                invalidate();
            } else {
                currentDegree = targetDegree;
            }
        }

        int left = getPaddingLeft();
        int top = getPaddingTop();
        int right = getPaddingRight();
        int bottom = getPaddingBottom();
        final int width_space = getWidth() - left - right;
        final int height_space = getHeight() - top - bottom;

        int saveCount = canvas.save();
        // Only shrinks, never enlarges: with FIT_CENTER, a drawable larger than the padded space
        // is scaled by the smaller of the two ratios about the space's centre.
        if (getScaleType() == ImageView.ScaleType.FIT_CENTER &&
                (width_space < w || height_space < h)) {
            float ratio = Math.min((float) width_space / w, (float) height_space / h);
            canvas.scale(ratio, ratio, (float) width_space / 2, (float) height_space / 2);
        }
        // Moves the origin to the centre of the padded area, rotates by the negative angle, then
        // offsets by half the drawable so it turns about its own centre.
        canvas.translate(left + width_space / 2,
                top + height_space / 2);
        canvas.rotate(-currentDegree);
        canvas.translate(-w / 2, -h / 2);

        d.draw(canvas);
        // Restores the canvas so the scale, translation and rotation do not carry over to later
        // drawing.
        canvas.restoreToCount(saveCount);
    }

    public void setBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            // ThumbnailUtils scales and centre-crops the bitmap to 400 by 400 pixels.
            thumbBitmap = ThumbnailUtils.extractThumbnail(bitmap, 400, 400);
            // Cross-fades only when an image was already set and the last setOrientation asked for
            // animation: the old layer moves to slot 0 and fades into the new one over 500 ms.
            if (drawables != null && animate) {
                drawables[0] = drawables[1];
                drawables[1] = new BitmapDrawable(getContext().getResources(), thumbBitmap);
                transition = new TransitionDrawable(drawables);
                setImageDrawable(transition);
                transition.startTransition(500);
            } else {
                // On the first image, or without animation, a fresh array leaves slot 0 empty so
                // only the new layer shows; a later animated call fills slot 0.
                drawables = new Drawable[2];
                drawables[1] = new BitmapDrawable(getContext().getResources(), thumbBitmap);
                setImageDrawable(drawables[1]);
            }
            setVisibility(View.VISIBLE);
        } else {
            // A null bitmap clears all image state and removes the view from layout with GONE.
            thumbBitmap = null;
            drawables = null;
            setImageDrawable(null);
            setVisibility(View.GONE);
        }
    }
}
