/*
 * Draws a spotlight: a circle at (centerX, centerY) that stays clear out to radius and fades to
 * translucent white at gradientRadius, with the same white filling everything outside the circle
 * up to the screen size. setRadius or setMult set the radii, and setCircleCenter sets the center.
 * setScreenSize bounds the outside fill; until it is called, the size is 0 and nothing outside the
 * circle is drawn. onDraw rebuilds the gradient and the region on every pass.
 */
package com.dw.btime.module.baopai.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.RegionIterator;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.dw.btime.module.baopai.utils.ScaleUtils;

public class RadialGradientView extends View {

    private Paint fillPaint = null;
    private Paint borderPaint = null;
    private RadialGradient gradient = null;
    private float centerX;
    private float centerY;
    private float stopPosition;
    private float radius;
    private int screenWidth;
    private int screenHeight;

    private int color;
    private float gradientRadius;

    public RadialGradientView(Context context) {
        this(context, null);
    }

    /**
     * The paints and color are set up in this constructor. The one-argument constructor
     * delegates here, so onDraw always has them.
     */
    public RadialGradientView(Context context, AttributeSet attrs) {
        super(context, attrs);
        color = Color.argb(0xCC, 0xFF, 0xFF, 0xFF);

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);

        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(color);
        borderPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    }
    
    public void setScreenSize(int w, int h) {
    	screenWidth = w;
    	screenHeight = h;
    }
    
    /**
     * Scales the current radius and adds a fixed 40px fade band: radius 100 with mult 1.5 gives
     * radius 150, gradientRadius 190 and a stopPosition of about 0.79.
     */
    public void setMult(float mult) {
    	radius *= mult;
    	gradientRadius = radius + 40;
    	stopPosition = radius / gradientRadius;
    }

    /**
     * Sets the clear radius; the fade band is 40 units passed through ScaleUtils.scale, and
     * stopPosition marks where the fade starts as a fraction of gradientRadius.
     */
    public void setRadius(float nradios) {
        radius = nradios;
        gradientRadius = radius + ScaleUtils.scale(40);
        stopPosition = radius / gradientRadius;
    }

    public void setCircleCenter(float x, float y) {
        centerX = x;
        centerY = y;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Colors stay transparent from 0 to stopPosition and then ramp to color at 1. The disc is
        // drawn only out to gradientRadius, so the REPEAT tiling beyond it never shows.
        gradient = new RadialGradient(centerX, centerY,
                gradientRadius, new int[] {
                        Color.argb(0x00, 0xFF, 0xFF, 0xFF),
                        Color.argb(0x00, 0xFF, 0xFF, 0xFF),
                        color }, new float[] { 0.0f, stopPosition, 1.0f },
                Shader.TileMode.REPEAT);

        fillPaint.setShader(gradient);

        canvas.drawCircle(centerX, centerY,
                gradientRadius, fillPaint);

        Path circlePath = new Path();
        circlePath.addCircle(centerX, centerY,
                gradientRadius, Path.Direction.CCW);

        // The outside is the screen rect minus the circle, painted with borderPaint so that it
        // joins the gradient's outer color.
        Region rgn = new Region(0, 0, screenWidth, screenHeight);
        Region rgnc = new Region();
        rgnc.setPath(circlePath, rgn);

        rgn.op(rgnc, Region.Op.DIFFERENCE);

        drawRegion(canvas, rgn, borderPaint);
    }

    /**
     * Region has no direct draw call, so its rectangles are walked with RegionIterator and drawn
     * one at a time.
     */
    private void drawRegion(Canvas canvas, Region rgn, Paint paint) {
        RegionIterator iter = new RegionIterator(rgn);
        Rect r = new Rect();

        while (iter.next(r)) {
            canvas.drawRect(r, paint);
        }
    }
}
