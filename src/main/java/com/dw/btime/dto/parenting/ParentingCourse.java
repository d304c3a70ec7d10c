/*
 * List-level course record that ParentingCourseListRes carries in its courses list. It shares many
 * fields with ParentingCourseDetail, such as id, name, speaker, pictures, prices, age group,
 * learner count and chapter count. It adds duration, seekDuration, several URL strings and card
 * text, but lacks the purchase, module and SKU data of the detail form. Values are only stored and
 * returned: the class computes nothing and keeps no two fields in sync.
 */
package com.dw.btime.dto.parenting;

import com.dw.btime.dto.base.BaseObject;

public class ParentingCourse extends BaseObject {
    private String name;
    private String secret;
    private String speaker;
    private String speakerInfo;

    /**
     * Both prices are boxed Long and independent, and nothing here ties sellPrice to oriPrice.
     * Either can be null or larger than the other, so code that compares or subtracts them must
     * unbox only after a null check.
     */
    private Long oriPrice;
    private Long sellPrice;

    private String headPic;

    private Long courseId;
    private String orderPic;
    private String coverPic;
    private String ageGroup;

    /**
     * The learner count is held as a String, not a number, so sorting or summing it needs parsing,
     * while chapterNum beside it is a numeric Integer.
     */
    private String learnNum;

    private Integer chapterNum;
    /**
     * qbb6Url, playQbb6Url and jumpQbb6Url are three independent strings; setting one does not
     * fill the others.
     */
    private String qbb6Url;
    private String playQbb6Url;

    private String extraDes;

    /**
     * duration and seekDuration are separate Integers with no unit or bound enforced here, and a
     * null seekDuration is distinct from 0.
     */
    private Integer duration;
    private Long bid;
    private Integer seekDuration;

    /**
     * Long here but Integer on ParentingBaseCard under the same name.
     */
    private Long hasExposure;

    private String jumpQbb6Url;
    private String cardDes;

    public Long getCourseId() {
        return courseId;
    }

    public void setCourseId(Long courseId) {
        this.courseId = courseId;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSpeaker() {
        return speaker;
    }

    public void setSpeaker(String speaker) {
        this.speaker = speaker;
    }

    public String getSpeakerInfo() {
        return speakerInfo;
    }

    public void setSpeakerInfo(String speakerInfo) {
        this.speakerInfo = speakerInfo;
    }

    public Long getOriPrice() {
        return oriPrice;
    }

    public void setOriPrice(Long oriPrice) {
        this.oriPrice = oriPrice;
    }

    public Long getSellPrice() {
        return sellPrice;
    }

    public void setSellPrice(Long sellPrice) {
        this.sellPrice = sellPrice;
    }

    public String getCoverPic() {
        return coverPic;
    }

    public void setCoverPic(String coverPic) {
        this.coverPic = coverPic;
    }

    public String getHeadPic() {
        return headPic;
    }

    public void setHeadPic(String headPic) {
        this.headPic = headPic;
    }

    public String getOrderPic() {
        return orderPic;
    }

    public void setOrderPic(String orderPic) {
        this.orderPic = orderPic;
    }

    public String getAgeGroup() {
        return ageGroup;
    }

    public void setAgeGroup(String ageGroup) {
        this.ageGroup = ageGroup;
    }

    public String getLearnNum() {
        return learnNum;
    }

    public void setLearnNum(String learnNum) {
        this.learnNum = learnNum;
    }

    public Integer getChapterNum() {
        return chapterNum;
    }

    public void setChapterNum(Integer chapterNum) {
        this.chapterNum = chapterNum;
    }

    public String getQbb6Url() {
        return qbb6Url;
    }

    public void setQbb6Url(String qbb6Url) {
        this.qbb6Url = qbb6Url;
    }

    public String getPlayQbb6Url() {
        return playQbb6Url;
    }

    public void setPlayQbb6Url(String playQbb6Url) {
        this.playQbb6Url = playQbb6Url;
    }

    public Integer getDuration() {
        return duration;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public Long getBid() {
        return bid;
    }

    public void setBid(Long bid) {
        this.bid = bid;
    }

    public Integer getSeekDuration() {
        return seekDuration;
    }

    public void setSeekDuration(Integer seekDuration) {
        this.seekDuration = seekDuration;
    }

    public Long getHasExposure() {
        return hasExposure;
    }

    public void setHasExposure(Long hasExposure) {
        this.hasExposure = hasExposure;
    }

    public String getExtraDes() {
        return extraDes;
    }

    public void setExtraDes(String extraDes) {
        this.extraDes = extraDes;
    }

    public String getJumpQbb6Url() {
        return jumpQbb6Url;
    }

    public void setJumpQbb6Url(String jumpQbb6Url) {
        this.jumpQbb6Url = jumpQbb6Url;
    }

    public String getCardDes() {
        return cardDes;
    }

    public void setCardDes(String cardDes) {
        this.cardDes = cardDes;
    }
}
