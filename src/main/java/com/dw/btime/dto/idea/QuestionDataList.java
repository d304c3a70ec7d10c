/*
 * Serializable wrapper around a single list of QuestionData, which SearchSameQuestionListRes
 * carries.
 */
package com.dw.btime.dto.idea;

import java.io.Serializable;
import java.util.List;

public class QuestionDataList implements Serializable {
    private List<QuestionData> list;

    public List<QuestionData> getList() {
        return list;
    }

    public void setList(List<QuestionData> list) {
        this.list = list;
    }
}
