/*
 * Adds a list of HomeWorkSubmitType entries to CommonRes, returned as the same instance that was
 * set.
 */
package com.dw.btime.dto.litclass;

import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

public class HomeWorkSubmitTypeListRes extends CommonRes {
    private List<HomeWorkSubmitType> types;

    public List<HomeWorkSubmitType> getTypes() {
        return types;
    }

    public void setTypes(List<HomeWorkSubmitType> types) {
        this.types = types;
    }
}
