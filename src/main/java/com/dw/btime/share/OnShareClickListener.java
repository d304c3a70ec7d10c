/*
 * Callbacks for the share panel: a chosen share type, cancel, or a font scale choice.
 */
package com.dw.btime.share;

import android.view.View;

public interface OnShareClickListener {
    /**
     * 点击了分享类型
     */
    void onShareClick(View v, int shareType);

    void onCancelClick(View v);

    void onFontScaleClick(View v, int scaleType);
}
