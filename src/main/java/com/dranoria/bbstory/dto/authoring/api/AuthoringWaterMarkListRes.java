/*
 * Extends CommonRes with a list of AuthoringWaterMark items held by reference. Like the music
 * response, the field is named list.
 */
package com.dranoria.bbstory.dto.authoring.api;

import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

public class AuthoringWaterMarkListRes extends CommonRes{

    private List<AuthoringWaterMark> list;

    public List<AuthoringWaterMark> getList() {
        return list;
    }

    public void setList(List<AuthoringWaterMark> list) {
        this.list = list;
    }
}
