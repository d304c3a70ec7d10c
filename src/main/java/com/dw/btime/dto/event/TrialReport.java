/*
 * Serializable record for one trial report. It holds an id, a uid and optional user data,
 * free-text experience and advantage, the time added, a score list and photos, plus a default
 * score for read-only display, a title, a tid and a community-share flag. Every field is an object
 * or boxed type, so any of them can be null when unset, and Long or Integer values need a null
 * check before unboxing.
 */
package com.dw.btime.dto.event;

import com.dw.btime.dto.file.FileData;
import com.dw.uc.dto.UserData;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class TrialReport implements Serializable{

    private Long id;

    private Long uid;

    private String trialExperience;

    private String advantage;

    private Date addTime;

    /**
     * The score list and defaultTrialScore are separate fields, so a report can carry a default
     * score that does not appear in the list.
     */
    private List<TrialScore> trialScores;

    private List<FileData> photos;

    private UserData userData;
    //默认的onlyread模式下的展示
    private TrialScore defaultTrialScore;
    //标题
    private String trialTitle;

    private Long tid;

    /**
     * Being an Integer, this flag can be null as well as any number, and only 1 has a stated
     * meaning.
     */
    private Integer shareToCommunity;//1表示给论坛一份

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

    public List<TrialScore> getTrialScores() {
        return trialScores;
    }

    public void setTrialScores(List<TrialScore> trialScores) {
        this.trialScores = trialScores;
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

    public TrialScore getDefaultTrialScore() {
        return defaultTrialScore;
    }

    public void setDefaultTrialScore(TrialScore defaultTrialScore) {
        this.defaultTrialScore = defaultTrialScore;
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
}
