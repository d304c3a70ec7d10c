/*
 * Serializable query values for activities by tag: bid, tagId, tagName and a cursor string. Any
 * left unset stay null.
 */
package com.dw.btime.dto.activity;

import java.io.Serializable;

/**
 * Data object as the server sends it.
 * Fields the server leaves out stay null.
 */
public class ActivityTagQueryParam implements Serializable {
    /**
     * Version id for Java serialization; keep it unchanged so stored copies still deserialize.
     */
    private static final long serialVersionUID = 3105097489545303988L;

    private Long bid;
    /**
     * Held as an opaque string; this class only stores it and returns it.
     */
    private String cursor;
    private Long tagId;
    private String tagName;

    public Long getBid() {
        return bid;
    }

    public void setBid(Long bid) {
        this.bid = bid;
    }

    public String getCursor() {
        return cursor;
    }

    public void setCursor(String cursor) {
        this.cursor = cursor;
    }

    public Long getTagId() {
        return tagId;
    }

    public void setTagId(Long tagId) {
        this.tagId = tagId;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }
}
