/*
 * Hands out Request2 and MultiRequest objects, taking recycled instances from a pool when one of
 * the right class is there, and drives each single request from a memory lookup to the LoadEngine.
 * run first tries the memory cache and posts a hit straight to the main handler. On a miss it
 * either fails at once for memory-only requests, or registers the request as running, posts any
 * placeholder, cancels an older running request bound to the same target and hands a LoadProcessor
 * to the engine. Requests parked with addToRetryQueue are re-dispatched by run or resume, at most
 * once per second. removeRequest returns requests to the pool, stopAll cancels and clears
 * everything, and resume wakes threads waiting on the pause lock.
 */
package com.dw.core.imageloader.request;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.collection.ArraySet;

import com.dw.core.imageloader.Logger;
import com.dw.core.imageloader.SimpleImageLoader;
import com.dw.core.imageloader.engine.LoadEngine;
import com.dw.core.imageloader.processor.LoadProcessor;
import com.dw.core.imageloader.request.target.BaseTarget;
import com.dw.core.imageloader.request.target.TargetManager;
import com.dw.core.utils.UriUtils;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 请求池,维护一个请求处理队列,也包括暂存或取消已经过期的请求
 */
public class RequestManager {
    /**
     * Static, so tags are shared by every manager; it starts at 43690 and is reset there near the
     * int limit, so generateRequestTag returns values from 43691 to 2147483633 and then repeats.
     */
    private static int requestTagSeed = 43690;
    /**
     * Guards requestTagSeed across all instances, because an instance monitor would not cover a
     * static field.
     */
    private static final Object requestTagLock = new Object();

    /**
     * elapsedRealtime of the last retry pass; it starts at 0, so the first check passes once the
     * device has been up for over a second.
     */
    private long lastRetryCheckTime;

    private final TargetManager targetManager;
    private final AtomicBoolean paused = new AtomicBoolean(false);
    /**
     * resume and stopAll call notifyAll on this object, so threads that wait on it through
     * getPauseLock are woken.
     */
    private final Object pauseLock = new Object();

    //保留Request对象以利复用
    private Semaphore reusePoolSemaphore = new Semaphore(1);  //保证在多线程同时修改复用池的情况下的安全性
    /**
     * Adds are guarded by tryAcquire; a recycle that finds the semaphore busy drops the object
     * instead of blocking.
     */
    private final Vector<IRequest> reusableRequests = new Vector<IRequest>(15);  //Vector是线程安全的

    //仅仅记录正在执行的请求,执行完成的请求即移除
    private final Set<Request2> runningRequests = Collections.synchronizedSet(new ArraySet<Request2>());

    //用于存储需要重试的请求
    private final Set<Request2> retryQueue = new HashSet<>();

    /**
     * Receives placeholders, finished responses and the processors to execute.
     */
    private LoadEngine loadEngine;

    public RequestManager(LoadEngine loadEngine) {
        this.loadEngine = loadEngine;
        targetManager = new TargetManager();
    }

    /**
     * Same pooled-or-new lookup as loadMulti, but nothing is loaded and no request tag is set
     * here.
     */
    public MultiRequest buildMulti() {
        MultiRequest request = takeReusableRequest(MultiRequest.class);
        if (request == null) {
            request = new MultiRequest(this);
        }
        return request;
    }

    /**
     * None of the loadMulti variants sets a request tag; filling the request is left to
     * MultiRequest.loadBitmaps.
     */
    public MultiRequest loadMulti(String[] thumbPaths, int[] targetRes) {
        MultiRequest request = takeReusableRequest(MultiRequest.class); //优先取出可复用对象来节约内存
        if (request == null) {
            request = new MultiRequest(this); //若没有则新建
        }
        request.loadBitmaps(thumbPaths, targetRes);
        return request;
    }

    public MultiRequest loadMulti(Uri[] thumbUris, int[] targetRes) {
        MultiRequest request = takeReusableRequest(MultiRequest.class); //优先取出可复用对象来节约内存
        if (request == null) {
            request = new MultiRequest(this); //若没有则新建
        }
        request.loadBitmaps(thumbUris, targetRes);
        return request;
    }

    public MultiRequest loadMulti(File[] thumbFiles, int[] targetRes) {
        MultiRequest request = takeReusableRequest(MultiRequest.class); //优先取出可复用对象来节约内存
        if (request == null) {
            request = new MultiRequest(this); //若没有则新建
        }
        request.loadBitmaps(thumbFiles, targetRes);
        return request;
    }

    /**
     * Argument order differs from the other overloads: target resources come first, then the
     * resource ids.
     */
    public MultiRequest loadMulti(int[] targetRes, int[] resIds) {
        MultiRequest request = takeReusableRequest(MultiRequest.class); //优先取出可复用对象来节约内存
        if (request == null) {
            request = new MultiRequest(this); //若没有则新建
        }
        request.loadBitmaps(targetRes, resIds);
        return request;
    }

    /**
     * A null or empty path leaves the uri unset; each load variant gives the request a fresh tag
     * from generateRequestTag.
     */
    public Request2 load(String path) {
        Request2 request2 = takeReusableRequest(Request2.class); //优先取出可复用对象来节约内存
        if (request2 == null) {
            request2 = new Request2(this); //若没有则新建
        }
        if (!TextUtils.isEmpty(path)) {
            request2.setUri(Uri.parse(path));
        }
        request2.setRequestTag(generateRequestTag());
        return request2;
    }

    public Request2 load(Uri uri) {
        Request2 request2 = takeReusableRequest(Request2.class); //优先取出可复用对象来节约内存
        if (request2 == null) {
            request2 = new Request2(this);
        }
        request2.setUri(uri);
        request2.setRequestTag(generateRequestTag());
        return request2;
    }

    /**
     * A null file leaves the uri unset, as an empty path does above.
     */
    public Request2 load(File file) {
        Request2 request2 = takeReusableRequest(Request2.class); //优先取出可复用对象来节约内存
        if (request2 == null) {
            request2 = new Request2(this);
        }
        if (file != null) {
            request2.setUri(Uri.fromFile(file));
        }
        request2.setRequestTag(generateRequestTag());
        return request2;
    }

    /**
     * Needs the application context from SimpleImageLoader to be available, since the resource uri
     * is built from its Resources.
     */
    public Request2 load(int resId) {
        Request2 request2 = takeReusableRequest(Request2.class); //优先取出可复用对象来节约内存
        if (request2 == null) {
            request2 = new Request2(this);
        }
        Uri uri = UriUtils.getResIdUri(SimpleImageLoader.getApplicationContext().getResources(), resId);
        request2.setUri(uri);
        request2.setRequestTag(generateRequestTag());
        return request2;
    }

    //加载
    //先尝试从内存缓存中获取图片
    public void run(Request2 request) {
        // A request with no target is not loaded at all, but the retry check at the end still
        // runs.
        if (request != null && request.getTarget() != null) {
            // Clears a cancel flag left from earlier use, for example one set by stopAll or by a
            // newer request on the same target.
            request.setCancelled(false);
            Logger.d("SimpleImageLoader", request.toString());
            try {
                // Records which request tag now owns the target key; isTargetReused compares
                // against this later. A failure is only printed so loading still goes on.
                targetManager.saveTag(request.getTarget().getKey(), request.generateTag());
            } catch (Exception e) {
                e.printStackTrace();
            }
            LoadProcessor loadProcessor = new LoadProcessor(request);
            // The memory lookup runs on the calling thread; only a miss goes to the engine.
            Response response = loadProcessor.loadFromMemory();
            if (response != null && response.isSuccess()) {
                Logger.d("RequestManager", String.format(Locale.getDefault(), "Request %d load memory success", request.getRequestTag()));
                // A memory hit is delivered directly; the request is never added to
                // runningRequests or bound in targetManager.
                loadEngine.sendToMainHandler(true, response);
            } else {
                // Memory-only requests get a FAIL response carrying the error drawable; the return
                // also skips the retry check below.
                if (request.isOnlyMemory()) {
                    Response response1 = request.createResponse();
                    response1.setLoadStatus(LoadStatus.FAIL);
                    response1.setRequestTag(request.getRequestTag());
                    response1.setOnPreDrawListener(request.getOnPreDrawListener());
                    response1.setRetBody(request.getErrorDrawable());
                    response1.setTarget(request.getTarget());
                    loadEngine.sendToMainHandler(false, response1);
                    Logger.d("RequestManager", String.format(Locale.getDefault(), "Request %d load memory failed and only memory", request.getRequestTag()));
                    return;
                } else {
                    // A request already marked running is not started twice, and this return
                    // likewise skips the retry check.
                    if (request.isRunning()) {
                        Logger.d("RequestManager", String.format(Locale.getDefault(), "Request %d is running", request.getRequestTag()));
                        return;
                    } else {
                        if (runningRequests != null) {
                            runningRequests.add(request);
                            Logger.d("RequestManager", "run Queue now size = " + runningRequests.size());
                        }
                        // The placeholder is posted before the engine is asked to run, so the
                        // target shows it while loading.
                        Drawable placeholder = request.getPlaceholderDrawable();
                        if (placeholder != null) {
                            Response holderRes = request.createResponse();
                            holderRes.setLoadStatus(LoadStatus.PLACEHOLDER);
                            holderRes.setRequestTag(request.getRequestTag());
                            holderRes.setOnPreDrawListener(request.getOnPreDrawListener());
                            holderRes.setRetBody(placeholder);
                            holderRes.setTarget(request.getTarget());
                            loadEngine.setPlaceholder(holderRes);
                        }
                        if (request.getTarget() != null) {
                            // If another request still runs for this target it is marked
                            // cancelled, so only the newest request binds to the target.
                            Request2 request2Tmp = targetManager.getRequestWithTarget(request.getTarget());
                            if (request2Tmp != null) {
                                if (request2Tmp.isRunning()) //先将原请求取消
                                {
                                    request2Tmp.setCancelled(true);
                                }
                            }
                            targetManager.saveRequest(request.getTarget(), request);
                        }
                        loadEngine.runRequest(this, loadProcessor);
                    }
                }
            }
        }
        // Retry passes ride on run calls; the timestamp is taken after the pass, so the next one
        // needs another full second.
        if (isRetryIntervalElapsed()) {
            dealRetryQueue();
            lastRetryCheckTime = SystemClock.elapsedRealtime();
        }
    }

    /**
     * Marks the request as not running and parks it; it is not taken out of runningRequests here,
     * and a set keeps each request once.
     */
    public void addToRetryQueue(Request2 request2) {
        if (retryQueue != null) {
            synchronized (retryQueue) {
                if (request2 != null) {
                    request2.setRunning(false);
                    retryQueue.add(request2);
                }
            }
        }
    }

    /**
     * Unbinds the request from its target in targetManager; the running set and the pool are left
     * alone.
     */
    public void removeRequestInTarget(Request2 request2) {
        if (targetManager != null && request2 != null) {
            targetManager.removeRequest(request2.getTarget(), request2);
        }
    }

    /**
     * Clears the running state and then recycles the request, so the caller must not use it
     * afterwards; null reaches recycleRequest, which ignores it.
     */
    public void removeRequest(Request2 request2) {
        if (request2 != null && runningRequests != null) {
            runningRequests.remove(request2);
            request2.setRunning(false);
        }
        recycleRequest(request2);
    }

    /**
     * Same as removeRequest but without recycling, for callers that keep using the request.
     */
    public void onlyRemoveRequest(Request2 request2) {
        if (request2 != null && runningRequests != null) {
            runningRequests.remove(request2);
            request2.setRunning(false);
        }
    }

    /**
     * unInit always runs, even when the object does not get into the pool; contains stops one
     * object from being pooled twice.
     */
    void recycleRequest(IRequest iRequest) {
        if (iRequest != null) {
            iRequest.unInit();
            if (!reusableRequests.contains(iRequest)) {
                if (reusePoolSemaphore.tryAcquire()) {
                    reusableRequests.add(iRequest);
                    reusePoolSemaphore.release();
                }
            }
        }
    }

    //如果复用池中有对象,则取出
    <T> T takeReusableRequest(Class<T> clazz) {
        try {
            // Scans from the tail, so the most recently recycled object is reused first.
            for (int i = reusableRequests.size() - 1; i >= 0; i--) {
                final IRequest iRequest = reusableRequests.get(i);
                //判断取出的对象是否与需要的对象类型一致
                if (iRequest != null && clazz.isInstance(iRequest)) {
                    // If the semaphore is busy this candidate is skipped and the scan goes on to
                    // earlier entries.
                    if (reusePoolSemaphore.tryAcquire()) {
                        if (reusableRequests.remove(iRequest)) {
                            Logger.d("RequestManager", "reuse Request: " + clazz.getSimpleName() + " left size = " + reusableRequests.size());
                            reusePoolSemaphore.release();
                            return (T) iRequest;
                        } else {
                            reusePoolSemaphore.release();
                            // Another thread removed the object first; null makes the caller build
                            // a new request.
                            return null;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Vector.get throws when another thread shrinks the pool below i during the scan; the
            // method then returns null.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Pools a target in targetManager so getReUseTarget can hand it out again.
     */
    public void addToReUseTargetQueue(BaseTarget<?> target) {
        if (targetManager != null && target != null) {
            targetManager.addToRecyclerTargetQueue(target);
        }
    }

    public <T> T getReUseTarget(Class<T> clazz) {
        if (targetManager != null) {
            return targetManager.getRecyclerTarget(clazz);
        }
        return null;
    }

    /**
     * The flag itself is exposed, so callers can read it without going through the manager.
     */
    public AtomicBoolean getPaused() {
        return paused;
    }

    public void pause() {
        Logger.i("RequestManager", "pause task");
        paused.set(true);
    }

    public Object getPauseLock() {
        return pauseLock;
    }

    /**
     * The flag is cleared before notifyAll, so woken waiters see false; resume also triggers a due
     * retry pass.
     */
    public void resume() {
        Logger.i("RequestManager", "resume task");
        paused.set(false);
        synchronized (pauseLock) {
            pauseLock.notifyAll();
        }
        if (isRetryIntervalElapsed()) {
            dealRetryQueue();
            lastRetryCheckTime = SystemClock.elapsedRealtime();
        }
    }

    /**
     * Running and retry requests are cancelled, and the pool, target tags and target bindings are
     * cleared; paused is not reset.
     */
    public void stopAll() {
        Logger.i("RequestManager", "stop all task");
        if (runningRequests != null) {
            // A synchronizedSet must be locked by hand while it is iterated; exceptions in either
            // loop are swallowed so the clears still run.
            synchronized (runningRequests) {
                try {
                    for (Request2 request : runningRequests) {
                        if (request != null) {
                            request.setCancelled(true);
                        }
                    }
                } catch (Exception e) {
                }
                runningRequests.clear();
            }
        }
        if (retryQueue != null) {
            synchronized (retryQueue) {
                try {
                    for (Request2 request : retryQueue) {
                        if (request != null) {
                            request.setCancelled(true);
                        }
                    }
                } catch (Exception e) {
                }
                retryQueue.clear();
            }
        }
        if (reusableRequests != null) {
            reusableRequests.clear();
        }
        targetManager.clearTags();
        targetManager.clearRequest();
        synchronized (pauseLock) {
            pauseLock.notifyAll();
        }
    }

    public LoadEngine getEngine() {
        return loadEngine;
    }

    /**
     * True when the target's recorded tag is no longer this request's. Example: A on a view saves
     * tagA, then B on the same view saves tagB; A now gets true. A null request or target also
     * gives true.
     */
    public boolean isTargetReused(Request2 request) {
        if (request != null && request.getTarget() != null) {
            String tag = null;
            try {
                tag = targetManager.getTag(request.getTarget().getKey());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (tag == null || tag.equals(request.generateTag())) {
                return false;
            } else {
                return true;
            }
        }
        return true;
    }

    /**
     * Every entry leaves the queue in one pass, either re-dispatched or dropped; the retry count
     * grows only for dispatched ones.
     */
    private void dealRetryQueue() {
        if (retryQueue != null) {
            synchronized (retryQueue) {
                if (retryQueue.isEmpty()) {
                    return;
                }
                Iterator<Request2> requestIterator = retryQueue.iterator();
                while (requestIterator.hasNext()) {
                    Request2 request2 = requestIterator.next();
                    if (request2 == null) {
                        return;
                    }
                    if (!isTargetReused(request2) && !request2.isCancelled() && request2.isAllowRetry()
                            && (request2.getMaxRetryCount() < 0 || request2.getRetryCount() < request2.getMaxRetryCount())) {  //对请求有效进行判断
                        request2.setRetryCount(request2.getRetryCount() + 1);  //重试次数加一
                        if (runningRequests != null) {
                            runningRequests.add(request2);
                        }
                        if (request2.getTarget() != null) {
                            loadEngine.runRequest(this, new LoadProcessor(request2));
                        }
                        requestIterator.remove();
                        Logger.d("RequestManager", "dealRetryQueue: retryQueue size=" + retryQueue.size());
                    } else {
                        requestIterator.remove();
                    }
                }
            }
        }
    }

    /**
     * Strictly more than 1000 ms since the last pass.
     */
    private boolean isRetryIntervalElapsed() {
        long DEFAULT_RETRY_QUEUE_DEAL_INTERVAL = 1000;
        return SystemClock.elapsedRealtime() - lastRetryCheckTime > DEFAULT_RETRY_QUEUE_DEAL_INTERVAL;
    }

    /**
     * Example: the first call returns 43691; when a tag passes 2147483632 that tag is still
     * returned and the seed goes back to 43690.
     */
    public static int generateRequestTag() {
        synchronized (requestTagLock) { //保证这里获取的tag唯一性
            int tag = ++requestTagSeed;
            //接近int上限时重置,避免溢出为负值
            if (tag > 2147483632) {
                requestTagSeed = 43690;
            }
            return tag;
        }
    }

}
