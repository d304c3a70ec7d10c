/*
 * Plain data object grouping several display texts, an avatar and a Relative, a total count, an
 * expiry timestamp, an indicator button title and skip code, an optional
 * PtInteractiveTaskEvaluation and a record id. Fields are read and written only through plain
 * accessors, with no validation and no derived values.
 */
package com.dw.btime.dto.parenting;

import com.dw.btime.dto.baby.Relative;
import com.dw.btime.dto.base.BaseObject;

public class PtInteractionTaskDone extends BaseObject {

    private String doneContent;
    private String activityContent;
    private String firstContent;
    private String avatar;
    private Relative relative;
    private Integer totalCount;
    /**
     * expirationTimeStamp is a Long number rather than a Date, unlike the Date fields in
     * PtInteractionTaskDetail; this class does not fix its unit, and null means unset.
     */
    private Long expirationTimeStamp;
    private String indicatorBtnTitle;
    /**
     * indicatorBtnSkip is an Integer code paired with indicatorBtnTitle; the class attaches no
     * meaning to its values and does not require both to be set together.
     */
    private Integer indicatorBtnSkip;
    /**
     * May stay null; the accessors follow the field name, so JavaBeans-style mapping sees this
     * property as ptInteractiveTaskEvaluation.
     */
    private PtInteractiveTaskEvaluation ptInteractiveTaskEvaluation;
    private Long recordId;

    public PtInteractiveTaskEvaluation getPtInteractiveTaskEvaluation() {
        return ptInteractiveTaskEvaluation;
    }

    public void setPtInteractiveTaskEvaluation(PtInteractiveTaskEvaluation ptInteractiveTaskEvaluation) {
        this.ptInteractiveTaskEvaluation = ptInteractiveTaskEvaluation;
    }

    public String getDoneContent() {
        return doneContent;
    }

    public void setDoneContent(String doneContent) {
        this.doneContent = doneContent;
    }

    public Integer getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(Integer totalCount) {
        this.totalCount = totalCount;
    }

    public String getActivityContent() {
        return activityContent;
    }

    public void setActivityContent(String activityContent) {
        this.activityContent = activityContent;
    }

    public String getFirstContent() {
        return firstContent;
    }

    public void setFirstContent(String firstContent) {
        this.firstContent = firstContent;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public Relative getRelative() {
        return relative;
    }

    public void setRelative(Relative relative) {
        this.relative = relative;
    }

    public Long getExpirationTimeStamp() {
        return expirationTimeStamp;
    }

    public void setExpirationTimeStamp(Long expirationTimeStamp) {
        this.expirationTimeStamp = expirationTimeStamp;
    }

    public String getIndicatorBtnTitle() {
        return indicatorBtnTitle;
    }

    public void setIndicatorBtnTitle(String indicatorBtnTitle) {
        this.indicatorBtnTitle = indicatorBtnTitle;
    }

    public Integer getIndicatorBtnSkip() {
        return indicatorBtnSkip;
    }

    public void setIndicatorBtnSkip(Integer indicatorBtnSkip) {
        this.indicatorBtnSkip = indicatorBtnSkip;
    }

    public Long getRecordId() {
        return recordId;
    }

    public void setRecordId(Long recordId) {
        this.recordId = recordId;
    }
}
