package com.dw.btime.dto.ad;

import java.io.Serializable;

/**
 * Data object as the server sends it.
 * Fields the server leaves out stay null.
 */
public class AdBannerExtInfo implements Serializable {
    private static final long serialVersionUID = 8772031236321188452L;

    private String btnTitle;

    public String getBtnTitle() {
        return btnTitle;
    }

    public void setBtnTitle(String btnTitle) {
        this.btnTitle = btnTitle;
    }
}
