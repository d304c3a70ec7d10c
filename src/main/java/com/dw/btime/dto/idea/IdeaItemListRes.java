/*
 * Response type for a page of IdeaItem entries. Besides the main list, it carries a second
 * IdeaItem list, waitAnswerQuestions, with its own Integer index. It also holds the IdeaUser list,
 * a default search key, and the paging values listId, startId, startIndex and loadMore. The class
 * only stores these values; it sets no defaults and checks no ranges.
 */
package com.dw.btime.dto.idea;

import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

public class IdeaItemListRes extends CommonRes {
    private String defaultSearchKey;
    private List<IdeaItem> list;
    private Long listId;
    /**
     * loadMore is a boxed Boolean, so if (res.getLoadMore()) throws NullPointerException when it
     * was not set, while Boolean.TRUE.equals(res.getLoadMore()) treats null as false.
     */
    private Boolean loadMore;
    private Long startId;
    private Integer startIndex;
    private List<IdeaUser> users;
    private List<IdeaItem> waitAnswerQuestions;
    /**
     * waitAnswerQuestionsIndex is stored apart from its list, and nothing here checks that it lies
     * within waitAnswerQuestions.
     */
    private Integer waitAnswerQuestionsIndex;

    public String getDefaultSearchKey() {
        return defaultSearchKey;
    }

    public void setDefaultSearchKey(String defaultSearchKey) {
        this.defaultSearchKey = defaultSearchKey;
    }

    public List<IdeaItem> getList() {
        return list;
    }

    public void setList(List<IdeaItem> list) {
        this.list = list;
    }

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

    public List<IdeaItem> getWaitAnswerQuestions() {
        return waitAnswerQuestions;
    }

    public void setWaitAnswerQuestions(List<IdeaItem> waitAnswerQuestions) {
        this.waitAnswerQuestions = waitAnswerQuestions;
    }

    public Integer getWaitAnswerQuestionsIndex() {
        return waitAnswerQuestionsIndex;
    }

    public void setWaitAnswerQuestionsIndex(Integer waitAnswerQuestionsIndex) {
        this.waitAnswerQuestionsIndex = waitAnswerQuestionsIndex;
    }
}
