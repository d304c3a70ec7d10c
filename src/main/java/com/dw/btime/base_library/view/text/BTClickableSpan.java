/*
 * ClickableSpan that paints its range in a fixed color with no underline or shadow and forwards
 * clicks to an optional no-argument callback.
 */
package com.dw.btime.base_library.view.text;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class BTClickableSpan extends ClickableSpan {

    private int colorBg;
    private OnBTClickListener mOnBTClickListener;
    /**
     * Only stored by setId and returned by getLinkId; drawing and clicking ignore it.
     */
    private long id;

    public interface OnBTClickListener {
        void onClick();
    }

    public BTClickableSpan(int color , OnBTClickListener onBTClickListener) {
        super();
        colorBg = color;
        mOnBTClickListener = onBTClickListener;
    }

    /**
     * Without a listener, clicks do nothing.
     */
    public BTClickableSpan(int color) {
        super();
        colorBg = color;
    }


    @Override
    public void onClick(View widget) {
        if (mOnBTClickListener != null) {
            mOnBTClickListener.onClick();
        }
    }

    /**
     * Replaces the default link look instead of extending it.
     */
    @Override
    public void updateDrawState(TextPaint tp) {
        tp.setUnderlineText(false);
        tp.setColor(colorBg);
        tp.clearShadowLayer();
    }

    public long getLinkId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
