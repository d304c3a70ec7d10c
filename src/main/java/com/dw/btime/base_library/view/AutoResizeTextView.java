/*
 * Shrinks the text size one pixel at a time until the single line fits the width between the
 * compound paddings, starting each time from mMaxTextSize, the last size set from outside. It runs
 * again on a text change, a width change and setTextSize.
 */
package com.dw.btime.base_library.view;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * 单行放不下时把字号缩小（最小 8sp），直到文字放进可用宽度；字号上限是布局或 setTextSize 给的大小。
 */
public class AutoResizeTextView extends TextView {

    private static final float MIN_TEXT_SIZE_SP = 8f;

    /**
     * Upper bound in pixels, as returned by getTextSize.
     */
    private float mMaxTextSize;
    /**
     * Set only around the internal super.setTextSize call, so setTextSize leaves mMaxTextSize
     * alone for a size this class chose itself.
     */
    private boolean mResizing;

    public AutoResizeTextView(Context context) {
        this(context, null);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mMaxTextSize = getTextSize();
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        if (!mResizing) {
            mMaxTextSize = getTextSize();
            resize(getWidth());
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        resize(getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) {
            resize(w);
        }
    }

    private void resize(int width) {
        int available = width - getCompoundPaddingLeft() - getCompoundPaddingRight();
        CharSequence text = getText();
        // getWidth() is 0 before the first layout, so early calls stop here and onSizeChanged does
        // the first real fit.
        if (available <= 0 || text == null || text.length() == 0 || mMaxTextSize <= 0) {
            return;
        }
        float min = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP,
                getResources().getDisplayMetrics());
        TextPaint paint = new TextPaint(getPaint());
        float size = mMaxTextSize;
        paint.setTextSize(size);
        // Stops once size is no longer above min, even if the text is still too wide; at density 2
        // min is 16px, so a 30px maximum takes at most 14 steps.
        while (size > min && paint.measureText(text, 0, text.length()) > available) {
            size -= 1f;
            paint.setTextSize(size);
        }
        // Skips setting an unchanged size, which would only trigger another layout.
        if (Math.abs(getTextSize() - size) > 0.1f) {
            mResizing = true;
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            mResizing = false;
        }
    }
}
