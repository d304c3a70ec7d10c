/*
 * Keeps drawables keyed by URL in one process-wide LRU cache, each held through a SoftReference so
 * the garbage collector can reclaim it under memory pressure. save ignores empty URLs and null
 * drawables. getCache returns a drawable only while it is still reachable and has no callback.
 * ImageCacheMgr calls clearCache whenever it trims or clears its own bitmap cache.
 */
package com.dw.core.imageloader;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.collection.LruCache;

import java.lang.ref.SoftReference;

public class AnimatedDrawableCacheMgr {

    private static AnimatedDrawableCacheMgr instance;
    /**
     * The capacity counts entries, not bytes, because LruCache's default sizeOf is 1 per entry; an
     * eleventh URL evicts the least recently accessed one.
     */
    private final LruCache<String, SoftReference<Drawable>> cache = new LruCache<>(10);

    public static AnimatedDrawableCacheMgr getInstance(){
        if(instance == null){
            synchronized (AnimatedDrawableCacheMgr.class){
                if(instance == null){
                    instance = new AnimatedDrawableCacheMgr();
                }
            }
        }
        return instance;
    }

    private AnimatedDrawableCacheMgr(){

    }

    public void save(String url, Drawable drawable) {
        if(!TextUtils.isEmpty(url) && drawable != null){
            cache.put(url, new SoftReference<>(drawable));
        }
    }

    public Drawable getCache(String url) {
        if(TextUtils.isEmpty(url)){
            return null;
        }
        // A cleared reference is not removed here; its entry stays until the LRU evicts it or
        // clearCache runs.
        SoftReference<Drawable> ref = cache.get(url);
        if(ref != null){
            Drawable drawable = ref.get();
            // only hand out a drawable that is not attached to a callback
            if(drawable != null && drawable.getCallback() == null){
                return drawable;
            }
        }
        return null;
    }

    public void clearCache() {
        if(cache != null){
            try{
                cache.evictAll();
            }catch (Exception ignore){}
        }
    }
}
