/*
 * Holds one submitted item as a serializable value with data text, an itemid, local and type codes
 * and a hid, each behind a plain accessor.
 */
package com.dw.btime.dto.litclass;

import java.io.Serializable;

public class HomeWorkSubmitDataItem implements Serializable {
    private String data;
    private Long itemid;
    private Integer local;
    private Integer type;
    /**
     * hid is set on each item separately; adding an item to a HomeWorkSubmitData list does not
     * copy that submission's hid into it.
     */
    private Long hid;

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

    public Long getHid() {
        return hid;
    }

    public void setHid(Long hid) {
        this.hid = hid;
    }
}
