/*
 * Response carrying one LibraryComment, the UserData entries that go with it, and a replyStartId,
 * on top of the CommonRes fields. All three fields are package-private and held by reference
 * without copying.
 */
package com.dw.btime.dto.news;

import com.dw.btime.dto.commons.CommonRes;
import com.dw.uc.dto.UserData;

import java.util.List;

public class LibraryCommentRes extends CommonRes {
    LibraryComment libraryComment;
    List<UserData> userDataList;
    /**
     * A boxed Long, so null means no value was supplied.
     */
    Long replyStartId;

    public LibraryComment getLibraryComment() {
        return libraryComment;
    }

    public void setLibraryComment(LibraryComment libraryComment) {
        this.libraryComment = libraryComment;
    }

    public List<UserData> getUserDataList() {
        return userDataList;
    }

    public void setUserDataList(List<UserData> userDataList) {
        this.userDataList = userDataList;
    }

    public Long getReplyStartId() {
        return replyStartId;
    }

    public void setReplyStartId(Long replyStartId) {
        this.replyStartId = replyStartId;
    }
}
