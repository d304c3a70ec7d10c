/*
 * One piece of content, made of a text data field and two Integer codes, local and type. It is
 * Serializable, which lets Question write lists of it into a Parcel through writeValue.
 */
package com.dw.btime.dto.idea;

import java.io.Serializable;

public class ContentData implements Serializable {
    private String data;
    private Integer local;
    private Integer type;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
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
}
