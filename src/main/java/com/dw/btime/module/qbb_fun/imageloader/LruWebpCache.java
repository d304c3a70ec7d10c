/*
 * Caches FrameSequenceDrawable instances per key, with each key holding a list of weak references,
 * so one key can hold several drawables and collected ones drop out. The map is access-ordered:
 * get and put move a key to the tail, and trimToSize evicts from the head, the least recently used
 * key. The count field totals references across all lists and is what maxSize limits. Every
 * mutation holds the instance lock.
 */
package com.dw.btime.module.qbb_fun.imageloader;

import com.dw.aniwebp.FrameSequenceDrawable;
import com.dw.core.utils.ArrayUtils;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

public class LruWebpCache {
    private final LinkedHashMap<String, LinkedList<WeakReference<FrameSequenceDrawable>>> entries;

    private final int maxSize;
    /**
     * Counts weak references, including cleared ones not yet pruned, so it can exceed the number
     * of live drawables.
     */
    private int count;

    /**
     * @param maxSize the maximum number of drawables kept in the cache.
     */
    public LruWebpCache(int maxSize) {
        if (maxSize <= 0) {
            throw new IllegalArgumentException("maxSize <= 0");
        }
        this.maxSize = maxSize;
        // The true flag makes iteration follow access order, which trimToSize relies on.
        this.entries = new LinkedHashMap<String, LinkedList<WeakReference<FrameSequenceDrawable>>>(0, 0.75f, true);
    }

    /**
     * Caches {@code drawable} for {@code key}. The key is moved to the
     * head of the queue.
     *
     * @return always true.
     */
    public boolean put(String key, FrameSequenceDrawable drawable) {
        if (key == null || drawable == null) {
            throw new NullPointerException("key == null || value == null");
        }


        synchronized (this) {
            LinkedList<WeakReference<FrameSequenceDrawable>> list = entries.get(key);
            if (list == null) {
                list = new LinkedList<WeakReference<FrameSequenceDrawable>>();
                entries.put(key, list);
            }
            // Appends rather than replaces. For example, with maxSize 3, keys A (2 refs, least
            // recent) and B (1 ref), a second put on B raises count to 4 and evicts all of A,
            // leaving 2.
            list.add(new WeakReference<FrameSequenceDrawable>(drawable));
            count++;
            trimToSize(maxSize);
        }

        return true;
    }

    public FrameSequenceDrawable get(String key) {
        if (key == null) {
            throw new NullPointerException("key == null");
        }

        synchronized (this) {
            // Prunes collected references first so count drops for them.
            removeClearedRefs(key);
            LinkedList<WeakReference<FrameSequenceDrawable>> list = entries.get(key);
            if (ArrayUtils.isNotEmpty(list)) {
                for (WeakReference<FrameSequenceDrawable> item : list) {
                    if (item != null && item.get() != null) {
                        FrameSequenceDrawable drawable = item.get();
                        // Returns the first live drawable whose isAttachToView is false, or null
                        // when every live one is attached.
                        if (drawable.isAttachToView()) {
                            continue;
                        }
                        return drawable;
                    }
                }
            } else {
                entries.remove(key);
            }
        }
        return null;
    }

    public void remove(String key) {
        if (key == null) {
            throw new NullPointerException("key == null");
        }
        synchronized (this) {
            LinkedList<WeakReference<FrameSequenceDrawable>> list = entries.remove(key);
            // Subtracts the whole list length, cleared refs included, which matches what put
            // added.
            count -= ArrayUtils.getSize(list);
        }
    }

    public void clear() {
        trimToSize(-1); // -1 will evict 0-sized elements
    }

    /**
     * Remove the eldest entries until the total of remaining entries is at or
     * below the requested size.
     *
     * @param maxSize the maximum size of the cache before returning. May be -1
     *                to evict even 0-sized elements.
     */
    private void trimToSize(int maxSize) {
        while (true) {
            synchronized (this) {
                // Throws when count is negative, or when no keys remain but count is not zero.
                if (count < 0 || (entries.isEmpty() && count != 0)) {
                    throw new IllegalStateException(getClass().getName()
                            + ".sizeOf() is reporting inconsistent results!");
                }

                if (count <= maxSize || entries.isEmpty()) {
                    break;
                }
                // Evicts the head key's whole list at once, so one eviction can drop count well
                // below maxSize.
                Map.Entry<String, LinkedList<WeakReference<FrameSequenceDrawable>>> toEvict = entries
                        .entrySet().iterator().next();
                if (toEvict == null) {
                    break;
                }
                String key = toEvict.getKey();
                LinkedList<WeakReference<FrameSequenceDrawable>> value = entries.remove(key);
                count -= ArrayUtils.getSize(value);
            }
        }
    }

    /**
     * Runs only inside get's synchronized block, and drops keys whose lists end up empty.
     */
    private void removeClearedRefs(String key) {
        LinkedList<WeakReference<FrameSequenceDrawable>> list = entries.get(key);
        if (ArrayUtils.isNotEmpty(list)) {
            for (int i = list.size() - 1; i >= 0; i--) {
                WeakReference<FrameSequenceDrawable> item = list.get(i);
                if (item == null || item.get() == null) {
                    list.remove(item);
                    count--;
                }
            }
            if (ArrayUtils.isEmpty(list)) {
                entries.remove(key);
            }
        } else {
            entries.remove(key);
        }
    }
}
