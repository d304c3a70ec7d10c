/*
 * Serializable holder for the separate WeChat payment fields set through PayAction's WeChat-only
 * setters. When PayAction has created it, WXPay copies each field into the matching PayReq field
 * instead of parsing the JSON payInfo. Any field left unset goes into the request as null.
 */
package com.dw.paylib.wechat;

import java.io.Serializable;

/**
 * 微信支付信息
 */
public class WXPayInfo implements Serializable {
    //应用ID
    private String appId;

    //商户号
    private String partnerId;

    //预支付交易会话ID
    private String prepayId;

    //随机字符串
    private String nonceStr;

    //时间戳
    private String timestamp;

    //扩展字段
    private String packageName;

    //签名
    private String sign;

    //自定义拓展数据
    private String extData;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public void setPartnerId(String partnerId) {
        this.partnerId = partnerId;
    }

    public String getPrepayId() {
        return prepayId;
    }

    public void setPrepayId(String prepayId) {
        this.prepayId = prepayId;
    }

    /**
     * Copied by WXPay into PayReq.nonceStr.
     */
    public String getNoncestr() {
        return nonceStr;
    }

    public void setNoncestr(String nonceStr) {
        this.nonceStr = nonceStr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Filled by PayAction.setPackage and copied by WXPay into PayReq.packageValue.
     */
    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    /**
     * Copied into PayReq.extData.
     */
    public String getExtData() {
        return extData;
    }

    public void setExtData(String extData) {
        this.extData = extData;
    }
}
