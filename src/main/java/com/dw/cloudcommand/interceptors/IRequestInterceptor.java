/*
 * Request-side step: it sees the request before any response exists and may throw any Exception.
 */
package com.dw.cloudcommand.interceptors;

import com.dw.cloudcommand.Request2;
import com.dw.cloudcommand.Response2;

/**
 * 请求拦截器：返回非null的response时，后面的请求拦截器不再执行
 */
public interface IRequestInterceptor extends IInterceptor {
    Response2 intercept(Request2 request) throws Exception;
}
