/*
 * Presents a fixed, ordered set of picked video URIs as an IImageList, building a SelectedVideo
 * for each one from a single-row query on MediaStore video columns the first time its position is
 * requested. The constructor copies the URI order, and getImageAt consults a per-position cache
 * before calling getImageForUri. removeImage deletes through the ContentResolver, then drops the
 * URI and clears the cache. The cursor lifecycle and limit methods do nothing, since every lookup
 * closes its own cursor.
 */
package com.dw.btime.mediapicker;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public class SelectedVideoList implements IImageList {
    /**
     * Keyed by position, so it must be cleared whenever mVideoUriList changes, because indexes
     * then refer to other videos.
     */
    private final LruCache<Integer, IImage> videoCache = new LruCache<Integer, IImage>(512);

    /**
     * getImageForUri reads these by index: 0 id, 1 path, 2 date taken, 3 title, 4 MIME type, 5
     * date modified, 6 size, 7 duration. Unlike the image projection, there is no orientation
     * column.
     */
    static final String[] PROJECTION = new String[]{
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.DATE_TAKEN,
            MediaStore.Video.Media.TITLE,
            MediaStore.Video.Media.MIME_TYPE,
            MediaStore.Video.Media.DATE_MODIFIED,
            MediaStore.Video.Media.SIZE,
            MediaStore.Video.Media.DURATION,
    };

    protected ContentResolver mContentResolver;
    protected List<Uri> mVideoUriList;

    /**
     * Copies the keys in insertion order and ignores the PickerData values; this order defines the
     * positions getImageAt accepts, from 0 to getCount() minus 1.
     */
    public SelectedVideoList(ContentResolver cr, LinkedHashMap<Uri, PickerData> list) {
        mContentResolver = cr;
        mVideoUriList = new ArrayList<Uri>(list.size());
        Iterator<Uri> iter = list.keySet().iterator();
        while (iter.hasNext()) {
            Uri uri = iter.next();
            mVideoUriList.add(uri);
        }
        videoCache.clear();
    }

    public HashMap<String, String> getBucketIds() {
        return new HashMap<String, String>();
    }

    public int getCount() {
        return mVideoUriList.size();
    }

    public boolean isEmpty() {
        return getCount() == 0;
    }

    /**
     * First access queries the provider and stores the result, so repeated calls for an index
     * return the stored object.
     */
    public IImage getImageAt(int index) {
        IImage result = videoCache.get(index);
        if (result == null) {
            result = getImageForUri(mVideoUriList.get(index));
            videoCache.put(index, result);
        }
        return result;
    }

    /**
     * Returns null for a URI without a numeric last segment, for an id with no matching row, or
     * when the query throws.
     */
    public IImage getImageForUri(Uri uri) {
        // The id is the last path segment; the rest of the URI is the collection to query.
        long id = 0;
        try {
            id = ContentUris.parseId(uri);
        } catch (NumberFormatException ex) {
            Log.i("SelectedImageList", "fail to get id in: " + uri + ", " + ex.toString());
            return null;
        }
        String authority = uri.getAuthority();
        String scheme = uri.getScheme();
        List<String> paths = uri.getPathSegments();
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(scheme);
        builder.authority(authority);
        for (int i = 0; i < paths.size() - 1; i++) {
            builder.appendPath(paths.get(i));
        }
        Uri contentUri = builder.build();

        String[] selectArray = new String[]{Long.toString(id)};
        Cursor cursor = null;
        try {
            cursor = mContentResolver.query(contentUri, PROJECTION,
                    MediaStore.Video.Media._ID + " = ?", selectArray, null);
            if (null != cursor && cursor.moveToFirst()) {
                long imageId = cursor.getLong(0);
                String dataPath = cursor.getString(1);
                long dateTaken = cursor.getLong(2);
                // DATE_MODIFIED is in seconds, so 1400000000 becomes 1400000000000 ms to match
                // DATE_TAKEN.
                if (dateTaken == 0) {
                    dateTaken = cursor.getLong(5) * 1000L;
                }
                String title = cursor.getString(3);
                if (title == null || title.length() == 0) {
                    title = dataPath;
                }
                String mimeType = cursor.getString(4);
                long duration = cursor.getLong(7);
                int size = cursor.getInt(6);
                // The resolution is passed as null, so the video's width and height stay -1. The
                // caller's uri is kept so that getImageIndex can find it.
                return new SelectedVideo(this, mContentResolver, imageId, uri, dataPath, mimeType,
                        dateTaken, title, null, size, duration);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Deletes the video from the provider, not just from this list; the list and cache change only
     * when a row was actually deleted.
     */
    public boolean removeImage(IImage image) {
        if (mContentResolver.delete(image.fullSizeImageUri(), null, null) > 0) {
            mVideoUriList.remove(image.fullSizeImageUri());
            // Later positions shift after the removal, so cached entries keyed by the old indexes
            // would be stale.
            videoCache.clear();
            return true;
        }
        return false;
    }

    public boolean removeImageAt(int i) {
        return removeImage(getImageAt(i));
    }

    /**
     * Compared by Uri equality; gives -1 when the video's URI is not in this list.
     */
    public int getImageIndex(IImage image) {
        return mVideoUriList.indexOf(image.fullSizeImageUri());
    }

    public void openCursor() {
    }

    public void setLimit(boolean limit) {
    }

    public void closeCursor() {
    }

    public void close() {
    }
}
