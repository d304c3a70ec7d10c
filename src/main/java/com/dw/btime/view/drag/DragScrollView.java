/*
 * A ScrollView that can be kept from scrolling on its own when a child gains focus or asks for a
 * rectangle to be shown.
 */
package com.dw.btime.view.drag;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class DragScrollView extends ScrollView {
    private boolean allGetFocus = true;

    public DragScrollView(Context context) {
        super(context);
    }

    public DragScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DragScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        // ScrollView scrolls to a newly focused child here, so skipping super while the flag is
        // false keeps the scroll position.
        if (allGetFocus) {
            super.requestChildFocus(child, focused);
        }

    }

    public void setAllGetFocus(boolean focus) {
        allGetFocus = focus;
    }

    @Override
    public boolean requestChildRectangleOnScreen(View child, Rect rectangle, boolean immediate) {
        // Returning true without calling super means a child's request never scrolls this view.
        return true;
    }
}
