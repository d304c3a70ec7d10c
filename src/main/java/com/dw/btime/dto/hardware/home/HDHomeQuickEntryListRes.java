/*
 * Response that adds a single list of quick entries to CommonRes; the list is null until set.
 */
package com.dw.btime.dto.hardware.home;

import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

public class HDHomeQuickEntryListRes extends CommonRes{
    private List<HDHomeQuickEntry> list;

    public List<HDHomeQuickEntry> getList() {
        return list;
    }

    public void setList(List<HDHomeQuickEntry> list) {
        this.list = list;
    }
}
