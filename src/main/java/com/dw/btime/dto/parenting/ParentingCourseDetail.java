/*
 * Full course record returned inside ParentingCourseDetailRes and ParentingCourseChapterDetailRes.
 * It repeats the listing fields of ParentingCourse and adds purchase state, content modules, a
 * display chapter count, payment info and a ParentingCourseProperty whose SKUs each carry their
 * own price. Every member is a plain stored value with nothing derived. Fields that look related,
 * such as chapterNum and chapterShowCount or sellPrice and the SKU prices, are consistent only if
 * the code that fills this object makes them so.
 */
package com.dw.btime.dto.parenting;

import com.dw.btime.dto.base.BaseObject;
import com.dw.btime.dto.pay.MallTradePayInfo;

import java.util.ArrayList;
import java.util.List;

public class ParentingCourseDetail extends BaseObject {
    private Long courseId;
    /**
     * Held and returned as a plain String, like the same-named field on ParentingCourse.
     */
    private String secret;
    private String name;
    private String coverPic;
    private String headPic;
    private String orderPic;
    private Long oriPrice;
    private Long sellPrice;

    private  String ageGroup;
    private String learnNum;


    private Integer chapterNum;

    /**
     * This Boolean can also be null when unset, and unboxing it in an if test without a null check
     * throws NullPointerException.
     */
    private Boolean hasBought;

    /**
     * The getter returns the list that was set, so adding to it changes this object; it is null
     * until setModules is called.
     */
    private List<ParentingCourseDetailModule> modules;

    /**
     * Independent of chapterNum above; nothing here limits it to that count.
     */
    private Integer chapterShowCount;

    private Long numIId;
    private Long mid;
    private Integer source;

    /**
     * Declared with no access modifier, so same-package code may assign it directly. It is typed
     * as the concrete ArrayList, so the setter accepts only an ArrayList, not any List.
     */
    ArrayList<MallTradePayInfo> payInfos;//支付相关信息

    private String speaker;
    private String speakerInfo;

    private String giftTag;
    /**
     * The property's skus list carries per-SKU prices. Those prices are stored apart from oriPrice
     * and sellPrice above and are never compared with them.
     */
    private ParentingCourseProperty property;

    public Integer getChapterShowCount() {
        return chapterShowCount;
    }

    public void setChapterShowCount(Integer chapterShowCount) {
        this.chapterShowCount = chapterShowCount;
    }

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

    public Boolean getHasBought() {
        return hasBought;
    }

    public void setHasBought(Boolean hasBought) {
        this.hasBought = hasBought;
    }

    public List<ParentingCourseDetailModule> getModules() {
        return modules;
    }

    public void setModules(List<ParentingCourseDetailModule> modules) {
        this.modules = modules;
    }

    public Long getNumIId() {
        return numIId;
    }

    public void setNumIId(Long numIId) {
        this.numIId = numIId;
    }

    public Long getMid() {
        return mid;
    }

    public void setMid(Long mid) {
        this.mid = mid;
    }

    public Integer getSource() {
        return source;
    }

    public void setSource(Integer source) {
        this.source = source;
    }

    public ArrayList<MallTradePayInfo> getPayInfos() {
        return payInfos;
    }

    public void setPayInfos(ArrayList<MallTradePayInfo> payInfos) {
        this.payInfos = payInfos;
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

    public String getGiftTag() {
        return giftTag;
    }

    public void setGiftTag(String giftTag) {
        this.giftTag = giftTag;
    }

    public ParentingCourseProperty getProperty() {
        return property;
    }

    public void setProperty(ParentingCourseProperty property) {
        this.property = property;
    }
}
