/*
 * ScrollView that takes its height from its first child's full content height, capped at maxHeight
 * when that is positive. The cap comes from the max_height styleable attribute or from
 * setMaxHeight, and the width is always the incoming spec size.
 */
package com.dw.btime.base_library.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import com.dw.btime.base_library.R;

public class BTMaxHeightScrollView extends ScrollView {

    private int maxHeight;

    public BTMaxHeightScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public BTMaxHeightScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The child is measured with an unspecified height, so it reports its whole content height
        // whatever limit the parent gives.
        int maxHeightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        View child = getChildAt(0);
        child.measure(widthMeasureSpec, maxHeightMeasureSpec);
        int height = child.getMeasuredHeight();
        // Example: a 900 px child with maxHeight 600 gives 600 and scrolls inside it. With
        // maxHeight 0 there is no cap and the view is 900 px tall.
        if (maxHeight > 0) {
            height = Math.min(child.getMeasuredHeight(), maxHeight);
        }
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        // A new layout pass is requested so onMeasure applies the new cap at once.
        requestLayout();
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BTMaxHeightScrollView);
        // Defaults to 0 when the attribute is absent, which leaves the height uncapped.
        this.maxHeight = a.getDimensionPixelSize(R.styleable.BTMaxHeightScrollView_max_height, 0);
        a.recycle();
    }
}
