/*
 * Plain mutable record of one baby's profile, which BabyDataMgr keeps in memory and hands to
 * BabyDao2 for storage. Every field is a boxed or reference type, so null can stand for "not set",
 * and BabyDataUtils substitutes defaults when babyType, right or relationship are null. The
 * setters neither validate nor copy their arguments, so a Date passed in is the same object the
 * caller still holds, and changing it changes this record.
 */
package com.dw.baby.dto;

import com.dw.btime.dto.base.BaseObject;

import java.util.Date;

public class BabyData extends BaseObject {
    private static final long serialVersionUID = 4288886875543042612L;
    /**
     * Key for every match in BabyDataMgr and BabyDataUtils. Those lookups unbox it and compare by
     * value, and they skip entries whose bid is null.
     */
    private Long bid;
    /**
     * BabyDataUtils.isBabyExist compares this with String.equals, so the match is case-sensitive
     * and untrimmed. A null or empty nickname never matches.
     */
    private String nickName;
    private Date birthday;
    private String gender;
    private Integer height;
    private Integer weight;
    private Integer relativesNum;
    private Integer actiNum;
    private Date regTime;
    private String avatar;
    private String defAvatar;
    /**
     * BabyDataUtils.hasRelationShip treats any non-null value as "has a relationship", including
     * 0. getRelativeship turns null into 0.
     */
    private Integer relationship;
    private String secret;
    private String cover;
    private Date vaccTime;
    private Integer beans;
    /**
     * Compared against the IBabyConfig.RELATIVE_RIGHT_* codes. BabyDataUtils.getBabyRight reads
     * null as RELATIVE_RIGHT_READ_ONLY, so a record with no right is treated as read-only.
     */
    private Integer right;
    private Long creator;
    private Date edcTime;
    /**
     * Compared against the IBabyConfig.BABY_TYPE_* codes. BabyDataUtils counts null as
     * BABY_TYPE_NORMAL, so such a record is neither pregnant nor born.
     */
    private Integer babyType;
    private Integer blood;
    private String pCareVisible;
    private Date growthTime;
    private Integer babyOrder;
    private Date lastMenstrualPeriod;
    private Integer deliveryWay;
    private Long twinsBid;

    public Integer getBlood() {
        return blood;
    }

    public void setBlood(Integer blood) {
        this.blood = blood;
    }

    public Integer getActiNum() {
        return actiNum;
    }

    public void setActiNum(Integer actiNum) {
        this.actiNum = actiNum;
    }

    /**
     * The accessors for bid are spelled BID, not Bid. Callers and the utilities use getBID and
     * setBID.
     */
    public void setBID(Long bid) {
        this.bid = bid;
    }

    public Long getBID() {
        return this.bid;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getNickName() {
        return this.nickName;
    }

    public void setBirthday(Date birthday) {
        this.birthday = birthday;
    }

    public Date getBirthday() {
        return this.birthday;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getGender() {
        return this.gender;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    public Integer getHeight() {
        return this.height;
    }

    public void setWeight(Integer weight) {
        this.weight = weight;
    }

    public Integer getWeight() {
        return this.weight;
    }

    public void setRelativesNum(Integer relativesNum) {
        this.relativesNum = relativesNum;
    }

    public Integer getRelativesNum() {
        return this.relativesNum;
    }

    public void setRegTime(Date regTime) {
        this.regTime = regTime;
    }

    public Date getRegTime() {
        return this.regTime;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getAvatar() {
        return this.avatar;
    }

    public void setRelationship(Integer relationship) {
        this.relationship = relationship;
    }

    public Integer getRelationship() {
        return this.relationship;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setVaccTime(Date vaccTime) {
        this.vaccTime = vaccTime;
    }

    public Date getVaccTime() {
        return vaccTime;
    }

    public void setBeans(Integer beans) {
        this.beans = beans;
    }

    public Integer getBeans() {
        return beans;
    }

    /**
     * Both accessors for right are final, so a subclass cannot change how the access level is read
     * or written.
     */
    public final Integer getRight() {
        return right;
    }

    public final void setRight(Integer right) {
        this.right = right;
    }

    public void setCreator(Long creator) {
        this.creator = creator;
    }


    public Long getCreator() {
        return this.creator;
    }

    public void setEdcTime(Date edcTime) {
        this.edcTime = edcTime;
    }

    public Date getEdcTime() {
        return edcTime;
    }

    public Integer getBabyType() {
        return babyType;
    }

    public void setBabyType(Integer babyType) {
        this.babyType = babyType;
    }


    public String getpCareVisible() {
        return pCareVisible;
    }

    public void setpCareVisible(String pCareVisible) {
        this.pCareVisible = pCareVisible;
    }

    public String getDefAvatar() {
        return defAvatar;
    }

    public void setDefAvatar(String defAvatar) {
        this.defAvatar = defAvatar;
    }

    public Date getGrowthTime() {
        return growthTime;
    }

    public void setGrowthTime(Date growthTime) {
        this.growthTime = growthTime;
    }

    public Integer getBabyOrder() {
        return babyOrder;
    }

    public void setBabyOrder(Integer babyOrder) {
        this.babyOrder = babyOrder;
    }

    public Date getLastMenstrualPeriod() {
        return lastMenstrualPeriod;
    }

    public void setLastMenstrualPeriod(Date lastMenstrualPeriod) {
        this.lastMenstrualPeriod = lastMenstrualPeriod;
    }

    public Integer getDeliveryWay() {
        return deliveryWay;
    }

    public void setDeliveryWay(Integer deliveryWay) {
        this.deliveryWay = deliveryWay;
    }

    public Long getTwinsBid() {
        return twinsBid;
    }

    public void setTwinsBid(Long twinsBid) {
        this.twinsBid = twinsBid;
    }
}
