package com.dw.btime.mediapicker;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Size;

import java.net.URLConnection;

/**
 * Decodes bitmaps and thumbnails for the media picker. One instance is shared.
 */
public class BitmapManager extends com.dw.btime.module.baopai.mediapicker.BitmapManager {

    private static final int MICRO_SIZE = 96;
    private static final int MINI_SIZE = 512;

    private static BitmapManager sManager;

    private BitmapManager() {
    }

    public static synchronized BitmapManager instance() {
        if (sManager == null) {
            sManager = new BitmapManager();
        }
        return sManager;
    }

    /**
     * Thumbnail of a media store item: from the media store, else decoded from the file.
     *
     * @param kind    MediaStore.Images.Thumbnails.MICRO_KIND (96 x 96) or MINI_KIND (512 x 384)
     * @param isVideo true for a video; a path that names a video file counts as video too
     * @return the thumbnail, or null
     */
    public Bitmap getThumbnail(String path, ContentResolver cr, long id, int kind, boolean isVideo) {
        if (!isVideo && path != null) {
            String mime = URLConnection.guessContentTypeFromName(path);
            isVideo = mime != null && mime.startsWith("video/");
        }
        int size = kind == MediaStore.Images.Thumbnails.MICRO_KIND ? MICRO_SIZE : MINI_SIZE;
        Bitmap bitmap = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Uri uri = ContentUris.withAppendedId(isVideo ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                bitmap = cr.loadThumbnail(uri, new Size(size, size), null);
            } else if (isVideo) {
                bitmap = MediaStore.Video.Thumbnails.getThumbnail(cr, id, kind, null);
            } else {
                bitmap = MediaStore.Images.Thumbnails.getThumbnail(cr, id, kind, null);
            }
        } catch (Exception e) {
            bitmap = null;
        }
        if (bitmap != null || path == null) {
            return bitmap;
        }
        try {
            if (isVideo) {
                return ThumbnailUtils.createVideoThumbnail(path, kind);
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            int sample = 1;
            while (options.outWidth / (sample * 2) >= size && options.outHeight / (sample * 2) >= size) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            return BitmapFactory.decodeFile(path, options);
        } catch (Exception | OutOfMemoryError e) {
            return null;
        }
    }
}
