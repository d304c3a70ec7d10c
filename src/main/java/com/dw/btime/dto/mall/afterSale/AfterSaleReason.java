/*
 * Holds one entry with a Long id, a des text and an Integer reasonType. The reasonType codes are
 * not defined in this class, so callers must agree on them.
 */
package com.dw.btime.dto.mall.afterSale;

import java.io.Serializable;

public class AfterSaleReason implements Serializable {
    private String  des;
    private Long    id;
    private Integer reasonType;

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getReasonType() {
        return reasonType;
    }

    public void setReasonType(Integer reasonType) {
        this.reasonType = reasonType;
    }
}
