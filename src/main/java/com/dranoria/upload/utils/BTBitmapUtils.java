/*
 * Makes a resized copy of an image at outPath in two ways. copyOnFundamental hands the resize to
 * the native fundamental routines and then copies exif without orientation, choosing the v1 or v2
 * copier from the SwitchManager config. copyOnOrigin decodes with a sample size, scales to a
 * bound, rotates, compresses to JPEG or PNG, and for JPEG copies selected tags through copyExif
 * before writing the final size and orientation. Both call causeGC on their normal exit.
 */
package com.dranoria.upload.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.Build;
import android.text.TextUtils;

import com.dw.core.utils.BitmapUtils;
import com.dranoria.image.fundamental;
import com.dranoria.upload.OutOfMemoryException;
import com.dranoria.upload.config.SwitchConfig;
import com.dranoria.upload.manager.SwitchManager;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BTBitmapUtils extends BitmapUtils {

    //resize to outPath, then copy exif without orientation unless withOutExif.
    public static int copyOnFundamental(String path, String outPath, int outOriHeight,
                                        int outOriWidth, int height, int width, boolean withOutExif) {

        // A nonzero code from ReSizeToPath is returned as is and no exif step runs; the method
        // returns 0 only when ReSizeToPath returned 0.
        int r = fundamental.ReSizeToPath(path, outPath, outOriHeight, outOriWidth, height, width,
                fundamental.T_FLIPMODE_NONE);
        if(r!=0){
            return r;
        }

        if(!withOutExif) {
            // Exif failures, including OutOfMemoryError, are printed and dropped, so the resize
            // result still stands and 0 is returned.
            try {
                SwitchConfig switchConfig = SwitchManager.getConfig();
                // The v2 copier runs only when a switch config exists and getUseCopyExifV2 returns
                // 1; a null config or any other value falls back to v1.
                boolean useCopyExif = switchConfig !=null && switchConfig.getUseCopyExifV2()==1; //useCopyExifV2；
                if (useCopyExif) {
                    LogUtil.i("CopyexifRemoveOrientationv2");
                    fundamental.CopyexifRemoveOrientationv2(path, outPath);
                } else {
                    LogUtil.i("CopyexifRemoveOrientationv1");
                    fundamental.CopyexifRemoveOrientation(path, outPath);
                }
            }catch (Exception e) {
                e.printStackTrace();
            }catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }
        // Reached only after a successful resize; the early nonzero return skips it.
        causeGC();
        return 0;
    }

    /*
    * path 输入文件路径
    * outPath 输出文件路径
    * options bitmapFactory
    * outOriHeight 原始裁剪高度
    * outOriWidth 原始裁剪宽度
    * outHeight 输出高度
    * outWidth 输出宽度
    * qulity 质量
    * degree 角度
    * rotateDegree 写入exif的方向值
    * */
    public static boolean copyOnOrigin( String path, String outPath, BitmapFactory.Options options,
                                       int outOriHeight, int outOriWidth, int outHeight, int outWidth,
                                        int qulity, int degree, int rotateDegree, boolean isPng ) throws OutOfMemoryException {
        // The sample size is the larger of the two floored crop-to-output ratios: a 4000x3000 crop
        // into 1000x1000 gives 4 and 3, so inSampleSize is 4.
        int sample = (int) Math.floor(((double) outOriWidth) / outWidth);
        int sample2 = (int) Math.floor(((double) outOriHeight) / outHeight);

        options.inSampleSize = sample;
        if (options.inSampleSize < sample2) {
            options.inSampleSize = sample2;
        }

        // A target larger than the crop gives a ratio of 0, for example 800/1000 floors to 0, so
        // the sample size is raised to 1.
        if (options.inSampleSize < 1) {
            options.inSampleSize = 1;
        }

        // Cleared so that decodeFile returns a Bitmap instead of only filling in the size fields.
        options.inJustDecodeBounds = false;

        boolean isSuccess = false;
        FileOutputStream out = null;

        Bitmap bitmap = null;
        // Decode exceptions leave bitmap null and the method returns false; an OutOfMemoryError
        // instead reaches the caller as OutOfMemoryException.
        try {
            bitmap = decodeFile(path, options);
        } catch(Exception e) {
            e.printStackTrace();
        }catch (OutOfMemoryError e){
            throw new OutOfMemoryException(e.getMessage());
        }

        if(bitmap == null){
            return false;
        }
        int w=bitmap.getWidth(), h=bitmap.getHeight();
        int desWidth = outWidth;//裁剪宽度
        int desHeight = outHeight;//裁剪高度
        // Unless degree is 90 or 270, desWidth and desHeight swap: with outWidth 1000, outHeight
        // 750 and degree 0 the bound becomes 750 wide by 1000 tall, while for 90 or 270 it stays
        // 1000 by 750.
        if(degree != 90 && degree != 270){
            int d = desWidth; desWidth=desHeight;desHeight=d;
        }
        // Scaling happens only when the decoded image exceeds the bound on either side, and it
        // goes to exactly desWidth by desHeight without keeping the aspect ratio.
        if(w > desWidth || h > desHeight){
            Bitmap b2 = null;
            try {
                b2 = Bitmap.createScaledBitmap(bitmap, desWidth, desHeight, true);
            } catch (OutOfMemoryError ex) {
                ex.printStackTrace();
                throw new OutOfMemoryException(ex.getMessage());
            } catch (StackOverflowError error){
                error.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // createScaledBitmap can hand back the source itself, so the source is recycled only
            // when a different object came back, and the bitmap kept below is never one already
            // recycled.
            if(b2 != bitmap){
                bitmap.recycle();
            }
            bitmap = b2;
        }

        // Rotation runs for any positive degree after scaling, so the bound above is checked
        // against the unrotated image.
        if(degree>0) {
            Bitmap b2 = rotate(bitmap, degree);
            bitmap = b2;
        }

        if (bitmap != null) {
            try {
                // 记录实际输出的高宽，写入exif
                outOriWidth = bitmap.getHeight();
                // Now outOriWidth holds the final height and outOriHeight the final width; the
                // exif step writes them crosswise, so a 750x1000 result stores IMAGE_LENGTH 1000
                // and IMAGE_WIDTH 750.
                outOriHeight = bitmap.getWidth();
                // The stream is closed and the bitmap recycled in finally whether compress ran or
                // the file could not be opened; in the latter case isSuccess stays false.
                out = new FileOutputStream(outPath);
                if(isPng) {
                    isSuccess = bitmap.compress(Bitmap.CompressFormat.PNG, qulity, out);
                }else{
                    isSuccess = bitmap.compress(Bitmap.CompressFormat.JPEG, qulity, out);
                }

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                bitmap.recycle();
            }
        }
        // Only JPEG output gets exif: tags are copied from the source, then the dimensions and
        // TAG_ORIENTATION, set to rotateDegree, replace the copied ones.
        if(!isPng){//png不写
          try {
            ExifInterface oldexif = new ExifInterface(path);
            ExifInterface newexif = new ExifInterface(outPath);

            // Passing null as the thumbnail means copyExif writes no thumbnail from this method.
            copyExif(oldexif, newexif, outPath, null);
            newexif.setAttribute(ExifInterface.TAG_IMAGE_LENGTH,
                    Integer.toString(outOriWidth));
            newexif.setAttribute(ExifInterface.TAG_IMAGE_WIDTH,
                    Integer.toString(outOriHeight));
            newexif.setAttribute(ExifInterface.TAG_ORIENTATION,
                    Integer.toString(rotateDegree));
            // Any failure while writing exif is printed and ignored, so the returned value
            // reflects only the compress step.
            newexif.saveAttributes();
          }catch (Exception e) {
                e.printStackTrace();
            }catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }
        // Reached on every path except the early false return and the OutOfMemoryException throws.
        causeGC();
        return isSuccess;
    }

    /**
     * Copies each listed tag that is present in oldExif into newExif and leaves absent tags
     * untouched; either object being null makes the call do nothing.
     */
    private static void copyExif(ExifInterface oldExif, ExifInterface newExif, String outPath, byte[] thumbnail) {
      if (oldExif == null) return;

      if (newExif == null) return;

      // F-number, exposure time and ISO are copied only when SDK_INT is 11 or higher, and GPS
      // altitude and its reference only at 9 or higher; the remaining tags are copied at any
      // level.
      int ver = Build.VERSION.SDK_INT;
      String att;
      if (ver >= 11) {
        if ((att = oldExif.getAttribute(ExifInterface.TAG_F_NUMBER))
                != null)
          newExif.setAttribute(ExifInterface.TAG_F_NUMBER, att);
        if ((att = oldExif.getAttribute(ExifInterface.TAG_EXPOSURE_TIME))
                != null)
          newExif.setAttribute(ExifInterface.TAG_EXPOSURE_TIME, att);
        if ((att = oldExif.getAttribute(ExifInterface.TAG_ISO)) != null)
          newExif.setAttribute(ExifInterface.TAG_ISO, att);
      }
      if (ver >= 9) {
        if ((att = oldExif.getAttribute(ExifInterface.TAG_GPS_ALTITUDE))
                != null)
          newExif.setAttribute(ExifInterface.TAG_GPS_ALTITUDE, att);
        if ((att = oldExif
                .getAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF)) != null)
          newExif.setAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF, att);
      }
      if ((att = oldExif.getAttribute(ExifInterface.TAG_FOCAL_LENGTH)) != null)
        newExif.setAttribute(ExifInterface.TAG_FOCAL_LENGTH, att);
      if ((att = oldExif.getAttribute(ExifInterface.TAG_GPS_DATESTAMP)) != null)
        newExif.setAttribute(ExifInterface.TAG_GPS_DATESTAMP, att);
      if ((att = oldExif
              .getAttribute(ExifInterface.TAG_GPS_PROCESSING_METHOD)) != null)
        newExif.setAttribute(ExifInterface.TAG_GPS_PROCESSING_METHOD, att);
      if ((att = oldExif.getAttribute(ExifInterface.TAG_GPS_TIMESTAMP)) != null)
        newExif.setAttribute(ExifInterface.TAG_GPS_TIMESTAMP, att);
      if ((att = oldExif.getAttribute(ExifInterface.TAG_DATETIME)) != null)
        newExif.setAttribute(ExifInterface.TAG_DATETIME, att);
      if ((att = oldExif.getAttribute(ExifInterface.TAG_FLASH)) != null)
        newExif.setAttribute(ExifInterface.TAG_FLASH, att);
      if ((att = oldExif.getAttribute(ExifInterface.TAG_GPS_LATITUDE)) != null)
        newExif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, att);
      if ((att = oldExif
              .getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF)) != null)
        newExif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, att);
      if ((att = oldExif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE)) != null)
        newExif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, att);
      if ((att = oldExif
              .getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF)) != null)
        newExif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, att);
      // Source width and length are copied too; copyOnOrigin then overwrites both with the output
      // size.
      if ((att = oldExif.getAttribute(ExifInterface.TAG_IMAGE_LENGTH)) != null)
        newExif.setAttribute(ExifInterface.TAG_IMAGE_LENGTH, att);
      if ((att = oldExif.getAttribute(ExifInterface.TAG_IMAGE_WIDTH)) != null)
        newExif.setAttribute(ExifInterface.TAG_IMAGE_WIDTH, att);
      if ((att = oldExif.getAttribute(ExifInterface.TAG_MAKE)) != null)
        newExif.setAttribute(ExifInterface.TAG_MAKE, att);
      if ((att = oldExif.getAttribute(ExifInterface.TAG_MODEL)) != null)
        newExif.setAttribute(ExifInterface.TAG_MODEL, att);
      // Source orientation is copied here and later replaced by rotateDegree in copyOnOrigin.
      if ((att = oldExif.getAttribute(ExifInterface.TAG_ORIENTATION)) != null)
        newExif.setAttribute(ExifInterface.TAG_ORIENTATION, att);
      if ((att = oldExif.getAttribute(ExifInterface.TAG_WHITE_BALANCE)) != null)
        newExif.setAttribute(ExifInterface.TAG_WHITE_BALANCE, att);

      // A thumbnail is written only when outPath is non-empty and the array holds 1 to 61439
      // bytes.
      if ((!TextUtils.isEmpty(outPath))
              && (thumbnail != null) && (thumbnail.length > 0)
              && (thumbnail.length < 61440)) {
        fundamental.SetExifthumbnail(outPath, thumbnail);
      }
    }
}
