/*
 * Response with a list of CategorySimple entries and a single User; either may be null when
 * absent.
 */
package com.dw.btime.dto.community;

import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

public class CategorySimpleListRes extends CommonRes {
    /**
     * Kept in received order, because nothing in this class sorts or filters the list.
     */
    private List<CategorySimple> list;
    private User                 user;

    public List<CategorySimple> getList() {
        return list;
    }

    public void setList(List<CategorySimple> list) {
        this.list = list;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
