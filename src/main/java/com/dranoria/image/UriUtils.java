/*
 * Opens content URIs read-only and hands out /proc/<pid>/fd/<n> paths that native code can read
 * like ordinary files. Each open descriptor is cached per URI with a reference count, so repeated
 * lookups of one URI share a single descriptor. Every findPath that returns a path must be matched
 * by one removeFileDescriptor call, and the descriptor is closed when the last reference goes. All
 * methods synchronize on the class, so both maps always change together.
 */
package com.dranoria.image;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.os.Process;
import android.util.ArrayMap;

import java.io.FileNotFoundException;
import java.util.List;

class UriUtils {
    /**
     * Open descriptors keyed by URI; an entry stays here, and its path stays readable, until its
     * last reference is released.
     */
    private static ArrayMap<Uri,ParcelFileDescriptor> map = new ArrayMap<>();
    private static ArrayMap<Uri,Integer> refCounts = new ArrayMap<>();
    static synchronized String findPath(Context context, Uri uri){
        if(context == null){
            return null;
        }
        if(uri == null){
            return null;
        }
        ParcelFileDescriptor existing = map.get(uri);
        if(existing != null){
            Integer count = refCounts.get(uri);
            // A cached descriptor means one caller already holds it, so a missing count starts at
            // 2; e.g. two findPath calls for one URI leave a count of 2 and one shared descriptor.
            refCounts.put(uri, count == null ? 2 : count + 1);
            return "/proc/" + Process.myPid()+"/fd/"+existing.getFd();
        }
        ParcelFileDescriptor fd= null;
        try {
            fd = context.getContentResolver().openFileDescriptor(uri,"r");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return  null;
        }
        if(fd == null){
            return null;
        }
        int fdID = fd.getFd();
        // path through which native code can read the open descriptor
        String path = "/proc/" + Process.myPid()+"/fd/"+fdID;
        // Kept in the map so the descriptor stays open, and the returned path valid, until
        // removeFileDescriptor closes it.
        map.put(uri,fd);
        refCounts.put(uri,1);
        return path;
    }
    public static synchronized int  removeFileDescriptor(Uri uri){
        if(uri == null){
            return -1;
        }
        Integer count = refCounts.get(uri);
        // Shared use only lowers the count: a count of 2 becomes 1 and the descriptor stays open.
        // A URI that was never opened still returns 0.
        if (count != null && count > 1){
            refCounts.put(uri, count - 1);
            return 0;
        }
        refCounts.remove(uri);
        ParcelFileDescriptor fd = map.get(uri);
        if (fd != null){
            try {
                fd.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Removed in finally so a close that throws still drops the cache entry.
                map.remove(uri);
            }
        }else
        {
            map.remove(uri);

        }
        return 0;
    }
    public static synchronized int  removeFileDescriptor(List<Uri> uriList){
        if(uriList == null){
            return -1;
        }
        if(uriList.isEmpty()){
            return  -2;
        }
        // Each element is released once, so a URI listed twice loses two references.
        for (Uri uri : uriList) {
            removeFileDescriptor(uri);
        }
        return 0;
    }
}
