/*
 * Serializable bean for one area entry: an integer id, level and supperId, plus a title. Each is
 * null when the server omits it.
 */
package com.dw.btime.dto;

import java.io.Serializable;

/**
 * Data object as the server sends it.
 * Fields the server leaves out stay null.
 */
public class AreaItem implements Serializable {
    /**
     * Version id for Java serialization; keep it unchanged so stored copies still deserialize.
     */
    private static final long serialVersionUID = 7833499590851531616L;

    /**
     * Integer rather than int, so comparing ids needs equals; == only matches cached values.
     */
    private Integer id;
    private Integer level;
    private Integer supperId;
    private String title;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getLevel() {
        return level;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }

    public Integer getSupperId() {
        return supperId;
    }

    public void setSupperId(Integer supperId) {
        this.supperId = supperId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
