/*
 * Bundles a list of MallOrder with group-level flags and totals. Nothing here computes amount,
 * postfee, rebate or payment from the orders; each is stored as set, so they match the per-order
 * values only if the producer makes them match.
 */
package com.dw.btime.dto.mall;

import java.io.Serializable;
import java.util.List;

/**
 * payable	是否有未支付的订单
 * message	附加信息
 * rebateData	满返信息
 * amount	总额
 * postfee	邮费
 * rebate	返利
 * payment	总计
 */
public class MallOrderGroup implements Serializable{
    private List<MallOrder> orders;
    /**
     * Nullable Boolean, so unboxing a null value to boolean throws NullPointerException.
     */
    private Boolean payable;
    private String message;
    private MallFullRebateData rebateData;
    private Long amount;
    /**
     * Spelled postfee here but postFee on MallOrder, so the bean property names, and any
     * serialized keys derived from them, differ between the two classes.
     */
    private Long postfee;
    private Long rebate;
    private Long payment;

    public List<MallOrder> getOrders() {
        return orders;
    }

    public void setOrders(List<MallOrder> orders) {
        this.orders = orders;
    }

    public Boolean getPayable() {
        return payable;
    }

    public void setPayable(Boolean payable) {
        this.payable = payable;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public MallFullRebateData getRebateData() {
        return rebateData;
    }

    public void setRebateData(MallFullRebateData rebateData) {
        this.rebateData = rebateData;
    }

    public Long getAmount() {
        return amount;
    }

    public void setAmount(Long amount) {
        this.amount = amount;
    }

    public Long getPostfee() {
        return postfee;
    }

    public void setPostfee(Long postfee) {
        this.postfee = postfee;
    }

    public Long getRebate() {
        return rebate;
    }

    public void setRebate(Long rebate) {
        this.rebate = rebate;
    }

    public Long getPayment() {
        return payment;
    }

    public void setPayment(Long payment) {
        this.payment = payment;
    }
}
