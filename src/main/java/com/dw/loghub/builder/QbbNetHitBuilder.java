package com.dw.loghub.builder;

import android.os.SystemClock;

import java.util.HashMap;

/**
 * 网络请求事件：记录url、请求方式、耗时(requestStart到build)、是否成功、状态码、字节数、错误码。
 */
public class QbbNetHitBuilder extends QbbBaseHitBuilder {
    public static final String EVENT_ID_NET = "65503";

    private long startTime = -1;

    public QbbNetHitBuilder(String url, String method) {
        eventId(EVENT_ID_NET);
        property("Url", url);
        property("Method", method);
    }

    /**
     * 记下请求开始时间
     */
    public QbbNetHitBuilder requestStart() {
        startTime = SystemClock.elapsedRealtime();
        return this;
    }

    public QbbNetHitBuilder ok(boolean ok) {
        property("Success", ok ? "1" : "0");
        return this;
    }

    public QbbNetHitBuilder statusCode(int statusCode) {
        property("Status_Code", String.valueOf(statusCode));
        return this;
    }

    public QbbNetHitBuilder loadBytes(long bytes) {
        property("Load_Bytes", String.valueOf(bytes));
        return this;
    }

    public QbbNetHitBuilder errorCode(int errorCode) {
        property("Error_Code", String.valueOf(errorCode));
        return this;
    }

    @Override
    public QbbNetHitBuilder property(String key, String value) {
        super.property(key, value);
        return this;
    }

    @Override
    public HashMap<String, String> build() {
        if (startTime >= 0) {
            property("Duration", String.valueOf(SystemClock.elapsedRealtime() - startTime));
        }
        return super.build();
    }
}
