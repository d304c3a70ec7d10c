/*
 * Turns content Uris into paths that native code can open, by opening a read-only
 * ParcelFileDescriptor and exposing it through procfs. Open descriptors are kept per Uri in map,
 * with a reference count in refs. Each findPath must be balanced by a removeFileDescriptor, and
 * only the last one closes the descriptor. The shared maps are touched only inside static
 * synchronized methods. An optional listener hears about each real open and close.
 */
package com.dw.ffwrapper;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.ArrayMap;

import java.io.FileNotFoundException;
import java.util.List;

public class TUtils {
    /**
     * Holds one open descriptor per Uri until its count drops to zero.
     */
    static private ArrayMap<Uri, ParcelFileDescriptor> map = new ArrayMap<>();
    static private ArrayMap<Uri, Integer> refs = new ArrayMap<>();
    static private FDUriMsgListener uriMsgListener;

    public static synchronized String findPath(Context context, Uri uri) {
        if (context == null) return null;
        if (uri == null) return null;
        ParcelFileDescriptor existing = map.get(uri);
        if (existing != null) {
            Integer count = refs.get(uri);
            // A missing count is read as already held once, so it becomes 2.
            refs.put(uri, count == null ? 2 : count + 1);
            return "/proc/" + android.os.Process.myPid() + "/fd/" + existing.getFd();
        }
        ContentResolver contentResolver = context.getContentResolver();
        ParcelFileDescriptor parcelFileDescriptor;
        try {
            parcelFileDescriptor = contentResolver.openFileDescriptor(uri, "r");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // On failure nothing is stored and the caller gets null.
            return null;
        }
        if (parcelFileDescriptor == null) return null;
        // path of the opened descriptor through procfs; it stays open until removeFileDescriptor
        String path = "/proc/" + android.os.Process.myPid() + "/fd/" + parcelFileDescriptor.getFd();
        // For example, pid 1234 and fd 57 give "/proc/1234/fd/57", usable only in this process. A
        // second findPath for the same Uri reuses the open descriptor, which is closed once every
        // findPath has been matched by a removeFileDescriptor.
        map.put(uri, parcelFileDescriptor);
        refs.put(uri, 1);
        try {
            if (uriMsgListener != null) uriMsgListener.onOpen(uri.getPath());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return path;
    }

    public static synchronized int removeFileDescriptor(Uri uri) {
        if (uri == null) return -1;
        Integer count = refs.get(uri);
        if (count != null && count > 1) {
            refs.put(uri, count - 1);
            return 0;
        }
        // Reached when the count is 1 or absent; the listener is told of the close even when no
        // descriptor was stored for the Uri.
        ParcelFileDescriptor parcelFileDescriptor = map.get(uri);
        try {
            if (parcelFileDescriptor != null) parcelFileDescriptor.close();
            if (uriMsgListener != null) uriMsgListener.onClose(uri.getPath());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Both entries are dropped even if close or the listener throws.
            map.remove(uri);
            refs.remove(uri);
        }
        return 0;
    }

    /**
     * Returns -1 for a null list and -2 for an empty one; each element takes the same class lock
     * again.
     */
    public static synchronized int removeFileDescriptor(List<Uri> uri) {
        if (uri == null) return -1;
        if (uri.isEmpty()) return -2;
        for (Uri u : uri) {
            removeFileDescriptor(u);
        }
        return 0;
    }

    public static void setUriMsgListener(FDUriMsgListener listener) {
        // Passing null leaves the current listener in place.
        if (listener == null) return;
        uriMsgListener = listener;
    }

    public interface FDUriMsgListener {
        void onOpen(String uriPath);
        void onClose(String uriPath);
    }
}
