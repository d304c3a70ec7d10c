/*
 * Response type for a list of Reply objects plus a separate list of UserData; nothing here links
 * an entry of one list to the other.
 */
package com.dw.btime.dto.idea;

import com.dw.btime.dto.commons.CommonRes;
import com.dw.uc.dto.UserData;

import java.util.List;

public class ReplyListRes extends CommonRes {
    private List<Reply> list;
    private List<UserData> userList;

    public List<Reply> getList() {
        return list;
    }

    public void setList(List<Reply> list) {
        this.list = list;
    }

    public List<UserData> getUserList() {
        return userList;
    }

    public void setUserList(List<UserData> userList) {
        this.userList = userList;
    }
}
