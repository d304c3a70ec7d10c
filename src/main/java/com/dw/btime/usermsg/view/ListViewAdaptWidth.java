/*
 * ListView whose width is the widest adapter row plus horizontal padding, with the row width
 * capped at a fixed fraction of the screen width. onMeasure replaces the parent's width spec with
 * an exact one built from that value, and height is measured as given.
 */
package com.dw.btime.usermsg.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.dw.core.utils.ScreenUtils;

public class ListViewAdaptWidth extends ListView{


	public ListViewAdaptWidth(Context context) {
		super(context);
	}

	public ListViewAdaptWidth(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ListViewAdaptWidth(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		widthMeasureSpec = MeasureSpec.makeMeasureSpec(getMaxWidthOfChildren() + getPaddingLeft() + getPaddingRight(),
				MeasureSpec.EXACTLY);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	/**
	 * Builds every adapter row, reusing the previous view as convertView, and measures it with
	 * unconstrained specs to get its natural width. Cap example: on a 1080-pixel-wide screen the
	 * limit is 912, so a 1000-pixel row gives 912, and padding is added on top in onMeasure.
	 */
	private int getMaxWidthOfChildren() {
		int maxWidth = 0;
		View view = null;
		int count = getAdapter().getCount();
		for (int i = 0; i < count; i ++) {
			view = getAdapter().getView(i, view, this);
			view.measure(0, 0);
			if (view.getMeasuredWidth() > maxWidth) {
				maxWidth = view.getMeasuredWidth();
			}
		}
		int maxW = (int) (ScreenUtils.getScreenWidth(getContext()) * 0.84533334f);
		return maxWidth > maxW ? maxW : maxWidth;
	}

}
