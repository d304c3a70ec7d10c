/*
 * Extends the image loader's bitmap helpers with file and Uri decoding, EXIF orientation handling,
 * rounded and circular crops, flipping and a box blur. The load methods chain decodeSampled
 * (power-of-two subsampling after a bounds-only pass), rotateQuietly and scaleTo. The last two
 * recycle their input whenever they produce a new bitmap, so callers must not reuse the bitmap
 * they passed in. flip, fillet, the circle helpers and the blur do not recycle the source and
 * return a separate bitmap.
 */
package com.dw.core.utils;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.text.TextUtils;

import com.dw.core.imageloader.OutOfMemoryException;

import java.io.InputStream;

/**
 * 图片工具：在 imageloader 的 BitmapUtils 之上加文件解码、圆角、翻转、模糊等。
 * 这里的方法内存不足时抛 OutOfMemoryError（未检查），不转成 OutOfMemoryException。
 */
public class BitmapUtils extends com.dw.core.imageloader.BitmapUtils {

    /**
     * 翻转方向
     */
    public enum Direction {
        NONE, HORIZONTAL, VERTICAL
    }

    /**
     * fillet 的圆角位：左上 1、右上 2、左下 4、右下 8，15 为四角
     */
    public static final int CORNER_TOP_LEFT = 1;
    public static final int CORNER_TOP_RIGHT = 2;
    public static final int CORNER_BOTTOM_LEFT = 4;
    public static final int CORNER_BOTTOM_RIGHT = 8;

    /**
     * 同 imageloader 的 rotate，但内存不足抛 OutOfMemoryError
     */
    public static Bitmap rotate(Bitmap bitmap, int degrees) {
        try {
            return com.dw.core.imageloader.BitmapUtils.rotate(bitmap, degrees);
        } catch (OutOfMemoryException e) {
            // Only the message carries over; the original exception is not attached as a cause.
            throw new OutOfMemoryError(e.getMessage());
        }
    }

    public static Bitmap getFitOutBitmap(Bitmap bitmap, int desiredWidth, int desiredHeight) {
        return getFitOutBitmap(bitmap, desiredWidth, desiredHeight, null);
    }

    /**
     * 同 imageloader 的 getFitOutBitmap，但内存不足抛 OutOfMemoryError
     */
    public static Bitmap getFitOutBitmap(Bitmap bitmap, int desiredWidth, int desiredHeight, RectF rectf) {
        try {
            return com.dw.core.imageloader.BitmapUtils.getFitOutBitmap(bitmap, desiredWidth, desiredHeight, rectf);
        } catch (OutOfMemoryException e) {
            throw new OutOfMemoryError(e.getMessage());
        }
    }

    public static Bitmap decodeFile(String path, BitmapFactory.Options options) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        // With null options BitmapFactory decodes at full size using its defaults.
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * 按原尺寸解码
     */
    public static Bitmap loadBitmap(String path) {
        return decodeFile(path, createNativeAllocOptions(false));
    }

    /**
     * 文件能否解出图片尺寸
     */
    public static boolean isValidImage(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // Only the header is read, so no pixel memory is allocated; BitmapFactory leaves the sizes
        // at -1 when it cannot read the file, which fails the check.
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opt);
        return opt.outWidth > 0 && opt.outHeight > 0;
    }

    /**
     * EXIF 里的缩略图，没有时返回 null
     */
    public static Bitmap getExifThumbnail(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        try {
            ExifInterface exif = new ExifInterface(path);
            byte[] data = exif.getThumbnail();
            if (data == null) {
                return null;
            }
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Maps the EXIF orientation tag to clockwise degrees; mirrored orientations, a missing tag and
     * read errors all give 0.
     */
    private static int getExifDegree(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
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
            return 0;
        }
    }

    private static Bitmap rotateQuietly(Bitmap bitmap, int degree) {
        // Any multiple of 360, including the 0 from getExifDegree, returns the same bitmap without
        // allocating.
        if (bitmap == null || degree % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        Bitmap out = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // createBitmap may hand back the source itself, which must not be recycled; otherwise the
        // source is freed and only the rotated copy remains valid.
        if (out != bitmap) {
            bitmap.recycle();
        }
        return out;
    }

    /**
     * 解码时按 2 的幂缩小，使宽高都不小于 (minW, minH)
     */
    private static Bitmap decodeSampled(String path, int minW, int minH, boolean fitIn) {
        if (TextUtils.isEmpty(path) || minW <= 0 || minH <= 0) {
            return null;
        }
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opt);
        // Sizes of 0 or less mean the header could not be read, so no full decode is attempted.
        if (opt.outWidth <= 0 || opt.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        // The loops double sample while halving again still leaves both sides at or above the
        // minimum. Example: a 4000x3000 file with minimum 500x500 stops at sample 4, because
        // 4000/8 = 500 still fits but 3000/8 = 375 does not, so the decode comes out at 1000x750
        // before scaling.
        if (fitIn) {
            while (opt.outWidth / (sample * 2) >= minW && opt.outHeight / (sample * 2) >= minH
                    || opt.outWidth / sample > minW * 2 && opt.outHeight / sample > minH * 2) {
                sample *= 2;
            }
        } else {
            while (opt.outWidth / (sample * 2) >= minW && opt.outHeight / (sample * 2) >= minH) {
                sample *= 2;
            }
        }
        BitmapFactory.Options decode = createNativeAllocOptions(false);
        decode.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, decode);
    }

    /**
     * 解码并按 EXIF 方向转正，缩放到完整放进 width x height 内（保持比例）
     */
    public static Bitmap loadFitInBitmap(String path, int width, int height) {
        Bitmap bitmap = decodeSampled(path, width, height, true);
        if (bitmap == null) {
            return null;
        }
        // Rotating before sizing makes getFitInSize see the upright dimensions; a 90-degree photo
        // decoded at 1000x750 is measured as 750x1000.
        bitmap = rotateQuietly(bitmap, getExifDegree(path));
        int[] size = getFitInSize(bitmap.getWidth(), bitmap.getHeight(), width, height);
        return scaleTo(bitmap, size[0], size[1]);
    }

    /**
     * 解码并缩放到铺满 width x height（保持比例，超出部分不裁），orientOut 时按 EXIF 方向转正
     */
    public static Bitmap loadFitOutBitmap(String path, int width, int height, boolean orientOut) {
        Bitmap bitmap = decodeSampled(path, width, height, false);
        if (bitmap == null) {
            return null;
        }
        // Without orientOut the EXIF tag is ignored and the pixels keep their stored orientation.
        if (orientOut) {
            bitmap = rotateQuietly(bitmap, getExifDegree(path));
        }
        int[] size = getFitOutSize(bitmap.getWidth(), bitmap.getHeight(), width, height);
        return scaleTo(bitmap, size[0], size[1]);
    }

    /**
     * 同 loadFitInBitmap(String, int, int)，从 content:// 等 Uri 读
     */
    public static Bitmap loadFitInBitmap(ContentResolver cr, Uri uri, int width, int height) {
        if (cr == null || uri == null || width <= 0 || height <= 0) {
            return null;
        }
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        InputStream in = null;
        // The first stream is read for bounds only and closed afterwards; the full decode opens a
        // fresh stream because this one has already been consumed.
        try {
            in = cr.openInputStream(uri);
            BitmapFactory.decodeStream(in, null, opt);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            CommUtils.closeSilently(in);
        }
        if (opt.outWidth <= 0 || opt.outHeight <= 0) {
            return null;
        }
        // The stream is halved while the halved size still covers width x height on both sides;
        // e.g. 3000x3000 for 700x700 stops at 4, decoding at 750x750.
        int sample = 1;
        while (opt.outWidth / (sample * 2) >= width && opt.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        BitmapFactory.Options decode = createNativeAllocOptions(false);
        decode.inSampleSize = sample;
        Bitmap bitmap;
        int degree = 0;
        try {
            in = cr.openInputStream(uri);
            bitmap = BitmapFactory.decodeStream(in, null, decode);
            CommUtils.closeSilently(in);
            in = cr.openInputStream(uri);
            if (in != null) {
                ExifInterface exif = new ExifInterface(in);
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                degree = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                        : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                        : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // An exception from either the decode or the EXIF read makes the whole call return
            // null.
            return null;
        } finally {
            CommUtils.closeSilently(in);
        }
        if (bitmap == null) {
            return null;
        }
        bitmap = rotateQuietly(bitmap, degree);
        int[] size = getFitInSize(bitmap.getWidth(), bitmap.getHeight(), width, height);
        return scaleTo(bitmap, size[0], size[1]);
    }

    private static Bitmap scaleTo(Bitmap bitmap, int w, int h) {
        // Non-positive targets or an exact size match return the input unchanged, so no copy is
        // made.
        if (bitmap == null || w <= 0 || h <= 0 || (bitmap.getWidth() == w && bitmap.getHeight() == h)) {
            return bitmap;
        }
        Bitmap out = Bitmap.createScaledBitmap(bitmap, w, h, true);
        // createScaledBitmap can return the source when no scaling is needed; only a distinct
        // result frees the input.
        if (out != bitmap) {
            bitmap.recycle();
        }
        return out;
    }

    public static Bitmap flip(Bitmap bitmap, Direction direction) {
        if (bitmap == null || direction == null || direction == Direction.NONE) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        if (direction == Direction.HORIZONTAL) {
            // A scale of -1 on x mirrors left to right, and VERTICAL uses -1 on y; createBitmap
            // shifts the mirrored bounds back to the origin, so the width and height stay the
            // same.
            matrix.setScale(-1, 1);
        } else {
            matrix.setScale(1, -1);
        }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * 圆角，corners 为 CORNER_* 位的组合。源图不回收。
     */
    public static Bitmap fillet(Bitmap bitmap, int radius, int corners) {
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        float r = radius;
        // Each corner takes an x and a y radius, in the order top-left, top-right, bottom-right,
        // bottom-left; e.g. corners = 5 (1 | 4) rounds only the two left-hand corners, and 0
        // leaves a plain rectangle.
        float[] radii = new float[]{
                (corners & CORNER_TOP_LEFT) != 0 ? r : 0, (corners & CORNER_TOP_LEFT) != 0 ? r : 0,
                (corners & CORNER_TOP_RIGHT) != 0 ? r : 0, (corners & CORNER_TOP_RIGHT) != 0 ? r : 0,
                (corners & CORNER_BOTTOM_RIGHT) != 0 ? r : 0, (corners & CORNER_BOTTOM_RIGHT) != 0 ? r : 0,
                (corners & CORNER_BOTTOM_LEFT) != 0 ? r : 0, (corners & CORNER_BOTTOM_LEFT) != 0 ? r : 0};
        Path path = new Path();
        path.addRoundRect(new RectF(0, 0, w, h), radii, Path.Direction.CW);
        canvas.drawPath(path, paint);
        // SRC_IN keeps source pixels only where the rounded path was painted, so the area outside
        // each rounded corner stays transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return out;
    }

    /**
     * 取中间的正方形裁成圆；borderWidth 大于 0 时在圆外留出等宽的透明边
     */
    public static Bitmap getCircleBitmap(Bitmap bitmap, int borderWidth) {
        if (bitmap == null) {
            return null;
        }
        // Example: a 300x200 bitmap gives side 200, left 50 and top 0, so the middle 200x200
        // square is used.
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        int left = (bitmap.getWidth() - side) / 2;
        int top = (bitmap.getHeight() - side) / 2;
        return drawCircle(bitmap, new Rect(left, top, left + side, top + side), side, borderWidth);
    }

    /**
     * 同 getCircleBitmap，但把整张图缩放进圆所在的正方形（不裁边）
     */
    public static Bitmap getCircleBitmapFitOut(Bitmap bitmap, int borderWidth) {
        if (bitmap == null) {
            return null;
        }
        int side = Math.max(bitmap.getWidth(), bitmap.getHeight());
        return drawCircle(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), side, borderWidth);
    }

    private static Bitmap drawCircle(Bitmap bitmap, Rect src, int side, int borderWidth) {
        if (side <= 0) {
            return null;
        }
        Bitmap out = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // borderWidth shrinks the circle, not the output: side 200 with border 10 gives radius 90
        // and leaves a 10-pixel transparent ring; a negative width counts as 0.
        float radius = side / 2f - Math.max(borderWidth, 0);
        canvas.drawCircle(side / 2f, side / 2f, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        int dw = src.width();
        int dh = src.height();
        // The source rectangle is scaled so its longer side equals side, then centred. In
        // getCircleBitmapFitOut with a 300x200 image, side is 300 and scale is 1, so dst is
        // 300x200 placed 50 pixels down.
        float scale = (float) side / Math.max(dw, dh);
        int outW = Math.round(dw * scale);
        int outH = Math.round(dh * scale);
        Rect dst = new Rect((side - outW) / 2, (side - outH) / 2, (side - outW) / 2 + outW, (side - outH) / 2 + outH);
        canvas.drawBitmap(bitmap, src, dst, paint);
        return out;
    }

    public static Bitmap boxBlurFilter(Bitmap bitmap) {
        return boxBlurFilter(bitmap, 5f, 5f);
    }

    /**
     * 盒式模糊，水平、垂直各做三遍（近似高斯）。返回新图，源图不回收。
     */
    public static Bitmap boxBlurFilter(Bitmap bitmap, float hRadius, float vRadius) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] in = new int[width * height];
        int[] out = new int[width * height];
        bitmap.getPixels(in, 0, width, 0, 0, width, height);
        // Each pass writes its output transposed, so the second call blurs the original columns
        // and transposes back; after every pair the upright result is in in.
        for (int i = 0; i < 3; i++) {
            blur(in, out, width, height, hRadius);
            blur(out, in, height, width, vRadius);
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(in, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * 一维盒式模糊，结果转置写入 out（下一遍即是另一方向）
     */
    private static void blur(int[] in, int[] out, int width, int height, float radius) {
        // The radius is truncated to an int with a minimum of 1, so 5.7 becomes 5 and 0.5 becomes
        // 1.
        int r = (int) radius;
        if (r < 1) {
            r = 1;
        }
        int widthMinus1 = width - 1;
        int tableSize = 2 * r + 1;
        // Lookup table that turns a channel sum into an average: a full window of 2r+1 values of
        // at most 255 always sums below 256 * tableSize.
        int[] divide = new int[256 * tableSize];
        for (int i = 0; i < 256 * tableSize; i++) {
            divide[i] = i / tableSize;
        }
        int inIndex = 0;
        for (int y = 0; y < height; y++) {
            int outIndex = y;
            int ta = 0, tr = 0, tg = 0, tb = 0;
            // Window positions past either end of the row repeat the edge pixel; e.g. with r = 2
            // at x = 0 the sum covers pixels 0, 0, 0, 1, 2.
            for (int i = -r; i <= r; i++) {
                int rgb = in[inIndex + clamp(i, 0, width - 1)];
                ta += (rgb >> 24) & 0xff;
                tr += (rgb >> 16) & 0xff;
                tg += (rgb >> 8) & 0xff;
                tb += rgb & 0xff;
            }
            for (int x = 0; x < width; x++) {
                out[outIndex] = (divide[ta] << 24) | (divide[tr] << 16) | (divide[tg] << 8) | divide[tb];
                // The window slides one step: pixel x+r+1 enters and x-r leaves, both clamped like
                // the initial sum, so each total keeps exactly 2r+1 samples.
                int i1 = x + r + 1;
                if (i1 > widthMinus1) {
                    i1 = widthMinus1;
                }
                int i2 = x - r;
                if (i2 < 0) {
                    i2 = 0;
                }
                int rgb1 = in[inIndex + i1];
                int rgb2 = in[inIndex + i2];
                ta += ((rgb1 >> 24) & 0xff) - ((rgb2 >> 24) & 0xff);
                // Red and green are subtracted while still in their bit positions and shifted
                // afterwards; the arithmetic shift keeps a negative difference correct.
                tr += ((rgb1 & 0xff0000) - (rgb2 & 0xff0000)) >> 16;
                tg += ((rgb1 & 0xff00) - (rgb2 & 0xff00)) >> 8;
                tb += (rgb1 & 0xff) - (rgb2 & 0xff);
                // Stepping by height writes column-major, which is what transposes the output.
                outIndex += height;
            }
            inIndex += width;
        }
    }

    private static int clamp(int x, int a, int b) {
        return x < a ? a : (x > b ? b : x);
    }
}
