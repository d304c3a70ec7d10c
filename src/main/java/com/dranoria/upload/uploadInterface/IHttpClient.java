/*
 * Declares the HTTP layer: init and setHttpConfig set it up, get and post return a response parsed
 * into the CommonRes subtype named by the Class argument, and the two uploadFile overloads send a
 * file either from an InputStream or from a path or Uri with an offset and block size. get and
 * post report through IHttpClientCallback, uploads through IUploadCallback; cancel takes a tag
 * object of the kind passed to get and post, cancelAll takes none.
 */
package com.dranoria.upload.uploadInterface;

import android.net.Uri;

import com.dranoria.upload.config.HttpConfig;
import com.dranoria.upload.model.CommonRes;

import java.io.InputStream;
import java.util.HashMap;

public interface IHttpClient {

    public void init();

    public void setHttpConfig(HttpConfig config);

    public <T extends CommonRes> void get(String url, int taskId, String part, final HashMap<String, Object> params,
                     Object tag, Class<T> object, final IHttpClientCallback<T> iHttpClientCallback);

    public <T extends CommonRes> void post(String url, int taskId, String part, final HashMap<String, Object> params,
                      Object tag, Object fileBodyContent, Class<T> object, final IHttpClientCallback<T> iHttpClientCallback);

    /***
     * 上传文件 - 文件直接上传
     */
    public <T extends CommonRes> void uploadFile(String url, int taskId, String part, InputStream inputStream,
                            HashMap<String, Object> params, Object fileBody, Object filebodyText ,Class<T> object, IUploadCallback<T> iUploadCallback);

    /**
     * 上传文件 -- 文件分片或PATH上传
     */
    public <T extends CommonRes> void uploadFile(String url, int taskId, String part, String filePath,Uri fileUri, long offset,
                            long blockSize, HashMap<String, Object> params, Object fileUpload, Object fileBody ,Class<T> object, IUploadCallback<T> iUploadCallback);

    public void cancel(Object tag);

    public void cancelAll();

    /**
     * 切换http的线路
     */
    public void switchNetWork();
}
