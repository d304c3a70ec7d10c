/*
 * Pairs a qid and an aid, the same field names PretermLaborAnswer uses, with a userFill string;
 * the three values are stored independently and each may be null.
 */
package com.dw.btime.dto.parenting;

import java.io.Serializable;

public class PretermLaborQuestionComplete implements Serializable {
    private Long aid;
    private Long qid;
    private String userFill;

    public Long getAid() {
        return aid;
    }

    public void setAid(Long aid) {
        this.aid = aid;
    }

    public Long getQid() {
        return qid;
    }

    public void setQid(Long qid) {
        this.qid = qid;
    }

    public String getUserFill() {
        return userFill;
    }

    public void setUserFill(String userFill) {
        this.userFill = userFill;
    }
}
