/*
 * Holds one question with its own qid and data text, an Integer msId, a completedType code and its
 * list of PretermLaborAnswer objects.
 */
package com.dw.btime.dto.parenting;

import com.dw.btime.dto.base.BaseObject;

import java.util.List;

public class PretermLaborQuestion extends BaseObject {
    /**
     * Each PretermLaborAnswer also carries a qid, but nothing in these classes checks that it
     * matches this question's qid.
     */
    private List<PretermLaborAnswer> answers;
    private Integer completedType;
    private String data;
    private Integer msId;
    private Long qid;

    public List<PretermLaborAnswer> getAnswers() {
        return answers;
    }

    public void setAnswers(List<PretermLaborAnswer> answers) {
        this.answers = answers;
    }

    public Integer getCompletedType() {
        return completedType;
    }

    public void setCompletedType(Integer completedType) {
        this.completedType = completedType;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public Integer getMsId() {
        return msId;
    }

    public void setMsId(Integer msId) {
        this.msId = msId;
    }

    public Long getQid() {
        return qid;
    }

    public void setQid(Long qid) {
        this.qid = qid;
    }
}
