/*
 * Sends Request2 calls through OkHttp and turns the outcome into Response2 objects. One
 * process-wide base client holds the timeouts, the retry interceptor and the TLS specs. Each
 * instance derives its own client from that base, adding a hostname verifier that delegates to the
 * platform default when SSL downgrade is forced or after an SSL failure, plus the configured HTTP
 * DNS. doingRequest rebuilds that client when it is marked dirty, builds headers and body, runs
 * the call synchronously and registers it by request id so cancel can reach it while it runs.
 */
package com.dw.cloudcommand.impl;

import android.content.Context;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.dw.cloudcommand.HttpGlobalConfig;
import com.dw.cloudcommand.Request2;
import com.dw.cloudcommand.Response2;
import com.dw.cloudcommand.TaskManager;
import com.dw.cloudcommand.ihttp.IHttpClient2;
import com.dw.core.utils.GsonUtil;
import com.dw.core.utils.GzipUtils;
import com.dw.core.utils.NetWorkUtils;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;

import okhttp3.Call;
import okhttp3.ConnectionPool;
import okhttp3.ConnectionSpec;
import okhttp3.Dns;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BTOkHttpClient2 implements IHttpClient2 {

    /**
     * Class-wide monitor guarding both the creation of sharedClient and the close-and-rebuild step
     * in doingRequest.
     */
    private static final Object lock = new Object();
    /**
     * Base client built once per process; every instance calls newBuilder on it, so derived
     * clients share its connection pool and settings.
     */
    private static OkHttpClient sharedClient;

    /**
     * Also used for gzip-compressed bodies, whatever kind of text was compressed.
     */
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    public static final MediaType TEXT = MediaType.parse("text/plain; charset=utf-8");
    public static final MediaType BYTES = MediaType.parse("application/octet-stream");

    private Context context;
    private OkHttpClient client;
    /**
     * Maps request id to its running Call so cancel can find it; doingRequest removes the entry
     * when it finishes, whether the call succeeded or failed.
     */
    private Hashtable<Integer, Call> activeCalls;
    /**
     * DNS installed in the current client; doingRequest compares it by reference with the global
     * HttpDns to detect a change.
     */
    private Dns dns;
    /**
     * Set when the client must be rebuilt; only initHttpClient clears it.
     */
    private AtomicBoolean configDirty = new AtomicBoolean(false);
    /**
     * True while the current client carries the custom hostname verifier.
     */
    private AtomicBoolean sslDowngraded = new AtomicBoolean(false);
    /**
     * Set after any SSLException and never reset here, so once allowHttpsFailedTrust is on, every
     * later rebuild keeps the custom verifier.
     */
    private boolean sslFailed = false;
    // 不为空时覆盖全局配置中的强制SSL降级设置
    private Boolean forceSslOverride = null;

    public BTOkHttpClient2(Context context) {
        if (context != null) {
            this.context = context.getApplicationContext();
        }
        initHttpClient();
        activeCalls = new Hashtable<>();
    }

    public BTOkHttpClient2(Context context, boolean forceSsl) {
        if (context != null) {
            this.context = context.getApplicationContext();
        }
        // Stored before initHttpClient so the first client already honours it.
        forceSslOverride = forceSsl;
        initHttpClient();
        activeCalls = new Hashtable<>();
    }

    @Override
    public void initHttpClient() {
        // Double-checked so only the first instance builds the shared base; later instances skip
        // the lock.
        if (sharedClient == null) {
            synchronized (lock) { // 类锁
                if (sharedClient == null) {
                    initSharedClient();
                }
            }
        }
        HttpGlobalConfig config = HttpGlobalConfig.getInstance();

        // A per-instance override wins over the global flag.
        boolean forceSSLDowngrade = (forceSslOverride != null) ? forceSslOverride : config.isForceSSLDowngrade();
        client = buildClient(forceSSLDowngrade, config.isAllowHttpsFailedTrust());
        configDirty.set(false);
    }

    @Override
    public Response2 doingRequest(Request2 requestChainBean) {
        if (requestChainBean != null && !TextUtils.isEmpty(requestChainBean.getUrl())) {
            // 强制SSL降级尚未生效或HttpDns发生变更时，需要重建OkHttp客户端
            HttpGlobalConfig config= HttpGlobalConfig.getInstance();
            // Either a global forced downgrade while the verifier is not installed, or a different
            // HttpDns object, marks the client stale.
            if ((config.isForceSSLDowngrade() && !sslDowngraded.get()) || dns != config.getHttpDns()) {
                configDirty.set(true);
            }
            if  (configDirty.get()) {
                synchronized (lock) {
                    int runningRequests = TaskManager.getInstance().getDoingRequestSize();
                    // The rebuild happens only when the task manager reports a single running
                    // request, so calls on other threads keep using the old client; otherwise the
                    // flag stays set and the check repeats on the next request.
                    if (runningRequests == 1) {
                        // Evicts pooled connections before building the new client, so the next
                        // call opens fresh connections with the new settings.
                        close();
                        initHttpClient();
                    }
                }
            }

            Exception responseException = null;
            int responseCode = -1;
            InputStream inputStream = null;
            long contentLength = 0;
            String completeUrl = requestChainBean.getCompleteUrl();
            Map<String, String> responseHeaders = null;
            ArrayMap<String, String> requestHeaders = requestChainBean.getHeaders();
            ArrayMap<String, String> globalHeaders = HttpGlobalConfig.getInstance().getGlobalHeaders();

            // The local copy keeps this request on one client even if another thread rebuilds the
            // field meanwhile.
            OkHttpClient httpClient = client;
            Request.Builder httpRequest = new Request.Builder();
            // 根据是GET或者POST，构建OkHttp的Request对象
            if (!TextUtils.isEmpty(completeUrl)) {
                httpRequest.url(completeUrl);
                // 设置Http头
                ArrayMap<String, String> headersToMap = new ArrayMap<>();

                if (globalHeaders != null && !globalHeaders.isEmpty()) {
                    // Global headers go in first, so a request header with the same name replaces
                    // the global value.
                    headersToMap.putAll((Map<String, String>) globalHeaders);
                }
                if (requestHeaders != null && !requestHeaders.isEmpty()) {
                    headersToMap.putAll((Map<String, String>) requestHeaders);
                }
                if (!headersToMap.isEmpty()) {
                    int headerCount = headersToMap.size();
                    for (int i = 0; i < headerCount; i++) {
                        try {
                            String name = headersToMap.keyAt(i), value = headersToMap.valueAt(i);
                            // Empty names or values are dropped, and any header OkHttp rejects is
                            // skipped instead of failing the request.
                            if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(value)) {
                                httpRequest.header(name, value);
                            }
                        } catch (Exception ignored) {
                        }
                    }
                }

                try {
                    // 根据POST和GET两种请求，设置请求体中的参数
                    if (requestChainBean.isPost()) {
                        // POST请求参数添加
                        Object postParams = requestChainBean.getBody();
                        String contentJson = null;
                        boolean isJsonStr = false;
                        // A String body counts as JSON only if it parses as an object or an array;
                        // for example "a=1" parses as neither and is sent as text/plain.
                        if (postParams != null) {
                            if (postParams instanceof String) {
                                try {
                                    new JSONObject((String) postParams);
                                    isJsonStr = true;
                                } catch (JSONException e) {
                                    try {
                                        new JSONArray((String) postParams);
                                        isJsonStr = true;
                                    } catch (JSONException ignored) {
                                    }
                                }
                                contentJson = (String) postParams;
                            } else {
                                // Any other object is serialised with Gson and always sent as
                                // JSON.
                                contentJson = GsonUtil.createGson().toJson(postParams);
                                isJsonStr = true;
                            }
                        }

                        if (!TextUtils.isEmpty(contentJson)) {
                            byte[] bytes = null;
                            // Compressed only when the caller's own headers declare
                            // Content-Encoding gzip; a global header alone does not trigger it.
                            if (requestHeaders != null && "gzip".equalsIgnoreCase(requestHeaders.get("Content-Encoding"))) {
                                bytes = GzipUtils.compressGzipToBytes(contentJson);
                            }
                            if ((bytes != null) && (bytes.length > 0)) {
                                // Compressed bytes are sent with the JSON type even when the text
                                // was plain; an empty compression result falls back to the
                                // uncompressed text.
                                httpRequest.post(RequestBody.create(bytes, JSON));
                            } else {
                                if (contentJson != null) {
                                    if (isJsonStr) {
                                        httpRequest.post(RequestBody.create(contentJson, JSON));
                                    } else {
                                        httpRequest.post(RequestBody.create(contentJson, TEXT));
                                    }
                                } else {
                                    httpRequest.post(null);
                                }
                            }
                        } else {
                            // A POST with no body or an empty one still needs a body, so an empty
                            // body without a media type is sent. Requests that are not POST keep
                            // the builder's default GET.
                            httpRequest.post(RequestBody.create("", null));
                        }
                    }

                    // 执行OkHttp请求
                    httpRequest.tag(requestChainBean.getRequestId());
                    // The request id is set as the tag so OkHttpEventListener can key its log by
                    // it. The call is registered before execute so cancel can abort it while it
                    // blocks.
                    Call call = httpClient.newCall(httpRequest.build());
                    if (activeCalls != null) {
                        activeCalls.put(requestChainBean.getRequestId(), call);
                    }

                    // Runs synchronously on the calling thread; the retry interceptor may repeat
                    // it after some SSL errors.
                    Response response = call.execute();
                    // 设置返回的Response信息
                    responseCode = response.code();
                    responseHeaders = parseHeaders(response.headers());
                    ResponseBody body = response.body();
                    if (body != null) {
                        // OkHttp reports -1 when the length is unknown.
                        contentLength = body.contentLength();
                        inputStream = body.byteStream();
                        // OkHttp decompresses transparently only when it added Accept-Encoding
                        // itself. When the caller set that header, the stream is wrapped here, but
                        // only if the server actually answered with gzip. The stream stays open
                        // and passes to the Response2.
                        if ("gzip".equalsIgnoreCase(headersToMap.get("Accept-Encoding"))
                                && "gzip".equalsIgnoreCase(response.header("Content-Encoding"))) {
                            inputStream = new GZIPInputStream(body.byteStream());
                        }
                    }
                } catch (SSLException e) {
                    // Records the failure and, unless the verifier is already installed, marks the
                    // client dirty so a later request can rebuild with it when failed-cert trust
                    // is allowed.
                    responseException = e;
                    sslFailed = true;
                    if (!sslDowngraded.get()) {
                        configDirty.set(true);
                    }
                } catch (Exception e) {
                    // Other failures, including cancellation, are returned in the Response2 with
                    // code -1.
                    responseException = e;
                }
            }

            // Unregistered on every path, so cancel cannot reach a finished call.
            if (activeCalls != null) {
                activeCalls.remove(requestChainBean.getRequestId());
            }

            Response2 response2 = new Response2();
            response2.setRequestId(requestChainBean.getRequestId());
            // -1 means no HTTP response was received.
            response2.setHttpCode(responseCode);
            response2.setHeaders(responseHeaders);
            response2.setRetStream(inputStream);
            response2.setThrowable(responseException);
            response2.setContentLength(contentLength);

            return response2;

        }
        // Null only for a null request or an empty URL; an empty complete URL still yields a
        // Response2 with code -1 and no throwable.
        return null;
    }

    /**
     * Cancels the running call for this id and ignores unknown or finished ids; the blocked
     * doingRequest then returns the resulting exception in its Response2.
     */
    @Override
    public void cancel(int requestId) {
        if (activeCalls != null) {
            Call call = activeCalls.get(requestId);
            if (call != null) {
                try {
                    call.cancel();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Copies headers into a map, skipping empty names or values; a repeated header such as
     * Set-Cookie keeps only its last value. Returns null when there are no headers.
     */
    private Map<String, String> parseHeaders(Headers headers) {
        if (headers != null) {
            int count = headers.size();
            if (count > 0) {
                ArrayMap<String, String> map = new ArrayMap<>();
                for (int i = 0; i < count; i++) {
                    String name = headers.name(i);
                    String value = headers.value(i);
                    if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(value)) {
                        map.put(name, value);
                    }
                }
                return map;
            }
        }
        return null;
    }

    @Override
    public void close() {
        // Evicts idle connections; since derived clients share the base pool, this affects every
        // instance.
        OkHttpClient client = this.client;
        if (client != null) {
            ConnectionPool pool = client.connectionPool();
            if (pool != null) {
                pool.evictAll();
            }
        }
    }

    private void initSharedClient() {
        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
        // Timeouts depend on Wi-Fi availability when the first instance is created, and a missing
        // context counts as available. For example, with Wi-Fi the client gets 20 s connect and 30
        // s read and write; without it, 30 s, 40 s and 90 s.
        boolean networkAvailable = context != null ? NetWorkUtils.networkIsAvailable(context, ConnectivityManager.TYPE_WIFI) : true;
        if (networkAvailable) {
            httpClientBuilder.connectTimeout(20000L, TimeUnit.MILLISECONDS)
                    .readTimeout(30000L, TimeUnit.MILLISECONDS)
                    .writeTimeout(30000L, TimeUnit.MILLISECONDS);
        } else {
            httpClientBuilder.connectTimeout(30000L, TimeUnit.MILLISECONDS)
                    .readTimeout(40000L, TimeUnit.MILLISECONDS)
                    .writeTimeout(90000L, TimeUnit.MILLISECONDS);
        }
        // The default RetryInterceptor allows one extra attempt after certain SSL errors; the
        // specs accept modern TLS, compatible TLS and plain HTTP.
        httpClientBuilder.addInterceptor(new RetryInterceptor())
                .followRedirects(true)
                .followSslRedirects(true)
                .retryOnConnectionFailure(true)
                .connectionSpecs(Arrays.asList(ConnectionSpec.MODERN_TLS, ConnectionSpec.COMPATIBLE_TLS, ConnectionSpec.CLEARTEXT));

        sharedClient = httpClientBuilder.build();
    }

    /**
     * Needs sharedClient already built. Also records in sslDowngraded whether the verifier was
     * installed, and stores the current HttpDns in dns for later comparison.
     */
    private synchronized OkHttpClient buildClient(boolean isForceSSLDowngrade, boolean allowFailedCertTrust) {
        HttpGlobalConfig config = HttpGlobalConfig.getInstance();
        OkHttpClient.Builder httpClientBuilder = sharedClient.newBuilder();

        // The verifier is added when downgrade is forced, or when failed-cert trust is allowed and
        // an SSLException has already occurred.
        if (isForceSSLDowngrade || (allowFailedCertTrust && sslFailed)) {
            httpClientBuilder.hostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                }
            }); //hostname verification by platform default
            sslDowngraded.set(true);
        } else {
            sslDowngraded.set(false);
        }

        // Stored even when null, so a later change from null to a DNS also triggers a rebuild.
        dns = config.getHttpDns();
        if (dns != null) {
            httpClientBuilder.dns(dns);
        }

        return httpClientBuilder.build();
    }

    /**
     * Only flags the client; the rebuild happens inside a later doingRequest.
     */
    public void changeConfig() {
        configDirty.set(true);
    }

}
