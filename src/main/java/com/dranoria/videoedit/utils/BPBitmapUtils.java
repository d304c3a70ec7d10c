/*
 * Bitmap helpers for image editing: loading a file at a target size with orientation corrected,
 * deciding whether an image needs resizing, computing decode sample sizes and copying EXIF data
 * between files. Both loaders read the file's orientation (TImageUtils first, then EXIF through
 * getExifOrientation) and rotate the decoded pixels. The native loader produces a TBitmap, while
 * loadFitInBitmap decodes an Android Bitmap with subsampling, scaling and cache reuse.
 * computeSampleSize is used on its own and relies on BitmapFactory bounds already stored in the
 * options. Most failures are logged and turned into a null or zero result rather than thrown.
 */
package com.dranoria.videoedit.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.text.TextUtils;

import com.dw.bcap.base.TBitmap;
import com.dw.bcap.photoengine.TImageInfo;
import com.dw.bcap.photoengine.TImageUtils;
import com.dw.btve.common.TColorSpace;
import com.dw.btve.common.TException;
import com.dw.core.imageloader.ImageCacheMgr;
import com.dw.core.imageloader.OutOfMemoryException;
import com.dw.core.utils.BitmapUtils;
import com.dranoria.image.fundamental;

import java.io.IOException;

public class BPBitmapUtils extends BitmapUtils {

    /**
     * Gives the new file the supplied dimensions and an Orientation of 0, then copies each tag in
     * exifTagNames that the old file has. Orientation is not in that list, so the old value is
     * never carried over. Empty paths or non-positive sizes do nothing, and IO or memory errors
     * are only logged, so nothing is written if they happen before saveAttributes.
     */
    public static void copyExif(String oldPath, String newPath, int width, int height) {
        if (TextUtils.isEmpty(oldPath) || TextUtils.isEmpty(newPath) || width <= 0
                || height <= 0) {
            return;
        }

        try {
            ExifInterface oldexif = new ExifInterface(oldPath);
            ExifInterface newexif = new ExifInterface(newPath);
            newexif.setAttribute("ImageWidth", String.valueOf(width));
            newexif.setAttribute("ImageLength", String.valueOf(height));
            newexif.setAttribute("Orientation", String.valueOf(0));

            for (String attribute : exifTagNames) {
                String value = oldexif.getAttribute(attribute);
                if (value != null) {
                    newexif.setAttribute(attribute, value);
                }
            }
    
            newexif.saveAttributes();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns null only for bad arguments; otherwise the TBitmap is returned whether or not
     * loading succeeded, and rotation is applied only on success.
     */
    public static TBitmap loadRealBitmap(String path, int realWidth, int realHeight) {
        if (TextUtils.isEmpty(path) || realWidth <= 0 || realHeight <= 0) {
            return null;
        }

        TBitmap tbitmap = null;
        try {
            boolean bSuccess = false;
            int imagewidth = realWidth;
            int imageheight = realHeight;

            TImageInfo imageInfo = TImageUtils.getImageInfo(path);
            if (imageInfo != null) {
                // Example: a 4000x3000 image (ratio 1.33) with a 720x1280 target (ratio 0.5625) is
                // allocated as 1280x720. A square image or target has ratio 1 and never triggers
                // the swap.
                float imageratio = imageInfo.getImageWidth() / (1.0f * imageInfo.getImageHeight());
                float realratio = realWidth / (1.0f * realHeight);
                // Swap the target size when image and target orientations differ
                if (imageratio > 1 && realratio < 1 || imageratio < 1 && realratio > 1) {
                    imagewidth = realHeight;
                    imageheight = realWidth;
                } else {
                    imagewidth = realWidth;
                    imageheight = realHeight;
                }
            } else {
                // When no image info is available, the file's own dimensions replace the target
                // size, but only if both are positive; otherwise the target size stays.
                int[] size = BitmapUtils.getImageSize(path, true);
                if (size[0] > 0 && size[1] > 0) {
                    imagewidth = size[0];
                    imageheight = size[1];
                }
            }

            tbitmap = new TBitmap();
            // HEIF files are decoded as an Android Bitmap fitted to the unswapped target and then
            // wrapped. Other formats are loaded straight into a buffer allocated at the chosen
            // size.
            if (fundamental.getimagefomat(path) == fundamental.T_HEIF) {
                Bitmap bitmap = BitmapUtils.loadFitInBitmap(path, realWidth, realHeight);
                if (bitmap != null) {
                    tbitmap.alloc(bitmap);
                    bSuccess = true;
                }
            } else {
                tbitmap.alloc(imagewidth, imageheight, TColorSpace.TPAF_RGB32_B8G8R8A8);
                bSuccess = TImageUtils.loadFile2TBitmap(path, tbitmap);
            }

            if (bSuccess) {
                int rotate = TImageUtils.getImageOrientation(path);
                if (rotate == 0) {
                    // EXIF is consulted only when the native reader reports no rotation.
                    rotate = getExifOrientation(path);
                }

                if (rotate != 0) {
                    TBitmap tbitmap2 = tbitmap.rotate(rotate);
                    // rotate returns a new bitmap, so the unrotated buffer is freed before the
                    // reference is replaced.
                    tbitmap.free();
                    tbitmap = tbitmap2;
                }
            }

        } catch (TException exception) {
            exception.printStackTrace();
        }

        return tbitmap;
    }

    public static boolean needResize(String path) {
        // A bounds-only decode reads the header without allocating pixels. A file that cannot be
        // decoded leaves non-positive bounds and yields false.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return (options.outHeight > 4096 || options.outWidth > 4096);
    }

    /**
     * Maps the EXIF orientation to clockwise degrees. Normal, flipped, transposed or missing
     * values, and any failure to read the file, all give 0.
     */
    public static int getExifOrientation(String path) {
        ExifInterface exif = null;

        try {
            exif = new ExifInterface(path);
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
        if (exif != null) {
            try {
                int degrees = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

                if (degrees == ExifInterface.ORIENTATION_ROTATE_90) {
                    return 90;
                } else if (degrees == ExifInterface.ORIENTATION_ROTATE_180) {
                    return 180;
                } else if (degrees == ExifInterface.ORIENTATION_ROTATE_270) {
                    return 270;
                } else if (degrees == ExifInterface.ORIENTATION_NORMAL) {
                    return 0;
                } else {
                    return 0;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Expects options to hold bounds from an inJustDecodeBounds decode. Examples: a base of 3
     * rounds to 4, 5 to 8, 9 to 16 and 17 to 24.
     */
    public static int computeSampleSize(BitmapFactory.Options options, int minSideLength,
            long maxNumOfPixels) {
        int initialSize = computeBaseSampleSize(options, minSideLength, maxNumOfPixels);
        int roundedSize;
        // Power of two up to 8, otherwise rounded up to a multiple of 8
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }
        return roundedSize;
    }

    /**
     * A value of -1 means no limit for maxSide or maxPixels.
     */
    private static int computeBaseSampleSize(BitmapFactory.Options options, int maxSide,
            long maxPixels) {
        double w = options.outWidth;
        double h = options.outHeight;

        // This is the smallest factor that keeps the pixel count within maxPixels. Example:
        // 4000x3000 with a limit of 1,000,000 gives ceil(sqrt(12)) = 4.
        int lowerBound = maxPixels == -1L ? 1 : (int) Math
                .ceil(Math.sqrt(w * h / maxPixels));

        // This is the largest factor that keeps both sides at least maxSide. Example: 4000x3000
        // with maxSide 500 gives min(8, 6) = 6.
        int upperBound = maxSide == -1 ? 4096 : (int) Math.min(Math.floor(w / maxSide),
                Math.floor(h / maxSide));

        // When the two limits conflict, the pixel cap wins: the result is the larger factor, which
        // yields the smaller image.
        if (upperBound < lowerBound) {
            return lowerBound;
        }
        if (maxPixels == -1L && maxSide == -1) {
            return 1;
        }

        return maxSide == -1 ? lowerBound : upperBound;
    }


    /**
     * oldWidth and oldHeight are the stored pixel dimensions. For 90 or 270 degree EXIF
     * orientations they are swapped, so the fit is computed for the upright image.
     */
    public static Bitmap loadFitInBitmap(String path, int oldWidth, int oldHeight, int newWidth, int newHeight) throws OutOfMemoryException {
        if (oldWidth <= 0 || oldHeight <= 0)
            return null;

        ExifInterface exif = null;
        try {
            exif = new ExifInterface(path);
        } catch (Exception e) {
            e.printStackTrace();
        }

        int rotate = ExifInterface.ORIENTATION_NORMAL;
        int rotateDegree = 0;
        if (exif != null) {
            rotate = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            if (rotate == ExifInterface.ORIENTATION_ROTATE_180) {
                rotateDegree = 180;
            } else if (rotate == ExifInterface.ORIENTATION_ROTATE_90) {
                rotateDegree = 90;
                int temp = oldWidth;
                oldWidth = oldHeight;
                oldHeight = temp;
            } else if (rotate == ExifInterface.ORIENTATION_ROTATE_270) {
                rotateDegree = 270;
                int temp = oldWidth;
                oldWidth = oldHeight;
                oldHeight = temp;
            }
        }

        int[] realSize = getFitInSize(oldWidth, oldHeight, newWidth, newHeight);

        int fitWidth = realSize[0];
        int fitHeight = realSize[1];
        // The sample size is the larger whole ratio between source and fit size, and at least 1.
        // Example: 4000x3000 fitted to 1000x750 gives 4.
        int heightScale = (int) Math.floor(1.0 * oldHeight / fitHeight);
        int widthScale = (int) Math.floor(1.0 * oldWidth / fitWidth);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = heightScale;
        if (options.inSampleSize < widthScale)
            options.inSampleSize = widthScale;
        if (options.inSampleSize < 1)
            options.inSampleSize = 1;

        if (ImageCacheMgr.reuseBitmap) {
            // The decoder can only decode into a reused bitmap when the bitmap is mutable, so
            // inMutable is set together with any reuse candidate from the cache.
            options.inMutable = true;
            Bitmap reuse = ImageCacheMgr.getInstance().getBitmapFromReusableList(options);
            if (reuse != null)
                options.inBitmap = reuse;
        }
        options.inJustDecodeBounds = false;

        Bitmap bmpResult = null;
        Bitmap bmpTemp = null;

        try {
            bmpTemp = BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            // Memory exhaustion is rethrown as the checked OutOfMemoryException for the caller.
            // Other decode failures are logged, which leaves bmpTemp null and returns null.
            throw new OutOfMemoryException(e.getMessage());
        } catch (Exception | StackOverflowError e) {
            e.printStackTrace();
        }

        if (bmpTemp == null)
            return null;

        // The decoded pixels are still in stored orientation, so the fit size is swapped back to
        // match them before comparing and scaling. Rotation happens last.
        if (rotateDegree == 90 || rotateDegree ==270) {
            int temp = fitWidth;
            fitWidth = fitHeight;
            fitHeight = temp;
        }

        int bmpWidth = bmpTemp.getWidth();
        int bmpHeight = bmpTemp.getHeight();

        // Subsampling may already have brought the image within the fit size, in which case no
        // scaling copy is made.
        if (bmpWidth <= fitWidth && bmpHeight <= fitHeight) {
            if (rotateDegree > 0) {
                bmpResult = rotate(bmpTemp, rotateDegree);
                return bmpResult;
            } else {
                return bmpTemp;
            }
        }

        try {
            bmpResult = Bitmap.createScaledBitmap(bmpTemp, fitWidth, fitHeight, true);
            // The unscaled bitmap is offered to the cache's reuse list and recycled only if the
            // list rejects it. It is kept when createScaledBitmap returned the same object.
            if (bmpResult != bmpTemp) {
                if (!ImageCacheMgr.getInstance().addToReuseList(bmpTemp))
                    bmpTemp.recycle();
            }

        } catch (OutOfMemoryError e) {
            throw new OutOfMemoryException(e.getMessage());
        } catch (Exception | StackOverflowError e) {
            e.printStackTrace();
        }

        if (rotateDegree > 0) {
            bmpResult = rotate(bmpResult, rotateDegree);
        }
        return bmpResult;
    }

    /**
     * Tags carried over by copyExif. Dimension and orientation tags are absent because copyExif
     * writes them itself.
     */
    private final static String[] exifTagNames = {
            "DateTime", "Make", "Model", "Flash", "GPSLatitude",
            "GPSLongitude", "GPSLatitudeRef", "GPSLongitudeRef", "GPSAltitude",
            "GPSAltitudeRef", "GPSTimeStamp", "GPSDateStamp", "WhiteBalance",
            "FocalLength", "GPSProcessingMethod", "ISOSpeedRatings", "ExposureTime"
    };
}
