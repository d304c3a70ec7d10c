/*
 * Holds one music entry of the authoring api: a mid, a propertyFile string, a thumbnail and a
 * title, each with a plain getter and setter and no checks.
 */
package com.dranoria.videoedit.dto.authoring.api;

import com.dw.btime.dto.base.BaseObject;

/**
 * Data object as the server sends it.
 * Fields the server leaves out stay null.
 */
public class AuthoringMusic extends BaseObject {
    /**
     * The fixed serialVersionUID keeps serialized instances readable while the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 5354191435924496001L;

    /**
     * A boxed Long, so a missing id reads back as null, and unboxing that null to long throws
     * NullPointerException.
     */
    private Long mid;
    private String propertyFile;
    private String thumbnail;
    private String title;

    public Long getMid() {
        return mid;
    }

    public void setMid(Long mid) {
        this.mid = mid;
    }

    public String getPropertyFile() {
        return propertyFile;
    }

    public void setPropertyFile(String propertyFile) {
        this.propertyFile = propertyFile;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
