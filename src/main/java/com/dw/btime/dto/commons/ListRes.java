package com.dw.btime.dto.commons;

import com.dw.btime.dto.commons.cell.MItemData;

import java.util.List;

/**
 * Response data of the List request.
 * Fields the server leaves out stay null.
 */
public class ListRes extends CommonRes {
    private static final long serialVersionUID = 645310210016769794L;

    private List<MItemData> list;

    public List<MItemData> getList() {
        return list;
    }

    public void setList(List<MItemData> list) {
        this.list = list;
    }
}
