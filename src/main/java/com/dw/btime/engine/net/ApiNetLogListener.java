/*
 * Records a network hit for each API request through the request lifecycle hooks. onTaskGenerated
 * creates a QbbNetHitBuilder and stores it in the request's others map under "key_net_hit".
 * onRequestInterceptorRunStart marks its start when the RealCallInterceptor begins.
 * onFinalResponseGet fills in status, size, result code, HTTP DNS details and errors, then hands
 * the builder to TrackLog. A successful response whose result code is not 0 is also logged as a
 * separate API hit. The other hooks do nothing.
 */
package com.dw.btime.engine.net;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.data.DWBTimeSwitcher;
import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.module.tracklog.QbbApiHitBuilder;
import com.dw.btime.module.tracklog.TrackLog;
import com.dw.cloudcommand.Request2;
import com.dw.cloudcommand.Response2;
import com.dw.cloudcommand.interceptors.IRequestInterceptor;
import com.dw.cloudcommand.interceptors.IResponseInterceptor;
import com.dw.cloudcommand.interceptors.RealCallInterceptor;
import com.dw.cloudcommand.log.IHttpLogListener;
import com.dw.core.utils.StackMsgUtils;
import com.dw.httpdns.FailCountDegradationFilter;
import com.dw.loghub.builder.QbbBaseHitBuilder;
import com.dw.loghub.builder.QbbNetHitBuilder;

import java.util.Map;

public class ApiNetLogListener implements IHttpLogListener {
    @Override
    public void onTaskGenerated(Request2 requestParams) {
        if (requestParams != null) {
            QbbNetHitBuilder builder;
            // The method label is "Get" for GET requests and "Post" for everything else.
            if (requestParams.isGet()) {
                builder = new QbbNetHitBuilder(requestParams.getUrl(), "Get");
            } else {
                builder = new QbbNetHitBuilder(requestParams.getUrl(), "Post");
            }
            builder.property("Network_Request_Type","API");
            // The builder is kept in the request itself, so later hooks for the same request find
            // the same builder.
            setOtherValue(requestParams, "key_net_hit", builder);
        }
    }

    @Override
    public void onTaskChainStart(Request2 requestParams) {

    }

    @Override
    public void onRequestInterceptorRunStart(IRequestInterceptor requestInterceptor, Request2 request) {
        // 开始执行真正的网络请求
        if (request != null&& requestInterceptor instanceof RealCallInterceptor) {
            // This is null when onTaskGenerated stored no builder, and then no start is recorded.
            QbbNetHitBuilder builder = getNetHitBuilder(request);
            if (builder != null) {
                builder.requestStart();
                builder.property("Url",request.getCompleteUrl());
            }
        }
    }

    @Override
    public void onRequestInterceptorRunEnd(IRequestInterceptor requestInterceptor, Request2 request, Response2 response) {

    }

    @Override
    public void onTaskCanceled(Request2 requestParams) {

    }

    @Override
    public void onFinalResponseGet(Request2 request, Response2 response) {
        if (request != null && response !=null) {
            String completUrl = request.getCompleteUrl();
            int httpResCode = response.getHttpCode();
            Object obj = response.getOther();
            long contentLength = response.getContentLength();
            // rc stays -1 when the parsed result is neither a CommonRes nor a String; a String
            // result counts as 0.
            int rc = -1;
            Throwable t = response.getThrowable();
            String stackTraceString = null;
            String body = null;
            if (t != null) {
                stackTraceString = StackMsgUtils.getStackTraceString(t);
            }
            if (obj instanceof CommonRes) {
                rc = ((CommonRes) obj).getRc();
            }else if (obj instanceof String) {
                rc = 0;
            }
            // Without a stored builder only the separate API hit below can still be logged.
            QbbNetHitBuilder builder = getNetHitBuilder(request);
            if (builder != null) {
                addHttpDNSLog(builder, request);
                builder.ok(response.isSuccess()).statusCode(httpResCode)
                        .property("okhttp",request.isNewHttp()?"true":"false");
                if (response.isSuccess()) {
                    // The body is read only for successful responses; otherwise it stays null, so
                    // neither the response property nor the API hit's other info carries it.
                    body = response.getBodyString();
                    // When the reported length is zero or negative, the body's character count is
                    // used instead; for example, a length of -1 with a 120-character body logs
                    // 120.
                    if (contentLength<= 0 && body != null) {
                        contentLength = body.length();
                    }
                    builder.property("Rc",String.valueOf(rc));
                }
                builder.loadBytes(contentLength);
                builder.property("Url",completUrl);
                // The body is attached only for a non-zero rc, which includes -1 when the result
                // type was not recognised.
                if (body != null&&rc!=0) {
                    builder.property("response",body);
                }
                if (t != null) {
                    builder.property("other_info", stackTraceString);
                }
                logNetworkEventWithSuccess(builder,"API",response.isSuccess());
            }

            // This runs whether or not a net hit builder was found.
            if (response.isSuccess()&& rc!=0) {
                QbbApiHitBuilder qbbApiHitBuilder = new QbbApiHitBuilder();
                qbbApiHitBuilder.url(completUrl)
                        .statusCode(httpResCode)
                        .bodySize(contentLength)
                        .rcCode(rc)
                        .otherInfo(body)
                        .errorInfo(stackTraceString);
                logNetworkEvent(qbbApiHitBuilder);
            }
        }
    }

    @Override
    public void onResponseInterceptorRunStart(IResponseInterceptor responseInterceptor, Request2 request, Response2 response) {

    }

    @Override
    public void onResponseInterceptorRunEnd(IResponseInterceptor responseInterceptor, Request2 request, Response2 response) {

    }

    @Override
    public void onTaskChainEnd(Request2 requestParams) {

    }


    private void setOtherValue(Request2 request, String key, Object val) {
        if (request != null) {
            Map<String, Object> others = request.getOthers();
            if (others == null) {
                others = new ArrayMap<>();
                request.setOthers(others);
            }
            others.put(key, val);
        }
    }


    private QbbNetHitBuilder getNetHitBuilder(Request2 request) {
        if (request != null) {
            Map<String, Object> others = request.getOthers();
            if (others != null && !others.isEmpty()) {
                Object obj = others.get("key_net_hit");
                if (obj instanceof QbbNetHitBuilder) {
                    return (QbbNetHitBuilder) obj;
                }

            }
        }
        return  null;
    }

    /**
     * Adds isHttpDNS, 1 or 0 from "key_usedns". When the switch is open it also adds a request
     * type: 1 for no DNS and no stored host, 3 for DNS with a host, and 4 for no DNS with a host
     * whose fail count is 5 or more. Other combinations, such as DNS on with an empty host or a
     * fail count of 4, add no type. When the switch is closed the type is 0.
     */
    public static void addHttpDNSLog(QbbNetHitBuilder qbbNetHitBuilder,Request2 request) {
        if (qbbNetHitBuilder != null && request != null) {
            String host = null;
            Boolean useDNS = false;
            Map<String, Object> others = request.getOthers();
            if (others!= null && !others.isEmpty()) {
                Object obj = others.get("key_usedns");
                if (obj instanceof Boolean)
                    useDNS = (Boolean)obj;
                obj = others.get("key_ori_host");
                if (obj instanceof String) {
                    host = (String) obj;
                }
            }
            qbbNetHitBuilder.property("isHttpDNS",useDNS?"1":"0");
            if (DWBTimeSwitcher.isHttpDNSOpen()) {
                if (!useDNS && TextUtils.isEmpty(host)) {
                    qbbNetHitBuilder.property("httpDNSRequestType","1");
                    BTLog.i("HttpDns","requestType: 1");
                }else if(useDNS && !TextUtils.isEmpty(host)){
                    qbbNetHitBuilder.property("httpDNSRequestType","3");
                    BTLog.i("HttpDns","requestType: 3");
                } else if (!useDNS && FailCountDegradationFilter.getInstance().getFailCount(host) >= 5) {
                    // httpdns降级
                    qbbNetHitBuilder.property("httpDNSRequestType","4");
                    // This branch is reached only with a non-empty host, because no DNS with an
                    // empty host is taken by the first check.
                    BTLog.i("HttpDns","requestType: 4");
                }
            }else {
                qbbNetHitBuilder.property("httpDNSRequestType","0");
                BTLog.i("HttpDns","requestType: 0");
            }
        }
    }

    private void logNetworkEvent(QbbBaseHitBuilder hitBuilder) {
        // Events are dropped without notice when no TrackLog instance exists.
        if (TrackLog.Instance != null) {
            TrackLog.Instance.logNetworkEvent(hitBuilder);
        }
    }

    private void logNetworkEventWithSuccess(QbbNetHitBuilder hitBuilder,String type,boolean success) {
        if (TrackLog.Instance != null) {
            TrackLog.Instance.logNetworkEvent(hitBuilder,type,success);
        }
    }
}
