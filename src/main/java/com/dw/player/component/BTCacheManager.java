/*
 * Keeps one process-wide registry of per-source cache objects keyed by source UUID, and looks
 * after cache files on disk. Simple caches are reference-counted: each put adds one, a normal
 * release subtracts one and frees the cache only at zero, and an enforced release frees it at
 * once; these paths share one lock. After autoCacheMgr runs, a background looper thread owns the
 * saved list of cache file names. It first deletes file groups three days old or more and saves
 * the trimmed list, then appends and saves each name that recordCache posts.
 */
package com.dw.player.component;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.dw.player.cache.BTSimpleCache;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;

public class BTCacheManager {

    private ArrayMap<String, BTSimpleCache> simpleCaches;
    private ArrayMap<String, BTCacheUtil> cacheUtils;
    /**
     * Outstanding puts per source UUID; only putSimpleCache raises a count and only
     * releaseSimpleCache lowers one.
     */
    private ArrayMap<String, AtomicInteger> refCounts;
    private static volatile BTCacheManager instance;
    /**
     * Guards simpleCaches and refCounts in the put, remove and release paths; the cacheUtils
     * methods and getSimpleCache do not take it themselves.
     */
    private final Object lock = new Object();
    private HandlerThread cacheThread;
    /**
     * Loaded from and saved to prefs; once autoCacheMgr has posted its first message, only the
     * handler's thread reads or changes it.
     */
    private JSONArray cacheFileList;
    private SharedPreferences prefs;
    private Handler handler;

    private BTCacheManager() {
        cacheUtils = new ArrayMap<>();
        simpleCaches = new ArrayMap<>();
        refCounts = new ArrayMap<>();
    }

    /**
     * The volatile field lets the unsynchronized first check see a fully built instance, and the
     * second check inside the class lock stops two threads from creating two managers.
     */
    public static BTCacheManager getInstance() {
        if (instance == null) {
            synchronized (BTCacheManager.class) {
                if (instance == null) {
                    instance = new BTCacheManager();
                }
            }
        }
        return instance;
    }

    /*********************************************CacheUtil*********************************************/
    public BTCacheUtil getCacheUtil(String sourceUUID) {
        if (cacheUtils != null) {
            return cacheUtils.get(sourceUUID);
        }
        return null;
    }

    public void putCacheUtil(String sourceUUID, BTCacheUtil cacheUtil) {
        if (cacheUtils != null) {
            cacheUtils.put(sourceUUID, cacheUtil);
        }
    }

    public BTCacheUtil removeCacheUtil(String sourceUUID) {
        if (cacheUtils != null) {
            return this.cacheUtils.remove(sourceUUID);
        }
        return null;
    }


    /*********************************************SimpleCache*********************************************/
    public BTSimpleCache getSimpleCache(String sourceUUID) {
        if (simpleCaches != null) {
            return simpleCaches.get(sourceUUID);
        }
        return null;
    }

    /**
     * Each call adds one reference, even when the same UUID is put again, so such a source needs
     * two normal releases: put and put give 2, a release gives 1 and keeps the cache, and a second
     * release gives 0 and frees it.
     */
    public void putSimpleCache(String sourceUUID, BTSimpleCache simpleCache) {
        synchronized (lock) {
            if (simpleCaches != null) {
                simpleCaches.put(sourceUUID, simpleCache);
                if (refCounts != null) {
                    AtomicInteger ref = getRefCount(sourceUUID);
                    if (ref == null) {
                        ref = new AtomicInteger(0);
                    }
                    ref.incrementAndGet();
                    refCounts.put(sourceUUID, ref);
                }
            }
        }
    }

    /**
     * Drops only the map entry; the cache itself is not released here.
     */
    public BTSimpleCache removeSimpleCache(String sourceUUID) {
        synchronized (lock) {
            if (simpleCaches != null) {
                return simpleCaches.remove(sourceUUID);
            } else if (refCounts != null) {
                refCounts.remove(sourceUUID);
            }
            return null;
        }
    }

    /**
     * Matches by identity, scanning from the end and stopping at the first hit, so only one entry
     * goes even if the same cache sits under several UUIDs; it returns null in every case.
     */
    public BTSimpleCache removeSimpleCache(BTSimpleCache simpleCache) {
        synchronized (lock) {
            if (simpleCaches != null) {
                try {
                    for (int i = simpleCaches.size() - 1; i >= 0; i--) {
                        if (simpleCaches.valueAt(i) == simpleCache) {
                            simpleCaches.removeAt(i);
                            break;
                        }
                    }
                } catch (Exception ignore) {
                }
            }
            return null;
        }
    }

    /**
     * removeSimpleCache takes the same lock again on this thread, which Java monitors allow
     * without blocking.
     */
    public void releaseSimpleCache(String sourceUUID, boolean enforce) {
        synchronized (lock) {
            BTSimpleCache simpleCache = getSimpleCache(sourceUUID);
            if (simpleCache != null) {
                // An enforced release frees the cache now and forgets its count, however many
                // other holders remain.
                if (enforce) {
                    removeSimpleCache(simpleCache);
                    try {
                        simpleCache.release();
                    } catch (Exception ignore) {

                    }
                    if (refCounts != null) {
                        refCounts.remove(sourceUUID);
                    }
                } else {
                    // Without enforce the count drops by one. At zero or below the cache is
                    // unmapped and released, but its count entry stays, so a later put for the
                    // same UUID counts up from there.
                    AtomicInteger ref = getRefCount(sourceUUID);
                    if (ref != null) {
                        if (ref.decrementAndGet() <= 0) {
                            removeSimpleCache(simpleCache);
                            try {
                                simpleCache.release();
                            } catch (Exception ignore) {

                            }
                        }
                    } else {
                        // A cache with no count entry is treated as having one holder and is freed
                        // at once.
                        removeSimpleCache(simpleCache);
                        try {
                            simpleCache.release();
                        } catch (Exception ignore) {

                        }
                    }
                }
            }
        }
    }

    public void releaseAllSimpleCache() {
        synchronized (lock) {
            if (simpleCaches != null) {
                BTSimpleCache simpleCache;
                String sourceUUID;
                for (int i = simpleCaches.size() - 1; i >= 0; i--) {
                    try {
                        sourceUUID = simpleCaches.keyAt(i);
                        // Putting null keeps each key but drops its cache, so getSimpleCache
                        // returns null for every such UUID afterwards; a failed release is
                        // swallowed so that the loop still reaches every entry.
                        simpleCache = simpleCaches.put(sourceUUID, null);
                        if (simpleCache != null) {
                            simpleCache.release();
                        }
                    } catch (Exception ignore) {

                    }
                }
            }
            if (refCounts != null) {
                refCounts.clear();
            }
        }
    }

    public void autoCacheMgr(Context context) {
        // Each call starts a new thread and replaces handler; recordCache does nothing until this
        // has run.
        cacheThread = new HandlerThread("bt-video-cache-mgr");
        cacheThread.start();
        handler = new Handler(cacheThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 170:
                        try {
                            // The cleaner trims cacheFileList in place, so the save that follows
                            // stores the list without the expired entries.
                            ExpiredCacheCleaner expiredCacheCleaner = new ExpiredCacheCleaner(cacheFileList);
                            expiredCacheCleaner.run();
                            if (prefs != null && cacheFileList != null) {
                                prefs.edit().putString("key_cache_file_list", cacheFileList.toString()).apply();
                            }
                        } catch (Exception ignore) {

                        }
                        break;

                    case 187:
                        if (msg.obj instanceof String) {
                            persistCacheRecord((String) msg.obj);
                        }
                        break;
                }
            }
        };
        // prefs and cacheFileList are set before the first message is sent, so the cleanup on the
        // looper thread sees them.
        prefs = context.getSharedPreferences("BTVideo_Cache", Context.MODE_PRIVATE);
        String fileList = prefs.getString("key_cache_file_list", null);
        if (!TextUtils.isEmpty(fileList)) {
            try {
                cacheFileList = new JSONArray(fileList);
            } catch (JSONException e) {
                // On a parse error cacheFileList keeps its earlier value, which is null on a first
                // call, and then cleanup and recording both skip their work.
                e.printStackTrace();
            }
        } else {
            cacheFileList = new JSONArray();
        }
        // Cleanup is queued before any record message, so names recorded from now on are appended
        // after the old list has been trimmed.
        handler.sendEmptyMessage(170);
    }

    /**
     * Empty names are dropped. The write happens on the cache thread, so callers only post a
     * message.
     */
    public void recordCache(String cacheFileName) {
        if (handler != null) {
            if (!TextUtils.isEmpty(cacheFileName)) {
                handler.sendMessage(Message.obtain(handler, 187, cacheFileName));
            }
        }
    }

    /**
     * Appends with no duplicate check and saves the whole list each time, so a name recorded twice
     * appears twice.
     */
    private void persistCacheRecord(String cacheFileName) {
        if (!TextUtils.isEmpty(cacheFileName) && prefs != null && cacheFileList != null) {
            cacheFileList.put(cacheFileName);
            String cacheFileListString = cacheFileList.toString();
            if (!TextUtils.isEmpty(cacheFileListString)) {
                prefs.edit().putString("key_cache_file_list", cacheFileListString).apply();
            }
        }
    }

    private AtomicInteger getRefCount(String uuid) {
        if (refCounts != null) {
            return refCounts.get(uuid);
        }
        return null;
    }

    static class CacheFileFilter implements FilenameFilter {

        private String prefix;

        CacheFileFilter(String cacheFileName) {
            // The prefix is the name up to its first dot, so "abc.mp4" gives "abc"; a name without
            // a dot is its own prefix.
            int dot = cacheFileName.indexOf(".");
            this.prefix = dot < 0 ? cacheFileName : cacheFileName.substring(0, dot);
        }

        @Override
        public boolean accept(File dir, String name) {
            // Matches the group of files that share a cache's prefix and end in .tmp or .bi:
            // prefix abc accepts abc.mp4.tmp and abc.bi but not abc.mp4, and also accepts
            // abcd.tmp.
            return !TextUtils.isEmpty(name) && name.startsWith(prefix) && (name.endsWith(".tmp") || name.endsWith(".bi"));
        }
    }

    static class ExpiredCacheCleaner implements Runnable {

        /**
         * 3 * 24 * 60 * 60 * 1000 = 259,200,000 ms, small enough to compute in int before it
         * widens to long.
         */
        static final long threeDays = 3 * 24 * 60 * 60 * 1000;

        private JSONArray cacheList;

        ExpiredCacheCleaner(JSONArray cacheFileList) {
            this.cacheList = cacheFileList;
        }

        @Override
        public void run() {
            String cacheFileName;
            ArrayList<Integer> removedItems = new ArrayList<>();
            if (cacheList != null && cacheList.length() > 0) {
                // Walking from the end fills removedItems in descending index order, which the
                // removal loop relies on.
                for (int i = cacheList.length() - 1; i >= 0; i--) {
                    try {
                        cacheFileName = cacheList.getString(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // An unreadable entry is skipped and stays in the list.
                        continue;
                    }
                    if (!TextUtils.isEmpty(cacheFileName)) {
                        File cacheFile = new File(cacheFileName);
                        File dir = cacheFile.getParentFile();
                        // An entry whose directory is gone or has no matching files is kept in the
                        // list.
                        if (dir != null && dir.exists()) {
                            File[] files = dir.listFiles(new CacheFileFilter(cacheFile.getName()));
                            if (files != null && files.length > 0) {
                                // Age is judged by the first file in the listing alone; at three
                                // days or more, every matching non-directory file is deleted and
                                // the entry is marked for removal.
                                long lastModified = files[0].lastModified();
                                if (System.currentTimeMillis() - lastModified >= threeDays) {
                                    for (File file : files) {
                                        if (!file.isDirectory()) {
                                            try {
                                                file.delete();
                                            } catch (Exception ignore) {

                                            }
                                        }
                                    }
                                    removedItems.add(i);
                                }
                            }
                        }
                    }
                }
            }
            // Removing the highest index first keeps lower indices valid: with 4 and 1 marked,
            // removing 4 leaves index 1 on the same entry. Each Integer unboxes to
            // JSONArray.remove(int).
            if (removedItems.size() > 0) {
                for (Integer removedItem : removedItems) {
                    try {
                        cacheList.remove(removedItem);
                    } catch (Exception ignore) {

                    }
                }
            }
        }
    }
}
