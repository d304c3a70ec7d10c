/*
 * Tracks which request currently owns each target key, pools targets after unInit for reuse, and
 * keeps a string tag map. Requests are stored and removed under one lock, and a removal only
 * happens when the caller still owns the slot, so a newer request for the same target is not
 * dropped. Keys come from each target's getKey, and a target whose wrapped target is null is never
 * stored or looked up.
 */
package com.dw.core.imageloader.request.target;

import com.dw.core.imageloader.Logger;
import com.dw.core.imageloader.request.Request2;

import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * 管理target
 */
public class TargetManager {
    /**
     * Makes the read-compare-remove in removeRequest atomic with respect to saveRequest; the
     * Hashtable by itself synchronises only single calls.
     */
    private final Object lock = new Object();
    
    /**
     * 用于保存受影响的Tag， 不同的target可以共同影响一个tag
     */
    private final Map<String, String> tags = Collections.synchronizedMap(new HashMap<String, String>());


    /**
     * 回收池，避免过多的创建对象，导致过多的内存碎片
     */
    private final List<BaseTarget<?>> recyclerTargets = new Vector<BaseTarget<?>>(15);

    /**
     * 保存request，方便判断是否已经被执行
     */
    private final Hashtable<String, Request2> requests = new Hashtable<String, Request2>();

    /**
     * 保存Request, key为target的key
     *
     * @param target
     * @param request
     */
    public void saveRequest(BaseTarget<?> target, Request2 request) {
        synchronized (lock) {
            // A request for a target with no wrapped target is not saved, since its key would be
            // only the bare index.
            if (target != null && target.getTarget() != null && request != null) {
                requests.put(target.getKey(), request);
            }
        }
    }

    /**
     * 从保存的request中移除
     *
     * @param target
     * @param request
     */
    public void removeRequest(BaseTarget<?> target, Request2 request) {

        synchronized (lock) {
            if (target == null || target.getTarget() == null) {
                return;
            }
            Request2 request1 = requests.get(target.getKey());
            // 如果得到的request是同一个对象，可以放心的cancel, 如果不是同一个对象，就不要cancel, 因为
            // 会有另外一个request已经占有了这个坑
            if (request1 == request) {
                // When the stored request and the passed request are both null, the identity check
                // passes, but nothing is removed or logged.
                if (requests.remove(target.getKey()) != null && request != null)
                    Logger.d(TargetManager.class.getSimpleName(), "remove key-request " + request.getRequestTag());
            } else {
                if (request != null && request1 != null)
                    Logger.d(TargetManager.class.getSimpleName(),
                            "no need remove key-request " + request1.getRequestTag() + " " + request.getRequestTag());
            }
        }
    }

    /**
     * 通过target得到request
     *
     * @param target
     * @return
     */
    public Request2 getRequestWithTarget(BaseTarget<?> target) {
        // This read takes no lock and relies on Hashtable's own per-call synchronisation.
        if (target != null && target.getTarget() != null) {
            return requests.get(target.getKey());
        }
        return null;
    }


    /**
     * 清除所有request
     */
    public void clearRequest() {
        requests.clear();
    }


    /**
     * 保存Target，方便对象的重用，而不是重新创建
     *
     * @param target
     */
    public void addToRecyclerTargetQueue(BaseTarget<?> target) {
        if (target != null) {//clear everything before save
            // unInit runs even when the target is already pooled, and the contains check uses
            // equals, so a target is pooled at most once.
            target.unInit();

            if (!recyclerTargets.contains(target)) {
                // The pool has no size limit; the Vector capacity of 15 is only its starting size.
                recyclerTargets.add(target);
            }
        }
    }

    /**
     * 从Target Pool中删除对应的target
     * @param _class
     * @param <T>
     * @return
     */
    public <T> T getRecyclerTarget(Class<T> _class) {

        try {
            // pick from the tail, will faster
            for (int i = recyclerTargets.size() - 1; i >= 0; i--) {
                BaseTarget<?> fallbackTarget = recyclerTargets.get(i);
                if (fallbackTarget != null) {
                    if (_class.isInstance(fallbackTarget)) {
                        // The scan starts at the tail and stops at the first instance of the
                        // class. If another thread removed that element first, null is returned
                        // instead of trying earlier entries.
                        boolean result = recyclerTargets.remove(fallbackTarget);

                        if (result) {
                            Logger.d(TargetManager.class.getSimpleName(),
                                    "reuse Target: " + _class.getSimpleName() + " left size = " + recyclerTargets.size());

                            // This unchecked cast holds because isInstance matched.
                            return (T) fallbackTarget;
                        }
                        return null;

                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;

    }

    /* ************************************util tags**************************************************** */
    /**
     * 根据target保存tag，这些tag用作控制哪些view会从哪些纹理ID中取得
     *
     * @param key
     * @param value
     */
    public void saveTag(String key, String value) {

        if (tags != null) {
            // A later save under the same key replaces the earlier value.
            tags.put(key, value);
        } else {
            throw new RuntimeException("TargetMap is null");
        }
    }

    /**
     * 返回指定tag的对应纹理ID
     *
     * @param key
     * @return
     */
    public String getTag(String key) {
        if (tags != null) {
            return tags.get(key);
        }
        throw new RuntimeException("TargetMap is null");
    }

    /**
     * 清空tag
     */
    public void clearTags() {
        if (tags != null) {
            tags.clear();
        }
    }

}
