/*
 * Adapts the image loader's two-argument callbacks to three-argument ones that also carry the slot
 * index fixed at construction. This lets one subclass body serve many slots and still tell which
 * slot each result is for.
 */
package com.dw.btime.module.qbb_fun.imageloader;

import android.graphics.drawable.Drawable;

import com.dw.core.imageloader.request.target.ITarget;

/**
 * An image target that remembers which slot (index) it loads for and passes it on with every
 * result.
 */
public abstract class IndexITarget implements ITarget<Drawable> {

    private final int mIndex;

    public IndexITarget(int index) {
        mIndex = index;
    }

    public abstract void loadResult(Object result, int errorCode, int index);

    public abstract void loadPlaceholder(Drawable placeHolder, int errorCode, int index);

    public abstract void loadError(Drawable errorDrawable, int errorCode, int index);

    @Override
    public void loadResult(Drawable result, int requestTag) {
        // The requestTag is forwarded into the parameter named errorCode, and the stored index is
        // added as the third argument.
        loadResult(result, requestTag, mIndex);
    }

    @Override
    public void loadPlaceholder(Drawable placeholder, int requestTag) {
        loadPlaceholder(placeholder, requestTag, mIndex);
    }

    @Override
    public void loadError(Drawable error, int requestTag) {
        loadError(error, requestTag, mIndex);
    }
}
