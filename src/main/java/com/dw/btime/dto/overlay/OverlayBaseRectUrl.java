package com.dw.btime.dto.overlay;

import com.dw.btime.dto.img.BTRect;

import java.io.Serializable;

/**
 * Data object as the server sends it.
 * Fields the server leaves out stay null.
 */
public class OverlayBaseRectUrl implements Serializable {
    private static final long serialVersionUID = 1850010476159971206L;

    private String priority;
    private BTRect touchRt;
    private String url;

    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public BTRect getTouchRt() {
        return touchRt;
    }

    public void setTouchRt(BTRect touchRt) {
        this.touchRt = touchRt;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
