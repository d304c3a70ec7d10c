package com.dw.btime.dto.cancellation;

import java.io.Serializable;

/**
 * Data object as the server sends it.
 * Fields the server leaves out stay null.
 */
public class VerificationItemInfo implements Serializable {
    private static final long serialVersionUID = 5087297824391620320L;

    private String des;
    private String title;

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
