/*
 * Forces this FrameLayout to be square by making its height spec equal to its width. When the
 * parent bounds the width (EXACTLY or AT_MOST), the offered width becomes an exact height and the
 * width spec passes through unchanged. When the width is UNSPECIFIED, both dimensions become the
 * screen width.
 */
package com.dranoria.bbstory;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.dw.btime.base_library.utils.BTScreenUtils;

/**
 * 宽高相等的FrameLayout
 */
public class SquareFrameLayout extends FrameLayout {

    public SquareFrameLayout(Context context) {
        super(context);
    }

    public SquareFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width;
        int height;

        //Measure Width
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // With AT_MOST 400, the height becomes exactly 400 even though the width spec stays
        // AT_MOST.
        if (widthMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec.AT_MOST) {
            //Must be this size
            width = widthSize;
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        } else {
            // The UNSPECIFIED case, for example inside a horizontally scrolling parent, gives no
            // width to copy, so the screen width is used for both sides.
            int screenWidth = BTScreenUtils.getScreenWidth(getContext());
            //Be whatever you want
            width = screenWidth;
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
