/*
 * Runs one image request on a worker thread. It drops the request when the request is missing or
 * cancelled, its target is gone or reused, or the shared pause wait was interrupted; otherwise it
 * asks the LoadProcessor to load from the network. The callback saves the cache and posts success
 * or failure to LoadEngine's main handler. Most paths end by removing the request from
 * RequestManager, except a failed request that has a URI and allows retry, which moves to the
 * retry queue instead. RequestManager also supplies the pause flag and lock that runnables wait
 * on.
 */
package com.dw.core.imageloader.engine;

import com.dw.core.imageloader.Logger;
import com.dw.core.imageloader.processor.LoadProcessor;
import com.dw.core.imageloader.request.Request2;
import com.dw.core.imageloader.request.RequestManager;
import com.dw.core.imageloader.request.Response;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 异步task任务，负责对一个request发出网络请求并处理response
 */
public class AsyncRequestRunnable implements Runnable {

	private static final String TAG = AsyncRequestRunnable.class.getSimpleName();

	private int requestTag;

	private Request2 request;

	private LoadProcessor loadProcessor;
	private LoadEngine loadEngine;
	private RequestManager requestManager;

	/**
	 * With a null processor, request stays null and the tag stays 0, so run exits at its first
	 * check.
	 */
	AsyncRequestRunnable(LoadEngine loadEngine, RequestManager requestManager, LoadProcessor loadProcessor) {
		this.loadEngine = loadEngine;
		this.requestManager = requestManager;
		this.loadProcessor = loadProcessor;
		if (loadProcessor != null) {
			this.request = loadProcessor.getRequest2();
			this.requestTag = request.getRequestTag();
		}
	}

	public int getRequestTag() {
		return requestTag;
	}

	@Override
	public void run() {
		// waitWhilePaused is evaluated last, so only a live request reaches it, and it may block
		// for up to 20 s; the same log text is written whichever condition fails.
		if (request == null || request.getTarget() == null || request.isCancelled() || isTargetReused() || waitWhilePaused()) {
			Logger.e(TAG, requestTag + " pause lock interrupt error");
			if (requestManager != null) {
				requestManager.removeRequestInTarget(request);
				requestManager.removeRequest(request);
			}
			return;
		}

		// Target, cancel and reuse are checked again here and below because they may have changed
		// while waitWhilePaused was blocked.
		if (request.getTarget() == null) {
			if (requestManager != null) {
				requestManager.removeRequestInTarget(request);
				requestManager.removeRequest(request);
			}
			return;
		}

		if (request.isCancelled()) {
			Logger.d(TAG, "Request " + requestTag + " load from net canceled");
			if (requestManager != null) {
				requestManager.removeRequestInTarget(request);
				requestManager.removeRequest(request);
			}
			return;
		}

		// A target reused by another request skips the load, and the request is dropped in the
		// else branch.
		if (!isTargetReused()) {
			Logger.d(TAG, requestTag + " load net start");
			loadProcessor.loadFromNet(new AsyncRequestListener() {
				@Override
				public void onResponse(Response response) {
					// The response can arrive later, so cancellation is checked again before the
					// response is used.
					if (request == null || request.isCancelled()) {
						Logger.d(TAG, "Request onResponse" + requestTag + " null or cancelled");
						if (requestManager != null) {
							requestManager.removeRequestInTarget(request);
							requestManager.removeRequest(request);
						}
						return;
					}

					String targetKey = null;
					try {
						// targetKey is used only for logging: the string "null" when there is no
						// target, and null if getKey throws.
						targetKey = request.getTarget() == null ? "null" : request.getTarget().getKey();
					} catch (Exception e) {
						e.printStackTrace();
					}

					Logger.d(TAG, "Request " + requestTag + " load from net");
					if (response != null) {
						// A response for a reused target takes neither of the first two branches
						// and reaches the cancel or final branch, both of which only remove it.
						if (response.isSuccess() && !isTargetReused()) {// 本次请求成功，加载bitmap到对应的view对象上
							Logger.d(TAG, "Request " + requestTag + " load from net success " + request.getUri() + " " + targetKey);
							// The cache is saved first; the request is detached from its target
							// before the result is posted and removed from the manager after.
							loadProcessor.saveCache();
							if (requestManager != null) {
								requestManager.removeRequestInTarget(request);
							}
							loadEngine.sendToMainHandler(true, response);
							if (requestManager != null) {
								requestManager.removeRequest(request);
							}
						} else if (response.isFail() && !isTargetReused()) {// 本次请求失败
							Logger.d(TAG, "Request " + requestTag + " load from net failed:" + request.getUri() + " " + targetKey);
							if (requestManager != null) {
								requestManager.removeRequestInTarget(request);
							}
							loadEngine.sendToMainHandler(false, response);
							if (requestManager != null) {
								// A failed request with no URI is always removed; with a URI and
								// retry allowed, onlyRemoveRequest takes it out and
								// addToRetryQueue keeps it for a later attempt.
								if (request.getUri() == null) {
									requestManager.removeRequest(request);
								} else if (request.isAllowRetry()) {
									requestManager.onlyRemoveRequest(request);
									requestManager.addToRetryQueue(request);
								} else {
									requestManager.removeRequest(request);
								}
							}
						} else if (response.isCancel()) {// 请求被取消
							Logger.d(TAG, "Request " + requestTag + " load from net canceled " + request.getUri() + " " + targetKey);
							if (requestManager != null) {
								requestManager.removeRequestInTarget(request);
								requestManager.removeRequest(request);
							}
						} else {
							if (requestManager != null) {
								requestManager.removeRequestInTarget(request);
								requestManager.removeRequest(request);
							}
						}
					}
				}
			});
		} else {
			Logger.d(TAG, "Request " + requestTag + " target is reused");
			if (requestManager != null) {
				requestManager.removeRequestInTarget(request);
				requestManager.removeRequest(request);
			}

		}
	}

	private boolean isTargetReused() {
		return requestManager != null && requestManager.isTargetReused(request);
	}


	/**
	 * 挂起等待
	 */
	private boolean waitWhilePaused() {
		// Double-checked: the flag is read once without the lock and again inside it, so tasks
		// that are not paused never take the lock.
		AtomicBoolean pause = requestManager.getPaused();
		if (pause.get()) {
			synchronized (requestManager.getPauseLock()) {
				if (pause.get()) {
					Logger.d(TAG, requestTag + " task is paused");
					try {
						// Waits at most 20,000 ms; after a notify or a timeout the method returns
						// false and the task goes on even if the flag is still set. Only
						// interruption returns true, which run treats as an abort.
						requestManager.getPauseLock().wait(20 * 1000L);
					} catch (InterruptedException e) {
						e.printStackTrace();
						return true;
					}
				}
			}
		}

		return false;
	}


	public interface AsyncRequestListener {
		void onResponse(Response response);
	}
}
