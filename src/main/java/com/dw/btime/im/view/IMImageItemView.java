package com.dw.btime.im.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The image bubble of the chat (layouts im_chat_item_image and im_chat_item_image_to):
 * finds its views once inflated, as IMTextItemView does for the text bubble.
 */
public class IMImageItemView extends IMBaseImageItemView {

    public IMImageItemView(Context context) {
        super(context);
    }

    public IMImageItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IMImageItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }
}
