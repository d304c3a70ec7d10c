/*
 * Holds a titled set of users in two separate lists, userList of User and users of UserView.
 */
package com.dw.btime.dto.community;

import java.io.Serializable;
import java.util.List;

public class RecommendUserSimple implements Serializable {
    private String         title;
    /**
     * The two lists are filled independently; nothing keeps them the same length or in the same
     * order.
     */
    private List<User>     userList;
    private List<UserView> users;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<User> getUserList() {
        return userList;
    }

    public void setUserList(List<User> userList) {
        this.userList = userList;
    }

    public List<UserView> getUsers() {
        return users;
    }

    public void setUsers(List<UserView> users) {
        this.users = users;
    }
}
