/*
 * Holds one search key with from, highlight and type codes, a redirect URL and a list of
 * AdTrackApi entries, as a bean with plain accessors over BaseObject.
 */
package com.dw.btime.dto.library;

import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.dto.base.BaseObject;

import java.util.List;

public class LibSearchKey extends BaseObject {
    /**
     * from, highlight and type are boxed Integers, and unboxing a null one throws
     * NullPointerException.
     */
    private Integer from;
    private Integer highlight;
    private String key;
    private String redirectUrl;
    private List<AdTrackApi> trackApiList;
    private Integer type;

    public Integer getFrom() {
        return from;
    }

    public void setFrom(Integer from) {
        this.from = from;
    }

    public Integer getHighlight() {
        return highlight;
    }

    public void setHighlight(Integer highlight) {
        this.highlight = highlight;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }

    public List<AdTrackApi> getTrackApiList() {
        return trackApiList;
    }

    /**
     * Stores the passed list itself, and a null list stays null.
     */
    public void setTrackApiList(List<AdTrackApi> trackApiList) {
        this.trackApiList = trackApiList;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }
}
