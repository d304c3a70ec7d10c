package com.dw.btime.dto.mall;

import com.dw.btime.dto.base.BaseObject;

import java.util.Date;

/**
 * Coupon record holding ids, an embedded MallCouponModel, a discount and two timestamps, addTime
 * and payTime. All fields are boxed or object types, so each is null until its setter runs; the
 * class holds values only and computes nothing from them.
 */
public class MallCouponData extends BaseObject {
    private Long                          id;
    private Long                          cpid;
    private Long                          oid;
    /**
     * Date fields keep the reference passed to the setter, so the caller's Date and this field
     * change together.
     */
    private Date                          addTime;
    private MallCouponModel               model;
    private Long                          mid;
    /**
     * A Long rather than a decimal, so it holds whole numbers only; this class does not fix the
     * unit.
     */
    private Long                          discount;
    private Date                          payTime;
    private Long                          gid;

    public Long getGid() {
        return gid;
    }

    public void setGid(Long gid) {
        this.gid = gid;
    }

    public void setId(Long id) {
        this.id = id;
   }

    public Long getId() {
        return id;
    }

    public void setCpid(Long cpid) {
        this.cpid = cpid;
    }

    public Long getCpid() {
        return cpid;
    }

    public void setOid(Long oid) {
        this.oid = oid;
    }

    public Long getOid() {
        return oid;
    }

    public void setAddTime(Date addTime) {
        this.addTime = addTime;
    }

    public Date getAddTime() {
        return addTime;
    }

    public void setModel(MallCouponModel model) {
        this.model = model;
    }

    public MallCouponModel getModel() {
        return model;
    }

    public void setMid(Long mid) {
        this.mid = mid;
    }

    public Long getMid() {
        return mid;
    }

    public void setDiscount(Long discount) {
        this.discount = discount;
    }

    public Long getDiscount() {
        return discount;
    }

    public void setPayTime(Date payTime) {
        this.payTime = payTime;
    }

    public Date getPayTime() {
        return payTime;
    }
}
