/*
 * A ScrollView that never scrolls to bring a requested child rectangle into view. It can also be
 * told to ignore child focus requests, so focus changes inside it do not move the scroll position.
 */
package com.dranoria.bbstory.drag;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class DragScrollView extends ScrollView {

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
        if (allowFocus)
            super.requestChildFocus(child, focused);
    }

    @Override
    public boolean requestChildRectangleOnScreen(View child, Rect rectangle, boolean immediate) {
        // Returning true without scrolling means a child asking to be shown never moves the view.
        return true;
    }

    /**
     * True by default; setAllGetFocus(false) makes requestChildFocus do nothing.
     */
    private boolean allowFocus = true;
    public void setAllGetFocus(boolean allow){
        allowFocus = allow;
    }
}
