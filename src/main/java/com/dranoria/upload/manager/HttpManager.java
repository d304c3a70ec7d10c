/*
 * Wraps a shared IHttpClient to run the upload protocol: it asks for an upload server, starts a
 * multipart upload, sends each chunk, then posts the completion request. Requests go to the client
 * with an endpoint path and a parameter map. The client's callbacks are then forwarded to the
 * caller's HttpCallback or UploadCallback. The client lives in HttpManagerWrapper's static field.
 * It is fetched by init() or lazily by check(), so a client must be registered there before any
 * request is made. The tag passed with each request is the key that cancel(tag) uses later.
 */
package com.dranoria.upload.manager;

import android.net.Uri;
import android.text.TextUtils;

import com.dranoria.upload.config.HttpConfig;
import com.dranoria.upload.model.CommonRes;
import com.dranoria.upload.model.FileDataRes;
import com.dranoria.upload.model.ServerRes;
import com.dranoria.upload.uploadInterface.HttpCallback;
import com.dranoria.upload.uploadInterface.IHttpClient;
import com.dranoria.upload.uploadInterface.IHttpClientCallback;
import com.dranoria.upload.uploadInterface.IHttpManager;
import com.dranoria.upload.uploadInterface.IUploadCallback;
import com.dranoria.upload.uploadInterface.UploadCallback;
import com.dranoria.upload.utils.LogUtil;

import java.io.InputStream;
import java.util.HashMap;

public class HttpManager implements IHttpManager {

    /**
     * Holds the last config given to setHttpConfig; it is stored here and also forwarded to the
     * client.
     */
    private HttpConfig mConfig;
    private IHttpClient client;

    /**
     * Returns true when no client is available, so a true result means "stop". Callers return at
     * once without touching their callback, so the caller hears nothing in that case.
     */
    private boolean check() {
        if (client == null) {
            client = HttpManagerWrapper.getClient();
        }
        return client == null;
    }

    @Override
    public void getServer(String host, int port, Object tag, final HttpCallback<ServerRes> callback) {
        if (check()) return;
        String urlPath = "/file/upload/server/get";
        if (!TextUtils.isEmpty(host)) {

        }
        // The GET has no query parameters. On success and on error, the caller's callback gets the
        // outcome first and then onComplete, so onComplete runs once per finished request.
        client.get(host, port, urlPath, null, tag, ServerRes.class, new IHttpClientCallback<ServerRes>() {
            @Override
            public void onSuccess(ServerRes response, int httpCode) {
                callback.onSuccess(response, httpCode);
                callback.onComplete();
            }

            @Override
            public void onError(Exception exception, int httpCode) {
                callback.onError(exception, httpCode);
                callback.onComplete();
            }
        });
    }

    @Override
    public void getUploadFileData(String host, int port, String ext, String farmName, Object tag, final HttpCallback<FileDataRes> callback) {
        if (check()) return;
        // The file extension and farm name are the only inputs the init endpoint receives. The
        // FileDataRes it returns goes to the caller unchanged.
        HashMap<String, Object> params = new HashMap<>();
        params.put("ext", ext);
        params.put("farmName", farmName);
        client.post(host, port, "/file/init/multipart/upload", params, null, tag, FileDataRes.class, new IHttpClientCallback<FileDataRes>() {
            @Override
            public void onSuccess(FileDataRes response, int httpCode) {
                callback.onSuccess(response, httpCode);
                callback.onComplete();
            }

            @Override
            public void onError(Exception exception, int httpCode) {
                callback.onError(exception, httpCode);
                callback.onComplete();
            }
        });
    }

    /**
     * Sends one chunk. When isUri is set, the client reads the byte range start to end from
     * tempFilePath or uri. Otherwise it streams the given InputStream. Progress events add taskId,
     * groupId and chunkNumber, so the receiver can tell which chunk and task the byte counts
     * belong to.
     */
    @Override
    public void uploadFile(String host, int port, final InputStream in, String tempFilePath, Uri uri, boolean isUri, long start, long end, String uploadTag, String fileName, String ext, String farmName, final int chunkNumber, final String md5, final long taskId, final String[] groupId, Object tag, final UploadCallback<CommonRes> callback) {

        HashMap<String, Object> params = new HashMap<>();
        // The server gets the chunk number as the part index. It also gets the uploadTag, which
        // ties this part to the upload started by getUploadFileData.
        params.put("index", chunkNumber);
        params.put("uploadTag", uploadTag);
        params.put("fileName", fileName);
        params.put("ext", ext);

        params.put("farmName", farmName);
        params.put("md5", md5);

        if(isUri){
            client.uploadFile(host, port, "/file/multipart/upload/part",tempFilePath,uri, start,end, params, null, tag, CommonRes.class, new IUploadCallback<CommonRes>() {
                @Override
                public void onSuccess(CommonRes response, int httpCode) {
                    callback.onSuccess(response, 200);
                }

                @Override
                public void onError(Exception exception, int httpCode) {
                    callback.onError(exception, httpCode);
                }

                @Override
                public void onProgress(long currentSize, long totalSize) {
                    callback.onProgress(currentSize, totalSize, taskId, groupId, chunkNumber);
                }
            });
        }else {
            client.uploadFile(host, port, "/file/multipart/upload/part", in, params, null, tag, CommonRes.class, new IUploadCallback<CommonRes>() {
                @Override
                public void onSuccess(CommonRes response, int httpCode) {
                    callback.onSuccess(response, httpCode);
                }

                @Override
                public void onError(Exception exception, int httpCode) {
                    callback.onError(exception, httpCode);
                }

                @Override
                public void onProgress(long currentSize, long totalSize) {
                    callback.onProgress(currentSize, totalSize, taskId, groupId, chunkNumber);

                }
            });
        }


    }

    /**
     * Finishes a multipart upload. chunkNumber is sent as "count", the number of parts that were
     * uploaded.
     */
    @Override
    public void fileUploadEnd(String host, int port, String farmName, String uploadTag, String fileName, int chunkNumber, String ext, long orgFid, String orgSecret, Object tag, int w, int h, final HttpCallback<FileDataRes> callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("uploadTag", uploadTag);
        params.put("fileName", fileName);
        params.put("farmName", farmName);
        params.put("count", chunkNumber);
        params.put("ext", ext);
        params.put("orgFid", orgFid);
        // Dimensions are sent only as a pair and only when both are positive. For example, w=1920
        // with h=0 omits both width and height.
        if (w > 0 && h > 0) {
            params.put("width", w);
            params.put("height", h);
        }
        // An empty or null orgSecret leaves the key out of the request entirely.
        if (!TextUtils.isEmpty(orgSecret)) {
            params.put("orgSecret", orgSecret);
        }
        String path = "/file/complete/multipart/upload";
        LogUtil.i("end request path -- " + path);
        client.post(host, port, path, params, null, tag, FileDataRes.class, new IHttpClientCallback<FileDataRes>() {
            @Override
            public void onSuccess(FileDataRes response, int httpCode) {
                callback.onSuccess(response, httpCode);

            }

            @Override
            public void onError(Exception exception, int httpCode) {
                callback.onError(exception, httpCode);
            }

        });
    }

    @Override
    public void cancel(Object tag) {
        // The tag must be the same object that was passed to the requests being cancelled.
        client.cancel(tag);
    }

    @Override
    public void cancelAll() {
        client.cancelAll();
    }

    @Override
    public void setHttpConfig(HttpConfig config) {
        // The client must already be set, by init() or an earlier request, because it is
        // dereferenced here.
        this.mConfig = config;
        client.setHttpConfig(this.mConfig);
    }

    @Override
    public void init() {
        // Each call re-reads the wrapper, so init() picks up a client registered since the last
        // call, then initializes it.
        this.client = HttpManagerWrapper.getClient();
        client.init();
    }

    @Override
    public void changeNewWorkType() {
        // Does nothing when no client has been obtained yet.
        if (client != null) client.switchNetWork();
    }
}
