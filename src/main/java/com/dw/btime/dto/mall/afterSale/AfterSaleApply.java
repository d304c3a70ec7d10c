/*
 * Holds one after-sale request as a plain mutable bean: the amount and item count asked for beside
 * their upper limits, type and reason codes, free text, image data, dates and a status. It has no
 * logic of its own. Each getter returns the stored field and each setter overwrites it, so every
 * field starts as null until set. Implementing Serializable lets it go through Java serialization,
 * which needs every field type to be serializable too, as Long, Integer, String and Date are.
 */
package com.dw.btime.dto.mall.afterSale;

import java.io.Serializable;
import java.util.Date;

public class AfterSaleApply implements Serializable {

    private Long gid;
    //申请价格
    private Long refundAmount;
    //申请价格上限
    private Long refundAmountLimit;
    //退货商品数量
    private Integer returnGoodsNum;
    //退货商品数量上限
    private Integer returnGoodsNumLimit;
    //售后类型
    private Integer afterSaleType;
    //退款原因
    private Long returnGoodsReason;
    //售后文案说明
    private String afterSaleDes;
    //退货文案描述
    private String returnGoodsDes;
    //凭证图片链接
    private String desUrl;
    //说明图片
    private String proofJson;
    //截至时间
    private Date endDate;

    /**
     * A nullable Integer with no values defined here. Its meaning comes entirely from whoever sets
     * and reads it.
     */
    private Integer status;

    /**
     * addTime, endDate and updateTime are mutable Date objects that the getters hand out as held.
     * Changing a fetched Date therefore changes this bean as well.
     */
    private Date addTime;

    private Long id;

    private Long oid;

    private Date updateTime;

    public Integer getAfterSaleType() {
        return afterSaleType;
    }

    public void setAfterSaleType(Integer afterSaleType) {
        this.afterSaleType = afterSaleType;
    }

    public String getAfterSaleDes() {
        return afterSaleDes;
    }

    public void setAfterSaleDes(String afterSaleDes) {
        this.afterSaleDes = afterSaleDes;
    }

    public Integer getReturnGoodsNum() {
        return returnGoodsNum;
    }

    public void setReturnGoodsNum(Integer returnGoodsNum) {
        this.returnGoodsNum = returnGoodsNum;
    }

    public Long  getGid() {
        return gid;
    }

    public void setGid(Long gid) {
        this.gid = gid;
    }

    public Long  getReturnGoodsReason() {
        return returnGoodsReason;
    }

    public void setReturnGoodsReason(Long  returnGoodsReason) {
        this.returnGoodsReason = returnGoodsReason;
    }

    public Long getRefundAmount() {
        return refundAmount;
    }

    public void setRefundAmount(Long refundAmount) {
        this.refundAmount = refundAmount;
    }

    public Long getRefundAmountLimit() {
        return refundAmountLimit;
    }

    public void setRefundAmountLimit(Long refundAmountLimit) {
        this.refundAmountLimit = refundAmountLimit;
    }

    public String getReturnGoodsDes() {
        return returnGoodsDes;
    }

    public void setReturnGoodsDes(String returnGoodsDes) {
        this.returnGoodsDes = returnGoodsDes;
    }

    public String getDesUrl() {
        return desUrl;
    }

    public void setDesUrl(String desUrl) {
        this.desUrl = desUrl;
    }

    public String getProofJson() {
        return proofJson;
    }

    public void setProofJson(String proofJson) {
        this.proofJson = proofJson;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Date getAddTime() {
        return addTime;
    }

    public void setAddTime(Date addTime) {
        this.addTime = addTime;
    }

    public Integer getReturnGoodsNumLimit() {
        return returnGoodsNumLimit;
    }

    public void setReturnGoodsNumLimit(Integer returnGoodsNumLimit) {
        this.returnGoodsNumLimit = returnGoodsNumLimit;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    public Long getOid() {
        return oid;
    }

    public void setOid(Long oid) {
        this.oid = oid;
    }
}
