/*
 * Composites a watermark onto a copy of a photo. The source bitmap is drawn onto a new ARGB_8888
 * canvas, then two pairs of resource icons, a caption beside them and an optional footer line are
 * painted at chosen corners. Spacing and sizes are multiplied by the ratio of image width to
 * display width, capped at 1. Each icon goes through the Resources overload of doScale, which
 * decodes it and passes it to the Bitmap overload for matrix resizing. An Exception or
 * StackOverflowError while drawing makes the method return null rather than a partial image.
 */
package com.dranoria.upload.manager;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;

import com.dranoria.upload.R;
import com.dranoria.upload.utils.LogUtil;
import com.dranoria.upload.utils.Utils;

public class WaterMarkHelper {

  /**
   * position places the icons and caption and waterPosition places the footer, with 1 to 4 meaning
   * top-left, top-right, bottom-left and bottom-right; any other value leaves those coordinates at
   * 0. A null bitmap, or one narrower than 440 or shorter than 112 pixels, returns null before any
   * drawing.
   */
  public static Bitmap addWatermark(Context context, Bitmap bitmap, int position, String watermark, int waterPosition, String footerText, int iconId1, int resIdHi1, int iconId2, int resIdHi2) throws OutOfMemoryError {
    int phoneWidth = context.getResources().getDisplayMetrics().widthPixels;

    if (bitmap == null) {
      return null;
    }
    Resources res = Utils.getApp().getResources();
    int w = bitmap.getWidth();
    int h = bitmap.getHeight();
    if (w < 440 || h < 112) {
      return null;
    }
    // For a 540 px wide image on a 1080 px display, scale is 0.5; for a 2000 px image it would be
    // about 1.85, so it is clamped to 1 and images are only ever shrunk.
    float scale = (float) w / phoneWidth;
    if (scale <= 0 || scale > 1) {
      scale = 1;
    }

    LogUtil.i("scale" + scale);

    Bitmap src = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

    try {
      int screenWidth = res.getDisplayMetrics().widthPixels;

      // The casts truncate, so on a display wider than 720 px at scale 0.5 the margin is 15 and
      // both spacings are 7, since 0.5 × 14 is exactly 7.
      int margin = (int) (screenWidth <= 720 ? scale * 20 : scale * 30); // 图标边距;
      int iconSpace = (int) (screenWidth <= 720 ? scale * 9 : scale * 14);// 两个图标间距;
      int textSpace = (int) (screenWidth <= 720 ? scale * 9 : scale * 14);// 图标与文字间距;

      int width = res.getDimensionPixelSize(R.dimen.watermark_text_size);
      LogUtil.i("scale" + scale + "--" + width);

      Bitmap iconBitmap2 = doScale(res, scale, iconId1);
      Bitmap resIconHiBitmap1 = doScale(res, scale, resIdHi1);
      Bitmap iconBitmap1 = doScale(res, scale, iconId2);
      Bitmap resIconHiBitmap2 = doScale(res, scale, resIdHi2);

      // The first icon's height becomes the row height used to place the caption vertically; an
      // icon that fails to decode leaves its width at 0.
      int textH = 0, iconWidth = 0, iconWidth1 = 0;

      if (iconBitmap2 != null) {//第一张图标的宽度和高度
        textH = iconBitmap2.getHeight();
        iconWidth = iconBitmap2.getWidth();
      }
      if (iconBitmap1 != null) {//第二张图标宽度(因为只需要宽度)
        iconWidth1 = iconBitmap1.getWidth();
      }

      int drawWidth = 0, drawHeight = 0;
      int resWidth = 0, resHeight = 0;

      // For the right-hand corners with w = 1080, margin 30, iconSpace 14, iconWidth 100 and
      // iconWidth1 60, the first icon starts at 876 and ends at 976. The second icon starts at
      // 990, leaving a 14 px gap and a 30 px margin to the edge.
      switch (position) {
        case 1: // 左上
          drawWidth = margin;
          drawHeight = margin;
          resWidth = margin + iconWidth + iconSpace;
          resHeight = drawHeight;
          break;
        case 2: // 右上
          drawWidth = w - margin - iconSpace - iconWidth - iconWidth1;//第一张图标起点位置
          drawHeight = margin;
          resWidth = w - margin - iconWidth1;//第二张图标起点位置
          resHeight = drawHeight;
          break;
        case 3: // 左下
          drawWidth = margin;
          drawHeight = h - margin - textH;
          resWidth = margin + iconWidth + iconSpace;
          resHeight = drawHeight;
          break;
        case 4: // 右下
          drawWidth = w - margin - iconSpace - iconWidth - iconWidth1;//第一张图标起点位置
          drawHeight = h - margin - textH;
          resWidth = w - margin - iconWidth1;//第二张图标起点位置
          resHeight = drawHeight;
          break;
      }

      // The photo is drawn first so every later layer overlays it.
      Canvas cv = new Canvas(src);
      cv.drawBitmap(bitmap, 0, 0, null);// 在 0，0坐标开始画入bitmap

      // The resIdHi layers go down first at the exact offsets, then the icons are drawn one pixel
      // up and to the left on top of them, so this order decides which layer is visible.
      cv.drawBitmap(resIconHiBitmap1, drawWidth, drawHeight, null);
      cv.drawBitmap(resIconHiBitmap2, resWidth, resHeight, null);

      cv.drawBitmap(iconBitmap2, drawWidth - 1, drawHeight - 1, null);
      cv.drawBitmap(iconBitmap1, resWidth - 1, resHeight - 1, null);

      Paint textPaint = new Paint();
      Rect bounds = new Rect();// 文字bounds
      textPaint.setFakeBoldText(true);// 加粗字体
      textPaint.setShadowLayer(0.05f, .5f, .5f, 0xff969696);// 灰色阴影
      textPaint.setTextAlign(Paint.Align.LEFT);
      textPaint.setAntiAlias(true);
      int rgb = 0xccffffff;
      textPaint.setColor(rgb);
      // The dimension resource is in device pixels, so it is scaled by the same image-to-display
      // ratio and truncated.
      int size = (int) (width * scale);
      textPaint.setTextSize(size);// 题目文字
      LogUtil.i("textsize 3 --" + size);
      if (!TextUtils.isEmpty(watermark)) {
        // Half the measured text height is subtracted from the icon row's bottom edge to set the
        // baseline, lifting the text within the icon row.
        textPaint.getTextBounds(watermark, 0, watermark.length(), bounds);//获取文字尺寸 bounds
        int textDrawW = 0, textDrawH = 0;
        switch (position) {
          case 1: // 左上
            textDrawW = margin + iconWidth + textSpace;
            textDrawH = (margin + textH) - (bounds.height() / 2);
            break;
          case 2: // 右上
            textDrawW = w - margin - iconWidth1 - iconSpace + textSpace;
            textDrawH = (margin + textH) - (bounds.height() / 2);
            break;
          case 3: // 左下
            textDrawW = margin + iconWidth + textSpace;
            textDrawH = (h - margin) - (bounds.height() / 2);
            break;
          case 4: // 右下
            textDrawW = w - margin - iconWidth1 - iconSpace + textSpace;
            textDrawH = (h - margin) - (bounds.height() / 2);
            break;
        }
        cv.drawText(watermark, textDrawW, textDrawH, textPaint);
      }

      if (!TextUtils.isEmpty(footerText)) {
        textPaint.setTextSize((int) (res.getDimensionPixelSize(R.dimen.event_ad_water_mark_size) * scale));
        textPaint.getTextBounds(footerText, 0, footerText.length(), bounds);//获取文字尺寸 bounds
        // The footer has its own insets: ww from the top or bottom and mm from the side. For
        // right-hand corners the text width is subtracted so the line ends mm pixels from the
        // edge.
        int ww = (int) ((screenWidth <= 720 ? 32 : 48) * scale);
        int mm = (int) (scale * (screenWidth <= 720 ? 20 : 30));

        int textDrawW = 0;
        int textDrawH = 0;
        switch (waterPosition) {
          case 1: // 左上
            textDrawW = mm;
            textDrawH = (ww) + (bounds.height() / 2);
            break;
          case 2: // 右上
            textDrawW = (w - mm) - bounds.width();
            textDrawH = (ww) + (bounds.height() / 2);
            break;
          case 3: // 左下
            textDrawW = mm;
            textDrawH = (h - ww) - (bounds.height() / 2);
            break;
          case 4: // 右下
            textDrawW = (w - mm) - bounds.width();
            textDrawH = (h - ww) - (bounds.height() / 2);
            break;
        }
        cv.drawText(footerText, textDrawW, textDrawH, textPaint);
      }

      cv.save();
      cv.restore();

    } catch (Exception | StackOverflowError e) {
      // Any failure after the canvas was created discards it, so callers must treat null as "no
      // watermark".
      src = null;
      e.printStackTrace();
    }
    return src;
  }


  /**
   * Returns the input unchanged when it is null or scale is exactly 1. createBitmap can hand back
   * the same instance, so the source is recycled only when a distinct bitmap was produced and
   * recycleBYpass is true. If scaling throws, the unscaled original is returned.
   */
  public static Bitmap doScale(Bitmap bitmap, float scale, boolean recycleBYpass) throws OutOfMemoryError {
    if (bitmap != null && scale != 1) {
      try {
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale); // 长和宽放大缩小的比例
        Bitmap resizeBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap
            .getWidth(), bitmap.getHeight(), matrix, true);
        if (bitmap != resizeBitmap) {
          if (recycleBYpass) {
            bitmap.recycle();
          }
          bitmap = resizeBitmap;
        }
      } catch (StackOverflowError | Exception e) {
        e.printStackTrace();
      }
    }
    return bitmap;
  }


  /**
   * Decodes the resource and scales it with recycling on, so the decoded full-size bitmap is
   * released once a resized copy exists. A resource that cannot be decoded gives null.
   */
  private static Bitmap doScale(Resources res, float scale, int resId) throws OutOfMemoryError {
    Bitmap bitmap = null;
    try {
      bitmap = BitmapFactory.decodeResource(res, resId);
      bitmap = doScale(bitmap, scale, true);
    } catch (StackOverflowError | Exception e) {
      e.printStackTrace();
    }
    return bitmap;
  }


  private static void drawLeftTop() {
  }

  private static void drawRightTop() {
  }

  private static void drawLeftBottom() {
  }

  private static void drawRightBottom() {
  }


}
