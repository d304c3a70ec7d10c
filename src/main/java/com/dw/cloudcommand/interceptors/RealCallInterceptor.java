/*
 * Request interceptor that performs the actual HTTP call. It picks one of two process-wide
 * clients, created lazily on first use, according to request.isNewHttp(), times the call with the
 * monotonic elapsedRealtime clock, and stores the duration on the response. It keeps the last
 * client and request so that cancel() can ask that client to cancel by request id. changeConfig()
 * forwards to whichever clients have already been created.
 */
package com.dw.cloudcommand.interceptors;

import android.os.SystemClock;

import com.dw.cloudcommand.CloudCommand2;
import com.dw.cloudcommand.Request2;
import com.dw.cloudcommand.Response2;
import com.dw.cloudcommand.ihttp.IHttpClient2;
import com.dw.cloudcommand.impl.BTHttpClient2;
import com.dw.cloudcommand.impl.BTOkHttpClient2;

/**
 * 真正的call
 */
public class RealCallInterceptor implements IRequestInterceptor{

    /**
     * okHttp client
     */
    private static volatile BTOkHttpClient2 okHttpClient;

    /**
     * 自己实现的http client
     */
    private static volatile BTHttpClient2 httpClient;

    /**
     * Guards both lazy initialisations; with the volatile fields and the second null check, each
     * client is created at most once even under concurrent calls.
     */
    private static final Object lock = new Object();
    /**
     * Per-instance state set by intercept(); until intercept() has run, cancel() does nothing.
     */
    private IHttpClient2 currentClient;
    private Request2 request;

    @Override
    public Response2 intercept(Request2 request) {
        if(request == null) return null;
        this.request = request;
        IHttpClient2 client = selectClient(request);
        currentClient = client;
        // elapsedRealtime is not affected by wall-clock changes, so the measured duration cannot
        // go negative from a clock adjustment.
        long startTime = SystemClock.elapsedRealtime();
        request.setStartTime(startTime);
        Response2 response = client.doingRequest(request);
        if(response != null){
            long endTime = SystemClock.elapsedRealtime();
            // For example, a start of 1000 and an end of 1350 record 350 ms; no duration is set
            // when the client returns null.
            response.setApiCostTime(endTime - startTime);
        }
        return response;
    }

    private IHttpClient2 selectClient(Request2 request){
        IHttpClient2 client = null;
        if(request.isNewHttp()){
            if(okHttpClient == null) {
                synchronized (lock) {
                    if (okHttpClient == null) {
                        okHttpClient = new BTOkHttpClient2(CloudCommand2.mContext);
                    }
                }
            }
            client = okHttpClient;
        }
        else{
            if(httpClient == null){
                synchronized (lock){
                    if(httpClient == null){
                        httpClient = new BTHttpClient2(CloudCommand2.mContext);
                    }
                }
            }
            client = httpClient;
        }
        return client;
    }

    @Override
    public void cancel() {
        // Request ids of 0 or below are not forwarded to the client's cancel.
        if(currentClient != null && request != null && request.getRequestId() > 0){
            currentClient.cancel(request.getRequestId());
        }
    }

    @Override
    public String getDescription() {
        return getClass().getSimpleName();
    }

    //修改配置
    public static void changeConfig(){
        // Clients that have not been created yet are skipped.
        if(httpClient != null){
            httpClient.changeConfig();
        }
        if(okHttpClient != null){
            okHttpClient.changeConfig();
        }
    }

}
