/*
 * Wraps a native image buffer, held through an opaque handle, so native editing code can work on
 * images without Android bitmaps. An instance becomes usable only after an alloc method, which
 * asks native code to set the handle and throws if it stays zero; the other methods check that
 * handle first. An image can be allocated empty, or built from an Android Bitmap by copying its
 * pixels or by sharing it; a shared Android object is kept so free() can recycle it. copy, rotate,
 * rotateCropFlip and toAndroidBitmap each return a new object and leave this one as it is.
 */
package com.dw.bcap.base;

import com.dw.btve.common.TColorSpace;
import com.dw.btve.common.TException;
import com.dw.btve.common.TRect;
import com.dw.btve.common.TSize;

/**
 * TBitmap类，属于产品C层和上层的转换接口
 * 注意：此TBitmap不是安卓的Bitmap类，只用于纯粹native层的产品做业务处理应用
 *
 */
public final class TBitmap
{
    /**
     * Flip modes for rotateCropFlip; any value outside 0 to 2 is rejected there.
     */
    public static final int BMP_FLIP_NONE          = 0;
    public static final int BMP_FLIP_HORI          = 1;
    public static final int BMP_FLIP_VERT          = 2;

    native void nativeAlloc(int width, int height, int colorspace);
    native void nativeAlloc2(android.graphics.Bitmap bitmap, boolean copy);
    native void nativeCopy(TBitmap dst);
    native void nativeFree(boolean free);
    native int nativeToAndroidBitmap(android.graphics.Bitmap dstBmp);
    native int nativeGetColorSpace();
    native TSize nativeGetDimension();
    native int nativeRotate(int degree, TBitmap dst);
    native int nativeRotateCropFlip(TRect srcRect, TRect dstRect, int degree, int bFlip, TBitmap dstBmp);

    /**
     * Opaque native pointer that Java code never assigns; the native calls write it, and zero
     * means no image is allocated.
     */
    private long mNativeHandle;
    /**
     * True when the native buffer wraps a caller's Android Bitmap instead of a copy; passed to
     * nativeFree unchanged.
     */
    private boolean mShare;
    private android.graphics.Bitmap mShareBitmap;

    /**
     * Zero or negative arguments throw before any native call, and a handle still zero afterwards
     * means native allocation failed.
     */
    public void alloc(int width, int height, int colorspace) throws TException
    {
        if (width <= 0 || height <= 0 || colorspace <= 0)
        {
            throw TException.invalidParamException();
        }
        nativeAlloc(width, height, colorspace);
        if (mNativeHandle == 0)
        {
            throw TException.initException();
        }
    }

    public void alloc(android.graphics.Bitmap bitmap) throws TException
    {
        alloc(bitmap, false);
    }

    /**
     * A null or already recycled Android Bitmap is rejected before reaching native code;
     * alloc(bitmap) passes copy as false, which means sharing.
     */
    public void alloc(android.graphics.Bitmap bitmap, boolean copy) throws TException
    {
        if (bitmap == null || bitmap.isRecycled())
        {
            throw TException.invalidParamException();
        }
        nativeAlloc2(bitmap, copy);
        if (mNativeHandle == 0)
        {
            throw TException.initException();
        }
        // When copy is false, the Android bitmap is shared and kept so that free() can recycle it
        // later. When it is true, no reference is held.
        mShare = !copy;
        if (mShare)
        {
            mShareBitmap = bitmap;
        }
    }

    /**
     * Only the 32-bit B8G8R8A8 layout is accepted, and a native failure to fill the new object
     * yields null rather than an exception.
     */
    public TBitmap copy() throws TException
    {
        if (!isValid())
        {
            throw TException.notInitException();
        }
        if (getColorSpace() != TColorSpace.TPAF_RGB32_B8G8R8A8)
        {
            throw TException.invalidParamException();
        }
        TBitmap dstBitmap = new TBitmap();
        nativeCopy(dstBitmap);
        if (!dstBitmap.isValid())
        {
            return null;
        }

        return dstBitmap;
    }

    public void free()
    {
        free(true);
    }

    /**
     * Releases the native buffer, then recycles the Android Bitmap only if recycleShareBitmap is
     * true, it was shared, and it is not yet recycled; free() passes true. Passing false leaves
     * recycling to the caller, who still holds the Android object.
     */
    public void free(boolean recycleShareBitmap)
    {
        if (mNativeHandle != 0)
        {
            nativeFree(mShare);
        }
        if (!recycleShareBitmap)
        {
            return;
        }
        if (!mShare)
        {
            return;
        }
        if (mShareBitmap == null || mShareBitmap.isRecycled())
        {
            return;
        }
        mShareBitmap.recycle();
        // Dropping the reference makes a repeat call return at the null check.
        mShareBitmap = null;
    }

    /**
     * Returns -1 rather than throwing when no native image exists.
     */
    public int getColorSpace()
    {
        if (mNativeHandle == 0)
        {
            return -1;
        }
        return nativeGetColorSpace();
    }

    /**
     * Likewise returns a -1 by -1 size when nothing is allocated.
     */
    public TSize getDimension()
    {
        if (mNativeHandle == 0)
        {
            return new TSize(-1, -1);
        }
        return nativeGetDimension();
    }

    public boolean isValid()
    {
        return mNativeHandle != 0;
    }

    /**
     * The new TBitmap is handed over unallocated for native code to fill; the degree is not
     * checked, and any nonzero status becomes a TException.
     */
    public TBitmap rotate(int degree) throws TException
    {
        if (mNativeHandle == 0)
        {
            throw TException.invalidParamException();
        }

        TBitmap dst = new TBitmap();
        int ret = nativeRotate(degree, dst);
        if (ret != 0)
        {
            throw TException.exception(ret);
        }

        return dst;
    }

    /**
     * degree must be a multiple of 90, negatives included, and the output size comes from
     * canvasRect, not from cropRect.
     */
    public TBitmap rotateCropFlip(TRect cropRect, TRect canvasRect, int degree, int flipType) throws TException
    {
        if (mNativeHandle == 0)
        {
            throw TException.invalidParamException();
        }
        if (cropRect == null || canvasRect == null || degree % 90 != 0)
        {
            throw TException.invalidParamException();
        }

        if (flipType < BMP_FLIP_NONE || flipType > BMP_FLIP_VERT)
        {
            throw TException.invalidParamException();
        }
        int newWidth = canvasRect.getWidth();
        int newHeight = canvasRect.getHeight();
        if (newWidth <= 0 || newHeight <= 0)
        {
            throw TException.invalidParamException();
        }
        TBitmap dst = new TBitmap();
        // Quarter turns swap the output axes: a 400x300 canvas at 90 or 270 (and at -90, since -90
        // % 180 is -90) gives a 300x400 destination, while 0 or 180 keeps 400x300.
        if (degree % 180 != 0)
        {
            newWidth = canvasRect.getHeight();
            newHeight = canvasRect.getWidth();
        }
        // Unlike rotate, the destination is allocated here, in this image's color space, before
        // the native call.
        dst.alloc(newWidth, newHeight, getColorSpace());
        int ret = nativeRotateCropFlip(cropRect, canvasRect, degree, flipType, dst);
        if (ret != 0)
        {
            // Frees the destination so a failed call does not leave its native buffer behind when
            // the exception propagates.
            dst.free();
            throw TException.exception(ret);
        }

        return dst;
    }

    /**
     * Only the B8G8R8A8 layout is accepted, and the result is a new ARGB_8888 Android Bitmap with
     * the same dimensions.
     */
    public android.graphics.Bitmap toAndroidBitmap() throws TException
    {
        if (mNativeHandle == 0)
        {
            throw TException.invalidParamException();
        }
        if (getColorSpace() != TColorSpace.TPAF_RGB32_B8G8R8A8)
        {
            throw TException.invalidParamException();
        }
        TSize dim = getDimension();
        android.graphics.Bitmap androidBitmap = android.graphics.Bitmap.createBitmap(dim.getWidth(),
                dim.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        if (androidBitmap == null)
        {
            throw TException.exception("create android bitmap exception!!!");
        }

        int ret = nativeToAndroidBitmap(androidBitmap);
        if (ret != 0)
        {
            // On native failure the new Android bitmap is recycled before throwing, releasing its
            // pixel memory right away.
            if (androidBitmap != null && !androidBitmap.isRecycled())
            {
                androidBitmap.recycle();
            }
            throw TException.exception(ret);
        }
        return androidBitmap;
    }
}
