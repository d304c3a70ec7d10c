/*
 * Holds one record line: an integer action code, a data string, a url, a start time and rid. The
 * fields are nullable and kept exactly as set.
 */
package com.dw.btime.dto.parenting;

import com.dw.btime.dto.base.BaseObject;

import java.util.Date;

public class FeedingRecordItem extends BaseObject {
    private Integer action;
    /**
     * Treated as an opaque string; this class does no parsing of it.
     */
    private String data;
    private Long rid;
    private Date startTime;
    private String url;

    public Integer getAction() {
        return action;
    }

    public void setAction(Integer action) {
        this.action = action;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public Long getRid() {
        return rid;
    }

    public void setRid(Long rid) {
        this.rid = rid;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
