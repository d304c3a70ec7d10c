/*
 * Holds what one payment needs when its result arrives: the platform id, the data bound at the
 * start, and the callback to report to. All three are set in the constructor and have no setters,
 * so the references stay fixed after creation.
 */
package com.dw.paylib.impl;

import java.util.Map;

/**
 * 一次支付的回调信息：平台、绑定数据、结果回调
 */
public class PayCallback {
    private int payPlatform;
    private Map<String, Object> bindData;
    private OnPayResultCallback onPayResultCallback;

    public PayCallback(int payPlatform, Map<String, Object> bindData, OnPayResultCallback onPayResultCallback) {
        this.payPlatform = payPlatform;
        this.bindData = bindData;
        this.onPayResultCallback = onPayResultCallback;
    }

    public int getPayPlatform() {
        return payPlatform;
    }

    public Map<String, Object> getBindData() {
        return bindData;
    }

    public OnPayResultCallback getOnPayResultCallback() {
        return onPayResultCallback;
    }
}
