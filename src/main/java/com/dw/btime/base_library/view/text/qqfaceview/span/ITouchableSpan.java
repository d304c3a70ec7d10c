/*
 * Contract for a touchable text span: react to a click and track its pressed state.
 */
package com.dw.btime.base_library.view.text.qqfaceview.span;

import android.view.View;

/**
 * 点击 Span 回调
 */
public interface ITouchableSpan {
    void onClick(View widget);

    void setPressed(boolean isSelected);
}
