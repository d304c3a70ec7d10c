/*
 * Holds one content string and an Integer status, and is the element type of
 * ParentingAggregateItem.itemContent; both fields are set and read unchanged.
 */
package com.dw.btime.dto.parenting;

import java.io.Serializable;

public class ParentingAggregateItemShowDes implements Serializable {
    private String content;
    private Integer status;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }
}
