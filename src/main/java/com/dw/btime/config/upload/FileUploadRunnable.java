/*
 * Uploads one local file to the file host's /file/upload endpoint and hands the parsed result to a
 * listener. run builds the request parameters and resolves the URL, which may be an HTTP-DNS
 * address plus the original host. It then applies the header, parameter and signing interceptors,
 * and posts the file through either an OkHttp-based uploader or an Apache HttpClient built on
 * demand. When HTTP-DNS is used, the original host goes out as the Host header and is the name
 * checked against the server certificate. Every outcome is logged to analytics and passed to
 * onFileUploadDone, where a null result means failure.
 */
package com.dw.btime.config.upload;

import android.os.Process;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.dw.btime.base_library.base.life.LifeApplication;
import com.dw.btime.base_library.config.LocalFileData;
import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.base_library.utils.DWLogUtils;
import com.dw.btime.base_library.utils.DWNetWorkUtils;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.data.DWBTimeSwitcher;
import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.dto.file.FileDataRes;
import com.dw.btime.engine.CloudCommand;
import com.dw.btime.engine.FileBodyEx;
import com.dw.btime.engine.OkHttpDns;
import com.dw.btime.engine.net.AddHeadersRequestInterceptor;
import com.dw.btime.engine.net.AddParamsRequestInterceptor;
import com.dw.btime.engine.net.ApiNetLogListener;
import com.dw.btime.engine.net.CloudCommandUtils;
import com.dw.btime.engine.net.FileHostUtils;
import com.dw.btime.engine.net.SignRequestInterceptor;
import com.dw.btime.module.tracklog.QbbApiHitBuilder;
import com.dw.cloudcommand.HttpGlobalConfig;
import com.dw.cloudcommand.Request2;
import com.dw.cloudcommand.upload.FileUploadOkHttpUtil;
import com.dw.cloudcommand.upload.HttpResponse;
import com.dw.core.utils.MD5Digest;
import com.dw.httpdns.FailCountDegradationFilter;
import com.dw.loghub.builder.QbbNetHitBuilder;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;

import okhttp3.Dns;

import org.apache.http.Header;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.AbstractVerifier;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class FileUploadRunnable implements Runnable {
    private FileUploadListener listener;
    private LocalFileData mLocalFileData;
    private FileBodyEx mFileBody;
    private HttpClient httpClient;
    /**
     * Computed once in the constructor from the upload temp path; it is sent as the md5 parameter
     * only when it is not empty.
     */
    private String mFileMd5;
    /**
     * Original host name read by the Apache client's hostname verifier; null means the certificate
     * is checked against the host actually connected to.
     */
    private volatile String mOriHost;

    /**
     * Static, so one lock is shared by every instance; it guards creation, lookup and shutdown of
     * httpClient, even though each instance holds its own client.
     */
    private static final Object clientLock = new Object();
    /**
     * localFileData must not be null here, because its upload path is read to compute the MD5
     * before run ever checks for null.
     */
    public FileUploadRunnable(LocalFileData localFileData, FileUploadListener listener) {
        this.listener = listener;
        this.mLocalFileData = localFileData;
        this.mFileBody = null;
        this.mFileMd5 = MD5Digest.getFileMD5(localFileData.getUploadTempPath());
    }

    @Override
    public void run() {
        // With no data the task ends without calling the listener at all.
        if (mLocalFileData == null) {
            return;
        }
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        // These start values are what gets reported when a failure happens before they are set:
        // status -1, a null URL and body, and a size of 0.
        FileDataRes fileDataRes = null;
        int statusCode = -1;
        String url = null;
        String responseBody = null;
        Request2 request = null;
        QbbNetHitBuilder hitBuilder = null;
        long fileSize = 0;
        String other_info = null;
        CloudCommandUtils.UrlRet urlRet = null;
        try {
            ArrayMap<String, Object> params = new ArrayMap<>();
            params.put("type", "file");
            if (mLocalFileData.getDuration() != null) {
                params.put("duration", String.valueOf(mLocalFileData.getDuration()));
            }
            if (mLocalFileData.getFarm() != null) {
                params.put("farm", mLocalFileData.getFarm());
            }
            if (!TextUtils.isEmpty(mFileMd5)) {
                params.put("md5", mFileMd5);
            }
            if(mLocalFileData.getOriFid()!=null){
                params.put("orgFid",mLocalFileData.getOriFid());
            }
            if(!TextUtils.isEmpty(mLocalFileData.getOriSecret())){
                params.put("orgSecret",mLocalFileData.getOriSecret());
            }
            // UrlRet carries the final URL, whether HTTP-DNS was used, and the original host name
            // that the DNS lookup replaced.
            urlRet = CloudCommandUtils.getFileConnectUrl(FileHostUtils.getFileHost(false,true,false)
                    , "/file/upload");
            url = urlRet.url;
            request = new Request2(url);
            request.setMode(1);
            request.setParams(params);
            // This switch decides which of the two upload paths below runs.
            request.setNewHttp(DWBTimeSwitcher.isHttpUrlConnection());
            // Carries the DNS flag and original host on the request so that the HTTP-DNS log entry
            // added below can read them.
            ArrayMap<String, Object> others = new ArrayMap<>(2);
            others.put("key_usedns", urlRet.useHttpDns);
            if (!TextUtils.isEmpty(urlRet.oriHost)) {
                others.put("key_ori_host", urlRet.oriHost);
            }
            request.setOthers(others);
            // Signing runs last so it sees the headers and parameters added by the first two
            // interceptors. The URL is then re-read, so logging and both upload paths use the
            // final signed URL.
            new AddHeadersRequestInterceptor(true).intercept(request);
            new AddParamsRequestInterceptor().intercept(request);
            new SignRequestInterceptor().intercept(request);
            url = request.getCompleteUrl();

            // Timing starts here, so the reported duration covers reading the file size and the
            // whole upload.
            hitBuilder = new QbbNetHitBuilder(url, "POST");
            hitBuilder.property("Network_Request_Type", "Upload");
            hitBuilder.requestStart();
            ApiNetLogListener.addHttpDNSLog(hitBuilder, request);

            File file = new File(mLocalFileData.getUploadTempPath());
            // File.length() returns 0 for a missing file, and that 0 is what gets reported as the
            // byte count.
            fileSize = file.length();
            if (ConfigUtils.DEBUG) {
                BTLog.i("ApiReq", request.toString());
            }
            if (request.isNewHttp()) {
                hitBuilder.property("okhttp", "true");
                final boolean useDNS = urlRet.useHttpDns;
                final String ori = urlRet.oriHost;
                // The anonymous subclass supplies the HTTP-DNS specifics: a Host header, the
                // custom DNS resolver and a hostname verifier.
                HttpResponse response = new FileUploadOkHttpUtil(request.getCompleteUrl(), file) {
                    @Override
                    public HashMap<String, String> customHeaders() {
                        HashMap<String, String> headers = null;
                        // The Host header is only overridden when the URL was rewritten by
                        // HTTP-DNS; otherwise no custom headers are returned.
                        if (useDNS && ori != null) {
                            headers = new HashMap<>();
                            headers.put("Host", ori);
                        }
                        return headers;
                    }

                    @Override
                    public Dns customDNS() {
                        return OkHttpDns.getInstance();
                    }

                    @Override
                    public HostnameVerifier customHostnameVerifier() {
                        return new HostnameVerifier() {
                            @Override
                            public boolean verify(String hostname, SSLSession session) {
                                // When connecting by a DNS-resolved address, the certificate must
                                // match the original host rather than the name in the URL.
                                String expected = (useDNS && ori != null) ? ori : hostname;
                                return HttpsURLConnection.getDefaultHostnameVerifier().verify(expected, session);
                            }
                        };
                    }
                }.upload();
                // A null response leaves status -1 and a null body; Gson then parses the null body
                // to null, so the upload counts as failed.
                if (response != null) {
                    statusCode = response.getStatusCode();
                    Throwable e = response.getThrowable();
                    if (e != null) {
                        // Rethrowing sends an upload error into the shared catch below, so both
                        // paths fail the same way.
                        throw e;
                    }
                    Object res = response.getResponseBody();
                    // A body that is not a String is ignored and ends up as a null result.
                    if (res instanceof String) {
                        responseBody = (String) res;
                    }
                }
            } else {
                HttpPost httpRequest = new HttpPost(request.getCompleteUrl());
                //上传文件需要用MultipartEntity
                MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                mFileBody = new FileBodyEx(file);
                mFileBody.setProgressListener(new FileBodyEx.ProgressListener() {
                    @Override
                    public void onProgress(long current, long total) {
                    }
                });
                multipartEntity.addPart("file", mFileBody);
                httpRequest.setEntity(multipartEntity);

                // Each global header with a non-empty key and value is copied. A failure on one
                // entry is swallowed so the remaining headers are still applied.
                ArrayMap<String, String> globalHeaders = HttpGlobalConfig.getInstance().getGlobalHeaders();
                if (globalHeaders != null && !globalHeaders.isEmpty()) {
                    int count = globalHeaders.size();
                    for (int i = 0; i < count; i++) {
                        try {
                            String key = globalHeaders.keyAt(i);
                            String value = globalHeaders.valueAt(i);
                            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                                httpRequest.setHeader(key, value);
                            }
                        } catch (Exception e) {
                        }
                    }
                }

                // setHeader replaces any existing value, so this overrides a global Accept header.
                httpRequest.setHeader("Accept", "application/json");
                if (urlRet.useHttpDns && urlRet.oriHost != null) {
                    httpRequest.setHeader("Host", urlRet.oriHost);
                }
                ResponseHandler<String> responseHandler = new BasicResponseHandler();
                // Set before the client is built or used, so the verifier created in
                // initHttpClient reads the current host.
                mOriHost = (urlRet.useHttpDns && urlRet.oriHost != null) ? urlRet.oriHost : null;
                // If building the client failed, client stays null and execute throws. The finally
                // block still runs, and the outer catch treats this as a failed upload.
                initHttpClient();
                HttpClient client;
                synchronized (clientLock) {
                    client = getHttpClient();
                }
                try {
                    org.apache.http.HttpResponse response = client.execute(httpRequest);
                    if (response != null && response.getStatusLine() != null) {
                        statusCode = response.getStatusLine().getStatusCode();
                    }
                    // BasicResponseHandler throws for any status of 300 or more. The status code
                    // captured above is kept, and the catch path reports the failure.
                    String res = responseHandler.handleResponse(response);
                    responseBody = res;
                } finally {
                    // Shutting down the connection manager closes this upload's connections,
                    // including one whose response entity was not read.
                    switchNetworkType();
                }
            }

            if (ConfigUtils.DEBUG) {
                BTLog.d("ApiRes", "apiResponse responseBody = " + responseBody);
            }
            Gson gson = GsonUtil.createGson();
            // A null or empty body parses to null, which the listener receives as a failure.
            fileDataRes = gson.fromJson(responseBody, FileDataRes.class);
            // Failures only count against the HTTP-DNS host while the network is up, so an offline
            // device does not degrade that host.
            if (DWNetWorkUtils.networkIsAvailable(LifeApplication.instance)) {
                if (fileDataRes == null
                        && urlRet != null
                        && urlRet.useHttpDns
                        && urlRet.oriHost != null) {
                    FailCountDegradationFilter.getInstance()
                            .reportFail(urlRet.oriHost);
                }
            }
        } catch (Throwable e) {
            try {
                e.printStackTrace();
                other_info = e.getMessage() + ":" + DWLogUtils.getErrorMsg(e.getStackTrace());
            } finally {
                if (DWNetWorkUtils.networkIsAvailable(LifeApplication.instance)) {
                    // A request of null means the failure came before the URL was resolved, so no
                    // host is blamed.
                    if (request != null
                            && urlRet != null
                            && urlRet.useHttpDns
                            && urlRet.oriHost != null) {
                        FailCountDegradationFilter.getInstance()
                                .reportFail(urlRet.oriHost);
                    }
                }
            }
            fileDataRes = null;
        }

        // Reporting happens on both success and failure, before the listener is notified.
        reportUploadResult(hitBuilder, url, statusCode, fileDataRes, responseBody, fileSize, other_info);

        if (listener != null) {
            listener.onFileUploadDone(mLocalFileData, fileDataRes, null);
        }
    }

    /**
     * Marks the hit as ok only for status 200 to 299 and attaches the URL, byte count and error
     * details. The error argument receives the raw response body. Example: status 200 with rc 5
     * logs one ok network event plus an API event with rcCode 5, while rc 0 logs only the network
     * event. Nothing is logged if hitBuilder is null.
     */
    private void reportUploadResult(QbbNetHitBuilder hitBuilder, String url, int statusCode,
                                    CommonRes commonRes,
                                    String error, long loadBytes, String other_info) {
        if (hitBuilder != null) {
            hitBuilder.ok(statusCode >= 200 && statusCode < 300).loadBytes(loadBytes)
                    .errorCode(1007)
                    .property("Network_Request_Type", "Upload")
                    .property("Url", url)
                    .property("error_url", url)
                    .property("other_info", other_info);
            if (commonRes != null) {
                hitBuilder.property("Rc", String.valueOf(commonRes.getRc()));
            }

            AliAnalytics.logNetworkEvent(hitBuilder, "Upload", statusCode >= 200 && statusCode < 300);

            if (commonRes != null && commonRes.getRc() != 0) {
                QbbApiHitBuilder apiBuilder = new QbbApiHitBuilder();
                apiBuilder.url(url).statusCode(statusCode).bodySize(loadBytes).errorInfo(error)
                        .otherInfo(other_info);
                apiBuilder.rcCode(commonRes.getRc());
                AliAnalytics.logNetworkEvent(apiBuilder);
            }
        }

    }


    /**
     * Builds the Apache client only when none exists: plain HTTP on port 80 and HTTPS on port 443
     * through the project's SSL socket factory, using the timeouts from createHttpParams. An
     * exception is printed and leaves httpClient null.
     */
    private void initHttpClient() {
        synchronized (clientLock) {
            try {
                if (httpClient == null) {
                    HttpParams httpParams;
                    httpParams = createHttpParams();
                    SchemeRegistry schemeRegistry = new SchemeRegistry();
                    schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
                    SSLSocketFactory sslSocketFactory = CloudCommand.getSSLSocketFactory(true);
                    sslSocketFactory.setHostnameVerifier(new AbstractVerifier() {
                        @Override
                        public void verify(String host, String[] cns, String[] subjectAlts) throws SSLException {
                            String expected = mOriHost;
                            // Substitutes the original host when one was set for HTTP-DNS, and
                            // passes false for the strict flag.
                            verify(expected != null ? expected : host, cns, subjectAlts, false);
                        }
                    });
                    schemeRegistry.register(new Scheme("https", sslSocketFactory, 443));
                    ClientConnectionManager ccm = new ThreadSafeClientConnManager(httpParams, schemeRegistry);
                    HttpClient client = new DefaultHttpClient(ccm, httpParams);
                    ArrayList<Header> requestHeaders = new ArrayList<Header>();
                    // Sent as a default header on every request, so connections are not kept alive
                    // between uploads.
                    requestHeaders.add(new BasicHeader("Connection", "close"));
                    client.getParams().setParameter(ClientPNames.DEFAULT_HEADERS, requestHeaders);
                    httpClient = client;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private HttpParams createHttpParams() {
        final HttpParams params = new BasicHttpParams();
        // 20 s to connect, 90 s of read inactivity, and an 8192-byte socket buffer.
        HttpConnectionParams.setConnectionTimeout(params, 20 * 1000);
        HttpConnectionParams.setSoTimeout(params, 90 * 1000);
        HttpConnectionParams.setSocketBufferSize(params, 8192);
        return params;
    }

    private HttpClient getHttpClient() {
        return this.httpClient;
    }

    /**
     * Shuts down the connection manager, which closes its connections, and clears the field so
     * that initHttpClient builds a new client next time.
     */
    public void switchNetworkType() {
        synchronized (clientLock) {
            if (httpClient != null) {
                httpClient.getConnectionManager().shutdown();
                httpClient = null;
            }
        }
    }
}
