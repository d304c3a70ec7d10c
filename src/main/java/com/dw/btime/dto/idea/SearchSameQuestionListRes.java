/*
 * Response type holding a QuestionDataList, whose entries are reached through
 * getQuestionDataList().getList(); either step can return null.
 */
package com.dw.btime.dto.idea;

import com.dw.btime.dto.commons.CommonRes;

public class SearchSameQuestionListRes extends CommonRes {
    private QuestionDataList questionDataList;

    public QuestionDataList getQuestionDataList() {
        return questionDataList;
    }

    public void setQuestionDataList(QuestionDataList questionDataList) {
        this.questionDataList = questionDataList;
    }
}
