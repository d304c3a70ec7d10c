package com.dw.btime.dto.mall.sale;

import com.dw.btime.dto.mall.MallCouponModel;

import java.io.Serializable;

/**
 * Pairs a MallCouponModel with a Boolean receive flag. receive has three states (true, false, or
 * null when never set), so callers must check for null before unboxing it.
 */
public class SaleCouponData implements Serializable {
    private MallCouponModel model;
    private Boolean         receive;

    public MallCouponModel getModel() {
        return model;
    }

    public void setModel(MallCouponModel model) {
        this.model = model;
    }

    public Boolean getReceive() {
        return receive;
    }

    public void setReceive(Boolean receive) {
        this.receive = receive;
    }
}
