/*
 * Represents one answer entry with aid, an optionId, a title, content text and an Integer type.
 * Both Long values and the type are boxed, so each may be null when unset. Two answers have no
 * value equality, because this class overrides neither equals nor hashCode.
 */
package com.dw.btime.dto.parenting;

import java.io.Serializable;

public class PtInteractiveTaskEvaluationAnswer implements Serializable {
    private Long aid;
    private String content;
    private Long optionId;
    private String title;
    private Integer type;

    public Long getAid() {
        return aid;
    }

    public void setAid(Long aid) {
        this.aid = aid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Long getOptionId() {
        return optionId;
    }

    public void setOptionId(Long optionId) {
        this.optionId = optionId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }
}
