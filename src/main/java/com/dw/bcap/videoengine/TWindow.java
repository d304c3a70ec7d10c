/*
 * Thin Java wrapper over a native window: init stores a handle and each public method forwards
 * straight to its native counterpart, dropping the int results of the setters.
 */
package com.dw.bcap.videoengine;

import com.dw.btve.common.TRectF;

import java.util.ArrayList;

public final class TWindow {
    private long mNativeHandle;

    /**
     * The handle is stored as given, with no check for zero.
     */
    public void init(long handle) {
        mNativeHandle = handle;
    }

    public TRectF getRect() {
        return nativeGetRect();
    }

    public void setFilter(TFilterData filterData) {
        nativeSetFilter(filterData);
    }

    public void setFlip(boolean flipHorizontal, boolean flipVertical) {
        nativeSetFlip(flipHorizontal, flipVertical);
    }

    public void setImage(String image, ArrayList<TRectF> mask) {
        nativeSetImage(image, mask);
    }

    native int nativeSetFlip(boolean flipHorizontal, boolean flipVertical);
    native int nativeSetFilter(TFilterData filterData);
    native int nativeSetImage(String image, ArrayList<TRectF> mask);
    native TRectF nativeGetRect();
}
