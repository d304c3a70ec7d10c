/*
 * Holds the data of a response that carries a list of mall orders with money totals, coupon,
 * identity-card, rebate, payment-option, recommendation and tip data, and extends CommonRes. Every
 * field is written and read only through its plain setter and getter, with no checks and no
 * derived values. Any field left unset reads back as null, except idcardType, which starts at 0.
 * Lists and nested objects are kept by reference, so a caller that changes a list after passing it
 * in also changes what the getter returns.
 */
package com.dw.btime.dto.mall;

import com.dw.ad.dto.ad.AdTip;
import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.dto.pay.MallTradePayInfo;

import java.util.ArrayList;
import java.util.List;

public class MallOrdersRes extends CommonRes{
    /**
     * Declared as ArrayList rather than List, so setList accepts only an ArrayList, while
     * couponItems and the other lists below accept any List.
     */
    private ArrayList<MallOrder> list;
    /**
     * The money fields amount, postfee, discount, payment and rebate are independent boxed Longs:
     * nothing here computes one from the others or keeps them consistent, so each must be set to
     * an already-computed value.
     */
    private Long amount;
    private Long postfee;
    private Long discount;
    private Long payment;
    private Long rebate;
    private ArrayList<MallGoods> errorGoodss;
    private MallIDCardData idcard;
    private MallCouponData coupon;
    private String idcardRule;
    /**
     * Starts at 0 rather than null, so getIdcardType returns 0 when the setter was never called;
     * setIdcardType(null) still makes it null.
     */
    private Integer idcardType = 0;
    private MallFullRebateData rebateData;
    /**
     * Uses the same element type as the list in MallTradePayInfoListRes and the single payInfo in
     * MallTradeRes, though nothing here copies between them.
     */
    private List<MallTradePayInfo> supportedPayInfos;
    private AdTip adTip;
    private List<String> cancelReasons;
    private MallOrderTip orderTip;
    private String cancelConfirm;
    private MallRecommendDTO mallRecommend;
    /**
     * A boxed Boolean has three states: true, false, and null when never set, so a caller that
     * unboxes it must check for null first.
     */
    private Boolean allowMultiCoupon;
    private List<MallCouponItem> couponItems;
    private OrderCouponUsedInfoVO couponUsedInfo;
    /**
     * Same name and type as the selectedCouponIds field of MallTrade; the two are separate, and
     * this class never reads or fills one from the other.
     */
    private List<Long> selectedCouponIds;
    private String allowanceTip;
    private Boolean allowanceTipChecked;

    public MallRecommendDTO getMallRecommend() {
        return mallRecommend;
    }

    public void setMallRecommend(MallRecommendDTO mallRecommend) {
        this.mallRecommend = mallRecommend;
    }

    public ArrayList<MallOrder> getList() {
        return list;
    }

    public void setList(ArrayList<MallOrder> list) {
        this.list = list;
    }

    public void setAmount(Long amount) {
        this.amount = amount;
    }

    public Long getAmount() {
        return this.amount;
    }

    public void setPostfee(Long postfee) {
        this.postfee = postfee;
    }

    public Long getPostfee() {
        return this.postfee;
    }

    public void setDiscount(Long discount) {
        this.discount = discount;
    }

    public Long getDiscount() {
        return this.discount;
    }

    public void setPayment(Long payment) {
        this.payment = payment;
    }

    public Long getPayment() {
        return this.payment;
    }

    /**
     * Returns the stored list itself, so adding or removing goods through it changes this
     * response.
     */
    public ArrayList<MallGoods> getErrorGoodss() {
        return errorGoodss;
    }

    public void setErrorGoodss(ArrayList<MallGoods> errorGoodss) {
        this.errorGoodss = errorGoodss;
    }

    public void setIdcard(MallIDCardData idcard) {
        this.idcard = idcard;
    }

    public MallIDCardData getIdcard() {
        return this.idcard;
    }

    public void setCoupon(MallCouponData coupon) {
        this.coupon = coupon;
    }

    public MallCouponData getCoupon() {
        return this.coupon;
    }

    public void setCouponItems(List<MallCouponItem> couponItems) {
        this.couponItems = couponItems;
    }

    public List<MallCouponItem> getCouponItems() {
        return  this.couponItems;
    }

    public String getIdcardRule() {
        return idcardRule;
    }

    public void setIdcardRule(String idcardRule) {
        this.idcardRule = idcardRule;
    }

    public Long getRebate() {
        return rebate;
    }

    public void setRebate(Long rebate) {
        this.rebate = rebate;
    }

    public void setRebateData(MallFullRebateData rebateData) {
        this.rebateData = rebateData;
    }

    public MallFullRebateData getRebateData() {
        return rebateData;
    }

    public Integer getIdcardType() {
        return idcardType;
    }

    public void setIdcardType(Integer idcardType) {
        this.idcardType = idcardType;
    }

    public List<MallTradePayInfo> getSupportedPayInfos() {
        return supportedPayInfos;
    }

    public void setSupportedPayInfos(List<MallTradePayInfo> supportedPayInfos) {
        this.supportedPayInfos = supportedPayInfos;
    }

    public AdTip getAdTip() {
        return adTip;
    }

    public void setAdTip(AdTip adTip) {
        this.adTip = adTip;
    }

    public List<String> getCancelReasons() {
        return cancelReasons;
    }

    public void setCancelReasons(List<String> cancelReasons) {
        this.cancelReasons = cancelReasons;
    }

    public MallOrderTip getOrderTip() {
        return orderTip;
    }

    public void setOrderTip(MallOrderTip orderTip) {
        this.orderTip = orderTip;
    }

    public String getCancelConfirm() {
        return cancelConfirm;
    }

    public void setCancelConfirm(String cancelConfirm) {
        this.cancelConfirm = cancelConfirm;
    }

    public Boolean getAllowMultiCoupon() {
        return allowMultiCoupon;
    }

    public void setAllowMultiCoupon(Boolean allowMultiCoupon) {
        this.allowMultiCoupon = allowMultiCoupon;
    }

    public OrderCouponUsedInfoVO getCouponUsedInfo() {
        return couponUsedInfo;
    }

    /**
     * The parameter name differs from the field, but the value is stored in couponUsedInfo and is
     * what getCouponUsedInfo returns.
     */
    public void setCouponUsedInfo(OrderCouponUsedInfoVO userCouponInfo) {
        this.couponUsedInfo = userCouponInfo;
    }

    public List<Long> getSelectedCouponIds() {
        return selectedCouponIds;
    }

    public void setSelectedCouponIds(List<Long> selectedCouponIds) {
        this.selectedCouponIds = selectedCouponIds;
    }

    public String getAllowanceTip() {
        return allowanceTip;
    }

    public void setAllowanceTip(String allowanceTip) {
        this.allowanceTip = allowanceTip;
    }

    public Boolean getAllowanceTipChecked() {
        return allowanceTipChecked;
    }

    public void setAllowanceTipChecked(Boolean allowanceTipChecked) {
        this.allowanceTipChecked = allowanceTipChecked;
    }
}
