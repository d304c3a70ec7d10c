/*
 * Pass-through base for response interceptors: handleResponse returns the response it was given
 * unchanged, cancel does nothing and the description is null.
 */
package com.dw.btime.engine.net;

import com.dw.cloudcommand.Request2;
import com.dw.cloudcommand.Response2;
import com.dw.cloudcommand.interceptors.IResponseInterceptor;

public class SimpleResponseInterceptor implements IResponseInterceptor {

    @Override
    public Response2 handleResponse(Request2 request, Response2 response) {
        return response;
    }

    @Override
    public void cancel() {

    }

    @Override
    public String getDescription() {
        return null;
    }
}
