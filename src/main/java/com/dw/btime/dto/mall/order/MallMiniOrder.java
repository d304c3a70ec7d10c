/*
 * Describes one order in brief: seller title, the order id oid and secret, its goods as
 * MallMiniOrderGood entries with a goods count, the payment, several status codes with a status
 * text, an imUrl link, the pay options offered and full-reward items. Each accessor reads or
 * writes its field directly; nothing keeps goodsCount in step with goodsInfo or statusText in step
 * with status, so whoever fills the object sets each on its own.
 */
package com.dw.btime.dto.mall.order;

import com.dw.btime.dto.base.BaseObject;
import com.dw.btime.dto.mall.MallFullReward;
import com.dw.btime.dto.pay.MallTradePayInfo;

import java.util.List;

/**
 * As a Cloneable, a copy made through Object.clone is shallow: the goodsInfo, supportedPayInfo and
 * fullRewardItems lists would be shared with the original, so changing one list changes both.
 */
public class MallMiniOrder extends BaseObject implements Cloneable{

    private String sellerTitle;
    private Long oid;
    private String secret;
    private List<MallMiniOrderGood> goodsInfo;
    /**
     * goodsCount is stored apart from goodsInfo and never computed from it, so a list of two
     * entries leaves goodsCount null until a caller sets it.
     */
    private Integer goodsCount;
    private Long payment;
    /**
     * status, trackStatus, refundStatus and source are boxed Integer codes whose values are not
     * defined here; each is null until set, so compare with equals or test for null before
     * unboxing.
     */
    private Integer status;
    private String statusText;
    private Integer trackStatus;
    private String imUrl;
    private List<MallTradePayInfo> supportedPayInfo;
    private Integer refundStatus;
    private Integer source;
    private Boolean enableModifyAddress;
    private List<MallFullReward> fullRewardItems;

    public String getSellerTitle() {
        return sellerTitle;
    }

    public void setSellerTitle(String sellerTitle) {
        this.sellerTitle = sellerTitle;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getStatusText() {
        return statusText;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    public Long getOid() {
        return oid;
    }

    public void setOid(Long oid) {
        this.oid = oid;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public List<MallMiniOrderGood> getGoodsInfo() {
        return goodsInfo;
    }

    public void setGoodsInfo(List<MallMiniOrderGood> goodsInfo) {
        this.goodsInfo = goodsInfo;
    }

    public Integer getGoodsCount() {
        return goodsCount;
    }

    public void setGoodsCount(Integer goodsCount) {
        this.goodsCount = goodsCount;
    }

    public Long getPayment() {
        return payment;
    }

    public void setPayment(Long payment) {
        this.payment = payment;
    }

    public String getImUrl() {
        return imUrl;
    }

    public void setImUrl(String imUrl) {
        this.imUrl = imUrl;
    }

    public List<MallTradePayInfo> getSupportedPayInfo() {
        return supportedPayInfo;
    }

    public void setSupportedPayInfo(
            List<MallTradePayInfo> supportedPayInfo) {
        this.supportedPayInfo = supportedPayInfo;
    }

    public Integer getTrackStatus() {
        return trackStatus;
    }

    public void setTrackStatus(Integer trackStatus) {
        this.trackStatus = trackStatus;
    }

    public Integer getRefundStatus() {
        return refundStatus;
    }

    public void setRefundStatus(Integer refundStatus) {
        this.refundStatus = refundStatus;
    }

    public Integer getSource() {
        return source;
    }

    public void setSource(Integer source) {
        this.source = source;
    }

    public Boolean getEnableModifyAddress() {
        return enableModifyAddress;
    }

    public void setEnableModifyAddress(Boolean enableModifyAddress) {
        this.enableModifyAddress = enableModifyAddress;
    }

    public List<MallFullReward> getFullRewardItems() {
        return fullRewardItems;
    }

    public void setFullRewardItems(List<MallFullReward> fullRewardItems) {
        this.fullRewardItems = fullRewardItems;
    }
}
