package com.dw.btime.im.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The voice bubble of the chat (layouts im_chat_item_voice and im_chat_item_voice_to):
 * finds its views once inflated, as IMTextItemView does for the text bubble.
 */
public class IMVoiceItemView extends IMBaseVoiceItemView {

    public IMVoiceItemView(Context context) {
        super(context);
    }

    public IMVoiceItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IMVoiceItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }
}
