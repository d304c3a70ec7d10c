/*
 * Carries a cid, a content String, a list of phone numbers and an Integer type as one serializable
 * value with plain accessors.
 */
package com.dw.btime.dto.litclass;

import java.io.Serializable;
import java.util.List;

public class LitClassInviteSMSData implements Serializable {
    private Long cid;
    private String content;
    /**
     * The list is kept by reference and its entries are not checked, so duplicates or empty
     * strings pass through unchanged.
     */
    private List<String> phones;
    private Integer type;

    public Long getCid() {
        return cid;
    }

    public void setCid(Long cid) {
        this.cid = cid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<String> getPhones() {
        return phones;
    }

    public void setPhones(List<String> phones) {
        this.phones = phones;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }
}
