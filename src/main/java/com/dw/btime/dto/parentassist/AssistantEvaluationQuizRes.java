/*
 * Response object extending CommentRes with a list of AssistantEvaluationQuiz items, a quiz count
 * and an age division code.
 */
package com.dw.btime.dto.parentassist;

import com.dw.btime.dto.idea.CommentRes;

import java.util.List;

public class AssistantEvaluationQuizRes extends CommentRes {
    private List<AssistantEvaluationQuiz> quizList;
    /**
     * Stored on its own rather than derived from quizList, so it can differ from quizList.size()
     * when the two are set independently.
     */
    private Integer quizCount;
    private Integer ageDivision;

    public List<AssistantEvaluationQuiz> getQuizList() {
        return quizList;
    }

    public void setQuizList(List<AssistantEvaluationQuiz> quizList) {
        this.quizList = quizList;
    }

    public Integer getQuizCount() {
        return quizCount;
    }

    public void setQuizCount(Integer quizCount) {
        this.quizCount = quizCount;
    }

    public Integer getAgeDivision() {
        return ageDivision;
    }

    public void setAgeDivision(Integer ageDivision) {
        this.ageDivision = ageDivision;
    }
}
