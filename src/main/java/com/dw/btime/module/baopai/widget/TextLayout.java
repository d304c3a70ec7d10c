/*
 * Holds one character's view with an int index that is only stored and returned, with no range
 * check.
 */
package com.dw.btime.module.baopai.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 单个文字显示Layout
 */

public class TextLayout extends RelativeLayout {
    private int index;  /*文字的序号*/

    public TextLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
