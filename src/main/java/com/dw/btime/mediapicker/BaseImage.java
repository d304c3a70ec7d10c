/*
 * Holds the values of one media store image row and answers the IImage queries from them. Equality
 * and hashing go by the URI alone, so two items with the same URI are equal whatever their other
 * fields hold. Full-size data is opened from the URI through the content resolver. Thumbnails come
 * from BitmapManager, with a kind chosen from the expected size, and are then passed to
 * Util.rotate. Both paths return null on failure instead of throwing. Subclasses may override
 * isVideo and getDegreesRotated to change the thumbnail lookup and rotation.
 */
package com.dw.btime.mediapicker;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.InputStream;

/**
 * An item of a {@link BaseImageList}, with the values read from its media store row.
 */
public abstract class BaseImage implements IImage {

    protected ContentResolver mContentResolver;
    protected BaseImageList mContainer;
    protected long mId;
    protected int mIndex;
    public Uri mUri;
    protected String mDataPath;
    protected String mMimeType;
    protected long mDateTaken;
    protected String mTitle;
    protected int mWidth;
    protected int mHeight;
    protected int mSize;
    /**
     * The expected thumbnail size defaults to 128 by 128, which picks MINI_KIND until
     * setExpectWidth and setExpectHeight bring both sides down to 96 or less.
     */
    protected int mExpectWidth = 128;
    protected int mExpectHeight = 128;

    protected BaseImage(BaseImageList container, ContentResolver cr, long id, int index, Uri uri,
                        String dataPath, String mimeType, long dateTaken, String title,
                        int width, int height, int size) {
        mContainer = container;
        mContentResolver = cr;
        mId = id;
        mIndex = index;
        mUri = uri;
        mDataPath = dataPath;
        mMimeType = mimeType;
        mDateTaken = dateTaken;
        mTitle = title;
        mWidth = width;
        mHeight = height;
        mSize = size;
    }

    @Override
    public boolean equals(Object other) {
        // equals, hashCode and toString all dereference mUri, so it must be non-null; instanceof
        // also returns false for a null other.
        if (!(other instanceof BaseImage)) {
            return false;
        }
        return mUri.equals(((BaseImage) other).mUri);
    }

    @Override
    public int hashCode() {
        return mUri.hashCode();
    }

    @Override
    public long getId() {
        return mId;
    }

    @Override
    public Uri fullSizeImageUri() {
        return mUri;
    }

    @Override
    public InputStream fullSizeImageData() {
        try {
            // Any failure to open, such as a missing file or a denied permission, yields null.
            // Callers must check for null and close the stream they get.
            return mContentResolver.openInputStream(mUri);
        } catch (Exception ex) {
            return null;
        }
    }

    @Override
    public String getDataPath() {
        return mDataPath;
    }

    public String getMimeType() {
        return mMimeType;
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * A non-positive date is replaced by the current time.
     */
    @Override
    public long getDateTaken() {
        // A row with date 0 reports the time of each call, so its value changes from one call to
        // the next.
        return mDateTaken <= 0 ? System.currentTimeMillis() : mDateTaken;
    }

    @Override
    public int getDegreesRotated() {
        return 0;
    }

    @Override
    public long getDuration() {
        return 0;
    }

    @Override
    public int getWidth() {
        return mWidth;
    }

    @Override
    public int getHeight() {
        return mHeight;
    }

    @Override
    public int getSize() {
        return mSize;
    }

    @Override
    public boolean isDrm() {
        return false;
    }

    @Override
    public void setExpectWidth(int width) {
        mExpectWidth = width;
    }

    @Override
    public void setExpectHeight(int height) {
        mExpectHeight = height;
    }

    protected boolean isVideo() {
        return false;
    }

    /**
     * MICRO_KIND when both expected sides are at most 96, else MINI_KIND; turned upright.
     */
    @Override
    public Bitmap miniThumbBitmap() {
        try {
            // With expected 96x96 the kind is MICRO_KIND; with 96x128 it is MINI_KIND, since both
            // sides must be at most 96.
            int kind = (mExpectWidth <= 96 && mExpectHeight <= 96) ? MediaStore.Images.Thumbnails.MICRO_KIND
                    : MediaStore.Images.Thumbnails.MINI_KIND;
            // isVideo() is passed on, so subclasses that override it change the lookup.
            Bitmap b = BitmapManager.instance().getThumbnail(mDataPath, mContentResolver, mId, kind, isVideo());
            if (b != null) {
                // Rotation is skipped when no thumbnail came back.
                b = Util.rotate(b, getDegreesRotated());
            }
            return b;
        } catch (Throwable ex) {
            // Throwable also catches errors such as OutOfMemoryError from decoding; any failure
            // gives null.
            return null;
        }
    }

    @Override
    public String toString() {
        return mUri.toString();
    }
}
