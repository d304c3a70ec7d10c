/*
 * Extends CommonRes with one list of AuthoringMusic items. The list is held by reference and left
 * null until the setter is called.
 */
package com.dranoria.bbstory.dto.authoring.api;

import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

public class AuthoringMusicListRes extends CommonRes{

    private List<AuthoringMusic> list;

    public List<AuthoringMusic> getList() {
        return list;
    }

    public void setList(List<AuthoringMusic> list) {
        this.list = list;
    }
}
