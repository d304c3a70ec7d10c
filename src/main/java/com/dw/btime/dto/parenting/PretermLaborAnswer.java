/*
 * Holds one answer as a Long aid, a String data payload and a Long qid; PretermLaborQuestion keeps
 * a list of these under answers.
 */
package com.dw.btime.dto.parenting;

import com.dw.btime.dto.base.BaseObject;

public class PretermLaborAnswer extends BaseObject {
    private Long aid;
    private String data;
    private Long qid;

    public Long getAid() {
        return aid;
    }

    public void setAid(Long aid) {
        this.aid = aid;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public Long getQid() {
        return qid;
    }

    public void setQid(Long qid) {
        this.qid = qid;
    }
}
