/*
 * Response type for a list of comments: the Comment list, the IdeaUser list sent beside it, and
 * the paging values listId, startId and startIndex. No field is filled in or checked here, so each
 * stays null until it is set.
 */
package com.dw.btime.dto.idea;

import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

public class CommentListRes extends CommonRes {
    private List<Comment> list;
    private Long listId;
    /**
     * startId is a Long and startIndex an Integer; they are separate fields, and nothing here
     * derives one from the other.
     */
    private Long startId;
    private Integer startIndex;
    private List<IdeaUser> users;

    public List<Comment> getList() {
        return list;
    }

    public void setList(List<Comment> list) {
        this.list = list;
    }

    public Long getListId() {
        return listId;
    }

    public void setListId(Long listId) {
        this.listId = listId;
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
