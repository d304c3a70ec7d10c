/*
 * Adapter over ITarget whose placeholder and error callbacks do nothing, so subclasses need to
 * implement only loadResult.
 */
package com.dw.core.imageloader.request.target;

import android.graphics.drawable.Drawable;

/**
 * 只关心结果的 ITarget，占位和错误默认不处理
 */
public abstract class SimpleITarget<T> implements ITarget<T> {

    @Override
    public void loadPlaceholder(Drawable placeholder, int requestTag) {
    }

    @Override
    public void loadError(Drawable error, int requestTag) {
    }
}
