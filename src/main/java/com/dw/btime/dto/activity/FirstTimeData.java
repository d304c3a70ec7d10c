package com.dw.btime.dto.activity;

import java.io.Serializable;

/**
 * Data object as the server sends it.
 * Fields the server leaves out stay null.
 */
public class FirstTimeData implements Serializable {
    private static final long serialVersionUID = 7687623625770354907L;

    private String des;
    private Long FTid;

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public Long getFTid() {
        return FTid;
    }

    public void setFTid(Long FTid) {
        this.FTid = FTid;
    }
}
