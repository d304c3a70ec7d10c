/*
 * Bridges template and sticker data to the engine's geometry types and supplies small UI helpers.
 * Template data becomes a TFrameData with one overlay image; sticker records become normalized
 * rectangles, where getStickerLocationRectF may fill in a sticker's missing pixel size from the
 * image file, and getStickerTextLocationRect returns null until that size is set. The rest compute
 * pinch distance, fit-in and fit-out sizes, opaque colors and alignment codes, read an error text
 * from a handler Message, and ask the media scanner to index a file.
 */
package com.dw.btime.module.baopai.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.dw.bcap.photoengine.TImageInfo;
import com.dw.bcap.photoengine.TImageUtils;
import com.dw.bcap.videoengine.TAnimatedImage;
import com.dw.bcap.videoengine.TFrameData;
import com.dw.btime.dto.authoring.api.AuthoringSticker;
import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.module.baopai.R;
import com.dw.btime.module.baopai.template.ThemeDataNew;
import com.dw.btve.common.TPoint;
import com.dw.btve.common.TRectF;

import java.io.File;

public class Utils {
    /**
     * Copies alignment, margin and window from the template and fixes the count at 1 and the zoom
     * mode at 0; a null template gives null.
     */
    public static TFrameData transUIParamsToTFrameData(ThemeDataNew template) {
        if(template == null) return null;
        TFrameData frameData = new TFrameData();
        frameData.setTietuCount(1);

        frameData.setAlignment(template.alignment);
        frameData.setZoomMode(0);
        frameData.setMargin(new TPoint(template.marginX, template.marginY));
        frameData.setWindow(template.locationRectF);

        //设置文字蒙板svg
        TAnimatedImage tmp = new TAnimatedImage();
        tmp.setFileName(template.svg);
        frameData.setParyImages(tmp);
        return frameData;
    }

    /**
     * 计算贴纸的位置矩形，按贴纸宽高比例缩放到默认比例大小
     */
    public static TRectF getStickerLocationRectF(AuthoringSticker sticker, String path) {
        if (sticker == null || sticker.getSid() == null) {
            return null;
        }
        float scale;
        // Without a server scale the square default is 0.33 of the frame; scale keeps the same
        // value for the aspect step below.
        Double defaultScale = sticker.getDefaultScale();
        TRectF locationTRect;
        if (defaultScale != null) {
            scale = sticker.getDefaultScale().floatValue();
            locationTRect = new TRectF(0, 0, sticker.getDefaultScale().floatValue(), sticker.getDefaultScale().floatValue());
        } else {
            scale = 0.33f;
            locationTRect = new TRectF(0, 0, 0.33f, 0.33f);
        }
        //移动端 对于后台没有解析的Width 和 Height 取不到 图片原始尺寸的默认处理
        if (!TextUtils.isEmpty(path) && (sticker.getWidth() == null || sticker.getHeight() == null) ) {
            try {
                TImageInfo tImageInfo = TImageUtils.getImageInfo(path);
                if (tImageInfo != null) {
                    // Images whose format reads 8192 are skipped and keep a null size.
                    if (tImageInfo.getImageForamt() != 8192) {
                        int stickerOriginalWidth = tImageInfo.getImageWidth();
                        int stickerOriginalHeight = tImageInfo.getImageHeight();
                        sticker.setWidth(stickerOriginalWidth);
                        sticker.setHeight(stickerOriginalHeight);
                    }
                }
            } catch (Exception e) {

            }

        }
        if (sticker.getWidth() != null && sticker.getHeight() != null) {
            TRectF imageRect = new TRectF();
            int width = sticker.getWidth();
            int height = sticker.getHeight();
            if (width > 0 && height > 0) {
                // For 300x150 with no default scale, widthRatio is 2, so right is 0.33 and bottom
                // 0.165; scale is applied to the longer side and the other side follows the ratio.
                float widthRatio = (width / (1.0f * height));
                if (scale > 0.01f) {
                    if (width >= height) {
                        imageRect.setRight(scale);
                        imageRect.setBottom(imageRect.getRight() / widthRatio);
                    } else {
                        imageRect.setBottom(scale);
                        imageRect.setRight(imageRect.getBottom() * widthRatio);
                    }
                }
                // Clamps the longer side to the frame: with scale 1.5 on 300x150, right 1.5
                // becomes 1 and bottom 0.75 becomes 0.5. A square sticker has ratio 1 and takes
                // neither branch.
                if ( widthRatio > 1.0f && imageRect.getRight() > 1.0f) {
                    imageRect.setRight(1.0f);
                    imageRect.setBottom(imageRect.getRight() / widthRatio);
                } else if (widthRatio < 1.0f && imageRect.getBottom() > 1.0f) {
                    imageRect.setBottom(1.0f);
                    imageRect.setRight(imageRect.getBottom() * widthRatio);
                }
                // Right and bottom receive width and height (right minus left), so the result is
                // stored as origin plus size; with no usable pixel size the square default is
                // returned.
                locationTRect.setLeft(imageRect.getLeft());
                locationTRect.setTop(imageRect.getTop());
                locationTRect.setRight(imageRect.getRight() - imageRect.getLeft());
                locationTRect.setBottom(imageRect.getBottom() - imageRect.getTop());
            }
        }
        return locationTRect;
    }

    public static TRectF getStickerTextLocationRect(AuthoringSticker sticker) {
        // Divides the word box in pixels by the sticker's pixel size: a 200x100 sticker with
        // margin (20, 10) and a 100x50 word gives left 0.1, top 0.1, right 0.6, bottom 0.6.
        // Returns null when any size is missing or not positive.
        if (sticker == null || sticker.getSid() == null) {
            return null;
        }
        if (sticker.getWord() == null || sticker.getWord().getWidth() == null || sticker.getWord().getHeight() == null
                || sticker.getWidth() == null || sticker.getHeight() == null) {
            return null;
        }
        TRectF textRect = null;
        int width = sticker.getWidth();
        int height = sticker.getHeight();
        if (width > 0 && height > 0) {
            textRect = new TRectF();
            float textLeft = sticker.getWord().getMarginX().floatValue() / (width * 1.0f);
            float textTop = sticker.getWord().getMarginY().floatValue() / (height * 1.0f);
            float textWidth = sticker.getWord().getWidth() / (width * 1.0f);
            float textHeigth =sticker.getWord().getHeight() / (height * 1.0f);
            textRect.setLeft(textLeft);
            textRect.setTop(textTop);
            textRect.setRight(textLeft + textWidth);
            textRect.setBottom(textTop + textHeigth);
        }
        return textRect;
    }

    public static String getErrorInfo(Context context, Message msg) {
        if (context == null) {
            return null;
        }
        // msg.obj must be a CommonRes; any other type throws a ClassCastException and yields the
        // generic network text, as do a null msg and a null obj, while the server's own error info
        // is returned as is.
        if (msg != null) {
            try {
                CommonRes res = (CommonRes) msg.obj;
                if (res != null) {
                    return res.getErrorInfo();
                }
            } catch (Exception e) {
                return context.getString(R.string.bp_net_error);
            }
        }
        return context.getString(R.string.bp_net_error);
    }

    /**
     * 计算二指触控距离
     */
    public static float spacing(MotionEvent event) {
        // Needs at least two pointers; it measures between pointers 0 and 1 as a straight-line
        // distance.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    public static void scanFileAsync(Context ctx, String filePath) {
        // The broadcast only asks the system media scanner to index the file; it returns before
        // the scan runs.
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(new File(filePath));
        scanIntent.setData(uri);
        ctx.sendBroadcast(scanIntent);
    }

    public static int[] getFitInSize(int originWidth, int originHeight, int maxWidth, int maxHeight) {
        int[] size = new int[]{0, 0};
        // Origin sizes must be positive. The smaller ratio wins so the whole image fits: 400x300
        // into 200x200 gives ratios 0.5 and 0.667, so 200x150, rounded by adding 0.5.
        double widthRatio = maxWidth / (originWidth * 1.0d);
        double heightRatio = maxHeight / (originHeight * 1.0d);
        double ratio;

        if (widthRatio > heightRatio) {
            ratio = heightRatio;
            size[0] = (int) (originWidth * ratio + 0.5);
            size[1] = maxHeight;
        } else {
            ratio = widthRatio;
            size[0] = maxWidth;
            size[1] = (int) (originHeight * ratio + 0.5);
        }
        return size;
    }

    public static int[] getFitOutSize(int originWidth, int originHeight, int exactWidth, int exactHeight) {
        int[] size = new int[]{0, 0};
        // The larger ratio wins so the box is covered: 400x300 to 200x200 picks 0.667, giving
        // 267x200, with the overflowing side rounded by adding 0.5.
        double widthRatio = exactWidth / (originWidth * 1.0d);
        double heightRatio = exactHeight / (originHeight * 1.0d);
        if (widthRatio > heightRatio) {
            size[0] = exactWidth;
            size[1] = (int) (originHeight * widthRatio + 0.5);
        } else {
            size[0] = (int) (originWidth * heightRatio + 0.5);
            size[1] = exactHeight;
        }
        return size;
    }

    public static int switchTextColor(int colorFromServer) {
        // Keeps only the low 24 RGB bits and forces alpha to 255: 0x00FF8800 becomes opaque red
        // 255, green 136, blue 0.
        int a = 255;
        int r = (colorFromServer & 0x00FF0000) >> 16;
        int g = (colorFromServer & 0x0000FF00) >> 8;
        int b = colorFromServer & 0x000000FF;
        return Color.argb(a, r, g, b);
    }


    /**
     * Positions 1 to 9 other than 5 map to fixed engine alignment codes; 5 and any unlisted value
     * give 0.
     */
    public static int transPositionToAlignment(int position) {
        int align = 0;
        switch (position) {
            case 1:
                align = 5;
                break;
            case 2:
                align = 4;
                break;
            case 3:
                align = 6;
                break;
            case 4:
                align = 1;
                break;
            case 6:
                align = 2;
                break;
            case 7:
                align = 9;
                break;
            case 8:
                align = 8;
                break;
            case 9:
                align = 10;
                break;
        }
        return align;
    }
}
