/*
 * Runs image load requests on background thread pools and hands each outcome back to the UI
 * thread. One shared engine owns a cache pool, a download pool, an unbounded pool for requests
 * flagged as independent, and a single-thread pool for closing connections. runRequest queues
 * LoadTask work and runAsyncRequest queues AsyncRequestRunnable work. That work reports back
 * through sendToMainHandler and setPlaceholder, which deliver at once when already on the main
 * looper. Otherwise they post the Response to a main-looper Handler, which applies it to an
 * ImageView or an ITarget and then releases the Response with unInit.
 */
package com.dw.core.imageloader.engine;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.dw.core.imageloader.Logger;
import com.dw.core.imageloader.gif.GifDrawable;
import com.dw.core.imageloader.lifecycle.LifeCycleManager;
import com.dw.core.imageloader.listener.OnPreDrawListener;
import com.dw.core.imageloader.processor.LoadProcessor;
import com.dw.core.imageloader.request.Request2;
import com.dw.core.imageloader.request.RequestManager;
import com.dw.core.imageloader.request.Response;
import com.dw.core.imageloader.request.target.BaseTarget;
import com.dw.core.imageloader.request.target.ITarget;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import unnamed.LoadTask;

/**
 * Process-wide singleton, built only through getInstance, so every RequestManager shares the same
 * pools, Handler and LifeCycleManager.
 */
public class LoadEngine {
    /**
     * Volatile is needed for the double-checked locking in getInstance, so no thread sees a partly
     * constructed engine.
     */
    private static volatile LoadEngine instance;

    /**
     * Set as the uncaught-exception handler of every thread the three factories create; field
     * initializers run before the constructor body, so it is ready before any factory uses it.
     */
    private CrashHandler          crashHandler = CrashHandler.getInstance();

    /*
     * 缓存线程池，用于cache加载和请求分发
     */
    private ExecutorService       cacheExecutor;
    /*
     * 下载线程池，用于网络请求
     */
    private ExecutorService       downloadExecutor;
    /**
     * Its one worker runs the runnables given to closeConnection one at a time, in the order they
     * were submitted.
     */
    private ExecutorService closeExecutor = Executors.newSingleThreadExecutor();

    /*
     * 独立线程池
     */
    private ExecutorService independenceExecutor;

    /**
     * Bound to the main looper, so handleMessage and the deliver methods it calls always run on
     * the UI thread, where views may be changed.
     */
    private Handler mainHandler;
    /**
     * Maps a View, Activity or either kind of Fragment to its RequestManager for the with methods.
     */
    private LifeCycleManager      lifeCycleManager;

    /**
     * Either argument may be null, in which case the built-in pool below is created; a non-null
     * executor is used as given.
     */
    private LoadEngine(ExecutorService customCacheExecutor, ExecutorService customDownloadExecutor) {
        ExecutorService cacheService = customCacheExecutor;
        ExecutorService downloadService = customDownloadExecutor;
        if (cacheService == null) {
            // 缓存线程池，并发数为6
            ThreadFactory cacheThreadFactory = new ThreadFactory() {
                private final AtomicInteger threadCounter = new AtomicInteger(1);

                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "LoadEngine-Cache" + threadCounter.getAndIncrement());
                    // A new Thread takes its daemon flag and priority from the thread that creates
                    // it, so both are reset here to make pool threads the same whichever caller
                    // triggered their creation.
                    if (t.isDaemon()) {
                        t.setDaemon(false);
                    }
                    if (t.getPriority() != Thread.NORM_PRIORITY) {
                        t.setPriority(Thread.NORM_PRIORITY);
                    }
                    t.setUncaughtExceptionHandler(crashHandler);
                    return t;
                }
            };
            // Overriding offer turns the queue into a stack: ThreadPoolExecutor calls offer once
            // all core threads are busy, so the newest task runs first. Example: with all six
            // threads busy, submitting A, B, C leaves the deque as C, B, A, and the next free
            // thread takes C. The deque is unbounded and core equals max, so the pool never grows
            // past six and execute never rejects for lack of room.
            LinkedBlockingDeque linkedBlockingDeque = new LinkedBlockingDeque() {
                @Override
                public boolean offer(Object o) {
                    return this.offerFirstTask((Runnable) o);
                }

                public boolean offerFirstTask(Runnable e) {
                    return offerFirst(e);
                }
            };
            // Six core and six maximum threads with a 30 s keep-alive; allowCoreThreadTimeOut
            // below lets even core threads exit when idle, so the pool can shrink to zero.
            ThreadPoolExecutor cacheThreadPool = new ThreadPoolExecutor(6, 6, 30, TimeUnit.SECONDS,
                    linkedBlockingDeque, cacheThreadFactory);
            cacheService = cacheThreadPool;
            cacheThreadPool.allowCoreThreadTimeOut(true);
        }
        if (downloadService == null) {
            // 网络请求
            ThreadFactory downThreadFactory = new ThreadFactory() {
                private final AtomicInteger threadCounter = new AtomicInteger(1);

                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "LoadEngine-Down" + threadCounter.getAndIncrement());
                    if (t.isDaemon()) {
                        t.setDaemon(false);
                    }
                    if (t.getPriority() != Thread.NORM_PRIORITY) {
                        t.setPriority(Thread.NORM_PRIORITY);
                    }
                    t.setUncaughtExceptionHandler(crashHandler);
                    return t;
                }
            };
            // Same newest-first queue as the cache pool, so the latest download request is served
            // first.
            LinkedBlockingDeque linkedBlockingDeque = new LinkedBlockingDeque() {
                @Override
                public boolean offer(Object o) {
                    return this.offerFirstTask((Runnable) o);
                }

                public boolean offerFirstTask(Runnable e) {
                    return offerFirst(e);
                }
            };
            //并发数为4
            ThreadPoolExecutor downloadThreadPool = new ThreadPoolExecutor(4, 4, 10, TimeUnit.SECONDS,
                    linkedBlockingDeque, downThreadFactory);
            downloadService = downloadThreadPool;
            // Four threads, each exiting after 10 s idle, core threads included.
            downloadThreadPool.allowCoreThreadTimeOut(true);
        }
        //独立线程池
        independenceExecutor = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 3, TimeUnit.SECONDS,
                new SynchronousQueue<Runnable>(), new ThreadFactory() {
                    // Numbers the threads of the independent pool, which has no core threads, no
                    // thread cap and a SynchronousQueue: each submission is handed to an idle
                    // thread or starts a new one at once, and idle threads exit after 3 s.
                    private final AtomicInteger threadCounter = new AtomicInteger(1);
                    @Override
                    public Thread newThread(Runnable r) {
                        Thread t = new Thread(r, "LoadEngine-Independence" + threadCounter
                                .getAndIncrement());
                        if (t.isDaemon()) {
                            t.setDaemon(false);
                        }
                        if (t.getPriority() != Thread.NORM_PRIORITY) {
                            t.setPriority(Thread.NORM_PRIORITY);
                        }
                        t.setUncaughtExceptionHandler(crashHandler);
                        return t;
                    }
                });

        // Custom or default executors are fixed here; the independent pool is always the built-in
        // one.
        cacheExecutor = cacheService;
        downloadExecutor = downloadService;
        lifeCycleManager = new LifeCycleManager();

        // Message codes are 10 for a result, 11 for an error and 12 for a placeholder, matching
        // what sendToMainHandler and setPlaceholder post; a message whose obj is not a Response is
        // ignored.
        mainHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.obj instanceof Response) {
                    Response res = (Response) msg.obj;
                    switch (msg.what) {
                        case 10:
                            deliverResult(res.getOnPreDrawListener(), res.getTarget(),
                                    res.getRetBody(),res.getRequestTag());
                            break;
                        case 11:
                            // The error branch passes only a Drawable body; anything else becomes
                            // null, which clears an ImageView target.
                            if (res.getRetBody() != null && res.getRetBody() instanceof Drawable) {
                                deliverError(res.getOnPreDrawListener(), res.getTarget(), (Drawable)res.getRetBody(),res.getRequestTag());
                            } else {
                                deliverError(res.getOnPreDrawListener(), res.getTarget(), null,res.getRequestTag());
                                Logger.w("LoadEngine","res.getRetBody is null or not Drawable in MSG_FAILED");
                            }
                            break;
                        case 12:
                            // As with errors, a body that is not a Drawable is delivered as null
                            // and a warning is logged.
                            if (res.getRetBody() != null && res.getRetBody() instanceof Drawable)
                                deliverPlaceholder(res.getOnPreDrawListener(), res.getTarget(),
                                        (Drawable)res.getRetBody(), res.getRequestTag());
                            else {
                                deliverPlaceholder(res.getOnPreDrawListener(), res.getTarget(), null,res.getRequestTag());
                                Logger.w("LoadEngine","res.getRetBody is null or not Drawable in MSG_PLACEHOLDER");
                            }
                            break;
                    }
                    // The Response is released after every code, unknown ones included, so a
                    // caller must not touch it after posting.
                    res.unInit();
                }
            }
        };
    }

    /**
     * Only the call that actually creates the engine uses these executors; any later call, or one
     * after getInstance() has already run, returns the existing engine and ignores its arguments.
     */
    public static LoadEngine getInstance(ExecutorService customCacheExecutor,
                                         ExecutorService customDownloadExecutor) {
        if (instance == null) {
            synchronized (LoadEngine.class) {
                if (instance == null) {
                    instance = new LoadEngine(customCacheExecutor, customDownloadExecutor);
                }
            }
        }
        return instance;
    }

    public static LoadEngine getInstance() {
        if (instance == null) {
            synchronized (LoadEngine.class) {
                if (instance == null) {
                    instance = new LoadEngine(null, null);
                }
            }
        }
        return instance;
    }

    /**
     * Each with overload returns the RequestManager the LifeCycleManager keeps for that component,
     * passing this engine along.
     */
    public RequestManager with(View view) {
        return lifeCycleManager.getComponentRequestManager(this, view);
    }

    public RequestManager with(Activity activity) {
        return lifeCycleManager.getComponentRequestManager(this, activity);
    }

    public RequestManager with(android.app.Fragment fragment) {
        return lifeCycleManager.getComponentRequestManager(this, fragment);
    }

    public RequestManager with(androidx.fragment.app.Fragment fragment) {
        return lifeCycleManager.getComponentRequestManager(this, fragment);
    }

    /**
     * A null processor or a processor without a Request2 is dropped silently. Independent requests
     * go to the independent pool, others to the cache pool. A failed submission, such as a
     * rejection after unInitAll has shut the pools down, is printed and the request ends with no
     * callback.
     */
    public void runRequest(RequestManager requestManager, LoadProcessor process) {
        if (process == null) {
            return;
        }

        Request2 request2 = process.getRequest2();
        if (request2 == null) {
            return;
        }

        if (request2.isIndependence()) {//独立线程请求
            runIndependenceRequest(requestManager,process,false);
        }else {//加入缓存线程池
            if (cacheExecutor != null) {
                try {
                    cacheExecutor.execute(new LoadTask(this, requestManager, process));
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Same checks and routing as runRequest, but the work is wrapped in AsyncRequestRunnable and
     * non-independent requests use the download pool.
     */
    public void runAsyncRequest(RequestManager requestManager, LoadProcessor process) {
        if (process == null) {
            return;
        }

        Request2 request2 = process.getRequest2();
        if (request2 == null) {
            return;
        }


        if (request2.isIndependence()) {//独立线程请求
            runIndependenceRequest(requestManager,process,true);
        }else {//加入下载线程池
            if (downloadExecutor != null) {
                try {
                    downloadExecutor.execute(new AsyncRequestRunnable(this, requestManager, process));
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * isAsync picks the runnable type; the callers above have already rejected a null processor or
     * Request2.
     */
    public void runIndependenceRequest(RequestManager requestManager,LoadProcessor process,boolean isAsync){

        if (independenceExecutor != null){
            try {
                if (isAsync)
                    independenceExecutor.execute(new AsyncRequestRunnable(this,requestManager,process));
                else
                    independenceExecutor.execute(new LoadTask(this, requestManager, process));
            }catch (Exception e){
                e.printStackTrace();
            }catch (OutOfMemoryError er){
                er.printStackTrace();
            }
        }
    }

    /**
     * shutdownNow interrupts running tasks and drops queued ones; the fields stay set, so later
     * run calls reach the stopped executors and their rejection is caught and printed.
     */
    public void unInitAll() {
        if (cacheExecutor != null)
            cacheExecutor.shutdownNow();
        if (downloadExecutor != null)
            downloadExecutor.shutdownNow();
        if (independenceExecutor != null)
            independenceExecutor.shutdownNow();
    }

    /**
     * @param isResult true: 分发结果 (msg.what = 10)
     *                 false: 分发错误 (msg.what = 11)
     *                 res.getRetBody() may be null
     */
    public void sendToMainHandler(boolean isResult, Response res) {
        // Null is ignored, so no delivery and no unInit take place.
        if (res == null) {
            return;
        }
        // On the main looper delivery finishes before this method returns, so a UI-thread caller
        // sees the target updated at once; from any other thread the message is only queued.
        if (Looper.getMainLooper() == Looper.myLooper()){//直接回调不执行Handler
            if (isResult)
                deliverResult(res.getOnPreDrawListener(), res.getTarget(),
                        res.getRetBody(), res.getRequestTag());
            else if (res.getRetBody() != null && res.getRetBody() instanceof Drawable)
                deliverError(res.getOnPreDrawListener(), res.getTarget(), (Drawable)res.getRetBody(), res.getRequestTag());
            else
                deliverError(res.getOnPreDrawListener(), res.getTarget(), null, res.getRequestTag());
            // Released here because no message will carry it to the Handler.
            res.unInit();
        }else {
            // Example: a worker thread calling with isResult false posts code 11, which the
            // Handler routes to its error branch.
            Message msg = mainHandler.obtainMessage(isResult ? 10 : 11);
            msg.obj = res;
            mainHandler.sendMessage(msg);
        }
    }

    /**
     * @param res res.getRetBody() is Drawable,may be null
     */
    public void setPlaceholder(Response res) {
        if (res == null) {
            return;
        }
        // On the main thread only a Drawable body is delivered; a null body leaves the target
        // unchanged, while through the Handler a null body is delivered and clears an ImageView.
        if (Looper.getMainLooper() == Looper.myLooper()){//直接回调不执行Handler
            if (res.getRetBody() != null && res.getRetBody() instanceof Drawable)
                deliverPlaceholder(res.getOnPreDrawListener(), res.getTarget(),
                        (Drawable)res.getRetBody(), res.getRequestTag());
        }else {
            // The Handler releases the Response after showing the placeholder, so the caller must
            // not reuse it once posted.
            Message msg = mainHandler.obtainMessage(12);
            msg.obj = res;
            mainHandler.sendMessage(msg);
        }
    }

    /*
     * 分发结果
     */
    private void deliverResult(OnPreDrawListener onPreDrawListener, BaseTarget<?> baseTarget,
                               Object result,int requestTag) {
        // With no target wrapper there is nothing to update, and recycler is not called either.
        if (baseTarget == null) {
            return;
        }
        if (onPreDrawListener != null) {
            // The listener may swap or transform the result; whatever it returns is used, even
            // null.
            result = onPreDrawListener.onResultPreDraw(result, requestTag);
        }
        Object target = baseTarget.getTarget();
        if (target != null) {
            // An ImageView accepts only a Bitmap or a Drawable; any other result type leaves the
            // view unchanged.
            if (target instanceof ImageView) {
                if (result instanceof Bitmap) {
                    ((ImageView) target).setImageBitmap((Bitmap)result);
                } else if (result instanceof Drawable) {
                    ((ImageView) target).setImageDrawable((Drawable)result);
                    // A GifDrawable is started once set if it is not running already, so it
                    // animates without being restarted.
                    if (result instanceof GifDrawable && !((GifDrawable) result).isStarted()){
                        ((GifDrawable) result).start();
                    }
                }
            } else if (target instanceof ITarget) {
                // Exceptions from a custom target are printed and swallowed, so they never escape
                // into the Handler's dispatch on the main thread.
                try{
                    ((ITarget) target).loadResult(result,requestTag);
                    if (result instanceof GifDrawable && !((GifDrawable) result).isStarted()){
                        ((GifDrawable) result).start();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }

        // Runs whenever the wrapper is non-null, even if the view is gone; only the result path
        // calls recycler, the placeholder and error paths do not.
        baseTarget.recycler();
    }

    /**
     * 分发占位
     *
     * @param onPreDrawListener listener,may be null
     * @param baseTarget         target
     * @param placeholder       占位图
     *
     */
    private void deliverPlaceholder(OnPreDrawListener onPreDrawListener,
                                    BaseTarget<?> baseTarget, Drawable placeholder,int requestTag) {
        // A null wrapper ends delivery; a null placeholder set on an ImageView clears its image.
        if (baseTarget == null) {
            return;
        }
        if (onPreDrawListener != null) {
            // The listener may substitute another placeholder, and its return value is used as is.
            placeholder = onPreDrawListener.onPlaceHolderPreDraw(placeholder, requestTag);
        }
        Object target = baseTarget.getTarget();
        if (target != null) {
            if (target instanceof ImageView) {
                ((ImageView) target).setImageDrawable(placeholder);
            } else if (target instanceof ITarget) {
                // Failures in a custom target's placeholder handling are printed and not passed
                // on.
                try{
                    ((ITarget) target).loadPlaceholder(placeholder,requestTag);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 分发错误
     *
     * @param onPreDrawListener onPreDrawListener,may be null
     * @param baseTarget         target
     * @param error             错误
     *
     */
    private void deliverError(OnPreDrawListener onPreDrawListener, BaseTarget<?> baseTarget,
                              Drawable error,int requestTag) {
        // A null wrapper ends delivery; a null error drawable set on an ImageView clears its
        // image.
        if (baseTarget == null) {
            return;
        }
        if (onPreDrawListener != null) {
            // The listener may replace the error drawable, and its return value, null included, is
            // what gets shown.
            error = onPreDrawListener.onErrorDrawablePreDraw(error,requestTag);
        }
        Object target = baseTarget.getTarget();
        if (target != null) {
            if (target instanceof ImageView) {
                ((ImageView) target).setImageDrawable(error);
            } else if (target instanceof ITarget) {
                // Failures in a custom target's error handling are printed and not passed on.
                try{
                    ((ITarget) target).loadError(error,requestTag);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Runnables run one after another on a single background thread, in submission order, so a
     * slow close delays the ones queued behind it.
     */
    public void closeConnection(Runnable runnable){
        if (closeExecutor != null){
            closeExecutor.execute(runnable);
        }
    }
}
