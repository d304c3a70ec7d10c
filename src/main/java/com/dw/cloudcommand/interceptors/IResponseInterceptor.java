/*
 * Response-side step: it gets the request and the current response, and it declares no checked
 * exception.
 */
package com.dw.cloudcommand.interceptors;

import com.dw.cloudcommand.Request2;
import com.dw.cloudcommand.Response2;

/**
 * 响应拦截器：处理并返回(可替换的)response
 */
public interface IResponseInterceptor extends IInterceptor {
    Response2 handleResponse(Request2 request, Response2 response);
}
