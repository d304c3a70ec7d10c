/*
 * Holds the metadata of one picked video, read from the media provider, and serves the IImage
 * operations for it. Thumbnails come through BitmapManager, full-size bitmaps and raw bytes come
 * through its content URI, and the size comes from a "WIDTHxHEIGHT" resolution string parsed on
 * first use. Identity rests on the content URI alone, for equals, hashCode and toString. Rotation
 * is fixed at zero, so rotation requests report failure. setExpectWidth and setExpectHeight must
 * be called before miniThumbBitmap for it to choose the smaller thumbnail kind.
 */
package com.dw.btime.mediapicker;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

public class SelectedVideo implements IImage {
    private final IImageList container;
    private long id;
    private Uri uri;
    private String dataPath;
    private final long dateTaken;
    private String mimeType;
    private String title;
    private long duration;
    /**
     * Expected as width and height separated by "x" in either case, and parsed lazily by
     * parseResolution.
     */
    private String resolution = null;
    /**
     * -1 means not yet parsed or not parseable; getWidth and getHeight try parsing again while the
     * value stays -1.
     */
    private int width = -1;
    private int height = -1;
    /**
     * These are thumbnail size hints. The 128 default is above the 96 limit in miniThumbBitmap, so
     * the larger MINI_KIND thumbnail is used unless both hints are lowered.
     */
    private int expectWidth = 128;
    private int expectHeight = 128;
    private int size;

    protected ContentResolver mContentResolver;

    public SelectedVideo(
            IImageList container,
            ContentResolver cr, long id, Uri uri, String dataPath, String mimeType,
            long dateTaken, String title, String resolution, int size, long duration
    ) {
        this.container = container;
        mContentResolver = cr;
        this.id = id;
        this.uri = uri;
        this.dataPath = dataPath;
        this.mimeType = mimeType;
        this.dateTaken = dateTaken;
        this.title = title;
        this.resolution = resolution;
        this.size = size;
        this.duration = duration;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof SelectedVideo) {
            return uri.equals(((SelectedVideo) obj).uri);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return uri.hashCode();
    }

    public boolean isDrm() {
        return false;
    }

    public boolean rotateImageBy(int degrees) {
        return false;
    }

    /**
     * Returns false only for the four listed MIME types; any other type, including null, counts as
     * read-only.
     */
    public boolean isReadonly() {
        String mimeType = getMimeType();
        return !("video/mpeg".equals(mimeType) ||
                "video/x-msvideo".equals(mimeType) ||
                "video/mp4".equals(mimeType) ||
                "video/3gpp".equals(mimeType));
    }

    public Bitmap thumbBitmap(boolean rotateAsNeeded) {
        Bitmap b = BitmapManager.instance().getThumbnail(dataPath, mContentResolver, id,
                MediaStore.Images.Thumbnails.MINI_KIND, false);
        // getDegreesRotated always returns 0, so the angle passed to Util.rotate here is 0.
        if (b != null && rotateAsNeeded) {
            b = Util.rotate(b, getDegreesRotated());
        }
        return b;
    }

    public IImageList getContainer() {
        return container;
    }

    public Bitmap fullSizeBitmap(int targetWidthOrHeight, int targetHeight) {
        return fullSizeBitmap(targetWidthOrHeight, targetHeight, true, false);
    }

    public Bitmap fullSizeBitmap(int targetWidthOrHeight, int targetHeight, boolean rotateAsNeeded,
                                 boolean isSharedPhoto) {
        // Decodes through the content URI rather than dataPath.
        Bitmap b = Util.makeBitmap(targetWidthOrHeight, targetHeight, uri, mContentResolver, isSharedPhoto);
        if (b != null && rotateAsNeeded) {
            b = Util.rotate(b, getDegreesRotated());
        }
        return b;
    }

    public String getResolution() {
        return resolution;
    }


    public int getDegreesRotated() {
        return 0;
    }

    public int getSize() {
        return size;
    }


    /**
     * An IOException, which includes a missing file, yields null, so callers must check for null
     * before reading; the caller owns the returned stream and must close it.
     */
    public InputStream fullSizeImageData() {
        try {
            return mContentResolver.openInputStream(uri);
        } catch (IOException ex) {
            return null;
        }
    }

    public long getId() {
        return id;
    }

    public Uri fullSizeImageUri() {
        return uri;
    }

    public String getDataPath() {
        return dataPath;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Falls back to the current time when no date was stored, so for such a video the value
     * changes from call to call.
     */
    public long getDateTaken() {
        if (dateTaken <= 0)
            return System.currentTimeMillis();
        return dateTaken;
    }

    public String getMimeType() {
        return mimeType;
    }


    public long getDuration() {
        return duration;
    }

    /**
     * For "1920x1080" width becomes 1920 and height 1080, and "1920X1080" also works after
     * lowercasing. Parsing stops at the first failure, which is caught and printed, and fields not
     * yet assigned keep -1; e.g. "1920" sets width to 1920 but leaves height at -1.
     */
    private void parseResolution() {
        if (!TextUtils.isEmpty(resolution)) {
            try {
                String sl = resolution.toLowerCase();
                String[] temp = sl.split("x");
                width = Integer.valueOf(temp[0]);
                height = Integer.valueOf(temp[1]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getWidth() {
        if (width == -1) {
            parseResolution();
        }
        return width;
    }

    @Override
    public int getHeight() {
        if (height == -1) {
            parseResolution();
        }
        return height;
    }

    @Override
    public void setExpectWidth(int expectWidth) {
        this.expectWidth = expectWidth;
    }

    @Override
    public void setExpectHeight(int expectHeight) {
        this.expectHeight = expectHeight;
    }

    @Override
    public Bitmap miniThumbBitmap() {
        Bitmap bitmap;
        try {
            long id = this.id;
            int kind = MediaStore.Images.Thumbnails.MINI_KIND;
            // The smaller MICRO_KIND is used only when both hints are at most 96, e.g. 96x96 gives
            // MICRO_KIND but 96x128 stays MINI_KIND.
            if (expectWidth <= 96 && expectHeight <= 96) {
                kind = MediaStore.Images.Thumbnails.MICRO_KIND;
            }
            bitmap = BitmapManager.instance().getThumbnail(dataPath, mContentResolver, id, kind, false);
        } catch (Throwable ex) {
            Log.e("BaseImage", "miniThumbBitmap got exception", ex);
            return null;
        }
        if (bitmap != null) {
            bitmap = Util.rotate(bitmap, getDegreesRotated());
        }
        return bitmap;
    }

    public String toString() {
        return uri.toString();
    }
}
