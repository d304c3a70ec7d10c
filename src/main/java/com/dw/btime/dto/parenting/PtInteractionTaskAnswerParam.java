/*
 * Serializable bundle of the values sent when an interaction answer is submitted: a String task
 * id, several Long ids and an Integer option type. Every field is boxed or a reference, so any
 * field that is never set stays null and is sent that way.
 */
package com.dw.btime.dto.parenting;

import java.io.Serializable;

/**
 * 提交互动参数
 */
public class PtInteractionTaskAnswerParam implements Serializable {
    private String taskId;
    private Long bid;
    private Long qid;
    private Long answerId;
    /**
     * Like the documented ids above, msId, optionId and optionType are only stored and returned.
     * Note that optionType is an Integer rather than a Long.
     */
    private Long msId;
    private Long optionId;
    private Integer optionType;

    /**
     * 任务ID
     */
    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    /**
     * 互动涉及到宝宝ID
     */
    public Long getBid() {
        return bid;
    }

    public void setBid(Long bid) {
        this.bid = bid;
    }

    /**
     * 互动涉及的问题ID
     */
    public Long getQid() {
        return qid;
    }

    public void setQid(Long qid) {
        this.qid = qid;
    }

    /**
     * 互动涉及的答案ID
     */
    public Long getAnswerId() {
        return answerId;
    }

    public void setAnswerId(Long answerId) {
        this.answerId = answerId;
    }

    public Long getMsId() {
        return msId;
    }

    public void setMsId(Long msId) {
        this.msId = msId;
    }

    public Long getOptionId() {
        return optionId;
    }

    public void setOptionId(Long optionId) {
        this.optionId = optionId;
    }

    public Integer getOptionType() {
        return optionType;
    }

    public void setOptionType(Integer optionType) {
        this.optionType = optionType;
    }
}
