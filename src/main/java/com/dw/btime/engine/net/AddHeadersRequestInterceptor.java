/*
 * Sets headers on each request before it is sent: it asks for JSON, optionally declares a JSON
 * body and gzip encoding, and sets the Host header for requests marked for HTTP DNS. The HTTP DNS
 * decision comes from the "key_usedns" and "key_ori_host" entries in the request's others map, the
 * same entries ApiNetLogListener.addHttpDNSLog reports on.
 */
package com.dw.btime.engine.net;

import android.text.TextUtils;

import com.dw.cloudcommand.Request2;
import com.dw.cloudcommand.Response2;

import java.util.Map;

/**
 * 添加headers
 */
public class AddHeadersRequestInterceptor extends SimpleRequestInterceptor {
    /**
     * Defaults to false, so the no-argument constructor does add Content-type and Accept-Encoding;
     * passing true leaves those two headers out.
     */
    private boolean addContentHeaders;
    public AddHeadersRequestInterceptor() {
    }
    public AddHeadersRequestInterceptor(boolean addContentHeaders) {
        this.addContentHeaders = addContentHeaders;
    }

    @Override
    public Response2 intercept(Request2 request) throws Exception {
        if (request!=null) {
            request.setHeader("Accept", "application/json");
            if(!addContentHeaders) {
                request.setHeader("Content-type", "application/json");
                request.setHeader("Accept-Encoding", "gzip");
            }
            String host = null;
            boolean useDNS = false;
            Map<String, Object> others = request.getOthers();
            if (others!=null && !others.isEmpty()) {
                Object obj = others.get("key_usedns");
                if (obj instanceof Boolean)
                    useDNS = (boolean) obj;
                obj = others.get("key_ori_host");
                if (obj instanceof String) {
                    host = (String) obj;
                }
            }
            // Host is set only when both entries are present and valid; for example, useDNS true
            // with an empty stored host leaves the header unchanged.
            if (useDNS && !TextUtils.isEmpty(host)) {
                request.setHeader("Host", host);
            }
        }
        return null;
    }

    @Override
    public String getDescription() {
        return "1:追加Headers";
    }
}
