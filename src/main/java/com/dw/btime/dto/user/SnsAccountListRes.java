package com.dw.btime.dto.user;

import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

/**
 * Response data of the SnsAccountList request.
 * Fields the server leaves out stay null.
 */
public class SnsAccountListRes extends CommonRes {
    private static final long serialVersionUID = 3493246014818424306L;

    private List<SnsAccount> list;

    public List<SnsAccount> getList() {
        return list;
    }

    public void setList(List<SnsAccount> list) {
        this.list = list;
    }
}
