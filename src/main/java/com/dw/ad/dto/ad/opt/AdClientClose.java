/*
 * Records one closed ad with its id, close time, pid and plan type, as plain Serializable get/set
 * pairs.
 */
package com.dw.ad.dto.ad.opt;

import java.io.Serializable;

/**
 * Data object as the server sends it.
 * Fields the server leaves out stay null.
 */
public class AdClientClose implements Serializable {
    private static final long serialVersionUID = 5134564677865723821L;

    private Long aid;
    /**
     * closeTime and the ids are Long and planType is Integer, so each can be null when absent;
     * callers must null-check them before unboxing.
     */
    private Long closeTime;
    private Long pid;
    /**
     * Nothing here checks these values against one another; each setter stores its argument as is.
     */
    private Integer planType;

    public Long getAid() {
        return aid;
    }

    public void setAid(Long aid) {
        this.aid = aid;
    }

    public Long getCloseTime() {
        return closeTime;
    }

    public void setCloseTime(Long closeTime) {
        this.closeTime = closeTime;
    }

    public Long getPid() {
        return pid;
    }

    public void setPid(Long pid) {
        this.pid = pid;
    }

    public Integer getPlanType() {
        return planType;
    }

    public void setPlanType(Integer planType) {
        this.planType = planType;
    }
}
