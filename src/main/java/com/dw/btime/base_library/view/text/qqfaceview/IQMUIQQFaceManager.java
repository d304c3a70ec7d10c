/*
 * Contract for turning face text, single code points and pairs of code points into drawable
 * resource ids, with hooks for SoftBank emoji and for drawables that need custom bounds.
 */
package com.dw.btime.base_library.view.text.qqfaceview;

import android.graphics.drawable.Drawable;

public interface IQMUIQQFaceManager {

    int getQQfaceResource(CharSequence text);

    boolean maybeSoftBankEmoji(char codePoint);

    int getSoftbankEmojiResource(char codePoint);

    boolean maybeEmoji(int codePoint);

    int getEmojiResource(int codePoint);

    int getDoubleUnicodeEmoji(int encodePoint, int nextEncodePoint);

    /**
     * 需要特殊处理bounds 的 表情drawable
     */
    Drawable getSpecialBoundsDrawable(CharSequence text);
    int getSpecialDrawableMaxHeight();
}
