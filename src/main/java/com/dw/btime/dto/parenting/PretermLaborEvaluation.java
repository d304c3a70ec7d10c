/*
 * Serializable result holder for the preterm-labor assessment. It carries a list of question
 * groups plus display strings for the completed state and for the preterm outcome. The fields are
 * plain containers: lists are stored as passed and may be null, and no method checks or combines
 * them.
 */
package com.dw.btime.dto.parenting;

import java.io.Serializable;
import java.util.List;

public class PretermLaborEvaluation implements Serializable {
    /**
     * 题组
     */
    private List<PretermLaborQuestion> questions;
    /**
     * 评估已完成
     */
    private List<String> completedString;
    /**
     * 早产
     */
    private String pretermLaborString;

    public List<PretermLaborQuestion> getQuestions() {
        return questions;
    }

    public void setQuestions(List<PretermLaborQuestion> questions) {
        this.questions = questions;
    }

    public List<String> getCompletedString() {
        return completedString;
    }

    public void setCompletedString(List<String> completedString) {
        this.completedString = completedString;
    }

    public String getPretermLaborString() {
        return pretermLaborString;
    }

    public void setPretermLaborString(String pretermLaborString) {
        this.pretermLaborString = pretermLaborString;
    }
}
