/*
 * Describes one tool entry by icon, title, url, Integer tid and a list of AdTrackApi entries, all
 * exposed through plain accessors.
 */
package com.dw.btime.dto.parenting;

import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.dto.base.BaseObject;

import java.util.List;

public class ParentingTool extends BaseObject {
    private String icon;
    private Integer tid;
    private String title;
    /**
     * trackApiList is stored and returned by reference without copying, so the list a caller
     * passes to the setter stays shared with this object.
     */
    private List<AdTrackApi> trackApiList;
    private String url;

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public Integer getTid() {
        return tid;
    }

    public void setTid(Integer tid) {
        this.tid = tid;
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
