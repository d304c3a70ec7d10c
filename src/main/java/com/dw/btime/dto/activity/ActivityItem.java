/*
 * Serializable bean for one item of an activity, linked by actid and identified by itemid. It
 * carries type, local and data values, and toString gives a one-line form for logs.
 */
package com.dw.btime.dto.activity;

import java.io.Serializable;

/**
 * Data object as the server sends it.
 * Fields the server leaves out stay null.
 */
public class ActivityItem implements Serializable {
    /**
     * Version id for Java serialization; keep it unchanged so stored copies still deserialize.
     */
    private static final long serialVersionUID = 7890451357082308292L;

    private Long actid;
    private String data;
    private Long itemid;
    private Integer local;
    private Integer type;

    public Long getActid() {
        return actid;
    }

    public void setActid(Long actid) {
        this.actid = actid;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public Long getItemid() {
        return itemid;
    }

    public void setItemid(Long itemid) {
        this.itemid = itemid;
    }

    public Integer getLocal() {
        return local;
    }

    public void setLocal(Integer local) {
        this.local = local;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    /**
     * One-line summary for logs, e.g. "itemid: 5; actid: 3; type: 0; local: 1; data: {...}".
     */
    @Override
    public String toString() {
        // String concatenation prints "null" for any missing field, so this never throws; data is
        // printed in full, however long it is.
        return "itemid: " + itemid + "; actid: " + actid + "; type: " + type + "; local: " + local
                + "; data: " + data;
    }
}
