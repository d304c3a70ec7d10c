/*
 * Response that extends CommonRes with a list of HDBindInfo entries; the list stays null until
 * setList is called.
 */
package com.dw.btime.dto.hardware.bind;

import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

public class HDBindInfoDetailRes extends CommonRes{
    private List<HDBindInfo> list;

    public List<HDBindInfo> getList() {
        return list;
    }

    public void setList(List<HDBindInfo> list) {
        this.list = list;
    }
}
