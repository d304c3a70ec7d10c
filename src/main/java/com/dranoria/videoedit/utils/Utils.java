/*
 * Static helpers for video editing. Three of them size sticker, sticker-text and watermark boxes
 * in coordinates relative to the frame. The sticker and watermark versions read image dimensions
 * from disk only when the model lacks them, and write those dimensions back into the model so
 * later calls skip the file read. The remaining helpers turn a response message into error text,
 * measure the distance between two pinch pointers, ask the media scanner to index a file, fit or
 * cover a size inside a box, force a color opaque and map position codes to alignment codes.
 */
package com.dranoria.videoedit.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.dw.bcap.photoengine.TImageInfo;
import com.dw.bcap.photoengine.TImageUtils;
import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.dto.community.WaterMark;
import com.dw.btve.common.TRectF;
import com.dranoria.videoedit.R;
import com.dranoria.videoedit.dto.authoring.api.AuthoringSticker;

import java.io.File;

public class Utils {
    /**
     * Returns null without a sid; otherwise returns a box whose width and height come from the
     * default scale, or 0.33 when none is set. If width and height are known, the box keeps the
     * image aspect ratio and its longer side equals the scale. Example: scale 0.5 on a 200x100
     * image gives ratio 2, so right is 0.5 and bottom is 0.25; on a 100x400 image the ratio is
     * 0.25, so bottom is 0.5 and right is 0.125.
     */
    public static TRectF getStickerLocationRectF(AuthoringSticker sticker, String localPath) {
        if (sticker == null || sticker.getSid() == null)
            return null;
        Double scale = sticker.getDefaultScale();
        float scaleVal;
        TRectF stickerRectF;
        if (scale != null) {
            scaleVal = sticker.getDefaultScale().floatValue();
            stickerRectF = new TRectF(0, 0, sticker.getDefaultScale().floatValue(), sticker.getDefaultScale().floatValue());
        } else {
            scaleVal = 0.33f;
            stickerRectF = new TRectF(0, 0, 0.33f, 0.33f);
        }
        // Reads the image file only when a path is given and a dimension is missing. Any
        // exception, or a reported format of 8192, leaves the sticker unchanged, and the square
        // scale box is returned.
        if (!TextUtils.isEmpty(localPath) && (sticker.getWidth() == null || sticker.getHeight() == null)) {
            //get image info
            try {
                TImageInfo imageInfo = TImageUtils.getImageInfo(localPath);
                if (imageInfo != null && imageInfo.getImageForamt() != 8192) {
                    int imageWidth = imageInfo.getImageWidth();
                    int imageHeight = imageInfo.getImageHeight();
                    // Writes the measured size back into the sticker, so later calls for the same
                    // sticker skip the file read.
                    sticker.setWidth(imageWidth);
                    sticker.setHeight(imageHeight);
                }
            } catch (Exception e) {
            }
        }
        if (sticker.getWidth() != null && sticker.getHeight() != null) {
            TRectF rectF = new TRectF();
            int width = sticker.getWidth();
            int height = sticker.getHeight();
            if (width > 0 && height > 0) {
                float ration = width / (1.0F * height);
                // At a scale of 0.01 or less, rectF keeps the values from the no-argument TRectF
                // constructor.
                if (scaleVal > 0.01f) {
                    if (width >= height) {
                        rectF.setRight(scaleVal);
                        rectF.setBottom(rectF.getRight() / ration);
                    } else {
                        rectF.setBottom(scaleVal);
                        rectF.setRight(rectF.getBottom() * ration);
                    }
                }
                // Clamps the long side to 1 and recomputes the other side from the ratio. Example:
                // scale 1.5 on a 300x100 image gives right 1.5, which is cut to 1, so bottom
                // becomes 0.333.
                if (ration > 1 && rectF.getRight() > 1) {
                    rectF.setRight(1);
                    rectF.setBottom(rectF.getRight() / ration);
                } else if (ration < 1 && rectF.getBottom() > 1) {
                    rectF.setBottom(1);
                    rectF.setRight(rectF.getBottom() * ration);
                }
                stickerRectF.setLeft(rectF.getLeft());
                stickerRectF.setTop(rectF.getTop());
                // Stores spans rather than edges: right and bottom receive right minus left and
                // bottom minus top.
                stickerRectF.setRight(rectF.getRight() - rectF.getLeft());
                stickerRectF.setBottom(rectF.getBottom() - rectF.getTop());
            }
        }
        return stickerRectF;
    }

    /**
     * Converts the word's pixel margins and size into fractions of the sticker size. Example: a
     * 400x200 sticker with margins 40,20 and a word size of 200x100 gives left 0.1, top 0.1, right
     * 0.6 and bottom 0.6. Returns null when any checked field is missing, and also when width or
     * height is not positive.
     */
    public static TRectF getStickerTextLocationRect(AuthoringSticker sticker) {
        if (sticker == null || sticker.getSid() == null || sticker.getWord() == null ||
                sticker.getWord().getWidth() == null || sticker.getWord().getHeight() == null ||
                sticker.getWidth() == null || sticker.getHeight() == null)
            return null;
        TRectF textRectF = null;
        int width = sticker.getWidth();
        int height = sticker.getHeight();
        if (width > 0 && height > 0) {
            textRectF = new TRectF();
            float baseLeft = sticker.getWord().getMarginX().floatValue() / (width * 1.0f);
            float baseTop = sticker.getWord().getMarginY().floatValue() / (height * 1.0f);
            float baseWidth = sticker.getWord().getWidth() / (width * 1.0f);
            float baseHeight = sticker.getWord().getHeight() / (height * 1.0f);
            textRectF.setLeft(baseLeft);
            textRectF.setTop(baseTop);
            textRectF.setRight(baseWidth + baseLeft);
            textRectF.setBottom(baseHeight + baseTop);
        }
        return textRectF;
    }

    /**
     * Returns the error text carried by a CommonRes in msg.obj. A null message or null obj falls
     * back to the generic network error string. A non-CommonRes obj makes the cast throw, and the
     * catch returns the same fallback.
     */
    public static String getErrorInfo(Context context, Message msg) {
        if (context == null)
            return null;
        try {
            if (msg != null) {
                CommonRes res = (CommonRes) msg.obj;
                if (res != null) {
                    return res.getErrorInfo();
                }
            }
            return context.getString(R.string.bp_net_error);
        } catch (Exception e) {
            return context.getString(R.string.bp_net_error);
        }
    }

    /**
     * Euclidean distance between pointers 0 and 1. The event must hold at least two pointers,
     * because asking for index 1 on a single-touch event throws.
     */
    public static float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Sends a media-scanner broadcast for the file URI, so the file is indexed without blocking
     * the caller.
     */
    public static void scanFileAsync(Context ctx, String filePath) {
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File file = new File(filePath);
        Uri uri = Uri.fromFile(file);
        scanIntent.setData(uri);
        ctx.sendBroadcast(scanIntent);
    }

    /**
     * Scales to fit inside the box by following the smaller scale factor, and rounds the other
     * side by adding 0.5. Example: 1920x1080 into 640x640 gives factors 0.333 and 0.593, so the
     * result is 640x360.
     */
    public static int[] getFitInSize(int width, int height, int maxWidth, int maxHeight) {
        int[] res = new int[] {0, 0};
        double widthScale = maxWidth / (double) width;
        double heightScale = maxHeight / (double) height;
        if (widthScale > heightScale) {
            res[0] = (int) ((double) width * heightScale + 0.5);
            res[1] = maxHeight;
        } else {
            res[0] = maxWidth;
            res[1] = (int) ((double) height * widthScale + 0.5);
        }
        return res;
    }

    /**
     * The opposite of getFitInSize: follows the larger scale factor so the result covers the box.
     * Example: 1920x1080 into 640x640 uses 0.593, so the result is 1138x640.
     */
    public static int[] getFitOutSize(int width, int height, int maxWidth, int maxHeight) {
        int[] res = new int[] {0, 0};
        double widthScale = maxWidth / (double) width;
        double heightScale = maxHeight / (double) height;
        if (widthScale > heightScale) {
            res[0] = maxWidth;
            res[1] = (int) ((double) height * widthScale + 0.5);
        } else {
            res[0] = (int) ((double) width * heightScale + 0.5);
            res[1] = maxHeight;
        }
        return res;
    }


    /**
     * Keeps only the low 24 RGB bits of the color and sets alpha to 0xFF. Example: 0x80112233
     * becomes 0xFF112233.
     */
    public static int switchTextColor(int textColor) {
        int alpha = 0xFF;
        int red = (textColor & 0xFF0000) >> 16;
        int green = (textColor & 0xFF00) >> 8;
        int blue = (textColor & 0xFF);
        return Color.argb(alpha, red, green, blue);
    }

    /**
     * Uses the same sizing steps as getStickerLocationRectF, but the watermark's property file
     * must be present, and missing dimensions are cached on the watermark.
     */
    public static TRectF getWaterMarkLocationRectF(WaterMark waterMark, String localPath) {
        if (waterMark == null || waterMark.getPropertyFile() == null)
            return null;
        Double scale = waterMark.getDefaultScale();
        float scaleVal;
        TRectF stickerRectF;
        if (scale != null) {
            scaleVal = waterMark.getDefaultScale().floatValue();
            stickerRectF = new TRectF(0, 0, waterMark.getDefaultScale().floatValue(), waterMark.getDefaultScale().floatValue());
        } else {
            scaleVal = 0.33f;
            stickerRectF = new TRectF(0, 0, 0.33f, 0.33f);
        }
        if (!TextUtils.isEmpty(localPath) && (waterMark.getWidth() == null || waterMark.getHeight() == null)) {
            //get image info
            try {
                TImageInfo imageInfo = TImageUtils.getImageInfo(localPath);
                if (imageInfo != null && imageInfo.getImageForamt() != 8192) {
                    int imageWidth = imageInfo.getImageWidth();
                    int imageHeight = imageInfo.getImageHeight();
                    waterMark.setWidth(imageWidth);
                    waterMark.setHeight(imageHeight);
                }
            } catch (Exception e) {
            }
        }
        if (waterMark.getWidth() != null && waterMark.getHeight() != null) {
            TRectF rectF = new TRectF();
            int width = waterMark.getWidth();
            int height = waterMark.getHeight();
            if (width > 0 && height > 0) {
                float ration = width / (1.0F * height);
                if (scaleVal > 0.01f) {
                    if (width >= height) {
                        rectF.setRight(scaleVal);
                        rectF.setBottom(rectF.getRight() / ration);
                    } else {
                        rectF.setBottom(scaleVal);
                        rectF.setRight(rectF.getBottom() * ration);
                    }
                }
                if (ration > 1 && rectF.getRight() > 1) {
                    rectF.setRight(1);
                    rectF.setBottom(rectF.getRight() / ration);
                } else if (ration < 1 && rectF.getBottom() > 1) {
                    rectF.setBottom(1);
                    rectF.setRight(rectF.getBottom() * ration);
                }
                stickerRectF.setLeft(rectF.getLeft());
                stickerRectF.setTop(rectF.getTop());
                stickerRectF.setRight(rectF.getRight() - rectF.getLeft());
                stickerRectF.setBottom(rectF.getBottom() - rectF.getTop());
            }
        }
        return stickerRectF;
    }

    /**
     *
     * @param position 服务端定义的方位
     * @return          Tmedia定义的方位
     */
    public static int transPositionToAlignment(int position) {
        // Position 5, and any code not listed below, maps to 0.
        int alignment = 0;
        switch (position) {
            case 4:
                alignment = 1;
                break;
            case 6:
                alignment = 2;
                break;
            case 2:
                alignment = 4;
                break;
            case 1:
                alignment = 5;
                break;
            case 3:
                alignment = 6;
                break;
            case 8:
                alignment = 8;
                break;
            case 7:
                alignment = 9;
                break;
            case 9:
                alignment = 10;
                break;
            default:
                break;
        }
        return alignment;
    }
}
