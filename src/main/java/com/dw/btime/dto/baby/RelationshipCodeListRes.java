/*
 * Response wrapping one list of relationship codes, which is null until set; the getter returns
 * the stored list.
 */
package com.dw.btime.dto.baby;

import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

public class RelationshipCodeListRes extends CommonRes {

    private List<RelationshipCode> list;

    public List<RelationshipCode> getList() {
        return list;
    }

    public void setList(List<RelationshipCode> list) {
        this.list = list;
    }

}
