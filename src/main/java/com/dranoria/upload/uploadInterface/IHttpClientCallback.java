/*
 * Receives either the typed result or the error of one request, with its task id.
 */
package com.dranoria.upload.uploadInterface;

public interface IHttpClientCallback<T> {
    //成功回调
    public void onSuccess(T data, int taskId);
    //失败回调
    public void onError(Exception exception, int taskId);
}
