/*
 * Holds decoded bitmaps in an in-memory LRU cache bounded by a byte budget, plus a separate pool
 * of bitmaps that decoding can reuse. init sizes the budget from the device memory class and the
 * screen size, and falls back to storage and heap tiers on failure. setBitmap inserts an entry and
 * evicts the least recently accessed entries until the total fits; getBitmap and getBitmapWithUri
 * look entries up. Cache state is guarded by cacheLock and the reuse pool by reuseLock. Both
 * clearing paths also empty AnimatedDrawableCacheMgr.
 */
package com.dw.core.imageloader;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;

import com.dw.core.utils.StorageUtils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class ImageCacheMgr {

    // access-ordered, so the least recently used entry comes first
    private LinkedHashMap<String, CacheEntry> cacheMap = new LinkedHashMap<>(50, 0.75f, true);

    /**
     * Bitmaps kept here can back new decodes; soft references let the collector reclaim them.
     * addToReuseList caps the pool at 30 entries and at a third of maxCacheSize.
     */
    private List<SoftReference<Bitmap>> reusableBitmaps = new Vector<>(30);
    /**
     * Byte budget set by init. Until init runs it is 0, so setBitmap evicts entries until the map
     * is empty, including the one just inserted.
     */
    private long maxCacheSize = 0;
    /**
     * Sum of the allocation sizes of cached bitmaps. setBitmap rebuilds it, and every insertion
     * and eviction adjusts it.
     */
    private long totalCachedSize = 0;
    private String imageCacheDirPath;

    private final Object cacheLock = new Object();
    private final Object reuseLock = new Object();
    private static ImageCacheMgr instance;
    /**
     * Global switch read by addToReuseList and overwritten by init.
     */
    public static boolean reuseBitmap = true;

    private ImageCacheMgr() {

    }

    public static ImageCacheMgr getInstance() {
        if (instance == null) {
            instance = new ImageCacheMgr();
        }
        return instance;
    }

    private int getBitmapSize(Bitmap bitmap) {
        if (bitmap == null) {
            return 0;
        }
        try {
            // getAllocationByteCount counts the whole backing buffer, which can exceed
            // width*height*bytes-per-pixel when a larger reused buffer holds a smaller image.
            return bitmap.getAllocationByteCount();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public void init(boolean reuseBitmap, int screenWidth, int screenHeight) {
        initCacheSize(screenWidth, screenHeight);
        ImageCacheMgr.reuseBitmap = reuseBitmap;
    }

    public long getMaxCacheSize(){
        return maxCacheSize;
    }

    public static final int maxBitmapDecodeWidth = 5000;
    public static final int maxBitmapDecodeHeight = 5000;

    /**
     * Converts the per-process memory class from megabytes to bytes and takes a fraction of it. On
     * a normal device with a 256 MB class this gives round(268435456 * 0.4) = 107374182 bytes.
     */
    private static int calculateCacheSize(ActivityManager activityManager, float defaultMemoryCacheSize, float defaultLowMemoryCacheSize) {
        final int memoryClassBytes = activityManager.getMemoryClass() * 1024 * 1024;
        long result;
        if (isLowRamDevice(activityManager)) {
            result = Math.round(memoryClassBytes * defaultLowMemoryCacheSize);
        } else {
            result = Math.round(memoryClassBytes * defaultMemoryCacheSize);
        }
        return (int) result;
    }

    static boolean isLowRamDevice(ActivityManager activityManager) {
        return activityManager.isLowRamDevice();
    }

    /**
     * The fallback takes the smaller of the screen-width tier and the storage tier, using
     * whichever is positive if only one is. It then caps that at a quarter of the max heap, all in
     * megabytes, and converts to bytes. Example: width 1080 gives 192, 1536 MB of storage gives
     * 96, a 512 MB heap gives 128, so maxCacheSize is 96 MB.
     */
    private void initOldCacheSizeStrategy(int screenWidth) {
        int defaultCache = getDefaultCacheSizeForWidth(screenWidth);
        int romCache = getRomCacheLimit();
        int heapCache = getHeapCacheLimit();

        int cacheLimit = 0;
        if (defaultCache > 0 && romCache > 0) {
            cacheLimit = Math.min(defaultCache, romCache);
        } else if (defaultCache > 0) {
            cacheLimit = defaultCache;
        } else if (romCache > 0) {
            cacheLimit = romCache;
        }

        if (cacheLimit > 0 && heapCache > 0) {
            maxCacheSize = Math.min(heapCache, cacheLimit) * 1024 * 1024;
        } else if (cacheLimit > 0) {
            maxCacheSize = cacheLimit * 1024 * 1024;
        } else if (heapCache > 0) {
            maxCacheSize = heapCache * 1024 * 1024;
        }
        Logger.d("ImageCacheMgr", "initOldCacheSizeStrategy = " + maxCacheSize);
    }

    /**
     * The primary budget is six screens of pixels at 4 bytes each, capped by the memory-class
     * fraction. For 1080x1920 that is 1080*1920*4*6 = 49766400 bytes, below 107374182 for a 256 MB
     * class, so it is used. An exception, such as a null context before SimpleImageLoader.init,
     * leaves maxCacheSize unchanged.
     */
    private void initGlideCacheSizeStrategy(int screenWidth, int screenHeight) {
        try {
            ActivityManager activityManager = (ActivityManager) SimpleImageLoader.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            int memoryCacheSize = calculateCacheSize(activityManager, 0.4f, 0.33f);

            int bytesPerPixel = 2 * 2;
            int targetPoolSizeBytes = Math.round(screenWidth * screenHeight * bytesPerPixel * 6);
            if (targetPoolSizeBytes <= memoryCacheSize) {
                maxCacheSize = targetPoolSizeBytes;
            } else {
                maxCacheSize = memoryCacheSize;
            }
            Logger.d("ImageCacheMgr", "initGlideCacheSizeStrategy = " + maxCacheSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initCacheSize(int screenWidth, int screenHeight) {
        initGlideCacheSizeStrategy(screenWidth, screenHeight);
        if (maxCacheSize <= 0) { //error situation
            initOldCacheSizeStrategy(screenWidth);
        }
    }

    /**
     * A cached bitmap plus a counter that is only changed through increment and decrement.
     */
    static class CacheEntry {
        int displayCount;
        Bitmap bitmap;

        CacheEntry(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        void increment() {
            this.displayCount++;
        }

        void decrement() {
            this.displayCount--;
        }

        Bitmap getBitmap() {
            return bitmap;
        }
    }

    /**
     * Maps total storage in megabytes to a limit in megabytes. A non-positive size returns 0, so
     * initOldCacheSizeStrategy ignores this tier.
     */
    private int getRomCacheLimit() {
        long totalSize = StorageUtils.getRomTotalSize() / 1024 / 1024;
        //2048   1024     512      256
        //192M   96M      16M      4M
        int limit = 0;
        if (totalSize <= 0) {
            return 0;
        } else if (totalSize >= 1024 * 2) {
            limit = 192;
        } else if (totalSize >= 1024) {
            limit = 96;
        } else if (totalSize >= 512) {
            limit = 16;
        } else if (totalSize >= 256) {
            limit = 4;
        } else {
            limit = 2;
        }
        return limit;
    }

    private int getHeapCacheLimit() {
        long maxMemory = Runtime.getRuntime().maxMemory() / 1024 / 1024;
        return (int) (maxMemory / 4);
    }

    /**
     * Empties the animated drawable cache, then removes entries from the least recently accessed
     * end until half of totalCachedSize is freed or the map is empty. Example: with 60 MB cached,
     * entries go until at least 30 MB is gone. If anything was removed, a collection is requested.
     */
    public void releaseHalfCache() {
        AnimatedDrawableCacheMgr.getInstance().clearCache();
        //释放出一半的空间
        long freeCacheSize = totalCachedSize / 2;
        boolean hasRelease = false;
        synchronized (cacheLock) {
            while (freeCacheSize > 0 && !cacheMap.isEmpty()) {
                try {
                    Set<Map.Entry<String, CacheEntry>> entrySet = cacheMap.entrySet();
                    Iterator<Map.Entry<String, CacheEntry>> iter = entrySet.iterator();
                    Map.Entry<String, CacheEntry> entry = iter.next();
                    if (entry == null) {
                        continue;
                    }
                    String url = entry.getKey();
                    CacheEntry cacheEntry = entry.getValue();
                    // Each pass builds a fresh iterator after removing by key, so the removal
                    // never invalidates an iterator still in use.
                    cacheMap.remove(url);
                    Bitmap bitmap = cacheEntry.getBitmap();
                    int bitmapSize = getBitmapSize(bitmap);
                    totalCachedSize -= bitmapSize;
                    freeCacheSize -= bitmapSize;
                    hasRelease = true;

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        if (hasRelease) {
            System.gc();
        }
    }


    /**
     * Returns the first cached bitmap whose key begins with uri, so longer keys that start with it
     * also match. Keys are copied under the lock and then checked one by one through getBitmap, so
     * an entry evicted meanwhile is skipped. Lookup runs from the least recently accessed key.
     */
    public Bitmap getBitmapWithUri(String uri) {
        if(TextUtils.isEmpty(uri)){
            return null;
        }
        List<String> keys = null;
        synchronized (cacheLock) {
            keys = new ArrayList<>(cacheMap.keySet());
        }
        if (keys.isEmpty()) {
            return null;
        }
        for (String key : keys) {
            if (key.startsWith(uri)) {
                Bitmap bitmap = getBitmap(key);
                if (bitmap != null) {
                    return bitmap;
                }
            }
        }
        return null;
    }

    public Bitmap getBitmap(String cacheKey) {
        if (cacheKey == null) {
            return null;
        }
        synchronized (cacheLock) {
            // get on an access-ordered LinkedHashMap moves the entry to the end as most recently
            // used, so even reads must hold cacheLock.
            CacheEntry cacheEntry = cacheMap.get(cacheKey);
            return cacheEntry != null ? cacheEntry.getBitmap() : null;
        }
    }

    /**
     * Rebuilds totalCachedSize from the current entries, discarding the running total.
     */
    private void updateTotalCachedSize() {
        synchronized (cacheLock) {
            List<CacheEntry> cacheValues = new ArrayList<>(cacheMap.values());
            totalCachedSize = 0;
            for (CacheEntry entry : cacheValues) {
                if (entry == null) {
                    continue;
                }
                Bitmap bitmap = entry.getBitmap();
                totalCachedSize += getBitmapSize(bitmap);
            }
        }
    }

    public void increaseDisplayCount(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        synchronized (cacheLock) {
            // Matches by identity, so only the entry holding this exact Bitmap instance changes.
            // Iterating values does not alter access order.
            for (CacheEntry entry : cacheMap.values()) {
                if (entry == null) {
                    continue;
                }
                Bitmap b = entry.getBitmap();
                if (b == bitmap) {
                    entry.increment();
                    break;
                }
            }
        }
    }

    /**
     * Counterpart of increaseDisplayCount; it also matches by identity and stops at the first hit.
     */
    public void decreaseDisplayCount(Bitmap bitmap) {
        synchronized (cacheLock) {
            for (CacheEntry entry : cacheMap.values()) {
                if (entry == null) {
                    continue;
                }
                Bitmap b = entry.getBitmap();
                if (b == bitmap) {
                    entry.decrement();
                    break;
                }
            }
        }
    }

    /**
     * Replaces any entry under cacheKey and adds the new size, then evicts from the least recently
     * accessed end while the total exceeds maxCacheSize. The new entry sits at the end, so it goes
     * only once everything else has gone. Example: with a 40 MB budget, 38 MB cached and an 8 MB
     * bitmap, 6 MB must be freed, so the oldest entries go until at least 6 MB is released.
     */
    public void setBitmap(String cacheKey, Bitmap bitmap) {
        updateTotalCachedSize();
        synchronized (cacheLock) {
            CacheEntry oldEntry = cacheMap.put(cacheKey, new CacheEntry(bitmap));
            if (oldEntry != null) {
                // The rebuilt total still includes the replaced bitmap, so its size is subtracted
                // to avoid counting the key twice.
                totalCachedSize -= getBitmapSize(oldEntry.getBitmap());
            }
            int bitmapSize = getBitmapSize(bitmap);
            totalCachedSize += bitmapSize;
            long freeCacheSize = totalCachedSize - maxCacheSize;
            Logger.d("totalCachedSize : " + totalCachedSize / 1024 / 1024 + "M");
            // evict least recently used entries until the cache fits again
            while (freeCacheSize > 0 && !cacheMap.isEmpty()) {
                try {
                    Set<Map.Entry<String, CacheEntry>> entrySet = cacheMap.entrySet();
                    Iterator<Map.Entry<String, CacheEntry>> iter = entrySet.iterator();
                    Map.Entry<String, CacheEntry> entry = iter.next();
                    if (entry == null) {
                        break;
                    }
                    String url = entry.getKey();
                    CacheEntry cacheEntry = entry.getValue();
                    cacheMap.remove(url);
                    Bitmap bitmap2 = cacheEntry.getBitmap();
                    int bitmap2Size = getBitmapSize(bitmap2);
                    totalCachedSize -= bitmap2Size;
                    freeCacheSize -= bitmap2Size;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Walks the pool, dropping collected or immutable bitmaps, and takes out the first bitmap that
     * canReuseBitmap accepts for options. It returns null when none fits. A returned bitmap leaves
     * the pool, so it is handed out only once.
     */
    public Bitmap getBitmapFromReusableList(BitmapFactory.Options options) {
        synchronized (reuseLock) {
            Bitmap bitmap = null;
            if (reusableBitmaps != null && !reusableBitmaps.isEmpty()) {
                Iterator<SoftReference<Bitmap>> iterator = reusableBitmaps.iterator();
                while (iterator.hasNext()) {
                    SoftReference<Bitmap> tmp = iterator.next();
                    Bitmap item = tmp.get();
                    if ((item == null) || !item.isMutable()) {
                        iterator.remove();
                    } else {
                        if (canReuseBitmap(item, options)) {
                            bitmap = item;
                            iterator.remove();
                            break;
                        }
                    }
                }
                Logger.d("ImageCacheMgr", "getBitmapFromReusableList: bitmap = " + bitmap + ", size = " + reusableBitmaps.size());
            }
            return bitmap;
        }
    }

    /**
     * Rejects the bitmap when reuse is off, when the pool holds 30 entries, or when adding it
     * would bring the pool to a third of maxCacheSize or more. Example: with a 48 MB budget the
     * limit is 16 MB, so a 4 MB bitmap is refused when 12 MB is already pooled.
     */
    public boolean addToReuseList(Bitmap bitmap) {
        if (bitmap == null || !reuseBitmap) {
            return false;
        }
        synchronized (reuseLock) {
            if (reusableBitmaps == null) {
                reusableBitmaps = new Vector<>(30);
            }
            if(reusableBitmaps.size() >= 30){
                return false;
            }
            long cachedSize = getReusableListSize();
            long itemSize = getBitmapSize(bitmap);
            long maxReuseBitmapCacheSize = maxCacheSize / 3;
            Logger.d("ImageCacheMgr", "addToReuseList cachedSize = " + cachedSize
                    + ", itemSize = " + itemSize + ", maxReuseSize = " + maxReuseBitmapCacheSize);
            if (cachedSize + itemSize < maxReuseBitmapCacheSize) {
                reusableBitmaps.add(new SoftReference<>(bitmap));
                return true;
            } else {
                Logger.d("ImageCacheMgr", "addToReuseList reuse bmp size is over maxReuseSize");
            }
            return false;
        }
    }

    /**
     * Sums the live pooled bitmaps and removes references the collector has cleared.
     * addToReuseList calls it while holding reuseLock.
     */
    private long getReusableListSize() {
        List<SoftReference<Bitmap>> invalidRefs = new ArrayList<>();
        int cachedSize = 0;
        for (SoftReference<Bitmap> reference : reusableBitmaps) {
            if (reference == null) {
                continue;
            }
            if (reference.get() == null) {
                // bitmap already collected, drop the stale reference
                invalidRefs.add(reference);
            } else {
                cachedSize += getBitmapSize(reference.get());
            }
        }

        if (!invalidRefs.isEmpty()) {
            reusableBitmaps.removeAll(invalidRefs);
        }

        return cachedSize;
    }

    /**
     * From KitKat on, a candidate fits when its allocation covers the sampled target. Example:
     * 4000x3000 with inSampleSize 4 in ARGB_8888 needs 1000*750*4 = 3000000 bytes. inSampleSize
     * must be at least 1 because it is a divisor. Earlier versions need identical dimensions and
     * no subsampling.
     */
    private static boolean canReuseBitmap(Bitmap candidate, BitmapFactory.Options targetOptions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int width = targetOptions.outWidth / targetOptions.inSampleSize;
            int height = targetOptions.outHeight / targetOptions.inSampleSize;
            int byteCount = width * height * getBytesPerPixel(targetOptions.inPreferredConfig);
            return byteCount <= candidate.getAllocationByteCount();
        }

        return candidate.getWidth() == targetOptions.outWidth && candidate.getHeight() == targetOptions.outHeight && targetOptions.inSampleSize == 1;
    }

    /**
     * RGBA_F16 is checked only from Android O, where it exists. Any other config, including null,
     * counts as 1 byte.
     */
    private static int getBytesPerPixel(Bitmap.Config config) {
        if (config == Bitmap.Config.ARGB_8888) {
            return 4;
        } else if (config == Bitmap.Config.RGB_565) {
            return 2;
        } else if (config == Bitmap.Config.ARGB_4444) {
            return 2;
        } else if (config == Bitmap.Config.ALPHA_8) {
            return 1;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && config == Bitmap.Config.RGBA_F16) {
            return 8;
        }
        return 1;
    }

    /**
     * Drops every cached bitmap but leaves the reuse pool alone. totalCachedSize is not reset
     * here; the next setBitmap rebuilds it.
     */
    public void clearCache() {
        synchronized (cacheLock) {
            cacheMap.clear();
        }
        AnimatedDrawableCacheMgr.getInstance().clearCache();
        System.gc();
    }

    /**
     * This class only stores the path; none of its methods read it.
     */
    public String getImageCacheDirPath() {
        return imageCacheDirPath;
    }

    public void setImageCacheDirPath(String path) {
        imageCacheDirPath = path;
    }

    /**
     * Screen-width tier for the fallback budget in megabytes; for example, 720 pixels wide gives
     * 96.
     */
    private int getDefaultCacheSizeForWidth(int screenWidth) {
        int cacheSize = 0;
        if (screenWidth >= 1080) {
            cacheSize = 192;
        } else if (screenWidth >= 720) {
            cacheSize = 96;
        } else if (screenWidth >= 480) {
            cacheSize = 16;
        } else if (screenWidth >= 320) {
            cacheSize = 8;
        } else {
            cacheSize = 4;
        }
        return cacheSize;
    }
}
