/*
 * Draws a scrollable recording timeline: a row of time ticks below a content band, and one
 * centered vertical bar per recorded amplitude sample. Both start half a screen in, so scroll
 * offset 0 puts time 0 at the screen center. The parent must be a HorizontalScrollView. Each
 * updateAmplitudes call appends a bar, scrolls the parent one bar step and returns the time at the
 * new offset. lockScrollRange shrinks the measured width to end one screen width past the current
 * offset, and getSeekTime and scrollEnd use that stored offset as their zero point and lower
 * limit.
 */
package com.dw.btime.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.dw.btime.R;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.util.BTAudioUtils;

import java.util.ArrayList;
import java.util.List;

public class NewActAudioView extends View {
    /**
     * Full scale for raw amplitudes: a value of Short.MAX_VALUE maps to maxAmplitudeHeight.
     */
    public static final int MAX_REAL_AMPLITUDE = Short.MAX_VALUE;
    public static final int AMPLITUDE_CONTENT_HEIGHT = 148;
    /**
     * Static, so all instances share these, and each init overwrites them with the current
     * resources' colors.
     */
    private static int mainTickColor;
    private static int subTickColor;
    private Paint linePaint;
    private Paint textPaint;
    private Rect textBounds = new Rect();
    private int contentHeight;
    private int bottomPadding;
    private int tickLength;
    private int segmentWidth;
    private int screenWidth;
    private int textMargin;
    private int topPadding;
    private Paint amplitudePaint;
    private int barWidth;
    private List<Integer> amplitudes;
    private int minAmplitudeHeight;
    private int barGap;
    private int amplitudeCount = 0;
    private int maxAmplitudeHeight;
    private boolean isScrollLocked = false;
    private int lockedScrollX;

    public NewActAudioView(Context context) {
        super(context);
        init();
    }

    public NewActAudioView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NewActAudioView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private int dpToPx(float dp) {
        return BTScreenUtils.floorDp2px(getContext(), dp);
    }

    private void init() {
        topPadding = getResources().getDimensionPixelSize(R.dimen.new_act_audio_top_padding);
        barWidth = dpToPx(1f);
        barGap = dpToPx(1f);
        maxAmplitudeHeight = dpToPx(140f);
        minAmplitudeHeight = dpToPx(1f);
        contentHeight = dpToPx(AMPLITUDE_CONTENT_HEIGHT);
        bottomPadding = dpToPx(30f);
        tickLength = dpToPx(8f);
        segmentWidth = dpToPx(25f);
        screenWidth = BTScreenUtils.getScreenWidth(getContext(), true);
        textMargin = dpToPx(4f);
        mainTickColor = getResources().getColor(R.color.text_prompt_2);
        subTickColor = getResources().getColor(R.color.divider);

        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(mainTickColor);
        linePaint.setStrokeWidth(1f);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(getResources().getColor(R.color.text_assist));
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setTextSize(BTScreenUtils.sp2px(getContext(), 12));

        amplitudePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        amplitudePaint.setStrokeWidth(barWidth);
        amplitudePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width;
        if (isScrollLocked) {
            // Locked: the width ends one screen width past the parent's current scroll offset.
            width = ((HorizontalScrollView) getParent()).getScrollX() + screenWidth;
        } else {
            // 2400 segments, that is 600 seconds at four ticks each, plus one screen width, so
            // half a screen of empty track sits on either side of the ticks.
            width = 12 * 200 * segmentWidth + screenWidth;
        }

        int height = contentHeight + bottomPadding + topPadding;

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int x = screenWidth / 2;

        // For each of 600 seconds, one main tick and then three sub ticks, each segmentWidth
        // apart.
        for (int i = 0; i < 600; i++) {
            String text = BTAudioUtils.formatAudioTime(i);
            textPaint.getTextBounds(text, 0, text.length(), textBounds);
            int textHeight = textBounds.height();

            for (int j = 0; j < 4; j++) {
                if (j == 0) {
                    linePaint.setColor(mainTickColor);
                } else {
                    linePaint.setColor(subTickColor);
                }
                canvas.drawLine(x, topPadding + contentHeight, x, topPadding + contentHeight + tickLength, linePaint);

                x += segmentWidth;
            }
        }

        //最后一秒刻度
        String lastTimeText = BTAudioUtils.formatAudioTime(600L);
        textPaint.getTextBounds(lastTimeText, 0, lastTimeText.length(), textBounds);
        int textHeight = textBounds.height();

        //时间文本
        int textY = topPadding + contentHeight + tickLength + textMargin + textHeight;
        // After the loop, x sits at the 600-second mark. The label hangs below that tick with its
        // baseline at textY, shifted by textBounds.left.
        canvas.drawText(lastTimeText, x + textBounds.left, textY, textPaint);

        //最后刻度线
        linePaint.setColor(mainTickColor);
        // Drawn in the main color set just above, because the loop ends on a sub tick.
        canvas.drawLine(x, topPadding + contentHeight, x, topPadding + contentHeight + tickLength, linePaint);

        drawAmplitudes(canvas);
    }

    private void drawAmplitudes(Canvas canvas) {
        if (null == amplitudes) {
            return;
        }
        int barStartX = screenWidth / 2;
        amplitudePaint.setColor(getResources().getColor(R.color.text_Y1));
        for (int i = 0; i < amplitudes.size(); i++) {
            int amplitudeHeight;
            // Null entries are drawn as minimum-height bars.
            if (null == amplitudes.get(i)) {
                amplitudeHeight = minAmplitudeHeight;
            } else {
                amplitudeHeight = amplitudes.get(i);
            }

            // Centers the bar on the middle of the band; for example, contentHeight 296 and height
            // 140 give top = 78 + topPadding.
            int top = (contentHeight - amplitudeHeight) / 2 + topPadding;
            canvas.drawLine(barStartX, top, barStartX, top + amplitudeHeight, amplitudePaint);
            // Bars advance by the same step the parent is scrolled per sample.
            barStartX += barWidth + barGap;
        }
    }

    public int updateAmplitudes(int realAmplitude) {
        if (amplitudes == null) {
            amplitudes = new ArrayList<>();
        }

        // Zero is replaced with minAmplitudeHeight before scaling, and it still counts as quiet in
        // the check below.
        if (realAmplitude == 0) {
            realAmplitude = minAmplitudeHeight;
        }

        // Linear scale to pixels; for example, maxAmplitudeHeight 280 and realAmplitude 16384 give
        // 280*16384/32767 = 140.
        int amplitudeHeight = maxAmplitudeHeight * realAmplitude / MAX_REAL_AMPLITUDE;

        if (amplitudeHeight < minAmplitudeHeight) {
            amplitudeHeight = minAmplitudeHeight;
        }

        if (amplitudeHeight > maxAmplitudeHeight) {
            amplitudeHeight = maxAmplitudeHeight;
        }

        // A quiet sample that follows a bar above 20% of the max is drawn at half the previous
        // bar. For example, a previous bar of 100 out of 280 (0.36) gives 50, so the waveform
        // tapers off.
        if (realAmplitude <= 10 && amplitudes.size() > 0) {
            float currentMaxHeight = amplitudes.get(amplitudes.size() - 1);
            if (currentMaxHeight * 1.0f / maxAmplitudeHeight * 1.0f > 0.2f) {
                amplitudeHeight = (int) (currentMaxHeight * 0.5f);
            }
        }

        amplitudes.add(amplitudeHeight);

        invalidate();
        amplitudeCount++;
        // The count is positive after the increment, so this scrolls the parent one step and
        // returns the seek time at the new offset.
        return amplitudeCount > 0 ? moveAndGetSeekTime() : 0;
    }

    private int moveAndGetSeekTime() {
        HorizontalScrollView scrollView = (HorizontalScrollView) getParent();
        // Uses the same step as the bar spacing, so the newest bar keeps a fixed position relative
        // to the screen center.
        scrollView.scrollBy(barWidth + barGap, 0);
        return getSeekTime(scrollView.getScrollX());
    }

    public void startAutoMove() {
        HorizontalScrollView scrollView = (HorizontalScrollView) getParent();
        // Scrolls one bar step without adding a bar.
        scrollView.scrollBy(barWidth + barGap, 0);
    }

    public void reset() {
        if (amplitudes != null) {
            amplitudes.clear();
            amplitudes = null;
        }
        amplitudeCount = 0;
        lockedScrollX = 0;
        // Restores the full measured width through requestLayout.
        unLockScrollRange();
    }

    public void lockScrollRange() {
        // Remembers this offset as the zero point for getSeekTime() and the lower limit for
        // scrollEnd.
        lockedScrollX = ((HorizontalScrollView) getParent()).getScrollX();
        isScrollLocked = true;
        requestLayout();
    }

    public void unLockScrollRange() {
        isScrollLocked = false;
        requestLayout();
    }

    public int getSeekTime() {
        int scrollX = ((HorizontalScrollView) getParent()).getScrollX();
        // Being still at the locked offset counts as no seek, so 0 is returned.
        if (lockedScrollX == scrollX) {
            return 0;
        }
        return getSeekTime(scrollX);
    }

    public int getSeekTime(int scrollX) {
        // One second spans 4*segmentWidth pixels, and the integer math runs first. For example,
        // segmentWidth 50 and scrollX 100 give 100*1000/4/50 = 500 ms.
        float seekTime = scrollX * 1000 / 4 / segmentWidth * 1.0f;
        return (int) (seekTime + 0.5f);
    }

    public void scrollEnd() {
        HorizontalScrollView scrollView = (HorizontalScrollView) getParent();
        int currentScrollX = scrollView.getScrollX();
        // If the view is scrolled before the locked offset, it smoothly returns to it; positions
        // at or past that offset are kept.
        if (currentScrollX < lockedScrollX) {
            scrollView.smoothScrollTo(lockedScrollX, 0);
        }
    }
}
