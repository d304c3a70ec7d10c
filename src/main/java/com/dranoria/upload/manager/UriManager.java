/*
 * Exposes URI helpers that return fixed results: false, null or an empty string, without reading
 * their arguments.
 */
package com.dranoria.upload.manager;

import android.content.Context;
import android.net.Uri;

import java.io.InputStream;

/**
 * 用于处理Uri的类
 * */
public class UriManager {

    public static boolean UriFileExist(Context context, Uri uri) {
        return false;
    }

    public static InputStream getInputStream(Context context,Uri uri){
        return null;
    }

    public static String getTempFileName(Context context, Uri uri) {
        return "";
    }

    public static boolean copyUriFile(Context context,Uri from,String to){
        return false;
    }
}
