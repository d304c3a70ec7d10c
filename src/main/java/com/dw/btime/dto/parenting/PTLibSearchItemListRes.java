/*
 * Library search result that extends LibSearchItemListRes with a list of ParentingUser entries.
 * The list is kept apart from the inherited result fields and stays null until set.
 */
package com.dw.btime.dto.parenting;

import com.dw.btime.dto.library.LibSearchItemListRes;

import java.util.List;

public class PTLibSearchItemListRes extends  LibSearchItemListRes {
    private List<ParentingUser> userInfos;

    public List<ParentingUser> getUserInfos() {
        return userInfos;
    }

    public void setUserInfos(List<ParentingUser> userInfos) {
        this.userInfos = userInfos;
    }
}
