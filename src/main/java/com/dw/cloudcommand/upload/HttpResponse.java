/*
 * Holds the outcome of one upload: a result code, an HTTP status code, and either the failure or
 * the response body, depending on which constructor ran.
 */
package com.dw.cloudcommand.upload;

public class HttpResponse {
    private Throwable throwable;
    private int resultCode;//当为0 时表示成功，当为负数时表示异常(具体异常通过throwable查看)
    private int statusCode;//HTTP 状态码；当为负数时表示异常(具体异常可以通过throwable查看)
    private Object responseBody;//可以是各种类型,当不是异常的时候通常为 string类型

    /**
     * Failure form: upload() passes -1 for both codes along with the caught IOException. A bare
     * null third argument also picks this constructor, because Throwable is more specific than
     * Object.
     */
    public HttpResponse(int resultCode, int statusCode, Throwable t) {
        this.resultCode = resultCode;
        this.statusCode = statusCode;
        this.throwable = t;
    }

    /**
     * Success form: upload() passes 0, the HTTP status and the body text, which is null when the
     * response had no body.
     */
    public HttpResponse(int resultCode, int statusCode, Object data) {
        this.resultCode = resultCode;
        this.statusCode = statusCode;
        this.responseBody = data;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public Throwable getThrowable() {
        return throwable;
    }

    public void setThrowable(Throwable throwable) {
        this.throwable = throwable;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public Object getResponseBody() {
        return responseBody;
    }

    public void setResponseBody(Object obj) {
        this.responseBody = obj;
    }

}
