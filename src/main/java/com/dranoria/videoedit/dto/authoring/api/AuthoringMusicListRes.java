/*
 * Response body for the music list request. It adds the music list, which VEMgr saves and caches
 * per tid.
 */
package com.dranoria.videoedit.dto.authoring.api;

import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

public class AuthoringMusicListRes extends CommonRes {

    private List<AuthoringMusic> list;

    public List<AuthoringMusic> getList() {
        return list;
    }

    public void setList(List<AuthoringMusic> list) {
        this.list = list;
    }
}
