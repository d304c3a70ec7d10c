/*
 * Holds one ad entry: Long aid and pid, a display title, description and description url, a
 * picture, a tag and a list of AdTrackApi entries. Each field has a getter and setter that pass
 * values through with no checks.
 */
package com.dw.btime.dto.parenting;

import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.dto.base.BaseObject;

import java.util.List;

public class PtAdItem extends BaseObject {
    private Long aid;
    private String des;
    /**
     * desUrl is a separate String from des, so either can be set without the other.
     */
    private String desUrl;
    private String displayTitle;
    private String picture;
    private Long pid;
    private String tag;
    /**
     * trackApiList is kept by reference; the getter returns the list the setter received, so later
     * changes to it are visible through this item.
     */
    private List<AdTrackApi> trackApiList;

    public Long getAid() {
        return aid;
    }

    public void setAid(Long aid) {
        this.aid = aid;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public String getDesUrl() {
        return desUrl;
    }

    public void setDesUrl(String desUrl) {
        this.desUrl = desUrl;
    }

    public String getDisplayTitle() {
        return displayTitle;
    }

    public void setDisplayTitle(String displayTitle) {
        this.displayTitle = displayTitle;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public Long getPid() {
        return pid;
    }

    public void setPid(Long pid) {
        this.pid = pid;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public List<AdTrackApi> getTrackApiList() {
        return trackApiList;
    }

    public void setTrackApiList(List<AdTrackApi> trackApiList) {
        this.trackApiList = trackApiList;
    }
}
