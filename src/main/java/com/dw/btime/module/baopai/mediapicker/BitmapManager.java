package com.dw.btime.module.baopai.mediapicker;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileDescriptor;

/**
 * Decodes bitmaps for the pickers. One instance is shared.
 */
public class BitmapManager {

    private static BitmapManager sManager;

    protected BitmapManager() {
    }

    public static synchronized BitmapManager instance() {
        if (sManager == null) {
            sManager = new BitmapManager();
        }
        return sManager;
    }

    /**
     * Decodes the file; with options.inJustDecodeBounds only its size is read.
     *
     * @return the bitmap, or null when it can't be decoded or decoding is cancelled
     */
    public Bitmap decodeFileDescriptor(FileDescriptor fd, BitmapFactory.Options options) {
        if (options != null && options.mCancel) {
            return null;
        }
        return BitmapFactory.decodeFileDescriptor(fd, null, options);
    }
}
