/*
 * Exposes a view's left margin as a getter and setter pair; each set writes the margin into the
 * view's layout params and asks for a new layout.
 */
package com.dw.btime.config.music;

import android.view.View;
import android.widget.RelativeLayout;

public class ViewWrapper {
    private View mView;
    private RelativeLayout.LayoutParams mParams;
    public ViewWrapper(View view) {
        mView = view;
        // The view must already carry RelativeLayout.LayoutParams; other params types throw
        // ClassCastException here, and the cast object is then edited in place.
        mParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
    }
    public int getLeftMargin() {
        return mParams.leftMargin;
    }

    public void setLeftMargin(int leftMargin) {
        mParams.leftMargin = leftMargin;
        mView.setLayoutParams(mParams);
        mView.requestLayout();
    }
}
