/*
 * Groups one page of Comment objects with a title, a startId and an IdeaUser list. It is
 * Serializable, which lets Question put its commentList and hotCommentList into a Parcel through
 * writeValue.
 */
package com.dw.btime.dto.idea;

import java.io.Serializable;
import java.util.List;

public class CommentInfo implements Serializable {
    private List<Comment> list;
    private Long startId;
    private String title;
    private List<IdeaUser> users;

    public List<Comment> getList() {
        return list;
    }

    public void setList(List<Comment> list) {
        this.list = list;
    }

    public Long getStartId() {
        return startId;
    }

    public void setStartId(Long startId) {
        this.startId = startId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<IdeaUser> getUsers() {
        return users;
    }

    public void setUsers(List<IdeaUser> users) {
        this.users = users;
    }
}
