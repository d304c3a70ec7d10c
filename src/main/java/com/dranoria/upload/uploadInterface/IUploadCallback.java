/*
 * Reports an upload's result or error with its offset, plus progress as a current value against a
 * total.
 */
package com.dranoria.upload.uploadInterface;

public interface IUploadCallback<T> {
    //成功回调
    public void onSuccess(T data, int offset);
    //失败回调
    public void onError(Exception exception, int offset);
    //进度回调
    public void onProgress(long progress, long total);
}
