/*
 * Receives a request's typed result or error with its task id, then completion.
 */
package com.dranoria.upload.uploadInterface;

public interface HttpCallback<T> {
    //成功回调
    public void onSuccess(T data, int taskId);
    //失败回调
    public void onError(Exception exception, int taskId);
    //完成回调
    public void onComplete();
}
