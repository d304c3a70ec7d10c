package com.dw.btime.dto.mall.sale;

import java.io.Serializable;

/**
 * Carries an oid and a free-text remark. Because oid is a Long, a request built without calling
 * setOid holds null rather than zero.
 */
public class MallOrderCancelRequest implements Serializable {
    private Long   oid;
    private String remark;

    public Long getOid() {
        return oid;
    }

    public void setOid(Long oid) {
        this.oid = oid;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
