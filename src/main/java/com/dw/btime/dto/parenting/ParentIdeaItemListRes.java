/*
 * Extends CommonRes with a list of ContentData items, the paging-style fields listId, startId,
 * startIndex and loadMore, a list of ParentingUser objects, a default search key and a second
 * ContentData list with its own index. Every property is a nullable boxed or reference value set
 * and read through plain accessors, and no check ties the index fields to the lists.
 */
package com.dw.btime.dto.parenting;

import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.dto.idea.ContentData;

import java.util.List;

public class ParentIdeaItemListRes extends CommonRes {
    private String defaultSearchKey;
    private List<ContentData> list;
    private Long listId;
    /**
     * loadMore is a Boolean, so null is possible alongside true and false; unboxing it to a
     * primitive boolean while it is unset throws NullPointerException.
     */
    private Boolean loadMore;
    private Long startId;
    private Integer startIndex;
    private List<ParentingUser> users;
    /**
     * waitAnswerQuestions is held apart from list, and waitAnswerQuestionsIndex is a separate
     * Integer; nothing in this class checks that index against either list's size.
     */
    private List<ContentData> waitAnswerQuestions;
    private Integer waitAnswerQuestionsIndex;

    public String getDefaultSearchKey() {
        return defaultSearchKey;
    }

    public void setDefaultSearchKey(String defaultSearchKey) {
        this.defaultSearchKey = defaultSearchKey;
    }

    public List<ContentData> getList() {
        return list;
    }

    public void setList(List<ContentData> list) {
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

    public List<ParentingUser> getUsers() {
        return users;
    }

    public void setUsers(List<ParentingUser> users) {
        this.users = users;
    }

    public List<ContentData> getWaitAnswerQuestions() {
        return waitAnswerQuestions;
    }

    public void setWaitAnswerQuestions(List<ContentData> waitAnswerQuestions) {
        this.waitAnswerQuestions = waitAnswerQuestions;
    }

    public Integer getWaitAnswerQuestionsIndex() {
        return waitAnswerQuestionsIndex;
    }

    public void setWaitAnswerQuestionsIndex(Integer waitAnswerQuestionsIndex) {
        this.waitAnswerQuestionsIndex = waitAnswerQuestionsIndex;
    }
}
