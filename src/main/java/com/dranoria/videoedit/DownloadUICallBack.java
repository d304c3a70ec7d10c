package com.dranoria.videoedit;

/**
 * Receives a download's outcome: the loaded resource path, progress updates, or an error.
 */
public interface DownloadUICallBack {

    /**
     * 完成回调
     * @param path 资源路径
     */
    void onLoaded(String path);

    /**
     * 进度回调
     * @param progress
     */
    void onProgress(int progress);

    /**
     * 出错回调
     */
    void onError();
}
