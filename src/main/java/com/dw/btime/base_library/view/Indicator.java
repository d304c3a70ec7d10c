/*
 * Draws a row of page dots in a child view group that is found by id after inflation. Each page
 * gets one dot, and one dot shows a focused image while the rest show an unfocused one.
 * setPageCount rebuilds the dots and moves focus back to the first page, while setCurrentPage only
 * swaps images on the dots that already exist. The one-argument setCurrentPage and setFocusResId
 * repaint from the stored current page and resource ids. setPageCount must run after inflation,
 * because the dots go into the container looked up in onFinishInflate.
 */
package com.dw.btime.base_library.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dw.btime.base_library.R;
import com.dw.btime.base_library.utils.BTLog;

public class Indicator extends LinearLayout {

    /**
     * Holds the dots, with child index i being the dot for page i; it stays null until
     * onFinishInflate finds the page_indicator child.
     */
    private ViewGroup mIndicator;
    private int mPageCount = 0;
    private int focuseResId = R.drawable.indicator_dot_focused;
    private int unFocuseResId = R.drawable.indicator_dot_unfocused;
    /**
     * Index of the focused dot, kept so that setFocusResId can repaint the same page with new
     * images.
     */
    private int mCurrent = 0;
    public Indicator(Context context) {
        super(context);
    }
    public Indicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param leftMargin px
     */
    public void setPageCount(int pageCount, int focusedRes, int unfocusedRes, int leftMargin) {
        mPageCount = pageCount;
        mCurrent = 0;
        focuseResId = focusedRes;
        unFocuseResId = unfocusedRes;
        LinearLayout.LayoutParams focused_params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams unfocused_params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Only dots after the first get the margin, so it is the gap to the previous dot: with a
        // margin of 8 and three pages, the row is dot, 8px, dot, 8px, dot.
        unfocused_params.leftMargin=leftMargin;
        // Clearing first stops old dots from piling up when the page count is set again.
        if (mIndicator != null) {
            mIndicator.removeAllViews();
        }

        for (int i = 0; i < mPageCount; i++) {
            ImageView dot = new ImageView(getContext());
            dot.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            if (i == 0) {
                dot.setImageResource(focusedRes);
                mIndicator.addView(dot, focused_params);
            } else {
                dot.setImageResource(unfocusedRes);
                mIndicator.addView(dot, unfocused_params);
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        try {
            mIndicator = (ViewGroup) this.findViewById(R.id.page_indicator);

        } catch (Resources.NotFoundException e) {
            BTLog.e("btime", "Can't find necessary layout elements for Indicator");
        }
    }

    /**
     * Repaints with the given images but leaves mCurrent and the stored ids alone, so a later
     * setFocusResId goes back to the stored images and page. An index outside 0 to pageCount-1
     * leaves every dot unfocused.
     */
    public void setCurrentPage(int current, int focusedRes, int unfocusedRes) {
        for (int i = 0; i < mPageCount; i++) {
            ImageView dot = (ImageView)mIndicator.getChildAt(i);
            if (i == current) {
                dot.setImageResource(focusedRes);
            } else {
                dot.setImageResource(unfocusedRes);
            }
        }
    }

    public void setCurrentPage(int current){
        mCurrent = current;
        for (int i = 0; i < mPageCount; i++) {
            ImageView dot = (ImageView)mIndicator.getChildAt(i);
            if (i == current) {
                dot.setImageResource(focuseResId);
            } else {
                dot.setImageResource(unFocuseResId);
            }
        }
    }

    /**
     * Repaints at once, so the new images show without calling setCurrentPage again.
     */
    public void setFocusResId(int focusRes, int unFocusRes) {
        focuseResId = focusRes;
        unFocuseResId = unFocusRes;
        setCurrentPage(mCurrent);
    }
}
