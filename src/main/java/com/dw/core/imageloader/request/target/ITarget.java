/*
 * Callback contract for caller-defined targets; each callback receives the requestTag, so a
 * receiver can tell which request produced it.
 */
package com.dw.core.imageloader.request.target;

import android.graphics.drawable.Drawable;

/**
 * 自定义加载目标，回调都在主线程
 */
public interface ITarget<T> {
    void loadResult(T result, int requestTag);

    void loadPlaceholder(Drawable placeholder, int requestTag);

    void loadError(Drawable error, int requestTag);
}
