/*
 * Turns content Uris into /proc/<pid>/fd paths backed by descriptors that it keeps open, and
 * reference-counts each Uri. findPath opens or reuses the descriptor and increments the count.
 * removeFileDescriptor decrements the count and closes the descriptor when the last reference
 * goes. All methods are static synchronized, so both maps change together under the class lock.
 */
package com.dw.fd;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.ArrayMap;

import java.io.FileNotFoundException;
import java.util.List;

public class TUtils {

    private static ArrayMap<Uri, ParcelFileDescriptor> map = new ArrayMap();

    private static ArrayMap<Uri, Integer> counts = new ArrayMap<Uri, Integer>();

    /**
     * Opens the Uri read-only and returns /proc/<pid>/fd/<fd>. For example, pid 1234 and fd 57
     * give "/proc/1234/fd/57". The descriptor stays open and cached under the Uri until
     * removeFileDescriptor has been called once for each findPath call.
     */
    public synchronized static String findPath(Context context, Uri uri) {

        if (context == null) {
            return null;
        }

        if (uri == null) {
            return null;
        }

        String _path = null;
        // Reusing the cached descriptor keeps the returned path the same across calls for the same
        // Uri.
        ParcelFileDescriptor pfd = map.get(uri);
        try {
            if (pfd == null) {
                pfd = context.getContentResolver().openFileDescriptor(uri, "r");
            }
        } catch (FileNotFoundException e) {
            // A missing file leaves pfd null, so the method returns null without counting
            // anything.
            e.printStackTrace();
        }
        if (pfd == null) {
            return null;
        }

        int fd = pfd.getFd();

        int pid = android.os.Process.myPid();
        _path = "/proc/" + pid + "/" + "fd/" + fd;
        map.put(uri, pfd);
        Integer n = counts.get(uri);
        counts.put(uri, n == null ? 1 : n + 1);

        return _path;
    }

    /**
     * 销毁文件句柄
     */
    public synchronized static int removeFileDescriptor(Uri uri) {

        if (uri == null) {
            return -1;
        }

        ParcelFileDescriptor cache = map.get(uri);
        // Example: after two findPath calls the count is 2; the first release stores 1 and
        // returns, and the second closes the descriptor.
        Integer n = counts.remove(uri);
        if (n != null && n > 1) {
            counts.put(uri, n - 1);
            return 0;
        }

        // Also reached for a Uri that was never counted, which closes any cached descriptor at
        // once.
        if (cache != null) {
            try {
                cache.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                map.remove(uri);
            }
        } else {
            map.remove(uri);
        }

        return 0;
    }

    /**
     * 销毁文件句柄
     */
    public synchronized static int removeFileDescriptor(List<Uri> uri) {

        // Returns -1 for a null list and -2 for an empty one; otherwise it releases each element
        // once and returns 0 whatever each release returned.
        if (uri == null) {
            return -1;
        }

        if (uri.isEmpty()) {
            return -2;
        }

        for (Uri item : uri) {
            removeFileDescriptor(item);
        }

        return 0;
    }
}
