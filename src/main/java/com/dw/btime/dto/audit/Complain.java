/*
 * Holds one complaint as five nullable fields: evidence text, a reasonId, reporter and uid as Long
 * ids, and an Integer source. It implements Serializable directly instead of extending CommonRes
 * or BaseObject.
 */
package com.dw.btime.dto.audit;

import java.io.Serializable;

/**
 * Data object as the server sends it.
 * Fields the server leaves out stay null.
 */
public class Complain implements Serializable {
    private static final long serialVersionUID = 7784113036196113600L;

    private String evidence;
    /**
     * Long, so compare ids with equals after a null check; == on two boxed Longs compares
     * references outside the small cached range.
     */
    private Long reasonId;
    private Long reporter;
    private Integer source;
    private Long uid;

    public String getEvidence() {
        return evidence;
    }

    public void setEvidence(String evidence) {
        this.evidence = evidence;
    }

    public Long getReasonId() {
        return reasonId;
    }

    public void setReasonId(Long reasonId) {
        this.reasonId = reasonId;
    }

    public Long getReporter() {
        return reporter;
    }

    public void setReporter(Long reporter) {
        this.reporter = reporter;
    }

    public Integer getSource() {
        return source;
    }

    public void setSource(Integer source) {
        this.source = source;
    }

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }
}
