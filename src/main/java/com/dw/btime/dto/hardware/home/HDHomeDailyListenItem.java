/*
 * One daily-listen entry built on HDBaseObj: a theme identified by themeId with its display text
 * in title, subhead and desc, a cover string, a list of string labels and the HDAudioFull list.
 * The list fields are stored and returned by reference, so mutating a returned list changes this
 * item. Every field may be null.
 */
package com.dw.btime.dto.hardware.home;

import com.dw.btime.dto.hardware.audio.HDAudioFull;
import com.dw.btime.dto.hardware.base.HDBaseObj;

import java.util.List;

public class HDHomeDailyListenItem extends HDBaseObj {
    /**
     * Null and empty lists are both accepted, so code iterating audios has to handle null itself.
     */
    private List<HDAudioFull> audios;
    private String            cover;
    private String            desc;
    private List<String>      labels;
    private String            subhead;
    private Long              themeId;
    /**
     * themeType and themeTypeStr are set independently; nothing here derives one from the other or
     * keeps the two consistent.
     */
    private Integer           themeType;
    private String            themeTypeStr;
    private String            title;

    public List<HDAudioFull> getAudios() {
        return audios;
    }

    public void setAudios(List<HDAudioFull> audios) {
        this.audios = audios;
    }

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

    public String getSubhead() {
        return subhead;
    }

    public void setSubhead(String subhead) {
        this.subhead = subhead;
    }

    public Long getThemeId() {
        return themeId;
    }

    public void setThemeId(Long themeId) {
        this.themeId = themeId;
    }

    public Integer getThemeType() {
        return themeType;
    }

    public void setThemeType(Integer themeType) {
        this.themeType = themeType;
    }

    public String getThemeTypeStr() {
        return themeTypeStr;
    }

    public void setThemeTypeStr(String themeTypeStr) {
        this.themeTypeStr = themeTypeStr;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
