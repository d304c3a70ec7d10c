/*
 * Sleep album on HDBaseObj with an id, title, des, picture, status, a selected flag, a startMonth
 * to endMonth range and the HDAudioFull list. The audios list is shared by reference with callers.
 */
package com.dw.btime.dto.hardware.sleep;

import com.dw.btime.dto.hardware.audio.HDAudioFull;
import com.dw.btime.dto.hardware.base.HDBaseObj;

import java.util.List;

public class HDSleepAlbum extends HDBaseObj {
    private List<HDAudioFull> audios;
    private String            des;
    /**
     * endMonth and startMonth are independent Integers. Nothing checks that startMonth is at most
     * endMonth or that either is non-negative, so a reversed range such as 12 to 6 is stored
     * unchanged.
     */
    private Integer           endMonth;
    private Long              id;
    private String            picture;
    /**
     * selected is a Boolean that may be null, which is distinct from false.
     */
    private Boolean           selected;
    private Integer           startMonth;
    private Integer           status;
    private String            title;

    public List<HDAudioFull> getAudios() {
        return audios;
    }

    public void setAudios(List<HDAudioFull> audios) {
        this.audios = audios;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public Integer getEndMonth() {
        return endMonth;
    }

    public void setEndMonth(Integer endMonth) {
        this.endMonth = endMonth;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public Boolean getSelected() {
        return selected;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }

    public Integer getStartMonth() {
        return startMonth;
    }

    public void setStartMonth(Integer startMonth) {
        this.startMonth = startMonth;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
