/*
 * Runs one HTTP GET on its own thread through a fixed sequence of subclass hooks: isPrepared,
 * preData, parseData, postData, then recycle and downloadNotify. It also records a network hit
 * through QbbNetHitBuilder and AliAnalytics. mStatus carries the outcome and is read by the
 * subclass hooks and the final analytics. Every run calls downloadNotify exactly once, either from
 * an early exit or from the finally block.
 */
package com.dw.btime.config.download;

import com.dw.btime.base_library.utils.DWLogUtils;
import com.dw.btime.base_library.utils.DWUtils;
import com.dw.btime.config.AliAnalytics;
import com.dw.loghub.builder.QbbNetHitBuilder;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public abstract class  DownloadThread extends Thread {
    protected static final int DOWNLOAD_MAX_BUFFER_SIZE = 2048;
    protected String mUrl;
    /**
     * Stays 100 until decided: -1 after cancel(), 0 on success, or the code set by whichever catch
     * handled a failure.
     */
    protected int mStatus = 100;
    /**
     * Taken from Content-Length after connecting; it is -1 when absent and is reported as the
     * hit's loaded bytes.
     */
    protected int mTotalSize = 0;

    public DownloadThread(String url) {
        this.mUrl = url;
    }

    protected abstract boolean isCancelled();

    protected abstract boolean isPrepared();

    protected boolean preData() {
        return true;
    }

    protected boolean postData() {
        return true;
    }

    protected abstract boolean parseData(InputStream inputStream) throws IOException;

    protected abstract void recycle();

    protected abstract void downloadNotify();

    protected abstract void onError(String url, String errorMessage);

    /**
     * Only sets the flag; the worker stops at its next isCancelled() check, and subclasses may
     * also poll it mid-transfer.
     */
    public void cancel() {
        mStatus = -1;
    }

    @Override
    public void run() {
        URL urlObj = null;
        HttpURLConnection urlConnection = null;
        InputStream inputStream = null;
        QbbNetHitBuilder builder = null;
        // These exits happen before the try, so they notify directly and no connection or hit is
        // created.
        if (!isPrepared()) {
            downloadNotify();
            return;
        }
        if (isCancelled()) {
            downloadNotify();
            return;
        }
        try {
            urlObj = new URL(mUrl);
            builder = new QbbNetHitBuilder(urlObj.getHost(), "GET");

            builder.property("Network_Request_Type", "Download");
            builder.requestStart();
            urlConnection = (HttpURLConnection) urlObj.openConnection();
            urlConnection.setConnectTimeout(30 * 1000);
            urlConnection.setReadTimeout(30 * 1000);
            urlConnection.setRequestMethod("GET");
            urlConnection.setDoInput(true);
            urlConnection.connect();

            // A return inside the try still runs the finally, which logs the hit, cleans up and
            // notifies.
            if (!preData()) {
                reportError(builder, mUrl, "preData failed");
                return;
            }

            mTotalSize = urlConnection.getContentLength();
            if (isCancelled()) {
                reportError(builder, mUrl, "canceled manully");
                return;
            }

            inputStream = urlConnection.getInputStream();
            if (isCancelled()) {
                reportError(builder, mUrl, "canceled manully");
                return;
            }

            if (!parseData(inputStream)) {
                reportError(builder, mUrl, "parseData failed");
                return;
            }

            if (!postData()) {
                reportError(builder, mUrl, "postData failed");
                return;
            }

            mStatus = 0;
        } catch (MalformedURLException e) {
            e.printStackTrace();
            mStatus = 102;
            String details = e.getMessage() + ":" + DWLogUtils.getErrorMsg(e.getStackTrace());
            reportError(builder, mUrl, details);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            mStatus = 109;
            String details = e.getMessage() + ":" + DWLogUtils.getErrorMsg(e.getStackTrace());
            reportError(builder, mUrl, details);
        } catch (IOException e) {
            e.printStackTrace();
            mStatus = 200;
            String details = e.getMessage() + ":" + DWLogUtils.getErrorMsg(e.getStackTrace());
            reportError(builder, mUrl, details);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            mStatus = 102;
            String details = e.getMessage() + ":" + DWLogUtils.getErrorMsg(e.getStackTrace());
            reportError(builder, mUrl, details);
        } catch (Exception e) {
            e.printStackTrace();
            mStatus = 200;
            String details = e.getMessage() + ":" + DWLogUtils.getErrorMsg(e.getStackTrace());
            reportError(builder, mUrl, details);
        } finally {
            // builder stays null when new URL() throws, so only the analytics call and cleanup
            // happen then.
            if (builder != null) {
                builder.loadBytes(mTotalSize)
                        .ok(0 == mStatus)
                        .property("Rc", String.valueOf(mStatus))
                        .property("Url", mUrl)
                        .property("Network_Request_Type", "Download");
            }
            AliAnalytics.logNetworkEvent(builder, "Download", 0 == mStatus);
            // Subclass cleanup finishes before downloadNotify reports the final mStatus.
            recycle();
            DWUtils.closeSilently(inputStream);
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            downloadNotify();
        }
    }

    /**
     * Marks the hit failed with error code 1007 and the message, logs it, and forwards it to
     * onError; mStatus is left unchanged.
     */
    private void reportError(QbbNetHitBuilder builder, String url, String errorMsg) {
        if(builder != null) {
            builder.ok(false)
                    .errorCode(1007)
                    .property("error_url", url)
                    .property("other_info", errorMsg)
                    .property("Network_Request_Type", "Download");
        }
        AliAnalytics.logNetworkEvent(builder, "Download", false);
        onError(url, errorMsg);
    }
}
