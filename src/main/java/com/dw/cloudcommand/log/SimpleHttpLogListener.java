/*
 * Implements every hook by writing one debug line through the package's Logger.d under the tag
 * HttpLog. Each line is labelled with the request id and URL that desc builds. Null requests and
 * null interceptors are printed as text instead of being dereferenced.
 */
package com.dw.cloudcommand.log;

import com.dw.cloudcommand.Request2;
import com.dw.cloudcommand.Response2;
import com.dw.cloudcommand.interceptors.IRequestInterceptor;
import com.dw.cloudcommand.interceptors.IResponseInterceptor;

/**
 * 调试用：把请求的各阶段打印到日志
 */
public class SimpleHttpLogListener implements IHttpLogListener {
    private static final String TAG = "HttpLog";

    /**
     * Formats a request as its id in brackets followed by its URL. For example, id 7 with URL u
     * gives "[7] u". A null request gives "null".
     */
    private static String desc(Request2 request) {
        if (request == null) {
            return "null";
        }
        return "[" + request.getRequestId() + "] " + request.getUrl();
    }

    @Override
    public void onTaskGenerated(Request2 request) {
        Logger.d(TAG, "task generated: " + desc(request));
    }

    @Override
    public void onTaskCanceled(Request2 request) {
        Logger.d(TAG, "task canceled: " + desc(request));
    }

    @Override
    public void onTaskChainStart(Request2 request) {
        Logger.d(TAG, "task chain start: " + desc(request));
    }

    @Override
    public void onTaskChainEnd(Request2 request) {
        Logger.d(TAG, "task chain end: " + desc(request));
    }

    @Override
    public void onRequestInterceptorRunStart(IRequestInterceptor requestInterceptor, Request2 request) {
        // A null interceptor concatenates as the text null rather than throwing.
        Logger.d(TAG, "request interceptor start: "
                + (requestInterceptor == null ? null : requestInterceptor.getDescription()) + " " + desc(request));
    }

    @Override
    public void onRequestInterceptorRunEnd(IRequestInterceptor requestInterceptor, Request2 request, Response2 response) {
        // The http code is added only when the interceptor returned a response, so a step that
        // returned null logs no code.
        Logger.d(TAG, "request interceptor end: "
                + (requestInterceptor == null ? null : requestInterceptor.getDescription()) + " " + desc(request)
                + (response == null ? "" : " http code: " + response.getHttpCode()));
    }

    @Override
    public void onResponseInterceptorRunStart(IResponseInterceptor responseInterceptor, Request2 request, Response2 response) {
        Logger.d(TAG, "response interceptor start: "
                + (responseInterceptor == null ? null : responseInterceptor.getDescription()) + " " + desc(request));
    }

    @Override
    public void onResponseInterceptorRunEnd(IResponseInterceptor responseInterceptor, Request2 request, Response2 response) {
        Logger.d(TAG, "response interceptor end: "
                + (responseInterceptor == null ? null : responseInterceptor.getDescription()) + " " + desc(request));
    }

    @Override
    public void onFinalResponseGet(Request2 request, Response2 response) {
        // The response goes in through string concatenation, so its toString decides what is
        // logged, and null prints as null.
        Logger.d(TAG, "final response: " + desc(request) + " " + response);
    }
}
