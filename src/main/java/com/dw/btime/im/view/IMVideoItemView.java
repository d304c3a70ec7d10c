package com.dw.btime.im.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The video bubble of the chat (layouts im_chat_item_video and im_chat_item_video_to):
 * finds its views once inflated, as IMTextItemView does for the text bubble.
 */
public class IMVideoItemView extends IMBaseVideoItemView {

    public IMVideoItemView(Context context) {
        super(context);
    }

    public IMVideoItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IMVideoItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }
}
