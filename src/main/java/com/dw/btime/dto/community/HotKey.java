/*
 * One search hot word with its id, key text, redirect url, status and type codes, and a list of
 * AdTrackApi entries. HotKeyListRes returns one of these as keyDefault beside a list of others.
 */
package com.dw.btime.dto.community;

import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.dto.base.BaseObject;

import java.util.List;

public class HotKey extends BaseObject {
    private Long             id;
    private String           key;
    private String           redirectUrl;
    /**
     * Integer codes whose values this class does not define; both status and type are null when
     * absent.
     */
    private Integer          status;
    /**
     * The same list object goes in and comes out. It may be null, so check it before iterating.
     */
    private List<AdTrackApi> trackApiList;
    private Integer          type;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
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

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public List<AdTrackApi> getTrackApiList() {
        return trackApiList;
    }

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
