package com.dw.btime.mediapicker;

import android.graphics.Bitmap;
import android.net.Uri;

import java.io.InputStream;

/**
 * One photo or video of the device's media store, as the picker shows it.
 */
public interface IImage {

    long getId();

    Uri fullSizeImageUri();

    /**
     * @return a stream of the file, or null; the caller closes it
     */
    InputStream fullSizeImageData();

    String getDataPath();

    /**
     * @return when it was taken, in ms
     */
    long getDateTaken();

    int getDegreesRotated();

    /**
     * @return the length of a video in ms; 0 for a photo
     */
    long getDuration();

    int getWidth();

    int getHeight();

    /**
     * @return the file size in bytes
     */
    int getSize();

    boolean isDrm();

    /**
     * @return a small thumbnail, fitted to the expected size set before
     */
    Bitmap miniThumbBitmap();

    void setExpectWidth(int width);

    void setExpectHeight(int height);
}
