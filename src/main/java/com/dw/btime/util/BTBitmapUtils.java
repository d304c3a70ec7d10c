/*
 * Static helpers, added to those inherited from BitmapUtils, that read image metadata and write
 * JPEG files. copyPhoto reads the EXIF rotation and size first. When nothing must change it copies
 * the file byte for byte; otherwise it loads a fitted bitmap, rotates it and writes it through
 * save. saveJPGForClass decodes camera bytes, then rotates, flips and crops in that order, writes
 * a timestamped file through save and adds GPS tags to it in place. Most failures come back as 0,
 * false or null; only copyPhoto throws, turning OutOfMemoryError into OutOfMemoryException.
 */
package com.dw.btime.util;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;

import com.dw.btime.base_library.config.FileConfig;
import com.dw.btime.module.baopai.utils.PhotoUtils;
import com.dw.core.imageloader.OutOfMemoryException;
import com.dw.core.utils.BitmapUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The app's bitmap helpers: those of BitmapUtils plus photo copying for upload, camera capture
 * saving, and EXIF reading (orientation, date, location).
 */
public class BTBitmapUtils extends BitmapUtils {

    /** The result of saving a captured photo. */
    public static class BitmapSaveResult {
        /**
         * Absolute path of the written file.
         */
        public String path;
        /**
         * w and h are those of the final bitmap, after rotation, flip and crop.
         */
        public int w;
        public int h;
        /**
         * The saved bitmap itself, still in memory and handed to the caller.
         */
        public Bitmap bitmap;
    }

    /** The EXIF rotation of the photo in degrees (0, 90, 180 or 270). */
    public static int readPictureDegree(String path) {
        if (path == null) {
            return 0;
        }
        try {
            ExifInterface exif = new ExifInterface(path);
            // A missing tag reads as normal; mirrored and transposed orientations also fall to 0.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            // An unreadable or non-image file counts as upright.
            return 0;
        }
    }

    public static long getExifDateTime(String path, long defaultValue) {
        return PhotoUtils.getExifDateTime(path, defaultValue);
    }

    /** latLong gets {latitude, longitude}; false when the photo has no location. */
    public static boolean getLatLong(String path, float[] latLong) {
        // getLatLong writes index 0 and 1, so the array needs at least two slots.
        if (path == null || latLong == null || latLong.length < 2) {
            return false;
        }
        try {
            return new ExifInterface(path).getLatLong(latLong);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * {width, height} of the image at filePath, or, when there is no readable path, of the content
     * at uri. swapXY swaps them for a photo rotated by 90 or 270 degrees.
     */
    public static int[] getImageSize(Context context, String filePath, Uri uri, boolean swapXY) {
        // A path to a file that does not exist falls through to the uri.
        if (filePath != null && new File(filePath).exists()) {
            return getImageSize(filePath, swapXY);
        }
        int[] size = new int[]{0, 0};
        if (context == null || uri == null) {
            return size;
        }
        ContentResolver cr = context.getContentResolver();
        try (InputStream in = cr.openInputStream(uri)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // Bounds only, so no pixels are decoded; if decoding fails BitmapFactory reports -1
            // for the sizes.
            BitmapFactory.decodeStream(in, null, options);
            size[0] = options.outWidth;
            size[1] = options.outHeight;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The stream is opened again because the first read consumed it;
        // ExifInterface(InputStream) needs API 24, so below that a uri size is never swapped.
        if (swapXY && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try (InputStream in = cr.openInputStream(uri)) {
                int orientation = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL);
                if (orientation == ExifInterface.ORIENTATION_ROTATE_90
                        || orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                    // Example: 4000x3000 with a 90 degree tag becomes {3000, 4000}.
                    int t = size[0];
                    size[0] = size[1];
                    size[1] = t;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return size;
    }

    /**
     * Copies the photo for upload: scaled to fit maxWidth on its longer side, turned upright, and
     * saved as JPEG with quality. A photo already within maxWidth and maxSize bytes is copied as is.
     */
    public static boolean copyPhoto(String srcPath, String outPath, long maxSize, int maxWidth, int quality)
            throws OutOfMemoryException {
        if (srcPath == null || outPath == null) {
            return false;
        }
        File src = new File(srcPath);
        if (!src.exists()) {
            return false;
        }
        File out = new File(outPath);
        File parent = out.getParentFile();
        if (parent != null && !parent.exists()) {
            // The mkdirs result is not checked; a failure shows up later as a failed write.
            parent.mkdirs();
        }
        int degree = readPictureDegree(srcPath);
        // The size is read unswapped; the check below applies the same limit to both sides, so
        // orientation does not matter.
        int[] size = getImageSize(srcPath, false);
        // Example: maxWidth 1600, maxSize 1 MB, an upright 1200x1600 photo of 900 KB is copied as
        // is; maxSize of 0 or less means no byte limit.
        if (degree == 0 && size[0] <= maxWidth && size[1] <= maxWidth && (maxSize <= 0 || src.length() <= maxSize)) {
            return com.dw.core.utils.FileUtils.copyFile(src, out);
        }
        Bitmap bitmap;
        try {
            bitmap = loadFitInBitmap(srcPath, maxWidth, maxWidth);
        } catch (OutOfMemoryError e) {
            // The OutOfMemoryError becomes a checked exception, so callers must handle it.
            throw new OutOfMemoryException("copyPhoto: out of memory");
        }
        if (bitmap == null) {
            return false;
        }
        if (degree != 0) {
            // Rotation runs after the fitted load, on the smaller bitmap.
            bitmap = rotate(bitmap, degree);
        }
        return save(bitmap, outPath, quality);
    }

    private static boolean save(Bitmap bitmap, String path, int quality) {
        try (OutputStream os = new FileOutputStream(path)) {
            // quality goes straight to compress, which takes 0 to 100; an existing file at path is
            // overwritten.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, os);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Saves a captured JPEG into the capture folder: rotated by degree, flipped by direction, cut
     * to (x, y, w, h) when w and h are positive, with the location written into its EXIF.
     */
    public static BitmapSaveResult saveJPGForClass(byte[] data, int degree, Direction direction, Location location,
                                                   int x, int y, int w, int h) {
        if (data == null) {
            return null;
        }
        // Decoded at full size, with no sampling.
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (bitmap == null) {
            return null;
        }
        if (degree != 0) {
            bitmap = rotate(bitmap, degree);
        }
        if (direction != null && direction != Direction.NONE) {
            bitmap = flip(bitmap, direction);
        }
        // The crop is used only when the rectangle fits wholly inside the rotated and flipped
        // bitmap; otherwise the whole image is kept without notice. Example: 1920x1080 rotated 90
        // gives 1080x1920, so (0, 420, 1080, 1080) fits.
        if (w > 0 && h > 0 && x >= 0 && y >= 0 && x + w <= bitmap.getWidth() && y + h <= bitmap.getHeight()) {
            bitmap = Bitmap.createBitmap(bitmap, x, y, w, h);
        }
        File dir = new File(FileConfig.getCaptureCacheDir());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String path = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg").getAbsolutePath();
        // Quality is fixed at 95 for captures.
        if (!save(bitmap, path, 95)) {
            return null;
        }
        if (location != null) {
            // EXIF is added to the file already written; if that fails, the file and the result
            // are still returned.
            try {
                ExifInterface exif = new ExifInterface(path);
                exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, toDms(location.getLatitude()));
                // The hemisphere goes in the ref tags because toDms drops the sign.
                exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, location.getLatitude() >= 0 ? "N" : "S");
                exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, toDms(location.getLongitude()));
                exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, location.getLongitude() >= 0 ? "E" : "W");
                exif.saveAttributes();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        BitmapSaveResult result = new BitmapSaveResult();
        result.path = path;
        result.w = bitmap.getWidth();
        result.h = bitmap.getHeight();
        result.bitmap = bitmap;
        return result;
    }

    // degrees as the EXIF rational "d/1,m/1,s/1000"
    private static String toDms(double value) {
        // The sign is dropped here; the ref tags carry it.
        value = Math.abs(value);
        int d = (int) value;
        value = (value - d) * 60;
        int m = (int) value;
        // Example: 39.9042 gives d 39, then 0.9042 x 60 = 54.252 gives m 54, then 0.252 x 60 =
        // 15.12 s, which becomes 15120, so "39/1,54/1,15120/1000".
        int s = (int) Math.round((value - m) * 60 * 1000);
        return d + "/1," + m + "/1," + s + "/1000";
    }
}
