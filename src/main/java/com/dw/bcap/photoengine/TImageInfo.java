package com.dw.bcap.photoengine;

/**
 * Format and size of a picture file; TImageUtils.getImageInfo has the native side fill it.
 */
public class TImageInfo
{
    private int mImageFormat;
    private int mImageWidth;
    private int mImageHeight;

    public TImageInfo()
    {
    }

    public int getImageForamt()
    {
        return mImageFormat;
    }

    public int getImageWidth()
    {
        return mImageWidth;
    }

    public int getImageHeight()
    {
        return mImageHeight;
    }
}
