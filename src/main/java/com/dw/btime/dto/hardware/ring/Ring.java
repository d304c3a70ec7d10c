/*
 * Ring entry on HDBaseObj with a Long rid, title, url, Integer duration and Integer custom. No
 * unit is fixed for duration here. custom is an Integer rather than a Boolean, so any number, or
 * null, is kept as set.
 */
package com.dw.btime.dto.hardware.ring;

import com.dw.btime.dto.hardware.base.HDBaseObj;

public class Ring extends HDBaseObj {
    private Integer custom;
    private Integer duration;
    private Long    rid;
    private String  title;
    private String  url;

    public Integer getCustom() {
        return custom;
    }

    public void setCustom(Integer custom) {
        this.custom = custom;
    }

    public Integer getDuration() {
        return duration;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public Long getRid() {
        return rid;
    }

    public void setRid(Long rid) {
        this.rid = rid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
