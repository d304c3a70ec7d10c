package com.dw.aniwebp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

/**
 * A decoded WebP image for FrameSequenceDrawable. The platform decoder gives the first frame,
 * so an animated file shows as its first frame (frame count 1).
 */
public class FrameSequence {
    private final byte[] mData;
    private final int mWidth;
    private final int mHeight;

    private FrameSequence(byte[] data, int width, int height) {
        mData = data;
        mWidth = width;
        mHeight = height;
    }

    /**
     * Returns null when the data is null or not an image.
     */
    public static FrameSequence decodeByteArray(byte[] data) {
        if (data == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        return new FrameSequence(data, options.outWidth, options.outHeight);
    }

    /**
     * Reads the whole stream (it is not closed) and decodes it as decodeByteArray does.
     */
    public static FrameSequence decodeStream(InputStream stream) {
        if (stream == null) {
            return null;
        }
        return decodeByteArray(FrameSequenceUtil.toByteArray(stream));
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    /**
     * Decodes the frame into a new bitmap; null if decoding fails.
     */
    Bitmap decodeFrame() {
        return BitmapFactory.decodeByteArray(mData, 0, mData.length);
    }
}
