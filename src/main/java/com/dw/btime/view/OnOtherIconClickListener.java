package com.dw.btime.view;

import android.view.View;

/**
 * Click listener of the "other" (add) icon of an emoji key bar: hands the click to its callback.
 */
public class OnOtherIconClickListener implements View.OnClickListener {

    private final OnClickIconCallback mCallback;

    public OnOtherIconClickListener(OnClickIconCallback callback) {
        mCallback = callback;
    }

    @Override
    public void onClick(View v) {
        if (mCallback != null) {
            mCallback.onClick(v);
        }
    }
}
