/*
 * Response with a list of User objects and a startId. Both stay null when the server leaves them
 * out.
 */
package com.dw.btime.dto.community;

import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

public class LikedUserListRes extends CommonRes {
    private List<User> list;
    private Long       startId;

    public List<User> getList() {
        return list;
    }

    public void setList(List<User> list) {
        this.list = list;
    }

    public Long getStartId() {
        return startId;
    }

    public void setStartId(Long startId) {
        this.startId = startId;
    }
}
