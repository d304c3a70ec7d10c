package com.dw.player.component;

import com.dw.player.Logger;
import com.dw.player.cache.BTSimpleCache;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheKeyFactory;
import com.google.android.exoplayer2.upstream.cache.CacheWriter;

import java.util.Map;

/**
 * Loads the range of dataSpec into the cache ahead of playback. When done, failed or cancelled it
 * takes itself out of the task map (keyed by the cache key of its data spec).
 */
public class PreCacheRunnable implements Runnable {
    private final Map<String, PreCacheRunnable> tasks;
    private final DataSpec dataSpec;
    private final BTSimpleCache cache;
    private final String userAgent;
    private volatile boolean cancelled;
    private volatile CacheWriter cacheWriter;

    public PreCacheRunnable(Map<String, PreCacheRunnable> tasks, DataSpec dataSpec, BTSimpleCache cache, String userAgent) {
        this.tasks = tasks;
        this.dataSpec = dataSpec;
        this.cache = cache;
        this.userAgent = userAgent;
    }

    /**
     * Stops the loading; what was loaded stays in the cache.
     */
    public void cancel() {
        cancelled = true;
        CacheWriter writer = cacheWriter;
        if (writer != null) {
            writer.cancel();
        }
    }

    @Override
    public void run() {
        try {
            if (cancelled) {
                return;
            }
            CacheDataSource dataSource = new CacheDataSource(cache, new DefaultHttpDataSource(userAgent));
            cacheWriter = new CacheWriter(dataSource, dataSpec, null, null);
            if (cancelled) {
                return;
            }
            cacheWriter.cache();
            Logger.d("PreCacheRunnable", "pre cache done: " + dataSpec.uri);
        } catch (Exception e) {
            Logger.d("PreCacheRunnable", "pre cache stopped: " + e.getMessage());
        } finally {
            if (tasks != null) {
                tasks.remove(CacheKeyFactory.DEFAULT.buildCacheKey(dataSpec), this);
            }
        }
    }
}
