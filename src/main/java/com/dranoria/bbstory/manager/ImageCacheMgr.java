/*
 * Keeps bitmaps in memory in two layers: a list ordered from least to most recently used and
 * bounded by maxSize bytes, and a map of soft references under the same keys. The map can still
 * return a bitmap after the list has dropped it. setBitmap writes to both layers and evicts from
 * the head of the list until the new bitmap fits. getBitmap checks the list, then the map, and
 * re-adds any hit so it moves to the tail. These paths lock on softCache, and until
 * setMaxCacheSize runs, maxSize is 0, so each insert evicts every earlier list entry.
 */
package com.dranoria.bbstory.manager;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.dw.core.utils.StorageUtils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ImageCacheMgr {

    /**
     * Entries stay here after the list evicts them, until the garbage collector clears them or
     * clearEmptyCache or destroyCache drops them; this map is also the lock object.
     */
    private Hashtable<String, SoftReference<Bitmap>> softCache;
    /**
     * Index 0 is the oldest entry and is evicted first; setBitmap appends at the end.
     */
    private List<CacheEntry> entries;
    private int maxSize = 0;
    private int currentSize = 0;

    public ImageCacheMgr() {
        super();
        this.softCache = new Hashtable<String, SoftReference<Bitmap>>();
        entries = new ArrayList<CacheEntry>();
    }

    /**
     * Null counts as 0; otherwise the size of the allocation, which can be larger than the current
     * pixel data after the bitmap is reused.
     */
    public int getBitmapCacheSize(Bitmap bitmap) {
        if (null == bitmap) {
            return 0;
        }
        return bitmap.getAllocationByteCount();
    }

    public int getMaxCacheSize() {
        return maxSize;
    }

    /**
     * Takes the smaller of the width and ROM limits, then the smaller of that and the heap limit,
     * in MB, and stores the result in bytes; getCacheSizeByWidth never returns less than 4.
     * Example: width 1080 gives 192, 1500 MB of ROM gives 96, and a 256 MB heap gives 64; min(192,
     * 96) = 96 and min(64, 96) = 64, so maxSize = 67108864.
     */
    public void setMaxCacheSize(int screenWidth) {
        int sizeByScreen = getCacheSizeByWidth(screenWidth);
        int sizeByROM = getCacheSizeByRomSize();
        int sizeMemorySize = getCacheSizeByHeap();
        int sizeTmp = 0, sizeTmp1 = 0;
        if (sizeByScreen > 0 && sizeByROM > 0) {
            sizeTmp1 = Math.min(sizeByScreen, sizeByROM);
        } else if (sizeByScreen > 0) {
            sizeTmp1 = sizeByScreen;
        } else if (sizeByROM > 0) {
            sizeTmp1 = sizeByROM;
        }
        // cache size in MB: the smaller of the screen/ROM based size and a quarter of the heap
        if (sizeTmp1 > 0 && sizeMemorySize > 0) {
            sizeTmp = Math.min(sizeMemorySize, sizeTmp1);
            maxSize = sizeTmp * 1024 * 1024;
        } else if (sizeTmp1 > 0) {
            sizeTmp = sizeTmp1;
            maxSize = sizeTmp * 1024 * 1024;
        } else if (sizeMemorySize > 0) {
            sizeTmp = sizeMemorySize;
            maxSize = sizeTmp * 1024 * 1024;
        }
    }

    /**
     * 3000 MB of ROM gives 192 and 300 MB gives 4; a non-positive size gives 0, which
     * setMaxCacheSize ignores.
     */
    private int getCacheSizeByRomSize() {
        int cache = 0;
        {
            long romByteSize = StorageUtils.getRomTotalSize();
            long rom = romByteSize / 1024 / 1024;
            if (rom > 0) {
                if (rom >= 2048) {
                    cache = 192;
                } else if (rom >= 1024 && rom < 2048) {
                    cache = 96;
                } else if (rom >= 512 && rom < 1024) {
                    cache = 16;
                } else if (rom >= 256 && rom < 512) {
                    cache = 4;
                } else {
                    cache = 2;
                }
            }
        }
        return cache;
    }

    /**
     * A 256 MB maximum heap gives 64.
     */
    private int getCacheSizeByHeap() {
        return (int) (Runtime.getRuntime().maxMemory() / 1024 / 1024 / 4);
    }

    /**
     * Removes the oldest entries until at least half of currentSize is freed or the list is empty.
     * Example: with 10 MB cached the target is 5 MB; removing entries of 3 MB and 4 MB frees 7 MB
     * and leaves 3 MB. These bitmaps are not recycled, and softCache keeps their references.
     */
    public void releaseHalfCache() {
        synchronized (softCache) {
            int size = currentSize / 2;
            while (size > 0) {
                if (entries == null || entries.size() == 0) {
                    break;
                }
                CacheEntry entry = entries.remove(0);
                if (null != entry) {
                    int cacheSize = getBitmapCacheSize(entry.getBitmap());
                    currentSize -= cacheSize;
                    size -= cacheSize;
                }
            }
        }
    }

    /**
     * A hit from either layer goes through setBitmap, which moves it to the tail; a hit in the map
     * is counted against maxSize again.
     */
    public Bitmap getBitmap(String key) {
        Bitmap bmp = null;
        synchronized (softCache) {
            bmp = findBitmapInList(key);
            if (null == bmp) {
                SoftReference<Bitmap> ref = softCache
                        .get(key);
                if (null != ref) {
                    bmp = ref.get();
                }
            }
            if (null != bmp) {
                setBitmap(key, bmp);
            }
            return bmp;
        }
    }

    /**
     * If the scan throws any exception, this returns null.
     */
    private Bitmap findBitmapInList(String key) {
        Bitmap bmp = null;
        try {
            for (CacheEntry entry : entries) {
                if (null != entry && !TextUtils.isEmpty(entry.getKey())
                        && entry.getKey().equals(key)) {
                    return entry.getBitmap();
                }
            }
        } catch (Exception ex) {
        }
        return bmp;
    }

    /**
     * Takes no lock itself, and setBitmap calls it while holding softCache; it removes only the
     * match nearest the tail and subtracts that entry's size.
     */
    public void removeImageCache(String key) {
        if (entries == null || entries.size() == 0) {
            return;
        }
        try {
            for (int i = entries.size() - 1; i >= 0; i--) {
                CacheEntry tmp = entries.get(i);
                if (null != tmp && !TextUtils.isEmpty(tmp.getKey())
                        && tmp.getKey().equals(key)) {
                    entries.remove(i);
                    currentSize -= getBitmapCacheSize(tmp.getBitmap());
                    break;
                }
            }
        } catch (Exception e) {
        }
    }

    public void setBitmap(String key, Bitmap bmp) {
        synchronized (softCache) {
            softCache.put(key, new SoftReference<Bitmap>(bmp));
            // Dropping the old entry first keeps one list entry per key and keeps its bytes out of
            // the projected total.
            removeImageCache(key);
            int size = currentSize + getBitmapCacheSize(bmp);
            int maxSize = this.maxSize;
            // evict the oldest entries until the new bitmap fits
            while (size - maxSize > 0 && entries.size() != 0) {
                try {
                    CacheEntry entry = entries.remove(0);
                    if (null != entry) {
                        int cacheSize = getBitmapCacheSize(entry.getBitmap());
                        currentSize -= cacheSize;
                        size -= cacheSize;
                    }
                } catch (Exception e) {
                }
            }

            // The entry is appended even when it alone exceeds maxSize, in which case the loop has
            // already emptied the list. Example: maxSize 64 MB, 60 MB cached and a new 8 MB bitmap
            // project 68 MB; evicting a 5 MB head entry gives 63 MB, and adding the bitmap leaves
            // currentSize at 63 MB.
            CacheEntry entry = new CacheEntry();
            entry.setBitmap(bmp);
            entry.setKey(key);
            entries.add(entry);
            currentSize += getBitmapCacheSize(bmp);
        }
    }

    /**
     * The values are copied before the map is cleared, and then every bitmap still reachable and
     * not yet recycled is recycled.
     */
    public void destroyCache() {
        synchronized (softCache) {
            ArrayList<SoftReference<Bitmap>> refs = new ArrayList<SoftReference<Bitmap>>(
                    softCache.values());
            softCache.clear();
            for (SoftReference<Bitmap> ref : refs) {
                if (null != ref && null != ref.get()
                        && !ref.get().isRecycled()) {
                    ref.get().recycle();
                }
            }
            entries.clear();
            currentSize = 0;
        }
    }

    /**
     * Rebuilds the map with only the references whose bitmap is still alive, leaves the list as it
     * is, and requests a collection outside the lock.
     */
    public void clearEmptyCache() {
        Hashtable<String, SoftReference<Bitmap>> newCache = new Hashtable<String, SoftReference<Bitmap>>();
        synchronized (softCache) {
            Iterator iter = softCache.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                if (null != entry) {
                    String strKey = (String) entry.getKey();
                    SoftReference<Bitmap> refValue = (SoftReference<Bitmap>) entry
                            .getValue();
                    if (null != refValue && null != refValue.get()) {
                        newCache.put(strKey, refValue);
                    }
                }
            }
            softCache.clear();
            softCache.putAll(newCache);
        }
        System.gc();
    }

    /**
     * Screen width in pixels to MB: 1080 and up gives 192, 720 gives 96, and below 320 gives 4.
     */
    private int getCacheSizeByWidth(int screenWidth) {
        int cache = 192;
        if (screenWidth >= 1080) {
            cache = 192;
        } else if (screenWidth >= 720 && screenWidth < 1080) {
            cache = 96;
        } else if (screenWidth >= 480 && screenWidth < 720) {
            cache = 16;
        } else if (screenWidth >= 320 && screenWidth < 480) {
            cache = 8;
        } else {
            cache = 4;
        }
        return cache;
    }

    /**
     * A list node that pairs a key with its bitmap; setBitmap is the only code that creates one.
     */
    class CacheEntry {
        private String key;
        private Bitmap bitmap;

        private CacheEntry() {
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }
    }
}
