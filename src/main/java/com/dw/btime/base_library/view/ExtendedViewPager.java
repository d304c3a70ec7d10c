/*
 * A ViewPager whose swiping can be turned off and whose children may decide for themselves whether
 * they take horizontal drags. It can also size its height from its first child, optionally doubled
 * with extra spacing. Its touch handlers log exceptions thrown by the base pager and report the
 * event as unhandled.
 */
package com.dw.btime.base_library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.dw.btime.base_library.R;

public class ExtendedViewPager extends ViewPager {
    private final static String TAG = ExtendedViewPager.class.getSimpleName();
    /**
     * When false, the pager neither intercepts nor handles touches, so pages cannot be swiped.
     */
    private boolean mScrollable = true;
    private boolean mNeedDouble = false;

    private boolean mNeedWrapContent = false;

    public ExtendedViewPager(Context context) {
        super(context);
    }

    public ExtendedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollable(boolean scrollable){
        mScrollable = scrollable;
    }

    @Override
    public boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        if(v instanceof ExtendedViewImpl){
            return ((ExtendedViewImpl) v).canScrollHorizontallyFroyo(-dx);
        }else{
            return super.canScroll(v, checkV, dx, x, y);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if(mScrollable){
            try{
                // An IllegalArgumentException from the base pager counts as not intercepting,
                // which leaves the event to the children.
                return super.onInterceptTouchEvent(ev);
            }catch (IllegalArgumentException exception){
                exception.printStackTrace();
                return false;
            }
        }else{
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if(mScrollable){
            try{
                return super.onTouchEvent(ev);
            }catch (Exception exception){
                exception.printStackTrace();
                return false;
            }
        }else{
            return false;
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width comes from the normal measure. In wrap mode the height is replaced, after the
        // first child is measured against the pager's own specs.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mNeedWrapContent) {
            View view = getChildAt(0);
            if (view != null) {
                view.measure(widthMeasureSpec, heightMeasureSpec);
            }
            setMeasuredDimension(getMeasuredWidth(), measureHeight(
                    heightMeasureSpec, view));
        }
    }

    /**
     * EXACTLY returns the spec size, and AT_MOST caps the child's height at the spec size. Any
     * other mode uses the child's height, or zero with no child. Doubling applies in every mode: a
     * 300 px child with 10 px spacing and 20 px padding gives 300 * 2 + 10 + 20 * 2 = 650.
     */
    private int measureHeight(int measureSpec, View view) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            if (view != null) {
                result = view.getMeasuredHeight();
            }
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }

        }
        if (mNeedDouble) {
            result = result * 2 + getResources().getDimensionPixelSize(
                    R.dimen.mall_item_detail_template_verticalSpacing)
                    + getResources().getDimensionPixelSize(R.dimen.mall_item_detail_template_padding) * 2;
        }
        return result;
    }

    /**
     * Neither setter requests a layout, so the change takes effect at the next measure.
     */
    public void setNeedDoubleHeight(boolean needDouble) {
        mNeedDouble = needDouble;
    }

    public void setNeedWrapContent(boolean needWrapContent) {
        mNeedWrapContent = needWrapContent;
    }
}
