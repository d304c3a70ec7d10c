/*
 * Describes one HTTP call: URL, GET or POST mode, query parameters, body, headers, per-request
 * interceptors and extra values. It also carries fields the client fills in: request ID, task
 * name, sync flag and start time. The header map and interceptor lists are created only when their
 * first entry is added, so their getters can return null. getCompleteUrl appends the parameters as
 * a query string, and toString gives a multi-line dump for logs.
 */
package com.dw.cloudcommand;

import android.text.TextUtils;

import androidx.annotation.IntDef;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;

import com.dw.cloudcommand.interceptors.IRequestInterceptor;
import com.dw.cloudcommand.interceptors.IResponseInterceptor;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Request2 {
    public static final int GET = 0;
    public static final int POST = 1;

    //内置数据
    private String url;
    /**
     * Defaults to GET. RequestMode has SOURCE retention, so GET or POST is only a lint check and
     * any int can still be stored.
     */
    private int mode = GET;
    private ArrayMap<String, String> headers;
    private boolean newHttp; //是否使用okhttp去请求 .

    //return
    private int requestId; //请求的服务ID
    private String taskName; //服务所属的类别标识
    private long startTime; //请求任务开始执行的时间
    private boolean sync; //是否是同步请求

    // params
    private ArrayMap<String, Object> params;

    // body
    private Object body;

    private boolean canceled;
    private List<IRequestInterceptor> requestInterceptors;
    private List<IResponseInterceptor> responseInterceptors;

    // ext 额外的区分
    private Map<String, Object> others;

    @IntDef({GET, POST})
    @Retention(RetentionPolicy.SOURCE)
    public @interface RequestMode {}

    public Request2() {
    }

    public Request2(String url) {
        this(url, GET);
    }

    public Request2(String url, @RequestMode int mode) {
        this.url = url;
        this.mode = mode;
    }

    /**
     * Package-private, so only code in this package, such as CloudCommand2.callRequest, sets the
     * ID.
     */
    void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    public int getRequestId() {
        return requestId;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public String getTaskName() {
        return taskName;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setParams(ArrayMap<String, Object> params2) {
        this.params = params2;
    }

    public ArrayMap<String, Object> getParams() {
        return params;
    }

    public void setMode(@RequestMode int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    public void setBody(Object body) {
        this.body = body;
    }

    public Object getBody() {
        return body;
    }

    public void setHeader(String key, String value) {
        // The header map is created even when key is empty. An empty key is ignored, and an empty
        // or null value removes the key instead of storing it, so setHeader("A", "") clears header
        // A.
        initHeaders();
        if (!TextUtils.isEmpty(key)) {
            if (TextUtils.isEmpty(value)) {
                headers.remove(key);
            } else {
                headers.put(key, value);
            }
        }
    }

    public String getHeader(String key) {
        if (headers == null) return null;
        return headers.get(key);
    }

    public void setHeaders(Map<String, String> headers2) {
        // Entries are merged into the existing map and overwrite equal keys. Unlike setHeader,
        // empty values are stored as given.
        if (headers2 != null) {
            initHeaders();
            this.headers.putAll(headers2);
        }
    }

    public ArrayMap<String, String> getHeaders() {
        return headers;
    }

    public void setOthers(Map<String, Object> others2) {
        this.others = others2;
    }

    public Map<String, Object> getOthers() {
        return others;
    }

    public void setNewHttp(boolean newHttp) {
        this.newHttp = newHttp;
    }

    public boolean isNewHttp() {
        return newHttp;
    }

    public boolean isSync() {
        return sync;
    }

    public void setSync(boolean sync) {
        this.sync = sync;
    }

    public void addRequestInterceptor(IRequestInterceptor  requestInterceptor) {
        if (requestInterceptor != null) {
            initRequestInterceptors();
            requestInterceptors.add(requestInterceptor);
        }
    }

    public List<IRequestInterceptor> getRequestInterceptors() {
        return requestInterceptors;
    }

    public void addResponseInterceptor(IResponseInterceptor responseInterceptor) {
        if (responseInterceptor != null) {
            initResponseInterceptors();
            responseInterceptors.add(responseInterceptor);
        }
    }

    public List<IResponseInterceptor> getResponseInterceptors() {
        return responseInterceptors;
    }

    public void cancel() {
        // Only sets the flag read by isCanceled; nothing in this class clears it.
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public boolean isGet() {
        return mode == GET;
    }

    public boolean isPost() {
        return mode == POST;
    }

    @Nullable
    public String getCompleteUrl() {
        // Returns null for a null or empty URL. urlFirst means a '?' still has to be added.
        // firstParams means the next parameter needs no '&' before it, which holds when there is
        // no '?' yet or the URL already ends in '?' or '&'.
        if (TextUtils.isEmpty(url)) return null;
        StringBuilder builder = new StringBuilder(url);
        boolean urlFirst = !url.contains("?");
        boolean firstParams = urlFirst || url.endsWith("?") || url.endsWith("&");
        if (params != null && !params.isEmpty()) {
            int size = params.size();
            for (int i = 0; i < size; i++) {
                String key = params.keyAt(i);
                Object o = params.valueAt(i);
                if (!TextUtils.isEmpty(key) && o != null) {
                    if (urlFirst) {
                        urlFirst = false;
                        builder.append("?");
                    }
                    if (!firstParams) {
                        builder.append("&");
                    }
                    firstParams = false;
                    builder.append(key);
                    builder.append("=");
                    builder.append(o.toString());
                }
            }
        }

        return builder.toString();
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("\n");
        builder.append("Request[").append(requestId).append(", ")
                .append(taskName).append(", Sync: ").append(sync)
                .append("]: ").append(getUrl()).append("\n");
        if (params != null && !params.isEmpty()) {
            builder.append("Params: ").append("\n");
            int size = params.size();
            for (int i = 0; i < size; i++) {
                String key = this.params.keyAt(i);
                Object o = this.params.valueAt(i);
                if (o != null) {
                    builder.append("\t").append(key)
                            .append(" = ").append(o.toString())
                            .append("\n");
                }
            }
        }
        builder.append("CompleteUrl: ").append(getCompleteUrl()).append("\n")
                .append("Mode: ");
        // The body is listed, by class name only, just for POST. A mode other than GET or POST
        // prints nothing after Mode:.
        if (isGet()) {
            builder.append("GET").append("\n");
        } else if (isPost()) {
            builder.append("POST").append("\n");
            if (body != null) {
                builder.append("Body: ").append(body.getClass().getSimpleName())
                        .append("\n");
            }
        }

        if (headers != null && !headers.isEmpty()) {
            builder.append("Headers: ").append("\n");
            int size = headers.size();
            for (int i = 0; i < size; i++) {
                String key = this.headers.keyAt(i);
                Object o = this.headers.valueAt(i);
                if (o != null) {
                    builder.append("\t").append(key)
                            .append(" : ").append(o.toString())
                            .append("\n");
                }
            }
        }

        builder.append("OkHttp: ").append(newHttp ? "true" : "false").append("\n");
        builder.append("Cancel: ").append(isCanceled() ? "true" : "false");

        return builder.toString();
    }

    //简洁的信息
	public String toSimpleString() {
		return "\nRequest[" + requestId + "]: " + url;
	}

    //私有---------------

    private void initHeaders() {
        if (headers == null) {
            headers = new ArrayMap<>();
        }
    }

    private void initRequestInterceptors() {
        if (requestInterceptors == null) {
            requestInterceptors = new ArrayList<>(1);
        }
    }

    private void initResponseInterceptors() {
        if (responseInterceptors == null) {
            responseInterceptors = new ArrayList<>(1);
        }
    }
}
