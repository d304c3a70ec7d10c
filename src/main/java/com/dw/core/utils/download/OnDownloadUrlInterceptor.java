/*
 * Hook that may replace a download URL before its request opens.
 */
package com.dw.core.utils.download;

public interface OnDownloadUrlInterceptor {
    /** 下载前url处理监听器 */
    String onUrlResolvedBeforeDownload(String url);
}
