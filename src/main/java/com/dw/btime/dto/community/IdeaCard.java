/*
 * Carries an idea card. It holds a title, a list of question items, a list of user ids and a
 * "more" label string. Plain accessors store and return the list references as given, with no
 * copying or null checks.
 */
package com.dw.btime.dto.community;

import com.dw.btime.dto.base.BaseObject;

import java.util.List;

public class IdeaCard extends BaseObject {

    private String title;
    private List<IdeaSearchItem> questionList;
    private List<Long> uids;
    private String moreStr;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<IdeaSearchItem> getQuestionList() {
        return questionList;
    }

    public void setQuestionList(List<IdeaSearchItem> questionList) {
        this.questionList = questionList;
    }

    public List<Long> getUids() {
        return uids;
    }

    public void setUids(List<Long> uids) {
        this.uids = uids;
    }

    public String getMoreStr() {
        return moreStr;
    }

    public void setMoreStr(String moreStr) {
        this.moreStr = moreStr;
    }
}
