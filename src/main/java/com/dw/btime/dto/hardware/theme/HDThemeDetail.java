/*
 * Full theme detail on HDBaseObj. It has the summary fields of the theme-package HDTheme (themeId,
 * title, desc, cover and type) plus subhead, fitAge, an Integer source, a liked flag and the
 * HDAudioFull list. It is a separate class, not a subclass of HDTheme, so a change to one is not
 * picked up by the other.
 */
package com.dw.btime.dto.hardware.theme;

import com.dw.btime.dto.hardware.audio.HDAudioFull;
import com.dw.btime.dto.hardware.base.HDBaseObj;

import java.util.List;

public class HDThemeDetail extends HDBaseObj {
    /**
     * Stored and returned by reference, with null and empty both allowed.
     */
    private List<HDAudioFull> audios;
    private String            cover;
    private String            desc;
    /**
     * fitAge is free-form text; no age range is parsed or checked here.
     */
    private String            fitAge;
    /**
     * liked is a nullable Boolean, like the one HDAudioLikeRes carries, so null means unset rather
     * than false.
     */
    private Boolean           liked;
    private Integer           source;
    private String            subhead;
    private Long              themeId;
    private String            title;
    private Integer           type;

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

    public String getFitAge() {
        return fitAge;
    }

    public void setFitAge(String fitAge) {
        this.fitAge = fitAge;
    }

    public Boolean getLiked() {
        return liked;
    }

    public void setLiked(Boolean liked) {
        this.liked = liked;
    }

    public Integer getSource() {
        return source;
    }

    public void setSource(Integer source) {
        this.source = source;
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
