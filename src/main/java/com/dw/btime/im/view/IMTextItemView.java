package com.dw.btime.im.view;

import android.content.Context;
import android.util.AttributeSet;

import com.dw.btime.R;

/**
 * The text bubble of the chat (layouts im_chat_item_text and im_chat_item_text_to): finds its
 * views once inflated, as IMShareToItemView does for the share bubble.
 */
public class IMTextItemView extends IMBaseTextItemView {

    public IMTextItemView(Context context) {
        super(context);
    }

    public IMTextItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IMTextItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
        mProgressBar = findViewById(R.id.progressbar);
    }
}
