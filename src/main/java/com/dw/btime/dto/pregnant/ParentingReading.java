/*
 * Describes one reading item over BaseObject: the ids bid, numIId and rid, a title, des, two
 * prices, a head picture, an ageTarget and a qbb6Url link, each with a plain getter and setter.
 */
package com.dw.btime.dto.pregnant;

import com.dw.btime.dto.base.BaseObject;

public class ParentingReading extends BaseObject {
    private Long bid;
    private Long numIId;
    private String title;
    private String des;
    /**
     * Both prices are boxed Long values, so either may be null; this class fixes no unit, and a
     * caller comparing oriPrice with sellPrice must check both for null first.
     */
    private Long oriPrice;
    private Long sellPrice;
    private String headPic;
    /**
     * A String, not a numeric range, so comparing it by age needs parsing first.
     */
    private String ageTarget;
    private Long rid;
    private String qbb6Url;

    public Long getBid() {
        return bid;
    }

    public void setBid(Long bid) {
        this.bid = bid;
    }

    public Long getNumIId() {
        return numIId;
    }

    public void setNumIId(Long numIId) {
        this.numIId = numIId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public Long getOriPrice() {
        return oriPrice;
    }

    public void setOriPrice(Long oriPrice) {
        this.oriPrice = oriPrice;
    }

    public Long getSellPrice() {
        return sellPrice;
    }

    public void setSellPrice(Long sellPrice) {
        this.sellPrice = sellPrice;
    }

    public String getHeadPic() {
        return headPic;
    }

    public void setHeadPic(String headPic) {
        this.headPic = headPic;
    }

    public String getAgeTarget() {
        return ageTarget;
    }

    public void setAgeTarget(String ageTarget) {
        this.ageTarget = ageTarget;
    }

    public Long getRid() {
        return rid;
    }

    public void setRid(Long rid) {
        this.rid = rid;
    }

    public String getQbb6Url() {
        return qbb6Url;
    }

    public void setQbb6Url(String qbb6Url) {
        this.qbb6Url = qbb6Url;
    }
}
