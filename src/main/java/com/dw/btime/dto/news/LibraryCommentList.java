/*
 * Serializable bundle of a title, a list of LibraryComment entries, the UserData list that comes
 * with them, an allCount total and a startId. The fields are package-private, so other classes in
 * this package can use them without the accessors.
 */
package com.dw.btime.dto.news;

import com.dw.uc.dto.UserData;

import java.io.Serializable;
import java.util.List;

public class LibraryCommentList implements Serializable {
    String title;
    /**
     * Java serialization of this object also needs the list elements to be serializable, or
     * writeObject throws NotSerializableException.
     */
    List<LibraryComment> commentList;
    List<UserData> userList;
    /**
     * allCount is stored apart from commentList, so it can differ from the list size.
     */
    Integer allCount;
    Long startId;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<LibraryComment> getCommentList() {
        return commentList;
    }

    public void setCommentList(List<LibraryComment> commentList) {
        this.commentList = commentList;
    }

    public List<UserData> getUserList() {
        return userList;
    }

    public void setUserList(List<UserData> userList) {
        this.userList = userList;
    }

    public Long getStartId() {
        return startId;
    }

    public void setStartId(Long startId) {
        this.startId = startId;
    }

    public Integer getAllCount() {
        return allCount;
    }

    public void setAllCount(Integer allCount) {
        this.allCount = allCount;
    }

}
