/*
 * Theme detail on HDBaseObj holding themeId, title, desc, cover, a labels list and an Integer
 * status. It has the display fields of HDHomeDailyListenItem but no audio list or theme type.
 * Every field is nullable, and the labels list is stored and returned as the same reference.
 */
package com.dw.btime.dto.hardware.home;

import com.dw.btime.dto.hardware.base.HDBaseObj;

import java.util.List;

public class HDHomeThemeItemDetail extends HDBaseObj {
    private String       cover;
    private String       desc;
    private List<String> labels;
    /**
     * No range or meaning for status is defined here, and the setter accepts null.
     */
    private Integer      status;
    private Long         themeId;
    private String       title;

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public List<String> getLabels() {
        return labels;
    }

    public void setLabels(List<String> labels) {
        this.labels = labels;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Long getThemeId() {
        return themeId;
    }

    public void setThemeId(Long themeId) {
        this.themeId = themeId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
