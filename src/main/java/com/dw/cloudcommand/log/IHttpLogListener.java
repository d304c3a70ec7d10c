/*
 * Listener hooks that cover a request's whole life: its generation or cancellation, the start and
 * end of the chain, the start and end of each request and response interceptor run, and the final
 * response. Every hook gets the request. The response is passed only to the request-interceptor
 * end hook, to both response-interceptor hooks and to the final hook.
 */
package com.dw.cloudcommand.log;

import com.dw.cloudcommand.Request2;
import com.dw.cloudcommand.Response2;
import com.dw.cloudcommand.interceptors.IRequestInterceptor;
import com.dw.cloudcommand.interceptors.IResponseInterceptor;

/**
 * 请求各阶段的日志监听
 */
public interface IHttpLogListener {
    void onTaskGenerated(Request2 request);

    void onTaskCanceled(Request2 request);

    void onTaskChainStart(Request2 request);

    void onTaskChainEnd(Request2 request);

    void onRequestInterceptorRunStart(IRequestInterceptor requestInterceptor, Request2 request);

    void onRequestInterceptorRunEnd(IRequestInterceptor requestInterceptor, Request2 request, Response2 response);

    void onResponseInterceptorRunStart(IResponseInterceptor responseInterceptor, Request2 request, Response2 response);

    void onResponseInterceptorRunEnd(IResponseInterceptor responseInterceptor, Request2 request, Response2 response);

    void onFinalResponseGet(Request2 request, Response2 response);
}
