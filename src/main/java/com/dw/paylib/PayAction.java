/*
 * Builder that gathers everything one payment needs and then starts it. The caller sets the
 * platform (1 WeChat, 2 Alipay), then either a raw payInfo string or, for WeChat only, the
 * separate request fields, plus a result callback and bind data. pay hands this object to a new
 * BTPayCore, which routes it to the platform handler. The handlers read the fields back through
 * the getters. unRegister releases the handler of the latest pay call.
 */
package com.dw.paylib;

import android.content.Context;

import com.dw.paylib.impl.OnPayResultCallback;
import com.dw.paylib.wechat.WXPayInfo;

import java.util.Map;

public class PayAction {
    private int mPlatform;
    private String mPayInfo;
    private BTPayCore payCore;
    /**
     * Passed back unchanged with every result the handlers report, so the caller can match a
     * result to its payment.
     */
    private Map<String ,Object> mBindData;

    private OnPayResultCallback onPayResultCallback;

    /**
     * Created on the first WeChat field setter; when non-null, WXPay builds its request from it
     * and ignores payInfo.
     */
    private WXPayInfo wxPayInfo;

    public PayAction setBindData(Map<String, Object> bindData) {
        this.mBindData = bindData;
        return this;
    }

    public Map<String ,Object> getBindData(){
        return mBindData;
    }

    public PayAction setPlatform(int platform) {
        this.mPlatform = platform;
        return this;
    }

    public int getPlatform() {
        return mPlatform;
    }

    public PayAction setOnPayResultCallback(OnPayResultCallback onPayResultCallback) {
        this.onPayResultCallback = onPayResultCallback;
        return this;
    }

    public OnPayResultCallback getOnPayResultCallback() {
        return onPayResultCallback;
    }

    /**
     * 微信需要json格式
     * support wxpay, alipay
     *
     * @param payInfo 支付信息
     * @return 支付动作
     */
    public PayAction setPayInfo(String payInfo) {
        this.mPayInfo = payInfo;
        return this;
    }

    public String getPayInfo() {
        return mPayInfo;
    }

    /**
     * support wxpay only
     */
    public PayAction setAppId(String appId) {
        // setPlatform(1) must come before any of these setters; with any other platform value they
        // throw, even if WeChat is set later.
        if (mPlatform == 1) {
            assertWxPayInfoNull();
            wxPayInfo.setAppId(appId);
            return this;
        }
        throw new RuntimeException("only wxpay support this method");
    }

    /**
     * support wxpay only
     */
    public PayAction setPartnerId(String partnerId) {
        if (mPlatform == 1) {
            assertWxPayInfoNull();
            wxPayInfo.setPartnerId(partnerId);
            return this;
        }
        throw new RuntimeException("only wxpay support this method");
    }

    /**
     * support wxpay only
     */
    public PayAction setPrepayId(String prepayId) {
        if (mPlatform == 1) {
            assertWxPayInfoNull();
            wxPayInfo.setPrepayId(prepayId);
            return this;
        }
        throw new RuntimeException("only wxpay support this method");
    }

    /**
     * support wxpay only
     */
    public PayAction setNoncestr(String noncestr) {
        if (mPlatform == 1) {
            assertWxPayInfoNull();
            wxPayInfo.setNoncestr(noncestr);
            return this;
        }
        throw new RuntimeException("only wxpay support this method");
    }

    /**
     * support wxpay only
     */
    public PayAction setTimestamp(String timestamp) {
        if (mPlatform == 1) {
            assertWxPayInfoNull();
            wxPayInfo.setTimestamp(timestamp);
            return this;
        }
        throw new RuntimeException("only wxpay support this method");
    }

    /**
     * support wxpay only
     */
    public PayAction setPackage(String packagename) {
        if (mPlatform == 1) {
            assertWxPayInfoNull();
            wxPayInfo.setPackageName(packagename);
            return this;
        }
        throw new RuntimeException("only wxpay support this method");
    }

    /**
     * support wxpay only
     */
    public PayAction setSign(String sign) {
        if (mPlatform == 1) {
            assertWxPayInfoNull();
            wxPayInfo.setSign(sign);
            return this;
        }
        throw new RuntimeException("only wxpay support this method");
    }

    /**
     * support wxpay only
     */
    public PayAction setExtData(String extData) {
        if (mPlatform == 1) {
            assertWxPayInfoNull();
            wxPayInfo.setExtData(extData);
            return this;
        }
        throw new RuntimeException("only wxpay support this method");
    }

    /**
     * Creates the holder only if absent, so several setters fill one shared WXPayInfo.
     */
    private void assertWxPayInfoNull(){
        if (wxPayInfo == null) {
            wxPayInfo = new WXPayInfo();
        }
    }

    public WXPayInfo getWxPayInfo(){
        return wxPayInfo;
    }

    /**
     * Each call makes a new BTPayCore and replaces the old reference, so unRegister only reaches
     * the most recent payment.
     */
    public void pay(Context context) {
        payCore = new BTPayCore();
        payCore.pay(context, this);
    }

    /**
     * The reference is dropped after use, so a second call does nothing.
     */
    public void unRegister() {
        if (payCore != null) {
            payCore.unRegister();
            payCore = null;
        }
    }
}
