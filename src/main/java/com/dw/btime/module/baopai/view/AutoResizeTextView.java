package com.dw.btime.module.baopai.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The sticker text of the photo editor: the same shrink-to-fit text view as the video editor's.
 */
public class AutoResizeTextView extends com.dranoria.videoedit.view.AutoResizeTextView {

    public AutoResizeTextView(Context context) {
        super(context);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
