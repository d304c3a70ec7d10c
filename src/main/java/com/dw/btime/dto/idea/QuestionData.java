/*
 * Short question summary with a title, a url and an Integer answer count that is stored as given,
 * not derived from any list. It is the element type of QuestionDataList.
 */
package com.dw.btime.dto.idea;

import com.dw.btime.dto.base.BaseObject;

public class QuestionData extends BaseObject {
    private Integer answerNum;
    private String title;
    private String url;

    public Integer getAnswerNum() {
        return answerNum;
    }

    public void setAnswerNum(Integer answerNum) {
        this.answerNum = answerNum;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
