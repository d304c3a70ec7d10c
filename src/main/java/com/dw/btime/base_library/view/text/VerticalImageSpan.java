/*
 * Image span used by BTClickSpanTextView. Its drawable must have bounds set, since draw both
 * compares against and offsets by getBounds().
 */
package com.dw.btime.base_library.view.text;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 *   让图片与文字垂直居中的 ImageSpan
 *
 *   图片高度小于行高时，以文字中心为准居中绘制；否则按 ImageSpan 默认方式绘制
 */
public class VerticalImageSpan extends ImageSpan {
    public VerticalImageSpan(Drawable b) {
        super(b);
    }

    public VerticalImageSpan(Context context, int resourceId) {
        super(context, resourceId);
    }

    /**
     * @param x  Image 绘制起始点left
     * @param top 行 top
     * @param y text baseline
     * @param bottom 行 bottom
     */
    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end,
                     float x, int top, int y, int bottom, Paint paint) {
        Drawable drawable = getDrawable();

        // For example, with baseline y 50, ascent -40, descent 10 and bounds bottom 20, translateY
        // is (50+50+10-40)/2 - 20/2 = 25. The image then spans 25 to 45, centered on 35.
        if (drawable.getBounds().height() < bottom -top) {
            Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();

            // 文字中心位置 - 图片高度1/2
            int translateY = (y + y + fontMetricsInt.descent + fontMetricsInt.ascent)/2 - drawable.getBounds().bottom/2;
            // save and restore keep the translation from shifting later drawing on the canvas.
            canvas.save();

            canvas.translate(x, translateY);
            drawable.draw(canvas);
            canvas.restore();
        }else {
            super.draw(canvas, text, start, end, x, top, y, bottom, paint);
        }


    }

}
