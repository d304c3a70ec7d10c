/*
 * Holds a gid together with logisticsCompany, epcnCode, invoiceNo, a free-text remark and a
 * sendTime. Each field is set on its own, and nothing checks that epcnCode matches
 * logisticsCompany or that invoiceNo is present.
 */
package com.dw.btime.dto.mall.afterSale;

import java.io.Serializable;
import java.util.Date;

public class Logistics implements Serializable {
    private Long   gid;
    private String epcnCode;
    private String invoiceNo;
    private String logisticsCompany;
    private String remark;
    /**
     * getSendTime returns the stored Date itself, so a caller that mutates it changes this
     * record's time.
     */
    private Date   sendTime;

    public Long getGid() {
        return gid;
    }

    public void setGid(Long gid) {
        this.gid = gid;
    }

    public String getEpcnCode() {
        return epcnCode;
    }

    public void setEpcnCode(String epcnCode) {
        this.epcnCode = epcnCode;
    }

    public String getInvoiceNo() {
        return invoiceNo;
    }

    public void setInvoiceNo(String invoiceNo) {
        this.invoiceNo = invoiceNo;
    }

    public String getLogisticsCompany() {
        return logisticsCompany;
    }

    public void setLogisticsCompany(String logisticsCompany) {
        this.logisticsCompany = logisticsCompany;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public Date getSendTime() {
        return sendTime;
    }

    public void setSendTime(Date sendTime) {
        this.sendTime = sendTime;
    }
}
