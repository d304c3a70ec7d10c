package com.dranoria.videoedit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The frame over the video preview that holds the sticker and water mark pages.
 */
public class StickerAddPage extends FrameLayout {
    public StickerAddPage(Context context) {
        super(context);
    }

    public StickerAddPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickerAddPage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** a page added with its callers' centred RelativeLayout params keeps the size it asks, centred */
    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        return new LayoutParams(lp.width, lp.height, Gravity.CENTER);
    }
}
