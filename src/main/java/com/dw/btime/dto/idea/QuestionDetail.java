/*
 * Holds a question's detail as plain data: the title, content pieces, answers as ContentData,
 * counts, status, timestamps, uid, and the baby fields. Every field also exists in Question, but
 * there is no Parcelable support, and bid, data, needAnswer, updateTime and both comment lists are
 * left out. It has only getters and setters.
 */
package com.dw.btime.dto.idea;

import com.dw.btime.dto.base.BaseObject;

import java.util.Date;
import java.util.List;

public class QuestionDetail extends BaseObject {
    /**
     * answerNum is kept apart from answerList: nothing here keeps it equal to answerList.size(),
     * and either may be null.
     */
    private List<ContentData> answerList;
    private Integer answerNum;
    /**
     * A null babyBirthday or createTime means the value was not set; this class uses no sentinel
     * date, unlike the -1 that Question writes into a Parcel.
     */
    private Date babyBirthday;
    private List<ContentData> contentDatas;
    private Date createTime;
    private Long qid;
    private String secret;
    private Integer status;
    private String title;
    private Long uid;
    private Integer babyType;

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

    public List<ContentData> getContentDatas() {
        return contentDatas;
    }

    public void setContentDatas(List<ContentData> contentDatas) {
        this.contentDatas = contentDatas;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Long getQid() {
        return qid;
    }

    public void setQid(Long qid) {
        this.qid = qid;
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

    public Integer getBabyType() {
        return babyType;
    }

    public void setBabyType(Integer babyType) {
        this.babyType = babyType;
    }
}
