/*
 * Declares the getter and setter pairs shared by question objects, so code can read or fill a
 * question's ids, text, content lists, counts, baby details and timestamps without knowing which
 * class holds them. FailedQuestion implements it. ParentProvider also returns a Question through
 * this type from queryQuestionWithUpload, so Question must implement it as well.
 */
package com.dw.btime.provider;

import com.dw.btime.dto.idea.ContentData;

import java.util.Date;
import java.util.List;

public interface IQuestion {
    public Long getQid();

    public void setQid(Long qid);

    public String getSecret();

    public void setSecret(String secret);

    public Long getUid();

    public void setUid(Long uid);

    public Integer getStatus();

    public void setStatus(Integer status);

    public String getTitle();

    public void setTitle(String title);

    public String getData();

    public void setData(String data);

    public List<ContentData> getContentDatas();

    public void setContentDatas(List<ContentData> contentDatas);

    public Integer getAnswerNum();

    public void setAnswerNum(Integer answerNum);

    public List<ContentData> getAnswerList();

    public void setAnswerList(List<ContentData> answerList);

    public Date getCreateTime();

    public void setCreateTime(Date createTime);

    public Date getUpdateTime();

    public void setUpdateTime(Date updateTime);

    public Integer getNeedAnswer();

    public void setNeedAnswer(Integer needAnswer);

    public Date getBabyBirthday();

    public void setBabyBirthday(Date babyBirthday);

    public Integer getBabyType();

    public void setBabyType(Integer babyType);

    public Long getBid();

    public void setBid(Long bid);
}
