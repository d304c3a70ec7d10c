/*
 * Identical in behavior to the other share item view: initViews runs in onFinishInflate, so this
 * view works only when it is inflated from a layout that holds the children.
 */
package com.dw.btime.im.view;

import android.content.Context;
import android.util.AttributeSet;

public class IMShareToItemView extends IMBaseShareItemView {

    public IMShareToItemView(Context context) {
        super(context);
    }

    public IMShareToItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IMShareToItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

}
