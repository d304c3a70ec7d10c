/*
 * Draws a fixed-size overlay for the audio amplitude track: solid lines at the top and bottom of
 * the content band, a dashed center line, and a vertical indicator with a dot at each end at the
 * horizontal center plus the view's own scroll offset. It reads the same content height constant
 * and top padding resource as NewActAudioView, so its lines frame that view's bars. When
 * updateRecordStatus turns recording off, the area right of the indicator is dimmed with a
 * translucent fill.
 */
package com.dw.btime.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.dw.btime.R;
import com.dw.btime.base_library.utils.BTScreenUtils;

public class NewActAudioMask extends View {
    private Paint linePaint;
    private Paint dashPaint;
    private Paint indicatorPaint;
    private Paint maskPaint;
    private Path dashPath = new Path();
    private Rect maskRect = new Rect();
    /**
     * Starts true, so nothing is dimmed until updateRecordStatus(false) is called.
     */
    private boolean isRecording = true;
    private int contentHeight;
    private int topPadding;
    private int screenWidth;
    private int dotRadius;

    public NewActAudioMask(Context context) {
        super(context);
        init();
    }

    public NewActAudioMask(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NewActAudioMask(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private int dpToPx(float dp) {
        return BTScreenUtils.floorDp2px(getContext(), dp);
    }

    private void init() {
        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint.setStyle(Paint.Style.FILL);
        maskPaint.setColor(getResources().getColor(R.color.bg_card_item_translate_50));

        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(getResources().getColor(R.color.text_prompt_2));
        linePaint.setStrokeWidth(1f);

        dashPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dashPaint.setStyle(Paint.Style.STROKE);
        // Four pixels drawn, four skipped, starting four pixels into the pattern.
        dashPaint.setPathEffect(new DashPathEffect(new float[]{4.0f, 4.0f}, 4.0f));
        dashPaint.setColor(getResources().getColor(R.color.text_prompt_2));
        dashPaint.setStrokeWidth(1f);

        indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        indicatorPaint.setColor(0xFFFE2C55);
        dotRadius = dpToPx(2.5f);

        screenWidth = BTScreenUtils.getScreenWidth(getContext(), true);
        contentHeight = dpToPx(NewActAudioView.AMPLITUDE_CONTENT_HEIGHT);
        topPadding = getResources().getDimensionPixelSize(R.dimen.new_act_audio_top_padding);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Ignores the parent's specs: the width is the full screen, and the height is the content
        // band plus topPadding above and below it.
        setMeasuredDimension(screenWidth, contentHeight + topPadding * 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();

        // Indicator x in view coordinates; adding getScrollX keeps it at the visible screen center
        // when this view is scrolled.
        int lineViewMiddleX = screenWidth / 2 + getScrollX();

        // draw top line
        canvas.drawLine(0, topPadding, width, topPadding, linePaint);

        // draw bottom line
        canvas.drawLine(0, contentHeight + topPadding, width, contentHeight + topPadding, linePaint);

        // draw dash line
        int lineY = contentHeight / 2 + topPadding;
        // Reset before reuse so the path does not gather one more segment on every draw.
        dashPath.reset();
        dashPath.moveTo(0, lineY);
        dashPath.lineTo(width, lineY);
        canvas.drawPath(dashPath, dashPaint);

        //draw indicator point and line

        indicatorPaint.setStyle(Paint.Style.FILL);
        // draw circle point at the top
        canvas.drawCircle(lineViewMiddleX, topPadding, dotRadius, indicatorPaint);
        // draw circle point at the bottom
        canvas.drawCircle(lineViewMiddleX, contentHeight + topPadding, dotRadius, indicatorPaint);

        // The paint is shared with the dots, so on every draw the style is set to FILL before them
        // and back to STROKE here.
        indicatorPaint.setStyle(Paint.Style.STROKE);
        indicatorPaint.setStrokeWidth(dpToPx(1));
        // draw line between top point and bottom point
        canvas.drawLine(lineViewMiddleX, topPadding, lineViewMiddleX, contentHeight + topPadding, indicatorPaint);

        if (!isRecording) {
            // Inset by dotRadius at top and bottom so the dimmed rect stops at the dots' edges and
            // does not paint over them.
            maskRect.set(lineViewMiddleX, topPadding + dotRadius, width, contentHeight + topPadding - dotRadius);
            canvas.drawRect(maskRect, maskPaint);
        }
    }

    /**
     * Stores the state and invalidates, so the mask is added or removed on the next draw.
     */
    public void updateRecordStatus(boolean recording) {
        this.isRecording = recording;
        invalidate();
    }
}
