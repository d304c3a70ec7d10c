/*
 * Serializable holder pairing a baby record with a link, a completed count and a content text,
 * each reachable through a plain getter and setter.
 */
package com.dw.btime.dto.baby;

import com.dw.baby.dto.BabyData;

import java.io.Serializable;

public class BabyInfo implements Serializable {

    private BabyData babyData;
    private String url;
    /**
     * Boxed, so an absent count reads null rather than zero; callers doing arithmetic must check
     * for null first.
     */
    private Integer completedCount;
    private String forceContent;
    public BabyData getBabyData() {
        return babyData;
    }

    public void setBabyData(BabyData babyData) {
        this.babyData = babyData;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Integer getCompletedCount() {
        return completedCount;
    }

    public void setCompletedCount(Integer completedCount) {
        this.completedCount = completedCount;
    }

    public String getForceContent() {
        return forceContent;
    }

    public void setForceContent(String forceContent) {
        this.forceContent = forceContent;
    }

}
