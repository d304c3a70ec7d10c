/*
 * Runs one image load. It first tries the local file through the processor. Then, depending on the
 * response, it delivers the result to the main thread, queues a retry or hands the request to the
 * engine for another load. Before and after the file load, it drops the request if it was
 * cancelled or if the request manager reports its target as reused. Dropping means
 * removeRequestInTarget followed by removeRequest on the request manager, and no manager means
 * nothing is removed. Retries instead use onlyRemoveRequest and put the request on the retry
 * queue.
 */
package unnamed;

import com.dw.core.imageloader.Logger;
import com.dw.core.imageloader.engine.LoadEngine;
import com.dw.core.imageloader.processor.LoadProcessor;
import com.dw.core.imageloader.request.LoadStatus;
import com.dw.core.imageloader.request.Request2;
import com.dw.core.imageloader.request.RequestManager;
import com.dw.core.imageloader.request.Response;

public class LoadTask implements Runnable {
    private static final String TAG = LoadTask.class.getSimpleName();
    private LoadEngine engine;
    private RequestManager requestManager;
    private LoadProcessor processor;
    private Request2 request;

    public LoadTask(LoadEngine engine, RequestManager requestManager,
                    LoadProcessor processor) {
        this.engine = engine;
        this.requestManager = requestManager;
        this.processor = processor;
        if (processor != null) {
            // With a null processor the request stays null, and run returns at once.
            request = processor.getRequest2();
        }
    }

    @Override
    public void run() {
        if (request == null) {
            return;
        }
        // The request is marked running before any check, including checks that then drop it.
        request.setRunning(true);
        if (requestManager != null && requestManager.isTargetReused(request)) {
            Logger.d(TAG, request.getRequestTag() + " target is " + "reused");
            requestManager.removeRequestInTarget(request);
            requestManager.removeRequest(request);
            return;
        }
        if (request.isCancelled()) {
            Logger.d(TAG, request.getRequestTag() + " is cancelled 1");
            if (requestManager != null) {
                requestManager.removeRequestInTarget(request);
                requestManager.removeRequest(request);
            }
            return;
        }
        // The cancel check is repeated after this read, because cancellation can happen while the
        // file load runs.
        Response res = processor.loadFromFile();
        if (request.isCancelled()) {
            Logger.d(TAG, request.getRequestTag() + " is cancelled 2");
            if (requestManager != null) {
                requestManager.removeRequestInTarget(request);
                requestManager.removeRequest(request);
            }
            return;
        }
        if (res == null) {
            Logger.d(TAG, request.getRequestTag() + " loadFromFile error : " + "res==null");
            if (requestManager != null) {
                requestManager.removeRequestInTarget(request);
                requestManager.removeRequest(request);
            }
        } else {
            // Each result branch also requires the target not to be reused; otherwise the result
            // falls through to the last branch, which only drops the request.
            if (res.isSuccess() && !isRequestReused()) {
                Logger.d(TAG, request.getRequestTag() + " loadFromFile " + "success");
                // On success the cache is saved and the request is detached from its target before
                // the result is posted to the main handler. Only then is it removed from the
                // manager.
                processor.saveCache();
                if (requestManager != null) {
                    requestManager.removeRequestInTarget(request);
                }
                engine.sendToMainHandler(true, res);
                if (requestManager != null) {
                    requestManager.removeRequest(request);
                }
            } else if (res.isFail() && !isRequestReused()) {
                Logger.d(TAG, request.getRequestTag() + " load fail");
                if (requestManager != null) {
                    requestManager.removeRequestInTarget(request);
                }
                engine.sendToMainHandler(false, res);
                if (requestManager != null) {
                    // A request with a null uri is removed outright instead of being retried.
                    if (request.getUri() == null) {
                        requestManager.removeRequest(request);
                        return;
                    }
                    if (request.isAllowRetry()) {
                        // A retry keeps the request alive: onlyRemoveRequest takes it out of the
                        // manager, and it then goes to the retry queue.
                        requestManager.onlyRemoveRequest(request);
                        requestManager.addToRetryQueue(request);
                    } else {
                        requestManager.removeRequest(request);
                    }
                }
            } else if (res.getLoadStatus() == LoadStatus.NET && !isRequestReused()) {
                Logger.d(TAG, request.getRequestTag() + " load net");
                if (requestManager != null) {
                    // A cache-only request is reported as failed, then retried or removed by the
                    // same rules as the fail branch.
                    if (request.isOnlyCache()) {
                        if (requestManager != null) {
                            requestManager.removeRequestInTarget(request);
                        }
                        engine.sendToMainHandler(false, res);
                        if (requestManager != null) {
                            if (request.getUri() == null) {
                                requestManager.removeRequest(request);
                                return;
                            }
                            if (request.isAllowRetry()) {
                                requestManager.onlyRemoveRequest(request);
                                requestManager.addToRetryQueue(request);
                            } else {
                                requestManager.removeRequest(request);
                            }
                        }
                    } else {
                        // Target, cancellation and reuse are checked again just before handing
                        // off, and the request is dropped if any check fails.
                        if (request == null || request.getTarget() == null || request.isCancelled() ||
                                isRequestReused()) {
                            if (requestManager != null) {
                                requestManager.removeRequestInTarget(request);
                                requestManager.removeRequest(request);
                            }
                        } else {
                            // The engine takes over with the same processor, and the request stays
                            // registered in the manager.
                            engine.runAsyncRequest(requestManager, processor);
                        }
                    }
                }
            } else {
                Logger.d(TAG, request.getRequestTag() + " load other");
                if (requestManager != null) {
                    requestManager.removeRequestInTarget(request);
                    requestManager.removeRequest(request);
                }
            }
        }
    }

    /**
     * False whenever there is no request manager.
     */
    private boolean isRequestReused() {
        return requestManager != null && requestManager.isTargetReused(request);
    }
}
