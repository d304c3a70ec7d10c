/*
 * Holds one ad tip's id, text, selection flag and tracking entries as plain get/set pairs on a
 * BaseObject, with no checks or conversion.
 */
package com.dw.ad.dto.ad;

import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.dto.base.BaseObject;

import java.util.List;

/**
 * Data object as the server sends it.
 * Fields the server leaves out stay null.
 */
public class AdTip extends BaseObject {
    private static final long serialVersionUID = 853842071608262275L;

    private Long aid;
    private String content;
    /**
     * This is an Integer, not a boolean, so it can be null when absent; callers must null-check it
     * before unboxing.
     */
    private Integer selected;
    /**
     * The list of AdTrackApi entries is kept as given; the getter returns the same list, or null.
     */
    private List<AdTrackApi> trackApiList;

    public Long getAid() {
        return aid;
    }

    public void setAid(Long aid) {
        this.aid = aid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Integer getSelected() {
        return selected;
    }

    public void setSelected(Integer selected) {
        this.selected = selected;
    }

    public List<AdTrackApi> getTrackApiList() {
        return trackApiList;
    }

    public void setTrackApiList(List<AdTrackApi> trackApiList) {
        this.trackApiList = trackApiList;
    }
}
