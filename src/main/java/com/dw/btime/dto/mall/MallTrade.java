/*
 * Describes one trade: its ids, status and pay type, the orders in it, its timestamps, its money
 * totals, its rebate and coupon data, its coupon choices and an allowance flag, and extends
 * BaseObject. Fields are only stored and returned, and the class computes nothing. So payment is
 * not derived from amount, discount, postfee or rebate and must be set by the caller.
 */
package com.dw.btime.dto.mall;

import com.dw.btime.dto.base.BaseObject;

import java.util.Date;
import java.util.List;

public class MallTrade extends BaseObject{
    private Long tid;
    private Long uid;
    /**
     * status and payType are plain Integers with no allowed values defined here, so any value,
     * including null, is accepted.
     */
    private Integer status;
    private Integer payType;
    private Long payment;
    /**
     * Any List implementation fits here, unlike the ArrayList that MallOrdersRes requires. The
     * list is stored and returned by reference.
     */
    private List<MallOrder> orders;
    /**
     * The four timestamps have no ordering enforced: payTime may be set earlier than createTime,
     * and each stays null until its setter runs.
     */
    private Date createTime;
    private Date payTime;
    private Date updateTime;
    private Date endTime;
    private Long amount;
    private Long discount;
    private Long postfee;
    private Long rebate;
    private MallFullRebateData rebateData;
    private MallCouponData coupon;
    /**
     * allowMultiCoupon and useAllowance read back as null when unset, so unboxing them without a
     * check throws NullPointerException.
     */
    private Boolean allowMultiCoupon;
    /**
     * Kept as given, so duplicate or null ids are not filtered here.
     */
    private List<Long> selectedCouponIds;
    private Boolean useAllowance;

    public void setTid(Long tid) {
        this.tid = tid;
    }

    public Long getTid() {
        return this.tid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public Long getUid() {
        return this.uid;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getStatus() {
        return this.status;
    }

    public void setPayment(Long payment) {
        this.payment = payment;
    }

    public Long getPayment() {
        return this.payment;
    }

    public void setOrders(List<MallOrder> orders) {
        this.orders = orders;
    }

    public List<MallOrder> getOrders() {
        return orders;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Date getCreateTime() {
        return this.createTime;
    }

    public void setPayTime(Date payTime) {
        this.payTime = payTime;
    }

    public Date getPayTime() {
        return this.payTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    public Date getUpdateTime() {
        return this.updateTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public Date getEndTime() {
        return this.endTime;
    }

    public void setAmount(Long amount) {
        this.amount = amount;
    }

    public Long getAmount() {
        return this.amount;
    }

    public void setDiscount(Long discount) {
        this.discount = discount;
    }

    public Long getDiscount() {
        return this.discount;
    }

    public void setPostfee(Long postfee) {
        this.postfee = postfee;
    }

    public Long getPostfee() {
        return this.postfee;
    }

    public Long getRebate() {
        return rebate;
    }

    public void setRebate(Long rebate) {
        this.rebate = rebate;
    }

    public MallFullRebateData getRebateData() {
        return rebateData;
    }

    public void setRebateData(MallFullRebateData rebateData) {
        this.rebateData = rebateData;
    }

    public Integer getPayType() {
        return payType;
    }

    public void setPayType(Integer payType) {
        this.payType = payType;
    }

    public Boolean getAllowMultiCoupon() {
        return allowMultiCoupon;
    }

    public void setAllowMultiCoupon(Boolean allowMultiCoupon) {
        this.allowMultiCoupon = allowMultiCoupon;
    }

    public List<Long> getSelectedCouponIds() {
        return selectedCouponIds;
    }

    public void setSelectedCouponIds(List<Long> selectedCouponIds) {
        this.selectedCouponIds = selectedCouponIds;
    }

    public Boolean getUseAllowance() {
        return useAllowance;
    }

    public void setUseAllowance(Boolean useAllowance) {
        this.useAllowance = useAllowance;
    }

    public void setCoupon(MallCouponData coupon) {
        this.coupon = coupon;
    }

    public MallCouponData getCoupon() {
        return this.coupon;
    }
}
