/*
 * CommonRes subclass that adds a list of LitClassType entries; the list is null until set and is
 * stored and returned as the same reference.
 */
package com.dw.btime.dto.litclass;

import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

public class LitClassTypeListRes extends CommonRes {
    private List<LitClassType> litClassTypes;

    public List<LitClassType> getLitClassTypes() {
        return litClassTypes;
    }

    public void setLitClassTypes(List<LitClassType> litClassTypes) {
        this.litClassTypes = litClassTypes;
    }
}
