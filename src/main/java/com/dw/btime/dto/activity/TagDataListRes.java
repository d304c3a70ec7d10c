/*
 * Response type that adds one list of TagData to the fields it inherits from CommonRes.
 */
package com.dw.btime.dto.activity;

import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

public class TagDataListRes extends CommonRes {
    private List<TagData> list;
    public List<TagData> getList() {
        return list;
    }
    public void setList(List<TagData> list) {
        this.list = list;
    }
}
