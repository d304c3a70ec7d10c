/*
 * Response page that adds a list of User and a startId to CommonRes; both fields stay null until
 * set.
 */
package com.dw.btime.dto.community;

import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

public class UserListRes extends CommonRes {
    private Long       startId;
    private List<User> userList;

    public Long getStartId() {
        return startId;
    }

    public void setStartId(Long startId) {
        this.startId = startId;
    }

    public List<User> getUserList() {
        return userList;
    }

    public void setUserList(List<User> userList) {
        this.userList = userList;
    }
}
