package com.dw.btime.module.baopai.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The layer over the photo that holds the sticker pages; each page fills it and is centred.
 */
public class StickerAddPage extends RelativeLayout {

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
