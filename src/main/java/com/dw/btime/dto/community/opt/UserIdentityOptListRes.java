/*
 * A response extending CommonRes that adds one list of UserIdentityOpt entries; the list stays
 * null unless it is set.
 */
package com.dw.btime.dto.community.opt;

import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

public class UserIdentityOptListRes extends CommonRes {
    private List<UserIdentityOpt> list;

    public List<UserIdentityOpt> getList() {
        return list;
    }

    public void setList(List<UserIdentityOpt> list) {
        this.list = list;
    }
}
