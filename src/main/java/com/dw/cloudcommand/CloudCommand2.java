/*
 * Client front end that sends Request2 objects through an interceptor chain. Calls run either
 * synchronously on the calling thread or queued on the shared TaskManager. Each client tags its
 * requests with a task name, which cancelAll and cancel use to reach only this client's tasks.
 * Client-level request and response interceptors sit in lazily created lists and are copied into
 * each InnerRequest when a call is made. Later additions or removals therefore do not affect calls
 * already built.
 */
package com.dw.cloudcommand;

import android.content.Context;

import com.dw.cloudcommand.interceptors.CallChain;
import com.dw.cloudcommand.interceptors.IInterceptor;
import com.dw.cloudcommand.interceptors.IRequestInterceptor;
import com.dw.cloudcommand.interceptors.IResponseInterceptor;
import com.dw.cloudcommand.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class CloudCommand2 {

	public static final String KEY_REQUEST_ID = "requestId";

	private TaskManager taskManager;
	private List<IRequestInterceptor> requestInterceptors; //自定义拦截器
  private List<IResponseInterceptor> responseInterceptors; //自定义拦截器
	private String taskName;

	/**
	 * Static and set only by the first init call; later init calls on any client leave it
	 * unchanged. It holds the application context rather than the context passed in.
	 */
	public static Context mContext;
	
	public CloudCommand2(String taskName) {
		if (taskName != null) {
			this.taskName = taskName;
		} else {
			this.taskName = "RPCClient";
		}
		
		taskManager = TaskManager.getInstance();
	}

	/**
	 * 在程序构造里面去调用此初始化
	 */
	public void init(Context context) {
		if (mContext == null) {
			mContext = context.getApplicationContext();
		}
	}

	/**
	 * 程序退出的时候需要调用去回收资源
	 */
	public void uninit() {
		cancelAll();
	}

	public void addRequestInterceptor(IRequestInterceptor interceptor) {
		if (interceptor != null) {
			initRequestInterceptors2();
			requestInterceptors.add(interceptor);
		}
	}

	public void addResponseInteceptor(IResponseInterceptor interceptor) {
		if (interceptor != null) {
			initResponseInterceptors2();
			responseInterceptors.add(interceptor);
		}
	}

	/**
	 * 取消插入指定的拦截器, 不应该在请求的时候注册删除拦截器
	 */
	@SuppressWarnings("Duplicates")
	public void removeInterceptor(IInterceptor interceptor) {
		// Searches the request list and then the response list, each from the end and by identity.
		// It stops after the first removal, so an object registered twice, or in both lists, loses
		// one registration per call. The index check skips positions past the list's current size.
		if (interceptor == null) return;

		if (requestInterceptors != null) {
			int size = requestInterceptors.size();
			for (int i = size - 1; i >= 0; --i) {
				if (i >= requestInterceptors.size()) continue;

				IRequestInterceptor in = requestInterceptors.get(i);
				if (in == interceptor) {
					requestInterceptors.remove(i);
					return;
				}
			}
		}

		if (responseInterceptors != null) {
			int size = responseInterceptors.size();
			for (int i = size - 1; i >= 0; --i) {
				if (i >= responseInterceptors.size()) continue;

				IResponseInterceptor in = responseInterceptors.get(i);
				if (in == interceptor) {
					responseInterceptors.remove(i);
					return;
				}
			}
		}
	}

	private void initRequestInterceptors2() {
		if (requestInterceptors == null) {
			requestInterceptors = new ArrayList<>(1);
		}
	}

	private void initResponseInterceptors2() {
		if (responseInterceptors == null) {
			responseInterceptors = new ArrayList<>(1);
		}
	}

	/**
	 * 同步调用, 请开子线程进行调用, 避免主线程等待
	 */
	public Response2 callRequestSync(Request2 request2) {
		if (request2 == null) {
			return null;
		}

		// No request ID is generated on this path, so the request keeps its existing ID (0 for a
		// new Request2). The chain runs on the calling thread, and its result is returned
		// directly.
		request2.setTaskName(taskName);
		request2.setSync(true);

		Logger.logHttpLogTaskGenerated(HttpGlobalConfig.getInstance().getHttpLogListeners(), request2);

		InnerRequest innerRequest = new InnerRequest(request2, requestInterceptors, responseInterceptors);
		CallChain callChain = new CallChain(innerRequest);
		return callChain.doIntercept();
	}

	/**
	 * 发起异步请求
	 */
	public int callRequest(Request2 request2, OnCallResult onCallResult) {
		if (request2 == null) {
			// A null request returns 0 and nothing is queued. Otherwise the returned ID is the
			// value to pass to cancel later.
			return 0;
		}

		final int requestId = taskManager.generateRequestID();
		request2.setRequestId(requestId);
		request2.setTaskName(taskName);
		request2.setSync(false);

		Logger.logHttpLogTaskGenerated(HttpGlobalConfig.getInstance().getHttpLogListeners(), request2);

		InnerRequest innerRequest = new InnerRequest(request2, requestInterceptors, responseInterceptors);
		CallChain task = new CallChain(innerRequest, onCallResult);
		taskManager.executeRequest(task);
		return requestId;
	}
	
	/**
	 * 取消本类型接口的所有请求
	 */
	public void cancelAll() {
		taskManager.cancelByTaskName(taskName);
	}
	
	/**
	 * 取消本类型的指定序号的请求，如果请求先前已经发起，此操作会取消该请求
	 */
	public void cancel(int requestID) {
		taskManager.cancel(requestID, taskName);
	}
}
