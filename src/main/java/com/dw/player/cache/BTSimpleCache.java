/*
 * Implements ExoPlayer's Cache by forwarding each call to one wrapped SimpleCache, which holds all
 * state, locking and listeners. The only addition is getCahedContent, which copies a key's spans
 * into BTSimpleCacheSpan objects, ordered inside a BTCachedContent.
 */
package com.dw.player.cache;

import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.CacheEvictor;
import com.google.android.exoplayer2.upstream.cache.CacheSpan;
import com.google.android.exoplayer2.upstream.cache.ContentMetadata;
import com.google.android.exoplayer2.upstream.cache.ContentMetadataMutations;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;

import java.io.File;
import java.util.NavigableSet;
import java.util.Set;
import java.util.TreeSet;

/**
 * The player's disk cache: an ExoPlayer {@link SimpleCache} on one folder (one instance per
 * folder at a time, see isCacheFolderLocked), which also hands out the cached parts of a resource
 * as a {@link BTCachedContent}, so that they can be summed or copied out. After release, the
 * methods throw IllegalStateException.
 */
public class BTSimpleCache implements Cache {
    private final SimpleCache cache;

    public BTSimpleCache(File cacheDir, CacheEvictor evictor) {
        // The SimpleCache constructor fails if another instance already holds cacheDir. The
        // evictor picks which spans go when space runs out.
        cache = new SimpleCache(cacheDir, evictor);
    }

    /**
     * True while a cache instance uses the folder.
     */
    public static boolean isCacheFolderLocked(File cacheFolder) {
        return SimpleCache.isCacheFolderLocked(cacheFolder);
    }

    /**
     * The cached parts of the resource with this key, or null when nothing of it is cached.
     */
    public BTCachedContent getCahedContent(String key) {
        // A key with nothing cached gives an empty set, which is turned into null below.
        NavigableSet<CacheSpan> cached = cache.getCachedSpans(key);
        if (cached.isEmpty()) {
            return null;
        }
        // TreeSet orders the spans by CacheSpan.compareTo, that is by position within the key:
        // spans at 1048576 and 0 come out as 0, then 1048576.
        TreeSet<BTSimpleCacheSpan> spans = new TreeSet<>();
        for (CacheSpan span : cached) {
            // Each new span takes the key, position, length, timestamp and file of the cached one.
            spans.add(new BTSimpleCacheSpan(span));
        }
        return new BTCachedContent(spans);
    }

    @Override
    public long getUid() {
        return cache.getUid();
    }

    @Override
    public void release() {
        cache.release();
    }

    @Override
    public NavigableSet<CacheSpan> addListener(String key, Listener listener) {
        return cache.addListener(key, listener);
    }

    @Override
    public void removeListener(String key, Listener listener) {
        cache.removeListener(key, listener);
    }

    @Override
    public NavigableSet<CacheSpan> getCachedSpans(String key) {
        return cache.getCachedSpans(key);
    }

    @Override
    public Set<String> getKeys() {
        return cache.getKeys();
    }

    @Override
    public long getCacheSpace() {
        return cache.getCacheSpace();
    }

    @Override
    public CacheSpan startReadWrite(String key, long position, long length) throws InterruptedException, CacheException {
        // Waits while another reader or writer holds the range; the non-blocking form below
        // returns null instead.
        return cache.startReadWrite(key, position, length);
    }

    @Override
    public CacheSpan startReadWriteNonBlocking(String key, long position, long length) throws CacheException {
        return cache.startReadWriteNonBlocking(key, position, length);
    }

    @Override
    public File startFile(String key, long position, long length) throws CacheException {
        // Gives a file to write the range into; commitFile then adds that file to the cache with
        // its written length.
        return cache.startFile(key, position, length);
    }

    @Override
    public void commitFile(File file, long length) throws CacheException {
        cache.commitFile(file, length);
    }

    @Override
    public void releaseHoleSpan(CacheSpan holeSpan) {
        // Releases the lock that a hole span from startReadWrite holds on its range.
        cache.releaseHoleSpan(holeSpan);
    }

    @Override
    public void removeResource(String key) {
        cache.removeResource(key);
    }

    @Override
    public void removeSpan(CacheSpan span) {
        cache.removeSpan(span);
    }

    @Override
    public boolean isCached(String key, long position, long length) {
        return cache.isCached(key, position, length);
    }

    @Override
    public long getCachedLength(String key, long position, long length) {
        // Length of the cached data that runs on from position, up to length. A negative result is
        // the length of the gap that starts there.
        return cache.getCachedLength(key, position, length);
    }

    @Override
    public long getCachedBytes(String key, long position, long length) {
        // Counts all cached bytes in the range, skipping gaps, not only the leading run.
        return cache.getCachedBytes(key, position, length);
    }

    @Override
    public void applyContentMetadataMutations(String key, ContentMetadataMutations mutations) throws CacheException {
        cache.applyContentMetadataMutations(key, mutations);
    }

    @Override
    public ContentMetadata getContentMetadata(String key) {
        return cache.getContentMetadata(key);
    }
}
