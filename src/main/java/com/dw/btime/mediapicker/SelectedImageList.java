/*
 * Presents a fixed, ordered set of picked image URIs as an IImageList, turning each URI into a
 * SelectedImage by a MediaStore query only when its position is first asked for. The constructor
 * copies the URIs once. getImageAt checks a per-position cache and otherwise calls getImageForUri,
 * which rebuilds the collection URI, queries one row by id and maps its columns. removeImage
 * deletes the media item through the ContentResolver, then drops the URI and clears the cache so
 * positions are worked out again. The cursor lifecycle methods do nothing because no cursor is
 * held between calls.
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

public class SelectedImageList implements IImageList {
    /**
     * Keyed by position in mImageUriList, so any change to that list's order must clear it, as
     * removeImage does.
     */
    private final LruCache<Integer, IImage> imageCache = new LruCache<Integer, IImage>(512);

    /**
     * getImageForUri reads these columns by index (0 id, 1 path, 2 date taken, 3 orientation, 4
     * title, 5 MIME type, 6 date modified, 7 size), so reordering or inserting entries here shifts
     * those reads.
     */
    static final String[] PROJECTION = new String[]{
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DATE_TAKEN,
            MediaStore.Images.Media.ORIENTATION,
            MediaStore.Images.Media.TITLE,
            MediaStore.Images.Media.MIME_TYPE,
            MediaStore.Images.Media.DATE_MODIFIED,
            MediaStore.Images.Media.SIZE,
    };

    protected ContentResolver mContentResolver;
    protected List<Uri> mImageUriList;

    /**
     * Only the map's keys are kept, in the LinkedHashMap's insertion order, so position i is the
     * i-th entry put into the map; the PickerData values are not used.
     */
    public SelectedImageList(ContentResolver cr, LinkedHashMap<Uri, PickerData> list) {
        mContentResolver = cr;
        mImageUriList = new ArrayList<Uri>(list.size());
        Iterator<Uri> iter = list.keySet().iterator();
        while (iter.hasNext()) {
            Uri uri = iter.next();
            mImageUriList.add(uri);
        }
        imageCache.clear();
    }

    /**
     * A hand-picked set has no bucket grouping, so a new empty map is returned on each call.
     */
    public HashMap<String, String> getBucketIds() {
        return new HashMap<String, String>();
    }

    public int getCount() {
        return mImageUriList.size();
    }

    public boolean isEmpty() {
        return getCount() == 0;
    }

    /**
     * Resolves an item on first access and stores it under the index, so later calls for the same
     * position skip the MediaStore query.
     */
    public IImage getImageAt(int index) {
        IImage result = imageCache.get(index);
        if (result == null) {
            result = getImageForUri(mImageUriList.get(index));
            imageCache.put(index, result);
        }
        return result;
    }

    /**
     * Returns null when the URI has no numeric last segment, when no row matches the id, or when
     * the query throws.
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
            cursor = MediaStore.Images.Media.query(
                    mContentResolver, contentUri,
                    PROJECTION,
                    MediaStore.Images.Media._ID + " = ?", selectArray, null);
            if (null != cursor && cursor.moveToFirst()) {
                long imageId = cursor.getLong(0);
                String dataPath = cursor.getString(1);
                long dateTaken = cursor.getLong(2);
                // DATE_TAKEN is in milliseconds but DATE_MODIFIED is in seconds, hence the
                // multiply: a modified value of 1500000000 becomes 1500000000000 ms.
                if (dateTaken == 0) {
                    dateTaken = cursor.getLong(6) * 1000L;
                }
                int orientation = cursor.getInt(3);
                String title = cursor.getString(4);
                // Falls back to the file path so a missing or empty title is replaced whenever a
                // path is present.
                if (title == null || title.length() == 0) {
                    title = dataPath;
                }
                int size = cursor.getInt(7);
                String mimeType = cursor.getString(5);
                // The image keeps the caller's uri rather than the rebuilt collection URI, so
                // getImageIndex can match it against mImageUriList.
                return new SelectedImage(this, mContentResolver, imageId, uri, dataPath, mimeType,
                        dateTaken, title, orientation, size);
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
     * Deletes the item from the content provider itself, not only from this list; the list and
     * cache change only when the provider reports at least one deleted row.
     */
    public boolean removeImage(IImage image) {
        if (mContentResolver.delete(image.fullSizeImageUri(), null, null) > 0) {
            mImageUriList.remove(image.fullSizeImageUri());
            // Removing a URI shifts every later position down by one, so cached index-to-image
            // entries would point at the wrong items.
            imageCache.clear();
            return true;
        }
        return false;
    }

    public boolean removeImageAt(int i) {
        return removeImage(getImageAt(i));
    }

    /**
     * Matches by Uri equality and gives -1 when the URI is not in the list.
     */
    public int getImageIndex(IImage image) {
        return mImageUriList.indexOf(image.fullSizeImageUri());
    }

    public void openCursor() {
    }

    public void setLimit(boolean enable) {
    }

    public void closeCursor() {
    }

    public void close() {
    }
}
