/*
 * Resolves a picked mix of image and video URIs into IImage objects, choosing SelectedImage or
 * SelectedVideo for each row by its MIME type. The constructor fixes the URI order once.
 * getImageAt caches per position and otherwise calls getImageForUri, which turns the item URI into
 * its collection URI and queries one row by id through the generic MediaStore.Files columns.
 * removeImage deletes through the ContentResolver and clears the cache because positions shift. No
 * cursor outlives a single lookup, so the cursor lifecycle overrides are empty.
 */
package com.dw.btime.mediapicker;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public class SelectedMediaList implements IImageList {
    /**
     * Keyed by index into mediaUriList and cleared whenever that list changes, so an index never
     * maps to a different item's object.
     */
    private final LruCache<Integer, IImage> imageCache = new LruCache<Integer, IImage>(512);

    /**
     * getImageForUri reads this array by position: 0 id, 1 path, 2 date taken, 3 orientation, 4
     * title, 5 MIME type, 6 media type, 7 date modified, 8 size, 9 duration. Reordering it shifts
     * every read, and index 6 is fetched but not read.
     */
    private static final String[] PROJECTION = new String[]{
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.DATE_TAKEN,
            MediaStore.Files.FileColumns.ORIENTATION,
            MediaStore.Files.FileColumns.TITLE,
            MediaStore.Files.FileColumns.MIME_TYPE,
            MediaStore.Files.FileColumns.MEDIA_TYPE,
            MediaStore.Files.FileColumns.DATE_MODIFIED,
            MediaStore.Files.FileColumns.SIZE,
            MediaStore.Files.FileColumns.DURATION,
    };

    private List<Uri> mediaUriList;
    private ContentResolver contentResolver;

    /**
     * Keeps only the keys, in the LinkedHashMap's insertion order, and that order becomes the
     * position order used by getImageAt.
     */
    public SelectedMediaList(ContentResolver cr, LinkedHashMap<Uri, PickerData> list) {
        this.contentResolver = cr;
        mediaUriList = new ArrayList<Uri>(list.size());
        Iterator<Uri> iter = list.keySet().iterator();
        while (iter.hasNext()) {
            Uri uri = iter.next();
            mediaUriList.add(uri);
        }
        imageCache.clear();
    }

    @Override
    public HashMap<String, String> getBucketIds() {
        return new HashMap<String, String>();
    }

    @Override
    public int getCount() {
        return mediaUriList.size();
    }

    @Override
    public boolean isEmpty() {
        return getCount() == 0;
    }

    @Override
    public IImage getImageAt(int index) {
        IImage result = imageCache.get(index);
        if (result == null) {
            result = getImageForUri(mediaUriList.get(index));
            imageCache.put(index, result);
        }
        return result;
    }

    @Override
    public IImage getImageForUri(Uri uri) {
        // The id is the last path segment; the rest of the URI is the collection to query.
        long id;
        try {
            id = ContentUris.parseId(uri);
        } catch (NumberFormatException ex) {
            Log.i("SelectedMediaList", "fail to get id in: " + uri + ", " + ex.toString());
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
            cursor = contentResolver.query(
                    contentUri,
                    PROJECTION,
                    MediaStore.Files.FileColumns._ID + " = ?",
                    selectArray, null);
            if (null != cursor && cursor.moveToFirst()) {
                long imageId = cursor.getLong(0);
                String dataPath = cursor.getString(1);
                long dateTaken = cursor.getLong(2);
                // Converts DATE_MODIFIED from seconds to milliseconds to match DATE_TAKEN, e.g.
                // 1600000000 becomes 1600000000000.
                if (dateTaken == 0) {
                    dateTaken = cursor.getLong(7) * 1000L;
                }
                String title = cursor.getString(4);
                if (title == null || title.length() == 0) {
                    title = dataPath;
                }
                String mimeType = cursor.getString(5);
                int size = cursor.getInt(8);
                // The MIME prefix picks the type. "video/mp4" yields a SelectedVideo with the
                // duration column, "image/jpeg" yields a SelectedImage with the orientation
                // column, and any other type, such as "audio/mpeg", falls through to null.
                if (!TextUtils.isEmpty(mimeType)) {
                    if (mimeType.startsWith("video/")) {
                        long duration = cursor.getLong(9);
                        // The resolution is passed as null, so this video's getWidth and getHeight
                        // report -1.
                        return new SelectedVideo(this, contentResolver, imageId,
                                uri, dataPath, mimeType, dateTaken, title, null, size, duration);
                    } else if (mimeType.startsWith("image/")) {
                        int orientation = cursor.getInt(3);
                        return new SelectedImage(this, contentResolver, imageId, uri, dataPath,
                                mimeType, dateTaken, title, orientation, size);
                    }
                }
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

    @Override
    public boolean removeImage(IImage image) {
        // Deletes the item from the provider itself; the list and cache change only if at least
        // one row was deleted.
        if (contentResolver.delete(image.fullSizeImageUri(), null, null) > 0) {
            mediaUriList.remove(image.fullSizeImageUri());
            // Every later position shifts down after a removal, so cached entries would point at
            // the wrong items.
            imageCache.clear();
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
        // Compared by Uri equality; gives -1 when the URI is absent.
        return mediaUriList.indexOf(image.fullSizeImageUri());
    }

    @Override
    public void openCursor() {

    }

    @Override
    public void setLimit(boolean enable) {

    }

    @Override
    public void closeCursor() {

    }

    @Override
    public void close() {

    }

}
