/*
 * Saves local image, video and audio files into the device media library and keeps track of which
 * library entries the app has already uploaded. On API 29 and above a row is inserted under
 * DCIM/qinbaobao and the bytes are streamed through its file descriptor. Below that, the file is
 * copied into the save-cache directory, a row carrying its DATA path is inserted, and the media
 * scanner is asked to index it. Image and video saves record a path-hash to media-id pair, which
 * getMediaStoreId consults first; upload bookkeeping lives in the same MMKV store that
 * hasFileUploaded reads. init must run once before any of this, because it sets both the context
 * and the store.
 */
package com.dw.btime.engine;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.hardware.Camera;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.dw.btime.base_library.config.FileConfig;
import com.dw.btime.base_library.helper.BTExecutorService;
import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.base_library.utils.DWUtils;
import com.dw.core.imageloader.SimpleImageLoader;
import com.dw.core.utils.FileUtils;
import com.dw.ffwrapper.TMediaInfo;
import com.dranoria.image.fundamental;
import com.tencent.mmkv.MMKV;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Process-wide singleton: every static helper goes through getInstance, so all of them share one
 * context, one MMKV store and one lock.
 */
public class MediaStoreMgr {
    public static final String TAG = "MediaStoreMgr";
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static MediaStoreMgr instance;
    /**
     * Resolves to DCIM/qinbaobao. It is used as RELATIVE_PATH on API 29+ and to rebuild the saved
     * file's path that is passed to the listener.
     */
    private static final String relativeDir = Environment.DIRECTORY_DCIM + "/qinbaobao";
    /**
     * Stays null until init runs, so every accessor that touches kv needs init to have been called
     * first. The same store holds the media-id keys, the old-path keys, the path map set and the
     * upgrade flags.
     */
    private MMKV kv;
    /**
     * Holds the application context rather than the caller's, so a long-lived singleton cannot
     * keep an Activity alive.
     */
    private Context context;

    public static MediaStoreMgr getInstance() {
        if (instance == null) {
            instance = new MediaStoreMgr();
        }
        return instance;
    }

    /**
     * Serialises the read-modify-write of the path map set in storePathMapping against the read in
     * findMapId.
     */
    private final Object lock = new Object();

    /**
     * Must be called before any other member that reads kv or the context. Calling it again
     * replaces both.
     */
    public void init(Context context) {
        this.context = context.getApplicationContext();
        kv = MMKV.mmkvWithID("upload_file_setting");
    }

    public Context getContext() {
        return context;
    }
    /**
     * Sets a one-way flag; nothing in this class clears it.
     */
    public void setPathToIdDone() {
        kv.edit().putBoolean("key_path_to_id_done_v1", true).apply();
    }

    public boolean isPathToIdDone() {
        return kv.getBoolean("key_path_to_id_done_v1", false);
    }

    /**
     * The upgrade count, index and transform flag below are plain kv accessors. When nothing has
     * been written they read back as 0 or false.
     */
    public void setUpgradeMaxCount(int count) {
        kv.edit().putInt("upgrade_max_count_v1", count).apply();
    }

    public int getUpgradeMaxCount() {
        return kv.getInt("upgrade_max_count_v1", 0);
    }

    public void setUpgradeDataIndex(int index) {
        kv.edit().putInt("upgrade_data_index", index).apply();
    }

    public int getUpgradeDataIndex() {
        return kv.getInt("upgrade_data_index", 0);
    }

    public void setUpgradeDataTransform(boolean isDone) {
        kv.edit().putBoolean("upgrade_data_transform", isDone).apply();
    }

    public boolean getUpgradeDataTransform() {
        return kv.getBoolean("upgrade_data_transform", false);
    }

    /**
     * Both key and value are the id text. Only the key's presence is ever checked (hasMediaId), so
     * writing the same id twice just overwrites it.
     */
    private void putMediaId(long mediaId) {
        kv.edit().putString("key_mediaId_" + mediaId, String.valueOf(mediaId)).apply();
    }

    /**
     * Gathers all keys into one editor so the batch is written with a single apply. A null or
     * empty set writes nothing.
     */
    private void putMediaIds(LinkedHashSet<String> mediaIds) {
        if (mediaIds != null && !mediaIds.isEmpty()) {
            SharedPreferences.Editor editor = kv.edit();
            for (String mediaId : mediaIds) {
                editor.putString("key_mediaId_" + mediaId, String.valueOf(mediaId));
            }
            editor.apply();
        }
    }

    /**
     * Keys each path under the key_old_path_ prefix. hasFileUploaded also stores Uri strings under
     * the same prefix, so both kinds share one namespace.
     */
    private void putOldPaths(List<String> oldPaths) {
        if (oldPaths != null && !oldPaths.isEmpty()) {
            SharedPreferences.Editor editor = kv.edit();
            for (String path : oldPaths) {
                editor.putString("key_old_path_" + path, path);
            }
            editor.apply();
        }
    }

    /**
     * Single-entry form of putOldPaths. A null path is ignored rather than stored as the text
     * "null".
     */
    private void putOldPath(String path) {
        if (path == null) {
            return;
        }
        SharedPreferences.Editor editor = kv.edit();
        editor.putString("key_old_path_" + path, path);
        editor.apply();
    }

    private void removeMediaId(long mediaId) {
        kv.edit().remove("key_mediaId_" + mediaId).apply();
    }

    /**
     * Batch counterpart of removeMediaId. Ids that were never stored are simply absent, so
     * removing them has no effect.
     */
    private void removeMediaIds(LinkedHashSet<String> mediaIds) {
        if (mediaIds != null && !mediaIds.isEmpty()) {
            SharedPreferences.Editor editor = kv.edit();
            for (String mediaId : mediaIds) {
                editor.remove("key_mediaId_" + mediaId);
            }
            editor.apply();
        }
    }


    /**
     * Same writes as putMediaIds, but accepts any Set, so callers are not tied to LinkedHashSet.
     */
    private void putMediaIdSet(Set<String> mediaIds) {
        if (mediaIds != null && !mediaIds.isEmpty()) {
            SharedPreferences.Editor editor = kv.edit();
            for (String mediaId : mediaIds) {
                editor.putString("key_mediaId_" + mediaId, String.valueOf(mediaId));
            }
            editor.apply();
        }
    }

    /**
     * Packs the path as its hash, not the full text. For example, a path whose hashCode is 98765
     * with media id 42 becomes "98765_42".
     */
    private static String buildPathMapValue(String path, long uri) {
        return String.format("%s_%s", pathHash(path), String.valueOf(uri));
    }

    /**
     * A null path maps to -1, so its entry begins "-1_".
     */
    private static int pathHash(String path) {
        if (path != null) {
            return path.hashCode();
        }
        return -1;
    }

    /**
     * Splits on underscores. A negative hash such as "-98765_42" still yields ["-98765", "42"],
     * because the minus sign is not a separator.
     */
    private String[] splitMapValue(String value) {
        if (value == null) {
            return null;
        }
        return value.split("_");
    }

    //记录直接媒体库
    private void addPathMappingFromUri(String path, Uri uri) {
        // A Uri whose last segment is not a numeric id gives -1, and then nothing is stored.
        long mediaId = getMediaStoreIdByUri(uri);
        if (mediaId >= 0) {
            storePathMapping(path, mediaId);
        }
    }

    /**
     * Static bridge so the static save routines can reach the instance method.
     */
    private static void addPathMapping(String path, Uri uri) {
        getInstance().addPathMappingFromUri(path, uri);
    }

    public static long getMapId(String path) {
        return getInstance().findMapId(path);
    }

    /**
     * Adds the entry to the single string set stored under private_path_map_media_id_list and
     * writes the whole set back. The lock keeps two concurrent saves from each reading the old set
     * and losing the other's entry. Saving an identical pair twice leaves one copy, because it is
     * a set.
     */
    private void storePathMapping(String path, long mapId) {
        synchronized (lock) {
            String mapValue = buildPathMapValue(path, mapId);
            Set<String> mediaIdStringSet = kv.getStringSet("private_path_map_media_id_list", null);
            if (mediaIdStringSet == null) {
                mediaIdStringSet = new LinkedHashSet<>();
            }
            mediaIdStringSet.add(mapValue);
            kv.edit().putStringSet("private_path_map_media_id_list", mediaIdStringSet).apply();
        }
    }

    /**
     * Linear scan of the path map, comparing only the hash part of each entry with pathHash(path).
     * Returns the id of the first match found in iteration order, and -1 for an empty path, no map
     * or no match.
     */
    private long findMapId(String path) {
        if (TextUtils.isEmpty(path)) {
            return -1;
        }
        Set<String> values;
        // Only the fetch is locked; the scan below runs on the fetched set outside the lock.
        synchronized (lock) {
            values = kv.getStringSet("private_path_map_media_id_list", null);
        }
        try {
            if (values != null && !values.isEmpty()) {
                for (String s : values) {
                    String[] temp = splitMapValue(s);
                    // An entry with no second part makes temp[1] throw. The inner catch then
                    // returns -1 at once instead of moving on to later entries.
                    if (temp != null && temp.length > 0 && temp[0].equals(String.valueOf(pathHash(path)))) {
                        try {
                            return Long.parseLong(temp[1]);
                        } catch (Exception e) {
                            e.printStackTrace();
                            return -1;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * True when an id was recorded through putMediaId, putMediaIds or putMediaIdSet and has not
     * been removed since.
     */
    private boolean hasMediaId(long mediaId) {
        try {
            String key = "key_mediaId_" + mediaId;
            return kv.containsKey(key);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Looks up the Uri's string form among the old-path keys. These keys are written by
     * hasFileUploaded when a path match is found.
     */
    private boolean hasOldPathUri(Uri uri) {
        if (uri == null) {
            return false;
        }
        try {
            String key = "key_old_path_" + uri.toString();
            return kv.containsKey(key);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private boolean hasOldPath(String path) {
        if (path == null) {
            return false;
        }
        try {
            String key = "key_old_path_" + path;
            return kv.containsKey(key);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns null instead of throwing when init has not run, because the null context throws and
     * is caught. Callers treat null as "cannot save".
     */
    public static ContentResolver getContentResolver() {
        try {
            return getInstance().getContext().getContentResolver();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Checks three records in order: the media id, the Uri string and the file path. The first hit
     * ends the search.
     */
    public static boolean hasFileUploaded(long mediaId, Uri uri, String path) {
        MediaStoreMgr instance = getInstance();
        boolean hasUpload = instance.hasMediaId(mediaId);
        if (!hasUpload) {
            hasUpload = instance.hasOldPathUri(uri);
        }

        if (!hasUpload) {
            hasUpload = instance.hasOldPath(path);
            // A hit on the path alone copies the Uri string into the old-path keys, so the next
            // call for the same file is answered by the cheaper Uri check.
            if (hasUpload) {
                if (uri != null) {
                    if (DWUtils.DEBUG) {
                        BTLog.i(TAG, "addOldUriPathToMMKV path : " + path + ", uri : " + uri.toString());
                    }
                    instance.putOldPath(uri.toString());
                }
            }
        }
        return hasUpload;
    }


    private static void saveMediaId(long mediaId) {
        getInstance().putMediaId(mediaId);
    }

    /**
     * Resolves the id and stores it on BTExecutorService, so this returns before the id is saved.
     * A file whose id cannot be resolved is dropped without notice.
     */
    public static void addMediaStoreId(MediaCloudFile cloudFile) {
        BTExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                long mediaStoreId = getMediaStoreId(cloudFile);
                if (mediaStoreId >= 0) {
                    saveMediaId(mediaStoreId);
                }
            }
        });
    }

    private static void deleteMediaId(long mediaId) {
        getInstance().removeMediaId(mediaId);
    }

    /**
     * Background mirror of addMediaStoreId that deletes the resolved id's key instead of adding
     * it.
     */
    public static void removeMediaStoreId(MediaCloudFile cloudFile) {
        BTExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                long mediaStoreId = getMediaStoreId(cloudFile);
                if (mediaStoreId >= 0) {
                    deleteMediaId(mediaStoreId);
                }
            }
        });
    }

    /**
     * Tries the cheapest source first. The stored path map needs no I/O, parsing the Uri needs no
     * query, and only then is MediaStore queried by file path. -1 means all three failed.
     */
    private static long getMediaStoreId(MediaCloudFile cloudFile) {
        long mediaaId = getMapId(cloudFile.filePath);
        if (mediaaId < 0) {
            if (cloudFile.fileUri != null) {
                // fileUri is held as text and parsed here. Only a non-null value is tried.
                mediaaId = getMediaStoreIdByUri(Uri.parse(cloudFile.fileUri));
            }
        }
        if (mediaaId < 0) {
            mediaaId = getMediaStoreIdByPath(cloudFile.filePath);
        }
        return mediaaId;
    }

    private static void saveMediaIds(LinkedHashSet<String> mediaIds) {
        getInstance().putMediaIds(mediaIds);
    }

    /**
     * A null or empty list returns before any task is scheduled. Ids are collected into a
     * LinkedHashSet, so duplicates collapse and all are written in one batch.
     */
    public static void addMediaStoreIds(List<MediaCloudFile> cloudFiles) {
        if (cloudFiles == null || cloudFiles.isEmpty()) {
            return;
        }
        BTExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                LinkedHashSet<String> mediaIds = new LinkedHashSet<>();
                for (MediaCloudFile cloudFile : cloudFiles) {
                    long mediaStoreId = getMediaStoreId(cloudFile);
                    if (mediaStoreId >= 0) {
                        mediaIds.add(String.valueOf(mediaStoreId));
                    }
                }
                if (!mediaIds.isEmpty()) {
                    saveMediaIds(mediaIds);
                }
            }
        });
    }


    private static void deleteMediaIds(LinkedHashSet<String> mediaIds) {
        getInstance().removeMediaIds(mediaIds);
    }

    /**
     * Background batch removal. Files whose ids cannot be resolved are skipped, and nothing is
     * written if none resolve.
     */
    public static void removeMediaStoreIds(List<MediaCloudFile> cloudFiles) {
        if (cloudFiles == null || cloudFiles.isEmpty()) {
            return;
        }
        BTExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                LinkedHashSet<String> mediaIds = new LinkedHashSet<>();
                for (MediaCloudFile cloudFile : cloudFiles) {
                    long mediaStoreId = getMediaStoreId(cloudFile);
                    if (mediaStoreId >= 0) {
                        mediaIds.add(String.valueOf(mediaStoreId));
                    }
                }
                if (!mediaIds.isEmpty()) {
                    deleteMediaIds(mediaIds);
                }
            }
        });
    }

    /**
     * Stores ids the caller already has, synchronously on the calling thread.
     */
    public static void saveMediaStoreIdList(Set<String> mediaIds) {
        getInstance().putMediaIdSet(mediaIds);
    }

    public static void saveOldPathList(List<String> oldPaths) {
        getInstance().putOldPaths(oldPaths);
    }

    /**
     * Queries the Files collection first, then Images, then Video. The first non-negative id wins;
     * -1 means no collection had a row for this exact path.
     */
    public static long getMediaStoreIdByPath(String path) {
        long internalId = queryMediaStoreId(path, getMediaStoreFileUri());
        if (internalId < 0) {
            internalId = queryMediaStoreId(path, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        if (internalId < 0) {
            internalId = queryMediaStoreId(path, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        }
        return internalId;
    }

    /**
     * Matches on the full path, and takes only the first row. An empty result
     * makes getLong throw before result is assigned, so it stays -1. Error is caught as well as
     * Exception.
     */
    private static long queryMediaStoreId(String path, Uri collection) {
        // The file name only serves as a guard: a path from which no name can be taken is rejected
        // before any query.
        String fileName = FileUtils.getFileNameByPath(path);
        ContentResolver contentResolver = MediaStoreMgr.getContentResolver();
        if (fileName == null || contentResolver == null) {
            return -1;
        }
        String[] columns = new String[]{MediaStore.MediaColumns._ID};
        // Binds the path as a selection argument and matches it against the DATA column.
        String selection = MediaStore.MediaColumns.DATA + "= ?";
        String[] selectionArgs = new String[]{String.valueOf(path)};
        Cursor cursor = null;
        long result = -1;
        try {
            cursor = contentResolver.query(collection, columns, selection, selectionArgs, null);

            if (cursor != null) {
                cursor.moveToFirst();
                result = cursor.getLong(0);
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * ContentUris.parseId reads the trailing path segment as a number, so a Uri ending in /42
     * gives 42. A non-numeric segment or a null Uri throws, and that is caught here and turned
     * into -1.
     */
    public static long getMediaStoreIdByUri(Uri uri) {
        try {
            return ContentUris.parseId(uri);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * From API 29 the file is written through MediaStore with a relative path. Older releases copy
     * it to a real file and insert a row with its DATA path.
     */
    public static boolean saveImageToMediaStore(String path) throws Exception {
        if (Build.VERSION.SDK_INT >= 29) {
            return insertImage(path, null);
        } else {
            return copyImage(path, null);
        }
    }

    public static boolean saveImageToMediaStore(String path, OnSavedToMediaStoreListener listener) throws Exception {
        if (Build.VERSION.SDK_INT >= 29) {
            return insertImage(path, listener);
        } else {
            return copyImage(path, listener);
        }
    }

    /**
     * Caller supplies the duration. Location and resolution are passed as -1, -1 and null, which
     * leaves those columns out.
     */
    public static boolean saveVideoToMediaStore(String path, long duration) throws Exception {
        if (Build.VERSION.SDK_INT >= 29) {
            return insertVideo(path, duration, -1, -1, null, null);
        } else {
            return copyVideo(path, duration, -1, -1, null, null);
        }
    }

    /**
     * Probes the file with TMediaInfo for duration and size. A 1920 by 1080 video gives the
     * resolution string "1920x1080".
     */
    public static boolean saveVideoToMediaStore(String path, double latitude, double longitude, OnSavedToMediaStoreListener listener) throws Exception {
        String resolution;
        TMediaInfo mi = TMediaInfo.getMediaInfo(path);
        resolution = mi.mVideoWidth + "x" + mi.mVideoHeight;
        if (Build.VERSION.SDK_INT >= 29) {
            return insertVideo(path, mi.mDuration, latitude, longitude, resolution, listener);
        } else {
            return copyVideo(path, mi.mDuration, latitude, longitude, resolution, listener);
        }
    }

    /**
     * Like the location overload, but takes only the duration from the probe and stores no
     * location or resolution.
     */
    public static boolean saveVideoToMediaStore(String path, OnSavedToMediaStoreListener listener) throws Exception {
        TMediaInfo mi = TMediaInfo.getMediaInfo(path);
        if (Build.VERSION.SDK_INT >= 29) {
            return insertVideo(path, mi.mDuration, -1, -1, null, listener);
        } else {
            return copyVideo(path, mi.mDuration, -1, -1, null, listener);
        }
    }

    /**
     * Audio gets no listener, no path mapping and no media notification on either branch.
     */
    public static boolean saveAudioToMediaStore(String path, long duration) throws Exception {
        if (Build.VERSION.SDK_INT >= 29) {
            return insertAudio(path, duration);
        } else {
            return copyAudio(path, duration);
        }
    }

    /**
     * Format detection falls back to .jpg and image/jpeg when it throws or reports a format not
     * listed. The JPEG branch keeps the .jpg suffix and the image/jpeg MIME type.
     */
    private static boolean insertImage(String path, OnSavedToMediaStoreListener listener) throws Exception {
        //保存到相册
        String suffix = ".jpg";
        String mimeType = "image/jpeg";
        try {
            // Reads the real format from the file content, so a PNG saved with a .jpg name still
            // gets .png and image/png.
            int imageFomat = fundamental.getimagefomat(path);
            if (imageFomat == fundamental.T_BMP) {
                suffix = ".bmp";
                mimeType = "image/bmp";
            } else if (imageFomat == fundamental.T_GIF) {
                suffix = ".gif";
                mimeType = "image/gif";
            } else if (imageFomat == fundamental.T_JPEG) {
                mimeType = "image/jpeg";
            } else if (imageFomat == fundamental.T_PNG) {
                suffix = ".png";
                mimeType = "image/png";
            } else if (imageFomat == fundamental.T_HEIF) {
                suffix = ".heic";
                mimeType = "image/heic";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        long currentTime = System.currentTimeMillis();
        // The detected suffix also becomes the display name's extension, so the listed name
        // matches the stored MIME type.
        String fileName = buildFileNameWithSuffix(currentTime, 1, suffix);
        ContentResolver contentResolver = MediaStoreMgr.getContentResolver();
        if (contentResolver == null) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.TITLE, formatTitle(currentTime));
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
        values.put(MediaStore.Video.Media.DATE_TAKEN, currentTime);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);

        File file = new File(path);
        // Size comes from the source file. File.length gives 0 for a missing file rather than
        // throwing.
        values.put(MediaStore.MediaColumns.SIZE, file.length());

        // RELATIVE_PATH places the new row under DCIM/qinbaobao. This column only exists on API
        // 29+, which is why only the insert branch sets it.
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, relativeDir);
        Uri uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            return false;
        }
        // If the copy fails, copyToUri deletes the new row, so a false result leaves no empty
        // entry behind.
        boolean saveResult = copyToUri(contentResolver, path, uri);
        if (saveResult) {
            if (listener != null) {
                // The listener gets a path assembled from the sdcard dir, relativeDir and the
                // chosen name, not one read back from MediaStore.
                String newFilePath = FileConfig.getSdcardDir() + File.separator + relativeDir + File.separator + fileName;
                listener.onSavedToMediaStore(newFilePath);
            }
            notifyNewMedia(uri, 1);
            //记录直接媒体库
            addPathMapping(path, uri);
        }
        return saveResult;
    }

    /**
     * Same flow as insertImage with a fixed video/mp4 type and mp4 name, plus duration and
     * optional location and resolution columns.
     */
    private static boolean insertVideo(String path, long duration, double latitude, double longitude, String resolution, OnSavedToMediaStoreListener listener) throws Exception {
        //保存到相册
        long currentTime = System.currentTimeMillis();
        String fileName = buildFileName(currentTime, 3);
        ContentResolver contentResolver = MediaStoreMgr.getContentResolver();
        if (contentResolver == null) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.TITLE, formatTitle(currentTime));
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);

        values.put(MediaStore.Video.Media.DATE_TAKEN, currentTime);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
        File file = new File(path);
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        values.put(MediaStore.Video.Media.DURATION, duration);
        // A value below zero, such as the -1 the shorter overloads pass, leaves the column out.
        if (latitude >= 0) {
            values.put(MediaStore.Video.Media.LATITUDE, latitude);
        }
        if (longitude >= 0) {
            values.put(MediaStore.Video.Media.LONGITUDE, longitude);
        }
        if (!TextUtils.isEmpty(resolution)) {
            values.put(MediaStore.Video.Media.RESOLUTION, resolution);
        }
        values.put(MediaStore.Video.Media.RELATIVE_PATH, relativeDir);
        Uri uri = contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            return false;
        }
        boolean saveResult = copyToUri(contentResolver, path, uri);
        if (saveResult) {
            if (listener != null) {
                String newFilePath = FileConfig.getSdcardDir() + File.separator + relativeDir + File.separator + fileName;
                listener.onSavedToMediaStore(newFilePath);
            }
            notifyNewMedia(uri, 3);
            //记录直接媒体库
            addPathMapping(path, uri);
        }
        return saveResult;
    }

    /**
     * Same insert-then-copy flow, with audio/aac and the Audio collection. A failed copy deletes
     * the row, inside copyToUri.
     */
    private static boolean insertAudio(String path, long duration) throws Exception {
        //保存到相册
        long currentTime = System.currentTimeMillis();
        String fileName = buildFileName(currentTime, 2);
        ContentResolver contentResolver = MediaStoreMgr.getContentResolver();
        if (contentResolver == null) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.TITLE, formatTitle(currentTime));
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);

        values.put(MediaStore.Video.Media.DATE_TAKEN, currentTime);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/aac");
        File file = new File(path);
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        values.put(MediaStore.Video.Media.DURATION, duration);
        values.put(MediaStore.Video.Media.RELATIVE_PATH, relativeDir);
        Uri uri = contentResolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            return false;
        }
        boolean saveResult = copyToUri(contentResolver, path, uri);
        return saveResult;
    }

    /**
     * Copies the file at path into the row behind uri in 1 KB chunks. Returns false when no
     * descriptor is opened or any step throws; the row is then deleted again. All three handles
     * are closed in the finally block whatever happened.
     */
    private static boolean copyToUri(ContentResolver contentResolver, String path, Uri uri) {
        // Starts as true and is cleared on any failure path, so reaching the end without a throw
        // or null descriptor means success.
        boolean result = true;
        ParcelFileDescriptor parcelFileDescriptor = null;
        FileInputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            // Opens the new row in "w" mode. The bytes written here become the library entry's
            // content.
            parcelFileDescriptor = contentResolver.openFileDescriptor(uri, "w");
            if (parcelFileDescriptor != null) {
                outputStream = new FileOutputStream(parcelFileDescriptor.getFileDescriptor());
                inputStream = new FileInputStream(path);
                byte[] buffer = new byte[1024];
                int len;
                while ((len = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, len);
                }
            } else {
                result = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (parcelFileDescriptor != null) {
                try {
                    parcelFileDescriptor.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Runs after the finally block, so the row is deleted only once every handle has been
        // closed.
        if (!result) {
            contentResolver.delete(uri, null, null);
        }
        return result;
    }

    /**
     * Reverse of copyToUri: reads the library entry in "r" mode into destFile, in 1 KB chunks.
     * Returns false when no descriptor is opened or any step throws. destFile is opened, and so
     * created or truncated, only after a descriptor is obtained.
     */
    public static boolean copyFromMediaStore(ContentResolver contentResolver, String destFile, Uri uri) {
        boolean result = true;
        ParcelFileDescriptor parcelFileDescriptor = null;
        FileInputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            parcelFileDescriptor = contentResolver.openFileDescriptor(uri, "r");
            if (parcelFileDescriptor != null) {
                inputStream = new FileInputStream(parcelFileDescriptor.getFileDescriptor());
                outputStream = new FileOutputStream(destFile);
                byte[] buffer = new byte[1024];
                int len;
                while ((len = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, len);
                }
            } else {
                result = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (parcelFileDescriptor != null) {
                try {
                    parcelFileDescriptor.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Pre-API-29 image path. The format detection mirrors insertImage, then the file is copied
     * into the save-cache directory and that copy is registered by its DATA path.
     */
    private static boolean copyImage(String path, OnSavedToMediaStoreListener listener) {
        //保存到相册
        String suffix = ".jpg";
        String mimeType = "image/jpeg";
        try {
            int imageFomat = fundamental.getimagefomat(path);
            if (imageFomat == fundamental.T_BMP) {
                suffix = ".bmp";
                mimeType = "image/bmp";
            } else if (imageFomat == fundamental.T_GIF) {
                suffix = ".gif";
                mimeType = "image/gif";
            } else if (imageFomat == fundamental.T_JPEG) {
                mimeType = "image/jpeg";
            } else if (imageFomat == fundamental.T_PNG) {
                suffix = ".png";
                mimeType = "image/png";
            } else if (imageFomat == fundamental.T_HEIF) {
                suffix = ".heic";
                mimeType = "image/heic";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Builds a fresh name in FileConfig.getSaveCacheDir(). Its timestamp is taken separately
        // from the display name below, so the two can differ by a few milliseconds.
        String newFile = buildFilePath(1, suffix);
        boolean result = FileUtils.copyFile(path, newFile);
        if (result) {
            long currentTime = System.currentTimeMillis();
            String fileName = buildFileNameWithSuffix(currentTime, 1, suffix);
            ContentResolver contentResolver = MediaStoreMgr.getContentResolver();
            if (contentResolver == null) {
                return false;
            }
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.TITLE, formatTitle(currentTime));
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
            values.put(MediaStore.Video.Media.DATE_TAKEN, currentTime);
            values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
            File file = new File(path);
            values.put(MediaStore.MediaColumns.SIZE, file.length());
            // DATA points the row at the copied file. Below API 29 this is how MediaStore learns
            // where the bytes are.
            values.put(MediaStore.MediaColumns.DATA, newFile);
            Uri uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            // Runs whatever the insert returned, so the copied file is indexed even when no row
            // came back.
            scanFile(newFile, 1);
            if (listener != null) {
                listener.onSavedToMediaStore(newFile);
            }
            //记录直接媒体库
            addPathMapping(path, uri);
            return true;
        }
        return false;
    }

    /**
     * Pre-API-29 video path. It returns true once the file copy succeeds, and the row insert, scan
     * and mapping follow.
     */
    private static boolean copyVideo(String path, long duration, double latitude, double longitude, String resolution, OnSavedToMediaStoreListener listener) {
        //保存到相册
        String newFile = buildFilePath(3, FileUtils.getFileType(path));
        boolean result = FileUtils.copyFile(path, newFile);
        if (result) {
            long currentTime = System.currentTimeMillis();
            String fileName = buildFileName(currentTime, 3);
            ContentResolver contentResolver = MediaStoreMgr.getContentResolver();
            if (contentResolver == null) {
                return false;
            }
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.TITLE, formatTitle(currentTime));
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);

            values.put(MediaStore.Video.Media.DATE_TAKEN, currentTime);
            values.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
            values.put(MediaStore.MediaColumns.DATA, newFile);
            File file = new File(path);
            values.put(MediaStore.MediaColumns.SIZE, file.length());
            values.put(MediaStore.Video.Media.DURATION, duration);
            if (latitude >= 0) {
                values.put(MediaStore.Video.Media.LATITUDE, latitude);
            }
            if (longitude >= 0) {
                values.put(MediaStore.Video.Media.LONGITUDE, longitude);
            }
            if (!TextUtils.isEmpty(resolution)) {
                values.put(MediaStore.Video.Media.RESOLUTION, resolution);
            }
            Uri uri = contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            scanFile(newFile, 3);
            //记录直接媒体库
            addPathMapping(path, uri);
            if (listener != null) {
                listener.onSavedToMediaStore(newFile);
            }
            return true;
        }
        return false;
    }

    /**
     * Pre-API-29 audio path. It copies the file, registers it by DATA path and scans it, with no
     * path mapping.
     */
    private static boolean copyAudio(String path, long duration) {
        //保存到相册
        String newFile = buildFilePath(2, FileUtils.getFileType(path));
        boolean result = FileUtils.copyFile(path, newFile);
        if (result) {
            long currentTime = System.currentTimeMillis();
            String fileName = buildFileName(currentTime, 2);
            ContentResolver contentResolver = MediaStoreMgr.getContentResolver();
            if (contentResolver == null) {
                return false;
            }
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.TITLE, formatTitle(currentTime));
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);

            values.put(MediaStore.Audio.Media.DATE_TAKEN, currentTime);
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/aac");
            values.put(MediaStore.MediaColumns.DATA, newFile);
            File file = new File(path);
            values.put(MediaStore.MediaColumns.SIZE, file.length());
            values.put(MediaStore.Audio.Media.DURATION, duration);
            contentResolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            scanFile(newFile, 2);
            return true;
        }
        return false;
    }

    /**
     * Produces a name in the same IMG_ pattern used for saved images, for callers that need one up
     * front.
     */
    public static String getImageFileName() {
        long currentTime = System.currentTimeMillis();
        String fileName = buildFileName(currentTime, 1);
        return fileName;
    }

    /**
     * The quoted qbb6 is a literal prefix, so the title reads qbb6_ followed by a
     * seconds-precision timestamp in the default locale.
     */
    private static String formatTitle(long currentTime) {
        Date date = new Date(currentTime);
        String NAME_FORMAT = "'qbb6'_yyyyMMdd_HHmmss";
        SimpleDateFormat mNameFormat = new SimpleDateFormat(NAME_FORMAT, Locale.getDefault());
        return mNameFormat.format(date);
    }

    /**
     * Media kind codes passed through naming, scanning and notification. Any other value falls
     * back to the image handling.
     */
    private interface DCFType {
        int image = 1;
        int video = 3;
        int audio = 2;
    }

    /**
     * Name pattern is prefix, abs of Date.hashCode, underscore and a millisecond timestamp.
     * Date.hashCode folds the epoch millis to an int by XORing the high and low halves, adding
     * variation beyond the formatted time.
     */
    private static String buildFileName(long currentTime, int type) {
        Date date = new Date(currentTime);
        SimpleDateFormat mNameFormat = new SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.getDefault());
        if (type == DCFType.image) {
            return "IMG_" + Math.abs(date.hashCode()) + "_" + mNameFormat.format(date) + ".jpg";
        } else if (type == DCFType.video) {
            return "VID_" + Math.abs(date.hashCode()) + "_" + mNameFormat.format(date) + ".mp4";
        } else if (type == DCFType.audio) {
            return "AUD_" + Math.abs(date.hashCode()) + "_" + mNameFormat.format(date) + ".aac";
        } else {
            return "IMG_" + Math.abs(date.hashCode()) + "_" + mNameFormat.format(date) + ".jpg";
        }
    }

    /**
     * Same pattern as buildFileName, but the caller's suffix replaces the fixed extension. That
     * suffix must include the dot.
     */
    private static String buildFileNameWithSuffix(long currentTime, int type, String suffix) {
        Date date = new Date(currentTime);
        SimpleDateFormat mNameFormat = new SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.getDefault());
        if (type == DCFType.image) {
            return "IMG_" + Math.abs(date.hashCode()) + "_" + mNameFormat.format(date) + suffix;
        } else if (type == DCFType.video) {
            return "VID_" + Math.abs(date.hashCode()) + "_" + mNameFormat.format(date) + suffix;
        } else if (type == DCFType.audio) {
            return "AUD_" + Math.abs(date.hashCode()) + "_" + mNameFormat.format(date) + suffix;
        } else {
            return "IMG_" + Math.abs(date.hashCode()) + "_" + mNameFormat.format(date) + suffix;
        }
    }

    /**
     * Uses the current time rather than a passed one, so each call can produce a different name.
     * An empty suffix falls back to .jpg, .mp4 or .aac by type.
     */
    private static String buildFilePath(int type, String suffix) {
        Date date = new Date();
        SimpleDateFormat mNameFormat = new SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.getDefault());
        String fielName;
        if (!TextUtils.isEmpty(suffix)) {
            if (type == DCFType.image) {
                fielName = "IMG_" + Math.abs(date.hashCode()) + "_" + mNameFormat.format(date) + suffix;
            } else if (type == DCFType.video) {
                fielName = "VID_" + Math.abs(date.hashCode()) + "_" + mNameFormat.format(date) + suffix;
            } else if (type == DCFType.audio) {
                fielName = "AUD_" + Math.abs(date.hashCode()) + "_" + mNameFormat.format(date) + suffix;
            } else {
                fielName = "IMG_" + Math.abs(date.hashCode()) + "_" + mNameFormat.format(date) + suffix;
            }
        } else {
            if (type == DCFType.image) {
                fielName = "IMG_" + Math.abs(date.hashCode()) + "_" + mNameFormat.format(date) + ".jpg";
            } else if (type == DCFType.video) {
                fielName = "VID_" + Math.abs(date.hashCode()) + "_" + mNameFormat.format(date) + ".mp4";
            } else if (type == DCFType.audio) {
                fielName = "AUD_" + Math.abs(date.hashCode()) + "_" + mNameFormat.format(date) + ".aac";
            } else {
                fielName = "IMG_" + Math.abs(date.hashCode()) + "_" + mNameFormat.format(date) + ".jpg";
            }
        }
        File dcimDir = new File(FileConfig.getSaveCacheDir());
        // Creates the save-cache directory on demand, so copyFile has somewhere to write.
        if (!dcimDir.exists()) {
            dcimDir.mkdirs();
        }
        File desFile = new File(dcimDir, fielName);
        return desFile.getAbsolutePath();
    }

    /**
     * The MIME type passed to the scanner is fixed per kind, so every image is scanned as
     * image/jpeg whatever its real format. No completion callback is registered.
     */
    private static void scanFile(String path, int type) {
        String mimeType;
        if (type == DCFType.image) {
            mimeType = "image/jpeg";
        } else if (type == DCFType.video) {
            mimeType = "video/mp4";
        } else if (type == DCFType.audio) {
            mimeType = "audio/aac";
        } else {
            mimeType = "image/jpeg";
        }
        try {
            // Uses SimpleImageLoader's application context rather than the one stored by init.
            MediaScannerConnection.scanFile(SimpleImageLoader.getApplicationContext(), new String[]{path}, new String[]{mimeType}, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scans the Uri's path part when a file exists there. Otherwise it broadcasts the camera
     * new-media intent with the content Uri.
     */
    private static void notifyNewMedia(Uri uri, int type) {
        String path = uri.getPath();
        if (path != null && new File(path).exists()) {
            scanFile(path, type);
        } else {
            try {
                // Only the image code picks the picture action; every other type, audio included,
                // gets the video action.
                String action = type == DCFType.image ? Camera.ACTION_NEW_PICTURE : Camera.ACTION_NEW_VIDEO;
                Intent intent = new Intent(action, uri);
                SimpleImageLoader.getApplicationContext().sendBroadcast(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a content Uri by appending the id to the external Video collection.
     */
    public static Uri getVideoUriWithId(long id) {
        return ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
    }

    /**
     * Builds a content Uri by appending the id to the external Images collection.
     */
    public static Uri getImageUriWithId(long id) {
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
    }

    /**
     * The Files collection spans all media types, which is why queryMediaStoreId tries it first.
     */
    public static Uri getMediaStoreFileUri() {
        return MediaStore.Files.getContentUri("external");
    }

    /**
     * Called after a successful save with the new file's location. On the insert branch that
     * location is assembled from relativeDir; on the copy branch it is the copied file.
     */
    public interface OnSavedToMediaStoreListener {
        public void onSavedToMediaStore(String newFile);
    }
}
