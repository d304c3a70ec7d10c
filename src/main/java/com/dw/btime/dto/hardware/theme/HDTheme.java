/*
 * Theme summary on HDBaseObj with themeId, title, desc, cover and an Integer type; HDThemeListRes
 * holds lists of this class. Unlike the empty HDTheme in the audio package, this one carries
 * fields, so imports must name the right package.
 */
package com.dw.btime.dto.hardware.theme;

import com.dw.btime.dto.hardware.base.HDBaseObj;

public class HDTheme extends HDBaseObj {
    private String  cover;
    private String  desc;
    private Long    themeId;
    private String  title;
    private Integer type;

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

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }
}
