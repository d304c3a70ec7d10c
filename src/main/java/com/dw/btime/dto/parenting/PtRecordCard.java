/*
 * Carries one record-style card as plain mutable state on top of whatever ParentingBaseCard
 * already holds, with a getter and setter for each field and no other logic. Most text, button,
 * link and image fields come in pairs, one for the completed state and one for the other. The
 * class only stores both halves of each pair and has no code that chooses between them by
 * completed, so whoever renders the card must read completed and pick the matching field.
 */
package com.dw.btime.dto.parenting;

public class PtRecordCard extends ParentingBaseCard {
    private String content;
    private String completedContent;
    private String uncompletedBtnTitle;
    private String completedBtnTitle;
    /**
     * Boxed Integer, so it stays null until set; the accessors pass null through, and unboxing the
     * getter result into an int on an unset card throws NullPointerException.
     */
    private Integer completed;
    private String uncompletedUrl;
    private String completedUrl;
    /**
     * cardContentType and colorType are boxed too and start null; this class defines no allowed
     * values for either.
     */
    private Integer cardContentType;
    private Integer colorType;
    private String photo;
    private String completedPhoto;
    /**
     * Unlike content, firstContent has no completed counterpart, so it is the same in both states.
     */
    private String firstContent;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCompletedContent() {
        return completedContent;
    }

    public void setCompletedContent(String completedContent) {
        this.completedContent = completedContent;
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

    public Integer getCompleted() {
        return completed;
    }

    public void setCompleted(Integer completed) {
        this.completed = completed;
    }

    public String getUncompletedUrl() {
        return uncompletedUrl;
    }

    public void setUncompletedUrl(String uncompletedUrl) {
        this.uncompletedUrl = uncompletedUrl;
    }

    public String getCompletedUrl() {
        return completedUrl;
    }

    public void setCompletedUrl(String completedUrl) {
        this.completedUrl = completedUrl;
    }

    public Integer getCardContentType() {
        return cardContentType;
    }

    public void setCardContentType(Integer cardContentType) {
        this.cardContentType = cardContentType;
    }

    public Integer getColorType() {
        return colorType;
    }

    public void setColorType(Integer colorType) {
        this.colorType = colorType;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getCompletedPhoto() {
        return completedPhoto;
    }

    public void setCompletedPhoto(String completedPhoto) {
        this.completedPhoto = completedPhoto;
    }

    public String getFirstContent() {
        return firstContent;
    }

    public void setFirstContent(String firstContent) {
        this.firstContent = firstContent;
    }
}
