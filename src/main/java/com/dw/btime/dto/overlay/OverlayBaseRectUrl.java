/*
 * Pairs a url with a priority and a BTRect touch rectangle, all nullable and set or read through
 * plain accessors.
 */
package com.dw.btime.dto.overlay;

import com.dw.btime.dto.base.BaseObject;
import com.dw.btime.dto.img.BTRect;

/**
 * Data object as the server sends it.
 * Fields the server leaves out stay null.
 */
public class OverlayBaseRectUrl extends BaseObject {
    private static final long serialVersionUID = 1850010476159971206L;

    /**
     * Boxed, so an unset priority is null, and comparing or sorting on it needs a null check
     * first.
     */
    private Integer priority;
    private BTRect touchRt;
    private String url;

    public Integer getPriority() {
        return priority;
    }

    public void setPriority(Integer priority) {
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
