/*
 * Holds one answer record as a Serializable bean. content is plain text stored as given, and
 * finished, ageDivision, bid and uid are nullable boxed values.
 */
package com.dw.btime.dto.parentassist;

import java.io.Serializable;

public class AssistantEvaluationAnswer implements Serializable {
    /**
     * A Boolean, so null means not sent, and testing it directly in an if statement throws
     * NullPointerException when it is null.
     */
    private Boolean finished;
    private Integer ageDivision;
    private Long bid;
    private String content;
    private Long uid;

    public Boolean getFinished() {
        return finished;
    }

    public void setFinished(Boolean finished) {
        this.finished = finished;
    }

    public Integer getAgeDivision() {
        return ageDivision;
    }

    public void setAgeDivision(Integer ageDivision) {
        this.ageDivision = ageDivision;
    }

    public Long getBid() {
        return bid;
    }

    public void setBid(Long bid) {
        this.bid = bid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }
}
