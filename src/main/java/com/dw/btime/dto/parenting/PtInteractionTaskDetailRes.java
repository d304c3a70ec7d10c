/*
 * Builds a task detail response from five separately set parts on top of CommonRes: the
 * PtInteractionTaskDetail, share data, a comment list, a mall card and a list of ParentingUser.
 * This class treats every part as optional, so a getter returns null for any part that was never
 * set.
 */
package com.dw.btime.dto.parenting;

import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

public class PtInteractionTaskDetailRes extends CommonRes {

    private PtInteractionTaskDetail detail;
    private PtInteractionTaskShare share;
    private PtInteractionTaskCommentList commentList;
    private PtInteractiveTaskDetailMallCard mallCard;
    /**
     * The users List is stored and returned by reference, without copying.
     */
    private List<ParentingUser> users;

    public PtInteractionTaskDetail getDetail() {
        return detail;
    }

    public void setDetail(PtInteractionTaskDetail detail) {
        this.detail = detail;
    }

    public PtInteractionTaskShare getShare() {
        return share;
    }

    public void setShare(PtInteractionTaskShare share) {
        this.share = share;
    }

    public PtInteractionTaskCommentList getCommentList() {
        return commentList;
    }

    public void setCommentList(PtInteractionTaskCommentList commentList) {
        this.commentList = commentList;
    }

    public List<ParentingUser> getUsers() {
        return users;
    }

    public void setUsers(List<ParentingUser> users) {
        this.users = users;
    }

    public PtInteractiveTaskDetailMallCard getMallCard() {
        return mallCard;
    }

    public void setMallCard(PtInteractiveTaskDetailMallCard mallCard) {
        this.mallCard = mallCard;
    }
}
