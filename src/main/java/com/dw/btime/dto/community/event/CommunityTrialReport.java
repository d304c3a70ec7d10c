/*
 * Carries one trial report: its id, author uid, topic tid, title and text fields, add time, photos
 * as FileData, the author's UserData, a share flag, a list of per-factor scores with a separate
 * default score, and a log-tracking string. Getters and setters pass values straight through, and
 * the lists are stored and returned as the same references. The class implements Serializable, so
 * any non-null FileData, UserData or CommunityTrialScore it holds must also be serializable for
 * Java serialization of a report to succeed.
 */
package com.dw.btime.dto.community.event;

import com.dw.btime.dto.file.FileData;
import com.dw.uc.dto.UserData;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * No serialVersionUID is declared, so Java computes one from the class shape, and adding or
 * removing a field changes it.
 */
public class CommunityTrialReport implements Serializable {
    private Long id;
    private Long uid;
    private String trialTitle;
    private Long tid;
    private String trialExperience;
    private String advantage;
    private Date addTime;
    private List<FileData> photos;
    private UserData userData;
    /**
     * Integer flag rather than Boolean. Null, 0 and any other value are stored exactly as given.
     */
    private Integer shareToCommunity;
    private List<CommunityTrialScore> trialScores;
    /**
     * Held apart from trialScores. Nothing here requires it to be one of the list's entries or
     * keeps the two in step.
     */
    private CommunityTrialScore defaultTrialScore;
    private String logTrackInfo;

    public String getLogTrackInfo() {
        return logTrackInfo;
    }

    public void setLogTrackInfo(String logTrackInfo) {
        this.logTrackInfo = logTrackInfo;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public String getTrialExperience() {
        return trialExperience;
    }

    public void setTrialExperience(String trialExperience) {
        this.trialExperience = trialExperience;
    }

    public String getAdvantage() {
        return advantage;
    }

    public void setAdvantage(String advantage) {
        this.advantage = advantage;
    }

    public Date getAddTime() {
        return addTime;
    }

    public void setAddTime(Date addTime) {
        this.addTime = addTime;
    }

    public List<FileData> getPhotos() {
        return photos;
    }

    public void setPhotos(List<FileData> photos) {
        this.photos = photos;
    }

    public UserData getUserData() {
        return userData;
    }

    public void setUserData(UserData userData) {
        this.userData = userData;
    }

    public String getTrialTitle() {
        return trialTitle;
    }

    public void setTrialTitle(String trialTitle) {
        this.trialTitle = trialTitle;
    }

    public Long getTid() {
        return tid;
    }

    public void setTid(Long tid) {
        this.tid = tid;
    }

    public Integer getShareToCommunity() {
        return shareToCommunity;
    }

    public void setShareToCommunity(Integer shareToCommunity) {
        this.shareToCommunity = shareToCommunity;
    }

    public List<CommunityTrialScore> getTrialScores() {
        return trialScores;
    }

    public void setTrialScores(List<CommunityTrialScore> trialScores) {
        this.trialScores = trialScores;
    }

    public CommunityTrialScore getDefaultTrialScore() {
        return defaultTrialScore;
    }

    public void setDefaultTrialScore(CommunityTrialScore defaultTrialScore) {
        this.defaultTrialScore = defaultTrialScore;
    }
}
