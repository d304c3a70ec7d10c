/*
 * Render target for TRunTimeStream.render2Target, backed by either a display surface or a bitmap.
 * Both init methods share one handle, so a second init of either kind while the handle is nonzero
 * throws reInitException. Each one throws initException when its native call leaves the handle at
 * 0, and unInit calls native code only when a handle exists.
 */
package com.dw.bcap.videoengine;

import com.dw.bcap.base.TBitmap;
import com.dw.btve.common.TDisplayContext;
import com.dw.btve.common.TException;

public final class TRunTimeTarget {
    private long mNativeHandle;

    public void initSurfaceTarget(TDisplayContext displayContext) throws TException {
        if (0 != mNativeHandle) {
            throw TException.reInitException();
        }

        if (null == displayContext) {
            throw TException.invalidParamException();
        }

        nativeInitSurfaceTarget(displayContext);
        if (0 == mNativeHandle) {
            throw TException.initException();
        }
    }

    native void nativeInitSurfaceTarget(TDisplayContext displayContext);

    public void initBitmapTarget(TBitmap bitmap) throws TException {
        if (0 != mNativeHandle) {
            throw TException.reInitException();
        }

        if (null == bitmap) {
            throw TException.invalidParamException();
        }

        nativeInitBitmapTarget(bitmap);
        if (0 == mNativeHandle) {
            throw TException.initException();
        }
    }

    native void nativeInitBitmapTarget(TBitmap bitmap);

    native void nativeUnInit();

    public void unInit() {
        if (0 != mNativeHandle) {
            nativeUnInit();
        }
    }
}
