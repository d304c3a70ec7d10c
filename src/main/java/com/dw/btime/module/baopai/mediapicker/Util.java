/*
 * Decodes an image from a content Uri into a bitmap shrunk to fit a minimum side or a pixel
 * budget, with small helpers for array search and quiet closing. getBitmap decodes and then
 * rotates. makeBitmap opens a read descriptor, decodes the bounds first, picks inSampleSize
 * through computeSampleSize, then decodes again on the same descriptor. A failed open, cancelled
 * or unreadable bounds, and out-of-memory errors all give null instead of an exception.
 */
package com.dw.btime.module.baopai.mediapicker;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.dw.core.utils.BitmapUtils;

import java.io.Closeable;
import java.io.FileDescriptor;
import java.io.IOException;

public class Util
{
    /**
     * Linear search with equals, returning the first matching index or -1; a null element throws
     * NullPointerException because equals is called on it.
     */
    public static <T> int indexOf(T[] array, T s)
    {
        for (int i = 0; i < array.length; i++)
        {
            if (array[i].equals(s)) { return i; }
        }
        return -1;
    }

    /**
     * targetWidth is passed on as minSideLength and targetHeight as maxNumOfPixels, and
     * bNeedThumbData is false, so the inner overload creates its own Options.
     */
    public static Bitmap getBitmap(
            int targetWidth, int targetHeight, Uri imageUri, ContentResolver cr, int rotateBitmap)
    {
        Bitmap bitmap = makeBitmap(targetWidth, targetHeight, imageUri, cr, false);

        // Handle rotation
        if (null != bitmap)
        {
            try
            {
                // If rotation runs out of memory, the caller gets null, not the unrotated bitmap.
                bitmap = BitmapUtils.rotate(bitmap, rotateBitmap);
            }
            catch (OutOfMemoryError err)
            {
                err.printStackTrace();
                bitmap = null;
            }
        }

        return bitmap;
    }

    public static Bitmap makeBitmap(
            int minSideLength, int maxNumOfPixels, Uri uri, ContentResolver cr, boolean bNeedThumbData)
    {
        ParcelFileDescriptor input = null;
        try
        {
            // The inner overload also closes this descriptor in its finally; closeSilently
            // discards any error from the repeated close.
            input = cr.openFileDescriptor(uri, "r");
            // The flag only decides whether Options are created here or in the inner overload; the
            // decode steps are the same either way.
            BitmapFactory.Options options = bNeedThumbData ? new BitmapFactory.Options() : null;
            return makeBitmap(minSideLength, maxNumOfPixels, uri, cr, input, options);
        }
        catch (IOException ex)
        {
            return null;
        }
        finally
        {
            closeSilently(input);
        }
    }

    public static Bitmap makeBitmap(int minSideLength, int maxNumOfPixels,
                                    Uri uri, ContentResolver cr, ParcelFileDescriptor pfd, BitmapFactory.Options options)
    {
        try
        {
            // A missing descriptor is opened from the Uri, and opening can itself return null,
            // hence the second check.
            if (pfd == null) pfd = makeInputStream(uri, cr);
            if (pfd == null) return null;
            if (options == null) options = new BitmapFactory.Options();

            FileDescriptor fd = pfd.getFileDescriptor();
            // The first pass reads only the dimensions; -1 for width or height means the data
            // could not be decoded.
            options.inJustDecodeBounds = true;
            BitmapManager.instance().decodeFileDescriptor(fd, options);
            if (options.mCancel || options.outWidth == -1
                    || options.outHeight == -1) {
                return null;
            }


            // Example: a 4000x3000 image with minSideLength 1000 and no pixel limit gives a raw
            // size of min(4, 3) = 3, rounded up to 4.
            options.inSampleSize = computeSampleSize(
                    options, minSideLength, maxNumOfPixels);
            options.inJustDecodeBounds = false;
            options.inDither = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // The second pass decodes the pixels as ARGB_8888, shrunk by inSampleSize.
            return BitmapManager.instance().decodeFileDescriptor(fd, options);
        }
        catch (OutOfMemoryError ex)
        {
            Log.e("Util", "Got oom exception ", ex);
            return null;
        }
        finally
        {
            closeSilently(pfd);
        }
    }

    private static ParcelFileDescriptor makeInputStream(Uri uri, ContentResolver cr)
    {
        try
        {
            return cr.openFileDescriptor(uri, "r");
        }
        catch (IOException ex)
        {
            return null;
        }
    }

    public static void closeSilently(Closeable c)
    {
        // Null is ignored and any Throwable from close is discarded, so finally blocks can call
        // this without checks.
        if (c == null) return;
        try
        {
            c.close();
        }
        catch (Throwable t)
        {
            // do nothing
        }
    }

    /**
     * Same behaviour for descriptors; Java picks this more specific overload for a
     * ParcelFileDescriptor argument.
     */
    public static void closeSilently(ParcelFileDescriptor c)
    {
        if (c == null) return;
        try
        {
            c.close();
        }
        catch (Throwable t)
        {
            // do nothing
        }
    }

    public static int computeSampleSize(BitmapFactory.Options options,
                                        int minSideLength, int maxNumOfPixels)
    {
        int initialSize = computeRawSampleSize(options, minSideLength, maxNumOfPixels);
        int roundedSize;
        // Raw sizes up to 8 round up to a power of two (3 becomes 4, 5 becomes 8); larger ones
        // round up to a multiple of 8 (9 becomes 16, 17 becomes 24).
        if (initialSize <= 8)
        {
            // smallest power of 2 not below the raw size
            roundedSize = 1;
            while (roundedSize < initialSize)
            {
                roundedSize <<= 1;
            }
        }
        else
        {
            roundedSize = (initialSize + 7) / 8 * 8;
        }
        return roundedSize;
    }

    private static int computeRawSampleSize(BitmapFactory.Options options,
                                            int minSideLength, int maxNumOfPixels)
    {
        double w = options.outWidth;
        double h = options.outHeight;
        // lowerBound is the smallest factor that keeps the pixel count within maxNumOfPixels, e.g.
        // 4000x3000 with 1,000,000 pixels gives ceil(sqrt(12)) = 4. upperBound is the largest
        // factor that keeps both sides at least minSideLength, or 128 when unconstrained.
        int lowerBound = (maxNumOfPixels == IImage.UNCONSTRAINED) ? 1 :
                (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
        int upperBound = (minSideLength == IImage.UNCONSTRAINED) ? 128 :
                (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));

        if (upperBound < lowerBound)
        {
            // return the larger one when there is no overlapping zone.
            return lowerBound;
        }

        if ((maxNumOfPixels == IImage.UNCONSTRAINED) && (minSideLength == IImage.UNCONSTRAINED))
        {
            return 1;
        }
        else if (minSideLength == IImage.UNCONSTRAINED)
        {
            return lowerBound;
        }
        else
        {
            // With both limits set and overlapping, the upper bound wins, giving the smallest
            // image that still meets minSideLength.
            return upperBound;
        }
    }
}
