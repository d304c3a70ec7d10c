/*
 * Groups a titled question with its list of PtInteractiveTaskEvaluationAnswer options and two Long
 * values, qid and msId. The answer list is stored by reference and may be null, so callers that
 * iterate it must check first. The answers come back in whatever order the list holds.
 */
package com.dw.btime.dto.parenting;

import java.io.Serializable;
import java.util.List;

public class PtInteractiveTaskEvaluation implements Serializable {
    private List<PtInteractiveTaskEvaluationAnswer> answerList;
    private String title;
    private Long qid;
    private Long msId;

    public List<PtInteractiveTaskEvaluationAnswer> getAnswerList() {
        return answerList;
    }

    public void setAnswerList(List<PtInteractiveTaskEvaluationAnswer> answerList) {
        this.answerList = answerList;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Long getQid() {
        return qid;
    }

    public void setQid(Long qid) {
        this.qid = qid;
    }

    public Long getMsId() {
        return msId;
    }

    public void setMsId(Long msId) {
        this.msId = msId;
    }
}
