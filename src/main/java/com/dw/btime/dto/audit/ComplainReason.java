package com.dw.btime.dto.audit;

import java.io.Serializable;

/**
 * Data object as the server sends it.
 * Fields the server leaves out stay null.
 */
public class ComplainReason implements Serializable {
    private static final long serialVersionUID = 1363405411918227916L;

    private String reason;
    private Long rid;

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public Long getRid() {
        return rid;
    }

    public void setRid(Long rid) {
        this.rid = rid;
    }
}
