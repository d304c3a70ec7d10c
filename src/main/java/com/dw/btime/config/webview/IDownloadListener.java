/*
 * Receives a download's URL, user agent, disposition, MIME type and length.
 */
package com.dw.btime.config.webview;

public interface IDownloadListener {
    void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength);
}
