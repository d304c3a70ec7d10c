/*
 * Classifies Uris as file, resource, content or local, builds android.resource and file Uris, and
 * checks whether a Uri's target exists. Scheme comparisons ignore case, and isLocalUri and
 * isUriExist both use isFileUri, so a schemeless absolute path counts as a file in each.
 */
package com.dw.core.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import java.io.File;

/**
 * Uri 判断与构造
 */
public class UriUtils {

    /**
     * 本地文件：file:// 或没有 scheme 的绝对路径
     */
    public static boolean isFileUri(Uri uri) {
        if (uri == null) {
            return false;
        }
        String scheme = uri.getScheme();
        // A Uri with no scheme, such as Uri.parse("/sdcard/a.jpg"), is a file only when its path
        // is absolute.
        if (TextUtils.isEmpty(scheme)) {
            String path = uri.getPath();
            return path != null && path.startsWith("/");
        }
        return ContentResolver.SCHEME_FILE.equalsIgnoreCase(scheme);
    }

    /**
     * 应用资源：android.resource://
     */
    public static boolean isResourceUri(Uri uri) {
        return uri != null && ContentResolver.SCHEME_ANDROID_RESOURCE.equalsIgnoreCase(uri.getScheme());
    }

    /**
     * 不用联网就能读的 Uri：文件、content://、应用资源
     */
    public static boolean isLocalUri(Uri uri) {
        if (uri == null) {
            return false;
        }
        // Any other scheme, such as http or https, is not local.
        return isFileUri(uri) || isResourceUri(uri)
                || ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(uri.getScheme());
    }

    /**
     * 资源 id 对应的 android.resource://包名/类型/名字
     */
    public static Uri getResIdUri(Resources resources, int resId) {
        if (resources == null) {
            return null;
        }
        try {
            return new Uri.Builder()
                    .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                    .authority(resources.getResourcePackageName(resId))
                    .appendPath(resources.getResourceTypeName(resId))
                    .appendPath(resources.getResourceEntryName(resId))
                    .build();
        } catch (Resources.NotFoundException e) {
            // If any name lookup fails, the numeric id becomes the path with an empty authority.
            return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + ":///" + resId);
        }
    }

    public static Uri toFileUri(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        return Uri.fromFile(new File(path));
    }

    /**
     * Uri 指向的内容是否存在（文件看文件，其它尝试打开）
     */
    public static boolean isUriExist(Context context, Uri uri) {
        if (uri == null) {
            return false;
        }
        if (isFileUri(uri)) {
            String path = uri.getPath();
            return path != null && new File(path).exists();
        }
        if (context == null) {
            return false;
        }
        ParcelFileDescriptor pfd = null;
        try {
            pfd = context.getContentResolver().openFileDescriptor(uri, "r");
            // Opening read-only shows the content can be reached; any exception, such as a missing
            // target, gives false.
            return pfd != null;
        } catch (Exception e) {
            return false;
        } finally {
            // The descriptor is closed whichever way the try block exits.
            CommUtils.closeSilently(pfd);
        }
    }
}
