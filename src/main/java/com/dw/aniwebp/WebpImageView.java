/*
 * An ImageView that plays frame-sequence animations decoded from a resource, a stream or a ready
 * drawable, and can mask whatever it shows to a circle, rounded rectangle or oval with an optional
 * border. The setDefaultDrawable overloads release any earlier animation, try to decode the input
 * as a FrameSequence, and either start it through playAnimation or fall back to a plain drawable.
 * Attaching to a window restarts the animation and detaching stops it, while stop and destroy let
 * callers halt it or free its memory. On API 21 and later, onDraw paints a white mask into an
 * offscreen layer, composites the drawable onto it with SRC_IN, and then strokes the border on
 * top. Shape type and sizes come from XML attributes at construction and can be changed later
 * through the setType methods.
 */
package com.dw.aniwebp;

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
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;

import androidx.appcompat.widget.AppCompatImageView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;

@Deprecated
public class WebpImageView extends AppCompatImageView {

    private static final String TAG = "WebpImageView";
    /**
     * The animation currently shown, or null when the last image set was not a
     * FrameSequenceDrawable; stop, destroy and playAnimation all act on this one instance.
     */
    private FrameSequenceDrawable frameSequenceDrawable;

    // 全部圆角
    public static final int ALL = 0x0f;
    // 左上角
    public static final int LEFT_TOP = 0x01;
    // 左下角
    public static final int LEFT_BOTTOM = 0x02;
    // 右上角
    public static final int RIGHT_TOP = 0x04;
    // 右下角
    public static final int RIGHT_BOTTOM = 0x08;

    /**
     * Values match the w_imgType attribute read in the constructor; TYPE_NORMAL makes onDraw skip
     * masking and defer to ImageView.
     */
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_CIRCLE = 1;
    public static final int TYPE_ROUND_RECT = 2;
    public static final int TYPE_OVAL = 3;

    private int mType;
    private int mBorderWidth;
    private int mBorderColor;

    private Paint mPaint;
    private PorterDuffXfermode xfermode;

    /**
     * -1 means the circle fills the view: onDraw then uses half the shorter side, so a 200x100
     * view gets a radius of 50.
     */
    private int mRadius = -1;

    /**
     * A corner of 0 or less draws no round-rect mask at all, and no border either.
     */
    private int mCorner = 0;
    /**
     * Bitmask built from the corner constants; corners whose bits are clear are squared off again
     * in onDraw.
     */
    private int mCornerLoc = ALL;
    /**
     * Reused on every draw to avoid allocating in onDraw; it is reset to the full view bounds
     * before each use.
     */
    private RectF mRectF;

    /**
     * Both oval radii must be positive for a mask or border to be drawn; -1 marks them as unset.
     */
    private int mVerRadius = -1;
    private int mHorRadius = -1;

    public void stop() {
        if(frameSequenceDrawable != null) {
            frameSequenceDrawable.stop();
        }
    }

    public void destroy() {
        if(frameSequenceDrawable != null) {
            frameSequenceDrawable.destroy();
        }
    }

    public WebpImageView(Context context) {
        this(context,null);
    }

    public WebpImageView(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    /**
     * Only the size attribute for the chosen type is read, so the others keep their field
     * defaults; corner location and border settings are read for every type.
     */
    public WebpImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.WebpImageView, defStyleAttr, 0);
        mType = ta.getInt(R.styleable.WebpImageView_w_imgType, TYPE_NORMAL);
        switch (mType){
            case TYPE_CIRCLE:
                mRadius = ta.getDimensionPixelOffset(R.styleable.WebpImageView_w_radius, -1);
                break;
            case TYPE_ROUND_RECT:
                mCorner = ta.getDimensionPixelOffset(R.styleable.WebpImageView_w_corner, 0);
                break;
            case TYPE_OVAL:
                mVerRadius = ta.getDimensionPixelOffset(R.styleable.WebpImageView_w_vertical_radius, -1);
                mHorRadius = ta.getDimensionPixelOffset(R.styleable.WebpImageView_w_horizontal_radius, -1);
                break;
            default:
                break;
        }

        mCornerLoc = ta.getInt(R.styleable.WebpImageView_w_cornerLoc, ALL);
        mBorderWidth = ta.getDimensionPixelOffset(R.styleable.WebpImageView_w_border_width, 0);
        mBorderColor = ta.getColor(R.styleable.WebpImageView_w_border_color, Color.WHITE);
        ta.recycle();

        // One paint serves both the mask fill and the border stroke, so onDraw must reset its
        // colour and style each time.
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);

        // SRC_IN keeps the drawable's pixels only where the mask already painted in the layer has
        // alpha, which is what clips the image to the shape.
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
    }

    /**
     * Any failure opening the raw resource is logged and reported as null, which makes callers
     * fall back to a plain drawable.
     */
    private FrameSequenceDrawable initWebpDrawable(int resId) {
        try {
            return initWebpDrawable(getResources().openRawResource(resId));
        } catch (Exception e) {
            Log.e(TAG ,"e is " +e.getMessage());
        }
        return null;
    }

    /**
     * Reads the whole stream into memory before decoding; any decode error is logged and yields
     * null, and the stream is closed in every case.
     */
    private FrameSequenceDrawable initWebpDrawable(InputStream inputStream) {
        if(inputStream == null) {
            return null;
        }

        FrameSequenceDrawable frameSequenceDrawable = null;
        try {
            FrameSequence frameSequence = FrameSequence.decodeByteArray(toByteArray(inputStream));
            frameSequenceDrawable = new FrameSequenceDrawable(frameSequence);
        } catch (Exception e) {
            Log.e(TAG,"error happens when get FrameSequenceDrawable : " + e.getMessage());
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                Log.e(TAG,"io not closed in right way : " + e.getMessage());
            }
        }

        return frameSequenceDrawable;
    }

    /**
     * Copies the stream in 4 KB chunks until read returns -1. It returns null if a read fails and
     * does not close the input, which stays the caller's job.
     */
    private byte[] toByteArray(InputStream inputStream) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024 * 4];
        int n;
        try {
            while (-1 != (n = inputStream.read(buffer))) {
                output.write(buffer, 0, n);
            }
            return output.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                output.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    public void setDefaultDrawable(int defaultResId) {
        setDefaultDrawable(defaultResId, true);
    }

    /**
     * The previous animation is always stopped first; the stop flag decides whether its memory is
     * also freed. The public overloads always pass true.
     */
    private void setDefaultDrawable(int defaultResId, boolean stop) {

        if(frameSequenceDrawable != null) {
            // 将之前的动画停止
            stop();
            // 是否释放之前动画的内存
            if(stop) {
                frameSequenceDrawable.destroy();
            }
            frameSequenceDrawable = null;
        }

        // A null result means the resource is not a decodable frame sequence, so the else branch
        // loads it as an ordinary drawable instead.
        Drawable drawable = initWebpDrawable(defaultResId);
        // 判断该图片否是webp动画图片
        if (drawable instanceof FrameSequenceDrawable) {
            // 设置背景图的动画
            frameSequenceDrawable = (FrameSequenceDrawable) drawable;
            playAnimation();
        } else {
            setImageDrawable(getResources().getDrawable(defaultResId));
        }
    }

    public void setDefaultDrawable(InputStream inputStream) {
        setDefaultDrawable(inputStream, true);
    }

    /**
     * Same release logic as the resource overload, but the input can only be read once, so it is
     * buffered first.
     */
    private void setDefaultDrawable(InputStream inputStream, boolean stop) {
        if(frameSequenceDrawable != null) {
            // 将之前的动画停止
            stop();
            // 是否释放之前动画的内存
            if(stop) {
                frameSequenceDrawable.destroy();
            }
            frameSequenceDrawable = null;
        }

        // The bytes are consumed twice, once by the frame-sequence decoder and once by the bitmap
        // fallback, so each pass gets its own ByteArrayInputStream over the same buffer.
        byte[] bytes = null;
        if (inputStream != null) {
            bytes = toByteArray(inputStream);
            try {
                inputStream.close();
            } catch (IOException e) {
                Log.e(TAG,"io not closed in right way : " + e.getMessage());
            }
        }
        Drawable drawable = initWebpDrawable(bytes == null ? null : new ByteArrayInputStream(bytes));
        // 判断该图片否是webp动画图片
        if (drawable instanceof FrameSequenceDrawable) {
            // 设置背景图的动画
            frameSequenceDrawable = (FrameSequenceDrawable) drawable;
            playAnimation();
        } else {
            try {
                // With no bytes, or data that is not an image, the drawable may end up null, and
                // setImageDrawable then clears the view.
                drawable = BitmapDrawable.createFromStream(bytes == null ? null : new ByteArrayInputStream(bytes), "drawable");
            } catch (Exception e) {
                e.printStackTrace();
            }
            setImageDrawable(drawable);
        }
    }

    public void setDefaultDrawable(Drawable drawable) {
        setDefaultDrawable(drawable, true);
    }

    /**
     * A FrameSequenceDrawable passed in becomes the owned animation, so a later set or destroy
     * will free it.
     */
    private void setDefaultDrawable(Drawable drawable, boolean stop) {
        if(frameSequenceDrawable != null) {
            // 将之前的动画停止
            stop();
            // 是否释放之前动画的内存
            if(stop) {
                frameSequenceDrawable.destroy();
            }
            frameSequenceDrawable = null;
        }

        // 判断该图片否是webp动画图片
        if (drawable instanceof FrameSequenceDrawable) {
            // 设置背景图的动画
            frameSequenceDrawable = (FrameSequenceDrawable) drawable;
            playAnimation();
        } else {
            setImageDrawable(drawable);
        }
    }

    /**
     * Setting the callback to this view lets the drawable's frame updates invalidate it, and a
     * destroyed drawable is re-prepared first so start has frames to play.
     */
    public void playAnimation() {
        if(frameSequenceDrawable != null) {
            setImageDrawable(frameSequenceDrawable);
            frameSequenceDrawable.setCallback(this);

            // 如果动画停止后会释放内存，在此处需要重新进行初始化
            if(frameSequenceDrawable.isDestroyed()) {
                frameSequenceDrawable.prepare();
            }
            frameSequenceDrawable.start();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes the animation stopped in onDetachedFromWindow; detaching only stops it and does
        // not free its memory.
        playAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stop();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The four-float saveLayer overload without flags is only available from API 21, so older
        // devices draw unmasked through ImageView.
        if (mType != TYPE_NORMAL && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int mWidth = getMeasuredWidth();
            int mHeight = getMeasuredHeight();

            final float centerX = mWidth / 2.0f;
            final float centerY = mHeight / 2.0f;

            // Drawing into a separate layer confines the SRC_IN compositing to the mask painted
            // here instead of whatever is already on the window.
            int saveCount = canvas.saveLayer(0, 0, mWidth, mHeight, null);

            if (null == mRectF) {
                mRectF = new RectF(0, 0, mWidth, mHeight);
            } else {
                mRectF.set(0, 0, mWidth, mHeight);
            }

            // Reset on every draw because the border pass below leaves the shared paint in stroke
            // mode with the border colour.
            mPaint.setColor(0xFFFFFFFF);
            mPaint.setStyle(Paint.Style.FILL);

            if  (mType == TYPE_CIRCLE) {
                canvas.drawCircle(centerX, centerY, mRadius == -1 ? Math.min(centerX, centerY) : mRadius, mPaint);
            } else if (mType == TYPE_ROUND_RECT) {
                if (mCorner > 0) {
                    canvas.drawRoundRect(mRectF, mCorner, mCorner, mPaint);
                    // 非圆角的位置用直角矩形补齐
                    int notRoundCornerLoc = (mCornerLoc ^ ALL);
                    if ((notRoundCornerLoc & LEFT_TOP) != 0) {
                        clipTopLeft(canvas, mPaint, mCorner, mWidth, mHeight);
                    }
                    if ((notRoundCornerLoc & RIGHT_TOP) != 0) {
                        clipTopRight(canvas, mPaint, mCorner, mWidth, mHeight);
                    }
                    if ((notRoundCornerLoc & LEFT_BOTTOM) != 0) {
                        clipBottomLeft(canvas, mPaint, mCorner, mWidth, mHeight);
                    }
                    if ((notRoundCornerLoc & RIGHT_BOTTOM) != 0) {
                        clipBottomRight(canvas, mPaint, mCorner, mWidth, mHeight);
                    }
                }
            } else if (mType == TYPE_OVAL) {
                if (mVerRadius > 0 && mHorRadius > 0) {
                    mRectF.set(centerX - mHorRadius, centerY - mVerRadius, centerX + mHorRadius, centerY + mVerRadius);
                    canvas.drawOval(mRectF, mPaint);
                }
            } else {
                throw new RuntimeException("Unsupported Type For CustomImageView : " + mType);
            }

            Drawable drawable = getDrawable();
            if (null == drawable) {
                // Nothing is drawn for a missing drawable, but the layer must still be restored to
                // keep the canvas save stack balanced.
                canvas.restoreToCount(saveCount);
                return;
            }

            // The mask only clips drawables whose paint gets the xfermode; any other type is drawn
            // over the mask unclipped.
            Paint paint = null;
            if (drawable instanceof BitmapDrawable) {
                paint = ((BitmapDrawable) drawable).getPaint();
                paint.setXfermode(xfermode);
            } else if (drawable instanceof ColorDrawable) {
                try {
                    // ColorDrawable exposes no paint, so its private field is read by reflection.
                    // On any failure paint stays null and the colour is drawn without the mask
                    // mode.
                    Field f = ColorDrawable.class.getDeclaredField("mPaint");
                    f.setAccessible(true);
                    paint = (Paint) f.get(drawable);
                    if (null != paint) {
                        paint.setXfermode(xfermode);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    paint = null;
                } catch (Error e) {
                    e.printStackTrace();
                    paint = null;
                }
            } else if (drawable instanceof FrameSequenceDrawable) {
                paint = ((FrameSequenceDrawable) drawable).getPaint();
                paint.setXfermode(xfermode);
            }

            Matrix imageMatrix = getImageMatrix();
            int paddingTop = getPaddingTop();
            int paddingLeft = getPaddingLeft();
            int paddingRight = getPaddingRight();
            int paddingBottom = getPaddingBottom();

            boolean mCropToPadding = getCropToPadding();
            final int scrollX = getScrollX();
            final int scrollY = getScrollY();
            final int left = getLeft();
            final int right = getRight();
            final int bottom = getBottom();
            final int top = getTop();

            canvas.save();
            // These steps follow how ImageView places its drawable: an optional clip to the
            // padding box, a shift by the padding, then the image matrix.
            if (null == imageMatrix && paddingTop == 0 && paddingLeft == 0) {
                drawable.draw(canvas);
            } else {
                if (mCropToPadding) {
                    canvas.clipRect(scrollX + paddingLeft, scrollY + paddingTop,
                            scrollX + right - left - paddingRight,
                            scrollY + bottom - top - paddingBottom);
                }

                canvas.translate(paddingLeft, paddingTop);

                if (null != imageMatrix) {
                    canvas.concat(imageMatrix);
                }

                drawable.draw(canvas);
            }
            canvas.restore();

            if (mBorderWidth > 0) {
                mPaint.setStrokeWidth(mBorderWidth);
                mPaint.setColor(mBorderColor);
                mPaint.setStyle(Paint.Style.STROKE);
                if (mType == TYPE_CIRCLE) {
                    float mRadius = this.mRadius == -1 ? Math.min(centerX, centerY) : this.mRadius;
                    if (mRadius > mBorderWidth) {
                        // A stroke is centred on its path, so insetting by half the width keeps it
                        // inside the mask. For a radius of 50 and a border of 4, the circle is
                        // drawn at 48 and spans 46 to 50.
                        canvas.drawCircle(centerX, centerY, mRadius - mBorderWidth / 2.0f, mPaint);
                    }
                } else if (mType == TYPE_ROUND_RECT) {
                    if (mCorner > 0) {
                        // Insets the rectangle by half the stroke on every side for the same
                        // reason as the circle, keeping the original corner radius.
                        mRectF.set(0 + mBorderWidth / 2.0f, mBorderWidth / 2.0f, mWidth - mBorderWidth / 2.0f, mHeight - mBorderWidth / 2.0f);
                        canvas.drawRoundRect(mRectF, mCorner, mCorner, mPaint);
                    }
                } else if (mType == TYPE_OVAL){
                    if (mVerRadius > 0 && mHorRadius > 0) {
                        mRectF.set(centerX - mHorRadius + mBorderWidth / 2.0f, centerY - mVerRadius + mBorderWidth / 2.0f,
                                centerX + mHorRadius - mBorderWidth / 2.0f, centerY + mVerRadius - mBorderWidth / 2.0f);
                        canvas.drawOval(mRectF, mPaint);
                    }
                }

            }

            if (null != paint) {
                // The drawable's paint is shared with its other draws, so the mode is cleared to
                // keep it from masking later frames or other views.
                paint.setXfermode(null);
            }
            canvas.restoreToCount(saveCount);
        } else {
            super.onDraw(canvas);
        }
    }

    /**
     * postInvalidate schedules a redraw and can be called from threads other than the UI thread;
     * this setter and the other shape setters change only the fields onDraw reads.
     */
    public void setTypeCircle(int radius) {
        mType = TYPE_CIRCLE;
        mRadius = radius;
        postInvalidate();
    }

    public void setTypeNormal() {
        // Redraws only when the type actually changes; the shape sizes are kept for a later switch
        // back.
        if (mType != TYPE_NORMAL) {
            mType = TYPE_NORMAL;
            postInvalidate();
        }
    }

    public void setTypeRoundRect(int corner) {
        mType = TYPE_ROUND_RECT;
        mCorner = corner;
        postInvalidate();
    }

    public void setTypeOval(int verRadius, int horRadius) {
        mType = TYPE_OVAL;
        mVerRadius = verRadius;
        mHorRadius = horRadius;
        postInvalidate();
    }

    /**
     * These helpers fill a corner with an offset-by-offset square of mask paint, covering the
     * rounded cut. For a 100x80 view with corner 10, the top-right square is (90,0)-(100,10).
     */
    private static void clipTopLeft(Canvas canvas, Paint paint, int offset, int width, int height) {
        Rect rect = new Rect(0, 0, offset, offset);
        canvas.drawRect(rect, paint);
    }

    private static void clipTopRight(Canvas canvas, Paint paint, int offset, int width, int height) {
        Rect rect = new Rect(width - offset, 0, width, offset);
        canvas.drawRect(rect, paint);
    }

    private static void clipBottomLeft(Canvas canvas, Paint paint, int offset, int width, int height) {
        Rect rect = new Rect(0, height - offset, offset, height);
        canvas.drawRect(rect, paint);
    }

    private static void clipBottomRight(Canvas canvas, Paint paint, int offset, int width, int height) {
        Rect rect = new Rect(width - offset, height - offset, width, height);
        canvas.drawRect(rect, paint);
    }
}
