/*
 * Turns a content Uri into a /proc file-descriptor path that plain file APIs can open, and keeps
 * each descriptor open until it is removed. Both methods are synchronized on the class, so a Uri's
 * descriptor and path are added and dropped together.
 */
package com.dranoria.upload.utils;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.ArrayMap;

import java.io.FileNotFoundException;

public class UriUtils {

    private static ArrayMap<Uri, ParcelFileDescriptor> map = new ArrayMap<>();

    private static ArrayMap<Uri, String> pathMap = new ArrayMap<>();
    public synchronized static String findPath(Context context, Uri uri){
        if(context==null){
            return null;
        }
        if(uri == null) {
            return null;
        }
        ParcelFileDescriptor fileDescriptor = map.get(uri);
        if(fileDescriptor ==null){
            try {
                fileDescriptor = context.getContentResolver().openFileDescriptor(uri, "r");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return null;
            }
            if(fileDescriptor ==null){
                return null;
            }
            int vv = fileDescriptor.getFd();
            // For pid 1234 and fd 57 this gives /proc/1234/fd/57, a path that refers to the
            // descriptor only while it stays open in this process.
            String fd_path = "/proc/" + android.os.Process.myPid() + "/fd/" + vv;

            map.put(uri, fileDescriptor);
            pathMap.put(uri, fd_path);
            return fd_path;
        }
        // A cached Uri returns its stored path without reopening, so repeated calls share one
        // descriptor.
        return pathMap.get(uri);
    }

    /**
     * Returns -1 for a null Uri or when close throws, and 0 otherwise, including for a Uri that
     * was never opened; the finally block drops both entries even after a failed close.
     */
    public synchronized static int removeFileDescriptor(Uri uri){
        if(uri == null) {
            return -1;
        }
        ParcelFileDescriptor fileDescriptor = map.get(uri);
        if(fileDescriptor !=null){
            try {
                fileDescriptor.close();
            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            }finally {
                map.remove(uri);
                pathMap.remove(uri);
            }
        }
        map.remove(uri);
        pathMap.remove(uri);
        return 0;
    }
}
