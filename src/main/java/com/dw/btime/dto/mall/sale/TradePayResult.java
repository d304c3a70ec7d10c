/*
 * Holds a serializable trade payment result: the supported payment options, the receiver's name,
 * phone and ship address, the payment amount, a status code, tip and customer service text, a
 * to-buy button title with its URL, and a MallRecommendDTO. TradePayResultRes wraps it for
 * transport. The class holds no logic: each getter returns its field and each setter replaces it.
 */
package com.dw.btime.dto.mall.sale;

import com.dw.btime.dto.mall.MallRecommendDTO;
import com.dw.btime.dto.pay.MallTradePayInfo;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class structure, and adding,
 * removing or retyping a field changes it. Java serialization also requires every non-null
 * MallTradePayInfo and MallRecommendDTO reachable from here to be serializable.
 */
public class TradePayResult implements Serializable {
    private List<MallTradePayInfo> supportedPayInfos;
    private String shipAddress;
    private String receiverName;
    private String receiverPhone;
    /**
     * payment and payStatus are boxed, so they are null until set, and unboxing them without a
     * null check throws a NullPointerException.
     */
    private Long payment;
    private String tip;
    private Integer payStatus;
    private String customerServiceInfo;
    private String toBuyBtnTitle;
    private String toBuyUrl;
    private MallRecommendDTO mallRecommend;

    public String getToBuyBtnTitle() {
        return toBuyBtnTitle;
    }

    public void setToBuyBtnTitle(String toBuyBtnTitle) {
        this.toBuyBtnTitle = toBuyBtnTitle;
    }

    public String getToBuyUrl() {
        return toBuyUrl;
    }

    public void setToBuyUrl(String toBuyUrl) {
        this.toBuyUrl = toBuyUrl;
    }

    public MallRecommendDTO getMallRecommend() {
        return mallRecommend;
    }

    public void setMallRecommend(MallRecommendDTO mallRecommend) {
        this.mallRecommend = mallRecommend;
    }

    public String getShipAddress() {
        return shipAddress;
    }

    public void setShipAddress(String shipAddress) {
        this.shipAddress = shipAddress;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

    public String getReceiverPhone() {
        return receiverPhone;
    }

    public void setReceiverPhone(String receiverPhone) {
        this.receiverPhone = receiverPhone;
    }

    public Long getPayment() {
        return payment;
    }

    public void setPayment(Long payment) {
        this.payment = payment;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public Integer getPayStatus() {
        return payStatus;
    }

    public void setPayStatus(Integer payStatus) {
        this.payStatus = payStatus;
    }

    public String getCustomerServiceInfo() {
        return customerServiceInfo;
    }

    public void setCustomerServiceInfo(String customerServiceInfo) {
        this.customerServiceInfo = customerServiceInfo;
    }

    public List<MallTradePayInfo> getSupportedPayInfos() {
        return supportedPayInfos;
    }

    public void setSupportedPayInfos(List<MallTradePayInfo> supportedPayInfos) {
        this.supportedPayInfos = supportedPayInfos;
    }
}
