package com.dranoria.videoedit.view;

import android.content.Context;
import android.util.AttributeSet;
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
}
