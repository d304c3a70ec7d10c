/*
 * A sticker's state is its center, unrotated size, rotation in degrees and two flip flags, all in
 * this view's pixels. onDraw paints in a canvas moved to the center and rotated, and onTouchEvent
 * maps each touch back into that same frame with toLocal to hit-test the handles and the body.
 * setImageInitDimen has to come before setMargin, because setMargin derives the center from the
 * size. Dragging moves the center within the view, and the bottom right handle scales about the
 * center and rotates by the change of the finger's angle. notifyChanged reports the result once,
 * when a gesture that moved ends.
 */
package com.dw.btime.event.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dw.btime.dto.sticker.StickerData;

/**
 * One sticker over a photo. The page covers the fitted photo area (setScreenDimen); the sticker is
 * a bitmap of setImageInitDimen's size at setMargin's position, rotated and flipped. When focused
 * it shows a frame with four handles: delete (top left), flip horizontally (top right), flip
 * vertically (bottom left), and scale and rotate (bottom right). Dragging moves it. Every change
 * is reported with the sticker's rect in units of the photo area's shorter side (the units of
 * StickerData.getLocation) and its rotation in degrees. Touches outside the sticker pass on to
 * the views below.
 */
public class StickerPage extends FrameLayout {

    public interface OnControlClickListener {
        void onDeleteClicked(StickerPage view, StickerData stickerData);

        void onImgClicked(StickerPage view, StickerData stickerData);

        void onTextClicked(StickerPage view, StickerData stickerData);

        void onImgTouched(StickerPage view, StickerData stickerData);

        void onCoverHide(StickerPage view, StickerData stickerData);

        void onStickerChanged(StickerPage view, StickerData stickerData, RectF rectF, float rotate);

        void onStickerFlipHorizontal(StickerPage view, StickerData stickerData);

        void onStickerFlipVertical(StickerPage view, StickerData stickerData);
    }

    /**
     * Gesture kinds: none, moving the sticker, or scaling and rotating from the bottom right
     * handle.
     */
    private static final int MODE_NONE = 0;
    private static final int MODE_DRAG = 1;
    private static final int MODE_ZOOM = 2;

    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handleMarkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused for each draw: the sticker's bounds centered on the origin of the rotated canvas.
     */
    private final RectF drawRect = new RectF();
    /**
     * Handle circles are 11dp in radius. Touches hit them within 1.5 times that radius, see near.
     */
    private final float handleRadius;
    /**
     * Smallest allowed size of the sticker's shorter side while scaling, 24dp.
     */
    private final float minSize;
    private final int touchSlop;

    private StickerData stickerData;
    private Bitmap stickerBitmap;
    private OnControlClickListener listener;
    private boolean isText;
    private boolean isLoading;
    private boolean isLocal;
    private boolean controlShown;
    private boolean horizontalFlipped;
    private boolean verticalFlipped;
    /**
     * Center in view pixels. Rotation and flips turn about this point.
     */
    private float centerX;
    private float centerY;
    /**
     * Unrotated size. Scaling changes both sides by the same factor, so the aspect ratio is kept.
     */
    private float stickerWidth;
    private float stickerHeight;
    private float rotation;
    /**
     * Fallback size of the area, used for clamping and for units before the view is laid out.
     */
    private int screenWidth;
    private int screenHeight;

    private int mode = MODE_NONE;
    /**
     * downX/downY hold where the gesture began, for the slop test. lastX/lastY hold the previous
     * event, for drag deltas.
     */
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private boolean moved;
    /**
     * Captured when the zoom handle is pressed. Each move is measured against these and not
     * against the previous move, so no rounding error builds up.
     */
    private float startDistance;
    private float startAngle;
    private float startWidth;
    private float startHeight;
    private float startRotation;

    public StickerPage(Context context) {
        this(context, null);
    }

    public StickerPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A FrameLayout skips onDraw by default; without this the sticker and its frame would
        // never be painted.
        setWillNotDraw(false);
        float density = getResources().getDisplayMetrics().density;
        handleRadius = 11 * density;
        minSize = 24 * density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
        // Dashes of 8dp, gaps of 4dp.
        framePaint.setPathEffect(new DashPathEffect(new float[]{8 * density, 4 * density}, 0));
        handlePaint.setColor(0xCC000000);
        handleMarkPaint.setColor(Color.WHITE);
        handleMarkPaint.setStrokeWidth(2 * density);
        handleMarkPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setOnControlClickListener(OnControlClickListener listener) {
        this.listener = listener;
    }

    public void setStickerData(StickerData stickerData) {
        this.stickerData = stickerData;
    }

    public StickerData getStickerData() {
        return stickerData;
    }

    /**
     * Decides whether a tap calls onTextClicked or onImgClicked.
     */
    public void setIsText(boolean isText) {
        this.isText = isText;
    }

    public void setIsLoading(boolean isLoading) {
        this.isLoading = isLoading;
        invalidate();
    }

    public void setLocal(boolean local) {
        this.isLocal = local;
    }

    public void setStickerImage(Bitmap bitmap) {
        this.stickerBitmap = bitmap;
        invalidate();
    }

    /**
     * Each call toggles one flag; onDraw turns a flag into a mirror scale of -1 on that axis.
     */
    public void flipSticker(boolean horizontal) {
        if (horizontal) {
            horizontalFlipped = !horizontalFlipped;
        } else {
            verticalFlipped = !verticalFlipped;
        }
        invalidate();
    }

    /**
     * Sets the rotation in degrees.
     */
    public void rotate(float degrees) {
        // Absolute, not added to the current rotation. Positive degrees turn clockwise on screen,
        // as Canvas.rotate does.
        rotation = degrees;
        invalidate();
    }

    public void setImageInitDimen(int width, int height) {
        stickerWidth = width;
        stickerHeight = height;
        invalidate();
    }

    public void setScreenDimen(int width, int height) {
        screenWidth = width;
        screenHeight = height;
    }

    /**
     * Places the sticker's unrotated top left corner; the size must be set before.
     */
    public void setMargin(int left, int top) {
        // For example, size 100x60 and margin (20, 30) give center (70, 60). If the size is still
        // 0, the center lands on the corner itself.
        centerX = left + stickerWidth / 2f;
        centerY = top + stickerHeight / 2f;
        invalidate();
    }

    public void showControl(boolean show) {
        controlShown = show;
        invalidate();
    }

    public boolean getControlShown() {
        return controlShown;
    }

    /**
     * Brings this sticker to the front with its controls, and hides the controls of the other
     * stickers on the same photo.
     */
    public void focus() {
        // Only sibling StickerPages lose their controls; other children are left as they are.
        ViewGroup parent = getParent() instanceof ViewGroup ? (ViewGroup) getParent() : null;
        if (parent != null) {
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                if (child instanceof StickerPage && child != this) {
                    ((StickerPage) child).showControl(false);
                }
            }
        }
        // bringToFront also puts this sticker first in touch order, so it gets the next touch
        // where stickers overlap.
        bringToFront();
        showControl(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until a positive size has been set.
        if (stickerWidth <= 0 || stickerHeight <= 0) {
            return;
        }
        float halfW = stickerWidth / 2f;
        float halfH = stickerHeight / 2f;
        drawRect.set(-halfW, -halfH, halfW, halfH);
        // A recycled bitmap is skipped, because drawing one throws.
        if (stickerBitmap != null && !stickerBitmap.isRecycled()) {
            int save = canvas.save();
            canvas.translate(centerX, centerY);
            canvas.rotate(rotation);
            // The mirror is applied after the rotation, so flips act along the sticker's own axes
            // and not along the screen's.
            canvas.scale(horizontalFlipped ? -1 : 1, verticalFlipped ? -1 : 1);
            canvas.drawBitmap(stickerBitmap, null, drawRect, bitmapPaint);
            canvas.restoreToCount(save);
        }
        // The frame is rotated but not flipped, so each handle stays at the same corner whatever
        // the flips are.
        if (controlShown) {
            int save = canvas.save();
            canvas.translate(centerX, centerY);
            canvas.rotate(rotation);
            canvas.drawRect(drawRect, framePaint);
            drawHandle(canvas, -halfW, -halfH, 0);
            drawHandle(canvas, halfW, -halfH, 1);
            drawHandle(canvas, -halfW, halfH, 2);
            drawHandle(canvas, halfW, halfH, 3);
            canvas.restoreToCount(save);
        }
    }

    private void drawHandle(Canvas canvas, float x, float y, int kind) {
        canvas.drawCircle(x, y, handleRadius, handlePaint);
        // The mark inside a handle spans 0.45 of its radius each way from the center.
        float m = handleRadius * 0.45f;
        switch (kind) {
            case 0: // delete: a cross
                canvas.drawLine(x - m, y - m, x + m, y + m, handleMarkPaint);
                canvas.drawLine(x - m, y + m, x + m, y - m, handleMarkPaint);
                break;
            case 1: // flip horizontally
                canvas.drawLine(x - m, y, x + m, y, handleMarkPaint);
                break;
            case 2: // flip vertically
                canvas.drawLine(x, y - m, x, y + m, handleMarkPaint);
                break;
            default: // scale and rotate
                canvas.drawLine(x - m, y - m, x + m, y + m, handleMarkPaint);
                break;
        }
    }

    /**
     * The touch point in the sticker's unrotated frame, relative to its center.
     */
    private float[] toLocal(float x, float y) {
        // Undoes the rotation so that hit tests can use the unrotated rectangle. For example, at
        // rotation 90 a touch 10px below the center gives dx 0 and dy 10, and the result is (10,
        // 0): the right edge of the sticker, which is where the rotation drew it.
        double rad = Math.toRadians(-rotation);
        float dx = x - centerX;
        float dy = y - centerY;
        float lx = (float) (dx * Math.cos(rad) - dy * Math.sin(rad));
        float ly = (float) (dx * Math.sin(rad) + dy * Math.cos(rad));
        return new float[]{lx, ly};
    }

    private boolean near(float[] p, float x, float y) {
        float dx = p[0] - x;
        float dy = p[1] - y;
        // 2.25 is 1.5 squared, so the hit radius is 1.5 times handleRadius, 16.5dp at 11dp.
        return dx * dx + dy * dy <= handleRadius * handleRadius * 2.25f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                // Each down resets moved and both anchor points, so no state from the last gesture
                // is left over.
                float[] p = toLocal(x, y);
                float halfW = stickerWidth / 2f;
                float halfH = stickerHeight / 2f;
                moved = false;
                downX = lastX = x;
                downY = lastY = y;
                // Handles are tested only while the controls show, and in the order delete, flip
                // horizontally, flip vertically, zoom. Where handles overlap on a tiny sticker,
                // the earlier one wins.
                if (controlShown) {
                    if (near(p, -halfW, -halfH)) {
                        if (listener != null) {
                            listener.onDeleteClicked(this, stickerData);
                        }
                        // Delete changes nothing here; what happens to the view is up to the
                        // listener.
                        return true;
                    }
                    if (near(p, halfW, -halfH)) {
                        flipSticker(true);
                        if (listener != null) {
                            listener.onStickerFlipHorizontal(this, stickerData);
                        }
                        return true;
                    }
                    if (near(p, -halfW, halfH)) {
                        flipSticker(false);
                        if (listener != null) {
                            listener.onStickerFlipVertical(this, stickerData);
                        }
                        return true;
                    }
                    if (near(p, halfW, halfH)) {
                        mode = MODE_ZOOM;
                        startDistance = distanceToCenter(x, y);
                        startAngle = angleToCenter(x, y);
                        startWidth = stickerWidth;
                        startHeight = stickerHeight;
                        startRotation = rotation;
                        // Keeps a scrolling parent from taking over the gesture.
                        requestParentDisallow();
                        return true;
                    }
                }
                // Tested in the local frame, so a rotated sticker is hit on its drawn shape and
                // not on an axis-aligned box.
                if (Math.abs(p[0]) <= halfW && Math.abs(p[1]) <= halfH) {
                    mode = MODE_DRAG;
                    requestParentDisallow();
                    if (listener != null) {
                        listener.onImgTouched(this, stickerData);
                    }
                    return true;
                }
                // Returning false on down lets the touch reach the views below, and this view gets
                // no further events of that gesture.
                mode = MODE_NONE;
                return false;
            }
            case MotionEvent.ACTION_MOVE:
                if (mode == MODE_DRAG) {
                    // moved latches once the finger leaves the slop square. lastX/lastY still
                    // advance before that, so the distance inside the slop is dropped. With a slop
                    // of 8, moves to 5px and then 10px shift the sticker by 5px only.
                    if (Math.abs(x - downX) > touchSlop || Math.abs(y - downY) > touchSlop) {
                        moved = true;
                    }
                    if (moved) {
                        // Keeps the center inside the area, though up to half the sticker may
                        // still reach past its edge.
                        centerX = clamp(centerX + x - lastX, 0, getWidth() > 0 ? getWidth() : screenWidth);
                        centerY = clamp(centerY + y - lastY, 0, getHeight() > 0 ? getHeight() : screenHeight);
                        invalidate();
                    }
                } else if (mode == MODE_ZOOM) {
                    moved = true;
                    float distance = distanceToCenter(x, y);
                    if (startDistance > 0) {
                        // For example, a start distance of 50 and a current one of 75 give 1.5, so
                        // 100x60 becomes 150x90. A press exactly on the center gives startDistance
                        // 0, and then the size is not changed.
                        float scale = distance / startDistance;
                        float width = startWidth * scale;
                        float height = startHeight * scale;
                        // A size whose shorter side falls below minSize is rejected as a whole,
                        // but the rotation below still applies.
                        if (Math.min(width, height) >= minSize) {
                            stickerWidth = width;
                            stickerHeight = height;
                        }
                    }
                    // The rotation is the start rotation plus the change in the finger's angle
                    // around the center: pressing at 45° and moving to 90° adds 45. atan2 wraps at
                    // ±180, so the value can leave that range while drawing the same.
                    rotation = startRotation + angleToCenter(x, y) - startAngle;
                    invalidate();
                }
                // Updated in every mode, including during the slop phase.
                lastX = x;
                lastY = y;
                // A gesture that started outside the sticker is not consumed.
                return mode != MODE_NONE;
            case MotionEvent.ACTION_UP:
                // A drag that never left the slop counts as a tap.
                if (mode == MODE_DRAG && !moved && listener != null) {
                    if (isText) {
                        listener.onTextClicked(this, stickerData);
                    } else {
                        listener.onImgClicked(this, stickerData);
                    }
                }
                // Listeners get one report per gesture, at its end, not one per move.
                if ((mode == MODE_DRAG || mode == MODE_ZOOM) && moved) {
                    notifyChanged();
                }
                mode = MODE_NONE;
                return true;
            // A cancel still reports a completed move, but it never counts as a tap.
            case MotionEvent.ACTION_CANCEL:
                if (moved) {
                    notifyChanged();
                }
                mode = MODE_NONE;
                return true;
            default:
                // Other actions, such as a second finger, are consumed while a gesture runs and
                // are otherwise ignored.
                return mode != MODE_NONE;
        }
    }

    private void requestParentDisallow() {
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    private float distanceToCenter(float x, float y) {
        float dx = x - centerX;
        float dy = y - centerY;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    private float angleToCenter(float x, float y) {
        return (float) Math.toDegrees(Math.atan2(y - centerY, x - centerX));
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    private void notifyChanged() {
        if (listener == null) {
            return;
        }
        // Falls back to the screen dimensions before layout, as the drag clamp does.
        int width = getWidth() > 0 ? getWidth() : screenWidth;
        int height = getHeight() > 0 ? getHeight() : screenHeight;
        // For example, a 1080x720 area gives a unit of 720. A 144x72 sticker centered at (360,
        // 360) then gives the rect (0.4, 0.45, 0.6, 0.55). The rect is the unrotated bounds, and
        // the rotation is passed beside it.
        float unit = Math.min(width, height);
        // With no size known yet, nothing is reported.
        if (unit <= 0) {
            return;
        }
        float left = centerX - stickerWidth / 2f;
        float top = centerY - stickerHeight / 2f;
        RectF rectF = new RectF(left / unit, top / unit, (left + stickerWidth) / unit, (top + stickerHeight) / unit);
        listener.onStickerChanged(this, stickerData, rectF, rotation);
    }
}
