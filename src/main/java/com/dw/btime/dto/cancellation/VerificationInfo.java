/*
 * Bundles a phone number and area code with an integer code, a WarningInfo and a list of
 * VerificationItemInfo entries. The nested WarningInfo holds its own WarningItemInfo list, so
 * reading a warning takes two null checks: first infos, then its list.
 */
package com.dw.btime.dto.cancellation;

import java.io.Serializable;
import java.util.List;

/**
 * Data object as the server sends it.
 * Fields the server leaves out stay null.
 */
public class VerificationInfo implements Serializable {
    private static final long serialVersionUID = 2813002119180654549L;

    private String areaCode;
    private Integer code;
    private WarningInfo infos;
    private String phone;
    /**
     * Stored and returned as the same List instance. It stays null when absent rather than
     * becoming an empty list.
     */
    private List<VerificationItemInfo> vierificationItemInfos;

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public WarningInfo getInfos() {
        return infos;
    }

    public void setInfos(WarningInfo infos) {
        this.infos = infos;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public List<VerificationItemInfo> getVierificationItemInfos() {
        return vierificationItemInfos;
    }

    public void setVierificationItemInfos(List<VerificationItemInfo> vierificationItemInfos) {
        this.vierificationItemInfos = vierificationItemInfos;
    }
}
