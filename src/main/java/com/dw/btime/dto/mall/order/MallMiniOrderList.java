/*
 * Groups a list of MallMiniOrder entries with an order banner and four counters: total, unpaid,
 * unshipped and unsigned. Unlike MallMiniOrder it extends no base class, so it carries only these
 * six fields.
 */
package com.dw.btime.dto.mall.order;

import java.util.List;

public class MallMiniOrderList {

    /**
     * The counters are set apart from orders and never computed from it, so total can differ from
     * orders.size(), for example 25 against a list of 10.
     */
    private Long total;
    private Long unPaidTotal;
    private Long unShippedTotal;
    private Long unSignedTotal;
    private OrderBanner banner;
    private List<MallMiniOrder> orders;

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

    public OrderBanner getBanner() {
        return banner;
    }

    public void setBanner(OrderBanner banner) {
        this.banner = banner;
    }

    public List<MallMiniOrder> getOrders() {
        return orders;
    }

    public void setOrders(List<MallMiniOrder> orders) {
        this.orders = orders;
    }
}
