/*
 * Reports a block upload's result or error by index, progress with totals, the dynamicSigns array
 * and appendIndex, and completion.
 */
package com.dranoria.upload.uploadInterface;

public interface UploadCallback<T> {
    //成功回调
    public void onSuccess(T data, int index);
    //失败回调
    public void onError(Exception exception, int index);
    //进度回调
    public void onProgress(long total, long pregress, long totalSize, String[] dynamicSigns, int appendIndex);
    //完成回调
    public void onComplete();
}
