/*
 * A plain ImageView subclass whose three constructors chain down to the framework ImageView
 * constructor, adding no behavior.
 */
package com.dw.btime.mediapicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class MediaPickerItem extends ImageView {
    public MediaPickerItem(Context context) {
        this(context, null);
    }

    public MediaPickerItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MediaPickerItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
