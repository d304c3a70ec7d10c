/*
 * Each hook also gets the request tag. Results pass as untyped Object, while placeholder and error
 * images pass as Drawable.
 */
package com.dw.core.imageloader.listener;

import android.graphics.drawable.Drawable;

/**
 * 结果、占位图、错误图交给目标之前的回调，返回值替换原来的内容
 */
public interface OnPreDrawListener {
    Object onResultPreDraw(Object result, int requestTag);

    Drawable onPlaceHolderPreDraw(Drawable placeholder, int requestTag);

    Drawable onErrorDrawablePreDraw(Drawable error, int requestTag);
}
