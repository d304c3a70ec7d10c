/*
 * A ScrollView whose height is capped by a maxHeight attribute or setter, so taller content
 * scrolls inside the cap.
 */
package com.dw.btime.base_library.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.dw.btime.base_library.R;

public class CustomScrollView extends ScrollView {
    /**
     * Zero or less means no cap.
     */
    private int mMaxHeight = 0;
    public CustomScrollView(Context context) {
        this(context, null);
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CustomScrollView);
        mMaxHeight = ta.getDimensionPixelOffset(R.styleable.CustomScrollView_maxHeight, 0);
        ta.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures normally first, then measures again at exactly the cap when the result is
        // taller. For example, 800 px of content with a 500 px cap yields 500. A cap not above the
        // minimum height is ignored.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if(mMaxHeight > 0 && mMaxHeight > getMinimumHeight()){
            if(mMaxHeight < getMeasuredHeight()){
                super.onMeasure(widthMeasureSpec,
                        MeasureSpec.makeMeasureSpec(mMaxHeight, MeasureSpec.EXACTLY));
            }
        }
    }

    public void setMaxHeight(int maxHeight){
        this.mMaxHeight = maxHeight;
        // Starts a new measure pass so the cap applies at once.
        requestLayout();
    }
}
