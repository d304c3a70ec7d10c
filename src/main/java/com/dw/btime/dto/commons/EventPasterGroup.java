package com.dw.btime.dto.commons;

import java.io.Serializable;
import java.util.List;

/**
 * Data object as the server sends it.
 * Fields the server leaves out stay null.
 */
public class EventPasterGroup implements Serializable {
    private static final long serialVersionUID = 6627033770014108614L;

    private String desc;
    private List<PasterInfo> pasterInfoJson;

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public List<PasterInfo> getPasterInfoJson() {
        return pasterInfoJson;
    }

    public void setPasterInfoJson(List<PasterInfo> pasterInfoJson) {
        this.pasterInfoJson = pasterInfoJson;
    }
}
