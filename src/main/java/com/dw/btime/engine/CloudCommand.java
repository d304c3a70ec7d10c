/*
 * Runs the app's HTTP requests through CloudCommand2 and post-processes each response with an
 * ordered chain of interceptors added in init. The chain decrypts the body, turns it into a String
 * or Gson object, checks the JSON result and records server time, reacts to SSL errors, then calls
 * the listener and posts a broadcast task to CloudCommandHelper.mHandler. Static setup in
 * initHttpGlobalConfig and initDns writes process-wide HttpGlobalConfig state. Static fields hold
 * the last server time and the SSL fallback flag, shared by all instances. Asynchronous calls
 * return a request id that later appears in callbacks and broadcasts; synchronous calls return the
 * converted object or null.
 */
package com.dw.btime.engine;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.dw.btime.cloudcommand.CloudCommandHelper;
import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.engine.net.AddHeadersRequestInterceptor;
import com.dw.btime.engine.net.AddParamsRequestInterceptor;
import com.dw.btime.engine.net.BTSNISocketFactory;
import com.dw.btime.engine.net.BTSSLSocketFactory;
import com.dw.btime.engine.net.CacheRequestInterceptor;
import com.dw.btime.engine.net.CloudCommandUtils;
import com.dw.btime.engine.net.SignRequestInterceptor;
import com.dw.btime.engine.net.SimpleResponseInterceptor;
import com.dw.cloudcommand.CloudCommand2;
import com.dw.cloudcommand.HttpGlobalConfig;
import com.dw.cloudcommand.Request2;
import com.dw.cloudcommand.Response2;
import com.dw.cloudcommand.TaskManager;
import com.dw.core.utils.GsonUtil;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLException;

import okhttp3.Dns;

import org.apache.http.conn.ConnectTimeoutException;

public class CloudCommand extends CloudCommand2 {
    public static final String CMD_INVALID_TOKEN = "cmd_invalid_token";//token校验出错
    public static final String SSL_ERROR_CAUSE_LOCAL_TIME_WRONG_MSG = "ssl_error_cause_local_time_wrong_msg";//SSL错误异常，引起原因是本地时间与服务器时间差距太大，发广播
    /**
     * Starts false. The SSL error interceptor sets it true and rebuilds the global socket factory,
     * and nothing in this class sets it back.
     */
    private static boolean sslFallbackEnabled;
    //以下两个值可以根据下面方式得到当前服务器时间
    //serverTime + (SystemClock.elapsedRealtime() - elapsedRealtime)
    private static long serverTimeMillis;//服务器返回来的当前时间
    private static long serverTimeElapsedRealtime;//收到服务器返回时间时的系统开机时间
    /**
     * Written by initHttpGlobalConfig with the version passed in there.
     */
    public static String mVersionName;
    public static int mVersionCode;

    public int generateRequestID() {
        return TaskManager.getInstance().generateRequestID();
    }

    /**
     * Read each time getSSLSocketFactory runs, so changing it only affects factories built
     * afterwards.
     */
    public static boolean disallowHttpDns = false;
    public static Map<String, String> httpDnsHostCache = Collections.synchronizedMap(new HashMap<String, String>());

    public CloudCommand(String host) {
        super(host);
    }

    /**
     * super.init runs first, then the interceptors are appended. Response interceptors are added
     * in the order they must run, and each later step reads what an earlier one stored on the
     * response.
     */
    @Override
    public void init(Context context) {
        super.init(context);

        initRequestInterceptors();
        initResponseInterceptors();
    }

    /**
     * When false, ResponseBroadcastTask still calls afterResponse but skips the broadcast message.
     * It is read each time an async response reaches the last interceptor.
     */
    private boolean needSendMessage = true;

    public void setNeedSendMessage(boolean needSendMessage) {
        this.needSendMessage = needSendMessage;
    }

    /**
     * Stores the version in the static fields and sets a global User-Agent header built from
     * userAgent plus the version. It then installs the SSL socket factory using the current
     * sslFallbackEnabled value.
     */
    public static void initHttpGlobalConfig(String host, String versionName, int versionCode, String userAgent) {
        mVersionName = versionName;
        mVersionCode = versionCode;
        ArrayMap<String, String> headers = new ArrayMap<String, String>();
        String httpUserAgent = CloudCommandUtils.getHttpUserAgent(userAgent, versionName, versionCode);
        headers.put("User-Agent", httpUserAgent);
        HttpGlobalConfig.getInstance().setGlobalHeaders(headers);
        updateSslSocketFactory();
    }

    public static void initDns(Dns httpDns) {
        HttpGlobalConfig.getInstance().setHttpDns(httpDns);
    }

    /**
     * Rebuilds the factory from the static flag and replaces it in HttpGlobalConfig, so it changes
     * the factory for all later requests, not just this instance's.
     */
    private static void updateSslSocketFactory() {
        org.apache.http.conn.ssl.SSLSocketFactory factory = getSSLSocketFactory(sslFallbackEnabled);
        HttpGlobalConfig.getInstance().setHttpClientSSLSocketFactory(factory);
    }

    /**
     * With disallowHttpDns false it builds a BTSNISocketFactory over an empty key store
     * (load(null, null) initialises an empty one), passing the fallback flag. With it true,
     * devices below API 23 get a BTSSLSocketFactory and newer ones the default Apache factory. Any
     * exception while building a custom factory falls back to the default factory, and the
     * fallback flag is only used in the first branch.
     */
    public static org.apache.http.conn.ssl.SSLSocketFactory getSSLSocketFactory(boolean sslFallbackEnabled) {
        org.apache.http.conn.ssl.SSLSocketFactory factory;
        if (!disallowHttpDns) {
            try {
                KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
                trustStore.load(null, null);
                factory = new BTSNISocketFactory(trustStore, sslFallbackEnabled);
            } catch (Exception e) {
                factory = org.apache.http.conn.ssl.SSLSocketFactory.getSocketFactory();
            }
        } else {
            if (Build.VERSION.SDK_INT < 23) {
                try {
                    KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
                    trustStore.load(null, null);
                    factory = new BTSSLSocketFactory(trustStore);
                } catch (Exception e) {
                    factory = org.apache.http.conn.ssl.SSLSocketFactory.getSocketFactory();
                }
            } else {
                factory = org.apache.http.conn.ssl.SSLSocketFactory.getSocketFactory();
            }
        }
        return factory;
    }

    protected void initRequestInterceptors() {
        addRequestInterceptor(new AddHeadersRequestInterceptor());
        addRequestInterceptor(new AddParamsRequestInterceptor());
        addRequestInterceptor(new SignRequestInterceptor());
    }

    protected void initResponseInterceptors() {
        // 解密处理
        addResponseInteceptor(new SimpleResponseInterceptor() {

            @Override
            public Response2 handleResponse(Request2 request,
                                            Response2 response) {
                // Only successful responses with a body are touched. An enctype header of "1" (any
                // case) forces decoding; otherwise decoding is tried only when the body is not
                // already JSON. Either way the body is replaced only when the decoded text is
                // JSON, so a failed decode leaves the original body for the next step.
                if (response != null && response.isSuccess()) {
                    String enctype = response.getHeader("enctype");
                    String encContent = response.getBodyString();
                    if (encContent != null) {
                        if (!TextUtils.isEmpty(enctype) && enctype.equalsIgnoreCase("1")) {
                            encContent = decodeBody(encContent);
                            if (CloudCommandUtils.isJsonFormat(encContent)) {
                                response.setRetString(encContent);
                            }
                        } else if (!CloudCommandUtils.isJsonFormat(encContent)) {
                            encContent = decodeBody(encContent);
                            if (CloudCommandUtils.isJsonFormat(encContent)) {
                                response.setRetString(encContent);
                            }
                        }
                    }

                }
                // Hands the possibly rewritten response to the SimpleResponseInterceptor
                // implementation instead of returning it directly.
                return super.handleResponse(request, response);
            }

            // CloudCommandHelper returns null when it cannot decode, and then the input is
            // returned unchanged.
            String decodeBody(String encContent) {
                String content = CloudCommandHelper.getInstance().decodeResponseStr(encContent);
                if (content != null)
                    return content;
                return encContent;
            }

            @Override
            public String getDescription() {
                return "4:解密响应数据";
            }
        });

        // 将ret属性转换为class或者Type
        addResponseInteceptor(new SimpleResponseInterceptor() {

            @Override
            public Response2 handleResponse(Request2 request,
                                            Response2 response) {
                // Reads the body string that the decrypt step may have replaced. The request's
                // "ret_class" entry decides the result: missing or String.class keeps the raw
                // string, and any other Type is parsed with Gson. A request with no others map
                // also keeps the string, while a retObj that is neither null nor a Type leaves the
                // converted value unset.
                if (response != null && response.isSuccess()) {
                    Object content = response.getBodyString();
                    if (request != null && content != null) {
                        Map<String, Object> others = request.getOthers();
                        if (others != null && !others.isEmpty()) {
                            Object retObj = others.get("ret_class");
                            if (retObj == null || retObj == String.class) {
                                response.setOther(content);
                            } else if (retObj instanceof Type) {
                                try {
                                    content = GsonUtil.createGson().fromJson(
                                            (String) content, (Type) retObj);
                                    response.setOther(content);
                                } catch (Exception e) {
                                    content = null;
                                    response.setOther(content);
                                    response.setThrowable(e);
                                }
                            }
                        } else {
                            response.setOther(content);
                        }

                    }
                }
                return response;
            }

            @Override
            public String getDescription() {
                return "5:响应数据转Json";
            }
        });

        // 处理token校验出错
        addResponseInteceptor(new SimpleResponseInterceptor() {

            @Override
            public Response2 handleResponse(Request2 request,
                                            Response2 response) {
                // Works on the value stored by the conversion step. Synchronous requests only get
                // a type check: anything other than a String or CommonRes is replaced by null plus
                // a RuntimeException. Asynchronous requests get the same check, and a CommonRes
                // result also updates the server clock and notifies CloudCommandHelper.
                if (response != null && request != null && response.isSuccess()) {
                    Object resObj = response.getOther();
                    boolean isSync = request.isSync();
                    if (resObj != null) {
                        if (isSync) {
                            if (!(resObj instanceof String) && !(resObj instanceof CommonRes)) {
                                response.setOther(null);
                                response.setThrowable(new RuntimeException("response is not String or Json"));
                            }
                        } else {
                            if (resObj instanceof String || resObj instanceof CommonRes) {
                                if (resObj instanceof CommonRes) {
                                    int ret = ((CommonRes) resObj).getRc();
                                    // Stores the server time together with elapsedRealtime at
                                    // receipt. getCurrentServerTime can then advance it by elapsed
                                    // time, independent of changes to the device clock.
                                    if (((CommonRes) resObj).getServerTime() != null) {
                                        long serverTime = ((CommonRes) resObj).getServerTime()
                                                .getTime();
                                        serverTimeMillis = serverTime;
                                        serverTimeElapsedRealtime = SystemClock.elapsedRealtime();
                                    }
                                    //用于开屏图独立处理,不发送广播
                                    if (!request.getUrl().contains("/ad/ims/startpage/list/get")) {
                                        // Runs for every async CommonRes except responses whose
                                        // URL contains the start-page list path.
                                        CloudCommandHelper.getInstance().onResponse(ret,
                                                (CommonRes) resObj);
                                    }
                                    // Either rc posts a CMD_INVALID_TOKEN message with code 1008
                                    // on the helper's handler, after the helper has already been
                                    // given the response above.
                                    if (ret == 1006 || ret == 1008) {
                                        CloudCommandHelper.mHandler.post(new Runnable() {

                                            @Override
                                            public void run() {
                                                //发送token校验出错广播
                                                CloudCommandUtils.sendCloudCommandMessage(CloudCommand.CMD_INVALID_TOKEN, 1008, null);
                                            }
                                        });
                                    }
                                }
                            } else {
                                response.setOther(null);
                                response.setThrowable(new RuntimeException("response is not String or Json"));
                            }

                        }
                    }
                }
                return response;
            }

            @Override
            public String getDescription() {
                return "6:处理Json数据";
            }
        });

        //处理异常
        addResponseInteceptor(new SimpleResponseInterceptor() {

            @Override
            public Response2 handleResponse(Request2 request,
                                            Response2 response) {
                // Only an SSLException stored on the response triggers any action here.
                if (response != null) {
                    Throwable t = response.getThrowable();
                    if (t instanceof SSLException) {
                        handleSslError();
                    } else if (t instanceof UnknownHostException) {

                    }
                }
                return response;
            }

            // Switches all later connections to the fallback socket factory, then compares server
            // and device clocks. getCurrentServerTime returns device time when the two are within
            // a minute or no server time has been seen, so delta is then near zero. A message is
            // posted only when the estimate differs by more than 60,000 ms, for example with a
            // device clock two minutes off.
            private void handleSslError() {
                sslFallbackEnabled = true;
                updateSslSocketFactory();
                // 如果差距大于1分钟，进行提示
                long delta = Math.abs(getCurrentServerTime() - System.currentTimeMillis());
                if (delta > 60000L) {
                    CloudCommandHelper.mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            //发送广播
                            CloudCommandUtils.sendCloudCommandMessage(SSL_ERROR_CAUSE_LOCAL_TIME_WRONG_MSG, 0, null);
                        }
                    });
                }
            }

            @Override
            public String getDescription() {
                return "7:检查异常";
            }
        });

        // 执行回调onResponse，发送广播
        addResponseInteceptor(new SimpleResponseInterceptor() {

            @Override
            public Response2 handleResponse(Request2 request,
                                            Response2 response) {
                // These defaults cover a null request. Sync requests skip all callback and
                // broadcast work, because runGetSync and runPostSync return their results
                // directly.
                String action = null;
                int requestId = 0;
                int resultCode = 0;
                Object other = null;
                ArrayMap<String, Object> requestParams = null;
                boolean sync = false;
                OnResponseListener response2Listener = null;
                if (request != null) {
                    requestParams = request.getParams();
                    sync = request.isSync();
                    Map<String, Object> others = request.getOthers();
                    if (others != null) {
                        Object obj = others.get("callback");
                        if (obj instanceof OnResponseListener) {
                            response2Listener = (OnResponseListener) obj;
                        }

                        obj = others.get("key_api");
                        if (obj instanceof String) {
                            action = (String)obj;
                        }
                    }
                }
                // resultCode starts at 100 and, on failure, is mapped from the stored exception.
                // ConnectTimeoutException and UnknownHostException are checked before IOException
                // because both are IOException subclasses and would otherwise get 200. A failure
                // with any other exception type keeps 100, and every failure drops the result
                // object.
                if (!sync && response != null) {
                    requestId = response.getRequestId();
                    other = response.getOther();
                    Throwable t = response.getThrowable();
                    resultCode = 100;
                    if (!response.isSuccess()) {
                        if (t instanceof ConnectTimeoutException) {
                            resultCode = 201;
                        } else if (t instanceof UnknownHostException) {
                            resultCode = 202;
                        } else if (t instanceof IOException) {
                            resultCode = 200;
                        } else if (t instanceof IllegalStateException) {
                            resultCode = 101;
                        } else if (t instanceof TokenException) {
                            resultCode = 1009;
                        }
                        other = null;
                    }
                    // A String result reports 0 and a CommonRes reports its own rc, overriding the
                    // mapped code. So a successful CommonRes with rc 0 gives 0, while a success
                    // with a null result stays at 100.
                    if (other instanceof String) {
                        resultCode = 0;
                    } else if (other instanceof CommonRes) {
                        resultCode = ((CommonRes) other).getRc();
                    }

                    // onResponse runs on the thread executing the interceptor chain, before the
                    // handler task. afterResponse follows later from ResponseBroadcastTask on
                    // CloudCommandHelper.mHandler.
                    if (response2Listener != null) {
                        response2Listener.onResponse(requestId, resultCode, other);
                    }

                    // needSendMessage goes into the task's sync field, so the broadcast is sent
                    // only while that flag is true.
                    CloudCommandHelper.mHandler.post(new ResponseBroadcastTask(action, requestId,
                            resultCode, other, requestParams, response2Listener, needSendMessage));
                }
                return response;
            }

            @Override
            public String getDescription() {
                return "8:回调接口并发送广播";
            }
        });
    }

    // 开启Https
    public boolean useHttps() {
        return CloudCommandHelper.getInstance().isUseHttps();
    }

    public int runGetHttps(String url, Map<String, Object> params, Type retType, OnResponseListener listener) {
        return runGetHttps(url, params, retType, listener, null);
    }

    /**
     * Builds the GET request with the listener and optional cache interceptor and starts it
     * asynchronously through callRequest. It returns the request id so callers can match the later
     * callback or broadcast.
     */
    public int runGetHttps(String url, Map<String, Object> params, Type retType, OnResponseListener listener, CacheRequestInterceptor cacheRequestInterceptor) {
        Request2 request = CloudCommandUtils.buildGetRequest(url, params, retType, listener, cacheRequestInterceptor, useHttps());
        super.callRequest(request, null);
        return request.getRequestId();
    }

    public int runPostHttps(String url, Map<String, Object> params, Object content, Type retType, OnResponseListener listener) {
        return runPostHttps(url, params, content, retType, listener, null);
    }

    /**
     * Same flow as the GET variant, with content passed to buildPostRequest as the request body.
     */
    public int runPostHttps(String url, Map<String, Object> params, Object content, Type retType, OnResponseListener listener, CacheRequestInterceptor cacheRequestInterceptor) {
        Request2 request = CloudCommandUtils.buildPostRequest(url, params, content, retType, listener, cacheRequestInterceptor, useHttps());
        super.callRequest(request, null);
        return request.getRequestId();
    }

    /**
     * Blocks until the whole chain has run. On success it returns the value set by the conversion
     * step, otherwise null; any stored exception is only printed. For sync calls the JSON step
     * replaces values that are not a String or CommonRes with null.
     */
    public Object runGetSync(String url, Map<String, Object> params,
                             Type retType, boolean enableCache) {
        // The last argument is useHttps().
        Request2 request = CloudCommandUtils.buildGetRequest(url, params, retType, null, null, useHttps());
        Response2 response = super.callRequestSync(request);
        Throwable t = null;
        if (response != null) {
            t = response.getThrowable();
        }
        if (t != null) {
            t.printStackTrace();
        }
        if (response != null && response.isSuccess()) {
            return response.getOther();
        }
        return null;
    }

    /**
     * Same flow as runGetSync, with content passed as the request body.
     */
    public Object runPostSync(String url, Map<String, Object> params,
                              Object content, Type retType, boolean enableCache) {
        Request2 request = CloudCommandUtils.buildPostRequest(url, params, content, retType,
                null, null, useHttps());
        Response2 response = super.callRequestSync(request);
        Throwable t = null;
        if (response != null) {
            t = response.getThrowable();
        }
        if (t != null) {
            t.printStackTrace();
        }
        if (response != null && response.isSuccess()) {
            return response.getOther();
        }
        return null;
    }

    /**
     * onResponse is called first, directly from the interceptor chain. afterResponse comes later
     * on the handler, with a Bundle holding the request params and "requestId". Both receive the
     * same resultCode and object.
     */
    public static interface OnResponseListener {
        public void onResponse(int requestId, int resultCode, Object response);

        public void afterResponse(int requestId, int resultCode, Object response,
                                  Bundle bundle);
    }

    /**
     * Carries one async result to CloudCommandHelper.mHandler. Its sync field holds
     * needSendMessage and decides whether a broadcast message is sent.
     */
    static class ResponseBroadcastTask implements Runnable {
        private String action;
        private int requestId;
        private int resultCode;
        private Object other;
        private Map<String, Object> params;
        private OnResponseListener listener;
        private boolean sync;

        ResponseBroadcastTask(String action, int requestId, int resultCode, Object other, Map<String, Object> params,
                              OnResponseListener listener, boolean sync) {
            this.action = action;
            this.requestId = requestId;
            this.resultCode = resultCode;
            this.other = other;
            this.params = params;
            this.listener = listener;
            this.sync = sync;
        }

        @Override
        public void run() {
            Message msg = Message.obtain();
            msg.arg1 = resultCode;
            // getData creates a bundle when the message has none. The listener receives this same
            // bundle, so anything it adds goes out with the message.
            Bundle bundle = msg.getData();
            CloudCommandUtils.addRequestParamToBundle(bundle, params);
            bundle.putInt("requestId", requestId);
            OnResponseListener tempListener = listener;
            if (tempListener != null) {
                tempListener.afterResponse(requestId, msg.arg1, other, bundle);
            }
            msg.obj = other;
            // The action comes from the request's "key_api" entry and stays null when none was
            // set.
            if (sync) {
                CloudCommandUtils.sendCloudCommandMessage(action, msg);
            }
        }
    }

    /**
     * Estimates server time as serverTimeMillis plus the time elapsed since it was received.
     * Example: server time 1,000,000 recorded at elapsedRealtime 5,000 gives an estimate of
     * 1,003,000 at elapsedRealtime 8,000. With a device clock of 1,002,950 the gap is 50 ms, so
     * device time is returned; with a device clock of 900,000 the estimate is returned. Before any
     * server time is stored, device time is returned.
     */
    public static long getCurrentServerTime() {
        if (serverTimeMillis <= 0)
            return System.currentTimeMillis();
        long current = SystemClock.elapsedRealtime() - serverTimeElapsedRealtime
                + serverTimeMillis;
        long currentTime = System.currentTimeMillis();
        long delta = Math.abs(current - currentTime);
        if (delta < 60000L) {
            //差距小于1分钟，以系统时间为准
            current = currentTime;
        }
        return current;
    }
}
