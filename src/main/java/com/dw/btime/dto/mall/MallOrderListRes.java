/*
 * Carries a list of MallOrder inside the CommonRes response. It adds an overall total, counts of
 * unpaid, unshipped and unsigned orders, and an order tip.
 */
package com.dw.btime.dto.mall;

import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

public class MallOrderListRes extends CommonRes {
    private List<MallOrder> list;
    /**
     * Held apart from list, so it need not equal list.size(). The counters below are likewise set
     * by the producer, not counted from list.
     */
    private Long total;
    /** 未付款订单 */
    private Long unPaidTotal;
    /** 未发货订单 */
    private Long unShippedTotal;
    /**
     * 未签收订单
     */
    private Long unSignedTotal;
    private MallOrderTip orderTip;

    public List<MallOrder> getList() {
        return list;
    }

    public void setList(List<MallOrder> list) {
        this.list = list;
    }

    public Long getTotal() {
        return total;
    }

    public void setTotal(Long total) {
        this.total = total;
    }

    public Long getUnPaidTotal() {
        return unPaidTotal;
    }

    public void setUnPaidTotal(Long unPaidTotal) {
        this.unPaidTotal = unPaidTotal;
    }

    public Long getUnShippedTotal() {
        return unShippedTotal;
    }

    public void setUnShippedTotal(Long unShippedTotal) {
        this.unShippedTotal = unShippedTotal;
    }

    public Long getUnSignedTotal() {
        return unSignedTotal;
    }

    public void setUnSignedTotal(Long unSignedTotal) {
        this.unSignedTotal = unSignedTotal;
    }

    public MallOrderTip getOrderTip() {
        return orderTip;
    }

    public void setOrderTip(MallOrderTip orderTip) {
        this.orderTip = orderTip;
    }
}
