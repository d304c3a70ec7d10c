/*
 * Wraps a Request2 with the full interceptor lists for one call. Request interceptors run in this
 * order: client-level, then per-request, then a new RealCallInterceptor added last. Response
 * interceptors are the client-level ones followed by the per-request ones. Both lists are fresh
 * copies, so later changes to the client's or the request's lists do not alter a call already
 * built.
 */
package com.dw.cloudcommand;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dw.cloudcommand.interceptors.IRequestInterceptor;
import com.dw.cloudcommand.interceptors.IResponseInterceptor;
import com.dw.cloudcommand.interceptors.RealCallInterceptor;

import java.util.ArrayList;
import java.util.List;

public class InnerRequest {
    private Request2 request2;
    private List<IRequestInterceptor> reqInterceptors;
    private List<IResponseInterceptor> resInterceptors;

    public InnerRequest(@NonNull Request2 request2) {
        this(request2, null, null);
    }

    public InnerRequest(@NonNull Request2 request2, @Nullable List<IRequestInterceptor> reqInterceptor, @Nullable List<IResponseInterceptor> resInterceptor) {
        this.request2 = request2;
        // A new RealCallInterceptor is made for every InnerRequest. It is never null here, so it
        // always ends the request interceptor list.
        this.initReqInterceptors(reqInterceptor, this.request2.getRequestInterceptors(), new RealCallInterceptor());
        this.initResInterceptors(resInterceptor, this.request2.getResponseInterceptors());
    }

    private void initResInterceptors(List<IResponseInterceptor> resInterceptor, List<IResponseInterceptor> responseInterceptors) {
        resInterceptors = new ArrayList<>();
        if (resInterceptor != null) {
            resInterceptors.addAll(resInterceptor);
        }

        if (responseInterceptors != null) {
            resInterceptors.addAll(responseInterceptors);
        }
    }

    private void initReqInterceptors(List<IRequestInterceptor> reqInterceptor, List<IRequestInterceptor> requestInterceptors, RealCallInterceptor realCallInterceptor) {
        reqInterceptors = new ArrayList<>();
        if (reqInterceptor != null) {
            reqInterceptors.addAll(reqInterceptor);
        }

        if (requestInterceptors != null) {
            reqInterceptors.addAll(requestInterceptors);
        }

        if (realCallInterceptor != null) {
            reqInterceptors.add(realCallInterceptor);
        }
    }

    @NonNull
    public Request2 getRequest2() {
        return request2;
    }

    public int getRequestId() {
        return request2.getRequestId();
    }

    public String getUrl() {
        return request2.getUrl();
    }

    @Nullable
    public String getTaskName() {
        return request2.getTaskName();
    }

    public List<IRequestInterceptor> getReqInterceptors() {
        return reqInterceptors;
    }

    public List<IResponseInterceptor> getResInterceptors() {
        return resInterceptors;
    }

}
