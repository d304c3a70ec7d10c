/*
 * Builds an API request error hit. The constructor fixes the custom label and Bhv_Type, each
 * setter stores one field in params with numbers kept as strings, and build serializes params into
 * one property before calling the base builder.
 */
package com.dw.btime.module.tracklog;

import android.text.TextUtils;

import com.dw.loghub.GsonUtil;
import com.dw.loghub.builder.QbbCustomHitBuilder;

import java.util.HashMap;

public class QbbApiHitBuilder extends QbbCustomHitBuilder {
    private HashMap<String, Object> params = new HashMap<>();

    public QbbApiHitBuilder() {
        customLabel("MAS_NET_ERR");
        property("Bhv_Type", "API_Request_Error");
    }

    public QbbApiHitBuilder url(String url) {
        params.put("url", url);
        return this;
    }

    public QbbApiHitBuilder statusCode(int statusCode) {
        params.put("statusCode", String.valueOf(statusCode));
        return this;
    }

    public QbbApiHitBuilder rcCode(int rc) {
        params.put("rc", String.valueOf(rc));
        return this;
    }

    public QbbApiHitBuilder bodySize(long bodySize) {
        params.put("bodySize", String.valueOf(bodySize));
        return this;
    }

    public QbbApiHitBuilder errorInfo(String errorInfo) {
        params.put("errorInfo", errorInfo);
        return this;
    }

    public QbbApiHitBuilder otherInfo(String otherInfo) {
        params.put("otherInfo", otherInfo);
        return this;
    }

    @Override
    public HashMap<String, String> build() {
        // LogExtInfo is added only if a setter ran; url plus statusCode 500 give a JSON object
        // with keys url and statusCode, the latter "500".
        if (params != null && !params.isEmpty()) {
            String paramString = GsonUtil.createGson().toJson(params);
            if (!TextUtils.isEmpty(paramString)) {
                property("LogExtInfo", paramString);
            }
        }
        return super.build();
    }
}
