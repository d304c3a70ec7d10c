/*
 * Response that adds one Integer relation code to CommonRes; the code is null when unset.
 */
package com.dw.btime.dto.community;

import com.dw.btime.dto.commons.CommonRes;

public class UserRelationRes extends CommonRes {
    private Integer relation;

    public Integer getRelation() {
        return relation;
    }

    public void setRelation(Integer relation) {
        this.relation = relation;
    }
}
