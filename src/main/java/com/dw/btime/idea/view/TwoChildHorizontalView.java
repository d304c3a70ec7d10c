/*
 * Lays out exactly two visible children in a row and, when their natural widths together exceed
 * the row, narrows the first child so the second keeps its full width. onMeasure measures once
 * normally, re-measures both children with unspecified specs to learn their natural widths,
 * rewrites their layout-param widths and then measures again. With any other child count, or a
 * GONE child, the first measure stands and the layout params are left unchanged.
 */
package com.dw.btime.idea.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class TwoChildHorizontalView extends LinearLayout {
    public TwoChildHorizontalView(Context context) {
        super(context);
    }

    public TwoChildHorizontalView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TwoChildHorizontalView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Orientation is forced here, and getOrientation always reports horizontal, whatever the
        // XML sets.
        setOrientation(LinearLayout.HORIZONTAL);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int childCount = getChildCount();
        if (childCount != 2) return;
        View leftView = getChildAt(0);
        View rightView = getChildAt(1);
        if (leftView == null || rightView == null) return;
        if (leftView.getVisibility() == View.GONE || rightView.getVisibility() == View.GONE) {
            return;
        }
        int needLayoutWidth = getMeasuredWidth();
        // Unspecified specs give each child's wanted width regardless of the space available.
        int cWidthMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int cHeightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        leftView.measure(cWidthMeasureSpec, cHeightMeasureSpec);
        rightView.measure(cWidthMeasureSpec, cHeightMeasureSpec);
        final int leftViewWidth = leftView.getMeasuredWidth();
        final int rightViewWidth = rightView.getMeasuredWidth();
        LinearLayout.LayoutParams leftLp = (LayoutParams) leftView.getLayoutParams();
        LinearLayout.LayoutParams rightLp = (LayoutParams) rightView.getLayoutParams();
        if (leftLp != null && rightLp != null) {
            // Example: row 300, left wants 250, right wants 100, so left gets 200 and right 100;
            // if the right alone wants 350, left gets 0.
            if (leftViewWidth + rightViewWidth > needLayoutWidth) {
                int leftLpWidth = needLayoutWidth - rightViewWidth;
                leftLp.width = leftLpWidth > 0 ? leftLpWidth : 0;
                rightLp.width = rightViewWidth;
            } else {
                // Once both fit again, widths go back to WRAP_CONTENT so an earlier squeeze does
                // not persist.
                leftLp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                rightLp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
        }
        // The second pass applies the rewritten layout-param widths.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t +0 , r, b);
    }

    @Override
    public int getOrientation() {
        return LinearLayout.HORIZONTAL;
    }
}
