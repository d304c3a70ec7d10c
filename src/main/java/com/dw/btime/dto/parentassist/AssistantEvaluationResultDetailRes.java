/*
 * Response for an evaluation detail request, extending CommentRes with three page payloads
 * (result, percent page and baby list), a page type code and a nickname.
 */
package com.dw.btime.dto.parentassist;

import com.dw.btime.dto.idea.CommentRes;

public class AssistantEvaluationResultDetailRes extends CommentRes {
    private AssistantEvaluationResult evaluationResult;
    private AssistantEvaluationPercentPage percentPage;
    /**
     * IParentAssist.EvaluationPageType defines 0 EVALUATION_RESULT, 1 PRECENT_PAGE, 2 PAGE_YOUNG,
     * 3 PAGE_OLD and 4 BABYLIST_PAGE, but this class neither checks the value nor clears the
     * payloads that do not match it.
     */
    private Integer pageType;
    private AssistantEvaluationBabyListPage babyListPage;
    private String nickname;

    public AssistantEvaluationResult getEvaluationResult() {
        return evaluationResult;
    }

    public void setEvaluationResult(AssistantEvaluationResult evaluationResult) {
        this.evaluationResult = evaluationResult;
    }

    public AssistantEvaluationPercentPage getPercentPage() {
        return percentPage;
    }

    public void setPercentPage(AssistantEvaluationPercentPage percentPage) {
        this.percentPage = percentPage;
    }

    public AssistantEvaluationBabyListPage getBabyListPage() {
        return babyListPage;
    }

    public void setBabyListPage(AssistantEvaluationBabyListPage babyListPage) {
        this.babyListPage = babyListPage;
    }

    public Integer getPageType() {
        return pageType;
    }

    public void setPageType(Integer pageType) {
        this.pageType = pageType;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
