/*
 * Base class for one HTTP GET whose body handling is left to subclasses. download() runs a fixed
 * sequence: isPrepared, URL rewriting by the global interceptors, connecting and following
 * redirects, then preData, parseData and postData, with isCancelled checks between steps. Once the
 * early checks pass, the finally block calls recycle, closes the stream and connections and
 * reports the result, which ends in downloadNotify. mStatus carries the outcome: 100 while
 * running, 0 on success, and other values set by the catch blocks or subclasses. The global
 * OnDownloadActionListener from DownloadUtils returns a token from onStart that is handed back
 * with each onError and onResult.
 */
package com.dw.core.utils.download;

import android.text.TextUtils;

import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.CommUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public abstract class IDownload {
    public static final int DEFAULT_PRIORITY = 1;
    private int priority = DEFAULT_PRIORITY;
    /** 全局环境下载地址拦截器集合 */
    public static List<OnDownloadUrlInterceptor> interceptors = null;
    protected String mUrl;
    protected int http_connect_timeout = 30000;
    protected int http_read_timeout = 30000;
    /**
     * Set back to 100 by each download() once the prepare check passes.
     */
    protected int mStatus = 100;
    /**
     * Filled from getContentLength(), so it is -1 when the server sends no length.
     */
    protected int mTotalSize = 0;
    protected static final int DOWNLOAD_MAX_BUFFER_SIZE = 2048;
    protected HttpURLConnection mConnection = null;

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getPriority() {
        return priority;
    }

    /**
     * 提供全局下载的地址拦截器
     */
    public static void addGlobalOnDownloadUrlInterceptor(OnDownloadUrlInterceptor interceptor) {
        if (interceptor == null) {
            return;
        }
        // The list is created on first add; nothing stops the same interceptor from being added
        // twice.
        if (interceptors == null) {
            interceptors = new ArrayList<>();
        }
        try {
            interceptors.add(interceptor);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 移除全局下载的地址拦截器
     */
    public static void removeGlobalOnDownloadUrlInterceptor(OnDownloadUrlInterceptor interceptor) {
        if (ArrayUtils.isNotEmpty(interceptors)) {
            try {
                // Matches by identity and scans from the end, so only the most recently added copy
                // of a repeated interceptor is removed.
                for (int i = interceptors.size() - 1; i >= 0; i--) {
                    if (interceptors.get(i) == interceptor) {
                        interceptors.remove(i);
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void reset() {
        mStatus = 100;
        mTotalSize = 0;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    /**
     * When isPrepared() fails, downloadNotify() is called directly, without recycle(), the finally
     * block or the global onResult.
     */
    public void download() {
        if (!isPrepared()) {
            downloadNotify();
            return;
        }

        mStatus = 100;

        // A cancel seen here also skips the finally block, so no global result is reported.
        if (isCancelled()) {
            downloadNotify();
            return;
        }
        HttpURLConnection connection = null;
        InputStream instream = null;
        int certFlag = -1;
        Object actionToken = null;

        // MalformedURLException and FileNotFoundException come before IOException because they are
        // its subclasses; they map to 102 and 109, and any other IOException maps to 200.
        try {
            if (ArrayUtils.isNotEmpty(interceptors)) {
                try {
                    // A null or empty return leaves the URL unchanged; an exception from one
                    // interceptor skips the rest, but the download goes on with the URL reached so
                    // far.
                    for (OnDownloadUrlInterceptor interceptor : interceptors) {
                        String tempUrl = interceptor.onUrlResolvedBeforeDownload(mUrl);
                        if (!TextUtils.isEmpty(tempUrl)) {
                            mUrl = tempUrl;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Returning here still runs the finally block; actionToken is still null, so onResult
            // gets a null token.
            if (isCancelled()) {
                return;
            }

            String url = mUrl.trim().replace(" ", "%20");
            URL urlObj = new URL(url);
            String purpose = "GET";
            // Called before the connection opens, so onStart comes before any error or result
            // report for this download.
            actionToken = startActionListener(urlObj.getHost(), purpose);

            connection = (HttpURLConnection) urlObj.openConnection();

            // set time out
            configureConnection(connection);
            connection.connect();
            // follow redirections if need.
            mConnection = connectFollowingRedirects(connection, 0);

            // certFlag stays -1 if an exception comes before the final connection answers; it is
            // passed to onResult with mStatus.
            certFlag = mConnection.getResponseCode();
            mTotalSize = mConnection.getContentLength();

            // The early returns below leave mStatus at 100, or at whatever a cancel set; the error
            // goes to both listeners, and the finally block still reports the result.
            if (!preData()) {
                StringBuilder builder = new StringBuilder();
                builder.append("preData failed, cancel : ")
                        .append(isCancelled());
                reportErrorMessage(actionToken, mUrl, builder.toString());
                return;
            }

            if (isCancelled()) {
                reportErrorMessage(actionToken, mUrl, "canceled manually");
                return;
            }

            instream = mConnection.getInputStream();

            if (isCancelled()) {
                reportErrorMessage(actionToken, mUrl, "canceled manually");
                return;
            }

            if (!parseData(instream)) {
                StringBuilder builder = new StringBuilder();
                builder.append("parseData failed, cancel : ")
                        .append(isCancelled());
                reportErrorMessage(actionToken, mUrl, builder.toString());

                return;
            }

            if (isCancelled()) {
                reportErrorMessage(actionToken, mUrl, "canceled manually");
                return;
            }

            if (!postData()) {
                reportErrorMessage(actionToken, mUrl, "postData failed");
                return;
            }

            // Reached only when every step succeeded and no cancel was seen.
            mStatus = 0;
        } catch (MalformedURLException e) {
            e.printStackTrace();
            mStatus = 102;
            reportError(actionToken, mUrl, e);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            mStatus = 109;
            reportError(actionToken, mUrl, e);
        } catch (IOException e) {
            e.printStackTrace();
            // ignore connection shutdown exception when cancelled
            if (!isCancelled()) {
                mStatus = 200;
                reportError(actionToken, mUrl, e);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
            // Treated like a malformed URL, with status 102.
            mStatus = 102;
            reportError(actionToken, mUrl, e);
        } catch (Exception e) {
            // Any other exception is handled like an IOException: status 200 and an error report
            // unless cancelled.
            e.printStackTrace();
            if (!isCancelled()) {
                mStatus = 200;
                reportError(actionToken, mUrl, e);
            }
        } finally {
            // recycle() runs before the connections close and before reportResult, so subclass
            // resources are freed before downloadNotify() fires.
            recycle();

            CommUtils.closeSilently(instream);

            if (connection != null) {
                try {
                    connection.disconnect();
                } catch (Exception e) {
                }
            }
            // After a successful redirect the two differ: connection was the first request, and
            // mConnection is the last hop, which needs its own disconnect.
            if (mConnection != null && mConnection != connection) {
                try {
                    mConnection.disconnect();
                } catch (Exception e) {
                }
            }

            // Runs once for each download that passed the early checks, after any error report.
            reportResult(actionToken, mTotalSize, mUrl, mStatus, certFlag);

        }
    }

    /**
     * Follows only 301 and 302, for at most 5 hops. A hop is disconnected once its redirect
     * succeeds; on a failed redirect the new connection is disconnected and the hop is kept, so
     * only the returned connection stays open.
     */
    private HttpURLConnection connectFollowingRedirects(HttpURLConnection connection, int deep) {
        if (null == connection || deep >= 5) {//最多跟随5次重定向，防止死循环
            return connection;
        }
        String url;
        try {
            // Since configureConnection enables instance redirects, a 301 or 302 still seen here
            // is one HttpURLConnection did not follow itself, such as a switch between http and
            // https.
            int code = connection.getResponseCode();
            if (HttpURLConnection.HTTP_MOVED_PERM != code
                    && HttpURLConnection.HTTP_MOVED_TEMP != code) {
                return connection;
            }
            url = connection.getHeaderField("Location");
            if (TextUtils.isEmpty(url)) {
                return connection;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return connection;
        }
        HttpURLConnection nextConnection = null;
        try {
            // Each hop gets the same space encoding and timeouts as the first request. Example: a
            // chain of six 301 replies stops at deep 5 and returns the fifth hop, still holding
            // its 301.
            url = url.trim().replace(" ", "%20");
            nextConnection = (HttpURLConnection) new URL(url).openConnection();
            configureConnection(nextConnection);
            nextConnection.connect();
            HttpURLConnection result = connectFollowingRedirects(nextConnection, deep + 1);
            // the original connection is released once the redirect succeeded
            try {
                connection.disconnect();
            } catch (Exception e) {
            }
            return result;
        } catch (IOException e) {
            e.printStackTrace();
            if (nextConnection != null) {
                try {
                    nextConnection.disconnect();
                } catch (Exception ex) {
                }
            }
        }
        return connection;
    }

    /**
     * Used for the first request and every redirect hop, so the timeouts set on the instance apply
     * to each; both are in milliseconds.
     */
    private void configureConnection(HttpURLConnection connection) {
        connection.setConnectTimeout(http_connect_timeout);
        connection.setReadTimeout(http_read_timeout);
        connection.setDoInput(true);
        connection.setInstanceFollowRedirects(true);
    }

    /**
     * Returns null when no global listener is set; the token is never read here, only handed back.
     */
    private Object startActionListener(String host, String purpose) {
        Object result = null;
        OnDownloadActionListener listener = DownloadUtils.getGlobalDownloadActionListener();
        if (listener != null) {
            result = listener.onStart(host, purpose);
        }
        return result;
    }

    private void reportError(Object actionToken, String url, Throwable e) {
        reportErrorMessage(actionToken, url, e.getMessage());
    }

    /**
     * Each error goes first to the global listener with the token, then to the subclass through
     * onError(); the message is null when the exception had none.
     */
    private void reportErrorMessage(Object actionToken, String url, String errorMessage) {
        OnDownloadActionListener listener = DownloadUtils.getGlobalDownloadActionListener();
        if (listener != null) {
            listener.onError(actionToken, url, errorMessage);
        }
        // to trigger the listener of job
        onError(url, errorMessage);
    }

    /**
     * The global listener is called before downloadNotify(), so the subclass's final callback
     * comes last.
     */
    private void reportResult(Object actionToken, long totalSize, String url, int status,
                              int certFlag) {
        OnDownloadActionListener listener = DownloadUtils.getGlobalDownloadActionListener();
        if (listener != null) {
            listener.onResult(actionToken, totalSize, url, status, certFlag);
        }
        downloadNotify();
    }

    /**
     * 检查是否完成
     */
    protected abstract boolean isPrepared();

    /**
     * 检查是否取消
     */
    protected abstract boolean isCancelled();

    /**
     * 中止异常
     */
    protected abstract void onError(String errUrl, String message);

    /**
     * 通知下载完成
     */
    protected abstract void downloadNotify();

    /**
     * 回收资源
     */
    protected abstract void recycle();

    /**
     * 准备数据
     *
     * @return true 准备就绪
     */
    protected boolean preData() throws IOException {
        // With this default any response is accepted, and download() goes on to read the body.
        return true;
    }

    /**
     * 解析接收的数据
     */
    protected abstract boolean parseData(InputStream instream) throws IOException;

    /**
     * 处理获取完毕后数据
     */
    protected boolean postData() {
        // With this default nothing is done after reading; a false return from an override makes
        // download() report "postData failed" and leave mStatus unchanged.
        return true;
    }
}
