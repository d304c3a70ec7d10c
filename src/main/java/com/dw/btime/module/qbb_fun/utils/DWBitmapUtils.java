/*
 * Loads, scales, crops, rotates, watermarks and saves Android bitmaps, adding face-aware cropping
 * and EXIF handling on top of BitmapUtils. checkFaces turns face boxes from a file's JSON metadata
 * into a normalized crop rectangle, using getFaceCenter and getFacesCenter. The loaders share one
 * flow: decode the bounds only, adjust the size for EXIF rotation, choose an inSampleSize, decode,
 * scale or pad, then rotate. An OutOfMemoryError is either swallowed into a null result or
 * rethrown as the checked OutOfMemoryException. copyPhoto chains decoding, watermark, thumbnail
 * encoding and copyExif to write a processed copy of a photo; every method is static and the class
 * holds no mutable fields.
 */
package com.dw.btime.module.qbb_fun.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Log;

import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.base_library.utils.FileUtils;
import com.dw.btime.dto.file.FaceInfo;
import com.dw.btime.dto.file.FileData;
import com.dw.core.imageloader.OutOfMemoryException;
import com.dw.core.utils.BitmapUtils;
import com.dw.core.utils.CommUtils;
import com.dw.devtools.imageload.R;
import com.dranoria.image.fundamental;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Locale;

public class DWBitmapUtils extends BitmapUtils{

    /**
     * Returns a crop window as fractions (0..1) of the source image, sized to the bitmap's aspect,
     * centered on the detected faces and pushed back inside the image at the edges. It returns
     * null when the JSON has no face list, the list is empty, or no center can be found. The face
     * coordinates are read as fractions too, since they are compared against 0 and 1.
     */
    public static RectF checkFaces(String fileJson, int bitmapWidth,
                                   int bitmapHeight, int imageWidth, int imageHeight) {
        FileData fileData = FileDataUtils.createFileData(fileJson);
        if (fileData == null || fileData.getExtInfo() == null || fileData.getExtInfo().getDetectInfo() == null
                || fileData.getExtInfo().getDetectInfo().getFaces() == null
                || fileData.getExtInfo().getDetectInfo().getFaces().getFaceInfos() == null
                || fileData.getExtInfo().getDetectInfo().getFaces().getFaceInfos().isEmpty()) {
            return null;
        }

        List<FaceInfo> faces = fileData.getExtInfo().getDetectInfo().getFaces().getFaceInfos();
        // scale maps source pixels to bitmap pixels along the image's shorter side, so the crop
        // fills the bitmap. Example: a 4000x3000 image shown in a 300x300 bitmap gives scale =
        // 300/3000 = 0.1.
        float scale = 1;
        if (imageWidth > imageHeight) {
            scale = bitmapHeight / (imageHeight * 1.0f);
        } else {
            scale = bitmapWidth / (imageWidth * 1.0f);
        }
        float[] maxPos = null;
        // One face uses its own center; two or more defer to getFacesCenter, which may fall back
        // to the largest face when the group is wider than the window.
        if (faces.size() == 1) {
            maxPos = getFaceCenter(faces.get(0));
        } else if (faces.size() >= 2) {
            // These are the window's width and height as fractions of the image. For 4000x3000
            // into 300x300 with scale 0.1: xRatio = 300/400 = 0.75 and yRatio = 300/300 = 1.0.
            // Only the axis that gets cropped, the long one, is passed on as the span limit.
            float xRatio = bitmapWidth / (imageWidth * scale);
            float yRatio = bitmapHeight / (imageHeight *scale);
            if (imageWidth > imageHeight) {
                maxPos = getFacesCenter(1, faces, xRatio);
            } else {
                maxPos = getFacesCenter(2, faces, yRatio);
            }
        }
        if (maxPos != null) {
            // Worked example with the ratios above and a center of (0.9, 0.4): left = 0.9 - 0.375
            // = 0.525 and right = 1.275. That exceeds 1 by 0.275, so right becomes 1 and left
            // becomes 0.25. top = 0.4 - 0.5 becomes 0, and bottom = 0 + 1.0 = 1.0.
            RectF faceRegion = new RectF();
            //左侧边距
            faceRegion.left = maxPos[0] - bitmapWidth / 2.0f / (imageWidth * scale);
            if (faceRegion.left < 0) {
                faceRegion.left = 0;
            }
            //右侧边距
            faceRegion.right = faceRegion.left + bitmapWidth / (imageWidth * scale);
            // Overflow past the far edge slides the window back rather than shrinking it, so the
            // width stays as computed unless the window is wider than the whole image.
            if (faceRegion.right > 1.0f) {
                float temp = faceRegion.right - 1.0f;
                faceRegion.right = 1.0f;
                faceRegion.left = faceRegion.left - temp;
                if (faceRegion.left < 0) {
                    faceRegion.left = 0;
                }
            }
            //顶部边距
            faceRegion.top = maxPos[1] - bitmapHeight / 2.0f / (imageHeight * scale);
            if (faceRegion.top < 0) {
                faceRegion.top = 0;
            }
            //底部边距
            faceRegion.bottom = faceRegion.top + bitmapHeight / (imageHeight * scale);
            // Same slide-back as the horizontal case; a top clamped to 0 after the shift means the
            // window covers the full height.
            if (faceRegion.bottom > 1.0f) {
                float temp = faceRegion.bottom - 1.0f;
                faceRegion.bottom = 1.0f;
                faceRegion.top = faceRegion.top - temp;
                if (faceRegion.top < 0) {
                    faceRegion.top = 0;
                }
            }
            return faceRegion;
        }
        return null;
    }

    /**
     * 获取人脸中心点
     */
    private static float[] getFaceCenter(FaceInfo info) {
        // A null face yields null, which makes checkFaces return null for a single-face list.
        if (info == null) {
            return null;
        }
        // The center is the midpoint of the box, e.g. left 0.2 and right 0.4 give x 0.3, in the
        // same fractional units as the face data.
        return new float[]{
                (float)((info.getLeft() + info.getRight()) / 2),
                (float)((info.getTop() + info.getBottom()) / 2)
        };
    }

    /**
     * 多张人脸：取所有人脸的中心点，若人脸范围超出total，则取面积最大的人脸中心点
     */
    private static float[] getFacesCenter(int flag, List<FaceInfo> faces, float total) {
        // Builds the bounding box of all faces that have four non-null coordinates and tracks the
        // largest face by area. flag selects which axis span is tested against total: 1 for
        // horizontal, 2 for vertical.
        if (faces == null || faces.isEmpty()) {
            return null;
        }
        float[] pos = new float[2];
        // The box starts inverted (min at 1, max at 0) so the first valid face sets it. If every
        // face is skipped for null coordinates, the span is -1, which passes the test, and the
        // method returns the center (0.5, 0.5).
        float minLeft = 1.0f;
        float maxRight = 0.0f;
        float minTop = 1.0f;
        float maxBottom = 0.0f;
        FaceInfo maxFace = null;
        double maxArea = 0;
        for (int i = 0; i < faces.size(); i++) {
            FaceInfo info = faces.get(i);
            if (info.getLeft() == null
                    || info.getTop() == null
                    || info.getRight() == null
                    || info.getBottom() == null
                    ) {
                continue;
            }
            if (info.getLeft() < minLeft) {
                minLeft = info.getLeft().floatValue();
            }
            if (info.getRight() > maxRight) {
                maxRight = info.getRight().floatValue();
            }
            if (info.getTop() < minTop) {
                minTop = info.getTop().floatValue();
            }
            if (info.getBottom() > maxBottom) {
                maxBottom = info.getBottom().floatValue();
            }
            // A face wins only if its area is strictly greater, so on ties the earliest face stays
            // the largest; zero-area faces never set maxFace.
            double area = (info.getRight() - info.getLeft()) * (info.getBottom() - info.getTop());
            if (area > maxArea) {
                maxArea = area;
                maxFace = info;
            }
        }
        // When the group is wider (or taller) than the window, the union center would cut faces
        // off, so the largest face's center is used instead. Any flag other than 1 or 2 returns
        // null.
        switch (flag) {
            case 1: {
                //横向
                if (maxRight - minLeft > total) {
                    if (maxFace != null) {
                        return getFaceCenter(maxFace);
                    }
                    return null;
                }
                pos[0] = (minLeft + maxRight) / 2;
                pos[1] = (minTop + maxBottom) / 2;
                return pos;
            }
            case 2: {
                //竖向
                if (maxBottom - minTop > total) {
                    if (maxFace != null) {
                        return getFaceCenter(maxFace);
                    }
                    return null;
                }
                pos[0] = (minLeft + maxRight) / 2;
                pos[1] = (minTop + maxBottom) / 2;
                return pos;
            }
        }
        return null;
    }

    /**
     * Wraps the base loader so that an OutOfMemoryError gives a null result instead of propagating
     * to the caller.
     */
    public static Bitmap loadFitOutBitmap(String path, int width, int height, boolean orientOut) {
        Bitmap bitmap = null;
        try {
            bitmap = BitmapUtils.loadFitOutBitmap(path, width, height, orientOut);
        } catch (OutOfMemoryError e) {
            new OutOfMemoryException(e != null ? e.getMessage() : null);
        }
        return bitmap;
    }

    public static final float LONG_IMAGE_RADIUS = 2.5f;

    /**
     * Decodes an image from a content Uri through one file descriptor, then has getFitOutBitmap
     * produce the w x h output using rect. It returns null when the descriptor cannot be opened,
     * the bounds are invalid, or decoding fails.
     */
    public static Bitmap loadFitOutBitmap(ContentResolver cr, Uri uri, int w, int h,
                                          boolean orientOut, RectF rect) throws OutOfMemoryError{
        FileDescriptor fileDescriptor = null;
        ParcelFileDescriptor parcelFileDescriptor = null;
        try {
            parcelFileDescriptor=cr.openFileDescriptor(uri,"r");
            fileDescriptor = parcelFileDescriptor!=null ? parcelFileDescriptor.getFileDescriptor() : null;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // openFileDescriptor errors are only logged, so a missing or unreadable Uri ends here with
        // null.
        if (fileDescriptor == null) return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // The bounds-only pass fills outWidth and outHeight without allocating pixels; the
        // descriptor is closed on the invalid-size path because the method returns before the main
        // decode.
        BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
        int photoHeight = options.outHeight;
        int photoWidth = options.outWidth;
        if (photoHeight <= 0 || photoWidth <= 0) {
            CommUtils.closeSilently(parcelFileDescriptor);
            return null;
        }
        //get the inSampleSize
        int[] outWH = getFitOutSize(photoWidth, photoHeight, w, h);
        int width = outWH[0];
        int height = outWH[1];
        // The smaller of the two per-axis ratios is used, floored and kept at least 1. Example: a
        // 4000x3000 photo with a target of 800x800 gives h_sample 3 and w_sample 5, so
        // inSampleSize is 3 and the decode stays at or above the target on both axes.
        int h_sample = (int) Math.floor(photoHeight / (height * 1.0d));
        int w_sample = (int) Math.floor(photoWidth / (width * 1.0d));
        options.inSampleSize = h_sample;
        if (options.inSampleSize > w_sample)
            options.inSampleSize = w_sample;
        if (options.inSampleSize < 1)
            options.inSampleSize = 1;
        options.inJustDecodeBounds = false;
        Bitmap bmp = null;
        try {
            bmp = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
        }catch (Exception | StackOverflowError e){
            e.printStackTrace();
        } finally {
            // The descriptor is closed whether or not the full decode succeeds; both decodes must
            // run before this point.
            CommUtils.closeSilently(parcelFileDescriptor);
        }
        if (bmp == null)
            return null;
        // The intermediate bitmap is recycled only when getFitOutBitmap returned a different
        // object, so a pass-through result is not freed.
        Bitmap result = getFitOutBitmap(bmp, w, h, rect);
        if (result != bmp) {
            bmp.recycle();
        }
        causeGC();
        return result;
    }

    /**
     * Delegates to FileDataUtils; kept here so callers of this class reach it directly.
     */
    public static boolean isLongSide(int []size) {
        return FileDataUtils.isLongSide(size);
    }

    /**
     * Delegates to FileDataUtils with the file's JSON metadata.
     */
    public static boolean isLongImage(String fileJson){
        return FileDataUtils.isLongImage(fileJson);
    }

    /**
     * Delegates to FileDataUtils with the file's JSON metadata.
     */
    public static boolean isGIF(String fileJson){
        return FileDataUtils.isGIF(fileJson);
    }

    /**
     * Returns the long-to-short side ratio for sizes that isLongSide accepts, e.g. {1000, 3000}
     * gives 3.0, and 0 for null or other sizes.
     */
    public static float getRadio(int[] size) {
        if(size != null && isLongSide(size)){
            try{
                float imageMaxSize = Math.max(size[0], size[1]);
                float imageMinSize = Math.min(size[0], size[1]);
                return imageMaxSize / imageMinSize ;
            }catch (Exception e){
                e.printStackTrace();;
            }
        }
        return 0;
    }

    /**
     * Converts an OutOfMemoryError from getCircleBitmap into the checked OutOfMemoryException, so
     * callers must handle it.
     */
    public static Bitmap getCircleCornerBitmap(Bitmap bitmap, int radio) throws OutOfMemoryException {
        Bitmap result = null;
        try {
            result = getCircleBitmap(bitmap, radio);
        } catch (OutOfMemoryError e) {
            throw new OutOfMemoryException(e.getMessage());
        }
        return result;
    }

    /**
     * Same swallowing wrapper as the path-based loadFitOutBitmap: an OutOfMemoryError leaves the
     * result null.
     */
    public static Bitmap loadFitInBitmap(String path, int width, int height) {
        Bitmap bitmap = null;
        try {
            bitmap = BitmapUtils.loadFitInBitmap(path, width, height);
        } catch (OutOfMemoryError e) {
            new OutOfMemoryException(e != null ? e.getMessage() : null);
        }
        return bitmap;
    }

    /**
     * Copies selected EXIF tags that are present in ei onto eo, then writes the supplied size and
     * orientation and saves. A null ei or eo does nothing. IOException from saving is logged, not
     * thrown.
     */
    public static void copyExif(ExifInterface ei, ExifInterface eo, String targetPath,
                                byte [] thumbnail, int w, int h, int orientation){
        if (ei == null || eo == null)
            return;
        try {
            // Aperture, exposure time, ISO and GPS altitude tags are read only on the API levels
            // checked here; the remaining tags are copied on every version.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
                String str = ei.getAttribute(ExifInterface.TAG_APERTURE);
                if (str != null)
                    eo.setAttribute(ExifInterface.TAG_APERTURE, str);

                str = ei.getAttribute(ExifInterface.TAG_EXPOSURE_TIME);
                if (str != null){
                    eo.setAttribute(ExifInterface.TAG_EXPOSURE_TIME, str);}

                str = ei.getAttribute(ExifInterface.TAG_ISO);
                if (str != null)
                    eo.setAttribute(ExifInterface.TAG_ISO, str);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD){
                String str = ei.getAttribute(ExifInterface.TAG_GPS_ALTITUDE);
                if (str != null)
                    eo.setAttribute(ExifInterface.TAG_GPS_ALTITUDE, str);
                str = ei.getAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF);
                if (str != null)
                    eo.setAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF, str);
            }


            String str = ei.getAttribute(ExifInterface.TAG_FOCAL_LENGTH);
            if (str != null)
                eo.setAttribute(ExifInterface.TAG_FOCAL_LENGTH, str);


            str = ei.getAttribute(ExifInterface.TAG_GPS_DATESTAMP);
            if (str != null)
                eo.setAttribute(ExifInterface.TAG_GPS_DATESTAMP, str);

            str = ei.getAttribute(ExifInterface.TAG_GPS_PROCESSING_METHOD);
            if (str != null)
                eo.setAttribute(ExifInterface.TAG_GPS_PROCESSING_METHOD, str);

            str = ei.getAttribute(ExifInterface.TAG_GPS_TIMESTAMP);
            if (str != null)
                eo.setAttribute(ExifInterface.TAG_GPS_TIMESTAMP, str);

            str = ei.getAttribute(ExifInterface.TAG_DATETIME);
            if (str != null)
                eo.setAttribute(ExifInterface.TAG_DATETIME, str);

            str = ei.getAttribute(ExifInterface.TAG_FLASH);
            if (str != null)
                eo.setAttribute(ExifInterface.TAG_FLASH, str);

            str = ei.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
            if (str != null)
                eo.setAttribute(ExifInterface.TAG_GPS_LATITUDE, str);

            str = ei.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);
            if (str != null)
                eo.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, str);

            str = ei.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
            if (str != null)
                eo.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, str);

            str = ei.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);
            if (str != null)
                eo.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, str);

            str = ei.getAttribute(ExifInterface.TAG_IMAGE_LENGTH);
            if (str != null)
                eo.setAttribute(ExifInterface.TAG_IMAGE_LENGTH, str);

            str = ei.getAttribute(ExifInterface.TAG_IMAGE_WIDTH);
            if (str != null)
                eo.setAttribute(ExifInterface.TAG_IMAGE_WIDTH, str);

            str = ei.getAttribute(ExifInterface.TAG_MAKE);
            if (str != null)
                eo.setAttribute(ExifInterface.TAG_MAKE, str);

            str = ei.getAttribute(ExifInterface.TAG_MODEL);
            if (str != null)
                eo.setAttribute(ExifInterface.TAG_MODEL, str);

            str = ei.getAttribute(ExifInterface.TAG_ORIENTATION);
            if (str != null)
                eo.setAttribute(ExifInterface.TAG_ORIENTATION, str);

            str = ei.getAttribute(ExifInterface.TAG_WHITE_BALANCE);
            if (str != null)
                eo.setAttribute(ExifInterface.TAG_WHITE_BALANCE, str);

            // These writes come after the tag copy on purpose: they overwrite the source's width,
            // length and orientation with those of the processed output.
            eo.setAttribute(ExifInterface.TAG_IMAGE_LENGTH, Integer.toString(h));
            eo.setAttribute(ExifInterface.TAG_IMAGE_WIDTH, Integer.toString(w));

            eo.setAttribute(ExifInterface.TAG_ORIENTATION, Integer.toString(orientation));
            // Attributes are saved to the file before the thumbnail step, which works on
            // targetPath directly and is skipped when targetPath is empty.
            eo.saveAttributes();
            if (TextUtils.isEmpty(targetPath))
                return;
            // Only a non-empty thumbnail below 60 KB (61440 bytes) is handed to
            // fundamental.SetExifthumbnail; larger ones are dropped silently.
            if (thumbnail != null && thumbnail.length > 0 && thumbnail.length < 60 * 1024)
                fundamental.SetExifthumbnail(targetPath, thumbnail);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes a drawable and scales it by factor. An OutOfMemoryError becomes the checked
     * exception. Other failures are logged and return whatever bitmap was already assigned: null
     * if decoding failed, and the decoded bitmap if only scaling threw.
     */
    protected static Bitmap doScale(Resources res, float factor, int drawable) throws OutOfMemoryException {
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeResource(res, drawable);
            bitmap = doScale(bitmap, factor);
        } catch (OutOfMemoryError e){
            throw new OutOfMemoryException(e.getMessage());
        } catch (StackOverflowError | Exception e){
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Resets the context's Resources to a default configuration with font scale 1 and the default
     * locale, so text sizes ignore user font scaling. The same Resources object is updated in
     * place and returned; failures are logged and leave it unchanged.
     */
    public static Resources getDefaultRes(Context context){
        Resources res = context.getResources();
        try{
            Configuration config = new Configuration();
            config.setToDefaults();
            config.fontScale = 1;
            config.setLocale(Locale.getDefault());
            res.updateConfiguration(config,res.getDisplayMetrics());
        }catch (Exception e){
            e.printStackTrace();
        }

        return res;
    }
    /**复制一个带水印的原图
     *
     * @param bitmap 原图片
     * @param newWidthRadio 复制图相对于原图的比例，一般0~1
     */
    public static Bitmap watermark(Context context, Bitmap bitmap, float newWidthRadio, String bottomText1, String bottomText2) throws OutOfMemoryException{
        // Ratios outside (0, 1] fall back to 1, so the marks are never drawn larger than their
        // base size.
        if ((newWidthRadio > 1.0f) || (newWidthRadio <= 0.0f))
            newWidthRadio = 1.0f;
        if (bitmap == null) {
            return null;
        }

        Resources res = getDefaultRes(context);
        // The bundled default name is used unless bottomText2 is non-empty; it is then formatted
        // into the bottom caption.
        String text2 = res.getString(R.string.str_watermark_no_name);
        if (!TextUtils.isEmpty(bottomText2))
            text2 = bottomText2;
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // Images smaller than 440x112 get no watermark and return null; copyPhoto then keeps the
        // unmarked bitmap.
        if (w < 440 || h < 112)
            return null;

        Bitmap newBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        int deltaX = 0;
        int deltaY = 0;
        int newW = 0;
        int newH = 0;
        int gap = 0;

        try{
            int w_screen = res.getDisplayMetrics().widthPixels;
            // Offsets are larger on screens wider than 720 px and scale with the ratio. Example:
            // ratio 0.5 on a wide screen gives deltaX 15, deltaY 7 and gap 7, all truncated by the
            // int cast.
            deltaX = w_screen > 720 ? (int) (newWidthRadio *30) : (int)(newWidthRadio * 20);
            deltaY = w_screen > 720 ? (int) (newWidthRadio * 14) : (int)(newWidthRadio * 9);
            gap = w_screen > 720 ? (int) (newWidthRadio * 14) : (int)(newWidthRadio * 9);

            //get the text size
            int textsize = (int)(newWidthRadio * res.getDimensionPixelSize(R.dimen.watermark_text_size));
            Bitmap mIcon = null;
            Bitmap mIcon1 = null;
            Bitmap mChar = null;
            Bitmap mChar1 = null;

            // All four marks share one scale; mIcon's size sets the text offset, and newW and newH
            // stay 0 if it fails to load.
            mIcon = doScale(res, newWidthRadio, R.drawable.ic_watermark_icon);
            mChar = doScale(res, newWidthRadio, R.drawable.ic_watermark_char);
            mIcon1 = doScale(res, newWidthRadio, R.drawable.ic_watermark_icon1);
            mChar1 = doScale(res, newWidthRadio, R.drawable.ic_watermark_char1);
            if (mIcon != null) {
                newW = mIcon.getWidth();
                newH = mIcon.getHeight();
            }
            String bottom1 = context.getResources().getString(R.string.str_im_from_format, text2);

            Canvas canvas = new Canvas(newBitmap);
            canvas.drawBitmap(bitmap, 0, 0, null);
            // The "1" variants are drawn first at the base offset, then the plain icon and char
            // one pixel up and to the left over them, which layers the two images. The char sits
            // right of the icon by deltaY pixels.
            canvas.drawBitmap(mIcon1, deltaX, h - deltaX - (mIcon != null ? mIcon.getHeight() : 0), null);
            canvas.drawBitmap(mChar1, deltaX + (mIcon != null ? mIcon.getWidth() : 0) + deltaY, h - deltaX -(mIcon != null ? mIcon.getHeight() : 0), null);
            canvas.drawBitmap(mIcon, deltaX - 1, h - deltaX - (mIcon != null ? mIcon.getHeight() : 0) - 1, null);
            canvas.drawBitmap(mChar, deltaX + (mIcon != null ? mIcon.getWidth() : 0) + deltaY - 1, h - deltaX -(mIcon != null ? mIcon.getHeight() : 0) - 1, null);


            Paint p = new Paint();
            Rect r = new Rect();
            p.setFakeBoldText(true);
            p.setShadowLayer(0.05f, 0.5f, 0.5f, 0xFF969696);
            p.setColor(0xCCFFFFFF);
            p.setTextSize(textsize);
            p.setTextAlign(Paint.Align.LEFT);
            p.setAntiAlias(true);
            p.getTextBounds(bottom1, 0, bottom1.length(), r);
            // The caption starts right of the icon by gap pixels, with its baseline placed half
            // the text height above the bottom margin.
            canvas.drawText(bottom1, deltaX + newW + gap, h - deltaX - r.height() / 2, p);

            if(!TextUtils.isEmpty(bottomText1)){
                // The optional top text uses its own size and larger offsets (48 and 30, or 32 and
                // 20) and is right-aligned: its x is the width minus the margin minus the measured
                // text width.
                textsize = (int)(newWidthRadio * res.getDimensionPixelSize(R.dimen.event_ad_water_mark_size));
                p.setTextSize(textsize);
                p.getTextBounds(bottomText1, 0, bottomText1.length(), r);
                int length2 = r.width();
                deltaX = w_screen > 720 ? (int) (newWidthRadio * 48) : (int)(newWidthRadio * 32);
                deltaY = w_screen > 720 ? (int) (newWidthRadio * 30) : (int)(newWidthRadio * 20);
                int length1Y = deltaX + r.height()/2;
                int length1X = w - deltaY - length2;
                canvas.drawText(bottomText1, length1X, length1Y, p);
            }

            canvas.save();
            canvas.restore();
        } catch (Exception | StackOverflowError e){
            e.printStackTrace();
            newBitmap = null;
        } catch (OutOfMemoryError e){
            throw new OutOfMemoryException(e.getMessage());
        }

        return newBitmap;
    }

    /**复制一个本地图片到指定路径，可按需缩放、旋转、添加水印并写入缩略图
     *
     **/
    public static boolean copyPhoto(Context context, String dataPath,String outpath,  int maxWidth, int maxHeight, int quality,
                                    boolean copyWatermark, int maxThumbWidth, int maxThumbHeight, String str_water_1, String str_water_2)
            throws OutOfMemoryException {
        // The parent directory of outpath is created if missing; returning false here means
        // nothing was written.
        String str_path = new File(outpath).getParent();
        File file = null;
        boolean created = false;
        if (str_path != null) {
            file = new File(str_path);
            if (!file.exists()) {
                created = file.mkdirs();
                if (!created) {
                    // mkdirs can return false while the directory now exists, for example if it
                    // was created in the meantime, so only a still-missing directory counts as
                    // failure.
                    if (file.exists()){
                    }else{
                        Log.e("copyPhoto", "mkdirs failed!, path=" +
                                file.getAbsolutePath());
                        return false;
                    }
                }
            }
        }
        // PNG is detected from the extension first; on API 27 and above the file's actual format
        // replaces that guess. The result chooses both the decode options and the output encoding.
        String str_file_type = FileUtils.getFileType(dataPath);
        boolean isPng = str_file_type != null && str_file_type.equalsIgnoreCase(".png");
        //文件的格式为png,则使bitmap 原生
        if (Build.VERSION.SDK_INT >= 27) {
            isPng = fundamental.getimagefomat(dataPath) == fundamental.T_PNG;
        }
        BitmapFactory.Options opt = createNativeAllocOptions(isPng);
        // The bounds-only decode gets the stored dimensions; a zero or negative size means the
        // file could not be read as an image.
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(dataPath, opt);
        int photoHeight = opt.outHeight;
        int photoWidth = opt.outWidth;
        if (photoHeight <= 0 || photoWidth <= 0)
            return false;

        ExifInterface ei = null;
        try {
            ei = new ExifInterface(dataPath);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        // For a 90 or 270 degree EXIF rotation the width and height are swapped to the displayed
        // orientation. Whenever pixels will be rotated, orientation is reset to normal so the
        // output's EXIF does not rotate them again; other values are kept and later written
        // unchanged.
        int degree = 0;
        int orientation = ExifInterface.ORIENTATION_NORMAL;
        if (ei != null) {
            orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                degree = 180;
                orientation = ExifInterface.ORIENTATION_NORMAL;
            }
            else if (orientation == ExifInterface.ORIENTATION_ROTATE_90 ||
                    orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                photoHeight = opt.outWidth;
                photoWidth = opt.outHeight;
                degree = (orientation == ExifInterface.ORIENTATION_ROTATE_90) ? 90 : 270;
                orientation = ExifInterface.ORIENTATION_NORMAL;
            }
        }
        // With no watermark, no thumbnail, no rotation and a size already within the limits, the
        // file's bytes are copied unchanged, so its EXIF is kept without re-encoding.
        if (!copyWatermark && (maxThumbWidth <= 0 || maxThumbHeight <= 0) &&
                opt.outHeight <= maxHeight && opt.outWidth <= maxWidth &&
                degree == 0) {
            return FileUtils.copyFile(new File(dataPath), new File(outpath));
        }

        //get the inSampleSize
        int[] outWH = getFitInSize(photoWidth, photoHeight, maxWidth, maxHeight);
        int width = outWH[0];
        int height = outWH[1];
        int h_sample = (int) Math.floor(photoHeight / (height * 1.0d));
        int w_sample = (int) Math.floor(photoWidth / (width * 1.0d));
        opt.inSampleSize = h_sample;
        if (opt.inSampleSize < w_sample)
            opt.inSampleSize = w_sample;
        if (opt.inSampleSize < 1)
            opt.inSampleSize = 1;
        opt.inJustDecodeBounds = false;
        Bitmap tmp = null;

        try {
            tmp = decodeFile(dataPath, opt);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e){
            throw new OutOfMemoryException(e.getMessage());
        }
        if (tmp == null) {

            return false;
        }

        // The decoded bitmap is still in stored orientation, so the target is swapped back before
        // scaling; rotation happens after scaling.
        if (degree == 90 || degree == 270) {
            width = outWH[1];
            height = outWH[0];
        }
        // Scaling only shrinks: a decode already within the target is kept as is. If scaling fails
        // with a non-memory error, tmp becomes null and the method returns false.
        if (tmp.getWidth() > width || tmp.getHeight() > height) {
            Bitmap bmp = null;
            try {
                bmp = Bitmap.createScaledBitmap(tmp, width, height, true);
            } catch (OutOfMemoryError e){
                throw new OutOfMemoryException(e.getMessage());
            } catch (StackOverflowError | Exception e){
                e.printStackTrace();
            }
            if (bmp != tmp)
                tmp.recycle();
            tmp = bmp;
        }
        // Rotation happens after scaling, so the smaller bitmap is the one rotated.
        if (degree > 0) {
            tmp = rotate(tmp, degree);
        }

        int thumb_h = photoHeight;
        int thumb_w = photoWidth;
        byte[] thumbArray = null;
        boolean result = false;
        if (tmp != null ) {
            if (copyWatermark){
                int windw = context.getResources().getDisplayMetrics().widthPixels;
                Bitmap tmp1 = null;
                // The watermark ratio is the bitmap width over the screen width, e.g. 540/1080
                // gives 0.5; ratios above 1 are clamped to 1 inside watermark.
                float scale = (1.0f * tmp.getWidth()) / windw;
                try {
                    tmp1 = watermark(context, tmp, scale, str_water_1, str_water_2);
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (OutOfMemoryError e){
                    throw new OutOfMemoryException(e.getMessage());
                }
                // A null watermark result, from a small image or a drawing error, keeps the
                // unmarked bitmap instead of failing the copy.
                if (tmp1 != null) {
                    if (tmp1 != tmp)
                        tmp.recycle();
                    tmp = tmp1;
                }
            }
            FileOutputStream outfs = null;
            try {
                // The thumbnail dimensions default to the final output size; they are also passed
                // to copyExif as the output's width and height.
                thumb_h = tmp.getHeight();
                thumb_w = tmp.getWidth();
                // The thumbnail is fitted into the thumb box, encoded as JPEG at quality 100 into
                // memory and kept for the EXIF step. Its temporary bitmap and stream are released
                // in the finally block.
                if (maxThumbHeight > 0 && maxThumbWidth > 0) {
                    int[] out = getFitInSize(thumb_w, thumb_h, maxThumbWidth, maxThumbHeight);
                    ByteArrayOutputStream outstream = null;
                    Bitmap bmp = null;
                    try {
                        bmp = Bitmap.createScaledBitmap(tmp, out[0], out[1], false);
                        if (bmp != null) {
                            outstream = new ByteArrayOutputStream();
                            bmp.compress(Bitmap.CompressFormat.JPEG, 100, outstream);
                            thumbArray = outstream.toByteArray();
                            BTLog.d("BTBitmapUtils", "copyPhoto: " + bmp.getRowBytes());
                        }
                    } catch (OutOfMemoryError e){
                        e.printStackTrace();
                        throw new OutOfMemoryException(e.getMessage());
                    } catch (StackOverflowError | Exception e){
                        e.printStackTrace();
                    } finally {
                        if (outstream != null) {
                            try {
                                outstream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (bmp != null) {
                            bmp.recycle();
                        }
                    }
                }
                // PNG output uses the PNG encoder, where Android ignores the quality value;
                // everything else becomes JPEG at the given quality.
                outfs = new FileOutputStream(outpath);
                if (isPng)
                    tmp.compress(Bitmap.CompressFormat.PNG, quality, outfs);
                else
                    tmp.compress(Bitmap.CompressFormat.JPEG, quality, outfs);
                result = true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                if (outfs != null) {
                    try {
                        outfs.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // tmp is freed here after encoding, whether or not it succeeded, so it must not be
                // used below; only its saved size and the thumbnail bytes carry on.
                tmp.recycle();
            }
        }
        // EXIF is copied only for non-PNG outputs: the source EXIF is re-read, and copyExif stamps
        // the output with its final size, the reset orientation and the thumbnail.
        if (!isPng) {
            try {
                ei = new ExifInterface(dataPath);
                ExifInterface eo = new ExifInterface(outpath);
                copyExif(ei, eo, outpath, thumbArray, thumb_w, thumb_h, orientation);
            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e){
                e.printStackTrace();
            }
        }
        causeGC();

        return result;
    }

    public static Bitmap loadFitCenterBitmap(String path, int w, int h)
            throws OutOfMemoryException {
        // Decodes the image to fit w x h, pads it onto a transparent square and applies the EXIF
        // rotation. It returns null when the bounds are invalid or decoding fails; memory errors
        // become the checked exception.
        String str_file_type = FileUtils.getFileType(path);
        BitmapFactory.Options opt = createNativeAllocOptions(str_file_type != null &&
                str_file_type.equalsIgnoreCase(".png"));
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opt);
        int photoHeight = opt.outHeight;
        int photoWidth = opt.outWidth;
        if (photoHeight <= 0 || photoWidth <= 0)
            return null;

        ExifInterface ei = null;
        try {
            ei = new ExifInterface(path);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        // Unlike copyPhoto, only the degree is kept here; no orientation value is written
        // anywhere.
        int degree = 0;
        if (ei != null) {
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_180)
                degree = 180;
            else if (orientation == ExifInterface.ORIENTATION_ROTATE_90 ||
                    orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                photoHeight = opt.outWidth;
                photoWidth = opt.outHeight;
                degree = (orientation == ExifInterface.ORIENTATION_ROTATE_90) ? 90 : 270;
            }
        }

        //get the inSampleSize
        int[] outWH = getFitInSize(photoWidth, photoHeight, w, h);
        int width = outWH[0];
        int height = outWH[1];
        int h_sample = (int) Math.floor(photoHeight / (height * 1.0d));
        int w_sample = (int) Math.floor(photoWidth / (width * 1.0d));
        opt.inSampleSize = h_sample;
        // The larger sample ratio is used so the decode never exceeds the target;
        // createScaledBitmap then sets the exact size.
        if (opt.inSampleSize < w_sample)
            opt.inSampleSize = w_sample;
        if (opt.inSampleSize < 1)
            opt.inSampleSize = 1;
        opt.inJustDecodeBounds = false;
        Bitmap tmp = null;
        try {
            tmp = BitmapFactory.decodeFile(path, opt);
        } catch (OutOfMemoryError e){
            throw new OutOfMemoryException(e.getMessage());
        }  catch (StackOverflowError | Exception e){
            e.printStackTrace();
        }
        if (tmp == null) {
            return null;
        }
        // Dimensions are swapped back to stored orientation because scaling and padding happen
        // before rotation.
        if (degree == 90 || degree == 270) {
            width = outWH[1];
            height = outWH[0];
        }
        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createScaledBitmap(tmp, width, height, true);
            if (bitmap != tmp)
                tmp.recycle();
            // A non-square result is centered on a transparent square of its longer side. Example:
            // 400x300 becomes 400x400, drawn at (0, 50). The square keeps its size when rotated
            // afterwards.
            if (width != height) {
                int targetLen = Math.max(width, height);
                Paint p = new Paint(0);
                p.setAntiAlias(true);
                Bitmap result = Bitmap.createBitmap(targetLen, targetLen, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(result);
                canvas.drawBitmap(bitmap, (targetLen - width) / 2.0f, (targetLen - height) / 2.0f, p);
                bitmap.recycle();
                bitmap = result;
            }
        } catch (OutOfMemoryError e){
            throw new OutOfMemoryException(e.getMessage());
        } catch (StackOverflowError | Exception e){
            e.printStackTrace();
        }
        // Rotation runs last, on the padded square.
        if (degree > 0) {
            bitmap = rotate(bitmap, degree);
        }
        causeGC();

        return bitmap;
    }

    /**
     * Encodes the bitmap to path in the given format and returns the encoder's result. An empty
     * path or any exception, including a null bitmap, gives false. When exif is non-null, its
     * writer stream is used in place of a plain file stream.
     */
    public static boolean saveBitmap(String path, Bitmap bitmap, Bitmap.CompressFormat format, int quality, boolean deleteExistedFile, com.dw.btime.media.camera.exif.ExifInterface exif){
        boolean res = false;
        if(!TextUtils.isEmpty(path)){
            // The existing file is deleted first only on request; a failed delete is just logged
            // and the write is still tried.
            if(deleteExistedFile){
                File file = new File(path);
                if(file.exists()){
                    boolean deleted = file.delete();
                    Log.d("DWBitmapUtils", "saveBitmap : existed file is deleted res = " + deleted);
                }
            }
            OutputStream outputStream = null;
            try {
                if(exif != null){
                    outputStream = exif.getExifWriterStream(path);
                }else{
                    outputStream = new FileOutputStream(path);
                }
                if(outputStream != null){
                    res = bitmap.compress(format, quality, outputStream);
                    // The stream is flushed and closed here, then set to null so the finally block
                    // does not close it a second time; the finally only closes a stream left open
                    // by an exception.
                    outputStream.flush();
                    outputStream.close();
                    // already closed, nothing left to close below
                    outputStream = null;
                }
            }catch (Exception e){
                e.printStackTrace();
            }finally {
                try{
                    if(outputStream != null){
                        outputStream.close();
                    }
                }catch (Throwable e){
                    e.printStackTrace();
                }
            }
        }
        return res;
    }

}
