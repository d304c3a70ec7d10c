/*
 * Card that adds a list of User to the title inherited from UserBaseCard.
 */
package com.dw.btime.dto.community;

import java.util.List;

public class UserCard extends UserBaseCard {
    private List<User> userList;

    public List<User> getUserList() {
        return userList;
    }

    public void setUserList(List<User> userList) {
        this.userList = userList;
    }
}
