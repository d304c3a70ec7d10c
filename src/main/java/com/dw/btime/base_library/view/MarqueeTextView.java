/*
 * TextView whose selected state, which TextView uses to decide whether a marquee runs, comes only
 * from a flag set through setMarqueeFocused.
 */
package com.dw.btime.base_library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class MarqueeTextView extends TextView {
    private boolean marqueeFocused = false;

    public MarqueeTextView(Context context) {
        super(context);
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean isSelected() {
        return marqueeFocused;
    }

    public void setMarqueeFocused(boolean focused) {
        this.marqueeFocused = focused;
    }

    @Override
    public void setHorizontalFadingEdgeEnabled(boolean horizontalFadingEdgeEnabled) {
        // Ignores the argument, so the horizontal fading edge can never be turned off.
        super.setHorizontalFadingEdgeEnabled(true);
    }
}
