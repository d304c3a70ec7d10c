/*
 * Holds the outcome of one HTTP call: request id, URL, status code, headers, content length, any
 * error, a cancel flag, timing and the body. The body arrives as an InputStream. getBodyString
 * reads it once into a cached string, and after that getRetStream refuses to hand out the stream.
 * isSuccess requires both a 2xx code and no recorded throwable. toString renders every field as a
 * multi-line dump for logging.
 */
package com.dw.cloudcommand;

import com.dw.core.utils.StackMsgUtils;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import okhttp3.internal.Util;

import okio.BufferedSource;
import okio.Okio;
import okio.Source;

public class Response2 {
    private int requestId;
    private String url;

    private int httpCode;
    private Map<String, String> headers;
    private long contentLength;
    /**
     * Set by the client when the call fails, and also by getBodyString when reading the body
     * fails. Any non-null value makes isSuccess false.
     */
    private Throwable throwable;
    private boolean canceled;
    /**
     * Opaque extra value carried along for callers; nothing in this class reads it.
     */
    private Object other;

    /**
     * Reported in milliseconds, as toString labels it.
     */
    private long apiCostTime;

    /**
     * Cached body text. Once it is non-null, getBodyString returns it instead of reading
     * retStream, and getRetStream throws.
     */
    private String retString;
    private InputStream retStream;

    public Response2() {
    }

    public Response2(InputStream retStream) {
        this.retStream = retStream;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void setCanceled() {
        this.canceled = true;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    public int getRequestId() {
        return requestId;
    }

    public int getHttpCode() {
        return httpCode;
    }

    public void setHttpCode(int httpCode) {
        this.httpCode = httpCode;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public String getHeader(String name) {
        if (headers != null) {
            return headers.get(name);
        }

        return null;
    }

    public Throwable getThrowable() {
        return throwable;
    }

    public void setThrowable(Throwable throwable) {
        this.throwable = throwable;
    }

    public long getContentLength() {
        return contentLength;
    }

    public void setContentLength(long contentLength) {
        this.contentLength = contentLength;
    }

    public Object getOther() {
        return other;
    }

    public void setOther(Object other) {
        this.other = other;
    }

    public void setRetStream(InputStream retStream) {
        this.retStream = retStream;
    }

    /**
     * getBodyString consumes and closes the stream, so handing the stream out after the string is
     * cached would give a spent stream. A string set through setRetString triggers the same
     * refusal.
     */
    public InputStream getRetStream() throws RuntimeException {
        if (retString != null) {
            throw new RuntimeException("You have call getBodyString(), so this method won't work");
        }
        return retStream;
    }

    /**
     * Reads the whole stream once and caches the text, so later calls return it without touching
     * the stream. Returns null when there is no stream or reading failed.
     */
    public String getBodyString() {
        if (retString != null) {
            return retString;
        }

        if (retStream == null) {
            return null;
        }

        Source source = null;
        String s = null;
        try {
            source = Okio.source(retStream);
            BufferedSource bufferedSource = Okio.buffer(source);
            // The charset comes from a leading byte order mark if one is present, else UTF-8. The
            // result is stored in both the cache and the local return value.
            s = retString = bufferedSource.readString(Util.readBomAsCharset(bufferedSource, StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            // The failure is kept on the response, so a body read error also makes isSuccess
            // false.
            throwable = e;
        } finally {
            if (source != null) {
                // Closing the okio source also closes the wrapped retStream.
                Util.closeQuietly(source);
            }
        }
        return s;
    }

    public String getRetString() {
        return retString;
    }

    public void setRetString(String retString) {
        this.retString = retString;
    }

    /**
     * Quietly closes the body stream, ignoring any error, so it can be called whether or not the
     * body was read.
     */
    public void close() {
        Util.closeQuietly(retStream);
    }

    public boolean isHttpSuccess() {
        // Range check only: 200 through 299 count as success, so the -1 a client reports when no
        // response arrived is a failure.
        return httpCode >= 200 && httpCode < 300;
    }

    public boolean isSuccess() {
        return isHttpSuccess() && throwable == null;
    }

    public void setApiCostTime(long apiCostTime) {
        this.apiCostTime = apiCostTime;
    }

    public long getApiCostTime() {
        return apiCostTime;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("\n");
        sb.append("Response[");
        sb.append(requestId);
        sb.append("]: ");
        sb.append(getUrl());
        sb.append("\n");
        sb.append("CostTime: ");
        sb.append(apiCostTime);
        sb.append("ms");
        sb.append("\n");
        // A canceled response prints only the cancel marker and skips the code, headers and body.
        if (!canceled) {
            sb.append("HttpCode: ");
            sb.append(httpCode);
            sb.append("\n");
            sb.append("Content-Length: ");
            sb.append(contentLength);
            sb.append("\n");
            if (headers != null && !headers.isEmpty()) {
                sb.append("Headers: ");
                sb.append("\n");
                for (String key : headers.keySet()) {
                    String value = headers.get(key);
                    // Headers with null values are left out of the dump.
                    if (value != null) {
                        sb.append("\t");
                        sb.append(key);
                        sb.append(" : ");
                        sb.append(value);
                        sb.append("\n");
                    }
                }
            }
            if (throwable != null) {
                sb.append("Throwable: ");
                sb.append(throwable.getMessage());
                sb.append("\n");
                sb.append(StackMsgUtils.getStackTraceString(throwable));
                sb.append("\n");
            } else {
                sb.append("ResponseStr: ");
                // Only the cached string is printed. If the body was never read through
                // getBodyString and never set through setRetString, this shows null.
                sb.append(retString);
            }
        } else {
            sb.append("Canceled: ");
            sb.append("true");
        }
        return sb.toString();
    }
}
