/*
 * A face manager that recognises nothing. Each id lookup returns 0, each maybe check returns false
 * and getSpecialBoundsDrawable returns null. It can fill any IQMUIQQFaceManager slot where no face
 * should resolve.
 */
package com.dw.btime.base_library.view.text.qqfaceview;

import android.graphics.drawable.Drawable;

public class QMUINoQQFaceManager implements IQMUIQQFaceManager {
    @Override
    public int getQQfaceResource(CharSequence text) {
        return 0;
    }

    @Override
    public boolean maybeSoftBankEmoji(char codePoint) {
        return false;
    }

    @Override
    public int getSoftbankEmojiResource(char codePoint) {
        return 0;
    }

    @Override
    public boolean maybeEmoji(int codePoint) {
        return false;
    }

    @Override
    public int getEmojiResource(int codePoint) {
        return 0;
    }

    @Override
    public int getDoubleUnicodeEmoji(int encodePoint, int nextEncodePoint) {
        return 0;
    }

    @Override
    public Drawable getSpecialBoundsDrawable(CharSequence text) {
        return null;
    }

    @Override
    public int getSpecialDrawableMaxHeight() {
        return 0;
    }
}
