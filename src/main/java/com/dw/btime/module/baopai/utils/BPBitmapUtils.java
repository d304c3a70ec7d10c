/*
 * Prepares photos for the baopai editing engine by shrinking large images, decoding them
 * downsampled to a target box and turning EXIF or MediaStore rotation into real pixel rotation.
 * Both resizeBitmap variants write a temp_ copy into BPConfig's download cache directory. They try
 * a fit-in decode within 4096x4096 first and fall back to a pixel-count sample-size decode when
 * that returns null or throws OutOfMemoryException. loadRealBitmap wraps a fitted, rotated bitmap
 * into an engine TBitmap, and copyExif carries selected EXIF tags onto a written output. Where
 * fundamental.hasICCFile reports 1, decodes request the sRGB color space on Android O and later.
 */
package com.dw.btime.module.baopai.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorSpace;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.dw.bcap.base.TBitmap;
import com.dw.bcap.photoengine.TImageInfo;
import com.dw.bcap.photoengine.TImageUtils;
import com.dw.btime.base_library.utils.DWUtils;
import com.dw.btime.engine.MediaStoreMgr;
import com.dw.btime.module.baopai.base.BPConfig;
import com.dw.btve.common.TException;
import com.dw.core.imageloader.ImageCacheMgr;
import com.dw.core.imageloader.OutOfMemoryException;
import com.dw.core.utils.BitmapUtils;
import com.dw.core.utils.FileUtils;
import com.dranoria.image.fundamental;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;

public class BPBitmapUtils extends BitmapUtils {

    /**
     * Tags copyExif copies verbatim when the source has them; orientation, width and length are
     * not listed because copyExif writes those itself.
     */
    private static final String[] exifTagNames = new String[]{
            ExifInterface.TAG_DATETIME,
            ExifInterface.TAG_MAKE,
            ExifInterface.TAG_MODEL,
            ExifInterface.TAG_FLASH,
            ExifInterface.TAG_GPS_LATITUDE,
            ExifInterface.TAG_GPS_LONGITUDE,
            ExifInterface.TAG_GPS_LATITUDE_REF,
            ExifInterface.TAG_GPS_LONGITUDE_REF,
            ExifInterface.TAG_GPS_ALTITUDE,
            ExifInterface.TAG_GPS_ALTITUDE_REF,
            ExifInterface.TAG_GPS_TIMESTAMP,
            ExifInterface.TAG_GPS_DATESTAMP,
            ExifInterface.TAG_WHITE_BALANCE,
            ExifInterface.TAG_FOCAL_LENGTH,
            ExifInterface.TAG_GPS_PROCESSING_METHOD,
            ExifInterface.TAG_ISO_SPEED_RATINGS,
            ExifInterface.TAG_EXPOSURE_TIME,
    };
    /**
     * Runs only when both paths are non-empty and the size is positive; otherwise it silently does
     * nothing. The new file gets the given width and height, an undefined orientation, and each
     * listed tag the source defines, while listed tags absent from the source keep whatever the
     * new file had. An IOException or OutOfMemoryError is printed and swallowed; if it occurs
     * before saveAttributes, the new file's EXIF is left unchanged.
     */
    public static void copyExif(String oldPath, String newPath, int width, int height) {
        if (!TextUtils.isEmpty(oldPath) && !TextUtils.isEmpty(newPath) && width > 0 && height > 0) {
            try {
                ExifInterface oldExif = new ExifInterface(oldPath);
                ExifInterface newExif = new ExifInterface(newPath);

                newExif.setAttribute(ExifInterface.TAG_IMAGE_WIDTH, String.valueOf(width));
                newExif.setAttribute(ExifInterface.TAG_IMAGE_LENGTH, String.valueOf(height));
                // An undefined orientation reads back as 0 degrees from getExifOrientation and the
                // EXIF-based loaders below, so the copied pixels are not turned again by them.
                newExif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_UNDEFINED));
                for (String tag : exifTagNames) {
                    String str = oldExif.getAttribute(tag);
                    if (str != null) {
                        newExif.setAttribute(tag, str);
                    }
                }
                newExif.saveAttributes();
            } catch (IOException exception) {
                exception.printStackTrace();
            } catch (OutOfMemoryError exception) {
                exception.printStackTrace();
            }
        }
    }
    /**
     * Returns null for an empty path or a non-positive target, and also when a TException is
     * thrown before the TBitmap is created. Otherwise the TBitmap is allocated from the decoded
     * pixels only when loadFitInBitmapAndRotateSRGB succeeds. A failed decode yields an
     * unallocated TBitmap rather than null, so a non-null result does not by itself mean pixels
     * were loaded.
     */
    public static TBitmap loadRealBitmap(String filePath, int bw, int bh) {
        if (TextUtils.isEmpty(filePath) || bw <= 0 || bh <= 0) {
            return null;
        }
        TBitmap tBitmap = null;
        int iw = 0;
        int ih = 0;
        try {
            TImageInfo imageInfo = TImageUtils.getImageInfo(filePath);
            if (imageInfo != null) {
                iw = imageInfo.getImageWidth();
                ih = imageInfo.getImageHeight();
                float p = (float) (iw * 1.0 / ih);
                float fixP = (float) (bw * 1.0 / bh);
                // Swaps the measured sides when the image and target disagree in orientation. E.g.
                // a 4000x3000 image (p about 1.33) against a 1080x1920 target (fixP 0.5625)
                // becomes iw 3000, ih 4000. A square image or target (ratio exactly 1) never
                // triggers the swap.
                if ((p > 1 && fixP < 1) || (p < 1 && fixP > 1)) {
                    // local image is landscape, but fix image is potrait
                    // or local image is portrait, but fix image is landscape
                    // filp w and h
                    int tmp = iw;
                    iw = ih;
                    ih = tmp;
                }

            } else {
                // Fallback when the engine gives no info; iw and ih stay 0 if
                // BitmapUtils.getImageSize reports a non-positive side.
                int[] whs = BitmapUtils.getImageSize(filePath, true);
                if (whs[0] > 0 && whs[1] > 0) {
                    iw = whs[0];
                    ih = whs[1];
                }
            }
            tBitmap = new TBitmap();

            if (fundamental.getimagefomat(filePath) == fundamental.T_HEIF) {
                Bitmap bmp = BPBitmapUtils.loadFitInBitmapAndRotateSRGB(filePath, bw, bh);
                if (bmp != null) {
                    tBitmap.alloc(bmp);
                }
            } else {
                Bitmap bmp = BPBitmapUtils.loadFitInBitmapAndRotateSRGB(filePath, bw, bh);
                if (bmp != null) {
                    tBitmap.alloc(bmp);
                }
            }
        } catch (TException e) {
            e.printStackTrace();
        }
        return tBitmap;
    }
    /**
     * A bounds-only decode, so no pixels are loaded. A file BitmapFactory cannot read reports -1
     * for both sides and therefore returns false. The 4096 limit is the same one
     * resizeBitmap(String) checks.
     */
    public static boolean needResize(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        return options.outHeight > 4096 || options.outWidth > 4096;
    }

    /**
     * Maps the EXIF orientation tag to degrees. A missing tag, a mirrored or transposed
     * orientation, a file ExifInterface cannot open, or any failure while reading the tag all give
     * 0.
     */
    public static int getExifOrientation(String filepath) {
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(filepath);
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
        if (exif != null) {
            try {
                int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
                if (ori == ExifInterface.ORIENTATION_ROTATE_90) {
                    return 90;
                } else if (ori == ExifInterface.ORIENTATION_ROTATE_180) {
                    return 180;
                } else if (ori == ExifInterface.ORIENTATION_ROTATE_270) {
                    return 270;
                } else if (ori == ExifInterface.ORIENTATION_NORMAL) {
                    return 0;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }


    /**
     * Always writes a downsized, rotated copy, with no size check first, and returns its path. It
     * returns null when the Uri cannot be opened or both decode attempts fail. Rotation comes from
     * the MediaStore orientation column via getOrientationByUri, not from EXIF. The first attempt
     * fits the image within 4096x4096; if that returns null or throws OutOfMemoryException, a
     * second decode with a pixel-count sample size is tried.
     */
    public static String resizeBitmap(Context context, Uri uri) {
        ContentResolver cr = context.getContentResolver();
        ParcelFileDescriptor pfd = null;
        try {
            pfd = cr.openFileDescriptor(uri, "r");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (pfd != null) {
            FileDescriptor fileDescriptor = pfd.getFileDescriptor();
            if (fileDescriptor != null) {
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    // Bounds-only pass. outWidth and outHeight feed both the first attempt's fit
                    // and the second attempt's sample size.
                    BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
                    // The temp_ prefix plus a name from MediaStoreMgr places the copy in
                    // BPConfig's download cache. Any old file at that path is deleted before
                    // saving.
                    String dstFileName = "temp_" + MediaStoreMgr.getImageFileName();
                    File dstFile = new File(BPConfig.getDownloadCacheDir(), dstFileName);
                    String dstFilePath = dstFile.getAbsolutePath();
                    FileUtils.deleteFileOrFolder(dstFilePath);

                    boolean isSRGB = false;
                    // Here hasICCFile is given the Context and Uri; a result of 1 turns on the
                    // sRGB request for both attempts.
                    if (fundamental.hasICCFile(context, uri) == 1) {
                        isSRGB = true;
                    }

                    // 先按目标尺寸做快速大图缩小
                    try {
                        Bitmap dstBitmap = decodeFitInBitmap(pfd.getFileDescriptor(),
                                options.outWidth, options.outHeight, 4096, 4096, isSRGB);
                        if (dstBitmap != null) {
                            dstBitmap = rotate(dstBitmap, getOrientationByUri(context, uri));
                            FileUtils.saveBitmapToFile(dstBitmap, dstFilePath);
                            return dstFilePath;
                        }
                    } catch (OutOfMemoryException e) {
                        e.printStackTrace();
                    }

                    // 再用BitmapFactory做大图缩小
                    options.inSampleSize = computeSampleSize(options, -1, 0x1000000);
                    options.inJustDecodeBounds = false;
                    // inPreferredColorSpace exists only from API 26 (Android O), hence the version
                    // check.
                    if (isSRGB && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        options.inPreferredColorSpace = ColorSpace.get(ColorSpace.Named.SRGB);
                    }
                    try {
                        Bitmap bmp = BitmapFactory.decodeFileDescriptor(
                                pfd.getFileDescriptor(), null, options);
                        if (bmp == null) {
                            return null;
                        }
                        bmp = rotate(bmp, getOrientationByUri(context, uri));
                        FileUtils.saveBitmapToFile(bmp, dstFilePath);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                        return null;
                    }
                    return dstFilePath;
                } finally {
                    DWUtils.closeSilently(pfd);
                }
            }
        }
        return null;
    }

    /**
     * Returns the original path unchanged when neither side exceeds 4096, which includes files
     * BitmapFactory cannot measure (sides of -1). It also returns it when both resize attempts
     * fail. Otherwise it returns the path of a temp_ copy named after the source file in
     * BPConfig's download cache. Two sources with the same file name therefore share one temp
     * path, and each call overwrites the previous copy.
     */
    public static String resizeBitmap(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        //if（image is too large）
        if (options.outWidth > 4096 || options.outHeight > 4096) {
            Bitmap tempBmp = null;
            String dstFileName = "temp_" + FileUtils.getFileNameByPath(filePath);
            File dstFile = new File(BPConfig.getDownloadCacheDir(), dstFileName);
            String dstFilePath = dstFile.getAbsolutePath();
            FileUtils.deleteFileOrFolder(dstFilePath);

            boolean isSRGB = false;
            if (fundamental.hasICCFile(filePath) == 1) {
                isSRGB = true;
            }

            // 优先尝试输出一张4096的图片，失败后再尝试全解码并缩放
            try {
                // The raw stored size is passed; loadFitInBitmapSRGB swaps it itself for 90 or 270
                // degree EXIF orientations and returns the pixels already rotated.
                tempBmp = loadFitInBitmapSRGB(filePath, options.outWidth, options.outHeight, 4096, 4096, isSRGB);
                if (tempBmp != null) {
                    FileUtils.saveBitmapToFile(tempBmp, dstFilePath);
                    return dstFilePath;
                }
            } catch (OutOfMemoryException e) {
                e.printStackTrace();
            }

            // Same pixel cap as the Uri variant: about 16.8 million pixels, with the factor
            // rounded by computeSampleSize.
            options.inSampleSize = computeSampleSize(options, -1, 0x1000000);
            options.inJustDecodeBounds = false;
            if (isSRGB && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                options.inPreferredColorSpace = ColorSpace.get(ColorSpace.Named.SRGB);
            }
            try {
                Bitmap dstBitmap = BitmapFactory.decodeFile(filePath, options);
                if (dstBitmap != null) {
                    FileUtils.saveBitmapToFile(dstBitmap, dstFilePath);
                    return dstFilePath;
                }
            } catch (Exception | OutOfMemoryError e) {
            }

            return filePath;
        } else {
            return filePath;
        }
    }

    /**
     * Turns the raw factor from calculateSampleSize into a rounder one. Up to 8 it rounds up to
     * the next power of two; above 8 it rounds up to a multiple of 8. E.g. 3 becomes 4, 5 becomes
     * 8, 9 becomes 16 and 17 becomes 24.
     */
    public static int computeSampleSize(BitmapFactory.Options options, int minSideLength, long maxNumOfPixels) {
        int initialSize = calculateSampleSize(options, minSideLength, maxNumOfPixels);

        int roundedSize;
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
     * lowerBound is the smallest factor that brings w*h/factor² within maxNumOfPixels. upperBound
     * is the largest factor that keeps both sides at least minSideLength. A -1 disables either
     * limit, leaving lowerBound 1 or upperBound 0x1000, and when the two conflict the pixel cap
     * wins. E.g. 8000x6000 with a cap of 16,777,216 gives lowerBound ceil(sqrt(2.86)) = 2, and
     * with minSideLength -1 that is the result.
     */
    private static int calculateSampleSize(
            BitmapFactory.Options options, int minSideLength, long maxNumOfPixels) {
        int w = options.outWidth;
        int h = options.outHeight;
        int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math.sqrt((double) w * h / maxNumOfPixels));

        int upperBound = (minSideLength == -1) ? 0x1000 : (int) Math.min(Math.floor((double) w / minSideLength), Math.floor((double) h / minSideLength));

        if (upperBound < lowerBound) {
            return lowerBound;
        }

        if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
            return 1;
        } else if (minSideLength == -1) {
            return lowerBound;
        } else {
            return upperBound;
        }
    }

    /**
     * Decodes a file downsampled toward a fit box, scales it down to the box if it is still too
     * large, then rotates it by EXIF. imgWidth and imgHeight are the stored, unrotated size;
     * non-positive values return null. Only an OutOfMemoryError from decoding or scaling escapes,
     * as OutOfMemoryException; other decode failures return null.
     */
    public static Bitmap loadFitInBitmapSRGB(String filefullname, int imgWidth, int imgHeight, int fitWidth, int fitHeight, boolean isSRGB) throws OutOfMemoryException {
        if (imgWidth <= 0 || imgHeight <= 0) {
            return null;
        }
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(filefullname);
        } catch (Exception e) {
            e.printStackTrace();
        }
        int degree = 0;
        if (exif != null) {
            int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    0);
            if (ori == ExifInterface.ORIENTATION_ROTATE_180) {
                degree = 180;
            } else if (ori == ExifInterface.ORIENTATION_ROTATE_90) {
                // For 90 and 270 degrees the sides are swapped so the fit box is chosen against
                // the displayed orientation.
                degree = 90;
                int tmp = imgWidth;
                imgWidth = imgHeight;
                imgHeight = tmp;
            } else if (ori == ExifInterface.ORIENTATION_ROTATE_270) {
                degree = 270;
                int tmp = imgWidth;
                imgWidth = imgHeight;
                imgHeight = tmp;
            }
        }

        int[] fitsize = getFitInSize(imgWidth, imgHeight, fitWidth, fitHeight);
        int fw = fitsize[0];
        int fh = fitsize[1];
        // Sample size is the larger floor ratio, at least 1. E.g. if a 4000x3000 image gets a fit
        // of 1000x750, dh and dw are both 4. BitmapFactory rounds other values down to a power of
        // two, so a factor of 3 decodes at 2 and can leave the bitmap larger than the fit. The
        // scaling step below handles that.
        int dh = (int) Math.floor((double) imgHeight / fh);
        int dw = (int) Math.floor((double) imgWidth / fw);

        Bitmap bmp = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = dh;
        if (options.inSampleSize < dw) {
            options.inSampleSize = dw;
        }
        if (options.inSampleSize < 1) {
            options.inSampleSize = 1;
        }
        // When ImageCacheMgr allows reuse, the decode asks for a mutable bitmap and may write into
        // one taken from its reusable list.
        if (ImageCacheMgr.reuseBitmap) {
            options.inMutable = true;
            Bitmap reuse = ImageCacheMgr.getInstance().getBitmapFromReusableList(options);
            if (reuse != null) {
                options.inBitmap = reuse;
            }
        }
        options.inJustDecodeBounds = false;
        if (isSRGB && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            options.inPreferredColorSpace = ColorSpace.get(ColorSpace.Named.SRGB);
        }
        try {
            bmp = BitmapFactory.decodeFile(filefullname, options);
        } catch (Exception | StackOverflowError e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            throw new OutOfMemoryException(e.getMessage());
        }
        if (bmp != null) {
            // The decoded bitmap is still in stored orientation, so for 90 and 270 degrees the fit
            // sides are swapped back before comparing and scaling; rotation comes last.
            if (degree == 90 || degree == 270) {
                fw = fitsize[1];
                fh = fitsize[0];
            }
            int bmpWidth = bmp.getWidth();
            int bmpHeight = bmp.getHeight();
            if (bmpWidth > fw || bmpHeight > fh) {
                Bitmap outbmp = null;
                try {
                    outbmp = Bitmap.createScaledBitmap(bmp, fw, fh, true);
                    // The unscaled source goes back to ImageCacheMgr's reuse list and is recycled
                    // only if the list refuses it.
                    if (outbmp != bmp && !ImageCacheMgr.getInstance().addToReuseList(bmp)) {
                        bmp.recycle();
                    }
                } catch (OutOfMemoryError e) {
                    throw new OutOfMemoryException(e.getMessage());
                } catch (StackOverflowError | Exception e) {
                    e.printStackTrace();
                }
                bmp = outbmp;
            }
            if (degree > 0) {
                bmp = rotate(bmp, degree);
            }
            return bmp;
        }
        return null;
    }

    /**
     * Same sampling, reuse and scaling steps as loadFitInBitmapSRGB, but it reads from a file
     * descriptor and does no EXIF handling, so the caller rotates the result. Non-positive sizes
     * or a failed decode return null.
     */
    private static Bitmap decodeFitInBitmap(FileDescriptor fd,
                                            int imgWidth, int imgHeight, int fitWidth, int fitHeight, boolean isSRGB)
            throws OutOfMemoryException {
        if (imgWidth > 0 && imgHeight > 0) {
            int[] fitsize = getFitInSize(imgWidth, imgHeight, fitWidth,
                    fitHeight);
            int fw = fitsize[0];
            int fh = fitsize[1];
            int dh = (int) Math.floor((double) imgHeight / fh);
            int dw = (int) Math.floor((double) imgWidth / fw);

            Bitmap bmp = null;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = dh;
            if (options.inSampleSize < dw) {
                options.inSampleSize = dw;
            }
            if (options.inSampleSize < 1) {
                options.inSampleSize = 1;
            }
            if (ImageCacheMgr.reuseBitmap) {
                options.inMutable = true;
                Bitmap reuse = ImageCacheMgr.getInstance().getBitmapFromReusableList(options);
                if (reuse != null) {
                    options.inBitmap = reuse;
                }
            }
            options.inJustDecodeBounds = false;
            if (isSRGB && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                options.inPreferredColorSpace = ColorSpace.get(ColorSpace.Named.SRGB);
            }
            try {
                bmp = BitmapFactory.decodeFileDescriptor(fd, null, options);
            } catch (Exception | StackOverflowError e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                throw new OutOfMemoryException(e.getMessage());
            }
            if (bmp != null) {
                int bmpWidth = bmp.getWidth();
                int bmpHeight = bmp.getHeight();
                if (bmpWidth > fw || bmpHeight > fh) {
                    Bitmap outbmp = null;
                    try {
                        outbmp = Bitmap.createScaledBitmap(bmp, fw, fh, true);
                        if (outbmp != bmp && !ImageCacheMgr.getInstance().addToReuseList(bmp)) {
                            bmp.recycle();
                        }
                    } catch (OutOfMemoryError e) {
                        throw new OutOfMemoryException(e.getMessage());
                    } catch (StackOverflowError | Exception e) {
                        e.printStackTrace();
                    }
                    bmp = outbmp;
                }
                return bmp;
            }
        }
        return null;
    }

    /**
     * Reads the MediaStore orientation for a content Uri. The query projects width, height and
     * orientation, and index 2 picks orientation from the first row. A null Uri, no row or any
     * failure gives 0, and the finally block hands the cursor to closeSilently.
     */
    public static int getOrientationByUri(Context context, Uri uri) {
        if(uri != null) {
            Cursor cursor = null;
            try {
                String[] proj = {
                        MediaStore.Images.Media.WIDTH,
                        MediaStore.Images.Media.HEIGHT,
                        MediaStore.Images.Media.ORIENTATION
                };
                cursor = context.getContentResolver().query(uri, proj, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getInt(2);
                }
            } catch (Exception | Error e) {
                e.printStackTrace();
            } finally {
                DWUtils.closeSilently(cursor);
            }
        }
        return 0;
    }

    /**
     * 按EXIF方向旋转，并缩放到适配fw*fh的大小
     */
    public static Bitmap loadFitInBitmapAndRotateSRGB(String filefullname, int fw, int fh) throws OutOfMemoryError {

        // Unlike loadFitInBitmapSRGB, this reads the bounds itself and returns null when they are
        // unreadable, uses no reuse list, recycles the source directly after scaling and lets
        // OutOfMemoryError escape as is. A bitmap already within the box is returned without
        // scaling, rotated if EXIF asks. The options come from
        // BitmapUtils.createNativeAllocOptions, told whether FileUtils.getFileType reports .png.
        // They serve first the bounds pass and then the real decode.
        BitmapFactory.Options options = null;
        boolean isPng = false;
        String fileType = FileUtils.getFileType(filefullname);
        if (fileType != null && fileType.equalsIgnoreCase(".png")) {
            isPng = true;
        }
        options = BitmapUtils.createNativeAllocOptions(isPng);

        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filefullname, options);
        int imgWidth = 0;
        int imgHeight = 0;
        if (options.outHeight > 0 && options.outWidth > 0) {
            imgWidth = options.outWidth;
            imgHeight = options.outHeight;
        } else {
            return null;
        }
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(filefullname);
        } catch (Exception e) {
            e.printStackTrace();
        }
        int degree = 0;
        if (exif != null) {
            int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    0);
            if (ori == ExifInterface.ORIENTATION_ROTATE_180) {
                degree = 180;
            } else if (ori == ExifInterface.ORIENTATION_ROTATE_90) {
                degree = 90;
                int tmp = imgWidth;
                imgWidth = imgHeight;
                imgHeight = tmp;
            } else if (ori == ExifInterface.ORIENTATION_ROTATE_270) {
                degree = 270;
                int tmp = imgWidth;
                imgWidth = imgHeight;
                imgHeight = tmp;
            }
        }


        int[] fitSize = getFitInSize(imgWidth, imgHeight, fw, fh);


        int dh = (int) Math.floor((double) imgHeight / fitSize[1]);
        int dw = (int) Math.floor((double) imgWidth / fitSize[0]);

        boolean isSRGB = false;
        if (fundamental.hasICCFile(filefullname) == 1) {
            isSRGB = true;
        }

        Bitmap bmp = null;

        options.inSampleSize = dh;
        if (options.inSampleSize < dw) {
            options.inSampleSize = dw;
        }
        if (options.inSampleSize < 1) {
            options.inSampleSize = 1;
        }
        options.inJustDecodeBounds = false;
        if (isSRGB && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            options.inPreferredColorSpace = ColorSpace.get(ColorSpace.Named.SRGB);
        }
        try {
            bmp = BitmapFactory.decodeFile(filefullname, options);
        } catch (Exception | StackOverflowError e) {
            e.printStackTrace();
        }
        if (bmp != null) {

            // Undoes the earlier side swap, because the decoded pixels are still in stored
            // orientation and the box must match them before scaling; rotate runs afterwards.
            if (degree == 90 || degree == 270) {
                int tmp = fitSize[0];
                fitSize[0] = fitSize[1];
                fitSize[1] = tmp;
            }

            int bmpWidth = bmp.getWidth();
            int bmpHeight = bmp.getHeight();
            if (bmpWidth <= fitSize[0] && bmpHeight <= fitSize[1]) {
                return degree > 0 ? rotate(bmp, degree) : bmp;
            }
            Bitmap outbmp = null;
            try {
                outbmp = Bitmap.createScaledBitmap(bmp, fitSize[0],
                        fitSize[1], true);
                if (outbmp != bmp) {
                    bmp.recycle();
                }
            } catch (StackOverflowError | Exception e) {
                e.printStackTrace();
            }
            bmp = outbmp;

            if (degree > 0) {
                bmp = rotate(bmp, degree);
            }
            // causeGC runs only on the scaling path, after the full-size source was recycled.
            causeGC();
        }
        return bmp;
    }
}
