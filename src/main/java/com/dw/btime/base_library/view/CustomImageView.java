/*
 * Draws the image clipped to a circle, a rounded rectangle with selectable corners, or a centred
 * oval, with an optional border that follows the same shape. onDraw paints a white mask of the
 * shape into an offscreen layer. It then draws the drawable with an SRC_IN transfer mode, so only
 * pixels over the mask survive, strokes the border, and composites the layer. The shape and its
 * sizes come from XML attributes in the constructor or from the setType methods, which replace the
 * type and request a redraw. The normal type, and devices below Lollipop, fall back to plain
 * ImageView drawing.
 */
package com.dw.btime.base_library.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.dw.btime.base_library.R;

import java.lang.reflect.Field;

public class CustomImageView extends AppCompatImageView {

    /**
     * Shape selector stored in mType; TYPE_NORMAL turns masking off.
     */
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_CIRCLE = 1;
    public static final int TYPE_ROUND_RECT = 2;
    public static final int TYPE_OVAL = 3;

    /**
     * Bit flags naming corners; they are combined with OR for mCornerLoc, so ALL is 0x0F.
     */
    public static final int LEFT_TOP = 0x01;
    public static final int LEFT_BOTTOM = 0x02;
    public static final int RIGHT_TOP = 0x04;
    public static final int RIGHT_BOTTOM = 0x08;
    public static final int ALL = LEFT_TOP | LEFT_BOTTOM | RIGHT_TOP | RIGHT_BOTTOM;

    /**
     * Circle radius in pixels; -1 means use half the shorter side of the view.
     */
    private int mRadius = -1;
    private int mCorner = 0;
    /**
     * Corners that stay rounded in TYPE_ROUND_RECT; onDraw squares off the rest.
     */
    private int mCornerLoc = ALL;
    private int mType;
    /**
     * Reused across draws so no rectangle is allocated per frame; onDraw overwrites its bounds
     * each time.
     */
    private RectF mRectF;

    /**
     * Oval half-height and half-width in pixels; the oval is drawn only when both are positive.
     */
    private int mVerRadius = -1;
    private int mHorRadius = -1;

    private PorterDuffXfermode xfermode;
    private Paint mPaint;
    /**
     * Cleared whenever a new drawable is set, so a paint belonging to the previous drawable is not
     * reused.
     */
    private Paint drawablePaint;

    private int mBorderWidth;
    private int mBorderColor;


    public CustomImageView(Context context) {
        this(context, null);
    }

    public CustomImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CustomImageView, defStyleAttr,
                0);

        // Only the size attributes of the chosen type are read, and the others keep their field
        // defaults. The corner location and border are read for every type.
        mType = ta.getInt(R.styleable.CustomImageView_imgType, TYPE_NORMAL);
        switch (mType){
            case TYPE_CIRCLE:
                mRadius = ta.getDimensionPixelOffset(R.styleable.CustomImageView_radius, -1);
                break;
            case TYPE_ROUND_RECT:
                mCorner = ta.getDimensionPixelOffset(R.styleable.CustomImageView_corner, 0);
                break;
            case TYPE_OVAL:
                mVerRadius = ta.getDimensionPixelOffset(R.styleable.CustomImageView_vertical_radius, -1);
                mHorRadius = ta.getDimensionPixelOffset(R.styleable.CustomImageView_horizontal_radius, -1);
                break;
        }
        mCornerLoc = ta.getInt(R.styleable.CustomImageView_cornerLoc, ALL);
        mBorderWidth = ta.getDimensionPixelOffset(R.styleable.CustomImageView_border_width, 0);
        mBorderColor = ta.getColor(R.styleable.CustomImageView_border_color, Color.WHITE);
        ta.recycle();

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        // SRC_IN keeps source pixels only where the destination, here the white mask, is already
        // opaque.
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The layer call below uses the flag-free saveLayer overload, which Android provides from
        // API 21.
        if (mType == TYPE_NORMAL || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
            super.onDraw(canvas);
            return;
        }

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        float cw = width / 2f;
        float ch = height / 2f;

        // Everything up to restoreToCount goes into this offscreen layer, so the transfer mode
        // sees only the mask and not what the parent already drew.
        int layer = canvas.saveLayer(0, 0, width, height, null);

        if(mRectF == null){
            mRectF = new RectF(0, 0, width, height);

        }else{
            mRectF.set(0, 0, width, height);
        }

        // Only the mask's alpha matters; SRC_IN takes its colour from the image.
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.FILL);

        switch (mType){
            case TYPE_CIRCLE:
                // Example: a 200 by 100 view with no radius set gets r = min(100, 50) = 50.
                float r = mRadius == -1 ? Math.min(cw, ch) : mRadius;
                canvas.drawCircle(cw, ch, r, mPaint);
                break;
            case TYPE_ROUND_RECT:
                // With mCorner at zero no mask is painted, so the SRC_IN image leaves the layer
                // empty.
                if(mCorner > 0){
                    canvas.drawRoundRect(mRectF, mCorner, mCorner, mPaint);
                    // Square off the corners that are not selected for rounding
                    int loc = mCornerLoc ^ ALL;
                    // Example: mCornerLoc = LEFT_TOP | RIGHT_TOP = 0x05 gives loc = 0x0A, so white
                    // squares fill the two bottom corners of the rounded mask.
                    if((loc & LEFT_TOP) != 0){
                        clipTopLeft(canvas, mPaint, mCorner, width, height);
                    }
                    if((loc & RIGHT_TOP) != 0){
                        clipTopRight(canvas, mPaint, mCorner, width, height);
                    }
                    if((loc & LEFT_BOTTOM) != 0){
                        clipBottomLeft(canvas, mPaint, mCorner, width, height);
                    }
                    if((loc & RIGHT_BOTTOM) != 0){
                        clipBottomRight(canvas, mPaint, mCorner, width, height);
                    }
                }
                break;
            case TYPE_OVAL:
                // If either radius is not positive, no mask is painted here, just as with a zero
                // corner.
                if(mVerRadius > 0 && mHorRadius > 0) {
                    mRectF.set(cw - mHorRadius, ch - mVerRadius, cw + mHorRadius, ch + mVerRadius);
                    canvas.drawOval(mRectF, mPaint);
                }
                break;
            default:
                // An imgType value outside the four constants ends drawing with this exception.
                throw new RuntimeException("Unsupported Type For CustomImageView : " + mType);
        }

        Paint resPaint = null;

        // Without a drawable the layer holds only the white mask, and that mask is still
        // composited.
        Drawable drawable = getDrawable();
        if(drawable == null){
            canvas.restoreToCount(layer);
            return;
        }
        // The transfer mode must be set on the paint the drawable itself draws with, and
        // BitmapDrawable exposes that paint directly.
        if(drawable instanceof BitmapDrawable){
            resPaint = ((BitmapDrawable)drawable).getPaint();
            resPaint.setXfermode(xfermode);
        }else{
            if(drawablePaint != null){
                resPaint = drawablePaint;
                drawablePaint.setXfermode(xfermode);
            }else{
                // For other drawables, reflection reads a field named mPaint declared on the
                // drawable's exact class, since getDeclaredField ignores superclasses. When that
                // fails, the exception is logged and the drawable is drawn without the transfer
                // mode.
                try{
                    Class superClass = drawable.getClass();
                    Field field = superClass.getDeclaredField("mPaint");
                    field.setAccessible(true);
                    Paint paint = (Paint)field.get(drawable);
                    if(paint != null){
                        paint.setXfermode(xfermode);
                        resPaint = paint;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (Error error){
                    error.printStackTrace();
                }
            }
        }

        // Mirrors how ImageView places its drawable: an optional clip to the padded area, a shift
        // by the padding, then the image matrix for the scale type.
        Matrix matrix = getImageMatrix();
        int paddingTop = getPaddingTop();
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();
        boolean cropToPadding = getCropToPadding();
        int scrollX = getScrollX();
        int scrollY = getScrollY();
        int l = getLeft();
        int r = getRight();
        int b = getBottom();
        int t = getTop();

        canvas.save();
        if (matrix == null && paddingTop == 0 && paddingLeft == 0) {
            drawable.draw(canvas);
        } else {
            // The clip is the view's size minus padding, offset by the scroll position, in the
            // view's own coordinates.
            if (cropToPadding) {
                final int scrollX1 = scrollX + paddingLeft;
                final int scrollY1 = scrollY + paddingTop;
                canvas.clipRect(scrollX1, scrollY1,
                        scrollX + r - l - paddingRight,
                        scrollY + b - t - paddingBottom);
            }
            canvas.translate(paddingLeft, paddingTop);
            if (matrix != null) {
                canvas.concat(matrix);
            }
            drawable.draw(canvas);
        }
        canvas.restore();
        // Borders go into the same layer after the image and use the normal transfer mode, so they
        // sit on top.
        if(mBorderWidth > 0){
            mPaint.setStrokeWidth(mBorderWidth);
            mPaint.setColor(mBorderColor);
            mPaint.setStyle(Paint.Style.STROKE);
            switch (mType){
                case TYPE_CIRCLE:
                    // A stroke is centred on its path, so the circle shrinks by half the width to
                    // keep the stroke inside the mask. With r1 = 50 and width 4 it is drawn at 48
                    // and covers 46 to 50. No border is drawn when the radius does not exceed the
                    // width.
                    float r1 = mRadius == -1 ? Math.min(cw, ch) : mRadius;
                    if(r1 > mBorderWidth) {
                        canvas.drawCircle(cw, ch, r1 - mBorderWidth / 2.f, mPaint);
                    }
                    break;
                case TYPE_ROUND_RECT:
                    if(mCorner > 0){
                        // Inset by half the stroke width; this border rounds all four corners
                        // whatever mCornerLoc holds.
                        mRectF.set(0 + mBorderWidth / 2.f, mBorderWidth / 2.f,
                                width - mBorderWidth / 2.f, height - mBorderWidth / 2.f);
                        canvas.drawRoundRect(mRectF, mCorner, mCorner, mPaint);
                    }
                break;
                case TYPE_OVAL:
                    if(mVerRadius > 0 && mHorRadius > 0) {
                        // Inset by half the stroke width on every side, as the circle border is.
                        mRectF.set(cw - mHorRadius + mBorderWidth / 2.f,
                                ch - mVerRadius + mBorderWidth / 2.f,
                                cw + mHorRadius - mBorderWidth / 2.f,
                                ch + mVerRadius - mBorderWidth / 2.f);
                        canvas.drawOval(mRectF, mPaint);
                    }
                    break;
            }
        }

        // The paint belongs to the drawable and is used in its other draws, so the transfer mode
        // is removed before returning.
        if(resPaint != null){
            resPaint.setXfermode(null);
        }
        // Compositing the layer onto the canvas here makes the masked result visible.
        canvas.restoreToCount(layer);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        drawablePaint = null;
    }

    /**
     * postInvalidate schedules the redraw on the UI thread, so these setters may be called from
     * other threads; a radius of -1 fits the circle to the view.
     */
    public void setTypeCircle(int radius){
        this.mType = TYPE_CIRCLE;
        this.mRadius = radius;
        postInvalidate();
    }

    public void setTypeNormal(){
        // Skips the redraw when the type is already normal.
        if(this.mType != TYPE_NORMAL) {
            this.mType = TYPE_NORMAL;
            postInvalidate();
        }
    }

    /**
     * The corner location read from XML still decides which corners stay rounded.
     */
    public void setTypeRoundRect(int corner){
        this.mType = TYPE_ROUND_RECT;
        this.mCorner = corner;
        postInvalidate();
    }

    public void setTypeOval(int verRadius, int horRadius){
        this.mType = TYPE_OVAL;
        this.mVerRadius = verRadius;
        this.mHorRadius = horRadius;
        postInvalidate();
    }

    private static void clipTopLeft(final Canvas canvas, final Paint paint,
                                    int offset, final int width, final int height) {
        // Fills an offset-sized square in a corner so the rounded edge there is covered; width and
        // height only place the right and bottom squares.
        final Rect block = new Rect(0, 0, offset, offset);
        canvas.drawRect(block, paint);
    }

    private static void clipTopRight(final Canvas canvas, final Paint paint,
                                     int offset, final int width, final int height) {
        final Rect block = new Rect(width - offset, 0, width, offset);
        canvas.drawRect(block, paint);
    }

    private static void clipBottomLeft(final Canvas canvas, final Paint paint,
                                       int offset, final int width, final int height) {
        final Rect block = new Rect(0, height - offset, offset, height);
        canvas.drawRect(block, paint);
    }

    private static void clipBottomRight(final Canvas canvas, final Paint paint,
                                        int offset, final int width, final int height) {
        final Rect block = new Rect(width - offset, height - offset, width, height);
        canvas.drawRect(block, paint);
    }
}
