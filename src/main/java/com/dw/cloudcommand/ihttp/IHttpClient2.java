/*
 * Contract for an HTTP backend that executes a request synchronously and returns a response.
 */
package com.dw.cloudcommand.ihttp;

import com.dw.cloudcommand.Request2;
import com.dw.cloudcommand.Response2;

public interface IHttpClient2 {
    void initHttpClient();

    Response2 doingRequest(Request2 request);

    void cancel(int requestId);

    void close();
}
