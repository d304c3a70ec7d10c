/*
 * Replacement span that keeps its text's plain measured width but draws it shifted up by a fixed
 * number of pixels; font metrics are left alone, so line height is unchanged.
 */
package com.dw.btime.provider.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

public class VerticalAlignTextSpan extends ReplacementSpan {

    private int verticalOffset;

    public VerticalAlignTextSpan(int height) {
        super();
        verticalOffset = height;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {

        return (int) (paint.measureText(text, start, end));
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
                     int bottom, Paint paint) {
        // A positive offset raises the text; for example, 4 draws it with its baseline at y-4.
        canvas.drawText(text, start, end, x, y - verticalOffset, paint);
    }
}
