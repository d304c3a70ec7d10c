/*
 * Holds one answer option of a quiz: optionId, optionType and a display title, each null until set
 * and returned unchanged by its getter.
 */
package com.dw.btime.dto.parentassist;

import java.io.Serializable;

public class AssistantEvaluationQuizExpression implements Serializable {
    /**
     * Boxed so that an absent id stays null rather than becoming 0.
     */
    private Integer optionId;
    private Integer optionType;
    private String title;

    public Integer getOptionId() {
        return optionId;
    }

    public void setOptionId(Integer optionId) {
        this.optionId = optionId;
    }

    public Integer getOptionType() {
        return optionType;
    }

    public void setOptionType(Integer optionType) {
        this.optionType = optionType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
