/*
 * Holds an attachment as picture, title and url strings plus a list of AdTrackApi entries, all
 * nullable. The list is stored and returned by reference, so a caller that changes it changes this
 * object too.
 */
package com.dw.btime.dto.news;

import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.dto.base.BaseObject;

import java.util.List;

public class NewsAttach extends BaseObject {
    private String picture;
    private String title;
    /**
     * Null until setTrackApiList is called.
     */
    private List<AdTrackApi> trackApiList;
    private String url;

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<AdTrackApi> getTrackApiList() {
        return trackApiList;
    }

    public void setTrackApiList(List<AdTrackApi> trackApiList) {
        this.trackApiList = trackApiList;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
