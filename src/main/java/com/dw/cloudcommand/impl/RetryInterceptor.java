/*
 * Retries a request through the rest of the interceptor chain when it fails with an SSLException
 * whose message mentions an I/O error during a system call or a timeout. It makes up to maxRetries
 * extra attempts, with a short pause that grows each time.
 */
package com.dw.cloudcommand.impl;

import android.os.SystemClock;
import android.text.TextUtils;

import com.dw.cloudcommand.log.Logger;

import java.io.IOException;

import javax.net.ssl.SSLException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class RetryInterceptor implements Interceptor {

    /**
     * Extra attempts after the first; the default of 1 allows two tries in total.
     */
    private int maxRetries = 1;

    public RetryInterceptor(){}

    public RetryInterceptor(int retryCount) {
        maxRetries = retryCount;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = null;
        int retryCount = 0;
        // Any other IOException, or an SSLException with a different message, propagates at once.
        while (retryCount <= maxRetries) {
            try {
                response = chain.proceed(request);
                break;
            } catch (SSLException e) {
                if (retryCount < maxRetries) {
                    retryCount++;
                    // The pause grows by 80 ms per retry and is capped at 500 ms: 80, 160, and so
                    // on up to 480, then 500 from the seventh retry.
                    SystemClock.sleep(Math.min(80 * retryCount, 500));
                    String msg = e.getMessage();
                    if (!TextUtils.isEmpty(msg)
                            && (msg.contains("I/O error during system call")
                            || msg.contains("timeout") || msg.contains("time out"))){
                        Logger.i("RetryInterceptor", "receive SSLException and will retry :" +
                                ((request == null || request.url() == null) ? null : request.url().toString()));
                    } else {
                        throw e;
                    }
                } else {
                    // The last allowed attempt failed, so the error is passed up.
                    throw e;
                }
            }
        }
        return response;
    }

}
