/*
 * Carries a tip type, a duration and a raw data string, all boxed or nullable, with no parsing or
 * checks.
 */
package com.dw.btime.dto.timelinetip;

import java.io.Serializable;

/**
 * Data object as the server sends it.
 * Fields the server leaves out stay null.
 */
public class TimeLineTipInfoV2 implements Serializable {
    private static final long serialVersionUID = 7236420088699201156L;

    /**
     * Kept as an unparsed string.
     */
    private String data;
    private Long tipDuration;
    private Integer type;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public Long getTipDuration() {
        return tipDuration;
    }

    public void setTipDuration(Long tipDuration) {
        this.tipDuration = tipDuration;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }
}
