/*
 * Gathers one interaction task as a whole in twenty-one fields: its text, video module, record and
 * task status, counts, repeat settings, linked ParentingItem and Relative, timing and button
 * labels. Each field has one plain getter and setter with no checks, so any field can be null and
 * no value is derived from another. Nested objects and the Date and List fields are kept as the
 * references passed in.
 */
package com.dw.btime.dto.parenting;

import com.dw.btime.dto.VideoModule;
import com.dw.btime.dto.baby.Relative;
import com.dw.btime.dto.base.BaseObject;

import java.util.Date;
import java.util.List;

public class PtInteractionTaskDetail extends BaseObject {
    /**
     * taskId is a String while recordId is a Long; the two identifiers are set independently and
     * nothing here keeps them consistent.
     */
    private String taskId;
    private Long recordId;
    private String title;
    private String content;
    private VideoModule videoModule;
    /**
     * recordStatus and taskStatus are separate Integer codes; this class neither defines nor
     * checks their values, and null is allowed.
     */
    private Integer recordStatus;
    private Integer taskStatus;
    /**
     * The List is kept by reference, not copied, so a caller that changes it after setUserAvatars
     * changes this object too.
     */
    private List<String> userAvatars;
    private String completeText;
    /**
     * expirationTime, unlockTime and endTime are mutable java.util.Date objects held by reference;
     * no ordering between them is checked.
     */
    private Date expirationTime;
    /**
     * doneCount and allCount are set independently, so nothing here keeps doneCount at or below
     * allCount; for example, a doneCount of 5 and an allCount of 3 are both stored exactly as
     * given.
     */
    private Integer doneCount;
    private Integer allCount;
    /**
     * repeatType and defaultRepeatNum are plain Integers with no range check; null means the value
     * was never set, which is distinct from zero.
     */
    private Integer repeatType;
    private Integer defaultRepeatNum;
    private ParentingItem taskItem;
    private Relative relative;
    private Date unlockTime;
    private Date endTime;
    private String uncompletedBtnTitle;
    private String completedBtnTitle;
    private Integer mode;

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public Long getRecordId() {
        return recordId;
    }

    public void setRecordId(Long recordId) {
        this.recordId = recordId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public VideoModule getVideoModule() {
        return videoModule;
    }

    public void setVideoModule(VideoModule videoModule) {
        this.videoModule = videoModule;
    }

    public Integer getRecordStatus() {
        return recordStatus;
    }

    public void setRecordStatus(Integer recordStatus) {
        this.recordStatus = recordStatus;
    }

    public Integer getTaskStatus() {
        return taskStatus;
    }

    public void setTaskStatus(Integer taskStatus) {
        this.taskStatus = taskStatus;
    }

    public List<String> getUserAvatars() {
        return userAvatars;
    }

    public void setUserAvatars(List<String> userAvatars) {
        this.userAvatars = userAvatars;
    }

    public String getCompleteText() {
        return completeText;
    }

    public void setCompleteText(String completeText) {
        this.completeText = completeText;
    }

    public Date getExpirationTime() {
        return expirationTime;
    }

    public void setExpirationTime(Date expirationTime) {
        this.expirationTime = expirationTime;
    }

    public Integer getDoneCount() {
        return doneCount;
    }

    public void setDoneCount(Integer doneCount) {
        this.doneCount = doneCount;
    }

    public Integer getAllCount() {
        return allCount;
    }

    public void setAllCount(Integer allCount) {
        this.allCount = allCount;
    }

    public Integer getRepeatType() {
        return repeatType;
    }

    public void setRepeatType(Integer repeatType) {
        this.repeatType = repeatType;
    }

    public Integer getDefaultRepeatNum() {
        return defaultRepeatNum;
    }

    public void setDefaultRepeatNum(Integer defaultRepeatNum) {
        this.defaultRepeatNum = defaultRepeatNum;
    }

    public ParentingItem getTaskItem() {
        return taskItem;
    }

    public void setTaskItem(ParentingItem taskItem) {
        this.taskItem = taskItem;
    }

    public Relative getRelative() {
        return relative;
    }

    public void setRelative(Relative relative) {
        this.relative = relative;
    }

    public Date getUnlockTime() {
        return unlockTime;
    }

    public void setUnlockTime(Date unlockTime) {
        this.unlockTime = unlockTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public String getUncompletedBtnTitle() {
        return uncompletedBtnTitle;
    }

    public void setUncompletedBtnTitle(String uncompletedBtnTitle) {
        this.uncompletedBtnTitle = uncompletedBtnTitle;
    }

    public String getCompletedBtnTitle() {
        return completedBtnTitle;
    }

    public void setCompletedBtnTitle(String completedBtnTitle) {
        this.completedBtnTitle = completedBtnTitle;
    }

    public Integer getMode() {
        return mode;
    }

    public void setMode(Integer mode) {
        this.mode = mode;
    }
}
