/*
 * Wraps a single list of BrandUser entries. The getter returns the same list reference that was
 * set, or null if none was.
 */
package com.dw.btime.dto.community;

import com.dw.btime.dto.base.BaseObject;

import java.util.List;

public class BrandUserCard extends BaseObject {
    private List<BrandUser> users;

    public List<BrandUser> getUsers() {
        return users;
    }

    public void setUsers(List<BrandUser> users) {
        this.users = users;
    }
}
