package com.dw.core.utils.download;

import android.graphics.Bitmap;

/**
 * 单个下载的回调
 */
public interface OnDownloadListener {
    /**
     * @param loadedLength  已下载字节数
     * @param contentLength 总字节数
     */
    void onProgress(String key, int loadedLength, int contentLength);

    void onError(String key, String errorCase);

    /**
     * @param status 下载状态，0 为成功
     * @param flag   下载项的附加标志（是否解码成位图、是否空间不足等，由发起方定义）
     * @param bitmap 解码出的位图，没有时为 null
     * @param file   本地文件路径
     */
    void onDownload(int status, boolean flag, Bitmap bitmap, String file);
}
