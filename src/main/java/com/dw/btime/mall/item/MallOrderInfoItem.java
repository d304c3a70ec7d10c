/*
 * Holds an order's contact phone, creation time and status behind getters and setters. The status
 * is -1 until setOrderStatue is called, and phone and creation time start null.
 */
package com.dw.btime.mall.item;

import com.dw.btime.base_library.base.BaseItem;

import java.util.Date;

public class MallOrderInfoItem extends BaseItem {
    private String phone;
    private Date orderCreateTime;
    private int orderStatue = -1;

    public MallOrderInfoItem(int channelId) {
        super(channelId);
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public Date getOrderCreateTime() {
        return orderCreateTime;
    }

    public void setOrderCreateTime(Date orderCreateTime) {
        this.orderCreateTime = orderCreateTime;
    }

    public int getOrderStatue() {
        return orderStatue;
    }

    public void setOrderStatue(int orderStatue) {
        this.orderStatue = orderStatue;
    }
}
