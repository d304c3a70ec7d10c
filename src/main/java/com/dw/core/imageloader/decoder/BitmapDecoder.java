/*
 * Decodes local JPEG, BMP and PNG images, and GIFs requested as thumbnails, into BitmapDrawables.
 * isSupport sniffs the header bytes and records the format in a field, and decode later reads that
 * field through isPngOrWebp when calling BitmapUtils, so the two calls must run in that order on
 * the same instance with no reset in between. decode picks a load strategy from the request's
 * style, may write a size-bounded copy to a level cache file as a side effect, and then applies a
 * circle or rounded-corner shape.
 */
package com.dw.core.imageloader.decoder;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.TextUtils;

import com.dw.core.imageloader.BitmapUtils;
import com.dw.core.imageloader.OutOfMemoryException;
import com.dw.core.imageloader.SimpleImageLoader;
import com.dw.core.imageloader.Style;
import com.dw.core.imageloader.reader.StreamReader;
import com.dw.core.imageloader.request.Request2;
import com.dw.core.imageloader.request.image.CircleShape;
import com.dw.core.imageloader.request.image.RoundShape;
import com.dw.core.utils.FileUtils;
import com.dw.core.utils.UriUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class BitmapDecoder implements Decoder<BitmapDrawable> {

    private int format = ImageFormat.UNKNOWN;

    /**
     * Path of the level cache file; reset clears it, so it takes effect only when set after the
     * reset that precedes isSupport.
     */
    private String levelCacheFile;

    @Override
    public int getFormat() {
        return format;
    }

    @Override
    public boolean isSupport(Uri uri, Request2 request2) throws FileNotFoundException {
        if (uri == null) return false;

        if (uri.toString().startsWith("/")) {
            uri = Uri.fromFile(new File(uri.toString()));
        }

        if (UriUtils.isLocalUri(uri)) {
            InputStream input = SimpleImageLoader.getApplicationContext().getContentResolver().openInputStream(uri);
            StreamReader stream = new StreamReader(input);
            try {
                int header = stream.getUInt16();
                // SOI
                if (header == 0xFFD8) {
                    format = ImageFormat.JPG;
                    return true;
                }
                if (header == 0x424D) {
                    format = ImageFormat.BMP;
                    return true;
                }
                // Neither JPEG nor BMP: a third byte extends the value to 24 bits to test for GIF.
                header = header << 8 | stream.getUInt8();
                if (header == 0x474946 && request2.isThumbnail()){
                    // 缩略图时 GIF 按 jpeg 格式解码
                    format = ImageFormat.JPG;
                    return true;
                }
                // A fourth byte completes the 32-bit PNG signature prefix 0x89504E47. A
                // non-thumbnail GIF fails here too, since 0x474946 becomes 0x474946xx, so it is
                // left for BTGifDecoder.
                header = header << 8 | stream.getUInt8();

                if (header == 0x89504E47) {
                    // Skip header
                    stream.skip(21);
                    try {
                        int colorType = stream.getUInt8();
                        // Colour types 3, 4 and 6 are recorded as PNG_A and 0 and 2 as PNG; if the
                        // colour type cannot be read the file is still accepted as PNG.
                        if (colorType >= 3) {
                            format = ImageFormat.PNG_A;
                        } else {
                            format = ImageFormat.PNG;
                        }
                    } catch (IOException e) {
                        format = ImageFormat.PNG;
                    }
                    return true;
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return false;
    }

    @Override
    public BitmapDrawable decode(Uri uri, Request2 request2) {
        if (uri.toString().startsWith("/")) {
            uri = Uri.fromFile(new File(uri.toString()));
        }
        Resources res = SimpleImageLoader.getApplicationContext().getResources();

        Style style = null;
        int loadStyle = 0;

        Bitmap old = null;
        // Without a request there is no style, size or shape, so the image is loaded at full size
        // and returned directly; running out of memory gives null.
        if (request2 == null) {
            try {
                Bitmap bitmap = BitmapUtils.loadBitmap(uri, isPngOrWebp());
                return new BitmapDrawable(res, bitmap);
            } catch (OutOfMemoryException e) {
                e.printStackTrace();
                return null;
            }
        }

        style = request2.getStyle();
        if (style != null) {
            loadStyle = style.loadStyle;
        }

        int width = request2.getWidth();
        int height = request2.getHeight();
        try {
            // Side effect only: when a positive size differs from both target sides, a cache path
            // is set and that file does not exist yet, loadFitInBitmap with size as both bounds
            // writes a copy there, which is then recycled. Size 200 with a 100 by 100 target
            // writes it; size 100 with width 100 skips it. Any failure here is printed and the
            // main decode continues.
            int size = request2.getSize();
            if (size > 0 && !TextUtils.isEmpty(levelCacheFile)
                    && size != width && size != height && !FileUtils.isFileExist(levelCacheFile)){
                Bitmap thumbnailBitmap = BitmapUtils.loadFitInBitmap(uri, isPngOrWebp(), size, size);
                if (thumbnailBitmap != null) {
                    FileUtils.saveBitmapToFile(thumbnailBitmap, levelCacheFile);
                    if (!thumbnailBitmap.isRecycled()) {
                        thumbnailBitmap.recycle();
                    }
                }
            }
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
        }
        RectF focalRect = request2.getRect();
        float scale = request2.getScale();
        // styles that need a target size fall back to a plain load without one
        if (loadStyle != 0 && loadStyle != 5) {
            // For example style 2 with a width of 0 is loaded by case 0 at full size.
            if (width == 0 || height == 0) {
                loadStyle = 0;
            }
        }

        Bitmap bitmap = null;
        // Style values map to loaders: 1 fit-in, 2 fit-out around focalRect, 4 fit-top, 5 scaled
        // by the request's scale, 0 full load. Any other value, such as 3, and an
        // OutOfMemoryException in any case leave bitmap null, so decode returns null.
        switch (loadStyle){
            case 1:
                try {
                    bitmap = BitmapUtils.loadFitInBitmap(uri, isPngOrWebp(), width, height);
                } catch (OutOfMemoryException e){
                    e.printStackTrace();
                }
                break;
            case 2:
                try {
                    bitmap = BitmapUtils.loadFitOutBitmap(uri, isPngOrWebp(), width, height, true, focalRect);
                } catch (OutOfMemoryException e){
                    e.printStackTrace();
                }
                break;
            case 4:
                try {
                    bitmap = BitmapUtils.loadFitTopBitmap(uri, isPngOrWebp(), width, height);
                } catch (OutOfMemoryException e){
                    e.printStackTrace();
                }
                break;
            case 5:
                try {
                    bitmap = BitmapUtils.doScale(uri, isPngOrWebp(), scale, true);
                } catch (OutOfMemoryException e) {
                    e.printStackTrace();
                }
                break;
            case 0:
                try {
                    bitmap = BitmapUtils.loadBitmap(uri, isPngOrWebp());
                } catch (OutOfMemoryException e){
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
        if (bitmap == null) {
            return null;
        }
        // old keeps the unshaped bitmap so that an OutOfMemoryError while shaping falls back to
        // it; a RoundShape radius of 0 or less skips shaping.
        if (style != null && style.shapeStyle != null) {
            if (style.shapeStyle instanceof CircleShape) {
                try {
                    old = bitmap;
                    bitmap = BitmapUtils.getCircleBitmap(old);
                } catch (OutOfMemoryError e) {
                    bitmap = old;
                    e.printStackTrace();
                }
            } else if (style.shapeStyle instanceof RoundShape) {
                int radius = ((RoundShape)style.shapeStyle).getCornerRadius();
                if (radius > 0) {
                    try {
                        old = bitmap;
                        bitmap = BitmapUtils.getRoundCornerBitmap(old, radius);
                    } catch (OutOfMemoryError e) {
                        bitmap = old;
                        e.printStackTrace();
                    }
                }
            }
        }
        // The unshaped bitmap is recycled only when shaping produced a different one; with no
        // shape old is null, and after a failed shape old equals bitmap, so nothing is recycled.
        if (bitmap != old && old != null && !old.isRecycled()){
            old.recycle();
        }
        return new BitmapDrawable(res, bitmap);
    }

    @Override
    public void reset() {
        format = ImageFormat.UNKNOWN;
        levelCacheFile = null;
    }

    public void setLevelCacheFile(String levelCacheFile) {
        this.levelCacheFile = levelCacheFile;
    }

    /**
     * Its result is passed as the second argument to every BitmapUtils load path in decode.
     */
    private boolean isPngOrWebp() {
        return format == ImageFormat.PNG_A
                || format == ImageFormat.WEBP_A
                || format == ImageFormat.PNG
                || format == ImageFormat.WEBP;
    }

    @Override
    public String getDescription() {
        return "BitmapDecoder";
    }
}
