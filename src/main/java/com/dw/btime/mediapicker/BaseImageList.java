package com.dw.btime.mediapicker;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.List;

/**
 * A list of media store items read through a cursor. Subclasses give the query
 * ({@link #createCursor}) and how a row becomes an item ({@link #loadImageFromCursor}).
 * A list can be limited to a bucket (folder) or to date ranges (mTimes, one of them when
 * mTimeIndex >= 0).
 */
public abstract class BaseImageList implements IImageList {

    public static final int SORT_ASCENDING = 1;
    public static final int SORT_DESCENDING = 2;

    private static final int CACHE_CAPACITY = 512;

    private final LruCache<Integer, BaseImage> mCache = new LruCache<Integer, BaseImage>(CACHE_CAPACITY);

    protected ContentResolver mContentResolver;
    protected Uri mBaseUri;
    protected int mSort;
    protected String mBucketId;
    protected List<MediaDateItem> mTimes;
    protected int mTimeIndex;
    protected boolean mLimit;
    protected Cursor mCursor;
    protected boolean mCursorDeactivated = false;

    public BaseImageList(ContentResolver resolver, Uri uri, int sort, String bucketId,
                         List<MediaDateItem> times, int timeIndex, boolean limit) {
        mContentResolver = resolver;
        mBaseUri = uri;
        mSort = sort;
        mBucketId = bucketId;
        mTimes = times;
        mTimeIndex = timeIndex;
        mLimit = limit;
    }

    /**
     * @param videoOnly unused by image lists, which never hold videos
     */
    public BaseImageList(ContentResolver resolver, Uri uri, int sort, String bucketId,
                         List<MediaDateItem> times, int timeIndex, boolean videoOnly, boolean limit) {
        this(resolver, uri, sort, bucketId, times, timeIndex, limit);
    }

    protected abstract Cursor createCursor(boolean filterCond);

    protected abstract BaseImage loadImageFromCursor(Cursor cursor);

    protected abstract long getImageId(Cursor cursor);

    @Override
    public void setLimit(boolean trimPhoto) {
        if (mLimit != trimPhoto) {
            mLimit = trimPhoto;
            closeCursor();
            mCache.clear();
        }
    }

    @Override
    public void openCursor() {
        if (mCursor == null) {
            mCursor = createCursor(mLimit);
        }
    }

    @Override
    public void closeCursor() {
        if (mCursor != null) {
            mCursor.close();
            mCursor = null;
        }
    }

    @Override
    public void close() {
        try {
            closeCursor();
        } catch (IllegalStateException e) {
            // the cursor was closed already
        }
        mContentResolver = null;
        mCache.clear();
    }

    private Cursor getCursor() {
        synchronized (this) {
            if (mCursor == null && mContentResolver != null) {
                mCursor = createCursor(mLimit);
            }
            if (mCursor != null && mCursorDeactivated) {
                mCursor.requery();
                mCursorDeactivated = false;
            }
            return mCursor;
        }
    }

    @Override
    public int getCount() {
        Cursor cursor = getCursor();
        if (cursor == null) {
            return 0;
        }
        synchronized (this) {
            return transferCount(cursor.getCount());
        }
    }

    @Override
    public boolean isEmpty() {
        return getCount() == 0;
    }

    @Override
    public IImage getImageAt(int i) {
        BaseImage result = mCache.get(i);
        if (result == null) {
            Cursor cursor = getCursor();
            if (cursor == null) {
                return null;
            }
            synchronized (this) {
                result = cursor.moveToPosition(i) ? loadImageFromCursor(cursor) : null;
                if (result != null) {
                    mCache.put(i, result);
                }
            }
        }
        return result;
    }

    @Override
    public IImage getImageForUri(Uri uri) {
        long matchId;
        try {
            matchId = ContentUris.parseId(uri);
        } catch (NumberFormatException ex) {
            return null;
        }
        Cursor cursor = getCursor();
        if (cursor == null) {
            return null;
        }
        synchronized (this) {
            cursor.moveToPosition(-1);
            int i = 0;
            while (cursor.moveToNext()) {
                if (getImageId(cursor) == matchId) {
                    BaseImage image = mCache.get(i);
                    if (image == null) {
                        image = loadImageFromCursor(cursor);
                        if (image != null) {
                            mCache.put(i, image);
                        }
                    }
                    return image;
                }
                ++i;
            }
            return null;
        }
    }

    @Override
    public boolean removeImage(IImage image) {
        if (image == null || mContentResolver == null) {
            return false;
        }
        if (mContentResolver.delete(image.fullSizeImageUri(), null, null) > 0) {
            invalidateCursor();
            return true;
        }
        return false;
    }

    @Override
    public boolean removeImageAt(int i) {
        return removeImage(getImageAt(i));
    }

    @Override
    public int getImageIndex(IImage image) {
        if (image instanceof BaseImage) {
            BaseImage baseImage = (BaseImage) image;
            if (baseImage.mContainer == this) {
                return baseImage.mIndex;
            }
        }
        return -1;
    }

    private void invalidateCursor() {
        if (mCursor != null) {
            mCursor.deactivate();
            mCursorDeactivated = true;
        }
        mCache.clear();
    }

    /**
     * @return the content uri of the item with this id
     */
    protected Uri contentUri(long id) {
        return ContentUris.withAppendedId(mBaseUri, id);
    }

    /**
     * The count the list reports for this many rows of the cursor.
     */
    protected int transferCount(int count) {
        return Math.max(count, 0);
    }

    /**
     * @return the end (exclusive, ms) of the date range that starts at start; a day when the
     *         range isn't one of mTimes
     */
    protected long getEndTime(long start) {
        if (mTimes != null) {
            for (MediaDateItem item : mTimes) {
                if (item != null && item.mStartTime == start && item.mEndTime > start) {
                    return item.mEndTime;
                }
            }
        }
        return start + 24L * 60 * 60 * 1000;
    }

    /**
     * @return "(datetaken >= ? AND datetaken < ?)" count times, joined by OR; the arguments are
     *         a start and an end for each
     */
    protected String getWhereClauseString(int count) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                builder.append(" OR ");
            }
            builder.append("(").append(MediaStore.Images.ImageColumns.DATE_TAKEN).append(" >= ? AND ")
                    .append(MediaStore.Images.ImageColumns.DATE_TAKEN).append(" < ?)");
        }
        return builder.toString();
    }

    /**
     * Newest first unless the list was made with SORT_ASCENDING.
     */
    protected String sortOrder() {
        String ascending = mSort == SORT_ASCENDING ? " ASC" : " DESC";
        return MediaStore.Images.ImageColumns.DATE_TAKEN + ascending + ", "
                + MediaStore.Images.ImageColumns._ID + ascending;
    }
}
