/*
 * Stores the media store's rotation angle for a photo alongside the fields BaseImage keeps, and
 * getDegreesRotated reports that stored angle.
 */
package com.dw.btime.mediapicker;

import android.content.ContentResolver;
import android.net.Uri;

/**
 * A photo of the media store.
 */
public class Image extends BaseImage {

    private final int mRotation;

    public Image(BaseImageList container, ContentResolver cr, long id, int index, Uri uri,
                 String dataPath, String mimeType, long dateTaken, String title, int rotation,
                 int size, int width, int height) {
        // The constructor takes size, width, height, but super takes width, height, size, so the
        // order is swapped here.
        super(container, cr, id, index, uri, dataPath, mimeType, dateTaken, title, width, height, size);
        mRotation = rotation;
    }

    @Override
    public int getDegreesRotated() {
        return mRotation;
    }
}
