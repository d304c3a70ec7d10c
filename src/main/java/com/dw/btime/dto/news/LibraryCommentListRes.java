/*
 * Comment list response that extends CommentRes, not CommonRes, and adds a LibraryComment list,
 * the related UserData list and a startId. The fields are package-private and can be reached
 * directly within this package.
 */
package com.dw.btime.dto.news;

import com.dw.btime.dto.activity.CommentRes;
import com.dw.uc.dto.UserData;

import java.util.List;

public class LibraryCommentListRes extends CommentRes {
    List<LibraryComment> commentList;
    List<UserData> userDataList;
    /**
     * A boxed Long, so it stays null when absent.
     */
    Long startId;

    public List<LibraryComment> getCommentList() {
        return commentList;
    }

    public void setCommentList(List<LibraryComment> commentList) {
        this.commentList = commentList;
    }

    public List<UserData> getUserDataList() {
        return userDataList;
    }

    public void setUserDataList(List<UserData> userDataList) {
        this.userDataList = userDataList;
    }

    public Long getStartId() {
        return startId;
    }

    public void setStartId(Long startId) {
        this.startId = startId;
    }
}
