/*
 * A LinearLayout that can be built in code or inflated from XML, with each constructor passing
 * straight to its superclass; setInfo accepts a Custom20PxItem.
 */
package com.dw.btime.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class Custom20pxDiv extends LinearLayout {
    
    public Custom20pxDiv(Context context) {
        super(context);
    }

    public Custom20pxDiv(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Custom20pxDiv(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        
    }
    
    public void setInfo(Custom20PxItem info) {
    }

}
