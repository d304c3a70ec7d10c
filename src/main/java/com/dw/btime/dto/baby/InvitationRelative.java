/*
 * Holds one invitation entry as four independent fields with plain getters and setters and no
 * logic. Nothing is validated or derived, so each value is exactly what was last set, or null.
 */
package com.dw.btime.dto.baby;

import java.io.Serializable;

/**
 * Data object as the server sends it.
 * Fields the server leaves out stay null.
 */
public class InvitationRelative implements Serializable {
    private static final long serialVersionUID = 6693216492813378140L;

    private String qrCode;
    /**
     * Boxed Integer, so a missing value is null rather than 0. Unboxing it into an int without a
     * null check throws NullPointerException.
     */
    private Integer relationship;
    private String rsName;
    private String title;

    public String getQrCode() {
        return qrCode;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }

    public Integer getRelationship() {
        return relationship;
    }

    public void setRelationship(Integer relationship) {
        this.relationship = relationship;
    }

    public String getRsName() {
        return rsName;
    }

    public void setRsName(String rsName) {
        this.rsName = rsName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
