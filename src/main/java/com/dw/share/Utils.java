/*
 * Static helpers for the share code: reflection checks for whether each platform SDK class is on
 * the classpath, lookups of manifest meta-data and installed packages, and JPEG re-encoding of
 * bitmaps to meet size limits. Each compression loop starts from an empty byte array, so at least
 * one encode always runs. Each pass lowers the quality to 80% of the previous value.
 */
package com.dw.share;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;

public class Utils {
    /**
     * 是否支持qq分享
     *
     * @return
     */
    public static boolean supportQQ() {
        // Only the presence of the class is tested, so true does not mean the QQ app is installed.
        try {
            Class.forName("com.tencent.tauth.Tencent");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * 是否支持微信分享
     *
     * @return
     */
    public static boolean supportWx() {
        try {
            Class.forName("com.tencent.mm.opensdk.openapi.WXAPIFactory");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * 是否支持微博分享
     *
     * @return
     */
    public static boolean supportWeibo() {
        try {
            Class.forName("com.sina.weibo.sdk.share.WbShareHandler");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * 获取MetaData数据
     *
     * @param context
     * @param keyStr
     * @return
     */
    public static String getMetaData(Context context, String keyStr, String defVal) {
        ApplicationInfo appInfo = null;
        try {
            // A missing package returns "" rather than defVal, while an app with no meta-data
            // returns defVal.
            appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo.metaData == null) {
                return defVal;
            }
            try {
                // If reading the value as a string throws, the raw value is read instead and
                // turned into text with toString, giving "" rather than defVal for a missing key.
                return appInfo.metaData.getString(keyStr, defVal);
            } catch (Exception e) {
                Object value = appInfo.metaData.get(keyStr);
                return value == null ? "" : value.toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }

    }

    /**
     * 查询手机中是否存在对应的APK
     *
     * @param pkgName
     * @return
     */
    public static boolean checkApkExist(Context context, String pkgName) {
        // Empty or null names return false without a lookup, and an unknown package leaves
        // packageInfo null.
        if (TextUtils.isEmpty(pkgName)) {
            return false;
        }
        PackageInfo packageInfo = null;
        try {
            PackageManager pm = context.getPackageManager();
            packageInfo = pm.getPackageInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return packageInfo != null;
    }

    /**
     * 将bitmap转换成byte数组（如果bitmap大小超过32k，则重新编码压缩）
     *
     * @param bmpObj
     * @param autoRecycle 是否需要自动recycle 入参bmp
     * @return
     */
    public static byte[] bmpToByteArray(Bitmap bmpObj, boolean autoRecycle, boolean isLimitSize, boolean isLimitCommonSize) {
        if (bmpObj == null)
            return null;

        int quality = 85;
        Bitmap bmp = bmpObj;
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] result = output.toByteArray();
        if (isLimitSize) {
            // Loops until the JPEG is at most 32768 bytes. The int quality is truncated after each
            // multiply: 85, 68, 54, 43, 34, 27, 21, 16, 12, 9, 7, 5, 4, 3, 2, 1, then 0.
            while (result != null && (result.length <= 0 || result.length > 32 * 1024)) {
                output.reset();
                bmp.compress(Bitmap.CompressFormat.JPEG, quality, output);
                result = output.toByteArray();
                quality *= 0.8f;

                // At quality 0, the current bitmap is recycled (the caller's only if autoRecycle).
                // It is replaced by a half-size decode of the last JPEG, and the loop restarts at
                // quality 95.
                if (quality <= 0) {
                    if (!bmp.isRecycled() && (autoRecycle || bmp != bmpObj))
                        bmp.recycle();
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inSampleSize = 2;
                    bmp = BitmapFactory.decodeByteArray(result, 0, result.length, opts);
                    quality = 95;
                }
            }
        } else if (isLimitCommonSize) {
            // Uses the same quality sequence with a limit of 5242780 bytes, and has no resize
            // step.
            while (result != null && (result.length <= 0 || result.length > 5242780)) {
                output.reset();
                bmp.compress(Bitmap.CompressFormat.JPEG, quality, output);
                result = output.toByteArray();
                quality *= 0.8f;
            }
        } else {
            // With neither limit, one encode at quality 85 is returned whatever its size.
            bmp.compress(Bitmap.CompressFormat.JPEG, 85, output);
            result = output.toByteArray();
        }

        try {
            // In the 32 KB path, bmp may by now be a half-size copy decoded inside the loop rather
            // than the caller's bitmap.
            if (autoRecycle)
                bmp.recycle();
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 为微博分享压缩bitmap，返回重新解码后的bitmap
     *
     * @param bmp
     * @param autoRecycle
     * @return
     */
    public static Bitmap compressBmpForWeibo(Bitmap bmp, boolean autoRecycle) {
        if (bmp == null)
            return null;

        ByteArrayOutputStream output = new ByteArrayOutputStream();
        int quality = 85;
        byte[] result = output.toByteArray();
        // Uses the same 5242780-byte limit and quality sequence as the common-size branch of
        // bmpToByteArray.
        while (result != null && (result.length <= 0 || result.length > 5242780)) {
            output.reset();
            bmp.compress(Bitmap.CompressFormat.JPEG, quality, output);
            result = output.toByteArray();
            quality *= 0.8f;
        }

        try {
            // Recycling happens after the last encode, and the decode below uses only the JPEG
            // bytes.
            if (autoRecycle)
                bmp.recycle();
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Stays null if decoding throws or runs out of memory, so callers get null on that path as
        // well as for a null input.
        Bitmap ret = null;
        if (result != null) {
            try {
                ret = BitmapFactory.decodeByteArray(result, 0, result.length);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }
}
