/*
 * Holds the interpretation section of an evaluation result: a list of text lines, a list of
 * AssistantEvaluationFiledInterpretation entries, and strings for a main button and for an
 * unfinished evaluation. AssistantEvaluationResult carries one instance in its interpretation
 * field. Every member is a plain field with a pass-through getter and setter.
 */
package com.dw.btime.dto.parentassist;

import com.dw.btime.dto.base.BaseObject;

import java.util.List;

public class AssistantEvaluationFiledResult extends BaseObject {
    /**
     * Both lists are stored by reference, because the setters assign the argument directly, so
     * later changes to a passed list show through the getter.
     */
    private List<String> contents;
    private List<AssistantEvaluationFiledInterpretation> interpretations;
    private String url;
    private String buttonTitle;
    private String official;
    private String generalEvaluation;
    /**
     * The three unfinished strings are set separately from generalEvaluation, buttonTitle and url;
     * nothing in this class decides which set a reader should use.
     */
    private String unfinishedEvaluation;
    private String unfinishedBtnTitle;
    private String unfinishedUrl;

    public List<String> getContents() {
        return contents;
    }

    public void setContents(List<String> contents) {
        this.contents = contents;
    }

    public List<AssistantEvaluationFiledInterpretation> getInterpretations() {
        return interpretations;
    }

    public void setInterpretations(List<AssistantEvaluationFiledInterpretation> interpretations) {
        this.interpretations = interpretations;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getButtonTitle() {
        return buttonTitle;
    }

    public void setButtonTitle(String buttonTitle) {
        this.buttonTitle = buttonTitle;
    }

    public String getOfficial() {
        return official;
    }

    public void setOfficial(String official) {
        this.official = official;
    }

    public String getGeneralEvaluation() {
        return generalEvaluation;
    }

    public void setGeneralEvaluation(String generalEvaluation) {
        this.generalEvaluation = generalEvaluation;
    }

    public String getUnfinishedEvaluation() {
        return unfinishedEvaluation;
    }

    public void setUnfinishedEvaluation(String unfinishedEvaluation) {
        this.unfinishedEvaluation = unfinishedEvaluation;
    }

    public String getUnfinishedBtnTitle() {
        return unfinishedBtnTitle;
    }

    public void setUnfinishedBtnTitle(String unfinishedBtnTitle) {
        this.unfinishedBtnTitle = unfinishedBtnTitle;
    }

    public String getUnfinishedUrl() {
        return unfinishedUrl;
    }

    public void setUnfinishedUrl(String unfinishedUrl) {
        this.unfinishedUrl = unfinishedUrl;
    }
}
