/*
 * Three callbacks for a download action; the token's type is left to implementations.
 */
package com.dw.core.utils.download;

/**
 * 全局的下载过程监听（统计用）：onStart 返回的对象作为后续回调的 token
 */
public interface OnDownloadActionListener {
    Object onStart(String host, String purpose);

    void onError(Object actionToken, String url, String errorMessage);

    void onResult(Object actionToken, long totalSize, String url, int status, int certFlag);
}
