/*
 * Carries one timeline tip entry: its ids, a status and type code, and a data string kept as raw
 * text. The data is not parsed or checked against the type here.
 */
package com.dw.btime.dto.timelinetip;

import java.io.Serializable;

/**
 * Data object as the server sends it.
 * Fields the server leaves out stay null.
 */
public class TimeLineTip implements Serializable {
    private static final long serialVersionUID = 4566236412852557498L;

    private Long bid;
    /**
     * Raw text; reading it as something structured is up to the caller.
     */
    private String data;
    private Integer status;
    private Long tipId;
    private Integer type;

    public Long getBid() {
        return bid;
    }

    public void setBid(Long bid) {
        this.bid = bid;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Long getTipId() {
        return tipId;
    }

    public void setTipId(Long tipId) {
        this.tipId = tipId;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }
}
