/*
 * Sends the upload library's JSON GET and POST calls and multipart file uploads through the app's
 * own HTTP stacks. It turns each reply into a CommonRes subclass with Gson and reports it through
 * the caller's callback. Each public call builds a Request2 and lets requestHelper choose the
 * final URL and say whether HTTP DNS is used. It then signs the parameters with the token, app
 * key, channel and version from the helper's config, and hands the request to sendRequest or to
 * one of the two upload helpers. The config flag isNewHttp picks, per call, either the
 * OkHttp-based path or the Apache HttpClient path. The three clients are built lazily under lock
 * and dropped by switchNetWork, and init must run before any request, or each call fails at once
 * with code -1.
 */
package com.dw.btime.upload;

import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.dw.btime.MyApplication;
import com.dw.btime.base_library.utils.DWUtils;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.BTEngine2;
import com.dw.btime.engine.CloudCommand;
import com.dw.btime.engine.InputStreamBodyEx;
import com.dw.btime.engine.OnFileUploadProgressListener;
import com.dw.btime.engine.PwdMaker;
import com.dw.btime.engine.SeekableFileeBody;
import com.dw.btime.engine.net.CloudCommandUtils;
import com.dw.btime.engine.net.CloudCommandUtils.UrlRet;
import com.dw.btime.engine.net.FileHostUtils;
import com.dw.cloudcommand.Request2;
import com.dw.cloudcommand.Response2;
import com.dw.cloudcommand.impl.BTHttpClient2;
import com.dw.cloudcommand.impl.BTOkHttpClient2;
import com.dw.cloudcommand.upload.FileUploadOkHttpUtil;
import com.dw.cloudcommand.upload.HttpResponse;
import com.google.gson.Gson;
import com.dranoria.upload.config.HttpConfig;
import com.dranoria.upload.model.CommonRes;
import com.dranoria.upload.uploadInterface.IHttpClient;
import com.dranoria.upload.uploadInterface.IHttpClientCallback;
import com.dranoria.upload.uploadInterface.IUploadCallback;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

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

import unnamed.DnsCloudCommand;

public class UploadHttpClient implements IHttpClient{
    /**
     * Created by init; every request method checks it first and reports an error while it is still
     * null. It builds the final URL and supplies the config used for signing.
     */
    private DnsCloudCommand requestHelper;
    /**
     * Client for the JSON path when isNewHttp is off; created on first use in sendRequest and
     * cleared by switchNetWork, both under lock.
     */
    private BTHttpClient2 cloudHttpClient;
    /**
     * Set by setHttpConfig and read on each call to choose the HTTP stack (isNewHttp), the OkHttp
     * resolver (isUseDns) and the token for decoding. Reads and writes of this field are not
     * guarded by lock.
     */
    private HttpConfig config;
    /**
     * Guards creation and reset of httpClient, cloudHttpClient and okHttpClient, so a
     * switchNetWork that races a request leaves that request with a whole client while the next
     * call builds a new one.
     */
    private final Object lock = new Object();

    /**
     * Apache client for uploads when isNewHttp is off, built by initHttpClient.
     */
    private HttpClient httpClient;
    /**
     * OkHttp-based client for the JSON path when isNewHttp is on.
     */
    private BTOkHttpClient2 okHttpClient;
    /**
     * Expected certificate host for the Apache upload running on the current thread. One shared
     * client serves every thread, so its hostname verifier reads this per-thread value; it is set
     * just before execute and removed in a finally, so a pooled thread never checks a later
     * request against an old host.
     */
    private final ThreadLocal<String> connectHost = new ThreadLocal<>();

    /**
     * Must run before post, get or uploadFile. setHttpConfig passes its config to the helper only
     * when this has already run, so call init first.
     */
    @Override
    public void init(){
        requestHelper = new DnsCloudCommand("UploadHttpClient");
        requestHelper.init(MyApplication.instance);
    }

    /**
     * Drops all three clients so the next request on each path builds a fresh one. A request that
     * already took a client under the lock keeps using it.
     */
    @Override
    public void switchNetWork() {
        synchronized (lock) {
            httpClient = null;
            cloudHttpClient = null;
            okHttpClient = null;
        }
    }

    @Override
    public <T extends CommonRes> void post(String baseUrl, int defaultIndex, String url, HashMap<String, Object> params, Object body, Object requestIndex, Class<T> retClass, IHttpClientCallback<T> callback){
        if(requestHelper == null){
            if (callback != null){
                callback.onError(new RuntimeException("HttpClient has not been initialized"), -1);
            }
            return;
        }
        // Side data carried with the request: the Gson target class, the api path, whether HTTP
        // DNS is on and the original host.
        Map<String, Object> others = new ArrayMap<>();
        int type = defaultIndex;
        if(baseUrl != null){
            type = baseUrl.startsWith("https") ? 1 : 0;
        }
        String completeUrl = baseUrl + url;
        Request2 httpRequest = new Request2(completeUrl);
        httpRequest.setMode(1);
        httpRequest.setOthers(others);
        httpRequest.setBody(body);
        // A copy of params, so the fields that signing adds later go into this map rather than
        // into the caller's HashMap.
        ArrayMap<String, Object> signParams = new ArrayMap<>();
        if(params != null){
            signParams.putAll(params);
        }
        httpRequest.setParams(signParams);
        others.put("ret_class",retClass);
        others.put("key_api", url);
        // buildUrl gives the final URL and tells whether HTTP DNS is used and which original host
        // belongs to it; a null result ends the call with onError and code -1.
        UrlRet urlRet = requestHelper.buildUrl(httpRequest,baseUrl, url);
        if(urlRet != null) {
            others.put("key_usedns", urlRet.useHttpDns);
            if(!TextUtils.isEmpty(urlRet.oriHost)) {
                others.put("key_ori_host", urlRet.oriHost);
            }
            // With HTTP DNS the server must still see the original host name, so it is sent as the
            // Host header.
            if(urlRet.useHttpDns && !TextUtils.isEmpty(urlRet.oriHost)){
                httpRequest.setHeader("host", urlRet.oriHost);
            }
            httpRequest.setUrl(urlRet.url);
        }else{
            if (callback != null) {
                callback.onError(new Exception("getRequestUrl null"), -1);
            }
            return;
        }

        // Without a config the request goes out unsigned. The body digest is taken after the body
        // and URL are set on the request, so it covers what will be sent.
        HttpConfig httpConfig = requestHelper.getConfig();
        if(httpConfig != null) {
            String bodyMd5 = CloudCommandUtils.getBodySign(httpRequest);
            CloudCommandUtils.appendParamsAndSign(signParams, httpConfig.getToken(), httpConfig.getAppKey(), httpConfig.getChannel()
                    ,httpConfig.getVersionCode() , type, bodyMd5);
        }

        try {
            // Starts at -1 and keeps that value when no response arrives; sendRequest stores the
            // HTTP status of any response it gets.
            AtomicInteger codeState = new AtomicInteger(-1);
            T result = sendRequest(httpRequest, retClass, codeState);
            if (result != null) {
                if (callback != null) {
                    callback.onSuccess(result, codeState.get());
                }
            } else {
                if (callback != null) {
                    callback.onError(new Exception("null"), codeState.get());
                }
            }
        }catch (Throwable e){
            if (callback != null) {
                callback.onError(new Exception(e), -1);
            }
        }
    }

    /**
     * Same flow as post, but with no body or mode set, and signing always uses defaultIndex as the
     * type, whatever the scheme of baseUrl. The original host is recorded only in the side data.
     */
    @Override
    public <T extends CommonRes> void get(String baseUrl, int defaultIndex, String url, HashMap<String, Object> params, Object requestIndex, Class<T> retClass,  IHttpClientCallback<T> callback){
        if(requestHelper == null){
            if (callback != null){
                callback.onError(new RuntimeException("HttpClient has not been initialized"), -1);
            }
            return;
        }
        Map<String, Object> others = new ArrayMap<>();
        String completeUrl = baseUrl + url;
        Request2 httpRequest = new Request2(completeUrl);
        httpRequest.setOthers(others);
        ArrayMap<String, Object> signParams = new ArrayMap<>();
        if(params != null){
            signParams.putAll(params);
        }
        httpRequest.setParams(signParams);
        others.put("ret_class",retClass);
        others.put("key_api", url);
        UrlRet urlRet = requestHelper.buildUrl(httpRequest,baseUrl, url);
        if(urlRet != null) {
            others.put("key_usedns", urlRet.useHttpDns);
            if(!TextUtils.isEmpty(urlRet.oriHost)) {
                others.put("key_ori_host", urlRet.oriHost);
            }
            httpRequest.setUrl(urlRet.url);
        }else{
            if (callback != null) {
                callback.onError(new Exception("getRequestUrl null"), -1);
            }
            return;
        }

        HttpConfig httpConfig = requestHelper.getConfig();
        if(httpConfig != null) {
            String bodyMd5 = CloudCommandUtils.getBodySign(httpRequest);
            CloudCommandUtils.appendParamsAndSign(signParams, httpConfig.getToken(), httpConfig.getAppKey(), httpConfig.getChannel()
                    ,httpConfig.getVersionCode() , defaultIndex, bodyMd5);
        }

        try {
            AtomicInteger codeState = new AtomicInteger(-1);
            T result = sendRequest(httpRequest, retClass, codeState);
            if (result != null) {
                if (callback != null) {
                    callback.onSuccess(result, codeState.get());
                }
            } else {
                if (callback != null) {
                    callback.onError(new Exception("null"), codeState.get());
                }
            }
        }catch (Throwable e){
            if (callback != null) {
                callback.onError(new Exception(e), -1);
            }
        }
    }

    /**
     * Uploads a file given by path or content Uri as a multipart part named file, starting at
     * startPoint for totalLength bytes. It prepares and signs the request like post, except that
     * the parameter map exists only when params is not null. Progress goes to callback.onProgress;
     * exceptions from the upload reach onError with code -1, or are printed when there is no
     * callback.
     */
    @Override
    public <T extends CommonRes> void uploadFile(String baseUrl, int defaultIndex, String url, String filePath, Uri uri, long startPoint, long totalLength, HashMap<String, Object> params, Object body, Object requestIndex, Class<T> retClass, IUploadCallback<T> callback){
        if(requestHelper == null){
            if (callback != null){
                callback.onError(new RuntimeException("HttpClient has not been initialized"), -1);
            }
            return;
        }

        int type = defaultIndex;
        if(baseUrl != null){
            type = baseUrl.startsWith("https") ? 1 : 0;
        }

        Map<String, Object> others = new ArrayMap<>();
        String completeUrl = baseUrl + url;
        Request2 httpRequest = new Request2(completeUrl);
        httpRequest.setMode(1);
        httpRequest.setOthers(others);
        httpRequest.setBody(body);

        ArrayMap<String, Object> signParams = null;
        if(params != null){
            signParams = new ArrayMap<>();
            signParams.putAll(params);
            httpRequest.setParams(signParams);
        }
        others.put("ret_class",retClass);
        others.put("key_api", url);
        UrlRet urlRet = requestHelper.buildUrl(httpRequest,baseUrl, url);
        if(urlRet != null) {
            others.put("key_usedns", urlRet.useHttpDns);
            if(!TextUtils.isEmpty(urlRet.oriHost)) {
                others.put("key_ori_host", urlRet.oriHost);
            }
            if(urlRet.useHttpDns && !TextUtils.isEmpty(urlRet.oriHost)){
                httpRequest.setHeader("host", urlRet.oriHost);
            }
            httpRequest.setUrl(urlRet.url);
        }else{
            if (callback != null) {
                callback.onError(new Exception("getRequestUrl null"), -1);
            }
            return;
        }

        HttpConfig httpConfig = requestHelper.getConfig();
        if(httpConfig != null) {
            String bodyMd5 = CloudCommandUtils.getBodySign(httpRequest);
            CloudCommandUtils.appendParamsAndSign(signParams, httpConfig.getToken(), httpConfig.getAppKey(), httpConfig.getChannel()
                    ,httpConfig.getVersionCode() , type, bodyMd5);
        }

        try {
            AtomicInteger codeState = new AtomicInteger(-1);
            // codeState receives the HTTP status from whichever stack performs the upload.
            T result = uploadFileByUri(httpRequest, urlRet, filePath, uri, startPoint, totalLength, retClass, callback, codeState);
            if (result != null) {
                if (callback != null) {
                    callback.onSuccess(result, codeState.get());
                }
            }
        }catch (Exception e){
            if (callback != null) {
                callback.onError(e, -1);
            }else{
                e.printStackTrace();
            }
        }
    }


    /**
     * Runs the upload on the calling thread and returns the parsed reply, or null when the body is
     * empty. Either filePath or uri must be given. A given Uri is opened read-only through the
     * ContentResolver, and the descriptor is passed to the body together with the path. Errors
     * while opening are printed and leave the descriptor null.
     */
    private <T extends CommonRes> T uploadFileByUri(Request2 request2, UrlRet urlRet, String filePath, Uri uri, long startPoint, long totalLength, Class<T> retClass, IUploadCallback<T> callback, AtomicInteger codeState) throws Exception {
        if(retClass == null){
            throw new RuntimeException("The class which Gson convert string to is Null");
        }
        if(filePath == null && uri == null){
            throw new NullPointerException("filePath and uri is null");
        }
        String responseBody = null;
        T retBody = null;
        // Read once per call, so the rest of this call stays on one stack even if config changes
        // meanwhile.
        boolean newHttp =  config != null && config.isNewHttp();
        request2.setNewHttp(newHttp);
        boolean useHttpDns = false;
        String hostHeader = null;
        if (urlRet != null) {
            useHttpDns = urlRet.useHttpDns;
            hostHeader = urlRet.oriHost;
        }

        ParcelFileDescriptor parcelFileDescriptor = null;
        try {
            parcelFileDescriptor = MyApplication.instance.getContentResolver()
                    .openFileDescriptor(uri, "r");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }

        if(newHttp) {
            final boolean headerUseDns = useHttpDns;
            final String headerHost = hostHeader;
            FileUploadOkHttpUtil httpUtil = new FileUploadOkHttpUtil(request2.getCompleteUrl(), filePath, parcelFileDescriptor, startPoint, totalLength) {
                // On the OkHttp path the original host is sent as the Host header only when HTTP
                // DNS is on; otherwise no extra headers are returned.
                @Override
                public HashMap<String, String> customHeaders() {
                    if (headerUseDns && headerHost != null) {
                        HashMap<String, String> headers = new HashMap<>();
                        headers.put("Host", headerHost);
                        return headers;
                    }
                    return null;
                }

                // Uses the app's own resolver only when config enables it, and returns null
                // otherwise.
                @Override
                public Dns customDNS() {
                    if (config != null && config.isUseDns()) {
                        return UploadOkHttpDns.getInstance();
                    }
                    return null;
                }

                // When HTTP DNS is on, checks the certificate against the original host rather
                // than the host of the URL chosen by buildUrl. Otherwise it checks the host as
                // given. Both cases use the platform default verifier.
                @Override
                public HostnameVerifier customHostnameVerifier() {
                    return new HostnameVerifier() {
                        @Override
                        public boolean verify(String hostname, SSLSession session) {
                            String expected = (headerUseDns && headerHost != null) ? headerHost : hostname;
                            return HttpsURLConnection.getDefaultHostnameVerifier().verify(expected, session);
                        }
                    };
                }

                @Override
                public void onFileUploadProgress(long length, long total) {
                    super.onFileUploadProgress(length, total);
                    if(callback != null){
                        callback.onProgress(total, length);
                    }
                }
            };
            // Runs synchronously. After the status is stored, a throwable carried in the result is
            // rethrown wrapped. A body that is not a String leaves responseBody null, so the
            // method returns null.
            HttpResponse instance = httpUtil.upload();
            if(instance != null){
                codeState.set(instance.getStatusCode());
                Throwable throwable = instance.getThrowable();
                if(throwable != null){
                    throw new Exception(throwable);
                }
                Object responseBodyObj = instance.getResponseBody();
                if(responseBodyObj instanceof String){
                    responseBody = (String) responseBodyObj;
                }
            }
        }else {
            HttpPost httpPost = new HttpPost(request2.getCompleteUrl());
            MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

            // The body is built from both the path and the descriptor, covering totalLength bytes
            // from startPoint.
            SeekableFileeBody fileBody = new SeekableFileeBody(filePath, parcelFileDescriptor, startPoint,  totalLength);
            fileBody.setProgressListener(new OnFileUploadProgressListener() {
                @Override
                public void onFileUploadProgress(long progress, long total) {
                    if (callback != null) {
                        callback.onProgress(progress, total);
                    }
                }
            });

            reqEntity.addPart("file", fileBody);
            httpPost.setEntity(reqEntity);
            httpPost.setHeader("Accept", "application/json");
            if (useHttpDns && hostHeader != null) {
                httpPost.setHeader("Host", hostHeader);
            }

            // Shared client built once under lock. If its construction failed, this is null and
            // execute throws, which reaches the caller's onError.
            HttpClient client = initHttpClient();

            // BasicResponseHandler returns the entity as a string. It throws HttpResponseException
            // for a status of 300 or above, after codeState already holds that status.
            ResponseHandler<String> responseHandler = new BasicResponseHandler();
            // Set only around execute, so the verifier built in initHttpClient checks the
            // certificate against the original host for this thread's request.
            if (useHttpDns && hostHeader != null) {
                connectHost.set(hostHeader);
            }
            org.apache.http.HttpResponse response;
            try {
                response = client.execute(httpPost);
            } finally {
                connectHost.remove();
                // The body leaves the descriptor open for the client's retries; it is done with here.
                DWUtils.closeSilently(parcelFileDescriptor);
            }
            if (response != null && response.getStatusLine() != null) {
                codeState.set(response.getStatusLine().getStatusCode());
            }
            responseBody = responseHandler.handleResponse(response);
        }
        // A null or empty body gives a null result instead of a Gson call.
        if(!TextUtils.isEmpty(responseBody)) {
            Gson gson = GsonUtil.createGson();
            retBody = gson.fromJson(responseBody, retClass);
        }
        return retBody;
    }

    @Override
    public void cancel(Object requestIndex ){

    }

    @Override
    public void cancelAll(){
    }

    /**
     * Stream form of uploadFile: the same preparation and signing as the Uri form, then
     * uploadFileByStream. It has no byte range, and errors go to onError with -1 or are printed
     * when there is no callback.
     */
    @Override
    public <T extends CommonRes> void uploadFile(String baseUrl, int defaultIndex, String url, InputStream inputStream, HashMap<String, Object> params, Object body, Object requestIndex, Class<T> retClass, IUploadCallback<T> callback){
        if(requestHelper == null){
            if (callback != null){
                callback.onError(new RuntimeException("HttpClient has not been initialized"), -1);
            }
            return;
        }

        int type = defaultIndex;
        if(baseUrl != null){
            type = baseUrl.startsWith("https") ? 1 : 0;
        }

        Map<String, Object> others = new ArrayMap<>();
        String completeUrl = baseUrl + url;
        Request2 httpRequest = new Request2(completeUrl);
        httpRequest.setMode(1);
        httpRequest.setOthers(others);
        httpRequest.setBody(body);

        ArrayMap<String, Object> signParams = null;
        if(params != null){
            signParams = new ArrayMap<>();
            signParams.putAll(params);
            httpRequest.setParams(signParams);
        }
        others.put("ret_class",retClass);
        others.put("key_api", url);
        UrlRet urlRet = requestHelper.buildUrl(httpRequest,baseUrl, url);
        if(urlRet != null) {
            others.put("key_usedns", urlRet.useHttpDns);
            if(!TextUtils.isEmpty(urlRet.oriHost)) {
                others.put("key_ori_host", urlRet.oriHost);
            }
            if(urlRet.useHttpDns && !TextUtils.isEmpty(urlRet.oriHost)){
                httpRequest.setHeader("host", urlRet.oriHost);
            }
            httpRequest.setUrl(urlRet.url);
        }else{
            if (callback != null) {
                callback.onError(new Exception("getRequestUrl null"), -1);
            }
            return;
        }

        HttpConfig httpConfig = requestHelper.getConfig();
        if(httpConfig != null) {
            String bodyMd5 = CloudCommandUtils.getBodySign(httpRequest);
            CloudCommandUtils.appendParamsAndSign(signParams, httpConfig.getToken(), httpConfig.getAppKey(), httpConfig.getChannel()
                    ,httpConfig.getVersionCode() , type, bodyMd5);
        }

        try {
            AtomicInteger codeState = new AtomicInteger(-1);
            T result = uploadFileByStream(httpRequest, urlRet, inputStream, retClass, callback, codeState);
            if (result != null) {
                if (callback != null) {
                    callback.onSuccess(result, codeState.get());
                }
            }
        }catch (Exception e){
            if (callback != null) {
                callback.onError(e, -1);
            }else{
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores the config. When the config is not null, it also starts the engine and the global
     * cloud settings with the config host, passing the fixed version values as given, and forwards
     * the config to requestHelper if init has run. A null config only clears the field.
     */
    @Override
    public void setHttpConfig(HttpConfig httpConfig){
        config = httpConfig;
        if(config != null){
            //simpleInit engine
            BTEngine.singleton().simpleInit(MyApplication.instance, config.getConfigHost());
            if(requestHelper != null){
                requestHelper.setConfig(config);
            }
            CloudCommand.initHttpGlobalConfig(config.getConfigHost(), "9.0.5", 1505, FileHostUtils.getEnvStr2(config.getConfigHost()));
        }
    }


    /**
     * Sends a JSON request through the OkHttp or Apache-based client picked by isNewHttp and
     * parses a successful body with Gson. A failed response that carries a throwable rethrows it;
     * a failed response without one, or a null response, returns null. codeState gets the HTTP
     * code of any non-null response.
     */
    private <T> T sendRequest(Request2 httpRequest, Class<T> retClass, AtomicInteger codeState) throws Throwable{
        Response2 response = null;
        T retObj = null;
        boolean newHttp =  config != null && config.isNewHttp();
        httpRequest.setNewHttp(newHttp);

        if(newHttp) {
            BTOkHttpClient2 client;
            // Creates the client once under lock and keeps a local reference, so switchNetWork can
            // null the field without this call losing its client.
            synchronized (lock) {
                if (okHttpClient == null) {
                    okHttpClient = new BTOkHttpClient2(MyApplication.instance, true);
                }
                client = okHttpClient;
            }
            response = client.doingRequest(httpRequest);
        }else {
            BTHttpClient2 client;
            synchronized (lock) {
                if (cloudHttpClient == null) {
                    httpRequest.setHeader("Connection", "close");
                    cloudHttpClient = new BTHttpClient2(MyApplication.instance, true);
                }
                client = cloudHttpClient;
            }
            response = client.doingRequest(httpRequest);
        }

        if (response!= null) {
            try {
                codeState.set(response.getHttpCode());
                if (response.isSuccess()) {
                    // Decoding rule: with enctype "1" a decode is always attempted, and otherwise
                    // only when the body is not already JSON. In both cases the decoded text
                    // replaces the body only if it is JSON, so a plain JSON body without the
                    // header is used untouched.
                    String isEncode = response.getHeader("enctype");
                    String responseString = response.getBodyString();
                    //not json data
                    if (responseString != null){
                        if (!TextUtils.isEmpty(isEncode) && isEncode.equalsIgnoreCase("1")){
                            String decompress = decodeResponse(responseString);
                            if(CloudCommandUtils.isJsonFormat(decompress)){
                                response.setRetString(decompress);
                                responseString = decompress;
                            }
                        }else {
                            if (!CloudCommandUtils.isJsonFormat(responseString)) {
                                String decompress = decodeResponse(responseString);
                                if (CloudCommandUtils.isJsonFormat(decompress)) {
                                    response.setRetString(decompress);
                                    responseString = decompress;
                                }
                            }
                        }
                    }
                    // A null responseString makes Gson return null, which the caller reports
                    // through onError.
                    Gson gson = GsonUtil.createGson();
                    retObj = gson.fromJson(responseString, retClass);
                } else {
                    Throwable error = response.getThrowable();
                    if (error != null) {
                        throw error;
                    }
                }
            }catch (Throwable throwable){
                throw throwable;
            }
        }
        return retObj;
    }

    /**
     * Same flow as uploadFileByUri, but the part content comes from inputStream, which must not be
     * null, with no range and no descriptor. The body reads the stream while the request is
     * written.
     */
    private <T extends CommonRes> T uploadFileByStream(Request2 request2, UrlRet urlRet, InputStream inputStream, Class<T> retClass, IUploadCallback<T> callback, AtomicInteger codeState) throws Exception {
        if(retClass == null){
            throw new RuntimeException("The class which Gson convert string to is Null");
        }
        if(inputStream == null){
            throw new NullPointerException("inputStream is null");
        }
        String responseBody = null;
        T retBody = null;
        boolean newHttp =  config != null && config.isNewHttp();
        request2.setNewHttp(newHttp);
        boolean useHttpDns = false;
        String hostHeader = null;
        if (urlRet != null) {
            useHttpDns = urlRet.useHttpDns;
            hostHeader = urlRet.oriHost;
        }

        if(newHttp) {
            final boolean headerUseDns = useHttpDns;
            final String headerHost = hostHeader;
            // Stream form of the OkHttp upload utility; its overrides behave like those in
            // uploadFileByUri.
            FileUploadOkHttpUtil httpUtil = new FileUploadOkHttpUtil(request2.getCompleteUrl(), inputStream) {
                @Override
                public HashMap<String, String> customHeaders() {
                    if (headerUseDns && headerHost != null) {
                        HashMap<String, String> headers = new HashMap<>();
                        headers.put("Host", headerHost);
                        return headers;
                    }
                    return null;
                }

                @Override
                public Dns customDNS() {
                    if (config != null && config.isUseDns()) {
                        return UploadOkHttpDns.getInstance();
                    }
                    return null;
                }

                @Override
                public HostnameVerifier customHostnameVerifier() {
                    return new HostnameVerifier() {
                        @Override
                        public boolean verify(String hostname, SSLSession session) {
                            String expected = (headerUseDns && headerHost != null) ? headerHost : hostname;
                            return HttpsURLConnection.getDefaultHostnameVerifier().verify(expected, session);
                        }
                    };
                }

                @Override
                public void onFileUploadProgress(long length, long total) {
                    super.onFileUploadProgress(length, total);
                    if(callback != null){
                        callback.onProgress(total, length);
                    }
                }
            };
            HttpResponse instance = httpUtil.upload();
            if(instance != null){
                codeState.set(instance.getStatusCode());
                Throwable throwable = instance.getThrowable();
                if(throwable != null){
                    throw new Exception(throwable);
                }
                Object responseBodyObj = instance.getResponseBody();
                if(responseBodyObj instanceof String){
                    responseBody = (String) responseBodyObj;
                }
            }
        }else {
            HttpPost httpPost = new HttpPost(request2.getCompleteUrl());
            MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

            // The stream body reports progress to the callback while it is written out.
            InputStreamBodyEx fileBody = new InputStreamBodyEx(inputStream);
            fileBody.setProgressListener(new OnFileUploadProgressListener() {
                @Override
                public void onFileUploadProgress(long progress, long total) {
                    if (callback != null) {
                        callback.onProgress(progress, total);
                    }
                }
            });

            reqEntity.addPart("file", fileBody);
            httpPost.setEntity(reqEntity);
            httpPost.setHeader("Accept", "application/json");
            if (useHttpDns && hostHeader != null) {
                httpPost.setHeader("Host", hostHeader);
            }

            HttpClient client = initHttpClient();

            ResponseHandler<String> responseHandler = new BasicResponseHandler();
            if (useHttpDns && hostHeader != null) {
                connectHost.set(hostHeader);
            }
            org.apache.http.HttpResponse response;
            try {
                response = client.execute(httpPost);
            } finally {
                connectHost.remove();
            }
            if (response != null && response.getStatusLine() != null) {
                codeState.set(response.getStatusLine().getStatusCode());
            }
            responseBody = responseHandler.handleResponse(response);
        }
        if(!TextUtils.isEmpty(responseBody)) {
            Gson gson = GsonUtil.createGson();
            retBody = gson.fromJson(responseBody, retClass);
        }
        return retBody;
    }

    /**
     * Apache settings: 20 s to connect, 90 s without data before a read times out, and an
     * 8192-byte socket buffer.
     */
    private HttpParams createHttpParams() {
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, 20000);
        HttpConnectionParams.setSoTimeout(params, 90000);
        HttpConnectionParams.setSocketBufferSize(params, 8192);
        return params;
    }

    private HttpClient initHttpClient() {
        // Builds the client at most once per network switch; switchNetWork resets it to null. If
        // construction throws, the error is only printed and the field stays null, so the next
        // call tries again. Returns the field as read under the lock.
        synchronized (lock) {
            try {
                if (httpClient == null) {
                    HttpParams params = createHttpParams();
                    SchemeRegistry schemeRegistry = new SchemeRegistry();
                    schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
                    SSLSocketFactory sslFactory = CloudCommand
                            .getSSLSocketFactory(true);
                    sslFactory.setHostnameVerifier(new AbstractVerifier() {
                        // Runs during the TLS handshake on the thread calling execute, so
                        // connectHost.get() returns the host that thread set, falling back to the
                        // connection host when none is set. The final false selects
                        // AbstractVerifier's non-strict subdomain matching.
                        @Override
                        public void verify(String host, String[] cns, String[] subjectAlts) throws SSLException {
                            String expected = connectHost.get();
                            verify(expected != null ? expected : host, cns, subjectAlts, false);
                        }
                    });
                    schemeRegistry.register(new Scheme("https", sslFactory, 443));
                    ClientConnectionManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);
                    HttpClient localHttpClient = new DefaultHttpClient(cm, params);
                    List<Header> headers = new ArrayList<>();
                    // Default header on every request from this client, so each connection is
                    // closed after its response instead of being kept for reuse.
                    headers.add(new BasicHeader("Connection", "Close"));
                    localHttpClient.getParams().setParameter(ClientPNames.DEFAULT_HEADERS, headers);
                    httpClient = localHttpClient;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return httpClient;
        }
    }

    /**
     * Decrypts with the config token and the engine's key. It returns the input unchanged when
     * there is no config or decoding gives null, so callers check that the result is JSON before
     * using it.
     */
    private String decodeResponse(String orig){
        String retString = orig;
        if(config != null) {
            String decodeRet = PwdMaker.decode(orig, config.getToken(), BTEngine2.singleton().native_getDesEncryptKey());
            if (decodeRet != null) {
                retString = decodeRet;
            }
        }
        return retString;
    }
}
