/*
 * Carries the data for one rolling ad entry: an id, a picture, a title, a description, a url, a
 * show time and a list of tracking calls. All of these are plain fields, reached through getters
 * and setters that do no checks.
 */
package com.dw.btime.dto.community;

import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.dto.base.BaseObject;

import java.util.List;

public class AdRoll extends BaseObject {
    /**
     * Boxed, so null stands for an unset id, and callers must check it before unboxing.
     */
    private Long rollId;

    private String rollPic;

    private String rollTitle;

    private String rollDesc;

    private String rollUrl;

    /**
     * Also a boxed Long, with no unit fixed here. Null means no value was set.
     */
    private Long rollShowTime;

    /**
     * Stored and returned by reference, so later changes to the list that was passed in show
     * through the getter.
     */
    private List<AdTrackApi> trackApiList;

    public Long getRollId() {
        return rollId;
    }

    public void setRollId(Long rollId) {
        this.rollId = rollId;
    }

    public String getRollPic() {
        return rollPic;
    }

    public void setRollPic(String rollPic) {
        this.rollPic = rollPic;
    }

    public String getRollTitle() {
        return rollTitle;
    }

    public void setRollTitle(String rollTitle) {
        this.rollTitle = rollTitle;
    }

    public String getRollDesc() {
        return rollDesc;
    }

    public void setRollDesc(String rollDesc) {
        this.rollDesc = rollDesc;
    }

    public String getRollUrl() {
        return rollUrl;
    }

    public void setRollUrl(String rollUrl) {
        this.rollUrl = rollUrl;
    }

    public Long getRollShowTime() {
        return rollShowTime;
    }

    public void setRollShowTime(Long rollShowTime) {
        this.rollShowTime = rollShowTime;
    }

    public List<AdTrackApi> getTrackApiList() {
        return trackApiList;
    }

    public void setTrackApiList(List<AdTrackApi> trackApiList) {
        this.trackApiList = trackApiList;
    }
}
