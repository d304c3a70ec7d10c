/*
 * Groups a list of QuestionAnswerSimple entries under a title and a url. The list is stored and
 * returned as the same reference, not a copy, and may be null.
 */
package com.dw.btime.dto.community;

import java.io.Serializable;
import java.util.List;

public class CommunityQuestionReco implements Serializable {
    private List<QuestionAnswerSimple> list;
    private String                     title;
    private String                     url;

    public List<QuestionAnswerSimple> getList() {
        return list;
    }

    public void setList(List<QuestionAnswerSimple> list) {
        this.list = list;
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
