/*
 * Holds a phone number with its area code and a string code, plus a list of WarningItemInfo
 * entries. The list is stored and returned by reference, so callers share, and can change, the
 * same list.
 */
package com.dw.btime.dto.cancellation;

import java.io.Serializable;
import java.util.List;

/**
 * Data object as the server sends it.
 * Fields the server leaves out stay null.
 */
public class CancelationInfo implements Serializable {
    private static final long serialVersionUID = 8351726384687140798L;

    private List<WarningItemInfo> activityInfos;
    private String areaCode;
    /**
     * A String here, while VerificationInfo declares its code as Integer. Values cannot move
     * between the two without conversion.
     */
    private String code;
    private String phone;

    public List<WarningItemInfo> getActivityInfos() {
        return activityInfos;
    }

    public void setActivityInfos(List<WarningItemInfo> activityInfos) {
        this.activityInfos = activityInfos;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
