/*
 * Holds one chosen option for one quiz item as a Serializable bean. quizId and quizContent
 * identify the item, optionId, optionTitle and optionType the option, and msId is carried along as
 * given.
 */
package com.dw.btime.dto.parentassist;

import java.io.Serializable;

public class AssistantEvaluationAnswerContent implements Serializable {
    /**
     * None of the ids are checked against each other, so a mismatched quizId and optionId is
     * stored as is.
     */
    private Integer msId;
    private Integer optionId;
    private String optionTitle;
    private Integer optionType;
    private String quizContent;
    private Integer quizId;

    public Integer getMsId() {
        return msId;
    }

    public void setMsId(Integer msId) {
        this.msId = msId;
    }

    public Integer getOptionId() {
        return optionId;
    }

    public void setOptionId(Integer optionId) {
        this.optionId = optionId;
    }

    public String getOptionTitle() {
        return optionTitle;
    }

    public void setOptionTitle(String optionTitle) {
        this.optionTitle = optionTitle;
    }

    public Integer getOptionType() {
        return optionType;
    }

    public void setOptionType(Integer optionType) {
        this.optionType = optionType;
    }

    public String getQuizContent() {
        return quizContent;
    }

    public void setQuizContent(String quizContent) {
        this.quizContent = quizContent;
    }

    public Integer getQuizId() {
        return quizId;
    }

    public void setQuizId(Integer quizId) {
        this.quizId = quizId;
    }
}
