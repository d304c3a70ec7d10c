/*
 * Describes one question in the community question-and-answer feature: its id, title, author and
 * linked baby, body content, answer preview list and count, status, timestamps and two free-form
 * string fields. It extends BaseObject and holds state only, with getters and setters that store
 * and return references as given. All fields are boxed, so numbers and dates that were not set
 * read as null.
 */
package com.dw.btime.dto.community.idea;

import com.dw.btime.dto.base.BaseObject;
import com.dw.btime.dto.idea.ContentData;

import java.util.Date;
import java.util.List;

public class CommunityQuestion extends BaseObject {
    /**
     * Holds ContentData items, the same type as contentDatas, not CommunityAnswer objects. A
     * reader gets answer content blocks but no per-answer ids or counters.
     */
    private List<ContentData> answerList;
    /**
     * Stored apart from answerList and never compared with it, so it may differ from that list's
     * size; do not derive one from the other.
     */
    private Integer           answerNum;
    private Date              babyBirthday;
    private Integer           babyType;
    private Date              createTime;
    private Integer           needAnswer;
    private Long              qid;
    private String            title;
    private Long              uid;
    private Long              bid;
    private List<ContentData> contentDatas;
    /**
     * data and secret are raw strings; this class does no parsing or checking of them.
     */
    private String            data;
    private String            secret;
    private Integer           status;
    /**
     * Neither setter compares updateTime with createTime, so an updateTime earlier than createTime
     * is accepted as is.
     */
    private Date              updateTime;

    public List<ContentData> getAnswerList() {
        return answerList;
    }

    public void setAnswerList(List<ContentData> answerList) {
        this.answerList = answerList;
    }

    public Integer getAnswerNum() {
        return answerNum;
    }

    public void setAnswerNum(Integer answerNum) {
        this.answerNum = answerNum;
    }

    public Date getBabyBirthday() {
        return babyBirthday;
    }

    public void setBabyBirthday(Date babyBirthday) {
        this.babyBirthday = babyBirthday;
    }

    public Integer getBabyType() {
        return babyType;
    }

    public void setBabyType(Integer babyType) {
        this.babyType = babyType;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Integer getNeedAnswer() {
        return needAnswer;
    }

    public void setNeedAnswer(Integer needAnswer) {
        this.needAnswer = needAnswer;
    }

    public Long getQid() {
        return qid;
    }

    public void setQid(Long qid) {
        this.qid = qid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public Long getBid() {
        return bid;
    }

    public void setBid(Long bid) {
        this.bid = bid;
    }

    public List<ContentData> getContentDatas() {
        return contentDatas;
    }

    public void setContentDatas(List<ContentData> contentDatas) {
        this.contentDatas = contentDatas;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }
}
