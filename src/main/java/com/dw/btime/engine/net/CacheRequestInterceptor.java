/*
 * Request interceptor attached by the request builders. Both overrides defer to
 * SimpleRequestInterceptor, so intercept returns null and the description is null.
 */
package com.dw.btime.engine.net;

import com.dw.cloudcommand.Request2;
import com.dw.cloudcommand.Response2;

public class CacheRequestInterceptor extends SimpleRequestInterceptor {

    @Override
    public Response2 intercept(Request2 request) throws Exception {
        return super.intercept(request);
    }

    @Override
    public String getDescription() {
        return super.getDescription();
    }
}
