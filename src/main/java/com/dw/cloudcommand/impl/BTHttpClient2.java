/*
 * Executes requests synchronously with the Apache HttpClient and returns each outcome as a
 * Response2, whose body stream the caller reads and closes. initHttpClient builds the client from
 * global config, choosing the HTTPS socket factory and whether to relax hostname checks.
 * doingRequest builds a GET or POST, merges headers, optionally gzips the body, and maps the
 * status, headers and stream into the response. The flags needsReset, sslDowngraded and sslFailed
 * link the two. An SSL failure, changeConfig or a forced downgrade marks the client stale, and the
 * next request rebuilds it when TaskManager reports exactly one request in progress.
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
import com.google.gson.Gson;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class BTHttpClient2 implements IHttpClient2 {
    private Context appContext;
    private HttpParams httpParams = null;
    private Gson gson;
    /**
     * Boxed so that null means this client has no preference; only the second constructor sets it.
     */
    private Boolean forceSsl;
    private HttpClient httpClient;
    private final Object lock = new Object();
    /**
     * Set when the client must be rebuilt before the next request; cleared at the end of
     * initHttpClient.
     */
    private AtomicBoolean needsReset = new AtomicBoolean(false);
    /**
     * Records whether the last build relaxed hostname checking, so doingRequest can tell whether a
     * forced downgrade still has to be applied.
     */
    private AtomicBoolean sslDowngraded = new AtomicBoolean(false);

    /**
     * Set after any SSLException and never cleared here. When the config allows trusting after
     * failure, it turns later builds into downgraded ones.
     */
    private boolean sslFailed;

    public BTHttpClient2(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext();
        }

        gson = GsonUtil.createGson();
        initHttpClient();
    }

    public BTHttpClient2(Context context, boolean forceSsl) {
        if (context != null) {
            appContext = context.getApplicationContext();
        }

        gson = GsonUtil.createGson();
        this.forceSsl = forceSsl;
        initHttpClient();
    }

    @Override
    public void initHttpClient() {
        HttpGlobalConfig config = HttpGlobalConfig.getInstance();

        // Params are built once, from the network state at the first init, and every rebuild
        // reuses them.
        if (httpParams == null) {
            httpParams = createHttpParams(appContext);
        }

        try {
            SocketFactory socketFactory = config.getHttpClientSocketFactory();
            HostnameVerifier hostnameVerifier = config.getHostNameVerifier();

            // With no configured factory, the default SSL factory is used as is and sslDowngraded
            // is left unchanged.
            if (socketFactory == null) {
                socketFactory = SSLSocketFactory.getSocketFactory();
            } else if (socketFactory instanceof SSLSocketFactory) {
                if (hostnameVerifier instanceof X509HostnameVerifier) {
                    ((SSLSocketFactory) socketFactory).setHostnameVerifier((X509HostnameVerifier) hostnameVerifier);
                }

                // Downgrade when this client forces it, when the global config forces it, or when
                // an SSL failure has happened and the config allows trust after failure. A
                // configured X509 verifier is kept; the browser-compatible verifier is installed
                // only when none is configured.
                if ((forceSsl != null && forceSsl) || config.isForceSSLDowngrade() || (config.isAllowHttpsFailedTrust() && sslFailed)) {
                    if (!(hostnameVerifier instanceof X509HostnameVerifier)) {
                        ((SSLSocketFactory) socketFactory).setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
                    }
                    sslDowngraded.set(true);
                } else {
                    sslDowngraded.set(false);
                }
            }

            // Plain HTTP goes to port 80 and HTTPS to 443 through the chosen factory. The
            // thread-safe manager lets concurrent requests share one client.
            SchemeRegistry schemeRegistry = new SchemeRegistry();
            Scheme httpScheme = new Scheme("http", PlainSocketFactory.getSocketFactory(), 80);
            schemeRegistry.register(httpScheme);

            Scheme httpsScheme = new Scheme("https", socketFactory, 443);
            schemeRegistry.register(httpsScheme);

            ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(httpParams, schemeRegistry);
            httpClient = new DefaultHttpClient(manager, httpParams);
        } catch (Exception e) {
            // If the build throws, httpClient keeps its previous reference.
            e.printStackTrace();
        }

        // Cleared even after a failed build, so another rebuild waits for a new trigger.
        needsReset.set(false);
    }

    @Override
    public Response2 doingRequest(Request2 request) {
        // Returns null, not a Response2, when there is nothing to call.
        if (request == null || TextUtils.isEmpty(request.getUrl())) {
            return null;
        }

        boolean forceSSLDowngrade = HttpGlobalConfig.getInstance().isForceSSLDowngrade();
        // Example: force downgrade is switched on after construction while sslDowngraded is false.
        // This schedules a rebuild so the setting takes effect.
        if (forceSSLDowngrade && !sslDowngraded.get()) {
            needsReset.set(true);
        }

        if (needsReset.get()) {
            synchronized (lock) {
                // Closing shuts down the shared connection manager, so the rebuild happens only
                // while a single request is in progress, leaving others uninterrupted. Otherwise
                // the flag stays set and a later request tries again.
                if (TaskManager.getInstance().getDoingRequestSize() == 1) {
                    close();
                    initHttpClient();
                }
            }
        }

        InputStream retStream = null;
        Map<String, String> headers = null;

        // Stays -1 when no response is read, which Response2.isHttpSuccess treats as failure.
        int httpCode = -1;
        Throwable throwable = null;
        long contentLength = 0;

        String completeUrl = request.getCompleteUrl();
        if (!TextUtils.isEmpty(completeUrl)) {
            ArrayMap<String, String> requestHeaders = request.getHeaders();
            ArrayMap<String, String> globalHeaders = HttpGlobalConfig.getInstance().getGlobalHeaders();
            HttpRequestBase httpRequestBase = null;
            // Only GET and POST are built. Any other method yields a response with code -1 and no
            // throwable.
            if (request.isGet()) {
                httpRequestBase = new HttpGet(completeUrl);
            } else if (request.isPost()) {
                httpRequestBase = new HttpPost(completeUrl);
            }

            if (httpRequestBase != null) {
                // Global headers are applied first and per-request headers second. setHeader
                // replaces by name, so a request value overrides a global one with the same name.
                if (globalHeaders != null && !globalHeaders.isEmpty()) {
                    int size = globalHeaders.size();
                    for (int i = 0; i < size; i++) {
                        String name = globalHeaders.keyAt(i);
                        String value = globalHeaders.valueAt(i);
                        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(value)) {
                            httpRequestBase.setHeader(name, value);
                        }
                    }
                }

                if (requestHeaders != null && !requestHeaders.isEmpty()) {
                    int size = requestHeaders.size();
                    for (int i = 0; i < size; i++) {
                        String name = requestHeaders.keyAt(i);
                        String value = requestHeaders.valueAt(i);
                        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(value)) {
                            httpRequestBase.setHeader(name, value);
                        }
                    }
                }

                try {
                    if (request.isPost()) {
                        Object body = request.getBody();
                        if (body != null) {
                            String bodyString;
                            // A String body is sent as is; anything else is serialized to JSON
                            // with Gson.
                            if (body instanceof String) {
                                bodyString = (String) body;
                            } else {
                                bodyString = gson.toJson(body);
                            }

                            // An empty body string leaves the POST without an entity.
                            if (!TextUtils.isEmpty(bodyString)) {
                                byte[] bytes = null;
                                // The body is gzipped only when one of the merged headers declares
                                // Content-Encoding gzip; otherwise it goes out as UTF-8 text.
                                Header[] contentEncodings = httpRequestBase.getHeaders("Content-Encoding");
                                if (contentEncodings != null && contentEncodings.length > 0) {
                                    for (Header contentEncoding : contentEncodings) {
                                        if ("gzip".equalsIgnoreCase(contentEncoding.getValue())) {
                                            bytes = GzipUtils.compressGzipToBytes(bodyString);
                                        }
                                    }
                                }

                                if (bytes != null) {
                                    ((HttpPost) httpRequestBase).setEntity(new ByteArrayEntity(bytes));
                                } else {
                                    try {
                                        ((HttpPost) httpRequestBase).setEntity(new StringEntity(bodyString, "UTF-8"));
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }

                    HttpUriRequest request2 = (HttpUriRequest) httpRequestBase;
                    // Runs on the calling thread and blocks until the status line and headers
                    // arrive.
                    HttpResponse httpResponse = httpClient.execute(request2);
                    headers = parseHeaders(httpResponse);

                    HttpEntity entity = httpResponse.getEntity();
                    StatusLine statusLine = httpResponse.getStatusLine();
                    if (statusLine != null) {
                        httpCode = statusLine.getStatusCode();
                    }

                    if (entity != null) {
                        contentLength = entity.getContentLength();
                        // Outside 200 to 299 the body is discarded. Closing a streaming entity's
                        // content releases the connection, and retStream stays null.
                        if (httpCode >= HttpStatus.SC_MULTIPLE_CHOICES || httpCode < HttpStatus.SC_OK) {
                            if (entity.isStreaming()) {
                                try {
                                    entity.getContent().close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            // For a 2xx response the live stream is handed to Response2, so the
                            // connection stays held until the caller reads or closes it.
                            retStream = entity.getContent();
                            Header contentEncoding = entity.getContentEncoding();
                            if (contentEncoding != null && "gzip".equalsIgnoreCase(contentEncoding.getValue())) {
                                // Gzip-encoded bodies are decompressed as they are read, so
                                // getBodyString sees plain bytes.
                                retStream = new GZIPInputStream(retStream);
                            }
                        }
                    }
                } catch (SSLException e) {
                    // Example: a handshake fails while sslDowngraded is false, so sslFailed and
                    // needsReset are set. If a configured SSL factory is in use and the config
                    // allows trust after failure, the next rebuild downgrades.
                    throwable = e;
                    sslFailed = true;
                    if (!sslDowngraded.get()) {
                        needsReset.set(true);
                    }
                } catch (Exception e) {
                    // Any other failure is only recorded on the response; no rebuild is scheduled.
                    throwable = e;
                }
            }
        }

        // A Response2 is returned for every non-null request with a URL, even when nothing was
        // sent.
        Response2 response2 = new Response2();
        response2.setRequestId(request.getRequestId());
        response2.setHttpCode(httpCode);
        response2.setHeaders(headers);
        response2.setRetStream(retStream);
        response2.setThrowable(throwable);
        response2.setContentLength(contentLength);
        return response2;
    }

    /**
     * Collects headers into an ArrayMap, skipping empty names or values. A repeated name keeps its
     * last value. Returns null when the response has no headers.
     */
    private Map<String, String> parseHeaders(HttpResponse httpResponse) {
        if (httpResponse != null) {
            Header[] headerArray = httpResponse.getAllHeaders();

            if (headerArray != null && headerArray.length > 0) {
                ArrayMap<String, String> result = new ArrayMap<>();
                for (Header header : headerArray) {
                    String name = header.getName();
                    String value = header.getValue();
                    if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(value)) {
                        result.put(name, value);
                    }
                }

                return result;
            }
        }

        return null;
    }

    @Override
    public void cancel(int requestId) {

    }

    @Override
    public void close() {
        // Shuts down the connection manager and its pooled connections. The client cannot be used
        // again until initHttpClient builds a new one.
        try {
            if (httpClient != null) {
                httpClient.getConnectionManager().shutdown();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static HttpParams createHttpParams(Context context) {
        // Wi-Fi gets 20 s to connect and 20 s between reads. Any other network, or a missing
        // context, gets 30 s to connect and 40 s between reads.
        boolean useWifi = context != null && NetWorkUtils.networkIsAvailable(context, ConnectivityManager.TYPE_WIFI);
        HttpParams httpParams = new BasicHttpParams();
        if (useWifi) {
            HttpConnectionParams.setConnectionTimeout(httpParams, 20 * 1000);
            HttpConnectionParams.setSoTimeout(httpParams, 20 * 1000);
        } else {
            HttpConnectionParams.setConnectionTimeout(httpParams, 30 * 1000);
            HttpConnectionParams.setSoTimeout(httpParams, 40 * 1000);
        }
        HttpConnectionParams.setSocketBufferSize(httpParams, 8192);
        return httpParams;
    }

    /**
     * Marks the client stale. The rebuild happens on the next request that finds exactly one
     * request in progress.
     */
    public void changeConfig() {
        needsReset.set(true);
    }
}
