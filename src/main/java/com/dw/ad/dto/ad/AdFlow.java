/*
 * Holds one ad entry's text, media and placement values on top of the fields AdBaseItem carries.
 * Each getter returns the field as stored and each setter replaces it, with no checks or
 * conversion.
 */
package com.dw.ad.dto.ad;

import com.dw.btime.dto.ad.AdBaseItem;

import java.io.Serializable;
import java.util.List;

/**
 * Data object as the server sends it.
 * Fields the server leaves out stay null.
 */
public class AdFlow extends AdBaseItem {
    /**
     * A fixed serialVersionUID keeps serialized copies readable while it stays the same; changing
     * it makes copies written earlier fail to deserialize.
     */
    private static final long serialVersionUID = 5327788827239945941L;

    private String adDescription;
    private String desUrl;
    private String displayTitle;
    /**
     * Integer and Long are used instead of primitives so that a missing value is null; callers
     * must null-check these before unboxing, or they get a NullPointerException.
     */
    private Integer flowType;
    /**
     * The lists are held as given, so the getter hands back the same list the setter took (changes
     * through it change this object), or null when none was set.
     */
    private List<String> photoList;
    private Integer position;
    private List<String> tagList;
    private Long uid;
    private String urlDesc;
    private String userDesc;
    private String video;

    public String getAdDescription() {
        return adDescription;
    }

    public void setAdDescription(String adDescription) {
        this.adDescription = adDescription;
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

    public Integer getFlowType() {
        return flowType;
    }

    public void setFlowType(Integer flowType) {
        this.flowType = flowType;
    }

    public List<String> getPhotoList() {
        return photoList;
    }

    public void setPhotoList(List<String> photoList) {
        this.photoList = photoList;
    }

    public Integer getPosition() {
        return position;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    public List<String> getTagList() {
        return tagList;
    }

    public void setTagList(List<String> tagList) {
        this.tagList = tagList;
    }

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public String getUrlDesc() {
        return urlDesc;
    }

    public void setUrlDesc(String urlDesc) {
        this.urlDesc = urlDesc;
    }

    public String getUserDesc() {
        return userDesc;
    }

    public void setUserDesc(String userDesc) {
        this.userDesc = userDesc;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }
}
