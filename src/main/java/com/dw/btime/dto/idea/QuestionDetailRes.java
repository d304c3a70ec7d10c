/*
 * Response type that pairs one QuestionDetail with an IdeaUser list and the paging values listId,
 * startId, startIndex and loadMore. It differs from QuestionRes by holding the smaller,
 * non-Parcelable QuestionDetail and by having loadMore.
 */
package com.dw.btime.dto.idea;

import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

public class QuestionDetailRes extends CommonRes {
    private Long listId;
    /**
     * loadMore is a boxed Boolean and stays null unless set, so unboxing it directly can throw
     * NullPointerException.
     */
    private Boolean loadMore;
    private QuestionDetail question;
    private Long startId;
    private Integer startIndex;
    private List<IdeaUser> users;

    public Long getListId() {
        return listId;
    }

    public void setListId(Long listId) {
        this.listId = listId;
    }

    public Boolean getLoadMore() {
        return loadMore;
    }

    public void setLoadMore(Boolean loadMore) {
        this.loadMore = loadMore;
    }

    public QuestionDetail getQuestion() {
        return question;
    }

    public void setQuestion(QuestionDetail question) {
        this.question = question;
    }

    public Long getStartId() {
        return startId;
    }

    public void setStartId(Long startId) {
        this.startId = startId;
    }

    public Integer getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(Integer startIndex) {
        this.startIndex = startIndex;
    }

    public List<IdeaUser> getUsers() {
        return users;
    }

    public void setUsers(List<IdeaUser> users) {
        this.users = users;
    }
}
