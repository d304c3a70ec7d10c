/*
 * Bundles a list of MallComment objects with a commentCount and a list of UserData. commentCount
 * is set on its own, so it can differ from the size of the comments list. userList is declared as
 * an ArrayList, so its setter accepts only that class, while comments takes any List.
 */
package com.dw.btime.dto.mall;

import com.dw.uc.dto.UserData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MallItemComment implements Serializable {
    private Integer             commentCount;
    private List<MallComment>   comments;
    private ArrayList<UserData> userList;

    public Integer getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(Integer commentCount) {
        this.commentCount = commentCount;
    }

    public List<MallComment> getComments() {
        return comments;
    }

    public void setComments(List<MallComment> comments) {
        this.comments = comments;
    }

    public ArrayList<UserData> getUserList() {
        return userList;
    }

    public void setUserList(ArrayList<UserData> userList) {
        this.userList = userList;
    }
}
