/*
 * A single interpretation entry for an evaluation result: a milestone id, display text and images,
 * and a typed association with its own URL. Instances are collected in
 * AssistantEvaluationFiledResult.interpretations. Every field is a boxed type or String, so any of
 * them can be null, and each accessor stores or returns the value unchanged.
 */
package com.dw.btime.dto.parentassist;

import com.dw.btime.dto.base.BaseObject;

public class AssistantEvaluationFiledInterpretation extends BaseObject {
    /**
     * Shares its name with AssistantMilestone.msId, but no link between the two is enforced here.
     */
    private Integer msId;
    private String icon;
    private String associationTitle;
    /**
     * associationType and association are set by separate setters, so a reader of one must not
     * assume the other is present.
     */
    private Integer associationType;
    private Long association;
    private String url;
    private String cover;
    /**
     * Boxed Boolean, so null is a third state apart from false; unboxing it without a null check
     * throws NullPointerException.
     */
    private Boolean haveVideo;
    private String interpretation;
    private String fieldTitle;

    public String getInterpretation() {
        return interpretation;
    }

    public void setInterpretation(String interpretation) {
        this.interpretation = interpretation;
    }

    public Integer getMsId() {
        return msId;
    }

    public void setMsId(Integer msId) {
        this.msId = msId;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getAssociationTitle() {
        return associationTitle;
    }

    public void setAssociationTitle(String associationTitle) {
        this.associationTitle = associationTitle;
    }

    public Integer getAssociationType() {
        return associationType;
    }

    public void setAssociationType(Integer associationType) {
        this.associationType = associationType;
    }

    public Long getAssociation() {
        return association;
    }

    public void setAssociation(Long association) {
        this.association = association;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public Boolean getHaveVideo() {
        return haveVideo;
    }

    public void setHaveVideo(Boolean haveVideo) {
        this.haveVideo = haveVideo;
    }

    public String getFieldTitle() {
        return fieldTitle;
    }

    public void setFieldTitle(String fieldTitle) {
        this.fieldTitle = fieldTitle;
    }
}
