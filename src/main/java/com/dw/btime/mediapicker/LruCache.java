/*
 * Caches values in a size-bounded LRU map of strong references, backed by a weak-reference map for
 * every key ever put. A value evicted from the LRU part can still be returned by get while
 * something else keeps it reachable. All public methods are synchronized, and put and get first
 * purge weak entries whose values the garbage collector has cleared.
 */
package com.dw.btime.mediapicker;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class LruCache<K, V> {
    private final HashMap<K, KeyedWeakReference<K, V>> weakRefs =
            new HashMap<K, KeyedWeakReference<K, V>>();
    private ReferenceQueue<V> referenceQueue = new ReferenceQueue<V>();
    private final HashMap<K, V> lruMap;

    public LruCache(final int maxSize) {
        // Access order means each get moves an entry to the newest end. Once size exceeds maxSize,
        // the least recently used entry is dropped: with maxSize 2, putting A, B and then C evicts
        // A.
        lruMap = new LinkedHashMap<K, V>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
                return size() > maxSize;
            }
        };
    }

    static class KeyedWeakReference<K, V> extends WeakReference<V> {
        K key;

        public KeyedWeakReference(K key, V v, ReferenceQueue<V> q) {
            super(v, q);
            this.key = key;
        }
    }

    private void expungeStaleEntries() {
        for (KeyedWeakReference<K, V> keyedReference =
             (KeyedWeakReference<K, V>) referenceQueue.poll();
             keyedReference != null;
             keyedReference = (KeyedWeakReference<K, V>) referenceQueue.poll()) {
            // The key may have been put again after this reference was queued. Removing only when
            // the map still holds this same reference keeps the newer entry.
            if (weakRefs.get(keyedReference.key) == keyedReference) {
                weakRefs.remove(keyedReference.key);
            }
        }
    }

    public synchronized V put(K key, V value) {

        expungeStaleEntries();
        lruMap.put(key, value);

        KeyedWeakReference<K, V> ref =
                weakRefs.put(key, new KeyedWeakReference<K, V>(key, value, referenceQueue));

        // Returns the previous value for the key if its weak reference still holds it, otherwise
        // null.
        return ref == null ? null : ref.get();
    }


    public synchronized V get(K key) {
        expungeStaleEntries();
        V ret = lruMap.get(key);
        if (ret != null) return ret;
        // A value found only through the weak map is returned without being put back into the LRU
        // map.
        KeyedWeakReference<K, V> ref = weakRefs.get(key);
        return ref == null ? null : ref.get();
    }


    public synchronized void clear() {
        lruMap.clear();
        weakRefs.clear();
        // Because a new queue replaces the old one, references from the discarded entries are
        // never polled.
        referenceQueue = new ReferenceQueue<V>();
    }
}
