/*
 * setEnabled also sets the alpha: full opacity when enabled and 0.4 when disabled. Each call
 * overwrites any alpha set elsewhere on the view.
 */
package com.dw.btime.media.camera;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view that shows faded while disabled.
 */
public class TwoStateImageView extends AppCompatImageView {

    private static final float DISABLED_ALPHA = 0.4f;

    public TwoStateImageView(Context context) {
        this(context, null);
    }

    public TwoStateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setAlpha(enabled ? 1.0f : DISABLED_ALPHA);
    }
}
