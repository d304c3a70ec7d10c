/*
 * Idea card carrying a list of PregnantQuestion items and two user lists, one of UserData and one
 * of PregnantUser, on top of PregnantBaseCard.
 */
package com.dw.btime.dto.pregnant;

import com.dw.uc.dto.UserData;

import java.util.List;

public class PregnantIdeaCard extends PregnantBaseCard {
    private List<PregnantQuestion> items;
    /**
     * userList and users are independent fields with different element types; setting one leaves
     * the other untouched.
     */
    private List<UserData> userList;
    private List<PregnantUser> users;

    public List<PregnantQuestion> getItems() {
        return items;
    }

    public void setItems(List<PregnantQuestion> items) {
        this.items = items;
    }

    public List<UserData> getUserList() {
        return userList;
    }

    public void setUserList(List<UserData> userList) {
        this.userList = userList;
    }

    public List<PregnantUser> getUsers() {
        return users;
    }

    public void setUsers(List<PregnantUser> users) {
        this.users = users;
    }
}
