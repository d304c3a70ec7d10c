/*
 * Pairs a MallCouponModel with its own id, a mid, an addTime and an Integer status code. The model
 * is held by reference, so changes made to it elsewhere show up here.
 */
package com.dw.btime.dto.mall;

import java.io.Serializable;
import java.util.Date;

public class MallCouponItem implements Serializable {
    private Date            addTime;
    private Long            id;
    private Long            mid;
    /**
     * model and mid are set separately, and nothing here checks that they agree.
     */
    private MallCouponModel model;
    private Integer         status;

    public Date getAddTime() {
        return addTime;
    }

    public void setAddTime(Date addTime) {
        this.addTime = addTime;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getMid() {
        return mid;
    }

    public void setMid(Long mid) {
        this.mid = mid;
    }

    public MallCouponModel getModel() {
        return model;
    }

    public void setModel(MallCouponModel model) {
        this.model = model;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }
}
