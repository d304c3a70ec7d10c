/*
 * Extends BaseObject with one daily item: five Long values (aid, bid, dnId, dubboId, pid), a
 * title, URL and suffix, a photo list, a list of AdTrackApi entries, and the Integer codes
 * planType, purpose, read and style. No method derives one field from another; each getter returns
 * exactly what its setter last stored.
 */
package com.dw.btime.dto.pregnant;

import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.dto.base.BaseObject;

import java.util.List;

public class PregnantDailyNewsItem extends BaseObject {
    private Long aid;
    /**
     * attendCountStr holds text rather than a number, and nothing here keeps it in step with any
     * count.
     */
    private String attendCountStr;
    private Long bid;
    private Long dnId;
    private Long dubboId;
    /**
     * photoList and trackApiList are both stored by reference. Either may be null or empty, and
     * elements keep the order they were supplied in.
     */
    private List<String> photoList;
    private Long pid;
    private Integer planType;
    private Integer purpose;
    /**
     * read is an Integer code, not a boolean. Null means it was never set, and unboxing it then
     * throws NullPointerException.
     */
    private Integer read;
    /**
     * recoString is kept as given text and is never built from other fields here.
     */
    private String recoString;
    /**
     * style is stored without a range check, so any Integer, including null, is accepted.
     */
    private Integer style;
    private String suffix;
    private String title;
    private List<AdTrackApi> trackApiList;
    private String url;

    public Long getAid() {
        return aid;
    }

    public void setAid(Long aid) {
        this.aid = aid;
    }

    public String getAttendCountStr() {
        return attendCountStr;
    }

    public void setAttendCountStr(String attendCountStr) {
        this.attendCountStr = attendCountStr;
    }

    public Long getBid() {
        return bid;
    }

    public void setBid(Long bid) {
        this.bid = bid;
    }

    public Long getDnId() {
        return dnId;
    }

    public void setDnId(Long dnId) {
        this.dnId = dnId;
    }

    public Long getDubboId() {
        return dubboId;
    }

    public void setDubboId(Long dubboId) {
        this.dubboId = dubboId;
    }

    public List<String> getPhotoList() {
        return photoList;
    }

    public void setPhotoList(List<String> photoList) {
        this.photoList = photoList;
    }

    public Long getPid() {
        return pid;
    }

    public void setPid(Long pid) {
        this.pid = pid;
    }

    public Integer getPlanType() {
        return planType;
    }

    public void setPlanType(Integer planType) {
        this.planType = planType;
    }

    public Integer getPurpose() {
        return purpose;
    }

    public void setPurpose(Integer purpose) {
        this.purpose = purpose;
    }

    public Integer getRead() {
        return read;
    }

    public void setRead(Integer read) {
        this.read = read;
    }

    public String getRecoString() {
        return recoString;
    }

    public void setRecoString(String recoString) {
        this.recoString = recoString;
    }

    public Integer getStyle() {
        return style;
    }

    public void setStyle(Integer style) {
        this.style = style;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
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
