/*
 * Reply list response that adds a LibraryReply list with its UserData list, a replyStartId, a
 * commentId and an allCount total on top of CommonRes. The fields are package-private and held by
 * reference.
 */
package com.dw.btime.dto.news;

import com.dw.btime.dto.commons.CommonRes;
import com.dw.uc.dto.UserData;

import java.util.List;

public class LibraryReplyListRes extends CommonRes {
    List<LibraryReply> replyList;
    List<UserData> userDataList;
    Long replyStartId;
    Long commentId;
    /**
     * allCount is held apart from replyList, so it can be larger than the number of replies in
     * this response.
     */
    Integer allCount;

    public List<LibraryReply> getReplyList() {
        return replyList;
    }

    public void setReplyList(List<LibraryReply> replyList) {
        this.replyList = replyList;
    }

    public Integer getAllCount() {
        return allCount;
    }

    public void setAllCount(Integer allCount) {
        this.allCount = allCount;
    }

    public Long getCommentId() {
        return commentId;
    }

    public void setCommentId(Long commentId) {
        this.commentId = commentId;
    }


    public Long getReplyStartId() {
        return replyStartId;
    }

    public void setReplyStartId(Long replyStartId) {
        this.replyStartId = replyStartId;
    }

    public List<UserData> getUserDataList() {
        return userDataList;
    }

    /**
     * The setter for userDataList is named setUserList, so code writing this field must call
     * setUserList, while code reading it uses getUserDataList.
     */
    public void setUserList(List<UserData> userDataList) {
        this.userDataList = userDataList;
    }

}
