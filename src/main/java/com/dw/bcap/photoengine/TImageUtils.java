/*
 * Static helpers that move images between files and TBitmap through native code, checking
 * arguments in Java and turning native status codes into booleans, null or a plain int.
 */
package com.dw.bcap.photoengine;

import com.dw.bcap.base.TBitmap;
import com.dw.bcap.base.TParamChecker;

/**
 * 提供一些操作TBitmap的函数，比如picture到TBitmap的转换等
 */
public class TImageUtils
{
    /**
     * Loads into a bitmap that must already be allocated; an empty path, a null or unallocated
     * bitmap, or a nonzero native status all give false.
     */
    public static boolean loadFile2TBitmap(String file, TBitmap bitmap)
    {
        if (TParamChecker.isEmpty(file))
        {
            return false;
        }
        return bitmap != null && bitmap.isValid() && nativeLoadFile2TBitmap(file, bitmap) == 0;
    }

    public static boolean saveTBitmap2File(TBitmap bitmap, String file)
    {
        return bitmap != null && !TParamChecker.isEmpty(file) && bitmap.isValid() && nativeSaveTBitmap2File(bitmap, file) == 0;
    }

    /**
     * Returns a TImageInfo filled in by native code, or null for an empty path or a nonzero
     * status.
     */
    public static TImageInfo getImageInfo(String file)
    {
        if (TParamChecker.isEmpty(file))
        {
            return null;
        }
        TImageInfo info = new TImageInfo();
        int ret = nativeGetImageInfo(file, info);
        if (ret != 0)
        {
            return null;
        }
        return info;
    }

    /**
     * Returns 0 for an empty path; otherwise the native result is passed back unchanged.
     */
    public static int getImageOrientation(String file)
    {
        if (TParamChecker.isEmpty(file))
        {
            return 0;
        }
        return nativeGetImageOrientation(file);
    }

    static native int nativeLoadFile2TBitmap(String file, TBitmap bitmap);

    static native int nativeSaveTBitmap2File(TBitmap bitmap, String file);

    static native int nativeGetImageInfo(String picture, TImageInfo info);

    static native int nativeGetImageOrientation(String picture);
}
