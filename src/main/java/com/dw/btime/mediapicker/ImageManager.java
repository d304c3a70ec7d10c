/*
 * Builds the picker's media lists from the media store and wraps them into MediaDateItem groups.
 * Callers describe a list with an ImageListParam, mostly through allImages, and makeImageList
 * picks a photo-only ImageList on the Images table or a MediaList on the Files table. Results are
 * either cursor-backed lists that the caller opens and closes, or ArrayImageList snapshots copied
 * out of such lists. Two static ConcurrentHashMap caches hold state shared across threads: folder
 * maps by media type, kept until clearBucketIds, and precomputed scroll rows, which stay empty
 * until preCalculateLine has run, so getCacheLine answers 0 before that.
 */
package com.dw.btime.mediapicker;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.dw.btime.engine.BTEngine;
import com.dw.btime.view.LocalGalleryRecord;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Makes the media lists of the picker.
 * <p>
 * Media types (a folder's kind): 1 photos, 4 videos, 8 photos and videos (files), 16 all media.
 */
public class ImageManager {

    public static final int MEDIA_TYPE_PHOTO = 1;
    public static final int MEDIA_TYPE_VIDEO = 4;

    /**
     * Both constants are fixed when the class loads, and the id must stay declared after the name
     * because static initializers run in textual order.
     */
    public static final String CAMERA_IMAGE_BUCKET_NAME =
            Environment.getExternalStorageDirectory().toString() + "/DCIM/Camera";
    public static final String CAMERA_IMAGE_BUCKET_ID = getBucketId(CAMERA_IMAGE_BUCKET_NAME);

    /**
     * Bucket maps by media type, kept until {@link #clearBucketIds()}.
     */
    private static final Map<Integer, HashMap<String, String>> sBucketIds = new ConcurrentHashMap<>();
    /**
     * Pre-computed rows of the last selected item, by "selectMode_folderName".
     */
    private static final Map<String, Integer> sCacheLines = new ConcurrentHashMap<>();

    /**
     * makeImageList has no separate branch for ALL: anything that is neither NONE nor INTERNAL
     * queries the external volume.
     */
    public enum DataLocation {
        NONE, INTERNAL, EXTERNAL, ALL
    }

    /**
     * What a list is made of.
     */
    public static class ImageListParam {
        /**
         * The defaults describe a descending list of external photos with no bucket filter.
         */
        public DataLocation mLocation = DataLocation.EXTERNAL;
        public int mMediaType = MEDIA_TYPE_PHOTO;
        public int mSort = BaseImageList.SORT_DESCENDING;
        public String mBucketId;
        public long mGalleryId;
        public boolean mNeedCameraImage;
        /**
         * When true, makeImageList returns an empty list without running a query.
         */
        public boolean mIsEmptyImageList;
    }

    /**
     * The media store's bucket id of a folder path.
     */
    public static String getBucketId(String path) {
        // The path is lowercased before Java's String hashCode is taken, so paths that differ only
        // in case get the same decimal id text.
        return String.valueOf(path.toLowerCase().hashCode());
    }

    /**
     * Creates DCIM/100ANDRO when missing, so cameras of other systems find the photos folder.
     */
    public static void ensureOSXCompatibleFolder() {
        File nnnAAAAA = new File(Environment.getExternalStorageDirectory().toString() + "/DCIM/100ANDRO");
        if (!nnnAAAAA.exists() && !nnnAAAAA.mkdirs()) {
            // no storage: nothing to do
        }
    }

    /**
     * The concrete class decides this, not the mime type or the duration. Any other IImage, Image
     * included, counts as a photo in isImage, while null is neither a photo nor a video.
     */
    public static boolean isVideo(IImage image) {
        return image instanceof VideoObject || image instanceof SelectedVideo;
    }

    public static boolean isImage(IImage image) {
        return image != null && !isVideo(image);
    }

    /**
     * @return true while the media scanner is scanning external storage
     */
    public static boolean isMediaScannerScanning(ContentResolver cr) {
        boolean result = false;
        Cursor cursor = null;
        try {
            // Only an answer of exactly one row naming the external volume counts as scanning. No
            // cursor, another row count or a thrown query all give false.
            cursor = cr.query(MediaStore.getMediaScannerUri(), new String[]{MediaStore.MEDIA_SCANNER_VOLUME},
                    null, null, null);
            if (cursor != null) {
                if (cursor.getCount() == 1) {
                    cursor.moveToFirst();
                    result = "external".equals(cursor.getString(0));
                }
            }
        } catch (Exception e) {
            result = false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    public static ImageListParam allImages(boolean onlyPhoto, String bucketId, long galleryId,
                                           int mediaType, boolean needCameraImage) {
        ImageListParam param = new ImageListParam();
        // onlyPhoto overrides mediaType, so allImages(true, ..., MEDIA_TYPE_VIDEO, ...) still
        // gives a photo list. Location and sort keep the ImageListParam defaults.
        param.mMediaType = onlyPhoto ? MEDIA_TYPE_PHOTO : mediaType;
        param.mBucketId = bucketId;
        param.mGalleryId = galleryId;
        param.mNeedCameraImage = needCameraImage;
        return param;
    }

    public static IImageList makeImageList(ContentResolver cr, ImageListParam param) {
        // These checks run before any query, so a null resolver or a NONE location gives an empty
        // list instead of an exception.
        if (param == null || param.mIsEmptyImageList || cr == null || param.mLocation == DataLocation.NONE) {
            return makeEmptyImageList();
        }
        // Only type 1 uses the Images table. Every other value (4, 8, 16 or any other) goes to the
        // Files table through MediaList, and the last flag is true only for type 4.
        if (param.mMediaType == MEDIA_TYPE_PHOTO) {
            Uri uri = param.mLocation == DataLocation.INTERNAL ? MediaStore.Images.Media.INTERNAL_CONTENT_URI
                    : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            return new ImageList(cr, uri, param.mSort, param.mBucketId, null, -1, param.mBucketId == null);
        }
        Uri uri = MediaStore.Files.getContentUri(param.mLocation == DataLocation.INTERNAL ? "internal" : "external");
        return new MediaList(cr, uri, param.mSort, param.mBucketId, null, -1,
                param.mBucketId == null, param.mMediaType == MEDIA_TYPE_VIDEO);
    }

    /**
     * @param bid           the baby of a baby folder (not used for the query)
     * @param thumbnailSize the size of the folder thumbnail (not used for the query)
     */
    public static IImageList makeImageList(ContentResolver cr, DataLocation location, int mediaType, int sort,
                                           String bucketId, long bid, int thumbnailSize, boolean needCameraImage) {
        // Unlike allImages, this copies location and sort exactly as given.
        ImageListParam param = new ImageListParam();
        param.mLocation = location;
        param.mMediaType = mediaType;
        param.mSort = sort;
        param.mBucketId = bucketId;
        param.mGalleryId = bid;
        param.mNeedCameraImage = needCameraImage;
        return makeImageList(cr, param);
    }

    public static IImageList makeEmptyImageList() {
        return new EmptyImageList();
    }

    /**
     * Every group the methods below return is built here, so each has toggleUp set and its list as
     * allImageList.
     */
    private static MediaDateItem wrap(IImageList list) {
        MediaDateItem item = new MediaDateItem(0, 0, null);
        item.allImageList = list;
        item.toggleUp = true;
        return item;
    }

    /**
     * The lists of a folder, one group holding all its items.
     */
    public static List<MediaDateItem> makeNormalList(ContentResolver cr, String bucketId, long galleryId,
                                                     int mediaType, boolean needCameraImage, boolean force) {
        ImageListParam param = allImages(false, bucketId, galleryId, mediaType, needCameraImage);
        IImageList list = makeImageList(cr, param);
        // The cursor is opened before returning, so the caller gets a list it can read at once;
        // closing it stays with the caller.
        list.openCursor();
        List<MediaDateItem> items = new ArrayList<>(1);
        items.add(wrap(list));
        return items;
    }

    /**
     * All videos, one group.
     */
    public static List<MediaDateItem> makeVideoList(ContentResolver cr) {
        return makeNormalList(cr, null, 0, MEDIA_TYPE_VIDEO, false, false);
    }

    /**
     * One group of all photos and videos; its items with faces are set later (fdPathIdList).
     */
    public static MediaDateItem makeMediaItem(ContentResolver cr) {
        // This is built directly rather than through makeImageList, so the flag after the bucket
        // is false here although no bucket is given.
        MediaList list = new MediaList(cr, MediaStore.Files.getContentUri("external"),
                BaseImageList.SORT_DESCENDING, null, null, -1, false, false);
        list.openCursor();
        MediaDateItem item = wrap(list);
        // allImageList and fdImageList are the same object, so closing either one closes both.
        item.fdImageList = list;
        return item;
    }

    /**
     * One group of the photos that aren't uploaded yet (by file path).
     */
    public static List<MediaDateItem> makeFdImageList(ContentResolver cr, java.util.Set<String> uploadedPaths) {
        // Every photo is copied into memory, and those whose data path is in uploadedPaths are
        // skipped; a null set keeps them all. The cursor list is closed in finally even if reading
        // throws, and the ArrayImageList result needs no closing.
        IImageList all = makeImageList(cr, allImages(true, null, 0, MEDIA_TYPE_PHOTO, false));
        List<IImage> kept = new ArrayList<>();
        try {
            int count = all.getCount();
            for (int i = 0; i < count; i++) {
                IImage image = all.getImageAt(i);
                if (image != null && (uploadedPaths == null || !uploadedPaths.contains(image.getDataPath()))) {
                    kept.add(image);
                }
            }
        } finally {
            all.close();
        }
        List<MediaDateItem> items = new ArrayList<>(1);
        items.add(wrap(new ArrayImageList(kept)));
        return items;
    }

    /**
     * All groups' items as one list, in order.
     */
    public static IImageList convertMediaDateItemListToIImageList(List<MediaDateItem> items) {
        // Groups are flattened in order, skipping null groups, groups without a list and null
        // items; e.g. groups of 2 and 3 items give one list of 5, indexed 0 to 4. The source lists
        // are not closed here.
        List<IImage> images = new ArrayList<>();
        if (items != null) {
            for (MediaDateItem item : items) {
                IImageList list = item == null ? null : item.getImageList();
                if (list == null) {
                    continue;
                }
                int count = list.getCount();
                for (int i = 0; i < count; i++) {
                    IImage image = list.getImageAt(i);
                    if (image != null) {
                        images.add(image);
                    }
                }
            }
        }
        return new ArrayImageList(images);
    }

    /**
     * @param mediaType 1, 4, 8 or 16 (see the class comment)
     * @return bucket id to folder name of the folders holding such media
     */
    public static HashMap<String, String> getBucketIds(int mediaType, ContentResolver cr, boolean needCameraImage) {
        // The first call for a media type queries, closes the list and caches the map. Later calls
        // return that same map object, so a change made by one caller is seen by all. A null
        // result is not cached and is queried again on the next call.
        HashMap<String, String> ids = sBucketIds.get(mediaType);
        if (ids == null) {
            IImageList list = makeImageList(cr, allImages(false, null, 0, mediaType, needCameraImage));
            ids = list.getBucketIds();
            list.close();
            if (ids != null) {
                sBucketIds.put(mediaType, ids);
            }
        }
        return ids;
    }

    public static void clearBucketIds() {
        // After this, each media type is queried again on its next getBucketIds call.
        sBucketIds.clear();
    }

    private static String cacheKey(int selectMode, String folderName) {
        // e.g. mode 2 with folder Camera gives "2_Camera", and a null folder name gives "2_null".
        return selectMode + "_" + folderName;
    }

    /**
     * @return the row (3 items a row) of the last selected item in that folder, as
     *         {@link #preCalculateLine} found it; 0 when unknown
     */
    public static int getCacheLine(int selectMode, String folderName) {
        // 0 can stand for unknown because preCalculateLine only stores rows of 1 or more.
        Integer line = sCacheLines.get(cacheKey(selectMode, folderName));
        return line == null ? 0 : line;
    }

    /**
     * Finds the row of the last selected item of the saved gallery record, for
     * {@link #getCacheLine}. Runs the queries: call it off the main thread.
     */
    public static void preCalculateLine(boolean needCameraImage) {
        // Nothing is cached when there is no saved record or its selected photo id isn't above 0.
        LocalGalleryRecord record = BTEngine.singleton().getSpMgr()
                .getLastLocalGalleryRecord(LocalGalleryRecord.id, LocalGalleryRecord.type);
        if (record == null || record.lastSelectedPhotoId <= 0) {
            return;
        }
        ContentResolver cr = BTEngine.singleton().getContext().getContentResolver();
        // The folder and media kind the record names are rebuilt so that indexes match what the
        // picker showed, then the id is searched for item by item, so the cost grows with the
        // folder size.
        IImageList list = makeImageList(cr, allImages(false, record.lastBucketId, 0, record.lastInclude, needCameraImage));
        try {
            int count = list.getCount();
            for (int i = 0; i < count; i++) {
                IImage image = list.getImageAt(i);
                if (image != null && image.getId() == record.lastSelectedPhotoId) {
                    int position = i + 1 + (needCameraImage ? 1 : 0);
                    int line = position / 3 + (position % 3 > 0 ? 1 : 0);
                    // The row is stored under the record's select mode and folder name, which
                    // getCacheLine must be given to find it. Returning inside try still runs the
                    // close in finally.
                    sCacheLines.put(cacheKey(record.lastSelectMode, record.lastFolderName), line);
                    return;
                }
            }
        } finally {
            list.close();
        }
    }

    /**
     * @return a thumbnail of the newest video, w x h, or null when there is none
     */
    public static Bitmap getMediaPickerFirstVideoThumb(Context context, int w, int h) {
        IImageList list = makeImageList(context.getContentResolver(),
                allImages(false, null, 0, MEDIA_TYPE_VIDEO, false));
        try {
            // Index 0 of a list in the default descending order is taken; an empty list gives
            // null.
            IImage image = list.isEmpty() ? null : list.getImageAt(0);
            if (image == null) {
                return null;
            }
            // The expected size is set before miniThumbBitmap is asked for. extractThumbnail then
            // center-crops to exactly w x h and, with OPTIONS_RECYCLE_INPUT, recycles the
            // intermediate bitmap.
            image.setExpectWidth(w);
            image.setExpectHeight(h);
            Bitmap thumb = image.miniThumbBitmap();
            return thumb == null ? null : ThumbnailUtils.extractThumbnail(thumb, w, h, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        } finally {
            list.close();
        }
    }

    /**
     * A list of no items.
     */
    private static class EmptyImageList extends ArrayImageList {
        /**
         * Each instance gets its own new list of capacity 0, so instances share nothing.
         */
        EmptyImageList() {
            super(new ArrayList<IImage>(0));
        }
    }

    /**
     * A fixed list of items already read.
     */
    private static class ArrayImageList implements IImageList {
        /**
         * The list passed in is kept as is, not copied, so removeImage and removeImageAt change
         * the caller's list too.
         */
        private final List<IImage> mImages;

        ArrayImageList(List<IImage> images) {
            mImages = images;
        }

        @Override
        public int getCount() {
            return mImages.size();
        }

        @Override
        public boolean isEmpty() {
            return mImages.isEmpty();
        }

        /**
         * The cursor and close methods do nothing, since the items are already in memory.
         */
        @Override
        public void openCursor() {
        }

        @Override
        public void closeCursor() {
        }

        @Override
        public void close() {
        }

        @Override
        public IImage getImageAt(int i) {
            // An index out of range gives null instead of throwing, and the loops above skip null
            // items.
            return i >= 0 && i < mImages.size() ? mImages.get(i) : null;
        }

        @Override
        public IImage getImageForUri(Uri uri) {
            for (IImage image : mImages) {
                // Items without a uri are skipped and the first match is returned. A null uri
                // matches nothing, because equals is called on the item's uri.
                if (image.fullSizeImageUri() != null && image.fullSizeImageUri().equals(uri)) {
                    return image;
                }
            }
            return null;
        }

        @Override
        public boolean removeImage(IImage image) {
            // Removes the first element equal to image by equals and returns whether one was
            // found.
            return mImages.remove(image);
        }

        @Override
        public boolean removeImageAt(int i) {
            if (i < 0 || i >= mImages.size()) {
                return false;
            }
            mImages.remove(i);
            return true;
        }

        @Override
        public int getImageIndex(IImage image) {
            return mImages.indexOf(image);
        }

        /**
         * No limit applies to an in-memory list.
         */
        @Override
        public void setLimit(boolean trimPhoto) {
        }

        @Override
        public HashMap<String, String> getBucketIds() {
            // Returns a new empty map on each call, since a fixed list holds no folder data.
            return new HashMap<String, String>();
        }
    }
}
