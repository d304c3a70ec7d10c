/*
 * Holds one quiz question as a Serializable bean. It carries text for the question and its
 * headings, integer ids, a type code and a list of AssistantEvaluationQuizExpression answer
 * options. The class only stores these values and does not compute or check any of them.
 */
package com.dw.btime.dto.parentassist;

import java.io.Serializable;
import java.util.List;

public class AssistantEvaluationQuiz implements Serializable {
    private String data;
    /**
     * Java serialization succeeds only if the list implementation and each
     * AssistantEvaluationQuizExpression in it are serializable; that class implements
     * Serializable.
     */
    private List<AssistantEvaluationQuizExpression> expressionList;
    private String fieldTitle;
    private Integer msId;
    private String msTitle;
    /**
     * preMsId and msId are stored independently, and nothing here checks that one refers to the
     * other.
     */
    private Integer preMsId;
    private String quizContent;
    private Integer quizId;
    private Integer type;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public List<AssistantEvaluationQuizExpression> getExpressionList() {
        return expressionList;
    }

    public void setExpressionList(List<AssistantEvaluationQuizExpression> expressionList) {
        this.expressionList = expressionList;
    }

    public String getFieldTitle() {
        return fieldTitle;
    }

    public void setFieldTitle(String fieldTitle) {
        this.fieldTitle = fieldTitle;
    }

    public Integer getMsId() {
        return msId;
    }

    public void setMsId(Integer msId) {
        this.msId = msId;
    }

    public String getMsTitle() {
        return msTitle;
    }

    public void setMsTitle(String msTitle) {
        this.msTitle = msTitle;
    }

    public Integer getPreMsId() {
        return preMsId;
    }

    public void setPreMsId(Integer preMsId) {
        this.preMsId = preMsId;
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

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }
}
